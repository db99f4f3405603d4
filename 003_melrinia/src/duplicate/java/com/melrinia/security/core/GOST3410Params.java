package com.melrinia.security.core;

import java.util.Hashtable;

/**
 * This class represents set of parameters for GOST 3410.
 */
public final class GOST3410Params {

	/** Default parameters we are using.  */
	public static final GOST3410Params DEFAULT_1 = new GOST3410Params(
			//p
			new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
						-293506386, -1986633585, -1231857224, -1632097687, -2059071262, -1753592477,
						-1130941908, -438553722, -368438605, 1139349775, 588739897, -2074592904,
						1806746437, -781871250, -233218359, -1312589341
			},
			//q
			new int[] { -1735303554, -937009441, -844947832, -230159907, -1335575097, 677238029,
						1921642668, 1867111725
			},
			//g
			new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
						-1634335979, 13137738, -2037021996, -1344397017, -1347607240, -1263130870,
						1870432311, -1257418510, 108353924, -1533128557, 81152190, 716548785,
						-1900139308, 1791219785, 1528048294, -836509156
			}
	);
	
	/** Default parameters we are using.  */
	public static final GOST3410Params DEFAULT_2 = new GOST3410Params(
			//p
			new int[] { -1416677485, -2091494754, -2028661567, -192127812, -411357361, -912103622,
						-1027513027, -1466417008, -1062440073, 1364828779, -279342947, 1285047907,
						309387622, 1403396934, 1760732458, 27499410, 345040532, -1057946443,
						-1926359913, 265073784, -108199447, 1973486219, -1791567598, -565037358,
						-584072298, -1217309863, 1296136312, 241112823, 407313953, 298372708,
						-1479024234, -94956499
			},
			//q
			new int[] { -1128256352, -833681581, -334098338, -439013206, 13868849, 1904487090,
						-1019960725, 1599565327
			},
			//g
			new int[] { 947109860, -1577120699, -1173174920, 1549975411, -673486122, 522970976,
						-1140137466, 2107904712, -567360074, 728787770, -875268293, -557393445,
						445701427, -1960394912, -1295726093, -424254164, 1836170796, -527454909,
						1705048122, 672052610, -1465946651, -887672049, -905256497, -1326494692,
						1003821641, 1502653041, 970458257, 438500321, 1934833718, -870992660,
						1169822171, 54134788
			}
	);	
	
	/** Default parameters we are using.  */
	public static final GOST3410Params DEFAULT_3 = new GOST3410Params(
			//p
			new int[] { -1260232965, 26098827, -2024776150, 1733639262, -598293871, 1266569097,
						-767622160, 863495946, 688081053, -703694783, -1925348066, -615311420,
						-2028060496, 1109967799, -1876335676, -1210557102, -1180006158, -1344541912,
						-628594218, -544970211, -1735242094, 1432468841, 806067677, 97666997,
						-1842506116, -1157470440, -2117763824, -437292333, -421866462, 1036528289,
						-137352890, 1369735391
			},
			//q
			new int[] { -1759235420, 924289840, -1114236581, 2000128427, 805246297, 1259826641,
						1974874710, -296029489
			},
			//g
			new int[] { -1881970895, 594957499, -467706081, -2074876132, -1542127678, 740677909,
						815684910, 1654825580, 1897001980, 2035715503, -1607990225, -509269500,
						-1988076531, -375282583, -935016502, -1142005156, 813205644, 495316648,
						-2081313445, -991529106, -1910896816, -1859258801, 2039833753, -236879289,
						1527472354, 1663753432, -812324411, 1339159473, 165158656, -1087719221,
						-2044010627, 1085879962
			}
	);	
	
	/** Default parameters we are using.  */
	public static final GOST3410Params DEFAULT_4 = new GOST3410Params(
			//p
			new int[] { -963174459, 1965339404, -1877424666, 568202569, -1758034609, 1453783214,
						-430278080, 1177727420, -264986628, -1345648112, 829921055, -1050596644,
						-611545911, 952566309, -922938705, -266658554, 1309333245, -424963751,
						376224242, -65593966, -255034518, 1798100986, 875219938, -919512510,
						-713641492, -831018653, 360660235, -647328080, -1326231510, -768077797,
						85025588, -236603477
			},
			//q
			new int[] { -1331862708, 277454039, -725375131, 1946411096, 280001633, -1500988750,
						-1015068834, 814417415
			},
			//g
			new int[] { 1025946727, -649445380, -1653489779, -1198309244, 326264051, -1024857322,
						-593357640, -1132689628, -2060228796, -1823485201, 1497627117, 192174992,
						-1438725929, 215781736, 611890788, -1562248965, 1456403095, 804159195,
						139130694, 1100711247, -1392325570, 910622510, 437837131, -348371721,
						-227256952, 43403623, 1162267793, -2017327109, -1892881176, -500613272,
						962348804, -1358644555
			}
	);			

	
	/** Default parameters we are using.  */
	public static final GOST3410Params DEFAULT_5 = new GOST3410Params(
			//p
			new int[] { -1651972393, -30207043, 779377788, -584402450, 1257490569, -1635484185,
						1244887102, -1500790011, -2001068173, -1939165302, -1286581473, 408208259,
						2093205600, -2628895, 113505851, 1032473603, 1290221890, -1497115259,
						-1248211095, 1591190468, -1455740012, 2071025595, 438043706, -1273051050,
						1818314217, 950407568, 1843450670, 1445237846, -1652647526, 232414343,
						-1679977986, 307098089
			},
			//q
			new int[] { -86173318, -1122393676, 1698622711, -324741470, 723484553, 996417424,
						373423029, 1429557167
			},
			//g
			new int[] { 1950870897, 1446053273, 118166112, -1723357752, -928488868, -238082773,
						1081815839, -1814677027, -776324826, 1457441433, 768619829, 1126801897,
						1517171414, -193428775, 1622733066, -889226899, 332240401, -128722250,
						-765315965, -462976912, -2070703238, 438912037, -1733377312, 1948262998,
						876674716, 410259150, 1734716421, -84925274, 1258450558, 1082671233,
						-1634324866, 1598036707
			}
	);		

	
	/** Default parameters we are using.  */
	public static final GOST3410Params DEFAULT_6 = new GOST3410Params(
			//p
			new int[] { -2131688749, 722456935, -798375302, 813357778, -999945959, 81504853,
						-709309328, 653457313, -1852077812, -1236089842, 89005715, 108223299,
						-676169235, -544144896, 484041128, 838765078, 1055754667, 131017406,
						-2109559651, -304234600, -701702703, -363897067, -744215962, 2008928915,
						-1304272704, -226750691, 362055188, -714623377, -1459438943, 443133499,
						-827475069, -476460619
			},
			//q
			new int[] { -252361532, 413844020, -159125453, 1360750018, 374449671, -1948635799,
						-1147178200, 1733304649
			},
			//g
			new int[] { 1808534351, -1380743012, 503754194, 1019255690, -1225990433, 1945126450,
						1499391013, 382639, 1599790660, -887216410, 641492771, 1204789871,
						-1634495640, 510358935, 863522014, 1572706836, -1550620193, -643848100,
						-1060044223, -1006566589, -213216967, 980446449, 645385210, 525831531,
						1828448417, 606928073, 1262183738, 1198396510, 945996172, -1006708699,
						2097084236, -618636303
			}
	);			

	
	/** Default parameters we are using.  */
	public static final GOST3410Params DEFAULT_7 = new GOST3410Params(
			//p
			new int[] { -902086866, -291515293, 399807893, -1444458098, 1818482932, -347266351,
						220770059, -2009468807, -131555744, 990073607, -2068202662, 511083934,
						1213253232, -944301043, -129195040, -691963906, -1619482152, 1127362728,
						-2083683678, -1296709725, 812220455, -2056204873, -1678765964, -1499687389,
						881337520, -986213931, 1013610698, -1231151877, 674661905, -1550322417,
						1411258075, 881704543
			},
			//q
			new int[] { -890972065, -2134816912, 1259119758, -2047147863, 91923628, -1002018591,
						2132383447, 354848985
			},
			//g
			new int[] { -1104685486, -219028679, -629980655, -1201994066, 1306670762, -1883313345,
						450676012, -734506121, 2122533482, 1367423079, -1970611245, -1520668505,
						-357451142, 119100550, 2007692518, 167752831, 1805483589, -1328517757,
						-676477645, 279697495, -2082000513, 2126983784, -1230389107, 638289368,
						1213634250, 968981271, -263925280, 1346932790, -1412202043, -423656774,
						891951871, 325452207
			}
	);			

	
	/** Default parameters we are using.  */
	public static final GOST3410Params DEFAULT_8 = new GOST3410Params(
			//p
			new int[] { -1836655654, -1846751293, 101360985, -2095521114, 972405392, -1530239647,
						1471309631, -1315844859, -1980889612, -823018221, 1350830119, 341361416,
						1372486222, -181111765, -82709388, 1016035451, 286866339, 79750844,
						-1571356225, -2001789767, -1191360751, -660633373, 725080403, 374610929,
						-438586216, -1690439370, 1505266703, -1750875896, 2074029395, 399857628,
						-726677808, -1487609223
			},
			//q
			new int[] { -916002381, -1195913768, 804321338, -126863677, -1891490930, -989165716,
						-745479107, 1739981119
			},
			//g
			new int[] { 2124165270, 1735348707, -1292269492, -257154730, 2006226676, 283134414,
						-672842357, 2069575275, 442501349, 426116517, 1586086681, 229373963,
						-1626250295, 2046611843, 685434345, 76026291, 1880128439, 1902084617,
						465165838, 871247853, 1649755983, -2023097115, -352653583, -883281184,
						-708394256, -66374585, 120145909, -1262254234, 1771283251, -66693490,
						1397413229, 590927657
			}
	);			

	
	/** Default parameters we are using.  */
	public static final GOST3410Params DEFAULT_9 = new GOST3410Params(
			// p
			new int[] { -1315699862, -837545059, 920011413, -1368633092, 1266509272, -1287622381,
						1724552179, -2090518264, -295470108, 671423878, 1629909165, 2067803145,
						-1205798281, -640013880, 286950550, -630446566, 1408050478, 1300916642,
						58123949, -616833837, 829725257, 437799823, -630356797, 485515153,
						431353141, 611230806, 763728523, -1592563059, 240811612, 1984669840,
						539599155, 1818434077
			},
			// q
			new int[] { -1777204105, -552650602, 1653501770, -1999094637, 541860111, -228410165,
						2108572931, 1427264089
			},
			// g
			new int[] { 1058543365, 732591512, -29470897, -976882154, -517812231, -338125064,
						499633803, -177420725, 1129868416, -238750355, -713977891, 1982860259,
						913850969, -903501090, 1514684260, -1070980913, 1242626497, -1983630370,
						-30289309, -423004602, 1621570028, -890456244, -2105987017, 837341033,
						542885694, 1517338105, 1046197889, -625676615, -952907093, 795294791,
						1578027666, 489257006
			}
	);			
	
	private final int[] p;
	private final int[] q;
	private final int[] g;
	private int[][] precomp = null;	
	/**
	 * The cache maps each value to its single shared instance. Callers that pass equal p, q and a
	 * receive the same object, so optimization data set on one is seen by all.
	 */
	private static Hashtable cache = new Hashtable();
			
	static {
		// The built-in sets are cached before any lookup, so they are never run through validate.
		cache.put(DEFAULT_1, DEFAULT_1);
		cache.put(DEFAULT_2, DEFAULT_2);
		cache.put(DEFAULT_3, DEFAULT_3);
		cache.put(DEFAULT_4, DEFAULT_4);
		cache.put(DEFAULT_5, DEFAULT_5);
		cache.put(DEFAULT_6, DEFAULT_6);
		cache.put(DEFAULT_7, DEFAULT_7);
		cache.put(DEFAULT_8, DEFAULT_8);
		cache.put(DEFAULT_9, DEFAULT_9);
	}
	
	/** 
	 * The private constructor.
	 * 
	 * @param p_ (It should be 2^509 < p < 2^512 or 2^1020 < p < 2^1024)
	 * @param q_ (It should be 2^254 < q < 2^256)
	 * @param g_ (1 < g < p - 1)
	 */
	private GOST3410Params(final int[] p_, final int[] q_, final int[] g_){
		p = f.a(p_);
		g = f.a(g_);
		// q is right-aligned in 32 words. The 8 given words fill slots 24 to 31, and the leading
		// slots stay 0.
		q = new int[32]; System.arraycopy(q_, 0, q, 32-q_.length, q_.length);		
	}		
	
	/** 
	 * The private constructor.
	 * 
	 * @param p_ It should be 2^509 < p < 2^512 or 2^1020 < p < 2^1024.
	 * @param q_ It should be 2^254 < q < 2^256.
	 * @param g_ 1 < g < p - 1.
	 * @throws IllegalArgumentException if the byte lengths of the parameters don't fit these conditions
	 */
	private GOST3410Params(final byte[] p_, final byte[] q_, final byte[] g_) throws IllegalArgumentException {
		int pl, ql, gl;
		// The length measure of p must be 64 or 128 and q's must be 32, matching the size
		// conditions in the messages. a may be no longer than p.
		if (((pl = f.b(p_)) == 64) || (pl == 128)) {
			gl = f.b(g_);
			if (gl > pl) {
				throw new IllegalArgumentException("condition 1 < \u0430 < \u0440-1 is not met");
			}
			if ((ql = f.b(q_)) != 32) {
				throw new IllegalArgumentException("condition 2^254 < q < 2^256 is not met");				
			}
			// All three values are stored in 32 words, whatever the length of p.
			p = f.c(p_, 32);
			g = f.c(g_, 32);		
			q = f.c(q_, 32);		
		} else {
			throw new IllegalArgumentException("condition 2^509 < p < 2^512 || 2^1020 < p < 2^1024 is not met");
		}
	}	
	
	/** 
	 * Gets instance of GOST3410Params class.
	 * 
	 * Creates instance of GOST3410Params class
	 * 
	 * @param p It should be 2^509 < p < 2^512 or 2^1020 < p < 2^1024.
	 * @param q It should be 2^254 < q < 2^256.
	 * @param g 1 < g < p - 1.
	 * @throws IllegalArgumentException if p or q is not prime, q doesn't divide p - 1,
	 * a^q mod p != 1 or a size condition is not met
	 */
	public static final GOST3410Params getParams(final byte[] p, final byte[] q, final byte[] g) throws IllegalArgumentException {
		Object res; 
		// The length checks run in the constructor, so badly sized input throws before the cache
		// is consulted.
		GOST3410Params instance = new GOST3410Params(p, q, g);
		// Full validation, including the primality tests, runs only for values not yet cached. A
		// cache hit returns the earlier instance.
		if ((res = cache.get(instance)) == null) {
			instance.validate();
			cache.put(instance, instance);			
			return instance;
		}
		return (GOST3410Params) res;
	}	
	
	/**
	 * Generates new instance of {@link GOST3410Params} using provided PRNG.
	 * 
	 * @param prng Pseudo Random Number Generator used to generate parameters.
	 * @param bitlen 0 to generate with 16-bit words, any other value for 32-bit words.
	 * @return Generated GOST3410Params object.
	 */
	public static final GOST3410Params generateParams(final SecurePRNG prng, final int bitlen) {
		final int[] t = new int[]{0};
		final int[] c = new int[]{0};		
		byte rndBits[] = new byte[]{0};
		final int[] p = new int[32];
		final int[] p1 = new int[32];
		final int[] q = new int[8];
		final int[] y = new int[32];
		final int[] g = new int[32];
		final int w = (bitlen==0) ? 16 : 32; //bit length of working word
		int llp, llq; //lengths of p and q in bits
        prng.nextBytes(rndBits);
        // Two random bits choose p's length from 1021 to 1024 bits, and a third bit chooses q's
        // length as 255 or 256.
        llp = 1021 + (rndBits[0] & 3);
        llq = 255 + ((rndBits[0] >> 2) & 1);
        // The seed and the additive constant must be nonzero. With 16-bit words they are also cut
        // to 16 bits, to fit the w-bit seed arithmetic.
        do {
        	prng.a(t); if (w == 16) { t[0] &= 0xffff; }
        } while( t[0] == 0 );
        do {
        	prng.a(c); if (w == 16) { c[0] &= 0xffff; }
        } while( c[0] == 0 );   		
        generatePrime(t[0], c[0], llp, llq, w, p, q);
        System.arraycopy(p, 0, p1, 0, 32);
        l.a(p1, -2);
        l pc = new l(32);
        do {
            pc.a(prng, p1, y);
            l.a(y, 1);
        } while(!tryGenerator(p, q, y, g) );
		GOST3410Params params = new GOST3410Params(p, q, g);
		Object res; 
		// Generated parameters join the same shared cache. An equal entry already present is
		// returned in place of the new object.
		if ((res = cache.get(params)) == null) {
			cache.put(params, params);
		} else {
			params =(GOST3410Params) res;
		}
		return params;
	}	
	
	/**
	 * Returns parameter p, as defined in GOST 3410 standard.
	 * 
	 * Returns parameter p, as defined in GOST 3410 standard. This parameter
	 * should be 2^509 < p < 2^512 or 2^1020 < p < 2^1024.
	 * 
	 * @return parameter p, as defined in GOST 3410 standard.
	 */
	public final byte[] getP() {
		// The output length follows p's own length, so a 512-bit p gives half as many bytes as a
		// 1024-bit one. a is returned at that same length.
		return f.a(p, 4*f.b(p));
	}
	
	/**
	 * Returns parameter q, as defined in GOST 3410 standard.
	 * 
	 * Returns parameter q, as defined in GOST 3410 standard. This parameter
	 * should be 2^254 < q < 2^256.
	 * 
	 * @return parameter q, as defined in GOST 3410 standard.
	 */
	public final byte[] getQ() { 
		return f.a(q, 32);
	}		

	/**
	 * Returns parameter a, as defined in GOST 3410 standard.
	 * 
	 * Returns parameter a, as defined in GOST 3410 standard. This parameter
	 * should be 1 < a < p - 1.
	 * 
	 * @return parameter, as defined in GOST 3410 standard.
	 */
	public final byte[] getA(){
		return f.a(g, 4*f.b(p));
	}
	
	final int[] pWords(){return p;}
	final int[] qWords() {return q;}
	final int[] gWords() {return g;}
	/**
	 * This is synchronized to pair with the setters, so a reader never sees precomp mid-update.
	 */
	final synchronized int[][] getPrecomp() {return precomp;}	
	
	/**
	 * Sets optimization data of desired level.
	 * 
	 * Sets optimization data of desired level. This data could
	 * considerably speed up computations.
	 *  
	 * @param level the level of optimization.
	 */
	public final synchronized void setOptLevel(final int level) {
		int precompScope;
		// A level that maps to 0 drops any existing optimization data.
		if ((precompScope = f.a(level)) != 0) {
			final b pc = new b(p, true);
			final int[] t = new int[32];
			pc.a(g, t);
			this.precomp = pc.a(t, precompScope);
		} else {
			this.precomp = null;
		}
	}	
	
	/**
	 * Sets optimization data for computations.
	 * 
	 * Sets optimization data for computations. This data could
	 * considerably speed up computations. Corresponds data for
	 * fixed value of <code>a</code> in current GOST3410Params object
	 * will be needed.
	 *  
	 * @param data precomputed data.
	 */	
	public final synchronized void setOptData(final byte[] data) throws IllegalArgumentException {
		if (data != null) {
			final b pc = new b(p, true);
			final int[] t = new int[32];
			final int[][] t_precomp = pc.a(data);
			pc.a(g, t);
			// Supplied data is kept only if its entry at index 1 matches the value derived from
			// this a. Otherwise precomp is left as it was.
			if (l.d(t, t_precomp[1])) {
				this.precomp = t_precomp;
			} else {
				throw new IllegalArgumentException("precomputations are not for current GF(p) element a");
			}
		} else {
			this.precomp = null;
		}
	}
	
	public final synchronized byte[] getOptData() {
		// null means no optimization data is set.
		return this.precomp != null ? b.a(p, precomp) : null;
	}		
	
    public final boolean equals(final Object obj) {
        if (this == obj) {
			return true;
		}
        if (!(obj instanceof GOST3410Params)) {
			return false;
		}
        GOST3410Params tmp = (GOST3410Params) obj;
        if (!l.d(this.p, tmp.p)) {
			return false;
		}
        if (!l.d(this.q, tmp.q)) {
			return false;
		}
        if (!l.d(this.g, tmp.g)) {
			return false;
		}
        return true;
    }
	
	/**
	 * Only p, q and a feed equals and hashCode, so the cache treats objects with different
	 * optimization data as one key.
	 */
	public final int hashCode(){
		return 31*(31*l.c(p) + l.c(q)) + l.c(g);
	}	
	
	/**
	 * Checks the parameters against the conditions of GOST 3410.
	 */
	private void validate() throws IllegalArgumentException {
		b pc = new b(p);
		l ops = pc.a;
		//check p
		int l_p, l_q;
		// The accepted bit lengths of p are 510 to 512 or 1021 to 1024.
		if (((l_p = l.b(p)) > 509) && (l_p <= 1024) && ((l_p <= 512) || (l_p > 1020))) {
			if (!l.a(p)) {
				throw new IllegalArgumentException("parameter p is not prime");
			}
		} else {
			throw new IllegalArgumentException("condition 2^509 < p < 2^512 || 2^1020 < p < 2^1024 is not met");
		}
		// check a
		int[] t = new int[32];
		ops.b(p, ops.b, t);
		// a must have more than one bit and be below the bound computed into t.
		if ((l.b(g) > 1) && (l.c(g,  t) < 0)) {
			// q must be exactly 255 or 256 bits long.
			if (((l_q = l.b(q)) != 255) && (l_q != 256)) {
				throw new IllegalArgumentException("condition 2^254 < q < 2^256 is not met");
			}
			if (!l.a(q)) {
				throw new IllegalArgumentException("parameter q is not prime");
			} else {
				int[] tq = new int[32];
				int[] t2 = new int[64];
				// The bound is widened to 64 words so it can be divided by q, and the remainder is
				// compared at the next check.
				f.a(t, t2);
				ops.a(t2, q, null, tq);
				if (!l.d(tq, ops.a)) {
					throw new IllegalArgumentException("parameter q doesn't divide p - 1");
				} else {
					int[] ta = new int[32];
					// For valid parameters, a raised to q must come back to 1.
					pc.e(g, q, ta);
					if (!l.d(ta, ops.b)) {
						throw new IllegalArgumentException("condition a^q (mod p) = 1 is not met");
					}
				}
			}
		} else {
			throw new IllegalArgumentException("condition 1 < a < p - 1 is not met");
		}
	}
	
	/**
	 * Helper method for parameters generation.
	 * 
	 * Generates a prime of the given bit length from the seed.
	 * 
	 * @param x seed (as 1 element array), updated on return.
	 * @param c additive constant of the seed sequence.
	 * @param len length in bits
	 * @param w word bitlength
	 * @param r receives the generated prime (or NULL if it isn't needed).
	 * @param s receives the lower 16 words of the prime of the previous step (or NULL if it isn't needed).
	 */
	private static void expandSeed(int[] x, int c, int len, int w, int[] r, int[] s) {
		final int[] b = new int[32];
		b[31] = 1;
		final int[] b2 = new int[32];
		b2[31] = 2;
		final l ops = new l(32);
		final int[] l_ = new int[7];
		final int z[] = new int[64];
		final int t[] = new int[32];
		final int p[] = new int[32];
		final int h[] = new int[64];
		final int r1[] = new int[32];
		final int z_[] = new int[64];
		final int r_[] = new int[32];
		final int pw1[] = new int[32];
		final int pw2[] = new int[32];
		final long A = (w == 16) ? ((long) 19381) : ((long)97781173);
		int i = 0, j = 0, mi = 0, seed = 0, line = 1;
		// The switch is a step-numbered state machine and every case falls through on purpose, so
		// one pass runs from the entry step onward. Setting line and calling continue jumps back
		// to an earlier step, and line 15 ends the loop.
		while(line != 15) {
			switch (line) {
				case 1: seed = x[0]; 
				// This builds the chain of target lengths by halving len until it reaches w or
				// below. For example, len 512 with w 32 gives 512, 256, 128, 64, 32. With len 1024
				// and w 16 it gives seven entries, which exactly fills l_.
				case 2: l_[0] = len; for (i = 0; l_[i] > w; i++) { l_[i + 1] =  l_[i] >> 1; } 
				// The smallest prime, for length l_[i], is found by stepping t by 2 from a
				// starting value until the test passes. It is written to the low half of z.
				case 3: l.b(b, l_[i] - 1, t);
						t[31]++;
						while(l.a(t) == false) {
							ops.a(b2, t, t);
						}
						System.arraycopy(t, 0, z, 32, 32);
				// Work now climbs back up the chain, from the second-smallest length toward len.
				case 4: mi = i - 1;
				case 5: //t:=z_mi
						System.arraycopy(z, 32, t, 0, 32);
						// j is the number of w-bit seed words that cover l_[mi] bits. For example,
						// 512 bits with w 16 gives j = 32.
						j = (l_[mi] + w - 1)/w;
				case 6:
				case 7:
				case 8: {
					int l1 = 32/w;
					for(int k = h.length - 1; k >= 0; k--) { h[k] = 0; }
					for(int k = 0; k < j; k++) {
						// Each int holds 32/w seed words, filled from the least significant end of
						// h. With w 16, seeds 0 and 1 share h[63].
						h[63 - k/l1] |= seed << ((k % l1)*w);
						// This is a linear congruential step modulo 2^w, so every seed stays below
						// 2^w. Seeds are used in sequence and are never reused.
						seed = (int)((A*seed + c) & ((1L << w) - 1L));
					}
				}
				case 9: {
					int i1;
					l.b(b, l_[mi] - 1, r1);
					i1 = ops.a(r1, t, r1);
					i1 += ops.b(r1, b, r1);
					for(int k = 0; k < 31; k++) { z_[k] = 0; }
					z_[31] = i1;
					System.arraycopy(r1, 0, z_, 32, 32);
					ops.a(z_, t, z_, null);
					System.arraycopy(z_, 32, r1, 0, 32);
					ops.a(h, t, h, null);
					l.a(h, 0, j*w - (l_[mi] - 1), h);
					System.arraycopy(h, 32, r_, 0, 32);
					ops.a(r1, r_, r1);
					// r1 is kept even. An odd value is moved up by one, so that t * r1 + 1 is odd.
					if ((r1[31] & 1) == 1) { ops.a(r1, b, r1); }
				}
				case 10: 
				case 11: {
					// z := t * r1 + 1
					ops.c(t, r1, z);
					// This adds 1 to the product, carrying from the least significant word z[63]
					// upward for as long as a word wraps.
					long carry = 1;
					i = 63;
					while(carry == 1) {
						long sum64 = carry + (z[i] & 0xffffffffL);
						z[i] = (int)sum64;
						carry = (sum64 >>> 32);
						i--;
					}
				}
				// If the candidate exceeds the target bit length, new seed words are drawn from
				// step 6 and r1 is rebuilt.
				case 12: if (l.b(z) > l_[mi]) {
							line = 6;
							continue;
						 }
						 System.arraycopy(z, 32, r_, 0, 32);
				case 13: {
						 	 b pc = new b(r_, false);
							 System.arraycopy(z, 32, p, 0, 32); ops.b(p, b, p);
							 pc.e(b2, p, pw1); //calculating 2^(p-1) mod p
							 pc.e(b2, r1, pw2);
							 // The candidate is accepted only when 2^(z-1) is 1 and 2^r1 is not 1.
							 // Otherwise r1 grows by 2 and the product is recomputed from step 11.
							 if (!l.d(pw1, b) || l.d(pw2, b)) {
								 ops.a(r1, b2, r1);
								 line = 11;
								 continue;
							 }
							 // The accepted prime stays in z and becomes the factor t for the next
							 // larger length once step 5 runs again.
							 mi--;
							 break;
						 }
				case 14: break;
				default: continue;
			}
			// This repeats step 5 until the prime of length len is found, because mi becomes
			// negative after the last accepted value.
			line = (mi >= 0) ? 5 : 15;
		}
		// The advanced seed is handed back so that the next call continues the same sequence
		// rather than restarting it.
		x[0] = seed;
		if (r != null){ System.arraycopy(z, 32, r, 0, 32); }
		// s receives the lower 16 words of t, which is the prime of the previous length, not the
		// final one.
		if (s != null){ System.arraycopy(t, 16, s, 0, 16); }
	}	
	
	/**
	 * Helper method for parameters generation.
	 * 
	 * Generates parameters p and q of desired bitlengths.
	 * 
	 * @param t seed.
	 * @param c additive constant of the seed sequence.
	 * @param ld length in bits of parameter p.
	 * @param lq length in bits of parameter q.
	 * @param w word bitlength.
	 * @param p result parameter p.
	 * @param q result parameter q.
	 */	
	private static void generatePrime(int t, int c, int ld, int lq, int w, int[] p, int[] q) {
		final int A = (w == 16) ? 19381 : 97781173;
		final int b = (w == 16) ? 64 : 32;
		int[] x1 = new int[32];
		int z[] = new int[64];
		int[] s0 = new int[32];
		int[] s1 = new int[32];
		int[] s2 = new int[32];
		int[] b1 = new int[32];
		int[] b2 = new int[32];
		b1[31] = 1; b2[31] = 2;
		int z_[] = new int[64];
		int z1[] = new int[64];
		int[] r1 = new int[32];
		int[] pw1 = new int[32];
		int[] pw2 = new int[32];
		final l ops16 = new l(16);
		final l ops32 = new l(32);
		int line = 1;
		int[] temp1 = new int[32];
		int[] r = new int[32];
		while(line != 11) {
			switch (line) {
				case 1: {
							final int[] vec_t = new int[]{t};
							expandSeed(vec_t, c, lq, w, s0, null);
							t = vec_t[0];
						}
				case 2: {
							final int[] vec_t = new int[]{t};
							// This is a second, 512-bit expansion from the continued seed. Its low
							// 16 words are multiplied with those of the lq-bit result to form s1.
							expandSeed(vec_t, c, 512, w, s2, null); //H_512
							t = vec_t[0];
							final int[] h0 = new int[16];
							final int[] h1 = new int[16];
							System.arraycopy(s0, 16, h0, 0, 16);
							System.arraycopy(s2, 16, h1, 0, 16);
							ops16.c(h0, h1, s1);
				}
				case 3:
				case 4:
				case 5: {
							 int l1 = 32/w;
							 for(int i = 0; i < z.length; i++) { z[i] = 0; }
							 for(int i = 0; i < b; i++) {
							 	// This packs b seed words into z the same way expandSeed does.
							 	// Both 64 × 16 and 32 × 32 give 1024 bits.
							 	z[63 - i/l1] |= (int)((long)t << ((i % l1)*w));
								t = (int)((A*t + c) & (((long)1<<w) - 1));
							 }
				}
				case 6: 
				case 7: {
							 int i1;
							 l.b(b1, ld - 1, x1);
							 i1 = ops32.a(x1, s1, x1);
							 i1 += ops32.b(x1, b1, x1);
							 for(int i = 0; i < z_.length; i++) { z_[i] = 0; } 
							 z_[31] = i1;
							 System.arraycopy(x1, 0, z_, 32, 32);
							 ops32.a(z_, s1, z_, null);
							 System.arraycopy(z_, 32, x1, 0, 32);
							 ops32.a(z, s1, z, null);
							 // The shift keeps the random part within ld bits, so x1 lands roughly
							 // in the upper half of the range below 2^ld.
							 l.a(z, 0, 1024 - ld + 1, z);
							 int[] tmp_array = new int[32];
							 System.arraycopy(z, 32, tmp_array, 0, 32);
							 ops32.a(x1, tmp_array, x1);
							 // x1 is forced even so that s1 * x1 + 1 is odd.
							 if ((x1[31] & 1) == 1) {
							 	ops32.a(x1, b1, x1);
							 }
				}
				case 8: {
							 // z1 := s1 * x1 + 1
							 ops32.c(s1, x1, z1);
							 System.arraycopy(z1, 32, temp1, 0, 32);
							 // The 1 is added to the low half only. If that addition reports a
							 // carry, it is added to the full 64-word product instead.
							 if (ops32.a(temp1, b1, temp1) == 0) {
								System.arraycopy(temp1, 0, z1, 32, 32);
							 } else {
							 	ops32.a(z1, b1, z1);
							 }
							 break;
				}
				case 9: break;
				case 10: {
							 System.arraycopy(z1, 32, r, 0, 32);
							 b pc = new b(r);
							 System.arraycopy(z1, 32, r1, 0, 32);
							 ops32.b(r1, b1, r1); //h1=q1-1
							 pc.e(b2, r1, pw1);
							 pc.e(b2, x1, pw2);
							 // This is the acceptance test. 2^(z1-1) must equal 1 while 2^x1 must
							 // not. On success, q is taken from the last 8 words of s0.
							 if (l.d(pw1, b1) && !l.d(pw2, b1)) {
								 System.arraycopy(z1, 32, p, 0, 32);
								 System.arraycopy(s0, s0.length - 8, q, 0, 8);
								 line = 11;
								 continue;
							 }
							 // On failure, x1 advances by 2 and the product is rebuilt at step 8
							 // without drawing new seed words.
							 ops32.a(x1, b2, x1);
							 line = 8;
							 continue;
				}
				// line is only ever set to 1, 3, 8, 10 or 11 here, so this case marks a broken
				// state.
				default: throw new IllegalStateException("Incorrect 'line' variable. How did this happened?");
			}
			// If the candidate is longer than ld bits, fresh seed words are drawn from step 3.
			// Otherwise it goes to the primality check at step 10.
			line = (l.b(z1) > ld) ? 3 : 10;
		}		
	}	
	
	/**
	 * Helper method for parameters generation.
	 * 
	 * Performs checks for every generated value of parameter a.
	 */	
	private static boolean tryGenerator(int[] p, int[] q, int[] y, int[] g) {
		b pc = new b(p, false);
		final l ops32 = new l(32);
		final l ops16 = new l(16);
		final int t[] = new int[32];
		final int x[] = new int[16];
		final int d[] = new int[32];
		d[31] = 1;
		System.arraycopy(q, 0, x, x.length - q.length, q.length);
		ops32.b(p, d, t); //get p-1
		// x holds q right-aligned in 16 words so that the division lines up with t.
		ops16.a(t, x, t, null); //t:=(p-1)/q
		pc.e(y, t, g);
		// A result of 1 is rejected, since it would not be a usable value for a.
		if (l.d(g, d)) {
			return false;
		} else {
			return true;
		}
	}	
}
