/*
 * Turns a packed entity stream into an ObjectContent. It reads the EntityHeader, then reads each
 * record's body in header order straight from the same stream. Each body is wrapped in an
 * ElementInputStream sized from its StreamHeader; the offset field isn't used. The type code picks
 * the reader, and the result is added under the record name with its type name.
 */
package com.melrinia.entity;

import com.melrinia.awtx.ImageGlyph;
import com.melrinia.document.ObjectContent;
import com.melrinia.lisp.DebugInfo;
import com.melrinia.lisp.Interpreter;
import com.melrinia.thesaurus.Thesaurus;
import com.melrinia.util.xml.XMLElement;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;

public class EntityReader {
   public static ObjectContent readObjectContent(String codeBaseFileName, 
                                                 InputStream is) throws Exception {
      ObjectContent objectContent = new ObjectContent();
      // debug info needs to be registered in the end
      Hashtable debugInfo = new Hashtable();

      EntityHeader eh = new EntityHeader(is);
      int cnt = eh.getStreamsCount();
      for(int i = 0; i < cnt; i++) {
         StreamHeader sh = eh.getStreamHeader(i);
         int type = sh.getType();
         String name = sh.getName();
         Object obj = null;
         // Records lie back to back in header order, so each wrapper starts wherever reading of
         // the previous record stopped.
         InputStream directInputStream = new ElementInputStream(is, sh.getSize());
         switch(type) {
            case ResourceType.XML:
               obj = readXML(directInputStream, eh.getEncoding());
               break;
            case ResourceType.PROPERTIES:
               obj = readProperties(directInputStream, eh.getEncoding());
               break;
            case ResourceType.LISP_MODULE:
               // Modules are loaded into the interpreter for their effect, so obj stays null and
               // the entry is added with a null value; without an interpreter the body is skipped
               // to keep the stream aligned.
               if (hasLispInterpreter)
                  readLispModule(codeBaseFileName + name, directInputStream);
               else
                  directInputStream.skip(sh.getSize());
               break;
            case ResourceType.LISP_DEBUG:
               if (hasLispInterpreter) {
                  obj = readLispDebugInfo(directInputStream);
                  // Keyed by codeBaseFileName plus record name, the same string a module is loaded
                  // under, and obj is cleared so the content gets a null entry.
                  debugInfo.put(codeBaseFileName + name, obj);
                  obj = null;
               }
               else
                  directInputStream.skip(sh.getSize());
               break;
            case ResourceType.JAVA_CLASS:
               obj = readByteArray(directInputStream, sh.getSize());
               break;
            case ResourceType.IMAGE:
               obj = readImage(directInputStream, sh.getSize());
               break;
            case ResourceType.REF_XML:
               obj = readXMLRef(directInputStream, eh.getEncoding());
               break;
            default:
               // An unknown code stops the whole read.
               throw new RuntimeException("Unsupported resource type code: " + type);
         }
         objectContent.add(name, obj, ResourceType.getTypeName(type));
      }
      if (hasLispInterpreter)
         registerLispDebugInfo(debugInfo);
      return objectContent;
   }

   /**
    * Closing the reader closes only the wrapper, which leaves the shared stream open for later
    * records.
    */
   private static Object readXML(InputStream is, String encoding) throws IOException {
      BufferedReader reader = new BufferedReader(
         new InputStreamReader(is, encoding));
      try {
         XMLElement xe = new XMLElement();
         xe.parseFromReader(reader);
         return xe;
      }
      finally {
         reader.close();
      }
   }

   private static Object readProperties(InputStream is, String encoding) throws IOException {
      return NativeReader.read(is, encoding);
   }

   private static Object readLispModule(String codeBaseFileName, InputStream is) throws Exception {
      return Interpreter.getInstance().loadLibrary(codeBaseFileName, is);
   }

   private static Object readLispDebugInfo(InputStream is) throws Exception {
      return DebugInfo.readFromStream(is);
   }

   /**
    * Hashtable enumeration order is unspecified, so entries are registered in no set order.
    */
   private static void registerLispDebugInfo(Hashtable debugInfo) throws Exception {
      Enumeration e = debugInfo.keys();
      while (e.hasMoreElements()) {
         String fileName = (String)e.nextElement();
         DebugInfo debugInfo_i = (DebugInfo)debugInfo.get(fileName);
         Interpreter.getInstance().addDebugInfo(fileName, debugInfo_i);
      }
   }

   private static Object readByteArray(InputStream is, int size) throws IOException {
      if (size < 0)
         throw new IOException("Invalid stream size: " + size);
      // Reads exactly size bytes in chunks of at most 8192, e.g. size 20000 takes reads of 8192,
      // 8192 and 3616 bytes when each read fills its request.
      ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.min(size, 8192));
      byte[] chunk = new byte[8192];
      for(int pos = 0; pos < size; ) {
         int r = is.read(chunk, 0, Math.min(chunk.length, size-pos));
         if (r < 0)
            throw new EOFException();
         buffer.write(chunk, 0, r);
         pos += r;
      }
      return buffer.toByteArray();
   }

   private static Object readXMLRef(InputStream is, String encoding) throws IOException {
      return readXMLRef((XMLElement)readXML(is, encoding));
   }

   private static Object readXMLRef(XMLElement xmlRef) {
      return Thesaurus.fromXML(xmlRef);
   }

   private static Object readImage(InputStream is, int size) throws IOException {
      // The bytes are decoded through ImageGlyph with an empty name and only its image is kept.
      return new ImageGlyph("", (byte[])readByteArray(is, size)).getImage();
   }

   /**
    * Cleared by the static block when the interpreter class can't be loaded; then Lisp records are
    * skipped and no debug info is registered.
    */
   private static boolean hasLispInterpreter = true;

   static {
      try {
         Class.forName("com.melrinia.lisp.Interpreter");
      }
      catch(ClassNotFoundException ex) {
         hasLispInterpreter = false;
      }
   }
}
