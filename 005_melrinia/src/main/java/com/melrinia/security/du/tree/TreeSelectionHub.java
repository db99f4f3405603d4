package com.melrinia.security.du.tree;

import com.melrinia.security.du.model.KeystoreFile;
import com.melrinia.security.du.tree.node.BaseNode;

import java.util.Vector;

import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Синглтон, транслирующий сообщения о выделении пути (или узла) для дерева токенов.
 *
 */
public final class TreeSelectionHub implements TreeSelectionListener {

	/**
	 * Eagerly created shared instance; tree, path and node are filled in only by valueChanged, so
	 * the getters return null until then.
	 */
	private static final TreeSelectionHub	INSTANCE		= new TreeSelectionHub();

	private JTree							tree			= null;
	private TreePath						selectedPath	= null;
	private BaseNode						selectedNode	= null;
	private final Vector					selectionListeners	= new Vector();
	private final Vector					tokenItems		= new Vector();

	/**
	 * Возвращает общий экземпляр этого класса.
	 * 
	 * @return общий экземпляр
	 */

	public static TreeSelectionHub getInstance() {
		return INSTANCE;
	}

	// Событие выделения нового узла дерева токенов
	@Override
	public final void valueChanged(TreeSelectionEvent e) {
		// Caches the source tree, path and last node before forwarding, so listeners calling
		// getSelectedNode see this event's values. The cast fails if the last component is not a
		// BaseNode.
		tree = (JTree) e.getSource();
		selectedPath = e.getPath();
		selectedNode = (BaseNode) selectedPath.getLastPathComponent();

		// Listeners are called in registration order on the thread that raised the event;
		// KeyNode.loadChildren raises it on the event thread, also when it loads on a worker thread.
		for (Object listener : selectionListeners)
			((TreeSelectionListener) listener).valueChanged(e);
	}

	/**
	 * Добавляет указанный объект, реализующий интерфейс {@link javax.swing.event.TreeSelectionListener
	 * TreeSelectionListener}, для получения событий выделения пути в дереве токенов.
	 * <p>
	 * Если <code>listener</code> является <code>null</code>, никакое действие не будет предпринято.
	 * 
	 * @param listener
	 *            объект, реализующий класс <code>TreeSelectionListener</code>
	 */

	public final synchronized void addSelectionListener(TreeSelectionListener listener) {
		// Null listeners are ignored, so the forwarding loop never dereferences null.
		if (listener != null)
			selectionListeners.add(listener);
	}

	/**
	 * Возвращает текущее дерево токенов.
	 * 
	 * @return текущее дерево токенов
	 */

	public final JTree getTree() {
		return tree;
	}

	/**
	 * Возвращает текущий путь токенов, на котором произошло последнее событие выделения.
	 * 
	 * @return текущий путь токенов
	 */

	public final TreePath getSelectedPath() {
		return selectedPath;
	}

	/**
	 * Возвращает текущий узел токенов, по которому произошло последнее событие выделения.
	 * Токены (если есть подключённые) в данном случае представлены в виде структуры узлов дерева.
	 * 
	 * @return текущий узел токенов, по которому произошло последнее событие выделения
	 */

	public final BaseNode getSelectedNode() {
		return selectedNode;
	}

	/**
	 * Возвращает родительский узел текущего узла токенов, по которому произошло последнее событие выделения.
	 * Токены (если есть подключённые) в данном случае представлены в виде структуры узлов дерева.
	 * 
	 * @return родительский узел текущего узла токенов
	 */

	public final BaseNode getSelectedParent() {
		// Throws NullPointerException before any selection; returns null when the root is
		// selected.
		return (BaseNode) selectedNode.getParent();
	}

	/**
	 * Добавляет токен, представленный экземпляром {@link KeystoreFile KeystoreFile}, в перечень токенов этого класса.
	 * 
	 * @param item
	 *            добавляемый токен
	 * @see #notifyTokenItems()
	 */

	public final void addTokenItem(KeystoreFile item) {
		tokenItems.add(item);
	}
	/**
	 * Вызывает для каждого токена из этого списка метод {@link KeystoreFile#reload KeystoreFile.reload}.
	 */

	public final void notifyTokenItems() {
		// Reloads every registered keystore in insertion order; duplicates are reloaded once per
		// registration.
		for (Object item : tokenItems)
			((KeystoreFile) item).reload();
	}

	/**
	 * Удаляет указанный токен из перечня токенов этого класса.
	 * 
	 * @param item
	 *            токен для удаления, представленный экземпляром {@link KeystoreFile KeystoreFile}
	 * @return <code>true</code> если это перечисление содержит указанный элемент
	 */

	public final boolean removeTokenItem(KeystoreFile item) {
		return tokenItems.remove(item);
	}
	/**
	 * Было ли добавлено хранилище токена с указанным путём в список токенов.
	 */
	public final boolean hasTokenItem(String path) {
		// Compares with getPath().equals, so a registered item whose path is null throws here.
		for (Object item : tokenItems)
			if (((KeystoreFile) item).getPath().equals(path))
				return true;

		return false;
	}
	/**
	 * Возвращает модель данных по дереву токенов.
	 * 
	 * @return носитель дерева токенов
	 */

	public final DefaultTreeModel getTreeModel() {
		// Valid only after the first selection event has set the tree.
		return (DefaultTreeModel) tree.getModel();
	}

}
