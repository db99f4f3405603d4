/*
 * Opens a page in the user's browser through the Web Start BasicService, resolving the address
 * against the application codebase.
 */
package com.melrinia.ticker.impl;

import com.melrinia.ticker.Browser;

import java.net.URL;

import javax.jnlp.BasicService;
import javax.jnlp.ServiceManager;

public class WebStartBrowser extends Browser
{

  @Override
  public void showPage(String addr)
  {
    try {
      BasicService bs=(BasicService)ServiceManager.lookup("javax.jnlp.BasicService");
      URL codebase=bs.getCodeBase();
      URL docLocation=new URL(codebase,addr);
      bs.showDocument(docLocation);
    } catch(Exception e) {
      e.printStackTrace();
      // Any failure is printed, then rethrown unchecked to the caller.
      throw new RuntimeException(e);
    }
  }

}
