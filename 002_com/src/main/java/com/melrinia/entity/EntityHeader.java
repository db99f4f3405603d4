/*
 * Parses the file header and checks that it starts with a big-endian int equal to MAGIC. Next come
 * a zero-terminated encoding name and an unsigned 16-bit record count, then that many StreamHeader
 * entries read in order from the same stream. The encoding is used later to decode the text
 * records.
 */
package com.melrinia.entity;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class EntityHeader {
   protected EntityHeader() {
   }

   public EntityHeader(InputStream is) throws IOException {
      DataInputStream dis = new DataInputStream(is);

      // read magic number
      if (dis.readInt() != MAGIC)
         throw new RuntimeException("Invalid magic number");

      // read encoding (zero-terminated)
      StringBuffer encoding = new StringBuffer();
      int c;
      // Each byte becomes one char, and the loop also stops at end of stream, after which reading
      // the count throws EOFException.
      while ((c = is.read()) > 0)
         encoding.append((char)c);
      this.encoding = encoding.toString();

      // read record header
      int cnt = dis.readUnsignedShort();
      streamHeader = new StreamHeader[cnt];
      for(int i = 0; i < cnt; i++)
         streamHeader[i] = new StreamHeader(dis);
   }

   public String getEncoding() {
      return encoding;
   }

   public int getStreamsCount() {
      return streamHeader.length;
   }

   public StreamHeader getStreamHeader(int index) {
      return streamHeader[index];
   }

   private String encoding;
   private StreamHeader[] streamHeader;
   private final static int MAGIC = 0x45545459;
}
