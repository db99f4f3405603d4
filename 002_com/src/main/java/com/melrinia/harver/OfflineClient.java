/*
 * Starts the application without a server. It sets the look and feel and the locale, then fills an
 * "init" thesaurus with a logo image and its background colour. Only after that does it load two
 * Lisp modules and call the second module's main function through the browser's interpreter.
 */
package com.melrinia.harver;

import com.melrinia.document.ObjectContent;
import com.melrinia.harver.core.ContentTypeFactory;
import com.melrinia.harver.core.DocumentBrowser;
import com.melrinia.lisp.Module;
import com.melrinia.thesaurus.Thesaurus;
import com.melrinia.thesaurus.ThesaurusManager;
import com.melrinia.thesaurus.Topic;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Vector;

import javax.swing.UIManager;

public class OfflineClient {

  /**
   * Always returns null, so this client has no home page.
   */
  public URL getHomePage() {
    //No Home Page!
    return null;
  }

  /**
   * Decodes the file with the content-type handler registered for type; the stream is closed only
   * when decoding returns normally.
   */
  private static Object loadItem( String name, String type ) throws Exception {
    InputStream is = new FileInputStream( name );
    Object res = ContentTypeFactory.objectFromStream( type, is );
    is.close();
    return res;
  }

  private static void loadInitData() throws Exception {
    ThesaurusManager thman = ThesaurusManager.getInstance();

    Thesaurus thes = new Thesaurus( "init" );
    thman.addThesaurus( thes );

    // logo.gif is opened relative to the working directory, and the background is stored as a
    // comma-separated RGB string with type "String".
    addTopicItem( thes, "image", "logo", loadItem("logo.gif", "image"), "gif" );
    addTopicItem( thes, "image", "logo-background", "255,255,255", "String" );
  }

  /**
   * Creates the topic on first use, so repeated calls with the same topic name add their items to
   * one Topic.
   */
  private static void addTopicItem( Thesaurus thes, String topic, String item, Object value, String type ) {
    Topic top = thes.getTopic( topic );
    if ( top == null ) {
      top = new Topic( topic, new ObjectContent() );
      thes.addTopic( top );
    }
    top.addItem( item, value, type );
  }

  public static void main( String[] args ) throws Exception {
    try {
      // A failure here is only printed, and startup continues with whatever look and feel is in
      // effect.
      UIManager.setLookAndFeel( "com.melrinia.plaf.MelriniaLookAndFeel" );
    } catch ( Exception ex ) {
      ex.printStackTrace();
    }

    DocumentBrowser db = DocumentBrowser.getInstance();
    db.setCurrentLocale( "ru_RU" );

    loadInitData();

    // The base module is loaded before init-offline, and its return value is not kept.
    ContentTypeFactory.objectFromStream( "lisp-module", DocumentBrowser.getResource("rc/firmware-base.lisp") );
    Module module = (Module)ContentTypeFactory.objectFromStream("lisp-module", DocumentBrowser.getResource("rc/init-offline.lisp"));
    // Calls main with an empty argument list, evaluated in the init-offline module.
    db.getInterpreter().evalFunction("main", new Vector(), module);
  }

}
