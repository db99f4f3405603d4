/*
 * Builds, once at class load, a lookup from each prime between 163 and 509 to a fixed int[][]
 * table, and serves those tables through getParams. The static initializer first fills all sixty
 * arrays and then registers each one in a Hashtable under its own number, so the map is complete
 * before any caller can reach getParams. Any number without an entry yields null, including every
 * composite and everything outside that range. The class is abstract and has only static members,
 * so it is used without creating an instance.
 */
package com.melrinia.security.core;

import java.util.Hashtable;

abstract class PrimeParamTables {
    /**
     * Each array is named after the key it is stored under and is assigned once in the static
     * block. Tables differ in how many rows they have and how long each row is, so code reading
     * them must take sizes from the arrays rather than assume a shape.
     */
    private static final int[][] params163;
    private static final int[][] params167;
    private static final int[][] params173;
    private static final int[][] params179;
    private static final int[][] params181;
    private static final int[][] params191;
    private static final int[][] params193;
    private static final int[][] params197;
    private static final int[][] params199;
    private static final int[][] params211;
    private static final int[][] params223;
    private static final int[][] params227;
    private static final int[][] params229;
    private static final int[][] params233;
    private static final int[][] params239;
    private static final int[][] params241;
    private static final int[][] params251;
    private static final int[][] params257;
    private static final int[][] params263;
    private static final int[][] params269;
    private static final int[][] params271;
    private static final int[][] params277;
    private static final int[][] params281;
    private static final int[][] params283;
    private static final int[][] params293;
    private static final int[][] params307;
    private static final int[][] params311;
    private static final int[][] params313;
    private static final int[][] params317;
    private static final int[][] params331;
    private static final int[][] params337;
    private static final int[][] params347;
    private static final int[][] params349;
    private static final int[][] params353;
    private static final int[][] params359;
    private static final int[][] params367;
    private static final int[][] params373;
    private static final int[][] params379;
    private static final int[][] params383;
    private static final int[][] params389;
    private static final int[][] params397;
    private static final int[][] params401;
    private static final int[][] params409;
    private static final int[][] params419;
    private static final int[][] params421;
    private static final int[][] params431;
    private static final int[][] params433;
    private static final int[][] params439;
    private static final int[][] params443;
    private static final int[][] params449;
    private static final int[][] params457;
    private static final int[][] params461;
    private static final int[][] params463;
    private static final int[][] params467;
    private static final int[][] params479;
    private static final int[][] params487;
    private static final int[][] params491;
    private static final int[][] params499;
    private static final int[][] params503;
    private static final int[][] params509;

    /**
     * A raw Hashtable keyed by Integer, so values come back as Object and need the cast in
     * getParams. In this class it is written only by the static block; afterwards it is only read.
     */
    private static Hashtable paramsByPrime;

    static {
        // params163 has five rows: three of one int each, then rows of two and of three ints. A
        // row's length is simply the number of ints written inside its braces.
        params163 = new int[][]{{150287}, {704161},
            {110211473}, {6, 1899314521}, {
            1, -154374535, 1870779849
        }};

        // One of the smallest shapes here: two rows, one of a single int and one of five ints.
        params167 = new int[][]{{2349023}, {234035, -243068269, -417015484,
            -145151652, 563960801}};

        params173 = new int[][]{{730753}, {1505447},
            {16317804, -2104952057}, {8418, 244862419, -647239921}};

        params179 = new int[][]{{359}, {1433}, {
            1, 82159626, 359946155, -968349834,
            -1595412872, -971580783
        }};

        params181 = new int[][]{{43441}, {1164193},
            {7648337}, {100013314, 114011824, -1525512970, -183098209}};

        params191 = new int[][]{{383}, {1, -1521365335},
            {9, 1285426577}, {77435, -571013855},
            {4, -1154659140, 382723817}};

        params193 = new int[][]{{13821503}, {3342, 1262300394, 1061201263},
            {798637703, 1464285501,
            789129039}};

        params197 = new int[][]{{7487}, {18357012, -1640084347, -437126363, 131367371, -1938959458,
            898346305}};

        params199 = new int[][]{{38, 1296162465}, {3,
            1468366364, 532893035, 316198201,
            -1952743747, -1791067489}};

        params211 = new int[][]{{15193}, {3, 1148489353, 1770994825},
            {10, -1883551592,
            25911080, -1316841009,
            1955347103}};

        params223 = new int[][]{{18287}, {196687}, {1466449}, {2916841},
            {79, -1453855890, -1631999327},
            {32322, 1615387544, -139645609}};

        params227 = new int[][]{{6283245, 1650021497}, {5468,
            2018280543, -256594785,
            -1302869328, 243753668,
            1405823543}};

        params229 = new int[][]{{1504073}, {20492753}, {13931062, 1776421831}, {
            1, 1609437215, -2120043275, 1253075227, 1934326769
        }};

        params233 = new int[][]{{1399}, {135607}, {622577},
            {79964419, 1711411740, 92150778, 732716762,
            1877561751, 654269951}};

        params239 = new int[][]{{479}, {1913}, {5737}, {176383}, {134000609},
            {4, -580398775, 1072304789,
            -1942299259, -2097600842,
            -279598177}};

        params241 = new int[][]{{22000409}, {25588158, -1978716925, -629378274,
            -702626213, -303208903, -1836433355,
            814614231}};

        params251 = new int[][]{{503}, {54217},
            {9, -1452200470, -1441364825},
            {3343, -2102456938, 475197111},
            {654337, 2095776378, -1370090095}};

        params257 = new int[][]{{124565, -757379177}, {62649,
            -726657753, 293776521},
            {1, 432525890, -157345367,
            1737506629, 93578449}};

        params263 = new int[][]{{23671}, {3160, 167873817},
            {6517484, 275753362, -1127434649},
            {4843292, 52862153, 1111283774,
            -921111113}};

        params269 = new int[][]{{13822297}, {2545479, 1660393645, 253820525,
            -1437101472, -1266115295, -2088790182,
            314980080, 1109078295}};

        params271 = new int[][]{{3, -1937393967}, {9233, 1046707637,
            -615285297, 22937685, -182770488,
            -1738452300, 1098975, -917266993}};

        params277 = new int[][]{{1121297}, {392961736,
            1296422312, -187559860, -1700175119},
            {20, 1897458133, 1758260807,
            -1232764145, 1087303167}};

        // Two rows, the second spanning nine ints, which shows how a single row can carry most of
        // a table's data.
        params281 = new int[][]{{80929}, {414, -1650661294,
            -1395284573, 1548659203, 1326186382,
            -1595467655, 1690145973, 1422032259,
            409122847}};

        params283 = new int[][]{{9623}, {15, -226994903},
            {874, -1658459971, -1409683652, -2052665997,
            -1138754659, -536945482,
            1340229397, 615702833}};

        params293 = new int[][]{{2175037, -1602102270, 740722865},
            {63189, 989031249, 395852577, -2012958091,
            626181820, 11869238,
            -141213777}};

        params307 = new int[][]{{14608903}, {85798519}, {5, 2012746823},
            {18, 1643340689},
            {76754944, 426788975,
            415756911, 2076384545,
            343540216, -364287431}};

        params311 = new int[][]{{5344847}, {33,
            1795439390, -1432355164,
            -976650025},
            {201712864, 1005792795,
            -1445665827, -165041850,
            -1522492385, 32898071}};

        params313 = new int[][]{{10960009}, {3443092, -1134906255},
            {209098, -226958528, -1354742895},
            {78443712, 468611962, 382571875,
            -1765353725, 1860293959}};

        params317 = new int[][]{{9511}, {136786261, -349247673},
            {263901, 1970568223, 1338716617},
            {6, -1219199906, -1734869280, 1504908636,
            1253966557, -1608325417}};

        params331 = new int[][]{{3943, -1961846817},
            {201426, 720372463},
            {11073, -1883737484, 758033645, 1616527080,
            803720034, -801029836, -1176206857,
            1541901871}};

        params337 = new int[][]{{18199}, {2806537}, {22, 1273922785},
            {169, 735421945},
            {2, -334834891, 259276963, 221712752,
            873354765, 1928977495, 1059977317,
            -1621141831}};

        params347 = new int[][]{{766, -1272091545, 699442487}, {
            175058,
            509824446, -1935923287,
            -641159325, -441191987,
            -86265359, 706356805,
            -1766673519, -1667113095}};

        params349 = new int[][]{{414, 1857468127}, {438, 1000777800, -1121985966, 195538911},
            {2956, 192212461, -801903521,
            -912605491, 2004984661,
            -979937754, -252629697}};

        params353 = new int[][]{{931921}, {36949, -1362197127,
            -941865443, 1561686561},
            {1071420384, -1300176338,
            1318734387, -1467345220,
            1130763428, 409202211, -1831529617}};

        params359 = new int[][]{{719}, {855857}, {778165529},
            {15338261, 655368447},
            {4681499, 930360758,
            978362462, 1933029103},
            {1266736386, 1547908135, -887954927, -203058375}};

        params367 = new int[][]{{12479}, {51791041},
            {18193, 241866825},
            {3, -845760827, 1648371900, -1344945407},
            {13517425, -439480333, -1083405540,
            -2106332005, -1773326437, 624020217}};

        params373 = new int[][]{{25569151}, {352268217, -638626908,
            1932213562, -1864427255,
            -2046955316, 1568298659,
            -2069204221, -491721383,
            1361678676, -716068059, -1350670463}};

        params379 = new int[][]{{42, 430182247},
            {3188057,
            1984854156, 1622592504, -572262008, -599000546,
            178753212,
            -341696, -506237657, -110421145, -1361031421,
            -868523095}};

        params383 = new int[][]{{1440847}, {1, -1154439999},
            {27312301, -198670758, -988629233},
            {191534, 1988409095, -178811678, -1108508751},
            {-1259144016, -1977979259, -510380351, 1892134671}};

        params389 = new int[][]{{56478911}, {1, 470711383},
            {2193, 433715631, -1574668348, 1241092735,
            645503654, 914046838, 1955980300, -265984080,
            904478474, -1199765466, 271106215}};

        // With nine rows, params397 has the most rows of any table in this class. Its first six
        // rows hold one int each, and its last three hold four ints each.
        params397 = new int[][]{{2383}, {6353}, {50023}, {53993}, {202471}, {5877983},
            {10, 1184558509, -1961715667,
            -48839641},
            {15, -1775185178, -2018021774, 123439833},
            {83, 1168142274, -516731218, -212109863}};

        params401 = new int[][]{{199, -2021893801}, {115,
            -666674931,
            320354801},
            {7504, 540439107, -1645183284, -1521475151},
            {3245537, -956781459, 2086226605, -1090378059,
            -742979115, 1628307961}};

        params409 = new int[][]{{1043, 1015177295}, {17701, 410583337},
            {1, -785761588, 536115031, -601906648, 1283340724,
            720349403, 1024457530, 869978413,
            -1062159214, -661380061, -550779927}};

        params419 = new int[][]{{839}, {210427,
            -1356548767}, {314441, -1951889728, 1600311959},
            {129852423, 651972829, -1615299154,
            -1224923527},
            {87925481, 773166087, -918318531, 159910243, -1029684105}};

        params421 = new int[][]{{142958,
            -1301361265}, {961389,
            1043070442, -1716964892, 442590837, -1610050742, 517227350,
            291723726, 610299100, -795008113,
            968387164, 361855232, 866406033}};

        // Eight rows: five single-int rows, then rows of two, three and eight ints.
        params431 = new int[][]{{863}, {3449}, {36238481}, {76859369}, {558062249}, {
            1, 347185441
        }, {7, -1099808093, 652165769},
            {67, 185748844, 1853021354, -1434599724, 797671714, -1662499967, 474183311,
            1383136801}};

        params433 = new int[][]{{1, 847508512, 1565651889},
            {39993, 1799332136, 1725273353},
            {272604, -1591560868, 436378247},
            {43125, -1512541961, -1700610933, -1319039672, 1850462705, -1967707703, -1857105135}};

        params439 = new int[][]{{104110607}, {29644, 1481135599}, {6, -1530967603,
            -1138261577}, {1757,
            718705934, 72085551,
            -590285435, 1554559504,
            -1047092792, -1542293557,
            -269221577, -1312035588,
            -1310163719}};

        params443 = new int[][]{{887}, {48386, -1591897895},
            {3, 546481764, 267638735, 64588811,
            -110480154, -54900882, -740575232, 1062877399,
            -1995720354, -222336927, 2060600569,
            -1133782171, -305634335}};

        params449 = new int[][]{{1256303}, {1599, -750186759},
            {193, -11113899, 1390015103},
            {6643922, 98659960, -1816170297, 720211303},
            {14, 1038157644, 1818408512, 1958216626,
            1181465785, -685519862, -1500919775}};

        // Two rows, the second holding fourteen ints.
        params457 = new int[][]{{150327409}, {
            14628,
            969025663, -1010872561, -956613272, -2052949669,
            -2093954500, -591367421, -587972501,
            -1685520269, 1008040084, 1395932600, 1294318431,
            90073784, -210497681}};

        params461 = new int[][]{{2767}, {83406655, 948016047}, {1652947099, -1754796217},
            {396, 570540427,
            1630324579, -1755649766, -202568804,
            1343825084, 1492460042, -1352386699,
            1173722468, 913270177,
            1674653961}};

        params463 = new int[][]{{11113}, {3407681}, {104482, 827971209},
            {13006743, -1581013107, 2044501497},
            {20903774, -1754779321, 278601759},
            {2413, 1106776931, 687939748, -599754929, -835390981, 1599995860,
            879521913}};

        params467 = new int[][]{{121606801}, {786167123, 1192188870,
            -754966421, 1611093418, 39659776,
            -1038798401},
            {101161881, 1972789497, 1535348095, -1166500695,
            -1818120040, 1310803623, -1534918545,
            1599075377}};

        params479 = new int[][]{{33385343}, {1, 1998475753},
            {467656982, 634216477,
            -616110248, 1584318125,
            1867595974, 1142398985},
            {403, 689506255,
            1225623156, 284414184,
            -710837752,
            -1504024777, 1547919026,
            -800474287}};

        // Two rows; the second, with fifteen ints, is longer than any row of params457 or
        // params499.
        params487 = new int[][]{{4871}, {
            112863028, -327126436,
            -1702644601, -1742323010, -50259318, 1856949522, -1020175973, -1640040890, -212499922, 1521887405, -1525414376, -1282935212,
            1738796039, 1536877026,
            -1401088695
        }};

        params491 = new int[][]{{983}, {7707719}, {25634, 244661393},
            {1624330657, -1474442145},
            {1082624935, -834694773, -1087957391},
            {46921985, 1266776719, 1224966569, 1782896151},
            {43, 2084925786, -921153635, 597620831, 1364055527}};

        params499 = new int[][]{{20959}, {25223, -214051252, 976860025, 1367669689},
            {4259377, 1689369836, -661858337, -246035847,
            -950709884, 2077613657, 80990607, -1452812655,
            -1621568451, 84966545, -1149679369, -749842583}};

        params503 = new int[][]{{748244, 1475551055}, {-1463982515, -28388689},
            {101, -1987728863, -1688073417}, {719454743,
            -1805568735, -174806681,
            1691232597, -750934241,
            332379453, -2122003235,
            962457228, -1654134436,
            -931637127}};

        // The last table filled. Registration below starts only after this assignment, so every
        // array is non-null by the time it is put into the map.
        params509 = new int[][]{{12619129}, {1, 149648583, 1537609039},
            {35080, -1050812640, -1175027695},
            {5033349, 154339599,
            -1677531270, -2023409729,
            1578028617, 452694519,
            -1400852399, 1287005168,
            2019269435, 1082329929, -728301303}};

        // Sixty keys are stored, one per array field. Each key is boxed with new Integer, and
        // lookups match by numeric value through Integer.equals and hashCode, not by object
        // identity, so the fresh Integer built in getParams finds the stored key.
        paramsByPrime = new Hashtable();
        paramsByPrime.put(new Integer(163), params163);
        paramsByPrime.put(new Integer(167), params167);
        paramsByPrime.put(new Integer(173), params173);
        paramsByPrime.put(new Integer(179), params179);
        paramsByPrime.put(new Integer(181), params181);
        paramsByPrime.put(new Integer(191), params191);
        paramsByPrime.put(new Integer(193), params193);
        paramsByPrime.put(new Integer(197), params197);
        paramsByPrime.put(new Integer(199), params199);
        paramsByPrime.put(new Integer(211), params211);
        paramsByPrime.put(new Integer(223), params223);
        paramsByPrime.put(new Integer(227), params227);
        paramsByPrime.put(new Integer(229), params229);
        paramsByPrime.put(new Integer(233), params233);
        paramsByPrime.put(new Integer(239), params239);
        paramsByPrime.put(new Integer(241), params241);
        paramsByPrime.put(new Integer(251), params251);
        paramsByPrime.put(new Integer(257), params257);
        paramsByPrime.put(new Integer(263), params263);
        paramsByPrime.put(new Integer(269), params269);
        paramsByPrime.put(new Integer(271), params271);
        paramsByPrime.put(new Integer(277), params277);
        paramsByPrime.put(new Integer(281), params281);
        paramsByPrime.put(new Integer(283), params283);
        paramsByPrime.put(new Integer(293), params293);
        paramsByPrime.put(new Integer(307), params307);
        paramsByPrime.put(new Integer(311), params311);
        paramsByPrime.put(new Integer(313), params313);
        paramsByPrime.put(new Integer(317), params317);
        paramsByPrime.put(new Integer(331), params331);
        paramsByPrime.put(new Integer(337), params337);
        paramsByPrime.put(new Integer(347), params347);
        paramsByPrime.put(new Integer(349), params349);
        paramsByPrime.put(new Integer(353), params353);
        paramsByPrime.put(new Integer(359), params359);
        paramsByPrime.put(new Integer(367), params367);
        paramsByPrime.put(new Integer(373), params373);
        paramsByPrime.put(new Integer(379), params379);
        paramsByPrime.put(new Integer(383), params383);
        paramsByPrime.put(new Integer(389), params389);
        paramsByPrime.put(new Integer(397), params397);
        paramsByPrime.put(new Integer(401), params401);
        paramsByPrime.put(new Integer(409), params409);
        paramsByPrime.put(new Integer(419), params419);
        paramsByPrime.put(new Integer(421), params421);
        paramsByPrime.put(new Integer(431), params431);
        paramsByPrime.put(new Integer(433), params433);
        paramsByPrime.put(new Integer(439), params439);
        paramsByPrime.put(new Integer(443), params443);
        paramsByPrime.put(new Integer(449), params449);
        paramsByPrime.put(new Integer(457), params457);
        paramsByPrime.put(new Integer(461), params461);
        paramsByPrime.put(new Integer(463), params463);
        paramsByPrime.put(new Integer(467), params467);
        paramsByPrime.put(new Integer(479), params479);
        paramsByPrime.put(new Integer(487), params487);
        paramsByPrime.put(new Integer(491), params491);
        paramsByPrime.put(new Integer(499), params499);
        paramsByPrime.put(new Integer(503), params503);
        paramsByPrime.put(new Integer(509), params509);
    }

    /**
     * Returns the very array object stored for aPrime, not a copy, so changes a caller makes to
     * its rows are seen by every later call for the same number. For example, getParams(163) gives
     * params163 with its five rows, while getParams(165) gives null.
     */
    public static int[][] getParams(int aPrime) {

        Integer prime = new Integer(aPrime);
        // An absent key returns null here, so callers must check the result before indexing into
        // rows.
        if (!paramsByPrime.containsKey(prime)) {
            return null;
        }
        // The cast is required by the raw Hashtable. It cannot fail, because the static block
        // stores only int[][] values.
        return (int[][]) paramsByPrime.get(prime);

    }

}
