package com.melrinia.util;

import com.melrinia.util.xml.XMLElement;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 *  Various commonly used static utility methods
 */

public class Utils
{
  private Utils()
  {
  }


  /**
  *  Compare two blocks of bytes.
  *
  *  @param  b1          operand 1
  *  @param  offs1       offset in operand 1
  *  @param  b2          operand 2
  *  @param  offs2       offset in operand 2
  *  @param  block       block size
  *
  *  @return  true if two blocks of bytes are equal. False if they differ or cannot be compared.
  */
  public static boolean equalsBlock(byte b1[], int offs1, byte b2[], int offs2, int block)
  {
    try
    {
      for (int i=0; i<block; i++)
      {
        if (b1[offs1+i]!=b2[offs2+i])
          return false;
      }
      return true;
    }
    catch (Throwable e)
    {
      return false;
    }
  }

  /**
  *  Compare two arrays of bytes.
  *
  *  @param  op1         operand 1
  *  @param  op2         operand 2
  *
  *  @return  true if the first op1.length bytes of both arrays are equal. False if they differ or cannot be compared.
  */
  public static boolean equalsBlock(byte op1[], byte op2[])
  {
  	// Only op1.length bytes are compared, so a longer op2 with the same prefix still counts as
  	// equal; a null op1 throws here.
  	return equalsBlock(op1, 0, op2, 0, op1.length);
  }

  /**
  *  Clear memory that is under array of bytes
  *  @param  bData    reference to buffer
  */
  public static void clear(byte[] bData)
  {
    if (bData==null) return;
    for (int i=0; i<bData.length; i++)
    {
      bData[i] = 0;    // erase data
    }
  }

  /**
  *  Clear memory that is under char array
  *  @param  cData    reference to char buffer
  */
  public static void clear(char[] cData)
  {
    if (cData==null) return;
    for (int i=0; i<cData.length; i++)
    {
      cData[i] = 0;    // erase data
    }
  }


  /**
  * Converts bytes array to hex string presentation
  *
  * @param  data    array of bytes to be printed as string in hex format
  *
  * @return printable string presentation array of bytes
  */
  public static String bytesToHex(byte data[])
  {
    if (data==null) return null;

    StringBuffer strData = new StringBuffer(data.length<<1);

    for (int i=0; i<data.length; i++)
    {
      // Masking with 0xff turns negative bytes into 0..255, e.g. -1 becomes "ff", and single
      // digits get a leading zero.
      String str = Integer.toHexString(data[i]&0xff);
      if (str.length()==1)  strData.append('0');
      strData.append(str);
    }
    return strData.toString().toUpperCase();
  }

  /**
  * Converts printable string (hex string) into byte array.
  *
  * @param  str      string to be converted
  *
  * @return   array of bytes
  */
  public static byte[] hexToBytes(String str)
  {
    // Null and empty input both return null rather than an empty array.
    if (str==null || str.length()==0)
      return null;

    // Odd-length input gets a leading zero, so "ABC" is read as 0x0A, 0xBC.
    if (str.length()%2!=0)
      str = "0"+str;

    byte bin[] = str.toUpperCase().getBytes();

    for (int i=0; i<bin.length; i++)
    {
      if (bin[i]>='0' && bin[i]<='9')
        bin[i] -= 48;
      else if (bin[i]>='A' && bin[i]<='F')
        bin[i] -= 55;
      else
        throw new IllegalArgumentException("Invalid character "+((char)bin[i])+" at "+i);
    }

    // convert strData to byte array
    byte byteSign[] = new byte[bin.length/2];
    for (int i=0; i<bin.length/2; i++)
    {
      int a = (int)bin[i*2];
      int b = (int)bin[i*2+1];
      byteSign[i] = (byte)((a<<4)|b);
    }
      return byteSign;
    }

  /**
  *  Convert array of chars into array of bytes
  * @param  arr  characters array
  * @return result byte array
  */
  public static byte[] charsToBytes(char[] arr)
  {
    // Each char becomes two bytes, high byte first, e.g. 'A' (0x0041) gives 0x00, 0x41.
    byte[] result = new byte[arr.length<<1];
    for (int i=0; i<arr.length; i++)
    {
      result[i<<1] = (byte)((arr[i]&0xff00)>>>8);
      result[(i<<1)+1] = (byte)(arr[i]&0x00ff);
    }
    return result;
  }

  /**
  *  Sort vector, containg Strings
  * @param  v  vector with values to be sorted
  */
  public static void bubbleSort(Vector v)
  {
    int sz = v.size();

    for (int i=0; i < sz-1; i++)
    {
      // Each pass puts the smallest remaining string at position i; elements must be non-null
      // Strings.
      for (int j=i; j < sz; j++)
      {
        String str1 = (String)v.elementAt(i);
        String str2 = (String)v.elementAt(j);
        if (str1.compareTo(str2)>0)
        {
          String tmp = (String)v.elementAt(i);
          v.setElementAt(v.elementAt(j), i);
          v.setElementAt(tmp, j);
        }
      }
    }
  }


  /**
   * Compares two objects by their equality. If both are nulls, the returned
   * result is <b>true</b>, if one is null and another not, the result is
   * <b>false</b>, if both references are pointing to the same object, the result
   * is <b>true</b>, otherwise the result is <b>true</b> if either object
   * <b>equals</b> the other one
   * 
   * @param o1 first object
   * @param o2 second object
   * @return true if this objects are equals
   */
  public static boolean eq(Object o1, Object o2)
  {
    // Checks equals in both directions, so the result is true if either object considers itself
    // equal to the other.
    return
      ((o1 == o2) || (o1 != null && o1.equals(o2)) || (o2 != null && o2.equals(o1)));
  }

  
  /**
   *  Converts string containing IP number (dotted) to integer
   *  @return  integer presentation of IP, or 0 if string is invalid
   */
  public final static int parseIPString(String ipstr)
  {
    char arr[] = ipstr.toCharArray();
    byte subStr[] = {0,0,0,0};  // substring from dotted IP
    int substrNo = 0;           // substring (subnet) number

    for (int i=0; i<arr.length;)
    {
      // Characters below '0' give a negative digit and are rejected, the same as letters.
      byte digit = (byte)(arr[i]-48);
      switch (arr[i++])
      {
        case '.':
          // Extra dots are allowed; a fifth number is rejected only once its digits appear, and
          // empty parts count as 0, so "1..2" gives 1.0.2.0.
          substrNo++;
          break;
        default:
          if ((digit>=0) && (digit<=9))
          {
            // more than four subnet numbers - the string is invalid
            if (substrNo >= subStr.length)
              return 0;
            // If at least one subnet number has value over 255 - the string is invalid.
            if ((subStr[substrNo]&0xff)*10+digit > 255)
              return 0;
            subStr[substrNo] = (byte)(subStr[substrNo]*10+digit);
          }
          else
            return 0;
      }
    }
    // convert subStr[] into integer IP presentation
    return subStr[0]<<24 | (subStr[1]&0xff)<<16 | (subStr[2]&0xff)<<8 | (subStr[3]&0xff);
  }


  /**
   *  Check for unsupported characters in string
   *  @param   str   tested string
   *  @param   everyK   if true - characters with Cp1251 codes 168, 184 and 185 are also supported
   *  @return  null - no unsupported characters were found, otherwise the first unsupported char are returned as string
   */
  public static String findUnsupportedChars(String str, boolean everyK)
  {
    String arr = null;
    try
    {
      // The index into bytes doubles as the index into str, which holds because Cp1251 gives
      // exactly one byte per char.
      byte[] bts = str.getBytes("Cp1251");

      for (int i=0; i<bts.length && arr==null; i++)
      {
        int val = (int)bts[i]&0xff;
        if (everyK && (val==168 || val==184 || val==185)) continue;

        // Control codes and the 127..191 range are rejected, except the three codes allowed by
        // everyK.
        if (val<=31 || (val>=127 && val<=191))
          arr = new String(new char[] {str.charAt(i)});

        // A byte of 63 from a char other than '?' means the char has no Cp1251 encoding.
        if (val==63 && str.charAt(i)!='?')  // Cp1251 presents unsupported chars as '?'
          arr = new String(new char[] {str.charAt(i)});
      }
    }
    catch (UnsupportedEncodingException use)
    {
      throw new RuntimeException("Encoding 'Cp1251' not supported");
    }
    return arr;
  }

  // default everyK parameter is false.
  public static String findUnsupportedChars(String str)
  {
    return findUnsupportedChars(str, false);
  }

  /**
   *  Check string for using only Ukrainian and Russian cyrillic alphabets
   *  @param   str   tested string
   *  @return  null - no unsupported characters were found, otherwise the first unsupported char are returned as string
   */
  public static String findUAUnsupportedChars(String str)
  {
    String arr = null;
    try
    {
      byte[] bts = str.getBytes("Cp1251");

      for (int i=0; i<bts.length && arr==null; i++)
      {
        int val = (int)bts[i]&0xff;

        // only symbols: space(32) - ASCII printable(126), alphabet(191..255) and there are few exceptions.
        if (   (val<32 || val>126)  && val!=151  && val!=165 && val!=168
            && val!=170 && val!=175  && (val<178 || val>180) && (val<184  || val>186)
            && (val<191 || val>255)
        )
          arr = new String(new char[] {str.charAt(i)});
        if (val==63 && str.charAt(i)!='?')  // Cp1251 presents unsupported chars as '?'
          arr = new String(new char[] {str.charAt(i)});
      }
    }
    catch (UnsupportedEncodingException use)
    {
      throw new RuntimeException("Encoding 'Cp1251' not supported");
    }
    return arr;
  }

  /**
  *  Reads line from buffer, stopping after '\r' + '\n' characters,
  *  or when end of buffer is reached. Single '\r' and '\n' characters are skipped.
  *  This method is intended to use only for reading text files
  *  written with Windows OS (that used '\r' + '\n' characters to split lines).
  *
  *  @param  r  reader to read from
  *  @return String  line was read ("" for an empty line), or null at the end of the stream.
  */
  public static String readWinLine(BufferedReader r) throws IOException
  {
    StringBuffer buf = null;
    String s = null;
    // A lone CR or LF is dropped rather than ending the line; only CR followed by LF ends it.
    int i = r.read();
    while (i > -1)
    {
      if (i == 13)
      {
        i = r.read();
        if (i == 10)
          break;      // end of line reached
        // A CR followed by another CR is checked again against the next byte, so the CRs of CR CR
        // LF are dropped and the line ends at that LF.
        if (i == 13)
          continue;
      }
      if (i == 10)
      {
        i = r.read();
        continue;
      }
      // End of stream reached after a CR; continue lets the loop condition stop.
      if (i <= -1)
        continue;
      if (buf == null)
        buf = new StringBuffer(80);
      buf.append((char)i);
      i = r.read();
    }

    // An empty line ends on its CR LF (i is 10) and gives ""; only the end of the stream gives null.
    if (buf != null && buf.length() > 0)
      s = buf.toString();
    else if (i == 10)
      s = "";
    return s;
  }


  // =============================================================
  //                 Work with parameters
  // =============================================================

  public static XMLElement createParam(String name, String value)
  {
    XMLElement param = new XMLElement(true);
    param.setName("param");
    param.setAttribute("name", name);
    param.setAttribute("value", value);
    return param;
  }


  public static Properties collectParams(XMLElement el)
  {
    Properties props = new Properties();
    for (Enumeration enumer = el.enumerateChildren(); enumer.hasMoreElements();)
    {
      XMLElement param = (XMLElement)enumer.nextElement();
      // Children with any other name are ignored; a repeated name keeps its last value, and a null
      // name or value makes Properties.put throw.
      if ( !"param".equalsIgnoreCase(param.getName()) ) continue;
      props.put( param.getStringAttribute("name"), param.getStringAttribute("value") );
    }
    return props;
  }
  

  /**
   *  Replace all occurrences of substring in source string
   *  @param  source - source string
   *  @param  from - what to replace
   *  @param  to - to what to replace
   *  @return  result string after replace
   */
  public static String replaceAll(String source, String from, String to)
  {
    String src = source;
    String fr = from;
    String dest = to;

    // An empty from has nothing to replace, so the text comes back unchanged.
    if (src==null || src.length()==0 || fr.length()==0)
      return src;
    StringBuffer dtmp = new StringBuffer("");
    // The search goes on after each match, so the inserted text is not searched again.
    int start = 0;
    int i = src.indexOf(fr);
    while (i > -1)
    {
      dtmp.append(src.substring(start, i));
      dtmp.append(dest);
      start = i+fr.length();
      i = src.indexOf(fr, start);
    }
    dtmp.append(src.substring(start));
    return dtmp.toString();
  }
  
  
  /**
   *  Simple message format
   *  @param  input - source str
   *  @param  arguments - arguments vector
   *  @return  result string
   */
  public static String messageFormat(String input, Vector arguments)
  {
    Object objArr[] = new Object[arguments.size()];
    arguments.copyInto(objArr);
    // MessageFormat syntax applies, so single quotes in input escape text and braces must match.
    return(new MessageFormat(input)).format(objArr);
  }
}
