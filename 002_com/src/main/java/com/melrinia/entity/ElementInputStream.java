/*
 * Presents at most limit bytes of a shared underlying stream as a stream of its own, so one record
 * of a larger file can go to a parser that can't read into the next record. Reads and skips add to
 * readed. The end of the record shows as -1, but if the underlying stream ends early an
 * EOFException is thrown.
 */
package com.melrinia.entity;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class ElementInputStream extends InputStream {
   private int limit;
   private int readed;
   private InputStream is;

   public ElementInputStream(InputStream is, int limit) {
      this.limit = limit;
      this.is = is;
   }

   /**
    * Only drops the reference and leaves the underlying stream open, so a reader that closes this
    * wrapper doesn't stop the records that follow from being read.
    */
   public void close() throws IOException {
      is = null;
   }

   public int read() throws IOException {
      if (readed == limit)
         return -1;
      int r = is.read();
      if (r == -1)
         throw new EOFException();
      else
         readed++;
      return r;
   }

   public int read(byte[] b) throws IOException {
      return read(b, 0, b.length);
   }

   public int read(byte[] b, int off, int len) throws IOException {
      if (readed == limit)
         return -1;
      // Clamps the request to what is left in the record, e.g. limit 10, readed 8, len 5 reads at
      // most 2 bytes.
      if ((readed + len) > limit)
         len = limit - readed;
      int r = is.read(b, off, len);
      if (r == -1)
         throw new EOFException();
      readed += r;
      return r;
   }

   public long skip(long n) throws IOException {
      int cnt = (int)n;
      if (readed == limit)
         return 0;
      if ((readed + cnt) > limit)
         cnt = limit - readed;
      int start = readed;
      byte[] b = new byte[128];
      while (cnt > 0) {
         // Bytes skipped here are added to readed, so later reads stay within this record and the
         // return value is the number of bytes skipped.
         int r = is.read(b, 0, cnt < b.length ? cnt : b.length);
         if (r == -1)
            throw new EOFException();
         cnt -= r;
         readed += r;
      }
      return readed - start;
   }

   /**
    * Reports the bytes left in this record, not what the underlying stream has ready.
    */
   public int available() throws IOException {
      return limit - readed;
   }

   public synchronized void mark(int readlimit) {
   }

   public synchronized void reset() throws IOException {
      throw new IOException("mark/reset not supported");
   }

   public boolean markSupported() {
      return false;
   }
}
