package com.melrinia.ticker.impl;

import com.melrinia.ticker.Browser;

import java.awt.Desktop;
import java.io.File;

/**
 * Opens pages in the system browser, resolving addresses against the working directory.
 */
public class LocalBrowser extends Browser
{

  @Override
  public void showPage(String addr)
  {
    try {
      // The address is taken as a file path, so a relative one resolves against the working
      // directory.
      Desktop.getDesktop().browse(new File(addr).toURI());
    } catch(Exception e) {
      e.printStackTrace();
      // Failures reach the caller unchecked, wrapping the original exception.
      throw new RuntimeException(e);
    }
  }

}
