/*
 * Parses commands from a byte stream in the layout CommandWriter emits. Each command is a
 * "Command=<name>" line, then a SimpleContent block of command properties, then attachment blocks
 * until a block with no keys. A block whose Content-Type is "binary" is followed by exactly
 * Content-Length raw bytes and two newline bytes, which become a BinaryData; other blocks are kept
 * as they are. The buffered stream persists between calls, so successive readCommand calls consume
 * consecutive commands.
 */
package com.melrinia.util.transaction;

import com.melrinia.document.SimpleContent;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class CommandReader
{
  private BufferedInputStream in;
  private final static int MAX_LINE_WIDTH = 256;
  private String encoding;
  
  public CommandReader( InputStream in, String enc )
  {
    this.in = new BufferedInputStream( in );
    this.encoding = enc;
  }
  
  public Command readCommand() throws IOException
  {
    String zagolovok = "Command=";
    int i = 0;
    
    // Считываем байты заголовка команды; при несовпадении или конце потока команды нет.
    while( true )
    {
      i = in.read();
      if( i == -1 )
      {
        return null;
      }
      // The mismatched byte has already been consumed when null is returned.
      if( zagolovok.charAt( 0 ) != i )
      {
        return null; 
      }
      else
      {
        // The loop breaks with "=" still left in zagolovok, so zagolovok has length 1 at this
        // point.
        if( zagolovok.length() < 2 )
        {
          break;
        }
        zagolovok = zagolovok.substring( 1 );
      }
    }
    if( i == -1 )
    {
      return null;
    }
    else
    {
      // numRead starts at 7 (8 - 1). Each name byte raises it before the limit test, so at most
      // 248 bytes are accepted, and a 249th byte that is not a newline triggers "Command too
      // long". Each byte becomes one char, and the encoding is not applied.
      int numRead = "Command=".length() - zagolovok.length();
      StringBuffer nameB = new StringBuffer();
      int ch1 = -2;
      while( ((ch1 = in.read()) != -1) && ('\n' != (char) ch1) && ++numRead < MAX_LINE_WIDTH )
      {
        nameB.append( (char)ch1 );
      }
    
      // если ушли из цикла, так ничего и не прочитав, или так и не дошли до \n
      if( (ch1 == -1) || ('\n' != (char) ch1) )
      {
        throw new IllegalStateException( "Command too long" );
      }
      String name = nameB.toString();

      // A name made only of whitespace is rejected.
      if( name.trim().length() == 0 )
      {
        throw new IllegalStateException( "Command is empty" );
      }
      Command command = new Command( name );
      // The first block after the name line always holds the command properties, even when it has
      // no keys.
      SimpleContent content = new SimpleContent( in, encoding );
      if( content.getNumKeys() > 0 )
      {
        for( int j = 0; j < content.getNumKeys(); j++ )
        {
          command.setProperty( content.getKey( j ), content.getValue( j ) );
        }
      }
      content = new SimpleContent( in , encoding);
      while( content.getNumKeys() > 0 )
      {
        if( "binary".equals( content.getFieldValue( "Content-Type" ) ) )
        {
          String sz = (String) content.getFieldValue( "Content-Length" );
          if( sz == null )
          {
            throw new IllegalStateException( "Empty attachment length" );
          }
          int sizeToGo = Integer.parseInt( sz );
          if( sizeToGo < 0 )
          {
            throw new IllegalStateException( "Invalid attachment length" );
          }
          byte[] chunk = new byte[ 8192 ];
          // The initial capacity is capped at 8192, so a large declared length does not
          // preallocate the whole buffer.
          ByteArrayOutputStream dataOut = new ByteArrayOutputStream( Math.min( sizeToGo, chunk.length ) );
          int numRead2 = 0, i1 = 0;
          // Each read is capped at the bytes still owed, so following data stays in the stream.
          // For example, a length of 20000 reads 8192, 8192 and then 3616 bytes.
          while( (numRead2 < sizeToGo) &&
                 ((i1 = in.read( chunk, 0, Math.min( chunk.length, sizeToGo - numRead2 ) )) != -1) )
          {
            dataOut.write( chunk, 0, i1 );
            numRead2 += i1;
          }
          if( numRead2 != sizeToGo )
          {
            throw new IOException( "Error loading binary data. Read " + numRead2 +
                                   " of " + sizeToGo + " bytes" );
          }
          byte[] data = dataOut.toByteArray();
          Properties props = new Properties();
          
          // All header keys, including Content-Type and Content-Length, become properties of the
          // BinaryData.
          for( int keyPos = 0; keyPos < content.getNumKeys(); keyPos++ )
          {
            props.put( content.getKey( keyPos ), content.getValue( keyPos ) );
          }
          command.addContent( new BinaryData( data, props ) );
          // Exactly two newline bytes must follow the data. An end of stream reads as -1, which is
          // never '\n', so it also fails here.
          if( !(('\n' == (char) in.read()) && ('\n' == (char) in.read())) )
          {
            throw new IllegalStateException( "Expecting blank line after binary data" );
          }
        }
        else
        {
          command.addContent( content );
        }
        content = new SimpleContent( in, encoding );
      }
      return command;
    } 
      
  }

}
