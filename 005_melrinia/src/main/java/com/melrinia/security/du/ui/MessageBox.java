package com.melrinia.security.du.ui;

import com.melrinia.security.du.MainFrame;

import java.awt.Component;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Option pane whose static helpers each build a fresh pane and block in a modal dialog until it is
 * closed.
 */
public final class MessageBox
  extends JOptionPane
{
  /**
   * Long messages are wrapped at 80 characters per line instead of the Swing default.
   */
  @Override
  public final int getMaxCharactersPerLineCount()
  {
    return 80;
  }
  
  public static int showChoice(Component paramComponent, Object paramObject, String paramString, int paramInt1, int paramInt2)
  {
    JOptionPane localJOptionPane = new MessageBox();
    String object = MainFrame.properties.getProperty("Ok");
    String s = MainFrame.properties.getProperty("Cancel");
    String[] arrayOfString = { object, s };
    
    localJOptionPane.setOptions(arrayOfString);
    // Cancel is preselected, so pressing Enter without choosing confirms nothing.
    localJOptionPane.setInitialValue(s);
    localJOptionPane.setMessage(paramObject);
    localJOptionPane.setMessageType(WARNING_MESSAGE);
    
    JDialog localJDialog = localJOptionPane.createDialog(paramComponent, paramString);
    localJDialog.setVisible(true);
    // setVisible(true) blocks until the dialog closes; only then is it safe to dispose and read
    // the value.
    localJDialog.dispose();
    
    Object localObject = localJOptionPane.getValue();
    // Null means the dialog was closed without pressing a button; -1 is returned for that case.
    if (localObject == null) {
      return -1;
    }
    if (localJOptionPane.getOptions() == null)
    {
      if ((localObject instanceof Integer)) {
        return ((Integer)localObject).intValue();
      }
      return -1;
    }
    // Returns 0 for the Ok label and 1 for Cancel, matched by equals against the chosen value.
    int i = localJOptionPane.getOptions().length;
    for (int j = 0; j < i; j++) {
      if (localJOptionPane.getOptions()[j].equals(localObject)) {
        return j;
      }
    }
    return -1;
  }
  
  public static void showError(Component paramComponent, Object paramObject, String paramString)
  {
    JOptionPane localJOptionPane = new MessageBox();
    localJOptionPane.setMessage(paramObject);
    localJOptionPane.setMessageType(ERROR_MESSAGE);
    JDialog localJDialog = localJOptionPane.createDialog(paramComponent, paramString);
    localJDialog.setVisible(true);
    localJDialog.dispose();
  }
  
  public static void showInfo(Component paramComponent, Object paramObject, String paramString)
  {
    JOptionPane localJOptionPane = new MessageBox();
    localJOptionPane.setMessage(paramObject);
    localJOptionPane.setMessageType(INFORMATION_MESSAGE);
    JDialog localJDialog = localJOptionPane.createDialog(paramComponent, paramString);
    localJDialog.setVisible(true);
    localJDialog.dispose();
  }
}
