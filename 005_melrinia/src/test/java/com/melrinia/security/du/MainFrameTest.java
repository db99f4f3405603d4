/*
 * Drives the frame returned by MainFrame.getInstance together with the tree and model held by the
 * shared TreeSelectionHub. The first test checks the title and toolbar labels, writes an empty key
 * store to a temporary file, and opens it as a TokenNode under the root. It then writes a
 * generated key into that same file and runs ConnectAction, after which the node shows a
 * placeholder until loadChildren reads the key. The second test inserts a token holding a KeyNode,
 * loads the key on a plain thread, and records which thread each selection event arrives on. Both
 * tests are skipped on a headless JVM.
 */
package com.melrinia.security.du;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.melrinia.security.du.action.ConnectAction;
import com.melrinia.security.du.model.KeystoreFile;
import com.melrinia.security.du.toolbar.ActionToolBar;
import com.melrinia.security.du.tree.TreeSelectionHub;
import com.melrinia.security.du.tree.node.KeyNode;
import com.melrinia.security.du.tree.node.PlaceholderNode;
import com.melrinia.security.du.tree.node.TokenNode;
import com.melrinia.security.file.melrinia.MelriniaFileStorage;
import com.melrinia.security.file.melrinia.MelriniaPrivateKey;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.du.KeyFileMaker;

/**
 * The DeviceUtils window opens with its labelled toolbar and, with no card reader, no token in the tree;
 * Refresh reads an open key file again. A key node loaded on the reload thread updates the tree on the event thread.
 */
class MainFrameTest {

    /**
     * JUnit creates a fresh directory for each test and removes it afterwards, so key files never
     * carry over between tests.
     */
    @TempDir
    Path dir;

    /**
     * Depth-first search for the first ActionToolBar under c, returning null if none is found; on
     * a hit in a nested container, the recursive call runs a second time to return the result.
     */
    private static ActionToolBar toolBar(Container c) {
        for (Component child : c.getComponents()) {
            if (child instanceof ActionToolBar)
                return (ActionToolBar) child;
            if (child instanceof Container && toolBar((Container) child) != null)
                return toolBar((Container) child);
        }
        return null;
    }

    @Test
    void opensAndRefreshesAKeyFile() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
        JFrame[] frame = new JFrame[1];
        // The frame is created on the event thread; the one-element array carries it out of the
        // lambda, because a lambda cannot assign to a local variable.
        SwingUtilities.invokeAndWait(() -> frame[0] = MainFrame.getInstance());
        assertEquals("Device Utils", frame[0].getTitle());

        List<String> labels = new ArrayList<>();
        // Every toolbar child is cast to AbstractButton, so the expected list also means the
        // toolbar holds buttons only.
        for (Component c : toolBar(frame[0].getContentPane()).getComponents())
            labels.add(((AbstractButton) c).getText());
        assertEquals(List.of("Exit", "Refresh", "Add key file", "Remove key file", "Delete", "Format", "Import",
                "Export"), labels);

        DefaultMutableTreeNode root = (DefaultMutableTreeNode) TreeSelectionHub.getInstance().getTreeModel().getRoot();
        assertEquals(0, root.getChildCount()); // no reader, no token

        // a key file as Add key file opens it, then one more key is written to it from outside
        MelriniaFileStorage storage = new MelriniaFileStorage();
        // createKeystore starts an empty store, and saveKeystore writes it to key.dat, so the file
        // opens with no keys.
        storage.createKeystore();
        String path = dir.resolve("key.dat").toString();
        try (OutputStream out = new FileOutputStream(path)) {
            storage.saveKeystore(out, null);
        }
        KeystoreFile file = KeystoreFile.open(path);
        // The file is registered with the hub, and a TokenNode for it is put under the root by
        // hand rather than through the toolbar.
        TreeSelectionHub.getInstance().addTokenItem(file);
        TokenNode node = new TokenNode(file);
        root.add(node);
        // loadChildren reports success, and the empty store yields no child nodes.
        assertTrue(node.loadChildren());
        assertEquals(0, node.getChildCount());

        // The same storage reloads the file from disk, and a key is generated and copied into the
        // store behind the already open KeystoreFile.
        storage.loadKeystore(path, null);
        storage.generateKeypair();
        MelriniaPrivateKey key = (MelriniaPrivateKey) storage.getGeneratedPrivateKey();
        key.setName("added");
        key.setKeypairId(1L);
        key.setSystemName("du");
        // The key's password goes from none to keypass before the key is copied into the store.
        key.changePassword(null, "keypass".toCharArray());
        storage.copyKeyToKeyStore(key, new Date());

        // ConnectAction runs on the event thread with a null event; afterwards the token's first
        // child is a PlaceholderNode, and only a second loadChildren call reads the store again
        // and finds the key named added.
        SwingUtilities.invokeAndWait(() -> new ConnectAction().actionPerformed(null));
        assertTrue(node.getFirstChild() instanceof PlaceholderNode);
        assertTrue(node.loadChildren());
        assertEquals("added", node.getFirstChild().toString());
    }

    @Test
    void keyNodeLoadedOnTheReloadThreadSelectsOnTheEventThread() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
        // The frame is created on the event thread before the hub's tree and model are used below.
        SwingUtilities.invokeAndWait(MainFrame::getInstance);
        // KeyFileMaker writes a file holding one key named main under the password keypass, which
        // is then read back to build the KeyNode.
        KeyFileMaker.melrinia(dir.resolve("keys.dat"), "main", "keypass".toCharArray());
        KeystoreFile file = KeystoreFile.open(dir.resolve("keys.dat").toString());
        TokenNode token = new TokenNode(file);
        KeyNode key = new KeyNode(file.getPrivateKey("main", "keypass".toCharArray()));
        token.add(key);
        JTree tree = TreeSelectionHub.getInstance().getTree();
        DefaultTreeModel model = TreeSelectionHub.getInstance().getTreeModel();
        List<Boolean> onEventThread = new ArrayList<>();
        TreeSelectionListener listener = e -> onEventThread.add(SwingUtilities.isEventDispatchThread());
        // Inserting the token and adding the listener both happen on the event thread, before the
        // reload thread starts.
        SwingUtilities.invokeAndWait(() -> {
            model.insertNodeInto(token, (MutableTreeNode) model.getRoot(), 0);
            tree.addTreeSelectionListener(listener);
        });
        try {
            // expanding the key starts a reload thread that loads the node
            Thread reload = new Thread(key::loadChildren);
            // join waits for loadChildren to finish; the assertion expects exactly one selection
            // event, and that it arrived on the event thread.
            reload.start();
            reload.join();
            assertEquals(List.of(true), onEventThread);
        } finally {
            // Cleanup runs even when the assertion fails, so the shared tree keeps no listener or
            // token for later tests.
            SwingUtilities.invokeAndWait(() -> {
                tree.removeTreeSelectionListener(listener);
                model.removeNodeFromParent(token);
            });
        }
    }
}
