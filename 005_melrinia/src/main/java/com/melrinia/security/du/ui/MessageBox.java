/*
 * JOptionPane subclass that wraps message text at 80 characters per line, with static helpers that
 * build a pane, show it as a modal dialog and dispose of it afterwards. showChoice offers Ok and
 * Cancel labels from MainFrame.properties with Cancel preselected and returns the chosen index.
 * showError and showInfo only display a message.
 */
package com.melrinia.security.du.ui;

import com.melrinia.security.du.MainFrame;

import java.awt.Component;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public final class MessageBox
  extends JOptionPane
{
  @Override
  public final int getMaxCharactersPerLineCount()
  {
    return 80;
  }
  
  public static int showChoice(Component parent, Object message, String title, int paramInt1, int paramInt2)
  {
    JOptionPane pane = new MessageBox();
    String ok = MainFrame.properties.getProperty("Ok");
    String cancel = MainFrame.properties.getProperty("Cancel");
    String[] options = { ok, cancel };
    
    pane.setOptions(options);
    pane.setInitialValue(cancel);
    pane.setMessage(message);
    pane.setMessageType(WARNING_MESSAGE);
    
    JDialog dialog = pane.createDialog(parent, title);
    // The dialog from createDialog is modal, so this blocks until the user closes it, and the
    // value can be read after that.
    dialog.setVisible(true);
    dialog.dispose();
    
    Object value = pane.getValue();
    if (value == null) {
      // Closing the window leaves the value null, which gives -1.
      return -1;
    }
    if (pane.getOptions() == null)
    {
      if ((value instanceof Integer)) {
        return ((Integer)value).intValue();
      }
      return -1;
    }
    int i = pane.getOptions().length;
    // Returns the index of the clicked option: 0 for Ok, 1 for Cancel.
    for (int j = 0; j < i; j++) {
      if (pane.getOptions()[j].equals(value)) {
        return j;
      }
    }
    return -1;
  }
  
  public static void showError(Component parent, Object message, String title)
  {
    JOptionPane pane = new MessageBox();
    pane.setMessage(message);
    pane.setMessageType(ERROR_MESSAGE);
    JDialog dialog = pane.createDialog(parent, title);
    dialog.setVisible(true);
    dialog.dispose();
  }
  
  public static void showInfo(Component parent, Object message, String title)
  {
    JOptionPane pane = new MessageBox();
    pane.setMessage(message);
    pane.setMessageType(INFORMATION_MESSAGE);
    JDialog dialog = pane.createDialog(parent, title);
    dialog.setVisible(true);
    dialog.dispose();
  }
}
