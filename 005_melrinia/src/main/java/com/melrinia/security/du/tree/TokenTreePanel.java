package com.melrinia.security.du.tree;

import com.melrinia.security.du.MainFrame;
import com.melrinia.security.du.model.TokenDevice;
import com.melrinia.security.du.model.TokenListener;
import com.melrinia.security.du.model.TokenRegistry;
import com.melrinia.security.du.tree.node.BaseNode;
import com.melrinia.security.du.tree.node.ComputerNode;
import com.melrinia.security.du.tree.node.DeviceNode;
import com.melrinia.security.du.tree.node.KeyNode;
import com.melrinia.security.du.tree.node.TokenNode;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import com.melrinia.security.asn1.Asn1Util;

/**
 * Дерево подключаемых токенов. По умолчанию растёт из {@link ComputerNode ComputerNode}, и может содержать несколько
 * подключаемых {@link DeviceNode DeviceNode}.
 */

public final class TokenTreePanel extends JScrollPane implements TokenListener, TreeExpansionListener {

	/** Дерево токенов. */
	private final JTree					tree;	// Дерево токенов
	/**
	 * Package-visible so ReloadRunnable can call reload on the node it refreshed.
	 */
	final DefaultTreeModel				treeModel;	// Носитель дерева токенов
	/** Отрисовщик дерева. */
	private final TreeCellRenderer		cellRenderer	= new NodeRenderer();	// Отрисовщик дерева
	/** Корневой узел дерева. */
	private final DefaultMutableTreeNode	rootNode		= new ComputerNode();	// Корневой узел дерева

	// Конструктор по-умолчанию
	/**
	 * Строит на основе перечня подключённых токенов экземпляр <code>TokenTreePanel</code>.
	 */
	public TokenTreePanel() {
		// Devices already known to the registry are added before the model exists; later ones
		// arrive through onDeviceAdded.
		for (Object device : TokenRegistry.getInstance().getDevices())
			rootNode.add(new DeviceNode((TokenDevice) device));

		treeModel = new DefaultTreeModel(rootNode);
		tree = new JTree(treeModel);
		tree.putClientProperty("JTree.lineStyle", "Angled");
		tree.setCellRenderer(cellRenderer);
		tree.addTreeExpansionListener(this);
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.setShowsRootHandles(true);
		tree.setEditable(false);
		tree.setRootVisible(true);
		// Every selection on this tree passes through the shared hub, which the toolbar and node
		// loaders read.
		tree.addTreeSelectionListener(TreeSelectionHub.getInstance());
		tree.setDragEnabled(true);

		TokenRegistry.getInstance().addListener(this);
		setViewportView(tree);
		ToolTipManager.sharedInstance().registerComponent(tree);
		// Selecting the root last fires the first hub event, so getTree and getSelectedNode are
		// non-null afterwards.
		tree.setSelectionPath(new TreePath(rootNode.getPath()));
	}

	/**
	 * Обрабатывает событие, когда узел дерева открывается и требуется перезагрузить его дочерние узлы.
	 * 
	 * @param e
	 *            событие открытия узла
	 */

	@Override
	public final void treeExpanded(TreeExpansionEvent e) {
		Object lastPathComponent;

		if ((lastPathComponent = e.getPath().getLastPathComponent()) instanceof DeviceNode) {
			DeviceNode deviceNode;
			TokenDevice deviceData;

			// A login is asked for only while the device is not initialized; a cancelled prompt or
			// a failed login collapses the node again, and its children are not loaded.
			if (!(deviceData = (TokenDevice) (deviceNode = (DeviceNode) lastPathComponent).getUserObject())
					.isInitialized()) {
				TokenDevice device = deviceData;
				char[] pin;
				boolean result = false;

				// The returned instance is discarded; only the call itself happens here.
				MainFrame.getInstance();
				if ((pin = Asn1Util.promptPin()) != null)
					result = device.login(new String(pin));

				if (result) {
					deviceNode.refreshIcon();
					startReload(deviceNode);
				} else
					tree.collapsePath(e.getPath());
			}
		}

		// Key and token nodes reload on every expansion; their loadChildren returns false once the
		// placeholder is gone, so the model is not reloaded twice.
		if (lastPathComponent instanceof KeyNode)
			startReload((BaseNode) lastPathComponent);

		if (lastPathComponent instanceof TokenNode)
			startReload((BaseNode) lastPathComponent);
	}

	@Override
	public final void treeCollapsed(TreeExpansionEvent e) {
	}

	/**
	 * Добавляет новый токен в дерево.
	 * 
	 * @param deviceData
	 *            токен подключаемого устройства
	 */

	@Override
	public final void onDeviceAdded(TokenDevice deviceData) {
		DeviceNode deviceNode = new DeviceNode(deviceData);
		TokenTreePanel tmp = this;
		rootNode.add(deviceNode);
		// Reloading the whole root collapses any expanded device branches.
		tmp.treeModel.reload(tmp.rootNode);
	}

	/**
	 * Удаляет токен из дерева.
	 * 
	 * @param deviceData
	 *            токен подключаемого устройства
	 */

	@Override
	public final void onDeviceRemoved(TokenDevice deviceData) {
		DeviceNode deviceNode;

		// The root is selected before removal, so the hub never keeps pointing at a node that has
		// left the tree.
		tree.setSelectionPath(new TreePath(rootNode.getPath()));

		// Removes only the first device whose user object equals deviceData.
		for (int i = 0; i < rootNode.getChildCount(); i++)
			if (rootNode.getChildAt(i) instanceof DeviceNode)
				if (((TokenDevice) (deviceNode = (DeviceNode) rootNode.getChildAt(i)).getUserObject()).equals(deviceData)) {
					treeModel.removeNodeFromParent(deviceNode);
					break;
				}
	}

	// Запускает поток обновления узла дерева
	private void startReload(BaseNode node) {
		// Loading runs off the event thread because it may prompt for a PIN or read the device.
		ReloadThread reloadThread;
		(reloadThread = new ReloadThread(this, node)).start();
	}

}
