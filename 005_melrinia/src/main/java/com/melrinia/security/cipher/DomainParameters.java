/*
 * Holds a prime modulus p, a prime subgroup order q and a generator a as 32-word arrays, which
 * keys and DigitalSigner share through package getters. Nine built-in sets are registered in a
 * static Hashtable when the class loads. create builds a candidate from bytes and returns the
 * registered instance when an equal one exists. Otherwise it checks sizes, primality, that q
 * divides p − 1 and that a^q mod p = 1 before registering the candidate. Lookups use equals and
 * hashCode over all three arrays, so equal sets obtained through create resolve to one instance,
 * and any precomputed table set on it is seen by every user.
 */
package com.melrinia.security.cipher;

import com.melrinia.security.core.Utils;
import java.util.Hashtable;

public final class DomainParameters {

    /**
     * Each built-in set is given as modulus words, order words and generator words, and the int
     * constructor widens the order to 32 words. paramSet3 is the only one reachable from outside
     * the class; the others can be obtained through create with matching bytes.
     */
    private static DomainParameters paramSet1 = new DomainParameters(new int[]{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,-293506386,-1986633585,-1231857224,-1632097687,-2059071262,-1753592477,-1130941908,-438553722,-368438605,1139349775,588739897,-2074592904,1806746437,-781871250,-233218359,-1312589341},
            new int[]{-1735303554,-937009441,-844947832,-230159907,-1335575097,677238029,1921642668,1867111725},
            new int[]{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,-1634335979,13137738,-2037021996,-1344397017,-1347607240,-1263130870,1870432311,-1257418510,108353924,-1533128557,81152190,716548785,-1900139308,1791219785,1528048294,-836509156});
    private static DomainParameters paramSet2 = new DomainParameters(new int[]{-1416677485,-2091494754,-2028661567,-192127812,-411357361,-912103622,-1027513027,-1466417008,-1062440073,1364828779,-279342947,1285047907,309387622,1403396934,1760732458,27499410,345040532,-1057946443,-1926359913,265073784,-108199447,1973486219,-1791567598,-565037358,-584072298,-1217309863,1296136312,241112823,407313953,298372708,-1479024234,-94956499},
            new int[]{-1128256352,-833681581,-334098338,-439013206,13868849,1904487090,-1019960725,1599565327},
            new int[]{947109860,-1577120699,-1173174920,1549975411,-673486122,522970976,-1140137466,2107904712,-567360074,728787770,-875268293,-557393445,445701427,-1960394912,-1295726093,-424254164,1836170796,-527454909,1705048122,672052610,-1465946651,-887672049,-905256497,-1326494692,1003821641,1502653041,970458257,438500321,1934833718,-870992660,1169822171,54134788});
    public static final DomainParameters paramSet3 = new DomainParameters(new int[]{-1260232965,26098827,-2024776150,1733639262,-598293871,1266569097,-767622160,863495946,688081053,-703694783,-1925348066,-615311420,-2028060496,1109967799,-1876335676,-1210557102,-1180006158,-1344541912,-628594218,-544970211,-1735242094,1432468841,806067677,97666997,-1842506116,-1157470440,-2117763824,-437292333,-421866462,1036528289,-137352890,1369735391},
            new int[]{-1759235420,924289840,-1114236581,2000128427,805246297,1259826641,1974874710,-296029489},
            new int[]{-1881970895,594957499,-467706081,-2074876132,-1542127678,740677909,815684910,1654825580,1897001980,2035715503,-1607990225,-509269500,-1988076531,-375282583,-935016502,-1142005156,813205644,495316648,-2081313445,-991529106,-1910896816,-1859258801,2039833753,-236879289,1527472354,1663753432,-812324411,1339159473,165158656,-1087719221,-2044010627,1085879962});
    private static DomainParameters paramSet4 = new DomainParameters(new int[]{-963174459,1965339404,-1877424666,568202569,-1758034609,1453783214,-430278080,1177727420,-264986628,-1345648112,829921055,-1050596644,-611545911,952566309,-922938705,-266658554,1309333245,-424963751,376224242,-65593966,-255034518,1798100986,875219938,-919512510,-713641492,-831018653,360660235,-647328080,-1326231510,-768077797,85025588,-236603477},
            new int[]{-1331862708,277454039,-725375131,1946411096,280001633,-1500988750,-1015068834,814417415},
            new int[]{1025946727,-649445380,-1653489779,-1198309244,326264051,-1024857322,-593357640,-1132689628,-2060228796,-1823485201,1497627117,192174992,-1438725929,215781736,611890788,-1562248965,1456403095,804159195,139130694,1100711247,-1392325570,910622510,437837131,-348371721,-227256952,43403623,1162267793,-2017327109,-1892881176,-500613272,962348804,-1358644555});
    private static DomainParameters paramSet5 = new DomainParameters(new int[]{-1651972393,-30207043,779377788,-584402450,1257490569,-1635484185,1244887102,-1500790011,-2001068173,-1939165302,-1286581473,408208259,2093205600,-2628895,113505851,1032473603,1290221890,-1497115259,-1248211095,1591190468,-1455740012,2071025595,438043706,-1273051050,1818314217,950407568,1843450670,1445237846,-1652647526,232414343,-1679977986,307098089},
            new int[]{-86173318,-1122393676,1698622711,-324741470,723484553,996417424,373423029,1429557167},
            new int[]{1950870897,1446053273,118166112,-1723357752,-928488868,-238082773,1081815839,-1814677027,-776324826,1457441433,768619829,1126801897,1517171414,-193428775,1622733066,-889226899,332240401,-128722250,-765315965,-462976912,-2070703238,438912037,-1733377312,1948262998,876674716,410259150,1734716421,-84925274,1258450558,1082671233,-1634324866,1598036707});
    private static DomainParameters paramSet6 = new DomainParameters(new int[]{-2131688749,722456935,-798375302,813357778,-999945959,81504853,-709309328,653457313,-1852077812,-1236089842,89005715,108223299,-676169235,-544144896,484041128,838765078,1055754667,131017406,-2109559651,-304234600,-701702703,-363897067,-744215962,2008928915,-1304272704,-226750691,362055188,-714623377,-1459438943,443133499,-827475069,-476460619},
            new int[]{-252361532,413844020,-159125453,1360750018,374449671,-1948635799,-1147178200,1733304649},
            new int[]{1808534351,-1380743012,503754194,1019255690,-1225990433,1945126450,1499391013,382639,1599790660,-887216410,641492771,1204789871,-1634495640,510358935,863522014,1572706836,-1550620193,-643848100,-1060044223,-1006566589,-213216967,980446449,645385210,525831531,1828448417,606928073,1262183738,1198396510,945996172,-1006708699,2097084236,-618636303});
    private static DomainParameters paramSet7 = new DomainParameters(new int[]{-902086866,-291515293,399807893,-1444458098,1818482932,-347266351,220770059,-2009468807,-131555744,990073607,-2068202662,511083934,1213253232,-944301043,-129195040,-691963906,-1619482152,1127362728,-2083683678,-1296709725,812220455,-2056204873,-1678765964,-1499687389,881337520,-986213931,1013610698,-1231151877,674661905,-1550322417,1411258075,881704543},
            new int[]{-890972065,-2134816912,1259119758,-2047147863,91923628,-1002018591,2132383447,354848985},
            new int[]{-1104685486,-219028679,-629980655,-1201994066,1306670762,-1883313345,450676012,-734506121,2122533482,1367423079,-1970611245,-1520668505,-357451142,119100550,2007692518,167752831,1805483589,-1328517757,-676477645,279697495,-2082000513,2126983784,-1230389107,638289368,1213634250,968981271,-263925280,1346932790,-1412202043,-423656774,891951871,325452207});
    private static DomainParameters paramSet8 = new DomainParameters(new int[]{-1836655654,-1846751293,101360985,-2095521114,972405392,-1530239647,1471309631,-1315844859,-1980889612,-823018221,1350830119,341361416,1372486222,-181111765,-82709388,1016035451,286866339,79750844,-1571356225,-2001789767,-1191360751,-660633373,725080403,374610929,-438586216,-1690439370,1505266703,-1750875896,2074029395,399857628,-726677808,-1487609223},
            new int[]{-916002381,-1195913768,804321338,-126863677,-1891490930,-989165716,-745479107,1739981119},
            new int[]{2124165270,1735348707,-1292269492,-257154730,2006226676,283134414,-672842357,2069575275,442501349,426116517,1586086681,229373963,-1626250295,2046611843,685434345,76026291,1880128439,1902084617,465165838,871247853,1649755983,-2023097115,-352653583,-883281184,-708394256,-66374585,120145909,-1262254234,1771283251,-66693490,1397413229,590927657});
    private static DomainParameters paramSet9 = new DomainParameters(new int[]{-1315699862,-837545059,920011413,-1368633092,1266509272,-1287622381,1724552179,-2090518264,-295470108,671423878,1629909165,2067803145,-1205798281,-640013880,286950550,-630446566,1408050478,1300916642,58123949,-616833837,829725257,437799823,-630356797,485515153,431353141,611230806,763728523,-1592563059,240811612,1984669840,539599155,1818434077},
            new int[]{-1777204105,-552650602,1653501770,-1999094637,541860111,-228410165,2108572931,1427264089},
            new int[]{1058543365,732591512,-29470897,-976882154,-517812231,-338125064,499633803,-177420725,1129868416,-238750355,-713977891,1982860259,913850969,-903501090,1514684260,-1070980913,1242626497,-1983630370,-30289309,-423004602,1621570028,-890456244,-2105987017,837341033,542885694,1517338105,1046197889,-625676615,-952907093,795294791,1578027666,489257006});

    private final int[] modulus;        // p
    private final int[] subgroupOrder;  // q
    private final int[] generator;      // a
    /**
     * Optional table derived from a. Null means none; precompute and loadPrecomputed replace it
     * whole while holding this object's lock.
     */
    private int[][] precomputed = null;

    /**
     * Each registry entry uses the same instance as key and value, so get with an equal candidate
     * returns the registered object. Hashtable locks each get and put on its own.
     */
    private static Hashtable instances;

    static {
        (instances = new Hashtable()).put(paramSet1, paramSet1);
        instances.put(paramSet2, paramSet2);
        instances.put(paramSet3, paramSet3);
        instances.put(paramSet4, paramSet4);
        instances.put(paramSet5, paramSet5);
        instances.put(paramSet6, paramSet6);
        instances.put(paramSet7, paramSet7);
        instances.put(paramSet8, paramSet8);
        instances.put(paramSet9, paramSet9);
    }

    /**
     * Used only for the built-in sets and performs no validation. Example: an 8-word order lands
     * in words 24–31, with words 0–23 left zero.
     */
    private DomainParameters(int[] modulusWords, int[] orderWords, int[] generatorWords) {
        this.modulus = Utils.copy(modulusWords);
        this.generator = Utils.copy(generatorWords);
        this.subgroupOrder = new int[32];
        // the order is right-aligned in a 32-word buffer
        System.arraycopy(orderWords, 0, this.subgroupOrder, 32 - orderWords.length, orderWords.length);
    }

    /**
     * Only byte counts are checked here: p must span 64 or 128 bytes, a no more bytes than p, and
     * q exactly 32. The exact bit bounds are checked later in create.
     */
    private DomainParameters(byte[] modulusBytes, byte[] orderBytes, byte[] generatorBytes) {
        int modulusLen;
        if ((modulusLen = Utils.byteLength(modulusBytes)) != 64 && modulusLen != 128)
            throw new IllegalArgumentException("condition 2^509 < p < 2^512 || 2^1020 < p < 2^1024 is not met");
        if (Utils.byteLength(generatorBytes) > modulusLen)
            throw new IllegalArgumentException("condition 1 < \u0430 < \u0440-1 is not met");
        if (Utils.byteLength(orderBytes) != 32)
            throw new IllegalArgumentException("condition 2^254 < q < 2^256 is not met");
        this.modulus = Utils.fromByteArray(modulusBytes, 32);
        this.generator = Utils.fromByteArray(generatorBytes, 32);
        this.subgroupOrder = Utils.fromByteArray(orderBytes, 32);
    }

    // returns the cached instance when known, otherwise validates the parameters first
    public static DomainParameters create(byte[] modulusBytes, byte[] orderBytes, byte[] generatorBytes) {
        // The constructor throws on size errors before any lookup, so even a registered set must
        // arrive with valid byte lengths.
        DomainParameters candidate = new DomainParameters(modulusBytes, orderBytes, generatorBytes);
        Object cached;
        // A hit skips all validation and returns the registered object with whatever precomputed
        // table it holds.
        if ((cached = instances.get(candidate)) == null) {
            MontgomeryField montgomery;
            BigIntCore core = (montgomery = new MontgomeryField(candidate.modulus)).getReducer();
            int bitLen;
            // The accepted lengths are 510–512 and 1021–1024 bits. A 509-bit p fails the first
            // test, 513 bits fail the third and 1025 bits fail the second.
            if ((bitLen = BigIntCore.bitLength(candidate.modulus)) <= 509 || bitLen > 1024 || (bitLen > 512 && bitLen <= 1020))
                throw new IllegalArgumentException("condition 2^509 < p < 2^512 || 2^1020 < p < 2^1024 is not met");
            if (!BigIntCore.isProbablePrime(candidate.modulus))
                throw new IllegalArgumentException("parameter p is not prime");
            else {
                // pMinusOne holds p - 1, used both for the upper bound on a and for the divisibility
                // test.
                int[] pMinusOne = new int[32];
                core.subtract(candidate.modulus, core.getOne(), pMinusOne);
                // bitLength > 1 means a ≥ 2, so a = 0 and a = 1 fail; together with a < p − 1 this
                // gives 1 < a < p − 1. For p = 23, a = 22 fails because 22 < 22 is false.
                if (BigIntCore.bitLength(candidate.generator) > 1 && BigIntCore.compare(candidate.generator, pMinusOne) < 0) {
                    int orderBits;
                    // q must have 255 or 256 bits, matching the 32-byte order check in the
                    // constructor.
                    if ((orderBits = BigIntCore.bitLength(candidate.subgroupOrder)) != 255 && orderBits != 256)
                        throw new IllegalArgumentException("condition 2^254 < q < 2^256 is not met");
                    else if (!BigIntCore.isProbablePrime(candidate.subgroupOrder))
                        throw new IllegalArgumentException("parameter q is not prime");
                    else {
                        int[] remainder = new int[32];
                        int[] wide = new int[64];
                        // p − 1 is copied into the 64-word dividend so divideWide can leave (p −
                        // 1) mod q in remainder. For example, p = 23 and q = 11 give 22 mod 11 =
                        // 0, which passes.
                        Utils.copy(pMinusOne, wide);
                        core.divideWide(wide, candidate.subgroupOrder, null, remainder);
                        if (!BigIntCore.wordsEqual(remainder, core.getModulus()))
                            throw new IllegalArgumentException("parameter q doesn't divide p - 1");
                        else {
                            int[] powResult = new int[32];
                            // a^q mod p must be 1, which puts a in the subgroup of order q. With p
                            // = 23, q = 11 and a = 2: 2^11 = 2048 = 89·23 + 1, so the check
                            // passes.
                            montgomery.power(candidate.generator, candidate.subgroupOrder, powResult);
                            if (!BigIntCore.wordsEqual(powResult, core.getOne()))
                                throw new IllegalArgumentException("condition a^q (mod p) = 1 is not met");
                            else {
                                // Only candidates that pass every check are registered, so later
                                // equal requests return this object.
                                instances.put(candidate, candidate);
                                return candidate;
                            }
                        }
                    }
                } else {
                    throw new IllegalArgumentException("condition 1 < a < p - 1 is not met");
                }
            }
        } else {
            return (DomainParameters) cached;
        }
    }

    /**
     * p is encoded at four bytes per word of Utils.wordLength(modulus). getGenerator uses the same
     * width, so a and p come out the same length.
     */
    public final byte[] getModulus() {
        return Utils.toByteArray(modulus, 4 * Utils.wordLength(modulus));
    }

    /**
     * q is always encoded at 32 bytes.
     */
    public final byte[] getSubgroupOrder() {
        return Utils.toByteArray(subgroupOrder, 32);
    }

    public final byte[] getGenerator() {
        return Utils.toByteArray(generator, 4 * Utils.wordLength(modulus));
    }

    /**
     * The package getters return the internal arrays themselves, and the signer and key classes
     * read them in place, so callers must not modify them.
     */
    final int[] getModulusValues() {
        return modulus;
    }

    final int[] getOrderValues() {
        return subgroupOrder;
    }

    final int[] getGeneratorValues() {
        return generator;
    }

    /**
     * Synchronized with precompute and loadPrecomputed, so a reader sees the table those methods
     * most recently assigned.
     */
    final synchronized int[][] getPrecomputed() {
        return precomputed;
    }

    /**
     * Utils.getWidthByOptLevel maps windowBits to a table width, and a width of 0 removes the
     * table. The table is built from a after fromMont converts it with a helper made for p.
     * DigitalSigner and SigningKeyPair pass the table to multiExp as the generator's table.
     */
    public final synchronized void precompute(int windowBits) {
        int width;
        if ((width = Utils.getWidthByOptLevel(windowBits)) != 0) {
            MontgomeryField montgomery = new MontgomeryField(this.modulus, 2);
            int[] scratch = new int[32];
            montgomery.fromMont(this.generator, scratch);
            precomputed = montgomery.precompute(scratch, width);
        } else {
            precomputed = null;
        }
    }

    /**
     * Accepts bytes as produced by getPrecomputedBytes, and null clears the table. Entry 1 of the
     * decoded table must equal a converted the same way precompute converts it. A table made for
     * another generator is refused, and the current table is kept.
     */
    public final synchronized void loadPrecomputed(byte[] bytes) {
        if (bytes != null) {
            MontgomeryField montgomery = new MontgomeryField(this.modulus, 2);
            int[] scratch = new int[32];
            int[][] table = montgomery.decodeTable(bytes);
            montgomery.fromMont(this.generator, scratch);
            if (!BigIntCore.wordsEqual(scratch, table[1]))
                throw new IllegalArgumentException("precomputations are not for current GF(p) element a");
            else
                precomputed = table;
        } else {
            precomputed = null;
        }
    }

    /**
     * Returns null when no table is set, matching how loadPrecomputed treats null.
     */
    public final synchronized byte[] getPrecomputedBytes() {
        if (precomputed != null)
            return MontgomeryField.encodeTable(modulus, precomputed);
        else
            return null;
    }

    /**
     * Value equality over p, q and a, in that order. This lets the registry and DigitalSigner's
     * change check treat separately built equal sets as the same.
     */
    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof DomainParameters)) {
            return false;
        } else {
            DomainParameters other = (DomainParameters) o;
            if (!BigIntCore.wordsEqual(this.modulus, other.modulus))
                return false;
            else if (!BigIntCore.wordsEqual(this.subgroupOrder, other.subgroupOrder))
                return false;
            else if (!BigIntCore.wordsEqual(this.generator, other.generator))
                return false;
            else
                return true;
        }
    }

    /**
     * Combines the three word hashes as (h(p)·31 + h(q))·31 + h(a), consistent with equals, as the
     * Hashtable registry requires.
     */
    @Override
    public final int hashCode() {

        int hash;
        int partial;
        return (partial = (hash = BigIntCore.hashWords(modulus)) * 31 + BigIntCore.hashWords(subgroupOrder)) * 31 + BigIntCore.hashWords(generator);
    }
}
