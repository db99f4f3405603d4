/*
 * Holds one GOST 28147-89 substitution table as eight rows of sixteen 4-bit values and hands out
 * shared, validated instances of it. Seventeen predefined tables are built from packed int columns
 * and registered in a static cache. getParams copies a caller's table, looks it up in that cache
 * by value through equals and hashCode, and returns the cached instance when one exists. Cipher
 * code in the package gets per-byte lookup tables from getTables, which builds them once on first
 * use and keeps them with the instance.
 */
package com.melrinia.security.core;

import java.util.Hashtable;

public final class GOST28147CipherParams
{
  /**
   * Row-major 8x16 table of nibbles. Both constructors fill a fresh array, so no caller array is
   * aliased; equals, hashCode and getTables all read it.
   */
  private final byte[][] sbox;
  /**
   * Built by getTables on its first call and null until then.
   */
  private int[][] tables = null;

  // Зарегистрированные параметризации 
  public static final GOST28147CipherParams DEFAULT_1=new GOST28147CipherParams(
    new int[]{491156964, -71509830, -727211703, 16850370, 1400179309, 2133820376, -1524787984, 1238954670,
      -1875579354, 711610171, 1049193601, -413219044, 1720759815, -1195171713, -2097456811, -857588845});
  
  public static final GOST28147CipherParams DEFAULT_2=new GOST28147CipherParams(
    new int[]{-914100796, 1811847314, 1550171903, 549006565, -1290381431, 110686993, -1748993744, -715318616,
      886702382, -398731917, 2121777739, -1347656484, -251484563, 1256279815, 305082554, -1924887722});
  
  public static final GOST28147CipherParams DEFAULT_3=new GOST28147CipherParams(
    new int[]{-1321472455, -1381665674, -221141277, 1506394770, 119069576, -903015509, -435208719, -2135910393,
      1753091162, 743714596, 882029934, -1790752049, 529330364, 1945601856, -605400611, 1315334421});
  
  public static final GOST28147CipherParams DEFAULT_4=new GOST28147CipherParams(
    new int[]{92438024, 1110924308, -1171521493, -344991071, -1991657149, 836068053, 2095717712, 331033545,
      -1480509550, 605332862, -1653553094, 1627258876, -156875843, -553064826, 1486786919, -833387281});
  
  public static final GOST28147CipherParams DEFAULT_5=new GOST28147CipherParams(
    new int[]{2059941889, 1235051035, 112919932, 1477447890, -1383836487, 786815309, -232673456, -532510161,
      -814107772, 1664296933, 359439608, -1151435314, -727259494, -1861222745, 1023066470, -2015933645});
  
  public static final GOST28147CipherParams DEFAULT_6=new GOST28147CipherParams(
    new int[]{327160255, -1609802644, 1727589170, -1892040630, -248664122, -1101889804, 166332133, 1119606048,
      -854103433, 950218201, 1548137614, -1804253171, 2076481873, -627166293, 635434904, -413040109});
  
  public static final GOST28147CipherParams DEFAULT_7=new GOST28147CipherParams(
    new int[]{494356314, 1046917108, -1541112763, -1857303034, 1473841448, -1331890991, 1173496243, -99975017,
      -2086542563, 1813519228, 2018534766, -272739792, -695216439, 49134306, 700684459, -885703281});
  
  public static final GOST28147CipherParams DEFAULT_8=new GOST28147CipherParams(
    new int[]{321863562, 680035849, 1000265165, -445015994, 1717005982, -722289813, -1107232140, -1967323979,
      -221500369, -1407823823, -1043217645, 1474668540, 2041266775, -1623922208, 224596392, 1078623698});
  
  public static final GOST28147CipherParams DEFAULT_9=new GOST28147CipherParams(
    new int[]{1334592686, 813390809, -298643005, -693514377, 1486846319, 224453348, 635739788, -1185600485,
      450340598, -1560085958, 1900984509, 1825429313, -1810824448, -81099371, -2013765544, -1028244190});
  
  public static final GOST28147CipherParams DEFAULT_10=new GOST28147CipherParams(
    new int[]{1665514109, -683956855, -927743135, -1412424514, -1323345657, 2130274354, -1785815732, 807724757,
      -42916716, -454238373, 482934518, 714502383, 44171939, -1995813944, 1332162858, 1448970000});
  
  public static final GOST28147CipherParams DEFAULT_11=new GOST28147CipherParams(
    new int[]{518141097, -1772512164, -975420493, -1161867027, 2032004471, 1838903910, -2075881970, 941714369,
      737662762, -58388606, -529324560, 51312964, 1463202264, -1580677057, 1336584853, -765454821});
  
  public static final GOST28147CipherParams DEFAULT_12=new GOST28147CipherParams(
    new int[]{-384483645, -1685285772, 448424045, -1914185832, 1433570108, -29232249, -1297110342, 51194962,
      1624142320, 640934574, -1000618487, 2094270943, -1349468853, 1106792225, -680980459, 942036454});
  
  public static final GOST28147CipherParams DEFAULT_13=new GOST28147CipherParams(
    new int[]{398398959, 1577711308, -270631591, -1200207610, 768420734, -1058935230, 991283873, -2092420293,
      -1440452832, 20099693, -1805412332, 1921810906, -106298217, 1817923768, 1190176755, -711467899});
  
  public static final GOST28147CipherParams DEFAULT_14=new GOST28147CipherParams(
    new int[]{500122415, 1387703901, 83211434, -129459451, 1801057644, -1407768176, 837607697, -476359946,
      2046877657, 629806658, -908904322, -568234521, -1214117965, -1888194501, -1874998652, 1181650120});
  
  public static final GOST28147CipherParams DEFAULT_15=new GOST28147CipherParams(
    new int[]{845595966, 265528036, 1560246475, -988293214, -1957633688, -247906521, -745926955, -301455844,
      -1329884007, 1722572173, 769923952, -1706991549, 2006301185, 432161791, 1143864406, -1468102214});
  
  public static final GOST28147CipherParams DEFAULT_16=new GOST28147CipherParams(
    new int[]{-411609031, 776750160, -1993083637, -5240068, 828821122, 78166900, 2022616547, -1021602097,
      -1148117795, -573575258, 284002078, 1390045537, 1711879098, 1257578791, -1792880059, -1403752296});
  
  public static final GOST28147CipherParams DEFAULT_17=new GOST28147CipherParams(
    new int[]{-1521996680, 952350932, 1587363094, -1749401207, 65981099, -793808148, 1903532353, -1922967822,
      -902499437, 1180140551, 420175470, 1660684080, -1089333971, -81727542, 747020479, -455513259});
  
  
  /**
   * Copies exactly 16 entries from each of the first 8 rows and does not validate values, so
   * getParams checks the dimensions before calling it.
   */
  private GOST28147CipherParams(byte[][] newsbox)
  {
    sbox = new byte[8][16];
    for (int i = 0; i < 8; i++)
      System.arraycopy(newsbox[i], 0, sbox[i], 0, 16);
  }
  
  // Каждое число задает столбец: i-я тетрада (от младшей) попадает в i-ю строку
  private GOST28147CipherParams(int[] newsbox)
  {
    sbox = new byte[8][16];
    for (int i=0;i<16;i++)
    {
      int value=newsbox[i];
      for (int j=0;j<8;j++)
      {
        // Takes the low nibble into row j, then the unsigned shift moves the next nibble down; for
        // a value 0x76543210, column i gets 0 in row 0, 1 in row 1, up to 7 in row 7.
        sbox[j][i] = (byte) (value&0xf);
        value>>>=4;
      }
    }
  }
  
  /**
   * Maps each registered table to itself, so looking up an equal but separate instance returns the
   * registered one; this relies on the value-based equals and hashCode below.
   */
  private static Hashtable cache = new Hashtable();
  /**
   * Runs after all DEFAULT_ fields, which are declared above it, so each is non-null when
   * registered; these entries go in without checkSBox.
   */
  static
  {
    
    cache.put(DEFAULT_1, DEFAULT_1);
    cache.put(DEFAULT_2, DEFAULT_2);
    cache.put(DEFAULT_3, DEFAULT_3);
    cache.put(DEFAULT_4, DEFAULT_4);
    cache.put(DEFAULT_5, DEFAULT_5);
    cache.put(DEFAULT_6, DEFAULT_6);
    cache.put(DEFAULT_7, DEFAULT_7);
    cache.put(DEFAULT_8, DEFAULT_8);
    cache.put(DEFAULT_9, DEFAULT_9);
    cache.put(DEFAULT_10, DEFAULT_10);
    cache.put(DEFAULT_11, DEFAULT_11);
    cache.put(DEFAULT_12, DEFAULT_12);
    cache.put(DEFAULT_13, DEFAULT_13);
    cache.put(DEFAULT_14, DEFAULT_14);
    cache.put(DEFAULT_15, DEFAULT_15);
    cache.put(DEFAULT_16, DEFAULT_16);
    cache.put(DEFAULT_17, DEFAULT_17);
  }
  
  
  /**
  * Метод предоставляет возможность использовать
  * специфицированные параметры преобразования.
  * В каждом из 8-ми массивов каждая из
  * шестнадцати цифр в диапазоне от нуля до
  * пятнадцати используется один и только один раз.
  *
  * @param sbox массив параметров преобразования
  * @return набор параметров преобразования
  * @exception IllegalArgumentException размерность массива sbox не равна 8X16
  * или в sbox содержатся числа,отличные от 0..15 или
  * в каком-либо массиве для одной цифры используется 0 или более 1 раза
  */
  public static GOST28147CipherParams getParams(byte[][] sbox)
  {
    // Any size other than 8x16 is rejected here, before the copying constructor, which would
    // otherwise fail with an index error on a short row.
    if (sbox.length!=8)
      throw new IllegalArgumentException("sbox must have 8 rows");
    for (int i=0;i<8;i++)
      if (sbox[i].length!=16)
        throw new IllegalArgumentException("sbox must have 16 columns");
    // The copy serves as the lookup key and, if new, as the stored instance, so later changes to
    // the caller's array cannot reach it.
    GOST28147CipherParams res=new GOST28147CipherParams(sbox);
    GOST28147CipherParams cached=(GOST28147CipherParams)cache.get(res);
    if (cached==null)
    {
      // Validation comes before insertion, so a table with an out-of-range or repeated value
      // throws and never enters the cache.
      res.checkSBox();
      cache.put(res,res);
      return res;
    }
    else
    {
      // Cached instances are re-checked as well; this covers the predefined tables, which entered
      // the cache unvalidated.
      cached.checkSBox();
      return cached;
    }
  }
  
  
  /**
  * Метод предоставляет массив параметров преобразования
  * ГОСТ 28147-89. В каждом массиве, представляющем
  * код замещения, каждая из
  * шестнадцати цифр в диапазоне от нуля до
  * пятнадцати используется один и только один раз.
  *
  * @return массив параметров преобразования
  */
  public final byte[][] getSBox()
  {
    // Returns a deep copy, since the internal rows back equals, hashCode and the lookup tables.
    byte[][] sbox1 = new byte[8][16];
    for (int i = 0; i < 8; i++)
      System.arraycopy(sbox[i], 0, sbox1[i], 0, 16);
    return sbox1;
  }
  
  /**
   * Synchronized so the lazy build runs under the instance lock and concurrent first callers see
   * one finished set; the returned array is the internal one, not a copy.
   */
  final synchronized int[][] getTables()
  {
    if (tables==null)
    {
      byte[][] sb1=sbox; // cache it
      tables=new int[4][256];
      for (int j=0;j<256;j++)
      {
        // Table k maps byte k of a 32-bit word: its low nibble goes through row 2k, its high
        // nibble through row 2k+1, and the result byte is placed at bit 8k+11 mod 32. For table 3
        // that is 35 mod 32 = 3, hence the shift by 3.
        tables[3][j]=(sb1[7][j>>>4]<<4|sb1[6][j&0xf])<<3;
        int val=sb1[5][j>>>4]<<4|sb1[4][j&0xf];
        // Byte 2 belongs at bit 27 and would run past bit 31, so its top 3 bits wrap to bits 0..2
        // through val>>5. ORing the four lookups thus gives the substituted word rotated left by
        // 11.
        tables[2][j]=val<<27|val>>5;
        tables[1][j]=(sb1[3][j>>>4]<<4|sb1[2][j&0xf])<<19;
        tables[0][j]=(sb1[1][j>>>4]<<4|sb1[0][j&0xf])<<11;
      }
    }
    return tables;
  }

  @Override
  public final int hashCode()
  {
    // Folds all 128 cells row by row with multiplier 31, consistent with equals, so equal tables
    // share one cache slot.
    int res=0;
    for (int i = 0; i < 8; i++)
      for (int j = 0; j < 16; j++)
        res=res*31+sbox[i][j];
    return res;
  }

  private void checkSBox()
  {
    for (int i = 0; i < 8; i++)
    {
      // A 16-bit mask recording which of the values 0..15 have occurred in the row.
      short sl = 0;
      for (int j = 0; j < 16; j++)
      {
        byte value=sbox[i][j];
        if (value<0||value>15)
          throw new IllegalArgumentException("sbox cells must have values from 0 to 15");
        sl |= 1 << value;
      }
      // Only sixteen distinct values set every bit, giving 0xFFFF, which is (short)-1. A duplicate
      // leaves some bit clear; for example, a row lacking 9 gives 0xFDFF.
      if (sl != (short) -1)
        throw new IllegalArgumentException("sbox row must not have duplicate values");
    }
  }

  @Override
  public final boolean equals(Object obj)
  {
    if (obj==this) return true;
    if (!(obj instanceof GOST28147CipherParams)) return false;
    GOST28147CipherParams gp = (GOST28147CipherParams) obj;
    // Compares every one of the 128 cells, so two instances are equal exactly when their tables
    // match.
    for (int i = 0; i < 8; i++)
      for (int j = 0; j < 16; j++)
        if (gp.sbox[i][j]!=sbox[i][j])
          return false;
    return true;
  }
}
