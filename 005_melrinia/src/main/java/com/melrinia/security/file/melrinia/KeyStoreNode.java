package com.melrinia.security.file.melrinia;

import java.io.IOException;
import java.io.Reader;
import java.util.Hashtable;

/**
 * Node of a key file body as the GOST key store names it: the key file {@link XmlNode}.
 */
public class KeyStoreNode extends XmlNode {

   public KeyStoreNode( boolean skipLeadingWhitespace ) {
      // Each root node gets a fresh entity table, and names are matched ignoring case.
      this( new Hashtable(), skipLeadingWhitespace, true, true );
   }

   KeyStoreNode( Hashtable entities, boolean skipLeadingWhitespace, boolean fillBasicConversionTable,
         boolean ignoreCase ) {
      super( entities, skipLeadingWhitespace, fillBasicConversionTable, ignoreCase );
   }

   /**
    * Children share this node's entity table and settings so the whole tree parses alike. Only the
    * root asks for the basic conversion table.
    */
   protected nanoxml.XMLElement createAnotherElement() {
      return new KeyStoreNode( entities, skipLeadingWhitespace, false, ignoreCase );
   }

   public void read( Reader reader ) throws IOException {
      parseFromReader( reader );
   }
}
