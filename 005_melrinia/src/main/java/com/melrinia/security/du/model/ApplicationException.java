/*
 * Runtime exception whose message text is looked up by numeric error code in the
 * props.ApplicationMessages resource bundle, with any details from a CryptoException appended. The
 * locale constructor stores the locale before the lookup, so the text comes from that locale's
 * bundle; the other constructors use the default. showError puts the message in an error dialog
 * whose title is the bundle entry for key 100.
 */
package com.melrinia.security.du.model;

import com.melrinia.security.CryptoException;
import com.melrinia.security.du.i18n.BundleControl;
import com.melrinia.security.du.ui.MessageBox;

import java.awt.Component;
import java.util.Locale;
import java.util.ResourceBundle;

public final class ApplicationException
  extends RuntimeException
{
  private String details = "";
  private int errorCode;
  private String messageText;
  private Locale l = null;
  
  public ApplicationException(CryptoException cause, Locale locale)
  {
    // This must come before loadMessage, which reads l; assigned later, the lookup would use the
    // default locale.
    this.l = locale;
    this.errorCode = cause.getErrorCode();
    this.messageText = loadMessage(this.errorCode);
    this.details = cause.getDetails();
  }
  
  public ApplicationException(CryptoException cause)
  {
    this.errorCode = cause.getErrorCode();
    this.messageText = loadMessage(this.errorCode);
    this.details = cause.getDetails();
  }
  
  /**
   * Without a CryptoException, details stays "", so getMessage returns only the bundle text.
   */
  public ApplicationException(int code)
  {
    this.errorCode = code;
    this.messageText = loadMessage(code);
  }
  
  @Override
  public final String getMessage()
  {
    return this.messageText + this.details;
  }
  
  /**
   * The code becomes the bundle key as decimal text, e.g. 503 becomes "503";
   * ResourceBundle.getString throws MissingResourceException when that key is absent.
   */
  private String loadMessage(int code)
  {
    if (this.l != null) {
      return ResourceBundle.getBundle("props.ApplicationMessages", this.l,
        new BundleControl()).getString(String.valueOf(code));
    }
    return ResourceBundle.getBundle("props.ApplicationMessages",
      new BundleControl()).getString(String.valueOf(code));
  }
  
  public final void showError(Component c)
  {
    MessageBox.showError(c, getMessage(), loadMessage(100));
  }
}
