/*
 * Serializes a Command into the layout CommandReader parses: the name line, a property block, each
 * attachment, then a closing newline, and it flushes at the end. A BinaryData attachment is
 * written as a "binary" header block, then its raw bytes and "\n\n". A DefaultContent attachment
 * writes itself, and any other object in the contents is skipped.
 */
package com.melrinia.util.transaction;

import com.melrinia.document.DefaultContent;
import com.melrinia.document.SimpleContent;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

/**
 * 
 * Объект для отправки команд в выходной поток.
 *
 */
public class CommandWriter
{
  private BufferedOutputStream out;
  private String encoding = "Cp1251";
  
  public CommandWriter( OutputStream o, String enc )
  {
    this.out = new BufferedOutputStream( o );
    // A null encoding falls back to Cp1251; it is applied to the name line and to every header
    // block.
    this.encoding = enc == null ? "Cp1251" : enc; 
  }

  /**
   * Отправка комманды
   * @param cmd Отправляемая команда.
   * @throws IOException
   */
  public void writeCommand( Command cmd ) throws IOException
  {
    //Пишем строку-обозначение команды
    out.write( ("Command=" + cmd.getName() + "\n" ).getBytes( encoding ) );
    
    // Записываем свойства комманды
    DefaultContent content = new SimpleContent();
    // All command properties go into one block, which the reader reads back as the first block
    // after the name line.
    Enumeration propertyKeys = cmd.propertyNames();
    while( propertyKeys.hasMoreElements() )
    {
      String name = (String) propertyKeys.nextElement();
      content.set( name, cmd.getProperty( name ) );
    }
    content.writeTo( out, encoding );
    
    // Записываем вложения
    Enumeration attachments = cmd.getContents().elements();
    while( attachments.hasMoreElements() )
    {
      Object o = attachments.nextElement();
      if( o instanceof BinaryData )
      {
        BinaryData binaryData = (BinaryData) o;
        SimpleContent writeContent = new SimpleContent();
        writeContent.setType( "binary" );
        Enumeration propNames = binaryData.propertyNames();
        while( propNames.hasMoreElements() )
        {
          String key = (String) propNames.nextElement();
          String value = binaryData.getProperty( key );
          writeContent.set( key, value );
        }
        writeContent.writeTo( out, encoding );
        // At most getLength() bytes are sent, even if the stream holds more.
        int length = (int) binaryData.getLength();
        byte[] buffer = new byte[ 8196 ];
        int totalRead = 0;
        int read = 0;
        InputStream inputStream = binaryData.getData();
        // Each read is capped at the bytes remaining. For example, a length of 10000 reads 8196
        // and then 1804 bytes.
        while( (totalRead < length) &&
               ((read = inputStream.read( buffer, 0, Math.min( buffer.length, length - totalRead ) )) != -1) )
        {
          // A read that returns 0 bytes adds nothing, and the loop tries again.
          if( read > 0 )
          {
            totalRead += read;
            out.write( buffer, 0, read );
          }
        }
        inputStream.close(); 
        // These are the two newline bytes the reader requires after the raw data.
        out.write( "\n\n".getBytes() );
      }
      else if( o instanceof DefaultContent)
      {
        ((DefaultContent)o).writeTo( out, encoding );
      }
    }
    // A final newline ends the command, and flush pushes the buffered bytes to the underlying
    // stream.
    out.write( "\n".getBytes() );
    out.flush();
  }

}
