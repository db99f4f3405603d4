package com.melrinia.security.pki.util;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

/**
 * Набор вспомогательных функций.
 * 
 */
public final class CryptoUtils
   {
   private final DocumentBuilderFactory         documentBuilderFactory;

   /**
    * The static block runs once, when the class loads. It builds one instance and one XPath, and
    * the base64 tables it fills are local and dropped when the block ends.
    */
   static
      {
      new CryptoUtils();
      XPathFactory.newInstance().newXPath();

      // Таблицы base64 строятся, но нигде не сохраняются.
      final char[] base64Alphabet = new char[ 64 ];
      for( int i = 0; i < 26; i++ )
         {
         base64Alphabet[ i ] = (char)( 'A' + i );
         }
      for( int i = 26; i < 52; i++ )
         {
         base64Alphabet[ i ] = (char)( 'a' + ( i - 26 ) );
         }
      for( int i = 52; i < 62; i++ )
         {
         base64Alphabet[ i ] = (char)( '0' + ( i - 52 ) );
         }
      base64Alphabet[ 62 ] = '+';
      base64Alphabet[ 63 ] = '/';

      // Every one of the 128 ASCII slots starts at -1, marking it as outside the alphabet. For
      // example, 'a' maps to 26 and '0' maps to 52.
      final byte[] base64Reverse = new byte[ 128 ];
      for( int i = 0; i < 128; i++ )
         {
         base64Reverse[ i ] = -1;
         }
      for( int i = 'A'; i <= 'Z'; i++ )
         {
         base64Reverse[ i ] = (byte)( i - 'A' );
         }
      for( int i = 'a'; i <= 'z'; i++ )
         {
         base64Reverse[ i ] = (byte)( i - 'a' + 26 );
         }
      for( int i = '0'; i <= '9'; i++ )
         {
         base64Reverse[ i ] = (byte)( i - '0' + 52 );
         }
      base64Reverse[ '+' ] = 62;
      base64Reverse[ '/' ] = 63;
      // '=' gets 127, outside the 0..63 data range, so padding can be told apart from both data
      // and invalid characters.
      base64Reverse[ '=' ] = 127;
      }

   /**
    * Возвращает строковое представление массива байт.
    * 
    * @param b           массив байт.
    * @return строковое представление массива байт.
    */
   public static String toHex( final byte[ ] b )
      {
      // A null array yields the text " null", with a leading space, rather than throwing.
      if( b == null )
         return " null";

      final StringBuffer r = new StringBuffer();
      // Each byte becomes two lowercase hex digits, so { 0x0A, (byte)0xFF } gives "0aff". Negative
      // bytes are formatted as unsigned.
      for( byte aBArr : b )
         r.append( String.format( "%02x", aBArr ) );
      return r.toString();
      }

   /**
    * Возвращает перевернутый массив байт.
    * 
    * @param src массив, в котором меняется порядок байт.
    * @return новый массив с байтами в обратном порядке.
    */
   public static byte[] reverse( final byte[] src )
      {
      // A null src throws NullPointerException. The input is never modified, and an empty array
      // gives an empty result.
      byte[] target = new byte[ src.length ];

      for( int i = 0; i < src.length; i++ )
         target[ target.length - i - 1 ] = src[ i ];

      return target;
      }

   /**
    * Убеждается, что переданные на вход элементы не равны <code>null</code>.
    * 
    * @param objects              переданные элементы.
    */
   public static void checkNotNull( Object... objects )
      {
      // This throws on the first null argument, without saying which one it was. Called with no
      // arguments, it checks nothing.
      for( Object o : objects )
         if( o == null )
            throw new NullPointerException();
      }

   private CryptoUtils()
      {
      this.documentBuilderFactory = DocumentBuilderFactory.newInstance();
      documentBuilderFactory.setValidating( false );
      }
   }
