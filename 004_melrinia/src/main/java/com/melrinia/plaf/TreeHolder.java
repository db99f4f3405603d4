/*
 * Holds a TreeDataModel and a JTree together in two package-visible, mutable fields.
 */
package com.melrinia.plaf;

import javax.swing.JTree;

class TreeHolder
{		
    TreeDataModel model;
    JTree tree;

    public TreeHolder(TreeDataModel model, JTree tree)
    {
    	this.model = model;
        this.tree = tree;
    }
}
