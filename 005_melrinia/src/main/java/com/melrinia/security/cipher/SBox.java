/*
 * Holds an 8-row by 16-column table of 4-bit substitution values. It checks that every row is a
 * permutation of 0 to 15 and precomputes the lookup tables that the cipher classes pass to the
 * engine. Caller tables go through intern, which keeps one instance per distinct content in a
 * static pool, so the lazily built expansion is computed once per content. equals and hashCode
 * cover all 128 cells, which lets the pool find an existing instance. The predefined sets are
 * built from packed ints and placed in the pool at class load, and they are checked only when
 * intern returns one.
 */
package com.melrinia.security.cipher;

import com.melrinia.security.gost.GostParameterSpec;
import java.util.Hashtable;

public final class SBox implements GostParameterSpec {
    private final byte[][] table;
    private int[][] expandedTable = null;
    /**
     * Maps each table to its canonical instance, with the same object as key and value.
     */
    private static Hashtable pool;
    /**
     * Each of the sixteen ints is one packed column, unpacked by the int constructor.
     */
    public static final SBox sboxSetA = new SBox(new int[]{
            491156964, -71509830, -727211703, 16850370, 1400179309, 2133820376,
            -1524787984, 1238954670, -1875579354, 711610171,
            1049193601, -413219044, 1720759815, -1195171713, -2097456811,
            -857588845});
    public static final SBox sboxSetB = new SBox(new int[]{
            321863562, 680035849, 1000265165, -445015994, 1717005982,
            -722289813, -1107232140, -1967323979, -221500369, -1407823823,
            -1043217645, 1474668540, 2041266775, -1623922208, 224596392,
            1078623698});
    /**
     * The sets that aren't public can be reached only through intern, by passing a table with
     * equal contents.
     */
    private static SBox sboxSetC = new SBox(new int[]{
            -914100796, 1811847314, 1550171903, 549006565, -1290381431,
            110686993, -1748993744, -715318616, 886702382, -398731917,
            2121777739, -1347656484, -251484563, 1256279815, 305082554,
            -1924887722});
    private static SBox sboxSetD = new SBox(new int[]{
            -1321472455, -1381665674, -221141277, 1506394770, 119069576,
            -903015509, -435208719, -2135910393, 1753091162, 743714596,
            882029934, -1790752049, 529330364, 1945601856, -605400611,
            1315334421});
    private static SBox sboxSetE = new SBox(new int[]{
            92438024, 1110924308, -1171521493, -344991071, -1991657149,
            836068053, 2095717712, 331033545, -1480509550, 605332862,
            -1653553094, 1627258876, -156875843, -553064826, 1486786919,
            -833387281});
    private static SBox sboxSetF = new SBox(new int[]{
            2059941889, 1235051035, 112919932, 1477447890, -1383836487,
            786815309, -232673456, -532510161, -814107772, 1664296933,
            359439608, -1151435314, -727259494, -1861222745, 1023066470,
            -2015933645});
    private static SBox sboxSetG = new SBox(new int[]{
            327160255, -1609802644, 1727589170, -1892040630, -248664122,
            -1101889804, 166332133, 1119606048, -854103433, 950218201,
            1548137614, -1804253171, 2076481873, -627166293, 635434904,
            -413040109});
    private static SBox sboxSetH = new SBox(new int[]{
            494356314, 1046917108, -1541112763, -1857303034, 1473841448,
            -1331890991, 1173496243, -99975017, -2086542563, 1813519228,
            2018534766, -272739792, -695216439, 49134306, 700684459,
            -885703281});
    private static SBox sboxSetI = new SBox(new int[]{
            1334592686, 813390809, -298643005, -693514377, 1486846319,
            224453348, 635739788, -1185600485, 450340598, -1560085958,
            1900984509, 1825429313, -1810824448, -81099371, -2013765544,
            -1028244190});
    private static SBox sboxSetJ = new SBox(new int[]{
            1665514109, -683956855, -927743135, -1412424514, -1323345657,
            2130274354, -1785815732, 807724757, -42916716, -454238373,
            482934518, 714502383, 44171939, -1995813944, 1332162858,
            1448970000});
    private static SBox sboxSetK = new SBox(new int[]{
            518141097, -1772512164, -975420493, -1161867027, 2032004471,
            1838903910, -2075881970, 941714369, 737662762, -58388606,
            -529324560, 51312964, 1463202264, -1580677057, 1336584853,
            -765454821});
    private static SBox sboxSetL = new SBox(new int[]{
            -384483645, -1685285772, 448424045, -1914185832, 1433570108,
            -29232249, -1297110342, 51194962, 1624142320, 640934574,
            -1000618487, 2094270943, -1349468853, 1106792225, -680980459,
            942036454});
    private static SBox sboxSetM = new SBox(new int[]{
            398398959, 1577711308, -270631591, -1200207610, 768420734,
            -1058935230, 991283873, -2092420293, -1440452832, 20099693,
            -1805412332, 1921810906, -106298217, 1817923768, 1190176755,
            -711467899});
    private static SBox sboxSetN = new SBox(new int[]{
            500122415, 1387703901, 83211434, -129459451, 1801057644,
            -1407768176, 837607697, -476359946, 2046877657, 629806658,
            -908904322, -568234521, -1214117965, -1888194501, -1874998652,
            1181650120});
    private static SBox sboxSetO = new SBox(new int[]{
            845595966, 265528036, 1560246475, -988293214, -1957633688,
            -247906521, -745926955, -301455844, -1329884007, 1722572173,
            769923952, -1706991549, 2006301185, 432161791, 1143864406,
            -1468102214});
    private static SBox sboxSetP = new SBox(new int[]{
            -411609031, 776750160, -1993083637, -5240068, 828821122,
            78166900, 2022616547, -1021602097, -1148117795, -573575258,
            284002078, 1390045537, 1711879098, 1257578791, -1792880059,
            -1403752296});
    private static SBox sboxSetQ = new SBox(new int[]{
            -1521996680, 952350932, 1587363094, -1749401207, 65981099,
            -793808148, 1903532353, -1922967822, -902499437, 1180140551,
            420175470, 1660684080, -1089333971, -81727542, 747020479,
            -455513259});

    static {
        // Every predefined set is registered, so intern on an equal table returns the predefined
        // instance.
        pool = new Hashtable();
        pool.put(sboxSetA, sboxSetA);
        pool.put(sboxSetC, sboxSetC);
        pool.put(sboxSetD, sboxSetD);
        pool.put(sboxSetE, sboxSetE);
        pool.put(sboxSetF, sboxSetF);
        pool.put(sboxSetG, sboxSetG);
        pool.put(sboxSetH, sboxSetH);
        pool.put(sboxSetB, sboxSetB);
        pool.put(sboxSetI, sboxSetI);
        pool.put(sboxSetJ, sboxSetJ);
        pool.put(sboxSetK, sboxSetK);
        pool.put(sboxSetL, sboxSetL);
        pool.put(sboxSetM, sboxSetM);
        pool.put(sboxSetN, sboxSetN);
        pool.put(sboxSetO, sboxSetO);
        pool.put(sboxSetP, sboxSetP);
        pool.put(sboxSetQ, sboxSetQ);
    }

    /**
     * Copies the 16 cells of each row, so later changes to the caller's arrays can't alter this
     * table or its pool key.
     */
    private SBox(byte[][] rows) {
        table = new byte[8][16];
        for (int row = 0; row < 8; row++) {
            System.arraycopy(rows[row], 0, table[row], 0, 16);
        }
        return;
    }

    // each int packs one column: eight 4-bit cells, row 0 in the lowest nibble
    private SBox(int[] values) {
        table = new byte[8][16];
        for (int col = 0; col < 16; col++) {
            int value = values[col];
            for (int row = 0; row < 8; row++) {
                // For example, a column value of 0x87654321 gives rows 0 to 7 the cells 1 to 8.
                table[row][col] = (byte) (value & 0xf);
                value >>>= 4;
            }
        }
        return;
    }

    public static SBox intern(byte[][] rows) {
        // The shape is checked before copying, so a wrong-sized table fails with a message instead
        // of an index error.
        if (rows.length != 8) {
            throw new IllegalArgumentException("sbox must have 8 rows");
        }
        for (int row = 0; row < 8; row++) {
            if (rows[row].length != 16) {
                throw new IllegalArgumentException("sbox must have 16 columns");
            }
        }
        SBox candidate = new SBox(rows);
        SBox cached;
        // The lookup goes by content, so a table equal to a pooled one returns the pooled instance
        // and drops the new copy.
        if ((cached = (SBox) pool.get(candidate)) == null) {
            candidate.validate();
            pool.put(candidate, candidate);
            return candidate;
        } else {
            // The cached instance is validated too, since the predefined sets enter the pool
            // unchecked.
            cached.validate();
            return cached;
        }
    }

    /**
     * Returns a deep copy, so callers can't change the cells that equals, hashCode and the pool
     * depend on.
     */
    public final byte[][] copyTable() {
        byte[][] copy = new byte[8][16];
        for (int row = 0; row < 8; row++) {
            System.arraycopy(table[row], 0, copy[row], 0, 16);
        }
        return copy;
    }

    /**
     * Synchronized so the tables are built once even with concurrent callers. The cached array
     * itself is returned, so all cipher objects made from this SBox share it and must not modify
     * it.
     */
    final synchronized int[][] expand() {
        if (expandedTable == null) {
            byte[][] table = this.table;
            SBox self = this;
            expandedTable = new int[4][256];
            // For each byte value i, the high nibble picks a cell in an odd row and the low nibble
            // a cell in the even row below it. The resulting byte is placed where it would land if
            // a whole word were substituted byte by byte and then rotated left by 11 bits. For
            // example, for i = 0x5C the entry in table 0 is (table[1][5] << 4 | table[0][12]) <<
            // 11.
            for (int i = 0; i < 256; i++) {
                // Byte 3 starts at bit 24, and rotating by 11 wraps it around to bit 3.
                self.expandedTable[3][i] = (table[7][i >>> 4] << 4 | table[6][i & 0xf]) << 3;
                int packed = table[5][i >>> 4] << 4 | table[4][i & 0xf];
                // Byte 2 starts at bit 16 and rotates to bit 27, so its top three bits wrap around
                // to bits 0 to 2. packed is at most 255, so >> gives the same result as >>>.
                self.expandedTable[2][i] = (packed << 27 | packed >> 5);
                // Byte 1 moves from bit 8 to bit 19.
                self.expandedTable[1][i] = (table[3][i >>> 4] << 4 | table[2][i & 0xf]) << 19;
                self.expandedTable[0][i] = (table[1][i >>> 4] << 4 | table[0][i & 0xf]) << 11;
            }
        }
        return expandedTable;
    }

    @Override
    public final int hashCode() {
        // A row-major polynomial hash over all 128 cells, so tables that are equal under equals
        // get the same hash.
        int hash = 0;
        int v = 0;
        for (int row = 0; row < 8; row++) {
            for (int col = 0; col < 16; col++) {
                v = table[row][col];
                hash = hash * 31 + v;
            }
        }
        return hash;
    }

    private void validate() {
        byte cell;
        for (int row = 0; row < 8; row++) {
            // One bit per value seen. Since a row has 16 cells, all 16 bits set means each value
            // appears exactly once.
            short seen = 0;
            for (int col = 0; col < 16; col++) {
                // Values outside 0 to 15 are rejected here, before they could shift a bit outside
                // the short.
                if ((cell = table[row][col]) < 0 || cell > 15) {
                    throw new IllegalArgumentException("sbox cells must have values from 0 to 15");
                }
                // The compound assignment narrows the result back to short.
                seen |= (1 << cell);
            }
            // A full short is -1, which widens to the int ~0. A missing value leaves a bit clear
            // and fails the test.
            if (seen != ~(0)) {
                throw new IllegalArgumentException("sbox row must not have duplicate values");
            }
        }
        return;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof SBox)) {
            return false;
        }
        SBox that = (SBox) other;
        for (int row = 0; row < 8; row++) {
            for (int col = 0; col < 16; col++) {
                if (that.table[row][col] != table[row][col]) {
                    return false;
                }
            }
        }
        return true;
    }
}
