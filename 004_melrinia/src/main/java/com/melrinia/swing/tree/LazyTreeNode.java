/*
 * Builds a tree node's children on demand: the first getChildCount call runs the subclass's
 * loadChildren, and reset clears the children so the next count loads them again.
 */
package com.melrinia.swing.tree;

import javax.swing.tree.DefaultMutableTreeNode;

public abstract class LazyTreeNode extends DefaultMutableTreeNode
{
	private boolean loaded = false;

	public LazyTreeNode()
	{}

	public LazyTreeNode(Object userObject)
	{
		super(userObject);
	}

	public int getChildCount()
	{
		synchronized (this)
		{
			if (!loaded)
			{
				loaded = true;
				loadChildren();
			}
		}

		return super.getChildCount();
	}

	public void reset()
	{
		removeAllChildren();
		loaded = false;
	}

	final public boolean isLoaded()
	{
		return loaded;
	}

	abstract protected void loadChildren();
}
