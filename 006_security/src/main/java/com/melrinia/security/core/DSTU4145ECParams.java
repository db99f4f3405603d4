/*
 * Holds elliptic-curve domain parameters over GF(2^m) and builds, checks and shares them. A
 * parameter set pairs a CurveSpec (field polynomial or normal-basis degree, coefficients a and b,
 * base point order n) with a base point and that point's byte encodings. The public getParams
 * factories build a CurveSpec, check it unless an equal spec is already registered, attach the
 * base point and pass the result to intern. intern returns an equal registered set, or validates
 * the new one and adds it to the static registry that the static block fills with the predefined
 * sets. For normal-basis curves, arithmetic uses polynomial-basis words converted through
 * CurveSpec's lazily built tables, while the byte getters return the encodings as supplied.
 */
package com.melrinia.security.core;

import com.melrinia.security.cipher.LongArrayBits;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A parameter set is a shared CurveSpec plus a base point kept in two forms: a LongProjectivePoint
 * used in arithmetic, which also holds any precomputed multiples, and fixed-width byte encodings
 * used for output, equality and validation.
 */
public final class DSTU4145ECParams {

/* curves in polynomial basis */

/* 163-bit */
private static final CurveSpec spec163 = 
	new CurveSpec(
		new int[] {163, 7, 6, 3, 0},							// field polynomial
		1,														// a
		new long[] {25759385670L, 3039305367783998354L, 
					6801431705480944929L},						// b
		new int[] {4, 0, 0, 179905, 736241197, 968683853});		// n
/**
 * Coordinates are long words with the most significant word first; a 163-bit field needs (163 +
 * 63) >>> 6 = 3 words, matching the three longs in each coordinate.
 */
private static final LongProjectivePoint basePoint1 = 
		new LongProjectivePoint(
		new long[] {30828560275L, -6252471286329572945L, 
					-111314159704734688L},						// basePointX
		new long[] {575315001L, 5153573279446441311L, 
					5384072195163291035L});						// basePointY
/**
 * The "Std" point is paired with the same spec163 as basePoint1, so both parameter sets end up
 * registered under one spec key.
 */
private static final LongProjectivePoint basePointStd1 = 
		new LongProjectivePoint(
		new long[] {12397862749L, -2932712505693953166L, 
					3015996283523965886L},						// altBasePointX
		new long[] {15073214602L, -8335644244332717616L, 
					4607428764749361722L});						// altBasePointY

/* default curve parameters */
public static final DSTU4145ECParams DEFAULT_STD_1 = 
		new DSTU4145ECParams(spec163, basePointStd1, null);
/**
 * A null alternate point makes the constructor derive the byte encodings from basePoint1 itself,
 * so the stored point and its bytes describe the same coordinates.
 */
public static final DSTU4145ECParams DEFAULT_1 = 
		new DSTU4145ECParams(spec163, basePoint1, null);

/* 167-bit */
private static final CurveSpec spec167 = 
		new CurveSpec(
		new int[] {167, 6, 0},									// field polynomial
		1,														// a
		new long[] {476268391203L, 581375153209969161L, 
					3526780515086663084L},						// b
		new int[] {63, -1, -1, -20178, -1127753742, 
					-1611173857});								// n
/**
 * Like the other predefined points, this one is used without validation: the private
 * three-argument constructor performs no checks.
 */
private static final LongProjectivePoint basePoint2 = 
		new LongProjectivePoint(
		new long[] {7523676952L, 1752969445768858635L, 
					-1772594148711036693L},						// basePointX
		new long[] {453603315472L, 1525851118544520018L, 
					-8219602391391431060L});					// basePointY
private static final LongProjectivePoint basePointStd2 = 
		new LongProjectivePoint(
		new long[] {524512809848L, 7667406025247492669L, 
					3509045187187952980L},						// altBasePointX
		new long[] {409262040696L, 2021771778737657561L, 
					-8154833770284476136L});					// altBasePointY

/* default curve parameters */
public static final DSTU4145ECParams DEFAULT_STD_2 = 
		new DSTU4145ECParams(spec167, basePointStd2, null);
public static final DSTU4145ECParams DEFAULT_2 = 
		new DSTU4145ECParams(spec167, basePoint2, null);

/* 173-bit */
private static final CurveSpec spec173 = 
		new CurveSpec(
		new int[] {173, 10, 2, 1, 0},							// field polynomial
		0,														// a
		new long[] {18165409514649L, -2652688973583448773L, 
					-4960838772926957607L},						// b
		new int[] {2048, 0, 0, 1612622, 1734372920, 633022513});// n
private static final LongProjectivePoint basePoint3 = 
		new LongProjectivePoint(
		new long[] {7435025588362L, -8454918793609104977L, 
					7758116407448570824L},						// basePointX
		new long[] {7586171245375L, -1212000065851086614L, 
					-8079133565273891640L});					// basePointY
private static final LongProjectivePoint basePointStd3 = 
		new LongProjectivePoint(
		new long[] {5309022182348L, 7975294692401229741L, 
					6231453021204875722L},						// altBasePointX
		new long[] {18370057545801L, -5605636427786091893L, 
					-576640948178939487L});						// altBasePointY

/* default curve parameters */
public static final DSTU4145ECParams DEFAULT_STD_3 = 
		new DSTU4145ECParams(spec173, basePointStd3, null);
public static final DSTU4145ECParams DEFAULT_3 = 
		new DSTU4145ECParams(spec173, basePoint3, null);

/* 179-bit */
private static final CurveSpec spec179 = 
		new CurveSpec(
		new int[] {179, 4, 2, 1, 0},							// field polynomial
		1,														// a
		new long[] {1309383147726403L, 8011772745012691427L, 
					3243744318170511120L},						// b
		new int[] {262143, -1, -1, -4619882, 70647386, 
					-1237174545});								// n
private static final LongProjectivePoint basePoint4 = 
		new LongProjectivePoint(
		new long[] {758717990850524L, -4243295705922133221L, 
					-927135247279043711L},						// basePointX
		new long[] {1178362820198616L, 3250430202400681434L, 
					3726985072667246381L});						// basePointY
private static final LongProjectivePoint basePointStd4 = 
		new LongProjectivePoint(
		new long[] {1893389059573323L, 3157706983751582107L, 
					-6226993501537796861L},						// altBasePointX
		new long[] {668211921388252L, -1439374516814706774L, 
					-69391783421003106L});						// altBasePointY

/* default curve parameters */
public static final DSTU4145ECParams DEFAULT_STD_4 = 
		new DSTU4145ECParams(spec179, basePointStd4, null);
public static final DSTU4145ECParams DEFAULT_4 = 
		new DSTU4145ECParams(spec179, basePoint4, null);

/* 191-bit */
private static final CurveSpec spec191 = 
		new CurveSpec(
		new int[] {191, 9, 0},									// field polynomial
		1,														// a
		new long[] {8919500150063247044L, -3059898479858318849L, 
					2873375895962188803L},						// b
		new int[] {1073741824, 0, 0, 1772583370, -1042629529, 
					-1997060273});								// n
private static final LongProjectivePoint basePoint5 = 
		new LongProjectivePoint(
		new long[] {8160826777643712330L, 8724218851934910901L, 
					-4396359349787987671L},						// basePointX
		new long[] {3009563808046237207L, -1160362797140568326L, 
					-7632530937924089638L});					// basePointY

/* default curve parameters */
public static final DSTU4145ECParams DEFAULT_STD_5 = 
		new DSTU4145ECParams(spec191, basePoint5, null);
/**
 * DEFAULT_STD_5 and DEFAULT_5 are built from the same spec and the same point object, so they
 * compare equal and share the precomputation attached to basePoint5.
 */
public static final DSTU4145ECParams DEFAULT_5 = 
		new DSTU4145ECParams(spec191, basePoint5, null);

/* 233-bit */
private static final CurveSpec spec233 = 
		new CurveSpec(
		new int[] {233, 9, 4, 1, 0},							// field polynomial
		1,														// a
		new long[] {452912566421L, 7445915591711286434L, 
					2005596026949044739L, 2786201423598406956L},// b
		new int[] {256, 0, 0, 0, 1304948, -416314775, 
					570629414, 63955159});						// n
private static final LongProjectivePoint basePoint6 = 
		new LongProjectivePoint(
		new long[] {264924913652L, -2322681505689660446L, 
					5900192019285315862L, -5110986252971857284L},// basePointX
		new long[] {581885447049L, -8251395032409564860L, 
					-1788662688025962911L, -1091157134779302659L});// basePointY
private static final LongProjectivePoint basePointStd6 = 
		new LongProjectivePoint(
		new long[] {274033092278L, -3605065938739793061L, 
					4337377783954404135L, 2940854880402603670L},// altBasePointX
		new long[] {672845363859L, 5500266157265209979L, 
					-4982847904431356595L, 3656372720593898805L});// altBasePointY

/* default curve parameters */
public static final DSTU4145ECParams DEFAULT_STD_6 = 
		new DSTU4145ECParams(spec233, basePointStd6, null);
public static final DSTU4145ECParams DEFAULT_6 = 
		new DSTU4145ECParams(spec233, basePoint6, null);

/* 257-bit */
private static final CurveSpec spec257 = 
		new CurveSpec(
		new int[] {257, 12, 0},									// field polynomial
		0,														// a
		new long[] {1L, -3534036590213634690L, 
					1799532024991851412L, -30357785459009658L, 
					2278516206172618256L},						// b
		new int[] {0, 0, -2147483648, 0, 0, 0, 1733894458, 
					-243078777, -740198636, -1870838003});		// n
/**
 * A 257-bit field needs (257 + 63) >>> 6 = 5 words, so the leading word of each coordinate holds
 * at most one significant bit, here 0 or 1.
 */
private static final LongProjectivePoint basePoint7 = 
		new LongProjectivePoint(
		new long[] {0L, -1311470187853955981L, -1839655875665586691L, 
					3668058240778757893L, -5589039563345877244L},// basePointX
		new long[] {1L, -6139909388483018067L, 379931803445732198L, 
					-5471570491003560658L, 7919429548838331066L});// basePointY
private static final LongProjectivePoint basePointStd7 = 
		new LongProjectivePoint(
		new long[] {0L, 3038222346454211436L, 6182639692948471296L, 
					8846355865286002211L, 3794820196264447927L},// altBasePointX
		new long[] {1L, 470296444864353348L, -6931894314853191422L, 
					-1837138160269259881L, -8399163889990232849L});// altBasePointY

/* default curve parameters */
public static final DSTU4145ECParams DEFAULT_STD_7 = 
		new DSTU4145ECParams(spec257, basePointStd7, null);
public static final DSTU4145ECParams DEFAULT_7 = 
		new DSTU4145ECParams(spec257, basePoint7, null);

/* 307-bit */
private static final CurveSpec spec307 = 
		new CurveSpec(
		new int[] {307, 8, 4, 2, 0},							// field polynomial
		1,														// a
		new long[] {1006911995852390L, -5402829309042934295L, 
					5711293032152294114L, -2143426390206488432L, 
					-4771280652764354373L},						// b
		new int[] {262143, -1, -1, -1, -1, -4163134, -209560153, 
					221843387, -1517759392, 1076017079});		// n
private static final LongProjectivePoint basePoint8 = 
		new LongProjectivePoint(
		new long[] {932935682572204L, -5709635616022739520L, 
					-2188049213076069766L, -2402647930690556071L, 
					4607902369394676606L},						// basePointX
		new long[] {1755839754958344L, 3635922603701552614L, 
					-8926246934734458166L, -4105165294016827317L, 
					-1973733067087160919L});					// basePointY
private static final LongProjectivePoint basePointStd8 = 
		new LongProjectivePoint(
		new long[] {588163745094953L, 1874100631470248689L, 
					-3356317119317648888L, 8801048690450065268L, 
					4346747891724989098L},						// altBasePointX
		new long[] {1646176871698987L, 9200485277892910190L, 
					2911231712316318376L, -940446817885620290L, 
					-8988996692778421600L});					// altBasePointY

/* default curve parameters */
public static final DSTU4145ECParams DEFAULT_STD_8 = 
		new DSTU4145ECParams(spec307, basePointStd8, null);
public static final DSTU4145ECParams DEFAULT_8 = 
		new DSTU4145ECParams(spec307, basePoint8, null);

/* 367-bit */
private static final CurveSpec spec367 = 
		new CurveSpec(
		new int[] {367, 21, 0},									// field polynomial
		1,														// a
		new long[] {74751939855024L, -5213211438008838811L, 
					4919995037179144868L, -6464059461366265126L, 
					-5117991803294025305L, -7542047803949100746L},// b
		new int[] {16384, 0, 0, 0, 0, 0, 10235915, 1973680770, 
					1327645327, -762517375, 575008580, 77278537});// n
private static final LongProjectivePoint basePoint9 = 
		new LongProjectivePoint(
		new long[] {48307928502557L, -8999195072944830792L, 
					7376691107974115073L, 2645404085393465202L, 
					-1347969231203814252L, 1883317212583307067L},// basePointX
		new long[] {47082731665423L, 5119694571429024166L, 
					-8922529422575393829L, 8760675007926925415L, 
					-6946962281015851327L, 647631663117652990L});// basePointY
private static final LongProjectivePoint basePointStd9 = 
		new LongProjectivePoint(
		new long[] {55295269000466L, -1113434015070628871L, 
					6996758144416119784L, 1891525752778692153L, 
					-5332804131418497160L, -4662853762313635423L},// altBasePointX
		new long[] {1835452226372L, 8643989028859807687L, 
					-470677127696930044L, 4200106612914177022L, 
					3783493128339407290L, 2235217143667571728L});// altBasePointY

/* default curve parameters */
public static final DSTU4145ECParams DEFAULT_STD_9 = 
		new DSTU4145ECParams(spec367, basePointStd9, null);
public static final DSTU4145ECParams DEFAULT_9 = 
		new DSTU4145ECParams(spec367, basePoint9, null);

/* 431-bit */
private static final CurveSpec spec431 = 
		new CurveSpec(
		new int[] {431, 5, 3, 1, 0},							// field polynomial
		1,														// a
		new long[] {4183571369834L, 8110915231595380007L, 
					-4253282160175950401L, -465884162651410722L, 
					-7540935875217304725L, 1778409218715044145L, 
					1718866981999921907L},						// b
		new int[] {16383, -1, -1, -1, -1, -1, -1, -4574859, 
					1166018984, -1062787856, 797026954, 533442432, 
					-653493611, 285541583});					// n
private static final LongProjectivePoint basePoint10 = 
		new LongProjectivePoint(
		new long[] {20745903127946L, 8548332473486692657L, 
					-8443372187705234668L, 4161218104511804899L, 
					1077648306179453912L, 2915753318692145326L, 
					-8488678456152491673L},						// basePointX
		new long[] {41925825616072L, 5472224357555516321L, 
					-4291113112372200206L, -8372721531516316819L, 
					-5015296172375921276L, -5627841541410185489L, 
					4821084490047359556L});						// basePointY

/* default curve parameters */
public static final DSTU4145ECParams DEFAULT_10 = 
		new DSTU4145ECParams(spec431, basePoint10, null);
/**
 * Static fields initialise in textual order, so basePointStd10 must stay above DEFAULT_STD_10,
 * which reads it; DEFAULT_10 above does not depend on it.
 */
private static final LongProjectivePoint basePointStd10 = 
		new LongProjectivePoint(
		new long[] {29011337664897L, 3720373217683937934L, 
					271111015084948207L, 8284522725436709550L, 
					5314946769323469136L, 6342902427197841049L, 
					-199491242609048195L},						// altBasePointX
		new long[] {123926481027121L, -4470091190198944290L, 
					7418644050402387444L, -8240951855368488597L, 
					-8279804519764625765L, 2207128465286149602L, 
					8230087390964755897L});						// altBasePointY

/* default curve parameters */
public static final DSTU4145ECParams DEFAULT_STD_10 = 
		new DSTU4145ECParams(spec431, basePointStd10, null);

/* curves in optimal normal basis */

/* 173-bit, optimal normal basis */
private static final CurveSpec spec173b =
		new CurveSpec(
		173,																// field degree
		0,																	// a
		new long[] {4662154728217L, -847908143163680960L, 
					-2168935003778287417L},							// b
		new long[] {2125065680640L, -6435965125594972850L, 
					1438798152247354546L},							// b (converted)
		new int[] {2048, 0, 0, 1612622, 1734372920, 633022513});// n
/**
 * From here on, sets use normal-basis specs: the constructor stores basePoint11 as the arithmetic
 * point and takes the byte encodings from altBasePoint11 instead.
 */
private static final LongProjectivePoint basePoint11 = 
		new LongProjectivePoint(
		new long[] {804714930821L, -373706957287220676L, 
					349001696825350315L},							// basePointX
		new long[] {25934776894350L, -8294631180604351902L, 
					-3959631297186680211L});						// basePointY
private static final LongProjectivePoint altBasePoint11 = 
		new LongProjectivePoint(
		new long[] {32052890577958L, 5179614777339868680L, 
					8733219244801960095L},							// altBasePointX
		new long[] {3445126743377L, -3490450019702257136L, 
					-5602320302800452921L});						// altBasePointY
private static final LongProjectivePoint basePointStd11 = 
		new LongProjectivePoint(
		new long[] {33509242504179L, 2697008415233315808L, 
					8552741745172790464L},							// basePointStdX
		new long[] {25422165527938L, 3409455587612048693L, 
					2738538656602977303L});							// basePointStdY
private static final LongProjectivePoint altBasePointStd11 = 
		new LongProjectivePoint(
		new long[] {11250860650560L, -8524677370900834025L, 
					-3788017345366201770L},							// altBasePointStdX
		new long[] {387685150239L, 4612611597655149684L, 
					-1073647191812158712L});						// altBasePointStdY

/* default curve parameters */
public static final DSTU4145ECParams DEFAULT_STD_11 = 
		new DSTU4145ECParams(spec173b, basePointStd11, altBasePointStd11);
/**
 * The default and standard 173-bit normal-basis sets share spec173b but differ in both their
 * arithmetic point and their encoded point.
 */
public static final DSTU4145ECParams DEFAULT_11 = 
		new DSTU4145ECParams(spec173b, basePoint11, altBasePoint11);

/* 179-bit, optimal normal basis */
private static final CurveSpec spec179b =
		new CurveSpec(
		179,																// field degree
		1,																	// a
		new long[] {194965511326618L, -4008006912470354462L, 
					9133726709019652283L},							// b
		new long[] {272791071937994L, -5300918948997347521L, 
					-8514371675399123126L},							// b (converted)
		new int[] {262143, -1, -1, -4619882, 70647386, -1237174545});// n
private static final LongProjectivePoint basePoint12 = 
		new LongProjectivePoint(
		new long[] {1249404621361137L, -1561751894980853952L, 
					549088104053494505L},							// basePointX
		new long[] {143929457520698L, 6132096414049288573L, 
					3495083450099751507L});							// basePointY
private static final LongProjectivePoint altBasePoint12 = 
		new LongProjectivePoint(
		new long[] {980443186154724L, -7169717839296404293L, 
					-5509782622045514080L},							// altBasePointX
		new long[] {1047866338056319L, -4184335209736990000L, 
					-8007862088984343787L});						// altBasePointY
/* 179-bit, optimal normal basis, standard parameters */
private static final CurveSpec spec179c =
		new CurveSpec(
		179,																// field degree
		1,																	// a
		new long[] {453680554825776L, -9109704910930000569L, 
					-4021944904559965237L},							// b
		new long[] {1346497346613987L, 3247611880815747543L, 
					637760639757108960L},							// b (converted)
		new int[] {262143, -1, -1, -4619882, 70647386, -1237174545});// n
/**
 * This standard 179-bit point belongs to spec179c, whose b differs from spec179b, so the standard
 * and default sets sit under separate registry keys.
 */
private static final LongProjectivePoint basePointStd12 = 
		new LongProjectivePoint(
		new long[] {2151601579228969L, -8267634314937738877L, 
					-6134293612916872647L},							// basePointXS
		new long[] {801253024609098L, 5199792831360558949L, 
					-123027592338801427L});							// basePointYS
private static final LongProjectivePoint altBasePointStd12 = 
		new LongProjectivePoint(
		new long[] {315839314547728L, 5147994671223643076L, 
					-6031764368577042759L},							// altBasePointXS
		new long[] {785459512133146L, -8781615669014326837L, 
					2769194912717482812L});							// altBasePointYS

/* default curve parameters */
public static final DSTU4145ECParams DEFAULT_STD_12 = 
		new DSTU4145ECParams(spec179c, basePointStd12, altBasePointStd12);
/**
 * spec179b is used by this set alone, so its registry vector holds just one entry.
 */
public static final DSTU4145ECParams DEFAULT_12 = 
		new DSTU4145ECParams(spec179b, basePoint12, altBasePoint12);

/* 191-bit, optimal normal basis */
private static final CurveSpec spec191b =
		new CurveSpec(
		191,																// field degree
		1,																	// a
		new long[] {703562434956978037L, 4181568864200136685L, 
					-2942312864977678468L},						// b
		new long[] {6812936873063696629L, -5982784165646633813L, 
					-5934897711998410581L},						// b (converted)
		new int[] {1073741824, 0, 0, 1772583370, -1042629529, 
					-1997060273});								// n
private static final LongProjectivePoint basePoint13 = 
		new LongProjectivePoint(
		new long[] {536849980781516782L, -821235531430889300L, 
					8359519367411935273L},							// basePointX
		new long[] {7160601654226225192L, 6557464499276266343L, 
					7995552368692453866L});							// basePointY
private static final LongProjectivePoint altBasePoint13 = 
		new LongProjectivePoint(
		new long[] {2332226347509772096L, -6497968234348187218L, 
					-8630953319167827160L},							// altBasePointX
		new long[] {3168500988432211665L, 3154413269598351852L, 
					1249349618337288522L});							// altBasePointY
/* 191-bit, optimal normal basis, standard parameters */
private static final CurveSpec spec191c =
		new CurveSpec(
		191,																// field degree
		1,																	// a
		new long[] {1407124869913956074L, 8363137728400273371L, 
					-5884625729955356936L},						// b
		new long[] {4210306193157503695L, -1364921327913303534L, 
					-835220795607798943L},						// b (converted)
		new int[] {1073741824, 0, 0, 1772583370, -1042629529, 
					-1997060273});								// n
private static final LongProjectivePoint basePointStd13 = 
		new LongProjectivePoint(
		new long[] {2786426455214437072L, -8808024102873253400L, 
					5430348815391207127L},							// basePointXS
		new long[] {3368018561719442532L, -8565393709019577652L, 
					6692639060536475267L});							// basePointYS
private static final LongProjectivePoint altBasePointStd13 = 
		new LongProjectivePoint(
		new long[] {8167806599874462892L, 5394823835879389519L, 
					3094635669991818707L},							// altBasePointXS
		new long[] {6333289593158639646L, -7564393531001995107L, 
					3599815920823969470L});							// altBasePointYS

/* default curve parameters */
public static final DSTU4145ECParams DEFAULT_STD_13 = 
		new DSTU4145ECParams(spec191c, basePointStd13, altBasePointStd13);
public static final DSTU4145ECParams DEFAULT_13 = 
		new DSTU4145ECParams(spec191b, basePoint13, altBasePoint13);


/* 233-bit, optimal normal basis */
private static final CurveSpec spec233b =
		new CurveSpec(
		233,																// field degree
		1,																	// a
		new long[] {553935476010L, 8082964860140528832L, 
					1796555110089123059L, -6916437667101042034L},	// b
		new long[] {1805274951062L, -51108663090019652L, 
					-6580205870198626530L, 8292391541916039334L},	// b (converted)
		new int[] {256, 0, 0, 0, 1304948, -416314775, 570629414, 
					63955159});									// n
private static final LongProjectivePoint basePoint14 = 
		new LongProjectivePoint(
		new long[] {1845349551561L, -4873621790389368865L, 
					-2445982887412005491L, 8722632819544405998L},	// basePointX
		new long[] {1877556379216L, -5004673593013693024L, 
					2523351668532648615L, -1815067000762096945L});	// basePointY
private static final LongProjectivePoint altBasePoint14 = 
		new LongProjectivePoint(
		new long[] {920788345152L, -3939315374592451854L, 
					-5054061844035656789L, -8740432805273515369L},	// altBasePointX
		new long[] {1226881755623L, 6262833331791366741L, 
					-7308369275359788321L, -4833780698932637717L});	// altBasePointY
private static final LongProjectivePoint basePointStd14 = 
		new LongProjectivePoint(
		new long[] {2171227369008L, 867269413550830913L, 
					-3648297534105600521L, 5579328635887703380L},	// basePointXS
		new long[] {807971314437L, 4708376314533615345L, 
					7143934032251699495L, -940081227180834245L});	// basePointYS
private static final LongProjectivePoint altBasePointStd14 = 
		new LongProjectivePoint(
		new long[] {689379707599L, 477131825960081138L, 
					2130443647822944146L, -3028854452966026501L},	// altBasePointXS
		new long[] {1776742968051L, 2797644645241296191L, 
					7082512757083121569L, -4395248620806092155L});	// altBasePointYS

/* default curve parameters */
public static final DSTU4145ECParams DEFAULT_STD_14 = 
		new DSTU4145ECParams(spec233b, basePointStd14, altBasePointStd14);
public static final DSTU4145ECParams DEFAULT_14 = 
		new DSTU4145ECParams(spec233b, basePoint14, altBasePoint14);


/* 431-bit, optimal normal basis */
private static final CurveSpec spec431b =
		new CurveSpec(
		431,																// field degree
		1,																	// a
		new long[] {28008820784732L, -235283292243625747L, 
					978529442763381481L, 9100198833829690786L, 
					252207315350285149L, 7584550171307679631L, 
					-3889975028237034633L},							// b
		new long[] {89888065617888L, 7823341052057364900L, 
					3580025197933209347L, 5415278312132476291L, 
					-5368746264062219042L, -3286864284389718938L, 
					5962225172782082127L},							// b (converted)
		new int[] {16383, -1, -1, -1, -1, -1, -1, -4574859, 
					1166018984, -1062787856, 797026954, 533442432, 
					-653493611, 285541583});						// n
private static final LongProjectivePoint basePoint15 = 
		new LongProjectivePoint(
		new long[] {126241225303787L, -765524493543802367L, 
					6542714438852421330L, 8298002775257508768L, 
					662325208743273940L, 9046209792501870469L, 
					8867351730317476775L},							// basePointX
		new long[] {35084365588092L, 2518808264870374516L, 
					-3557027669384964740L, -1360846969600241672L, 
					8781867943771560120L, 3212110458701649551L, 
					-794695485477842302L});							// basePointY
private static final LongProjectivePoint altBasePoint15 = 
		new LongProjectivePoint(
		new long[] {75345787905210L, 120111690891288549L, 
					-2060541132141847866L, -1268161517300304991L, 
					7842645442550456945L, -5776446861450369194L, 
					-180974457105968465L},							// altBasePointX
		new long[] {96150130619998L, 6401231215411185250L, 
					4235400516519716712L, -753281849488054705L, 
					-2835512234462169633L, 8068708148313121588L, 
					-4243541827132738455L});						// altBasePointY
/* 431-bit, optimal normal basis, standard parameters */
private static final CurveSpec spec431c =
		new CurveSpec(
		431,																// field degree
		1,																	// a
		new long[] {92339564950592L, 8070634091209124781L, 
					2897932523621577209L, 4648007612381753062L, 
					6797044610431397638L, -4186079368562121445L, 
					-3026547563556793703L},							// b
		new long[] {89325793467220L, 4962020573602612001L, 
					7861349346540921579L, 7002510885962937315L, 
					9085991639626645842L, -5825735570324950385L, 
					-9130019144537846443L},							// b (converted)
		new int[] {16383, -1, -1, -1, -1, -1, -1, -4574859, 
					1166018984, -1062787856, 797026954, 533442432, 
					-653493611, 285541583});						// n
private static final LongProjectivePoint basePointStd15 = 
		new LongProjectivePoint(
		new long[] {115309691980509L, 2004989287802568698L, 
					3146366219732454765L, 4207000138459032926L, 
					-30031254386553457L, -251885446462662311L, 
					-5947920941928823467L},							// basePointXS
		new long[] {65074835530028L, -6648368467238498956L, 
					6450847415975530958L, 7125303489850594614L, 
					2451792278945074984L, 1466653420045072030L, 
					8031815752603019152L});							// basePointYS
private static final LongProjectivePoint altBasePointStd15 = 
		new LongProjectivePoint(
		new long[] {35322216643799L, -4097126142065161537L, 
					-3116101365131355811L, 5646537940858951147L, 
					-5367936496650633075L, 4531713582432794067L, 
					652405920895786662L},							// altBasePointXS
		new long[] {27357715870350L, -1186100796574798505L, 
					-4085706834707372542L, -7728170562911043440L, 
					4198244535946979549L, 9160727703370731930L, 
					308927514331360685L});							// altBasePointYS
/* default curve parameters */
public static final DSTU4145ECParams DEFAULT_STD_15 = 
		new DSTU4145ECParams(spec431c, basePointStd15, altBasePointStd15);
public static final DSTU4145ECParams DEFAULT_15 = 
		new DSTU4145ECParams(spec431b, basePoint15, altBasePoint15);

/* class content */
private CurveSpec curveSpec;								// curve specification
/**
 * Holds polynomial-basis coordinates even for normal-basis curves; setOptLevel and setOptData
 * attach precomputed multiples to this object.
 */
private LongProjectivePoint basePoint;						// base point
/**
 * External encoding of the coordinate, (m + 7) >>> 3 bytes wide; for normal-basis curves it stays
 * in normal basis, and equals and validate read it rather than basePoint.
 */
private byte[] baseXBytes = null;							// base point X bytes
private byte[] baseYBytes = null;							// base point Y bytes
/**
 * Filled once by getPc under the instance lock and reused on later calls.
 */
private byte[] cachedPcBytes = null;						// compressed base 
															// point (cached)
private static Hashtable specRegistry = new Hashtable();	// curve specs stored



/* registers curve to pair with parameters array */
static {
	// specRegistry is declared above this block, so it is already initialised when these calls
	// run; each call appends to the vector kept for its spec.
	registerParams(spec163, DEFAULT_1); registerParams(spec167, DEFAULT_2);
	registerParams(spec173, DEFAULT_3); registerParams(spec179, DEFAULT_4);
	registerParams(spec191, DEFAULT_5); registerParams(spec233, DEFAULT_6);
	registerParams(spec257, DEFAULT_7); registerParams(spec307, DEFAULT_8);
	registerParams(spec367, DEFAULT_9); registerParams(spec431, DEFAULT_10);
	registerParams(spec173b, DEFAULT_11); registerParams(spec179b, 
		DEFAULT_12); registerParams(spec191b, DEFAULT_13);
	registerParams(spec233b, DEFAULT_14); registerParams(spec431b, 
		DEFAULT_15);
	// The standard sets go in after the defaults, so under a shared spec they sit later in the
	// vector, and intern's backward search compares against them first.
	registerParams(spec163, DEFAULT_STD_1); registerParams(spec167, 
		DEFAULT_STD_2); registerParams(spec173, DEFAULT_STD_3); 
	registerParams(spec179, DEFAULT_STD_4); registerParams(spec191, 
		DEFAULT_STD_5); registerParams(spec233, DEFAULT_STD_6); 
	registerParams(spec257, DEFAULT_STD_7); registerParams(spec307, 
		DEFAULT_STD_8); registerParams(spec367, DEFAULT_STD_9); 
	registerParams(spec431, DEFAULT_STD_10); registerParams(spec173b, 
		DEFAULT_STD_11); registerParams(spec179c, DEFAULT_STD_12); 
	registerParams(spec191c, DEFAULT_STD_13); registerParams(spec233b, 
		DEFAULT_STD_14); registerParams(spec431c, DEFAULT_STD_15);
}

/* adds parameter set to the registry of its curve spec */
private static void registerParams(CurveSpec spec, DSTU4145ECParams params) {
	Vector params_vector;
	// Hashtable lookup goes through CurveSpec.hashCode and equals, so any spec with the same a,
	// polynomial, b bytes and order finds this vector, not just the same object.
	if((params_vector = 
			(Vector) specRegistry.get(spec)) == null) {
		params_vector = new Vector();
		params_vector.addElement(params);
		specRegistry.put(spec, params_vector);
	} else {
		params_vector.addElement(params);
	}
}

/* returns registered equal parameter set or validates and registers the given one */
private static DSTU4145ECParams intern(DSTU4145ECParams params) {
	Vector params_vector;
	if((params_vector = (Vector) specRegistry.get(
			params.curveSpec)) == null) {
		// An unseen spec gets a new vector only after validation succeeds; a failing set throws
		// IllegalArgumentException and leaves the registry untouched.
		params.validate();
		registerParams(params.curveSpec, params);
		return params;
	}
	// Searches newest first; the first set that equals the candidate is returned and the candidate
	// is dropped without being validated.
	for(int index = params_vector.size() - 1; index >= 0; index--) {
		DSTU4145ECParams params_element = 
			(DSTU4145ECParams) params_vector.elementAt(index);
		if(params.equals(params_element)) {
			return params_element;
		}
	}
	// No equal set exists under this spec, so the candidate is checked before it is appended to
	// that spec's vector.
	params.validate();
	params_vector.addElement(params);
	return params;
}

/* constructs partially initialized parameter set */
private DSTU4145ECParams(CurveSpec spec) {
	curveSpec = spec;
}

/* sets base point and checks it for validity */
private void setBasePoint(byte[] basePointX, byte[] basePointY) {
	if(Utils.byteLength(basePointX) > 8 * curveSpec.wordCount) {
		throw new IllegalArgumentException(
			"base point X-coordinate is not an element of GF(2^m)"); 
	}
	if(Utils.byteLength(basePointY) > 8 * curveSpec.wordCount) {
		throw new IllegalArgumentException(
			"base point Y-coordinate is not an element of GF(2^m)");
	}
	long x[] = LongArrayBits.fromBytes(
		basePointX, curveSpec.wordCount);
	long y[] = LongArrayBits.fromBytes(
		basePointY, curveSpec.wordCount);
	// A bit length above m means the value has a term of degree m or higher, so it is not a field
	// element; a length exactly m is allowed.
	if(LongArrayBits.bitLength(x) > curveSpec.fieldPoly[0]) {
		throw new IllegalArgumentException(
			"base point X-coordinate is not an element of GF(2^m)");
	}
	if(LongArrayBits.bitLength(y) > curveSpec.fieldPoly[0]) {
		throw new IllegalArgumentException(
			"base point Y-coordinate is not an element of GF(2^m)");
	}
	// For normal-basis curves the parsed words are converted in place, so basePoint ends up in
	// polynomial basis while the byte encodings below keep the caller's normal-basis values.
	if(isONB()) {
		GF2m field = new GF2m(curveSpec.fieldPoly);
		toPolynomialBasis(field, x);
		toPolynomialBasis(field, y);
	}
	basePoint = new LongProjectivePoint(x, y);
	// Encodings are padded or trimmed to the field width; m = 163 gives (163 + 7) >>> 3 = 21
	// bytes.
	baseXBytes = Utils.justifyArray(basePointX, 
		curveSpec.fieldPoly[0] + 7 >>> 3);
	baseYBytes = Utils.justifyArray(basePointY, 
		curveSpec.fieldPoly[0] + 7 >>> 3);
}

/* sets compressed base point and checks it for validity */
private void setCompressedBasePoint(byte[] basePointC) {
	DSTU4145ECPublicKey pub;
	try {
		pub = new DSTU4145ECPublicKey(this, basePointC);
		basePoint = pub.getPoint();
		baseXBytes = Utils.justifyArray(pub.getQx(), 
			curveSpec.fieldPoly[0] + 7 >>> 3);
		baseYBytes = Utils.justifyArray(pub.getQy(), 
			curveSpec.fieldPoly[0] + 7 >>> 3);
	} catch(IllegalArgumentException iae) {
		// Any IllegalArgumentException from decompression is rethrown with this single message,
		// whatever check failed.
		throw new IllegalArgumentException(
			"compressed base point is not an element of GF(2^m)"); 
	}
}

/* constructs empty parameter set */
public DSTU4145ECParams() {
}

/* 
 * Constructs parameter set from a curve spec and a base point without
 * validation. If altBPoint is given, its coordinates are used as the
 * byte-encoded base point coordinates.
 */
private DSTU4145ECParams(CurveSpec spec, LongProjectivePoint bPoint, 
								LongProjectivePoint altBPoint) {
	// Performs no checks; only the predefined constants use it, and they are treated as correct.
	curveSpec = spec;
	basePoint = bPoint;
	// With no alternate point, the encodings come from bPoint's own words; normal-basis constants
	// instead supply a separate point whose words give the external encoding.
	if(altBPoint == null) {
		baseXBytes = LongArrayBits.toByteArray(bPoint.getX(), 
				curveSpec.fieldPoly[0] + 7 >>> 3);
		baseYBytes = LongArrayBits.toByteArray(bPoint.getY(), 
				curveSpec.fieldPoly[0] + 7 >>> 3);
	} else {
		baseXBytes = LongArrayBits.toByteArray(altBPoint.getX(), 
			curveSpec.fieldPoly[0] + 7 >>> 3);
		baseYBytes = LongArrayBits.toByteArray(altBPoint.getY(), 
			curveSpec.fieldPoly[0] + 7 >>> 3);
	}
}

/*
 * Constructs parameter set by specified set of numeric values used.
 * Curve parameters:
 *  - pol - field polynomial exponents (trinomial or pentanomial) 
 *  - a - A-coefficient of curve equation (0 or 1) 
 *  - b - B-coefficient of curve equation 
 *  - n - order of base point 
 * Base point coordinates:
 *  - basePointX - X-coordinate of base point 
 *  - basePointY - Y-coordinate of base point 
 */
public static DSTU4145ECParams getParams(int[] pol, int a, byte[] b, 
		byte[] n, byte[] basePointX, byte[] basePointY) {
	// The CurveSpec constructor already rejects b or n longer than the word buffer; the full curve
	// checks run only for a spec not already registered, since registered specs are the predefined
	// ones or have already passed them.
	CurveSpec spec = new CurveSpec(pol, a, b, n);
	if(specRegistry.get(spec) == null) {
		validateCurveSpec(spec);
	}
	DSTU4145ECParams params;
	params = new DSTU4145ECParams(spec);
	// Throws IllegalArgumentException before intern when a coordinate is longer than m bits; the
	// on-curve and order checks happen later in intern.
	params.setBasePoint(basePointX, basePointY);
	return intern(params);
}

/*
 * Constructs parameter set by specified set of numeric values used.
 * Curve parameters:
 *  - pol - field polynomial exponents (trinomial or pentanomial) 
 *  - a - A-coefficient of curve equation (0 or 1) 
 *  - b - B-coefficient of curve equation 
 *  - n - order of base point 
 * Compressed base point:
 *  - basePointC - compressed base point (byte array) 
 */
public static DSTU4145ECParams getParams(int[] pol, int a, byte[] b, 
		byte[] n, byte[] basePointC) {
	// Same path as the coordinate variant, except the base point comes from decompressing
	// basePointC against the new spec.
	CurveSpec spec = new CurveSpec(pol, a, b, n);
	if(specRegistry.get(spec) == null) {
		validateCurveSpec(spec);
	}
	DSTU4145ECParams params;
	params = new DSTU4145ECParams(spec);
	params.setCompressedBasePoint(basePointC);
	return intern(params);
}

/*
 * Constructs parameter set in optimal normal basis.
 * Curve parameters:
 *  - m - field degree 
 *  - a - A-coefficient of curve equation (0 or 1) 
 *  - b - B-coefficient of curve equation 
 *  - n - order of base point 
 * Base point coordinates:
 *  - basePointX - X-coordinate of base point 
 *  - basePointY - Y-coordinate of base point 
 */
public static DSTU4145ECParams getParams(int m, int a, byte[] b, 
		byte[] n, byte[] basePointX, byte[] basePointY) {
	// The degree-based CurveSpec constructor looks up the field data for m, throws if m has no
	// table entry, and converts b to polynomial basis before any check runs.
	CurveSpec spec = new CurveSpec(m, a, b, n);
	if(specRegistry.get(spec) == null) {
		validateCurveSpec(spec);
	}
	DSTU4145ECParams params;
	params = new DSTU4145ECParams(spec);
	// setBasePoint converts both coordinates to polynomial basis here, because the spec carries
	// normal-basis data.
	params.setBasePoint(basePointX, basePointY);
	return intern(params);
}

/*
 * Constructs parameter set in optimal normal basis.
 * Curve parameters:
 *  - m - field degree 
 *  - a - A-coefficient of curve equation (0 or 1) 
 *  - b - B-coefficient of curve equation 
 *  - n - order of base point 
 * Compressed base point:
 *  - basePointC - compressed base point (byte array) 
 */
public static DSTU4145ECParams getParams(int m, int a, byte[] b, 
		byte[] n, byte[] basePointC) {
	// Decompression here runs against a normal-basis spec, so the point it yields is expected in
	// the internal polynomial basis.
	CurveSpec spec = new CurveSpec(m, a, b, n);
	if(specRegistry.get(spec) == null) {
		validateCurveSpec(spec);
	}
	DSTU4145ECParams params;
	params = new DSTU4145ECParams(spec);
	params.setCompressedBasePoint(basePointC);
	return intern(params);
}
	
/* checks whether curve is defined on optimum normal basis */
public final boolean isONB() {
	if(curveSpec.onbWords != null) {
		return true;
	}
	return false;
}

/* returns field degree (valid only in optimal normal basis) */
public final int getM() {
	if(curveSpec.onbWords == null) {
		throw new IllegalStateException(
			"parameters given in polynomial basis");
	}
	return curveSpec.fieldPoly[0];
}

/* returns field polynomial exponents (valid only in polynomial basis) */
public final int[] getF() {
	// Returns a copy, so callers cannot change the exponents shared through the registry.
	if(curveSpec.onbWords != null) {
		throw new IllegalStateException(
				"parameters given in optimal normal basis");
	}
	return Utils.copy(curveSpec.fieldPoly);
}

/* returns value of coefficient 'a' */
public final int getA() {
	return curveSpec.curveA;
}

/* returns byte-encoded value of coefficient 'b' */
public final byte[] getB() {
	// Returns b as first encoded, which is normal basis for normal-basis curves, padded to the
	// field width.
	int fieldWith = curveSpec.fieldPoly[0] + 7 >>> 3;
	return Utils.justifyArray(curveSpec.curveBBytes, fieldWith);
}

/* returns byte-encoded value of base point order */
public final byte[] getN() {
	int fieldWith = curveSpec.fieldPoly[0] + 7 >>> 3;
	// The order is written at field width, (m + 7) >>> 3 bytes, even when n has fewer significant
	// bits.
	return Utils.toByteArray(curveSpec.orderWords, fieldWith);
}

/* byte-encoded value of base point 'X' */
public final byte[] getPx() {
	int fieldWith = curveSpec.fieldPoly[0] + 7 >>> 3;
	return Utils.justifyArray(baseXBytes, fieldWith);
}

/* byte-encoded value of base point 'Y' */
public final byte[] getPy() {
	int fieldWith = curveSpec.fieldPoly[0] + 7 >>> 3;
	return Utils.justifyArray(baseYBytes, fieldWith);
}

/* byte-encoded value of compressed base point */
public final byte[] getPc() {
	// Compression runs at most once per instance because the null check and the store both happen
	// under the lock; later calls only read the cached array.
	synchronized(this) {
		if(cachedPcBytes == null) {
			// Built from the external byte encodings, so for normal-basis curves the compressed
			// form matches the normal-basis coordinates.
			DSTU4145ECPublicKey pub = new DSTU4145ECPublicKey(
				this, baseXBytes, baseYBytes);
			cachedPcBytes = pub.getQc();
		}
	}
	int fieldWith = curveSpec.fieldPoly[0] + 7 >>> 3;
	return Utils.justifyArray(cachedPcBytes, fieldWith);
}

/* returns byte length of signature (r and s together) */
public final int getSignatureLength() {
	// Shifts apply left to right after the addition, giving 2 * ceil(bits(n) / 8); an order of 163
	// bits gives 21 bytes for each of r and s, 42 in all.
	return BigInt.bitLength(curveSpec.orderWords) + 7 >>> 3 << 1;
}

/* precomputes base point multiples for the given optimization level */
public final synchronized void setOptLevel(int optimizationLevel) {
	// A width of 0 for the level means no precomputation, so any table already attached is
	// removed.
	if(Utils.getWidthByOptLevel(optimizationLevel) != 0) {
		// The table is stored on the basePoint object, so every parameter set that shares that
		// point object sees it too.
		LongProjectivePoint precomp[] = new DstuPointMultiplier(this).
			precomputeWindows(basePoint, Utils.getWidthByOptLevel(
				optimizationLevel));
		basePoint.setPrecomputed(precomp);
	} else {
		basePoint.setPrecomputed(null);
	}
}

/* attach precomputation to base point */
public final synchronized void setOptData(byte[] data) {
	if(data != null) {
		LongProjectivePoint precomp[] = new DstuPointMultiplier(this).
			fromBytes(data);
		// Entry 1 of the decoded table must be the base point itself; a table built for another
		// point is rejected before anything is attached.
		if(!basePoint.equals(precomp[1])) {
			throw new IllegalArgumentException("precomputations are not " + 
				"for current base point");
		}
		basePoint.setPrecomputed(precomp);
	} else {
		// Passing null detaches the table, the same as an optimisation level of width 0.
		basePoint.setPrecomputed(null);
	}
}

/* returns data for base point precomputation */
public final synchronized byte[] getOptData() {
	// Returns null when no table is attached; otherwise the table is serialised in the form
	// setOptData reads.
	LongProjectivePoint precomp[] = basePoint.getPrecomputed();
	if(precomp != null) {
		return new DstuPointMultiplier(this).toBytes(precomp);
	}
	return null;
}

/* returns field polynomial */
final int[] getFieldPoly() {
	// Returns the shared array itself, unlike getF; package callers must not modify it.
	return curveSpec.fieldPoly;
}

/* returns integer words of b-domain coefficient */
final long[] getBWords() {
	// Words of b in polynomial basis, already converted for normal-basis curves, and shared rather
	// than copied.
	return curveSpec.curveBWords;
}

/* returns integer words of base point cyclic order */
final int[] getNWords() {
	// Int words of n, most significant first, 2 * wordCount long; shared, so callers must not
	// write to them.
	return curveSpec.orderWords;
}

/* returns base point value */
final LongProjectivePoint getBasePoint() {
	// Returns the live point object, including any precomputed table attached to it.
	return basePoint;
}

/* calculates cofactor as (2^m + 2 * sqrt(2^m) + 1) / n */
public final int[] getCofactor() {
	// Buffers are twice the field word count in ints, enough for 2^m; for m = 163 that is 6 ints,
	// or 192 bits.
	int length = curveSpec.wordCount << 1;
	BigInt b = new BigInt(length);
	int[] sqrRootSum = new int[length];
	int[] two_pow_m = new int[length];
	int[] reductionProduct = new int[2 * length];
	// two_pow_m is 2^m, and sqrRootSum becomes its integer square root, used in place of
	// sqrt(2^m).
	BigInt.shiftLeft(b.getOne(), curveSpec.fieldPoly[0], two_pow_m);
	b.squareRoot(two_pow_m, sqrRootSum);
	// Doubles the root, adds 1, then adds 2^m; the carry from each addition is summed into sum, so
	// a numerator wider than the buffer is not lost. For m = 4 the steps give 8, 9 and 25.
	int sum = b.add(sqrRootSum, sqrRootSum, sqrRootSum)
		+ b.add(sqrRootSum, b.getOne(), sqrRootSum)
		+ b.add(sqrRootSum, two_pow_m, sqrRootSum);
	// The numerator goes in the low half of the double-length dividend, with the carry placed in
	// the word just above it.
	System.arraycopy(sqrRootSum, 0, reductionProduct, length, length);
	reductionProduct[length - 1] = sum;
	b.divide(reductionProduct, curveSpec.orderWords, reductionProduct, 
		null);
	// The quotient's low half is copied out as the cofactor; the remainder is not requested.
	System.arraycopy(reductionProduct, length, sqrRootSum, 0, length);
	return sqrRootSum;
}

/* Validates curve parameters. Throws IllegalArgumentException if 
 * validation failed. */
private void validate() {
	// Rebuilds the point from the external bytes, so what is checked is the encoding that equals
	// compares and getPx and getPy return.
	LongProjectivePoint basePointV = new LongProjectivePoint(
		this.baseXBytes, this.baseYBytes, curveSpec.wordCount);
	long[] baseX = basePointV.getX();
	long[] baseY = basePointV.getY();
	int[] baseOrder = curveSpec.orderWords;
	int fieldPolyOrder = curveSpec.fieldPoly[0];
	DstuPointMultiplier pointMultiplier = new DstuPointMultiplier(this);
	if(LongArrayBits.bitLength(baseX) > fieldPolyOrder) {
		throw new IllegalArgumentException(
			"base point X-coordinate is not an element of GF(2^m)");
	}
	if(LongArrayBits.bitLength(baseY) > fieldPolyOrder) {
		throw new IllegalArgumentException(
			"base point Y-coordinate is not an element of GF(2^m)");
	}
	// Normal-basis coordinates are converted in place to polynomial basis, the basis the
	// multiplier's arithmetic uses.
	if(this.isONB()) {
		toPolynomialBasis(pointMultiplier.getField(), baseX);
		toPolynomialBasis(pointMultiplier.getField(), baseY);
	}
	if(!pointMultiplier.isOnCurve(basePoint)) {
		throw new IllegalArgumentException(
			"base point doesn't belong to the elliptic curve");
	}
	// An all-zero point is the output buffer for the scalar multiplication.
	LongProjectivePoint qIdentity = 
		new LongProjectivePoint(pointMultiplier.getField().getZero(), 
			pointMultiplier.getField().getZero());
	// Computes n times the point; since validateCurveSpec requires n to be prime, reaching the
	// identity means the point's order divides n.
	pointMultiplier.multiply(basePointV, baseOrder, qIdentity);
	if(!qIdentity.equals(pointMultiplier.getIdentity())) {
		throw new IllegalArgumentException(
			"base point order is not equals n");
	}
}

/* converts words from normal basis to polynomial basis */
final void toPolynomialBasis(GF2m field, long[] words) {
	// Conversion multiplies by the tableA matrix, which CurveSpec builds on first use.
	curveSpec.multiplyByA(field, words);
}

/* converts words from polynomial basis to normal basis */
final void toNormalBasis(GF2m field, long[] words) {
	// Uses tableB, the reverse of toPolynomialBasis, which CurveSpec also builds on first use.
	curveSpec.multiplyByB(field, words);
}

/* checks whether specified object is equivalent to current */
@Override
public final boolean equals(Object obj) {
	if (obj == this) {
		return true;
    }
	if (!(obj instanceof DSTU4145ECParams)) {
		return false;
	}
	DSTU4145ECParams params = (DSTU4145ECParams) obj;
	// Spec equality covers a, the field polynomial, b's encoding and n, so sets with equal points
	// on different curves are told apart.
	if(!params.curveSpec.equals(this.curveSpec)) {
		return false;
	}
	// Compares the external encodings rather than the internal points, so two normal-basis sets
	// match when their supplied coordinates match.
	if(!BigInt.equals(this.baseXBytes, params.baseXBytes)) {
		return false;
	}
	if(!BigInt.equals(this.baseYBytes, params.baseYBytes)) {
		return false;
	}
	return true;
}

/* calculates hash code of current parameters */
@Override
public final int hashCode() {
	// Combines the spec hash, which depends on n alone, with the internal point's hash.
	return 31 * curveSpec.hashCode() + basePoint.hashCode();
}

/* splits integer words into 9-bit values */
private static long[] toNineBitWords(long[] words) {
	// One 9-bit value per started group of nine significant bits: a bit length of 18 gives (18 +
	// 8) / 9 = 2 values, and 19 gives 3.
	long[] nineBitWords = new long[(LongArrayBits.bitLength(words) + 8) / 9];
	// Walks source words from least to most significant and fills the output from its last index
	// backwards, so the lowest 9 bits end up last.
	for(int source = words.length, target = nineBitWords.length,
		shift = 0; --source >= 0;) {
		// Extracts whole fields while one fits inside the current word; starting at shift 0 this
		// takes shifts 0, 9, ..., 54, seven fields, leaving shift at 63.
		while(shift < 56 && --target >= 0) {
			nineBitWords[target] = words[source] >> shift & 0x01ff;
			shift += 9;
		}
		// The next field straddles two words: the top 64 - shift bits come from this word and the
		// rest from the low bits of the next word up. From shift 63 this takes one bit here and
		// eight there, and extraction then resumes at shift 8.
		if(--target >= 0) {
			// At shift 64 this word is used up, so the field comes wholly from the next word,
			// whose low nine bits shift in unmoved.
			if(shift != 64) {
				nineBitWords[target] =
							  words[source] >>> shift & 0x01ff;
			}
			shift -= 55;
			if(source > 0) {
				nineBitWords[target] |= 
					  words[source - 1] << 9 - shift & 0x01ff;
			}
		}
	}
	return nineBitWords;
}

/* checks irreducible polynomial for being primitive */
private static boolean isPrimitive(GF2m field, int[] polynomial) {
	// Rebuilds the polynomial as a bit vector with the most significant word first, setting one
	// bit for each exponent, including the x^m term.
	long[] reductionPoly = new long[polynomial[0] + 63 >>> 6]; 
	for(int index = 0; index < polynomial.length; index++) {
		reductionPoly[reductionPoly.length - 1 - (polynomial[index] >>> 6)] 
			|= 1L << (polynomial[index] & 0x3f);
	}
	BigInt b = field.getBigInt();
	long[] onePlusDegree_1_2 = new long[field.getN()];
	long[] g = new long[field.getN()];
	int[] onePlusQ1 = new int[2 * field.getN()];
	// The value 2 is the polynomial x; repeated squaring in the loop turns it into x^(2^i) mod f.
	onePlusDegree_1_2[onePlusDegree_1_2.length - 1] = 2;
	long[] two = new long[b.getTwo().length / 2];
	long[] one = new long[b.getOne().length / 2];
	two[two.length - 1] = 2;
	one[one.length - 1] = 1;
	// For each i up to m/2, gcd(x^(2^i) - x, f) must be 1; any other result means f has a factor
	// of degree dividing i and so is reducible. In GF(2), subtracting x is the same as adding it.
	for(int i = 1; i <= polynomial[0] / 2; i++) {
		field.square(onePlusDegree_1_2, onePlusDegree_1_2);
		GF2m.add(onePlusDegree_1_2, two, g);
		field.gcd(reductionPoly, g, g, null, null);
		if(!LongArrayBits.equalMagnitudes(g, one)) {
			return false;
		}
	}
	// Forms the integer 2^m - 1, the order of the multiplicative group of GF(2^m).
	LongArrayBits.shiftLeftInto(one, polynomial[0], onePlusDegree_1_2);
	LongArrayBits.copyToInts(onePlusDegree_1_2, onePlusQ1);
	b.subtract(onePlusQ1, b.getOne(), onePlusQ1);
	int[] numerator = new int[4 * field.getN()];
	Utils.copy(onePlusQ1, numerator);
	// Requires a table of prime factors of 2^m - 1 for this m; degrees without one are rejected.
	int[][] factors = PrimeParamTables.getParams(polynomial[0]);
	if(factors == null) {
		throw new IllegalArgumentException(
			"field order is not acceptable");
	}
	int[] q_1_factor = new int[4 * field.getN()];
	// x is primitive only if x^((2^m - 1)/p) differs from 1 for every listed prime factor p.
	for(int moduloIndex = 0; moduloIndex < factors.length; moduloIndex++) {
		Utils.copy(factors[moduloIndex], onePlusQ1);
		b.divide(numerator, onePlusQ1, q_1_factor, null);
		long[] result = g;
		LongArrayBits.copyRightAligned(one, result);
		// Left-to-right square-and-multiply: square for every exponent bit, and multiply by x when
		// the bit is set, starting from 1.
		for(int i = BigInt.bitLength(q_1_factor) - 1; i >= 0; i--) {
			field.square(result, result);
			if(BigInt.getBit(q_1_factor, i) == 1) {
				field.multiply(result, two, result);
			}
		}
		if(LongArrayBits.equalMagnitudes(result, one)) {
			return false;
		}
	}
	return true;
}

/* checks that (2^m)^k mod n != 1 for k = 1..31 */
private static boolean satisfiesMenezesOkamoto(BigInt b, int[] n, int m) {
	// value is double length so the product of two reduced residues fits before it is reduced mod
	// n again.
	int[] result = new int[n.length];
	int[] powOfOne = new int[n.length];
	int[] value = new int[2 * n.length];
	Utils.copy(b.getOne(), result);
	BigInt.shiftLeft(b.getOne(), m, powOfOne);
	Utils.copy(powOfOne, value);
	// powOfOne becomes 2^m mod n, the base that the loop raises to successive powers.
	b.divide(value, n, null, powOfOne);
	for(int i = 1; i < (1 << 5); i++) {
		// Each pass multiplies the running power by 2^m and reduces mod n; reaching 1 at any k up
		// to 31 fails the condition.
		b.multiply(result, powOfOne, value);
		b.divide(value, n, null, result);
		if(BigInt.equals(result, b.getOne())) {
			return false;
		}
	}
	return true;
}

/* validates parameter spec (best effort) */
private static void validateCurveSpec(CurveSpec spec) {
	long[] curveBLong = spec.curveBWords;
	int fieldPolyOrder = spec.fieldPoly[0];
	GF2m field = new GF2m(spec.fieldPoly);
	BigInt b = field.getBigInt();
	// Only polynomial-basis specs are checked for shape and primitivity; normal-basis specs take
	// their polynomial from the lookup table.
	if(spec.onbWords == null) {
		for(int i = 1; i < spec.fieldPoly.length; i++) {
			// Exponents must strictly decrease, so repeated or unordered exponents fail here,
			// before the term count is checked.
			if(spec.fieldPoly[i - 1] <= spec.fieldPoly[i]) {
				throw new IllegalArgumentException(
					"representation of field polynomial is incorrect");
			}
		}
		if(spec.fieldPoly.length != 3 && spec.fieldPoly.length != 5) {
			throw new IllegalArgumentException(
				"field polynomial must be trinomial or pentanomial");
		}
		if(!isPrimitive(field, spec.fieldPoly)) {
			throw new IllegalArgumentException(
				"field polynomial is not primitive");
		}
	}
	if(spec.curveA != 0 && spec.curveA != 1) {
		throw new IllegalArgumentException(
			"parameter a must be 0 or 1");
	}
	// curveBWords is the polynomial-basis form, so for normal-basis specs this checks b after
	// conversion.
	if(LongArrayBits.bitLength(curveBLong) > fieldPolyOrder) {
		throw new IllegalArgumentException(
			"parameter b is not an element of GF(2^m)");
	}
	if(LongArrayBits.bitLength(curveBLong) == 0) {
		throw new IllegalArgumentException("parameter b is zero");
	}
	if(spec.orderWords.length == 1 && spec.orderWords[0] <= 2) {
		throw new IllegalArgumentException(
			"parameter n must be greater than 2");
	}
	if(!BigInt.isPrime(spec.orderWords)) {
		throw new IllegalArgumentException(
			"base point order must be prime");
	}
	// An order wider than m bits is rejected; with m = 163 the order may have at most 163 bits.
	if(BigInt.bitLength(spec.orderWords) > fieldPolyOrder) {
		throw new IllegalArgumentException("bit length EC order must not " +
				"be greater than GF order");
	}
	if(!satisfiesMenezesOkamoto(b, spec.orderWords, spec.fieldPoly[0])) {
		throw new IllegalArgumentException(
			"Menezes-Okamoto-Vanstoune condition is not met");
	}
	int[] n_1 = new int[spec.wordCount << 1];
	int[] n_2 = new int[spec.wordCount << 1];
	// n_1 is 2^160; the buffer of 2 * wordCount ints is at least as wide as the m-bit field.
	BigInt.shiftLeft(b.getOne(), 160, n_1);
	BigInt.shiftLeft(b.getOne(), spec.fieldPoly[0], n_2);
	// n_2 is replaced by floor(sqrt(2^m)) and then built up into 4 * (floor(sqrt(2^m)) + 1) by the
	// additions below.
	b.squareRoot(n_2, n_2);
	// n_2 becomes 4 * (sqrt(2^m) + 1); any carry makes the sum positive
	int overflow = 2 * (2 * b.add(n_2, b.getOne(), n_2) +
							b.add(n_2, n_2, n_2)) + b.add(n_2, n_2, n_2);
	// n must be at least both bounds, with no carry lost while building the second. For m = 163
	// the second bound is about 2^83.5, so the 2^160 bound decides.
	if(!(overflow <= 0 && BigInt.compare(spec.orderWords, n_1) >= 0 && 
			BigInt.compare(spec.orderWords, n_2) >= 0)) {
		throw new IllegalArgumentException(
			"condition n >= max(2^160, sqrt(2^(m + 4)) + 4) is not met");
	}
}

/* comparable curve spec */
final static class CurveSpec {
	
	/**
	 * Exponents in decreasing order; element 0 is the degree m used throughout for bit and byte
	 * widths.
	 */
	private int[] fieldPoly;		// field polynomial exponents
	/**
	 * Number of 64-bit words per field element, (m + 63) >>> 6; the order array uses twice as many
	 * 32-bit ints.
	 */
	private int wordCount;			// operation word count
	private int curveA;				// first domain parameter, 0 or 1
	/**
	 * External encoding of b, in normal basis for normal-basis specs; equals compares this rather
	 * than curveBWords.
	 */
	private byte[] curveBBytes;		// byte representation of b
	/**
	 * b in polynomial basis, the form the curve arithmetic and validateCurveSpec use.
	 */
	private long[] curveBWords;		// word representation of b
	/**
	 * Int words of the order, most significant first; hashCode depends on this field alone.
	 */
	private int[] orderWords;		// base point order
	
	/**
	 * Normal-basis element that becomes row 0 of tableA, which the following rows extend by
	 * repeated squaring.
	 */
	private long[] powersOfAlpha = null;    // normal basis generator 
									// (valid only for ONB)
	private long[] basisWords = null;       // element for inverse basis 
									// conversion (valid only for ONB)
	private long[] onbWords = null;       	// ONB multiplication indices
	/**
	 * Built on first use by multiplyByB under this spec's lock, then reused.
	 */
	private long[][] tableB = null;			// conversion table
	/**
	 * Built on first use by multiplyByA under this spec's lock, then reused.
	 */
	private long[][] tableA = null;			// conversion table
	
	public CurveSpec() {
	}
	
	/**
	 * Normal-basis constructor for caller input; b's byte length is checked against the word
	 * buffer before m's table entry is looked up.
	 */
	public CurveSpec(int m, int a, byte[] b, byte[] n) {
		wordCount = m + 63 >>> 6;
		if(Utils.byteLength(b) > 8 * wordCount) {
			throw new IllegalArgumentException(
					"parameter b is not an element of GF(2^m)");
		}
		if(Utils.byteLength(n) > 8 * wordCount) {
			throw new IllegalArgumentException(
					"bit length EC order must not be greater than GF order"
			);
		}
		curveA = a;
		// Stored at field width, (m + 7) >>> 3 bytes; m = 173 gives 22 bytes.
		curveBBytes = Utils.justifyArray(b, m + 7 >>> 3);
		orderWords = Utils.fromByteArray(n, 2 * wordCount);
		long[][] altParams;
		if((altParams = IrreduciblePolyTable.lookup(m)) == null) {
			throw new IllegalArgumentException(
					"field order is not acceptable");
		} else {
			// The table gives four arrays in order: the data split into 9-bit multiplication
			// indices, the field polynomial exponents, the basis generator and the element behind
			// tableB.
			onbWords = toNineBitWords(altParams[0]);
			fieldPoly = new int[altParams[1].length];
			for(int index = 0; index < altParams[1].length; index++) {
				fieldPoly[index] = (int) altParams[1][index];
			}
			powersOfAlpha = altParams[2];
			basisWords = altParams[3];
		}
		// b is converted only after fieldPoly and powersOfAlpha are set, because multiplyByA needs
		// both to build tableA.
		GF2m field = new GF2m(fieldPoly);
		curveBWords = LongArrayBits.fromBytes(curveBBytes, wordCount);
		multiplyByA(field, curveBWords);
	}
	
	/**
	 * Polynomial-basis constructor for caller input; it checks only lengths here, and
	 * validateCurveSpec checks the exponents later.
	 */
	public CurveSpec(int[] pol, int a, byte[] b, byte[] n) {
		wordCount = pol[0] + 63 >>> 6;
		if(Utils.byteLength(b) > 8 * wordCount) {
			throw new IllegalArgumentException(
					"parameter b is not an element of GF(2^m)");
		}
		if(Utils.byteLength(n) > 8 * wordCount) {
			throw new IllegalArgumentException(
					"bit length EC order must not be greater than GF order"
			);
		}
		// Copies the exponents so the caller cannot change a spec that may end up in the registry.
		fieldPoly = Utils.copy(pol);
		curveA = a;
		curveBBytes = Utils.justifyArray(b, pol[0] + 7 >>> 3);
		curveBWords = LongArrayBits.fromBytes(curveBBytes, wordCount);
		orderWords = Utils.fromByteArray(n, 2 * wordCount);
	}
	
	/**
	 * Used only for the predefined normal-basis specs; both forms of b are given, so no conversion
	 * is done and the table lookup is assumed to succeed.
	 */
	public CurveSpec(int m, int a, long[] b, long[] ONbasedB, int[] n) {
		wordCount = m + 63 >>> 6;
		curveA = a;
		// The external b encoding is cut to the significant bytes of b, not padded to field width.
		curveBBytes = LongArrayBits.toByteArray(b, 
				LongArrayBits.bitLength(b) + 7 >>> 3);
		orderWords = n;
		curveBWords = ONbasedB;
		long[][] altParams = IrreduciblePolyTable.lookup(m);
		onbWords = toNineBitWords(altParams[0]);
		fieldPoly = new int[altParams[1].length];
		for(int index = 0; index < altParams[1].length; index++) {
			fieldPoly[index] = (int) altParams[1][index];
		}
		powersOfAlpha = altParams[2];
		basisWords = altParams[3];
	}
	
	/**
	 * Used only for predefined specs; the arrays are stored as given, not copied.
	 */
	public CurveSpec(int[] pol, int a, long[] b, int[] n) {
		wordCount = pol[0] + 63 >>> 6;
		fieldPoly = pol;
		curveA = a;
		curveBWords = b;
		orderWords = n;
		curveBBytes = LongArrayBits.toByteArray(b, 
				LongArrayBits.bitLength(b) + 7 >>> 3);
	}
	
	final void multiplyByA(GF2m field, long[] words) {
		// m and n are taken from the field passed in, which must be built from this spec's
		// polynomial for the table rows to fit.
		int m = field.getF()[0];
		int n = field.getN();
		synchronized(this) {
			if(tableA == null) {
				// Row i is powersOfAlpha squared i times, that is, the generator raised to 2^i.
				tableA = new long[m][];
				tableA[0] = powersOfAlpha;
				for(int i = 1; i < m; i++) {
					tableA[i] = new long[n];
					field.square(tableA[i - 1], tableA[i]);
				}
			}
		}
		long[] result = new long[n];
		int resultBit = m - 1;
		int resultWord = n - 1;
		// Input bit m - 1 - base selects row base, so the result is the XOR of the rows whose
		// normal-basis coefficient is set; if only the top bit is set, the result equals
		// powersOfAlpha.
		for(int base = 0; base < m; base++, resultBit--) {
			long bit = 
				words[resultWord - (resultBit >>> 6)] >>> resultBit & 1L;
			long[] tableRow = tableA[base];
			for(int row = 0; row < m; row++) {
				// Tests bit row of the table row and, when the selecting bit is 1, XORs it into
				// the same bit of the result.
				result[resultWord - (row >>> 6)] ^= 
					(bit & tableRow
						[resultWord - 
						(row >>> 6)] >>> row) << row;
			}
		}
		// The result overwrites the input words in place, and the scratch buffer is then cleared.
		LongArrayBits.copyRightAligned(result, words);
		Utils.clean(result);
	}
	
	final void multiplyByB(GF2m field, long[] words) {
		int m = field.getF()[0];
		int n = field.getN();
		synchronized(this) {
			if(tableB == null) {
				long[] alphaPow = basisWords;
				tableB = new long[m][];
				// Row 0 is all ones over m bits, so the polynomial 1 maps to the all-ones
				// normal-basis vector.
				tableB[0] = new long[n];
				for(int w = 0; w < n; w++) {
					tableB[0][w] = -1;
				}
				LongArrayBits.truncateToBits(tableB[0], m);
				// Each further row is the previous row times basisWords, multiplied in normal
				// basis.
				for(int param = 1; param < m; param++) {
					tableB[param] = new long[n];
					long[] prev = tableB[param - 1],
							curr = tableB[param];
					int degree = fieldPoly[0];
					int wordLength = degree + 63 >> 6;
					long[] alphaFactor = new long[wordLength];
					long[] alphaResult = new long[wordLength];
					long[] zFactor = alphaPow;
					LongArrayBits.copyRightAligned(prev, alphaFactor);
					LongArrayBits.copyRightAligned(zFactor, alphaResult);
					// multiplies prev by alphaPow in normal basis
					for(int i = 0; i < degree; i++) {
						int bit = 0;
						for(int j = 0; j < degree - 1; j++) {
							bit ^= (LongArrayBits.testBit(alphaResult, (int) 
									(this.onbWords[2 * j] + i + 1) % degree) ^ 
									LongArrayBits.testBit(alphaResult, (int) 
									(this.onbWords[2 * j + 1] + i + 1) % degree))
									& LongArrayBits.testBit(alphaFactor, 
									(j + i + 1) % degree);
						}
						// The last term uses the single index at position 2m - 2 and takes one
						// alphaResult bit instead of the XOR of two.
						bit ^= LongArrayBits.testBit(alphaResult, (int) 
								(this.onbWords[2 * degree - 2] + i + 1) % degree) 
								& LongArrayBits.testBit(alphaFactor, 
								(degree - 1 + i + 1) % degree);
						curr[wordLength - 1 - (i >>> 6)] 
								^= (long) bit << i;
					}
				}
			}
		}
		long[] result = new long[n];
		int resultWord = n - 1;
		for(int base = 0; base < m; base++) {
			long[] tableRow = tableB[base];
			// Polynomial coefficient base selects row base of tableB.
			long bit = words[resultWord - (base >>> 6)] >>> base & 1L;
			// Row bits are read in reverse, index m - 1 - row, because the rows are stored in the
			// opposite bit order to the result.
			for(int row = 0, index = m - 1; row < m; row++, index--) {
				result[resultWord - (row >>> 6)] ^= 
							(bit & tableRow
								[resultWord - (index >>> 6)] >>> index)
								<< row;
			}
		}
		LongArrayBits.copyRightAligned(result, words);
		Utils.clean(result);
	}
	
	@Override
	public final boolean equals(Object obj) {
		if(obj == this) {
			return true;
		}
		if(!(obj instanceof CurveSpec)) {
			return false;
		}
		CurveSpec params = (CurveSpec) obj;
		// wordCount and the basis tables are left out of the comparison, since they follow from
		// the compared fields.
		if(curveA != params.curveA) {
			return false;
		}
		if(!BigInt.equals(this.fieldPoly, params.fieldPoly)) {
			return false;
		}
		// Compares the external encoding of b, so two specs holding equal b bytes match whichever
		// basis produced their word form.
		if(!BigInt.equals(this.curveBBytes, params.curveBBytes)) {
			return false;
		}
		if(!BigInt.equals(this.orderWords, params.orderWords)) {
			return false;
		}
		return true;
	}
	
	@Override
	public final int hashCode() {
		// Depends on the order alone, which stays consistent with equals; specs sharing n, such as
		// spec173 and spec173b, hash alike and are told apart by equals.
		return BigInt.hashCode(orderWords);
	}
	
}

}
