/*
 * Saves the certificate of the selected tree node to a file the user picks, proposing the
 * certificate's common name plus ".cer" as the file name. An existing file is overwritten only
 * after the user confirms. The bytes written are those returned by getEncoded. The selected node's
 * user object must be a CertificateInfo.
 */
package com.melrinia.security.du.action;

import com.melrinia.security.du.MainFrame;
import com.melrinia.security.du.ui.MessageBox;
import com.melrinia.security.du.model.ApplicationException;
import com.melrinia.security.du.model.CertificateInfo;
import com.melrinia.security.du.tree.TreeSelectionHub;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.tree.DefaultMutableTreeNode;

final public class CertificateAction extends AbstractAction {
    // ================= Constructors ===============

    public CertificateAction() {
        super();
        putValue(NAME, MainFrame.properties.getProperty("Export"));
        putValue(LARGE_ICON_KEY, new ImageIcon(getClass().getResource("/icons/toolbar/EXPORT_32.png")));
        putValue(SMALL_ICON, new ImageIcon(getClass().getResource("/icons/toolbar/EXPORT_16.png")));
    }

    // ================= Public API =================

    @Override
    final public void actionPerformed(ActionEvent e) {
        // A selection is required here; a null node or a non-certificate user object makes the
        // next line throw.
        final DefaultMutableTreeNode node = TreeSelectionHub.getInstance().getSelectedNode();
        final CertificateInfo cert = (CertificateInfo) node.getUserObject();
        // сохранить сертификат в файл
        final JFileChooser chooser = new JFileChooser();
        // For example, a common name of "Test CA" proposes "Test CA.cer" in the current chooser
        // directory.
        chooser.setSelectedFile(new File(cert.getCommonName() + ".cer"));
        final int saveAnswer = chooser.showSaveDialog(MainFrame.getInstance());
        if (saveAnswer == JFileChooser.APPROVE_OPTION) {
            final File file = chooser.getSelectedFile();
            if (file.exists()) {
                // спрашиваем, перезаписывать ли существующий файл
                final String title = MainFrame.properties.getProperty("ExportTitle");
                final String warning1 = MainFrame.properties.getProperty("ExportWarning1");
                final String warning2 = MainFrame.properties.getProperty("ExportWarning2");
                // The answer 1 is treated as declining the overwrite; any other answer falls
                // through and the file is overwritten.
                final int saveChoice = MessageBox.showChoice(MainFrame.getInstance(), warning1 + file.getAbsolutePath() + warning2, title, 2, 1);
                // отказ от перезаписи
                if (saveChoice == 1) return;
            }

            // сохраняем сертификат
            FileOutputStream fos = null;
            try {
                // FileOutputStream truncates an existing file. A path that cannot be opened, such
                // as a directory, raises FileNotFoundException and leads to error 501.
                fos = new FileOutputStream(chooser.getSelectedFile());
                try {
                    // The certificate is read again from the current selection, which the modal
                    // dialogs above leave as it was.
                    final CertificateInfo exportCert = (CertificateInfo) TreeSelectionHub.getInstance().getSelectedNode().getUserObject();
                    fos.write(exportCert.getEncoded());
                }
                catch (IOException exc) {
                    // A write failure is printed only; the user sees no message.
                    exc.printStackTrace();
                }
            }
            catch (FileNotFoundException exc) {
                // файл не удалось открыть для записи
                new ApplicationException(501).showError(MainFrame.getInstance());
            }
            finally {
                // и не забыть закрыть!
                if (fos != null) {
                    // Closed in finally so the stream is released whether the write succeeded or
                    // failed; a close failure is only printed.
                    try {
                        fos.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
    }

}
