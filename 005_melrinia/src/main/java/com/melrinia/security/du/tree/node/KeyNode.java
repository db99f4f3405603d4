package com.melrinia.security.du.tree.node;

import com.melrinia.security.CryptoException;
import com.melrinia.security.asn1.Asn1Util;
import com.melrinia.security.du.MainFrame;
import com.melrinia.security.du.model.ApplicationException;
import com.melrinia.security.du.model.CertificateInfo;
import com.melrinia.security.du.model.KeyEntry;
import com.melrinia.security.du.model.KeystoreFile;
import com.melrinia.security.du.details.KeyInfoPanel;
import com.melrinia.security.du.tree.TreeSelectionHub;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Представляет точку состояния ключа в дереве токенов.
 * 
 */

public final class KeyNode extends BaseNode {

	/**
	 * Static fields that every constructor overwrites, so all key nodes share the icons from the
	 * latest one.
	 */
	private static ImageIcon	activeIcon;
	private static ImageIcon	inactiveIcon;

	/**
	 * Создаёт точку состояния для ключа по его информации.
	 * 
	 * @param keyEntry
	 *            ключевой контейнер, содержащий информацию ключа
	 */

	public KeyNode(KeyEntry keyEntry) {
		super(keyEntry);

		activeIcon = new ImageIcon(getClass().getResource("/icons/nodes/KEY_ACTIVE_16.png"));
		inactiveIcon = new ImageIcon(getClass().getResource("/icons/nodes/KEY_INNACTIVE_16.png"));

		// A placeholder is added unless the key is ready and has no certificates; such a key stays
		// a leaf and never loads.
		if (!keyEntry.isReady() || keyEntry.getCertificateCount() != 0)
			add(new PlaceholderNode());

		// Non-hardware keys get the active icon and hardware keys the inactive one.
		setIcon(!((KeyEntry) getUserObject()).isHardware() ? activeIcon : inactiveIcon);
		setPanel(new KeyInfoPanel(keyEntry));
	}

	// Загружает данные дочерних узлов
	@Override
	public final synchronized boolean loadChildren() {
		// The selection is set first because the code below reads the parent and path through the
		// hub. When this runs on the ReloadThread, the tree calls are made on the event thread.
		onEventThread(() -> TreeSelectionHub.getInstance().getTree()
				.setSelectionPath(new TreePath(this.getPath())));

		if (isLeaf())
			return false;

		if (!(((DefaultMutableTreeNode) getFirstChild()) instanceof PlaceholderNode))
			return false;

		BaseNode keystoreNode;
		char[] pin;

		// A PIN is asked for only for keys held in a keystore file that are not ready yet.
		if ((keystoreNode = TreeSelectionHub.getInstance().getSelectedParent())
				.getUserObject() instanceof KeystoreFile)
			if (!((KeyEntry) getUserObject()).isReady()) {
				MainFrame.getInstance();
				if ((pin = Asn1Util.promptPin()) == null) {
					onEventThread(() -> TreeSelectionHub.getInstance().getTree()
							.collapsePath(TreeSelectionHub.getInstance().getSelectedPath()));
					return false;
				} else {
					BaseNode keyNode = TreeSelectionHub.getInstance().getSelectedNode();
					try {

						// The user object is replaced by the entry returned for this label and
						// PIN, so later reads see the unlocked key.
						setUserObject(((KeystoreFile) keystoreNode.getUserObject())
								.getPrivateKey(((KeyEntry) keyNode.getUserObject()).getLabel(), pin));

						if (((KeyEntry) getUserObject()).isReady())
							setPanel(new KeyInfoPanel((KeyEntry) getUserObject()));

						// A synthetic selection event is fired so the toolbar and panels re-read
						// the now-unlocked key.
						onEventThread(() -> TreeSelectionHub.getInstance().valueChanged(
								new TreeSelectionEvent(TreeSelectionHub.getInstance().getTree(), TreeSelectionHub
										.getInstance().getSelectedPath(), false, TreeSelectionHub.getInstance()
										.getSelectedPath(), TreeSelectionHub.getInstance().getSelectedPath())));

					} catch (CryptoException ex) {
						new ApplicationException(ex).showError(MainFrame.getInstance());
						onEventThread(() -> TreeSelectionHub.getInstance().getTree()
								.collapsePath(TreeSelectionHub.getInstance().getSelectedPath()));
						return false;
					}
				}
			}

		// Reached on success or when no PIN is needed; a null certificate list leaves the node
		// empty but still counts as loaded.
		removeAllChildren();
		CertificateInfo[] list;

		if ((list = ((KeyEntry) getUserObject()).getCertificates()) == null)
			return true;

		for (CertificateInfo certInfo : list)
			add(new CertificateNode(certInfo));

		return true;
	}

	// Runs a tree update on the event thread and waits for it; loadChildren is also called on the
	// event thread itself (KeyAction), where the update runs at once.
	private static void onEventThread(Runnable update) {
		if (SwingUtilities.isEventDispatchThread())
			update.run();
		else
			try {
				SwingUtilities.invokeAndWait(update);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
	}

	// Подпись узла
	@Override
	public final String toString() {
		return ((KeyEntry) getUserObject()).getLabel();
	}

}
