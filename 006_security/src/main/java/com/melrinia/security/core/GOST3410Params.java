package com.melrinia.security.core;

import java.util.Hashtable;

/**
 * Параметры для ГОСТ Р 34.10-94.
 * <p>
 * Хранятся модуль <code><i>p</i></code>, порядок подгруппы
 * <code><i>q</i></code> и образующая <code><i>a</i></code>. Для типовых
 * параметров используются статические экземпляры ({@link #DEFAULT_1} ...
 * {@link #DEFAULT_9}), остальные параметры создаются при необходимости
 * (см. {@link #getParams(byte[], byte[], byte[]) getParams},
 * {@link #generateParams(SecurePRNG, int) generateParams}), при этом
 * созданные параметры кэшируются.
 */
public final class GOST3410Params {
	
	/**
	 * Набор параметров по умолчанию для ГОСТ Р 34.10-94.
	 */
	public static final GOST3410Params DEFAULT_1 = new GOST3410Params (
			new int[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
					0, 0, 0, -293506386, -1986633585, -1231857224, -1632097687, -2059071262, -1753592477, -1130941908,
					-438553722, -368438605, 1139349775, 588739897, -2074592904, 1806746437, -781871250, -233218359, -1312589341},
			new int[] {-1735303554, -937009441, -844947832, -230159907, -1335575097, 677238029, 1921642668, 1867111725},
			new int[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1634335979, 13137738, -2037021996, -1344397017,
					-1347607240, -1263130870, 1870432311, -1257418510, 108353924, -1533128557, 81152190, 716548785, -1900139308,
					1791219785, 1528048294, -836509156} );

	/**
	 * Набор параметров по умолчанию для ГОСТ Р 34.10-94.
	 */
	public static final GOST3410Params DEFAULT_2 = new GOST3410Params (
			new int[] {-1416677485, -2091494754, -2028661567,
					-192127812, -411357361, -912103622, -1027513027, -1466417008, -1062440073, 1364828779, -279342947,
					1285047907, 309387622, 1403396934, 1760732458, 27499410, 345040532, -1057946443, -1926359913, 265073784,
					-108199447, 1973486219, -1791567598, -565037358, -584072298, -1217309863, 1296136312, 241112823, 407313953,
					298372708, -1479024234, -94956499},
			new int[] {-1128256352, -833681581, -334098338, -439013206, 13868849, 1904487090, -1019960725, 1599565327},
			new int[] {947109860, -1577120699, -1173174920, 1549975411, -673486122, 522970976, -1140137466, 2107904712,
					-567360074, 728787770, -875268293, -557393445, 445701427, -1960394912, -1295726093, -424254164, 1836170796,
					-527454909, 1705048122, 672052610, -1465946651, -887672049, -905256497, -1326494692, 1003821641, 1502653041,
					970458257, 438500321, 1934833718, -870992660, 1169822171, 54134788} );

	/**
	 * Набор параметров по умолчанию для ГОСТ Р 34.10-94.
	 */
	public static final GOST3410Params DEFAULT_3 = new GOST3410Params (
			new int[] {-1260232965, 26098827, -2024776150,
					1733639262, -598293871, 1266569097, -767622160, 863495946, 688081053, -703694783, -1925348066, -615311420,
					-2028060496, 1109967799, -1876335676, -1210557102, -1180006158, -1344541912, -628594218, -544970211,
					-1735242094, 1432468841, 806067677, 97666997, -1842506116, -1157470440, -2117763824, -437292333, -421866462,
					1036528289, -137352890, 1369735391},
			new int[] {-1759235420, 924289840, -1114236581, 2000128427, 805246297, 1259826641, 1974874710, -296029489},
			new int[] {-1881970895, 594957499, -467706081, -2074876132, -1542127678, 740677909, 815684910, 1654825580,
					1897001980, 2035715503, -1607990225, -509269500, -1988076531, -375282583, -935016502, -1142005156,
					813205644, 495316648, -2081313445, -991529106, -1910896816, -1859258801, 2039833753, -236879289, 1527472354,
					1663753432, -812324411, 1339159473, 165158656, -1087719221, -2044010627, 1085879962} );

	/**
	 * Набор параметров по умолчанию для ГОСТ Р 34.10-94.
	 */
	public static final GOST3410Params DEFAULT_4 = new GOST3410Params (
			new int[] {-963174459, 1965339404, -1877424666,
					568202569, -1758034609, 1453783214, -430278080, 1177727420, -264986628, -1345648112, 829921055, -1050596644,
					-611545911, 952566309, -922938705, -266658554, 1309333245, -424963751, 376224242, -65593966, -255034518,
					1798100986, 875219938, -919512510, -713641492, -831018653, 360660235, -647328080, -1326231510, -768077797,
					85025588, -236603477},
			new int[] {-1331862708, 277454039, -725375131, 1946411096, 280001633, -1500988750, -1015068834, 814417415},
			new int[] {1025946727, -649445380, -1653489779, -1198309244, 326264051, -1024857322, -593357640, -1132689628,
					-2060228796, -1823485201, 1497627117, 192174992, -1438725929, 215781736, 611890788, -1562248965, 1456403095,
					804159195, 139130694, 1100711247, -1392325570, 910622510, 437837131, -348371721, -227256952, 43403623,
					1162267793, -2017327109, -1892881176, -500613272, 962348804, -1358644555} );

	/**
	 * Набор параметров по умолчанию для ГОСТ Р 34.10-94.
	 */
	public static final GOST3410Params DEFAULT_5 = new GOST3410Params (
			new int[] {-1651972393, -30207043, 779377788,
					-584402450, 1257490569, -1635484185, 1244887102, -1500790011, -2001068173, -1939165302, -1286581473,
					408208259, 2093205600, -2628895, 113505851, 1032473603, 1290221890, -1497115259, -1248211095, 1591190468,
					-1455740012, 2071025595, 438043706, -1273051050, 1818314217, 950407568, 1843450670, 1445237846, -1652647526,
					232414343, -1679977986, 307098089},
			new int[] {-86173318, -1122393676, 1698622711, -324741470, 723484553, 996417424, 373423029, 1429557167},
			new int[] {1950870897, 1446053273, 118166112, -1723357752, -928488868, -238082773, 1081815839, -1814677027,
					-776324826, 1457441433, 768619829, 1126801897, 1517171414, -193428775, 1622733066, -889226899, 332240401,
					-128722250, -765315965, -462976912, -2070703238, 438912037, -1733377312, 1948262998, 876674716, 410259150,
					1734716421, -84925274, 1258450558, 1082671233, -1634324866, 1598036707} );

	/**
	 * Набор параметров по умолчанию для ГОСТ Р 34.10-94.
	 */
	public static final GOST3410Params DEFAULT_6 = new GOST3410Params (
			new int[] {-2131688749, 722456935, -798375302,
					813357778, -999945959, 81504853, -709309328, 653457313, -1852077812, -1236089842, 89005715, 108223299,
					-676169235, -544144896, 484041128, 838765078, 1055754667, 131017406, -2109559651, -304234600, -701702703,
					-363897067, -744215962, 2008928915, -1304272704, -226750691, 362055188, -714623377, -1459438943, 443133499,
					-827475069, -476460619},
			new int[] {-252361532, 413844020, -159125453, 1360750018, 374449671, -1948635799, -1147178200, 1733304649},
			new int[] {1808534351, -1380743012, 503754194, 1019255690, -1225990433, 1945126450, 1499391013, 382639,
					1599790660, -887216410, 641492771, 1204789871, -1634495640, 510358935, 863522014, 1572706836, -1550620193,
					-643848100, -1060044223, -1006566589, -213216967, 980446449, 645385210, 525831531, 1828448417, 606928073,
					1262183738, 1198396510, 945996172, -1006708699, 2097084236, -618636303} );

	/**
	 * Набор параметров по умолчанию для ГОСТ Р 34.10-94.
	 */
	public static final GOST3410Params DEFAULT_7 = new GOST3410Params (
			new int[] {-902086866, -291515293, 399807893,
					-1444458098, 1818482932, -347266351, 220770059, -2009468807, -131555744, 990073607, -2068202662, 511083934,
					1213253232, -944301043, -129195040, -691963906, -1619482152, 1127362728, -2083683678, -1296709725,
					812220455, -2056204873, -1678765964, -1499687389, 881337520, -986213931, 1013610698, -1231151877, 674661905,
					-1550322417, 1411258075, 881704543},
			new int[] {-890972065, -2134816912, 1259119758, -2047147863, 91923628, -1002018591, 2132383447, 354848985},
			new int[] {-1104685486, -219028679, -629980655, -1201994066, 1306670762, -1883313345, 450676012, -734506121,
					2122533482, 1367423079, -1970611245, -1520668505, -357451142, 119100550, 2007692518, 167752831, 1805483589,
					-1328517757, -676477645, 279697495, -2082000513, 2126983784, -1230389107, 638289368, 1213634250, 968981271,
					-263925280, 1346932790, -1412202043, -423656774, 891951871, 325452207} );

	/**
	 * Набор параметров по умолчанию для ГОСТ Р 34.10-94.
	 */
	public static final GOST3410Params DEFAULT_8 = new GOST3410Params (
			new int[] {-1836655654, -1846751293, 101360985,
					-2095521114, 972405392, -1530239647, 1471309631, -1315844859, -1980889612, -823018221, 1350830119,
					341361416, 1372486222, -181111765, -82709388, 1016035451, 286866339, 79750844, -1571356225, -2001789767,
					-1191360751, -660633373, 725080403, 374610929, -438586216, -1690439370, 1505266703, -1750875896, 2074029395,
					399857628, -726677808, -1487609223},
			new int[] {-916002381, -1195913768, 804321338, -126863677, -1891490930, -989165716, -745479107, 1739981119},
			new int[] {2124165270, 1735348707, -1292269492, -257154730, 2006226676, 283134414, -672842357, 2069575275,
					442501349, 426116517, 1586086681, 229373963, -1626250295, 2046611843, 685434345, 76026291, 1880128439,
					1902084617, 465165838, 871247853, 1649755983, -2023097115, -352653583, -883281184, -708394256, -66374585,
					120145909, -1262254234, 1771283251, -66693490, 1397413229, 590927657} );

	/**
	 * Набор параметров по умолчанию для ГОСТ Р 34.10-94.
	 */
	public static final GOST3410Params DEFAULT_9 = new GOST3410Params (
			new int[] {-1315699862, -837545059, 920011413,
					-1368633092, 1266509272, -1287622381, 1724552179, -2090518264, -295470108, 671423878, 1629909165,
					2067803145, -1205798281, -640013880, 286950550, -630446566, 1408050478, 1300916642, 58123949, -616833837,
					829725257, 437799823, -630356797, 485515153, 431353141, 611230806, 763728523, -1592563059, 240811612,
					1984669840, 539599155, 1818434077},
			new int[] {-1777204105, -552650602, 1653501770, -1999094637, 541860111, -228410165, 2108572931, 1427264089},
			new int[] {1058543365, 732591512, -29470897, -976882154, -517812231, -338125064, 499633803, -177420725,
					1129868416, -238750355, -713977891, 1982860259, 913850969, -903501090, 1514684260, -1070980913, 1242626497,
					-1983630370, -30289309, -423004602, 1621570028, -890456244, -2105987017, 837341033, 542885694, 1517338105,
					1046197889, -625676615, -952907093, 795294791, 1578027666, 489257006} );

	/**
	 * Модуль <code><i>p</i></code>.
	 */
	private final int[] modulus;

	/**
	 * Порядок подгруппы <code><i>q</i></code>.
	 */
	private final int[] subgroupOrder;

	/**
	 * Образующая <code><i>a</i></code>
	 */
	private final int[] generator;

	/**
	 * Предвычисления гребенчатого метода для возведения образующей в степень.
	 */
	private int[][] precomp = null;

	/**
	 * Кэш созданных параметров.
	 */
	private static Hashtable paramCache;

	static {
		// The defaults are cached up front, so equal values passed to getParams return these same
		// instances without the checks.
		paramCache = new Hashtable();
		paramCache.put( DEFAULT_1, DEFAULT_1 );
		paramCache.put( DEFAULT_2, DEFAULT_2 );
		paramCache.put( DEFAULT_3, DEFAULT_3 );
		paramCache.put( DEFAULT_4, DEFAULT_4 );
		paramCache.put( DEFAULT_5, DEFAULT_5 );
		paramCache.put( DEFAULT_6, DEFAULT_6 );
		paramCache.put( DEFAULT_7, DEFAULT_7 );
		paramCache.put( DEFAULT_8, DEFAULT_8 );
		paramCache.put( DEFAULT_9, DEFAULT_9 );
	}

	/**
	 * Конструктор из представлений в виде слов.
	 * @param p представление <code><i>p</i></code> в виде слов
	 * @param q представление <code><i>q</i></code> в виде слов
	 * @param a представление <code><i>a</i></code> в виде слов
	 */
	private GOST3410Params( int[] p, int[] q, int[] a ) {
		// The key arrays are copied, and instances are cached and shared, so they must not change
		// after construction.
		modulus = Utils.copy( p );
		generator = Utils.copy( a );
		subgroupOrder = new int[32];
		// q may be shorter than 32 words. It is right-aligned into 32 words, since index 31 holds
		// the least significant word.
		System.arraycopy( q, 0, subgroupOrder, 32 - q.length, q.length );
	}

	/**
	 * Конструктор из беззнаковых бинарных представлений с проверкой их
	 * длины в байтах.
	 * @param p байтовое представление <code><i>p</i></code> (64 или 128 байтов)
	 * @param q байтовое представление <code><i>q</i></code> (32 байта)
	 * @param a байтовое представление <code><i>a</i></code> (не длиннее
	 * <code><i>p</i></code>)
	 */
	private GOST3410Params( byte[] p, byte[] q, byte[] a ) {
		int s;
		// s keeps p's byte length (64 or 128) because a is checked against it below.
		if ( ( s = Utils.byteLength( p ) ) != 64 && s != 128 )
			throw new IllegalArgumentException( "condition "
					+ "2^509 < p < 2^512 || 2^1020 < p < 2^1024 is not met" );
		if ( Utils.byteLength( a ) > s )
			throw new IllegalArgumentException( "condition "
					+ "1 < \u0430 < \u0440-1 is not met" );
		if ( Utils.byteLength( q ) != 32 )
			throw new IllegalArgumentException( "condition"
					+ " 2^254 < q < 2^256 is not met" );
		// All three numbers are stored in 32 words, whatever length each input array has.
		modulus = Utils.fromByteArray( p, 32 );
		generator = Utils.fromByteArray( a, 32 );
		subgroupOrder = Utils.fromByteArray( q, 32 );
	}

	/**
	 * Получение параметров по беззнаковым бинарным представлениям чисел
	 * <code><i>p</i></code>, <code><i>q</i></code>,
	 * <code><i>a</i></code> (образующей).
	 * <p>
	 * Проверяются битовая длина и простота <code><i>p</i></code> и
	 * <code><i>q</i></code>, условие <code>1 &lt; a &lt; p - 1</code>,
	 * делимость <code>p - 1</code> на <code><i>q</i></code> и условие
	 * <code>a<sup>q</sup> mod p = 1</code>.
	 * @param p представление <code><i>p</i></code> (беззнаковое, big-endian)
	 * @param q представление <code><i>q</i></code> (беззнаковое, big-endian)
	 * @param a представление <code><i>a</i></code> (беззнаковое, big-endian)
	 * @return параметры (из кэша, если такие уже были созданы)
	 */
	public static GOST3410Params getParams( byte[] p, byte[] q, byte[] a ) {
		int s;
		GOST3410Params params = new GOST3410Params( p, q, a );
		// The new instance serves only as a lookup key. A cache hit skips the costly primality and
		// order checks.
		Object cached = paramCache.get( params );
		if ( cached == null ) {
			GFp field = new GFp( params.modulus );
			BigInt bigInt = field.getBigInt();
			// A bit length of 510..512 or 1021..1024 satisfies 2^509 < p < 2^512 or 2^1020 < p <
			// 2^1024.
			if ( ( ( s = BigInt.bitLength( params.modulus ) ) > 509
					&& s <= 1024 ) && ( s <= 512 || s > 1020 ) )
				if ( BigInt.isPrime( params.modulus ) ) {
					int[] z = new int[32];
					bigInt.subtract( params.modulus, bigInt.getOne(), z );
					// A bit length of at most 1 means a is 0 or 1. Together with a < p-1, this
					// enforces 1 < a < p-1.
					if ( BigInt.bitLength( params.generator ) <= 1
							|| BigInt.compare( params.generator, z ) >= 0 )
						throw new IllegalArgumentException("condition "
								+ "1 < a < p - 1 is not met");
					if ( ( s = BigInt.bitLength( params.subgroupOrder ) )
							!= 255 && s != 256 )
						throw new IllegalArgumentException( "condition "
								+ "2^254 < q < 2^256 is not met");
					if ( BigInt.isPrime( params.subgroupOrder ) ) {
						int[] y = new int[32];
						int[] x = new int[64];
						// The dividend is widened to 64 words for the division, and only the
						// remainder y is used.
						Utils.copy( z, x );
						bigInt.divide( x, params.subgroupOrder, null, y );
						if ( BigInt.equals( y, bigInt.getZero() ) ) {
							int[] w = new int[32];
							field.modPow( params.generator,
									params.subgroupOrder, w );
							if ( !BigInt.equals( w, bigInt.getOne() ) )
								throw new IllegalArgumentException(
										"condition a^q (mod p) = 1 is not met" );
						}
						else throw new IllegalArgumentException( "parameter"
								+ " q doesn't divide p - 1" );
					}
					else throw new IllegalArgumentException(
							"parameter q is not prime" );
				}
				else throw new IllegalArgumentException( "parameter p is not"
						+ " prime" );
			else throw new IllegalArgumentException( "condition"
					+ " 2^509 < p < 2^512 || 2^1020 < p < 2^1024 is not met" );
			// Parameters enter the cache only after every check has passed. Any failure throws
			// before this point.
			paramCache.put( params, params );
		}
		else params = (GOST3410Params)cached;
		return params;
	}

	/**
	 * Генерация параметров для шифрования и электронной цифровой подписи.
	 * @param prng генератор случайных чисел для генерации параметров
	 * @param mode 0 - 16-битный линейный конгруэнтный генератор, иначе
	 * 32-битный
	 * @return созданные параметры (из кэша, если такие уже были созданы)
	 */
	public static GOST3410Params generateParams( SecurePRNG prng, int mode ) {
		int[] seed = { 0 }; // начальное значение генератора
		int[] increment = { 0 }; // приращение генератора
		byte[] randomByte = { 0 };
		int[] p = new int[32]; // простое p
		int[] bound = new int[32];
		int[] q = new int[8]; // простое q
		int[] d = new int[32];
		int[] a = new int[32]; // образующая a
		int wordBits = mode == 0 ? 16 : 32; // разрядность генератора
		prng.nextBytes( randomByte );
		// The low two bits of the byte give a p length of 1021..1024 bits. Bit 2 gives a q length
		// of 255 or 256 bits.
		int pBits = 1021 + ( randomByte[0] & 3 ); // битовая длина p
		int qBits = 255 + ( randomByte[0] >> 2 & 1 ); // битовая длина q
		do {
			prng.fillWords( seed );
			// The seed must be nonzero and fit in wordBits bits. The loop repeats until a nonzero value
			// appears.
			if ( 16 == wordBits ) seed[0] &= 0xffff;
		} while ( seed[0] == 0 );
		do {
			prng.fillWords( increment );
			// The increment follows the same rule as the seed: nonzero and within wordBits bits.
			if ( 16 == wordBits ) increment[0] &= 0xffff;
		} while ( increment[0] == 0 );
		int x = seed[0];
		int c = increment[0];
		int multiplier = wordBits == 16 ? 19381 : 97781173;
		// Either setting yields 1024 random bits: 64 outputs of 16 bits or 32 outputs of 32 bits.
		int randomWords = wordBits == 16 ? 64 : 32;
		int[] n = new int[32];
		int[] random = new int[64];
		int[] qFull = new int[32];
		int[] product = new int[32]; // q * p0
		int[] p0 = new int[32]; // вспомогательное простое длины 512
		int[] one = new int[32];
		int[] two = new int[32];
		one[31] = 1;
		two[31] = 2;
		int[] wide = new int[64];
		int[] candidate = new int[64];
		int[] exponent = new int[32];
		int[] pow1 = new int[32];
		int[] pow2 = new int[32];
		BigInt bi16 = new BigInt( 16 );
		BigInt bi32 = new BigInt( 32 );
		int[] high = new int[32];
		int[] candidateModulus = new int[32];
		int step = 1;
		// This loop stands in for numbered steps: each case deliberately falls through into the
		// next, and `step` chooses where to re-enter. Reaching line 421 means a candidate was just
		// built.
		while ( step != 11 ) {
			switch ( step ) {
				case 1:
					{
						int[] state;
						// q is built first and p0 second from the same generator state, so x must
						// be copied back after each call. Otherwise both would repeat the same
						// sequence.
						findPrime( state = new int[] { x }, c, qBits, wordBits, qFull );
						x = state[0];
					}
				case 2:
					{
						int[] state;
						findPrime( state = new int[] { x }, c, 512, wordBits, p0 );
						x = state[0];
						int[] qLow = new int[16];
						int[] p0Low = new int[16];
						System.arraycopy( qFull, 16, qLow, 0, 16 );
						System.arraycopy( p0, 16, p0Low, 0, 16 );
						// Only the low 16 words of q and p0 are multiplied. Both fit in 512 bits,
						// so their product q*p0 fits in the 32-word `product`.
						bi16.multiply( qLow, p0Low, product );
					}
				case 3:
				case 4:
				case 5:
					{
						// заполнение random очередными значениями генератора
						int perWord = 32 / wordBits;
						for ( int i = 0; i < random.length; i++ ) random[i] = 0;
						for ( int i = 0; i < randomWords; i++ ) {
							// Each int packs 32/wordBits outputs, lowest bits first. With wordBits=16, output 0
							// goes to bits 0-15 of random[63], output 1 to bits 16-31, and output
							// 2 to random[62].
							random[63 - i / perWord] |= (int)( (long)x << i % perWord * wordBits );
							// The next state is (multiplier*x + c) mod 2^wordBits. Int overflow wraps mod
							// 2^32, so the mask still gives the right value for wordBits of 16 or 32.
							x = (int)( multiplier * x + c & ( 1L << wordBits ) - 1L );
						}
					}
				case 6:
				case 7:
					{
						// n starts as ceil(2^(pBits-1) / (q*p0)), computed as (2^(pBits-1) + product -
						// 1) / product. A carry out of the 32-word sum goes into wide[31], so the
						// 64-word division stays exact.
						BigInt.shiftLeft( one, pBits - 1, n );
						int carry = bi32.add( n, product, n ) + bi32.subtract( n, one, n );
						for ( int i = 0; i < wide.length; i++ ) wide[i] = 0;
						wide[31] = carry;
						System.arraycopy( n, 0, wide, 32, 32 );
						bi32.divide( wide, product, wide, null );
						System.arraycopy( wide, 32, n, 0, 32 );
						bi32.divide( random, product, random, null );
						// The quotient of the random value is shifted down so the added offset
						// stays small relative to n.
						BigInt.shiftRight( random, 0, 1024 - pBits + 1, random );
						int[] addend = new int[32];
						System.arraycopy( random, 32, addend, 0, 32 );
						bi32.add( n, addend, n );
						// n is kept even. q*p0 is odd, so q*p0*n is even and the candidate
						// q*p0*n+1 is odd.
						if ( ( n[31] & 1 ) == 1 )
							bi32.add( n, one, n );
					}
				case 8:
					// кандидат p = q * p0 * n + 1
					bi32.multiply( product, n, candidate );
					System.arraycopy( candidate, 32, high, 0, 32 );
					// 1 is added to the low half first. Only if that overflows is the add redone
					// over the full 64-word value, so a carry reaches the upper words.
					if ( bi32.add( high, one, high ) == 0 )
						System.arraycopy( high, 0, candidate, 32, 32 );
					else bi32.add( candidate, one, candidate );
					break;
				case 9:
					break;
				case 10:
					{
						System.arraycopy( candidate, 32, candidateModulus, 0, 32 );
						GFp field = new GFp( candidateModulus );
						System.arraycopy( candidate, 32, exponent, 0, 32 );
						bi32.subtract( exponent, one, exponent );
						// 2^(p-1) mod p и 2^n mod p
						field.modPow( two, exponent, pow1 );
						field.modPow( two, n, pow2 );
						// p is accepted when 2^(p-1) mod p = 1 and 2^n mod p != 1. Otherwise n
						// grows by 2, which keeps it even, and step 8 rebuilds the candidate.
						if ( BigInt.equals( pow1, one ) && !BigInt.equals( pow2, one ) ) {
							System.arraycopy( candidate, 32, p, 0, 32 );
							// q is stored in 8 words, so only the last 8 words of the 32-word
							// qFull are kept.
							System.arraycopy( qFull, qFull.length - 8, q, 0, 8 );
							step = 11;
							continue;
						}
						bi32.add( n, two, n );
						step = 8;
						continue;
					}
				default:
					throw new IllegalStateException( "Incorrect 'line' variable. How did this happened?" );
			}
			// If the candidate p is longer than pBits bits, it is thrown away and step 3 draws fresh
			// generator output. Otherwise step 10 tests it.
			if ( BigInt.bitLength( candidate ) > pBits ) {
				step = 3;
				continue;
			}
			step = 10;
		}
		System.arraycopy( p, 0, bound, 0, 32 );
		// bound is p-2. The drawn d is then raised by one, so d is never zero.
		BigInt.add( bound, -2 );
		BigInt bi = new BigInt( 32 );
		int[] unit;
		// a = d^((p-1)/q) mod p для случайного d, пока a == 1
		do {
			bi.getRandomNumber( prng, bound, d );
			BigInt.add( d, 1 );
			GFp field = new GFp( p, 0 );
			BigInt wideInt = new BigInt( 32 );
			BigInt narrowInt = new BigInt( 16 );
			int[] power = new int[32];
			int[] divisor = new int[16];
			( unit = new int[32] )[31] = 1;
			// q is right-aligned in 16 words to match the 16-word divider used for (p-1)/q.
			System.arraycopy( q, 0, divisor, divisor.length - q.length, q.length );
			wideInt.subtract( p, unit, power );
			narrowInt.divide( power, divisor, power, null );
			field.modPow( d, power, a );
		} while ( BigInt.equals( a, unit ) );
		GOST3410Params params = new GOST3410Params( p, q, a );
		Object cached;
		// Equal generated parameters resolve to the one cached instance.
		if ( ( cached = paramCache.get( params ) ) == null )
			paramCache.put( params, params );
		else params = (GOST3410Params)cached;
		return params;
	}

	/**
	 * Модуль <code><i>p</i></code> в виде байтового представления.
	 */
	public final byte[] getP() {
		// The byte length follows p's word length, giving 64 or 128 bytes for a 512- or 1024-bit
		// modulus.
		return Utils.toByteArray( modulus, 4 * Utils.wordLength( modulus ) );
	}

	/**
	 * Порядок подгруппы <code><i>q</i></code> в виде байтового представления.
	 */
	public final byte[] getQ() {
		return Utils.toByteArray( subgroupOrder, 32 );
	}

	/**
	 * Образующая <code><i>a</i></code> в виде байтового представления.
	 */
	public final byte[] getA() {
		// a is padded to p's byte length, not to its own.
		return Utils.toByteArray( generator,
				4*Utils.wordLength( modulus ) );
	}

	final int[] getModulus() {
		return modulus;
	}

	final int[] getSubgroupOrder() {
		return subgroupOrder;
	}

	final int[] getGenerator() {
		return generator;
	}

	/**
	 * Synchronized to match the setters, which replace precomp while other threads may be reading
	 * it.
	 */
	final synchronized int[][] getPrecomp() {
		return precomp;
	}

	/**
	 * Определение уровня оптимизации возведения в степень
	 * образующей <code><i>a</i></code>.
	 * @param encOpt уровень оптимизации; если для него ширина окна равна 0,
	 * предвычисления удаляются
	 */
	public final synchronized void setOptLevel( int encOpt ) {
		int windowWidth = Utils.getWidthByOptLevel( encOpt );
		// A window width of 0 means no precomputation, so any existing table is dropped.
		if ( windowWidth != 0 ) {
			GFp pf = new GFp( modulus, 2 );
			int[] temp = new int[32];
			pf.toInternalDomain( generator, temp );
			precomp = pf.getCombPrecomp( temp, windowWidth );
		}
		else precomp = null;
	}

	/**
	 * Использование вспомогательных данных, ранее полученных вызовом
	 * <code>getOptData()</code>, с целью оптимизации возведения в
	 * степень образующей <code><i>a</i></code>.
	 */
	public final synchronized void setOptData( byte[] data ) {
		if ( data != null ) {
			GFp pf = new GFp( modulus, 2 );
			int[] temp = new int[32];
			int[][] pr = pf.importPrecomp( data );
			pf.toInternalDomain( generator, temp );
			// The imported table must have been built for this generator. Its element 1 is
			// compared with a in the field's internal form.
			if ( !BigInt.equals( temp, pr[1] ) )
				throw new IllegalArgumentException("precomputations are not"
						+ " for current GF(p) element a");
			precomp = pr;
		}
		else precomp = null;
	}

	/**
	 * Представление вспомогательных данных, используемых в реализации,
	 * если таковые данные доступны.
	 */
	public final synchronized byte[] getOptData() {
		return precomp != null ?
				GFp.exportPrecomp( modulus, precomp ) : null;
	}

	//<editor-fold defaultstate="collapsed" desc="equals, hashCode()">
	@Override
	public final boolean equals( Object o ) {
		if ( this == o ) return true;
		if ( !( o instanceof GOST3410Params ) ) return false;
		GOST3410Params other = (GOST3410Params)o;
		// equals and hashCode use the same three values. Both serve as Hashtable keys for the
		// parameter cache.
		if ( !BigInt.equals( modulus, other.modulus ) ) return false;
		if ( !BigInt.equals( subgroupOrder, other.subgroupOrder ) )
			return false;
		if ( !BigInt.equals( generator, other.generator ) ) return false;
		return true;
	}

	@Override
	public final int hashCode() {
		int hc = BigInt.hashCode( modulus );
		hc = 31 * hc + BigInt.hashCode( subgroupOrder );
		hc = 31 * hc + BigInt.hashCode( generator );
		return hc;
	}
	//</editor-fold>

	/**
	 * Построение простого числа битовой длины <code>bits</code> по цепочке
	 * простых чисел убывающей (вдвое) длины с использованием линейного
	 * конгруэнтного генератора.
	 * @param seed входное и выходное состояние генератора (seed[0])
	 * @param increment приращение генератора
	 * @param bits битовая длина искомого простого
	 * @param wordBits разрядность генератора, 16 или 32
	 * @param result если не null, сюда записывается результат (32 слова)
	 */
	private static void findPrime( int[] seed, int increment, int bits, int wordBits, int[] result ) {
		int[] one;
		( one = new int[32] )[31] = 1;
		int[] two;
		( two = new int[32] )[31] = 2;
		BigInt bi = new BigInt( 32 );
		int x = 0;
		int[] lengths = new int[7];
		int[] prime = new int[64];
		int[] prevPrime = new int[32];
		int[] exponent = new int[32];
		int[] random = new int[64];
		int[] n = new int[32];
		int[] wide = new int[64];
		int words = 0;
		int[] temp = new int[32];
		int[] pow1 = new int[32];
		int[] pow2 = new int[32];
		long multiplier = wordBits == 16 ? 19381L : 97781173L;
		int idx = 0;
		int step = 1;
		int level = 0;
		while ( step <= 14 ) {
			switch ( step ) {
				case 1:
					x = seed[0];
				case 2:
					lengths[0] = bits;
					// Lengths halve until one fits in a single generator word. For bits=512 and
					// wordBits=32 this gives 512, 256, 128, 64, 32 with idx=4. Seven slots cover
					// 1024 down to 16.
					for ( idx = 0; lengths[idx] > wordBits; idx++ ) {
						lengths[idx + 1] = lengths[idx] >> 1;
					}
				case 3:
					{
						// наименьшее простое длины lengths[idx]
						BigInt.shiftLeft( one, lengths[idx] - 1, prevPrime );
						prevPrime[31]++;
						while ( !BigInt.isPrime( prevPrime ) ) {
							bi.add( two, prevPrime, prevPrime );
						}
						System.arraycopy( prevPrime, 0, prime, 32, 32 );
					}
				case 4:
					// The chain is climbed from the level just above the seed prime up to level 0,
					// which has the requested length.
					level = idx - 1;
				case 5:
					System.arraycopy( prime, 32, prevPrime, 0, 32 );
					// words = ceil(lengths[level]/wordBits). For example, 256 bits with 16-bit
					// output needs 16 outputs.
					words = ( lengths[level] + ( wordBits - 1 ) ) / wordBits;
				case 6:
				case 7:
				case 8:
					{
						int perWord = 32 / wordBits;
						for ( int i = random.length - 1; i >= 0; i-- ) {
							random[i] = 0;
						}
						for ( int i = 0; i < words; i++ ) {
							random[63 - i / perWord] |= x << i % perWord * wordBits;
							x = (int)( multiplier * x + increment & ( 1L << wordBits ) - 1L );
						}
					}
				case 9:
					{
						BigInt.shiftLeft( one, lengths[level] - 1, n );
						// n starts as ceil(2^(len-1)/prevPrime). The carry of the sum is kept in
						// wide[31] so the division is exact.
						int carry = bi.add( n, prevPrime, n ) + bi.subtract( n, one, n );
						for ( int i = 0; i < 31; i++ ) {
							wide[i] = 0;
						}
						wide[31] = carry;
						System.arraycopy( n, 0, wide, 32, 32 );
						bi.divide( wide, prevPrime, wide, null );
						System.arraycopy( wide, 32, n, 0, 32 );
						bi.divide( random, prevPrime, random, null );
						BigInt.shiftRight( random, 0, wordBits * words - ( lengths[level] - 1 ), random );
						System.arraycopy( random, 32, temp, 0, 32 );
						bi.add( n, temp, n );
						// n is forced even, so prevPrime*n+1 is odd.
						if ( ( n[31] & 1 ) == 1 ) {
							bi.add( n, one, n );
						}
					}
				case 10:
				case 11:
					{
						// кандидат = prevPrime * n + 1
						bi.multiply( prevPrime, n, prime );
						long carry = 1L;
						idx = 63;
						// This adds 1 to the 64-word product, carrying upward through the words
						// until no carry remains.
						while ( carry == 1L ) {
							long sum = carry + ( prime[idx] & 0xffffffffL );
							prime[idx] = (int)sum;
							carry = sum >>> 32;
							idx--;
						}
					}
				case 12:
					// A candidate longer than the level's length is discarded, and step 6 draws
					// new random words for it.
					if ( BigInt.bitLength( prime ) > lengths[level] ) {
						step = 6;
						continue;
					}
					System.arraycopy( prime, 32, temp, 0, 32 );
				case 13:
					{
						GFp field = new GFp( temp, 0 );
						System.arraycopy( prime, 32, exponent, 0, 32 );
						bi.subtract( exponent, one, exponent );
						field.modPow( two, exponent, pow1 );
						field.modPow( two, n, pow2 );
						// On failure n grows by 2, and step 11 forms the next candidate with the
						// same random offset.
						if ( !BigInt.equals( pow1, one ) || BigInt.equals( pow2, one ) ) {
							bi.add( n, two, n );
							step = 11;
							continue;
						}
						// The level is finished. Control continues at line 687, which moves to the
						// next longer level or ends the search.
						level--;
						break;
					}
				case 14:
					break;
				default:
					continue;
			}
			if ( level >= 0 ) {
				step = 5;
				continue;
			}
			step = 15;
		}
		// The final generator state is returned so the caller's next call continues the same
		// sequence.
		seed[0] = x;
		// The result is the low 32 words of the 64-word prime.
		if ( result != null ) {
			System.arraycopy( prime, 32, result, 0, 32 );
		}
	}
}
