/*
 * Describes an elliptic curve over a binary field together with a base point, and hands out one
 * shared instance per distinct combination through a static Hashtable registry. The registry is
 * keyed by curve closure and holds a Vector of parameter sets for each key. The fifteen built-in
 * sets are built from constant arrays and registered without checks. Each public getParams factory
 * builds a closure from caller input and runs the closure's static check only for an unregistered
 * curve. It then sets the base point from coordinates or a compressed form, and canonical either
 * returns an equal registered instance or validates and registers the new one.
 */
package com.melrinia.security.core;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Elliptic curve parameters over GF(2^m) together with a base point.
 * Instances are kept canonical through an internal registry keyed by curve.
 */
public final class DSTU4145ECParams {

  private static final DSTU4145ECParamsClosure CURVE_1 = new DSTU4145ECParamsClosure(new int[]{163, 7, 6, 3, 0}, 1,
      new long[]{25759385670L, 3039305367783998354L, 6801431705480944929L},
      new int[]{4, 0, 0, 179905, 736241197, 968683853});
  private static final i BASE_1 = new i(new long[]{30828560275L, -6252471286329572945L, -111314159704734688L},
      new long[]{575315001L, 5153573279446441311L, 5384072195163291035L});
  /**
   * A null third argument makes the constructor derive px and py from BASE_1's own coordinate
   * arrays, as for every set up to DEFAULT_10.
   */
  public static final DSTU4145ECParams DEFAULT_1 = new DSTU4145ECParams(CURVE_1, BASE_1, null);

  private static final DSTU4145ECParamsClosure CURVE_2 = new DSTU4145ECParamsClosure(new int[]{167, 6, 0}, 1,
      new long[]{476268391203L, 581375153209969161L, 3526780515086663084L},
      new int[]{63, -1, -1, -20178, -1127753742, -1611173857});
  private static final i BASE_2 = new i(new long[]{7523676952L, 1752969445768858635L, -1772594148711036693L},
      new long[]{453603315472L, 1525851118544520018L, -8219602391391431060L});
  public static final DSTU4145ECParams DEFAULT_2 = new DSTU4145ECParams(CURVE_2, BASE_2, null);

  private static final DSTU4145ECParamsClosure CURVE_3 = new DSTU4145ECParamsClosure(new int[]{173, 10, 2, 1, 0}, 0,
      new long[]{18165409514649L, -2652688973583448773L, -4960838772926957607L},
      new int[]{2048, 0, 0, 1612622, 1734372920, 633022513});
  private static final i BASE_3 = new i(new long[]{7435025588362L, -8454918793609104977L, 7758116407448570824L},
      new long[]{7586171245375L, -1212000065851086614L, -8079133565273891640L});
  public static final DSTU4145ECParams DEFAULT_3 = new DSTU4145ECParams(CURVE_3, BASE_3, null);

  private static final DSTU4145ECParamsClosure CURVE_4 = new DSTU4145ECParamsClosure(new int[]{179, 4, 2, 1, 0}, 1,
      new long[]{1309383147726403L, 8011772745012691427L, 3243744318170511120L},
      new int[]{262143, -1, -1, -4619882, 70647386, -1237174545});
  private static final i BASE_4 = new i(new long[]{758717990850524L, -4243295705922133221L, -927135247279043711L},
      new long[]{1178362820198616L, 3250430202400681434L, 3726985072667246381L});
  public static final DSTU4145ECParams DEFAULT_4 = new DSTU4145ECParams(CURVE_4, BASE_4, null);

  private static final DSTU4145ECParamsClosure CURVE_5 = new DSTU4145ECParamsClosure(new int[]{191, 9, 0}, 1,
      new long[]{8919500150063247044L, -3059898479858318849L, 2873375895962188803L},
      new int[]{1073741824, 0, 0, 1772583370, -1042629529, -1997060273});
  private static final i BASE_5 = new i(new long[]{8160826777643712330L, 8724218851934910901L, -4396359349787987671L},
      new long[]{3009563808046237207L, -1160362797140568326L, -7632530937924089638L});
  public static final DSTU4145ECParams DEFAULT_5 = new DSTU4145ECParams(CURVE_5, BASE_5, null);

  private static final DSTU4145ECParamsClosure CURVE_6 = new DSTU4145ECParamsClosure(new int[]{233, 9, 4, 1, 0}, 1,
      new long[]{452912566421L, 7445915591711286434L, 2005596026949044739L, 2786201423598406956L},
      new int[]{256, 0, 0, 0, 1304948, -416314775, 570629414, 63955159});
  private static final i BASE_6 = new i(new long[]{264924913652L, -2322681505689660446L, 5900192019285315862L,
      -5110986252971857284L},
      new long[]{581885447049L, -8251395032409564860L, -1788662688025962911L, -1091157134779302659L});
  public static final DSTU4145ECParams DEFAULT_6 = new DSTU4145ECParams(CURVE_6, BASE_6, null);

  private static final DSTU4145ECParamsClosure CURVE_7 = new DSTU4145ECParamsClosure(new int[]{257, 12, 0}, 0,
      new long[]{1L, -3534036590213634690L, 1799532024991851412L, -30357785459009658L, 2278516206172618256L},
      new int[]{0, 0, Integer.MIN_VALUE, 0, 0, 0, 1733894458, -243078777, -740198636, -1870838003});
  private static final i BASE_7 = new i(new long[]{0L, -1311470187853955981L, -1839655875665586691L,
      3668058240778757893L, -5589039563345877244L},
      new long[]{1L, -6139909388483018067L, 379931803445732198L, -5471570491003560658L, 7919429548838331066L});
  public static final DSTU4145ECParams DEFAULT_7 = new DSTU4145ECParams(CURVE_7, BASE_7, null);

  private static final DSTU4145ECParamsClosure CURVE_8 = new DSTU4145ECParamsClosure(new int[]{307, 8, 4, 2, 0}, 1,
      new long[]{1006911995852390L, -5402829309042934295L, 5711293032152294114L, -2143426390206488432L,
          -4771280652764354373L},
      new int[]{262143, -1, -1, -1, -1, -4163134, -209560153, 221843387, -1517759392, 1076017079});
  private static final i BASE_8 = new i(new long[]{932935682572204L, -5709635616022739520L, -2188049213076069766L,
      -2402647930690556071L, 4607902369394676606L},
      new long[]{1755839754958344L, 3635922603701552614L, -8926246934734458166L, -4105165294016827317L,
          -1973733067087160919L});
  public static final DSTU4145ECParams DEFAULT_8 = new DSTU4145ECParams(CURVE_8, BASE_8, null);

  private static final DSTU4145ECParamsClosure CURVE_9 = new DSTU4145ECParamsClosure(new int[]{367, 21, 0}, 1,
      new long[]{74751939855024L, -5213211438008838811L, 4919995037179144868L, -6464059461366265126L,
          -5117991803294025305L, -7542047803949100746L},
      new int[]{16384, 0, 0, 0, 0, 0, 10235915, 1973680770, 1327645327, -762517375, 575008580, 77278537});
  private static final i BASE_9 = new i(new long[]{48307928502557L, -8999195072944830792L, 7376691107974115073L,
      2645404085393465202L, -1347969231203814252L, 1883317212583307067L},
      new long[]{47082731665423L, 5119694571429024166L, -8922529422575393829L, 8760675007926925415L,
          -6946962281015851327L, 647631663117652990L});
  public static final DSTU4145ECParams DEFAULT_9 = new DSTU4145ECParams(CURVE_9, BASE_9, null);

  private static final DSTU4145ECParamsClosure CURVE_10 = new DSTU4145ECParamsClosure(new int[]{431, 5, 3, 1, 0}, 1,
      new long[]{4183571369834L, 8110915231595380007L, -4253282160175950401L, -465884162651410722L,
          -7540935875217304725L, 1778409218715044145L, 1718866981999921907L},
      new int[]{16383, -1, -1, -1, -1, -1, -1, -4574859, 1166018984, -1062787856, 797026954, 533442432,
          -653493611, 285541583});
  private static final i BASE_10 = new i(new long[]{20745903127946L, 8548332473486692657L, -8443372187705234668L,
      4161218104511804899L, 1077648306179453912L, 2915753318692145326L, -8488678456152491673L},
      new long[]{41925825616072L, 5472224357555516321L, -4291113112372200206L, -8372721531516316819L,
          -5015296172375921276L, -5627841541410185489L, 4821084490047359556L});
  public static final DSTU4145ECParams DEFAULT_10 = new DSTU4145ECParams(CURVE_10, BASE_10, null);

  /**
   * Curves 11 to 15 use the closure constructor taking a single int plus two long arrays, and each
   * gets a second point: its arrays become px and py while BASE_n stays the working point.
   */
  private static final DSTU4145ECParamsClosure CURVE_11 = new DSTU4145ECParamsClosure(173, 0,
      new long[]{4662154728217L, -847908143163680960L, -2168935003778287417L},
      new long[]{2125065680640L, -6435965125594972850L, 1438798152247354546L},
      new int[]{2048, 0, 0, 1612622, 1734372920, 633022513});
  private static final i BASE_11 = new i(new long[]{804714930821L, -373706957287220676L, 349001696825350315L},
      new long[]{25934776894350L, -8294631180604351902L, -3959631297186680211L});
  private static final i BASE_COORDS_11 = new i(new long[]{32052890577958L, 5179614777339868680L,
      8733219244801960095L},
      new long[]{3445126743377L, -3490450019702257136L, -5602320302800452921L});
  public static final DSTU4145ECParams DEFAULT_11 = new DSTU4145ECParams(CURVE_11, BASE_11, BASE_COORDS_11);

  private static final DSTU4145ECParamsClosure CURVE_12 = new DSTU4145ECParamsClosure(179, 1,
      new long[]{194965511326618L, -4008006912470354462L, 9133726709019652283L},
      new long[]{272791071937994L, -5300918948997347521L, -8514371675399123126L},
      new int[]{262143, -1, -1, -4619882, 70647386, -1237174545});
  private static final i BASE_12 = new i(new long[]{1249404621361137L, -1561751894980853952L, 549088104053494505L},
      new long[]{143929457520698L, 6132096414049288573L, 3495083450099751507L});
  private static final i BASE_COORDS_12 = new i(new long[]{980443186154724L, -7169717839296404293L,
      -5509782622045514080L},
      new long[]{1047866338056319L, -4184335209736990000L, -8007862088984343787L});
  public static final DSTU4145ECParams DEFAULT_12 = new DSTU4145ECParams(CURVE_12, BASE_12, BASE_COORDS_12);

  private static final DSTU4145ECParamsClosure CURVE_13 = new DSTU4145ECParamsClosure(191, 1,
      new long[]{703562434956978037L, 4181568864200136685L, -2942312864977678468L},
      new long[]{6812936873063696629L, -5982784165646633813L, -5934897711998410581L},
      new int[]{1073741824, 0, 0, 1772583370, -1042629529, -1997060273});
  private static final i BASE_13 = new i(new long[]{536849980781516782L, -821235531430889300L, 8359519367411935273L},
      new long[]{7160601654226225192L, 6557464499276266343L, 7995552368692453866L});
  private static final i BASE_COORDS_13 = new i(new long[]{2332226347509772096L, -6497968234348187218L,
      -8630953319167827160L},
      new long[]{3168500988432211665L, 3154413269598351852L, 1249349618337288522L});
  public static final DSTU4145ECParams DEFAULT_13 = new DSTU4145ECParams(CURVE_13, BASE_13, BASE_COORDS_13);

  private static final DSTU4145ECParamsClosure CURVE_14 = new DSTU4145ECParamsClosure(233, 1,
      new long[]{553935476010L, 8082964860140528832L, 1796555110089123059L, -6916437667101042034L},
      new long[]{1805274951062L, -51108663090019652L, -6580205870198626530L, 8292391541916039334L},
      new int[]{256, 0, 0, 0, 1304948, -416314775, 570629414, 63955159});
  private static final i BASE_14 = new i(new long[]{1845349551561L, -4873621790389368865L, -2445982887412005491L,
      8722632819544405998L},
      new long[]{1877556379216L, -5004673593013693024L, 2523351668532648615L, -1815067000762096945L});
  private static final i BASE_COORDS_14 = new i(new long[]{920788345152L, -3939315374592451854L,
      -5054061844035656789L, -8740432805273515369L},
      new long[]{1226881755623L, 6262833331791366741L, -7308369275359788321L, -4833780698932637717L});
  public static final DSTU4145ECParams DEFAULT_14 = new DSTU4145ECParams(CURVE_14, BASE_14, BASE_COORDS_14);

  private static final DSTU4145ECParamsClosure CURVE_15 = new DSTU4145ECParamsClosure(431, 1,
      new long[]{28008820784732L, -235283292243625747L, 978529442763381481L, 9100198833829690786L,
          252207315350285149L, 7584550171307679631L, -3889975028237034633L},
      new long[]{89888065617888L, 7823341052057364900L, 3580025197933209347L, 5415278312132476291L,
          -5368746264062219042L, -3286864284389718938L, 5962225172782082127L},
      new int[]{16383, -1, -1, -1, -1, -1, -1, -4574859, 1166018984, -1062787856, 797026954, 533442432,
          -653493611, 285541583});
  private static final i BASE_15 = new i(new long[]{126241225303787L, -765524493543802367L, 6542714438852421330L,
      8298002775257508768L, 662325208743273940L, 9046209792501870469L, 8867351730317476775L},
      new long[]{35084365588092L, 2518808264870374516L, -3557027669384964740L, -1360846969600241672L,
          8781867943771560120L, 3212110458701649551L, -794695485477842302L});
  private static final i BASE_COORDS_15 = new i(new long[]{75345787905210L, 120111690891288549L,
      -2060541132141847866L, -1268161517300304991L, 7842645442550456945L, -5776446861450369194L,
      -180974457105968465L},
      new long[]{96150130619998L, 6401231215411185250L, 4235400516519716712L, -753281849488054705L,
          -2835512234462169633L, 8068708148313121588L, -4243541827132738455L});
  public static final DSTU4145ECParams DEFAULT_15 = new DSTU4145ECParams(CURVE_15, BASE_15, BASE_COORDS_15);

  /**
   * Package-private so the static canonical can read a candidate's curve as its registry key.
   */
  DSTU4145ECParamsClosure curve;
  /**
   * Working point used for validation, precomputation and hashCode; for built-in sets 11 to 15 its
   * coordinates differ from px and py.
   */
  private i point; // base point
  /**
   * Byte forms of the base point compared by equals; null only until a setBasePoint overload runs.
   */
  private byte[] px = null;
  private byte[] py = null;
  /**
   * Compressed base point, filled lazily by getPc and then reused.
   */
  private byte[] pc = null;
  /**
   * Static initializers run in textual order, so this table is created after every DEFAULT_n
   * exists and before the block below registers them; moving the block above this field would
   * dereference a null table.
   */
  private static Hashtable registry = new Hashtable();
  static {
    // These entries bypass validate, so the built-in sets are never checked against their curves.
    register(CURVE_1, DEFAULT_1);
    register(CURVE_2, DEFAULT_2); 
    register(CURVE_3, DEFAULT_3);
    register(CURVE_4, DEFAULT_4);
    register(CURVE_5, DEFAULT_5);
    register(CURVE_6, DEFAULT_6);
    register(CURVE_7, DEFAULT_7);
    register(CURVE_8, DEFAULT_8);
    register(CURVE_9, DEFAULT_9);
    register(CURVE_10, DEFAULT_10);
    register(CURVE_11, DEFAULT_11);
    register(CURVE_12, DEFAULT_12);
    register(CURVE_13, DEFAULT_13);
    register(CURVE_14, DEFAULT_14);
    register(CURVE_15, DEFAULT_15);
  }

  // store parameters without validation
  private static void register(DSTU4145ECParamsClosure ecParamsClosure,
                               DSTU4145ECParams ecParams) {
    // One curve can carry several base points, so each key maps to a list. A first-seen curve gets
    // a new one-element Vector; otherwise the entry is appended with no duplicate check.
    Vector v = (Vector)registry.get(ecParamsClosure);
    if (v == null) {
      v = new Vector();
      v.addElement(ecParams);
      registry.put(ecParamsClosure, v);
    } else {
      v.addElement(ecParams);
    }
  }

  /**
   * Returns an already registered instance equal to the candidate, otherwise validates and stores
   * the candidate. validate throws IllegalArgumentException before register, so a failing set
   * never enters the registry. Example: two getParams calls with identical inputs return the same
   * object the second time, because equals matches curve, px and py.
   */
  private static DSTU4145ECParams canonical(DSTU4145ECParams ecParamsCandidate) {
    Vector v = (Vector)registry.get(ecParamsCandidate.curve);
    if (v == null) {
      // must validate before to register parameters
      ecParamsCandidate.validate();
      register(ecParamsCandidate.curve, ecParamsCandidate);
      return ecParamsCandidate;
    }
    // Scans newest to oldest, returning the first match.
    for (int i = v.size() - 1; i >= 0; i--) {
      DSTU4145ECParams vecParams = (DSTU4145ECParams)v.elementAt(i);
      if (ecParamsCandidate.equals(vecParams)) {
        return vecParams;
      }
    } // for
    // must validate before to register parameters
    ecParamsCandidate.validate();
    v.addElement(ecParamsCandidate);
    return ecParamsCandidate;

  }


  // onb and pb only
  private DSTU4145ECParams(DSTU4145ECParamsClosure ecParamsClosure) {
    curve = ecParamsClosure;
  }

  /**
   * Two range checks guard the coordinates. The raw bytes are rejected when f.b of them exceeds
   * eight times curve.b, and the converted longs are rejected when a.a of them exceeds
   * curve.a_2[0].
   */
  private void setBasePoint(byte[] ipx, byte[] ipy) throws IllegalArgumentException {
    if (f.b(ipx) > (8 * curve.b)) {
      throw new IllegalArgumentException("base point X-coordinate is not an element of GF(2^m)");
    }
    if (f.b(ipy) > (8 * curve.b)) {
      throw new IllegalArgumentException("base point Y-coordinate is not an element of GF(2^m)");
    }
    // Converts each coordinate to longs sized by curve.b before the second range check.
    long[] xp = a.a(ipx, curve.b);
    long[] yp = a.a(ipy, curve.b);
    if (a.a(xp) > curve.a_2[0]) {
      throw new IllegalArgumentException("base point X-coordinate is not an element of GF(2^m)");
    }
    if (a.a(yp) > curve.a_2[0]) {
      throw new IllegalArgumentException("base point Y-coordinate is not an element of GF(2^m)");
    }
    // In normal basis both arrays go through encodeElement before point is built, so point holds
    // the encoded form while px and py keep the caller's bytes.
    if (isONB()) {
      e field = new e(curve.a_2);
      encodeElement(field, xp);
      encodeElement(field, yp);
    }
    point = new i(xp, yp);
    // Stored bytes are resized to (m + 7) >>> 3 with m = curve.a_2[0]; for m = 163 that is 170 >>>
    // 3 = 21 bytes.
    px = f.b(ipx, ((curve.a_2[0] + 7) >>> 3));
    py = f.b(ipy, ((curve.a_2[0] + 7) >>> 3));
  }

  private void setBasePoint(byte[] ipc) throws IllegalArgumentException {
    // DSTU4145ECPublicKey parses the compressed value against this partly built instance, so curve
    // must already be set. Any IllegalArgumentException it raises is replaced by one fixed
    // message.
    try {
      DSTU4145ECPublicKey dstu = new DSTU4145ECPublicKey(this, ipc);
      point = dstu.a();
      px = f.b(dstu.getQx(), ((curve.a_2[0] + 7) >>> 3));
      py = f.b(dstu.getQy(), ((curve.a_2[0] + 7) >>> 3));
    } catch (IllegalArgumentException ex) {
      throw new IllegalArgumentException("compressed base point is not an element of GF(2^m)");
    }
  }

  /**
   * Used only by the DEFAULT_n fields; it neither validates nor registers. A non-null base2
   * supplies px and py while base1 becomes point.
   */
  private DSTU4145ECParams(DSTU4145ECParamsClosure ecParamsClosure, i base1, i base2) {

    curve = ecParamsClosure;
    point = base1;
    if (base2 == null) {
      // Both coordinates are sized to the same (curve.a_2[0] + 7) >>> 3 bytes that getPx and getPy
      // later return.
      px = a.c(point.a_2, ((curve.a_2[0] + 7) >>> 3));
      py = a.c(point.b, ((curve.a_2[0] + 7) >>> 3));
    } else {
      px = a.c(base2.a_2, ((curve.a_2[0] + 7) >>> 3));
      py = a.c(base2.b, ((curve.a_2[0] + 7) >>> 3));
    }
  }

  /**
   * Returns the canonical parameters for the given curve and base point.
   * @param ipolynomial the field polynomial exponents, highest first
   * @param ia the curve coefficient A
   * @param ib the curve coefficient B
   * @param in the base point order n
   * @param gx the base point X-coordinate
   * @param gy the base point Y-coordinate
   * @return the canonical parameters instance
   * @throws IllegalArgumentException if the parameters are invalid
   */
  public static final DSTU4145ECParams getParams(int[] ipolynomial,
                                                 int ia,
                                                 byte[] ib,
                                                 byte[] in,
                                                 byte[] gx,
                                                 byte[] gy) throws IllegalArgumentException {
   // The closure check DSTU4145ECParamsClosure.if__2 runs only when no equal closure is already a
   // registry key; Hashtable lookup relies on the closure's equals and hashCode.
   DSTU4145ECParamsClosure ec = new DSTU4145ECParamsClosure(ipolynomial, ia, ib, in);
   if (registry.get(ec) == null) {
     DSTU4145ECParamsClosure.if__2(ec);
   }
   // The instance is built first and given its base point, then canonical decides whether to keep
   // it or return an existing equal one.
   DSTU4145ECParams ecParams = new DSTU4145ECParams(ec);
   ecParams.setBasePoint(gx, gy);
   return canonical(ecParams);
  }

  /**
   * Same flow as the coordinate form, but the base point is taken from a compressed encoding.
   */
  public static final DSTU4145ECParams getParams(int[] ipolynomial,
                                                   int ia,
                                                   byte[] ib,
                                                   byte[] in,
                                                   byte[] ipc) throws IllegalArgumentException {
    DSTU4145ECParamsClosure ec = new DSTU4145ECParamsClosure(ipolynomial, ia, ib, in);
    if (registry.get(ec) == null) {
      DSTU4145ECParamsClosure.if__2(ec);
    }
   DSTU4145ECParams ecParams = new DSTU4145ECParams(ec);
   ecParams.setBasePoint(ipc);
   return canonical(ecParams);
  }

  /**
   * Same flow, with the closure built from a single int instead of an exponent array.
   */
  public static final DSTU4145ECParams getParams(int ipolynomialZero,
                                                 int ia,
                                                 byte[] ib,
                                                 byte[] in,
                                                 byte[] gx,
                                                 byte[] gy) throws IllegalArgumentException {

   DSTU4145ECParamsClosure ec = new DSTU4145ECParamsClosure(ipolynomialZero, ia, ib, in);
   if (registry.get(ec) == null) {
     DSTU4145ECParamsClosure.if__2(ec);
   }
   DSTU4145ECParams ecParams = new DSTU4145ECParams(ec);
   ecParams.setBasePoint(gx, gy);
   return canonical(ecParams);
  }

  /**
   * Single-int closure combined with a compressed base point.
   */
  public static final DSTU4145ECParams getParams(int ipolynomialZero,
                                                   int ia,
                                                   byte[] ib,
                                                   byte[] in,
                                                   byte[] ipc) throws IllegalArgumentException {
    DSTU4145ECParamsClosure ec = new DSTU4145ECParamsClosure(ipolynomialZero, ia, ib, in);
     if (registry.get(ec) == null) {
       DSTU4145ECParamsClosure.if__2(ec);
     }
     DSTU4145ECParams ecParams = new DSTU4145ECParams(ec);
     ecParams.setBasePoint(ipc);
     return canonical(ecParams);

  }

  public final boolean isONB() {
    // Normal basis is indicated by a non-null result from DSTU4145ECParamsClosure.a(curve).
    return DSTU4145ECParamsClosure.a(curve) == null ? false : true; // true if ONB
  }

  public final int getM() {
    // Throws unless that same call is non-null, so it succeeds only when isONB is true.
    if (DSTU4145ECParamsClosure.a(curve) == null) {
      throw new IllegalStateException("parameters given in polynomial basis");
    }
    return curve.a_2[0];
  }

  public final int[] getF() {
    // Mirror of getM: succeeds only when isONB is false.
    if (DSTU4145ECParamsClosure.a(curve) != null) {
      throw new IllegalStateException("parameters given in optimal normal basis");
    }
    return f.a(curve.a_2);

  }

  public final int getA() {
    return curve.c;
  }

  public final byte[] getB() {
    // Byte length m rounded up to whole bytes, shared by all the getters below.
    int mf = ((curve.a_2[0] + 7) >>> 3);
    return f.b(curve.d, mf);
  }

  public final byte[] getN() {
    int mf = ((curve.a_2[0] + 7) >>> 3);
    return f.a(curve.e, mf);
  }

  public final byte[] getPx() {
    int mf = ((curve.a_2[0] + 7) >>> 3);
    return f.b(px, mf);
  }

  public final byte[] getPy() {
    int mf = ((curve.a_2[0] + 7) >>> 3);
    return f.b(py, mf);
  }

  public final byte[] getPc() {
    // Computes the compressed form at most once under the instance lock from px and py. The resize
    // to mf bytes happens outside the lock on the cached array.
    synchronized (this) {
      if (pc == null) {
        DSTU4145ECPublicKey dstu = new DSTU4145ECPublicKey(this, px, py);
        pc = dstu.getQc();
      }
    }
    int mf = ((curve.a_2[0] + 7) >>> 3);
    return f.b(pc, mf);

  }

  public final int getSignatureLength() {
    // Rounds l.b of the order up to bytes and doubles it; if l.b returned 163, the result would be
    // ((163 + 7) >>> 3) << 1 = 42.
    return ((l.b(curve.e) + 7) >>> 3) << 1;
  }

  public final synchronized void setOptLevel(int level) {
    // A zero from f.a(level) clears any precomputed points. Otherwise a c over this instance
    // builds an array from point and the same value, and it is attached to point.
    int wnaf = f.a(level);
    if (wnaf != 0) {
      c precr = new c(this);
      i[] winbases = precr.a(point, f.a(level));
      point.a(winbases);
    } else {
      point.a(null);
    }
  }

  /**
   * Decoded precomputations are accepted only when index 1 matches the current base point; a
   * mismatch throws and leaves earlier data in place, and null clears it.
   */
  public final synchronized void setOptData(byte[] indata) throws IllegalArgumentException {
    if (indata != null) {
      c precr = new c(this);
      i[] winbases = precr.a(indata);

      if (point.equals(winbases[1])) {
        point.a(winbases);
      } else {
        throw new IllegalArgumentException("precomputations are not for current base point");
      }
    } else {
      point.a(null);
    }

  }

  public final synchronized byte[] getOptData() {
    // Returns null when no precomputed points are attached, otherwise their encoding by c.
    i[] winNafPoints = point.a();
    if (winNafPoints != null) {
      c precr = new c(this);
      return precr.a(winNafPoints);
    }
    return null;
  }

  /**
   * These accessors return internal arrays without copying, so writes by callers change this
   * instance.
   */
  final int[] fieldPolynomial() {
    return curve.a_2;
  }

  final long[] basisLongs() {
    return curve.f_2;
  }

  final int[] curveN() {
    return curve.e;
  }

  final i getBasePoint() {
    return point;
  }

  // the accumulated value is reduced modulo the base point order n
  final int[] computeTable() {
    // Works in int arrays of ml = 2 * curve.b words. It builds m0 from field.b and the degree
    // through l.b, then sums the int results of three field.a calls on x2 into temp.
    int ml = curve.b * 2;
    l field = new l(ml);
    int[] x2 = new int[ml];
    int[] m0 = new int[ml];
    int[] x2x = new int[2 * ml];
    l.b(field.b, curve.a_2[0], m0);
    field.b(m0, x2);
    int temp = field.a(x2, x2, x2);
    temp = temp + field.a(x2, field.b, x2);
    temp = temp + field.a(x2, m0, x2);
    // x2x holds x2 in its upper half and temp in the last word of its lower half. That
    // double-length value is passed with curve.e, and the upper half is returned.
    System.arraycopy(x2, 0, x2x, ml, ml);
    x2x[ml - 1] = temp;
    field.a(x2x, curve.e, x2x, null);
    System.arraycopy(x2x, ml, x2, 0, ml);
    return x2;
  }

  private void validate() throws IllegalArgumentException {
    // Rebuilds a point from the stored bytes rather than using point, so the checks cover exactly
    // what equals compares.
    i bPoint = new i(px, py, curve.b);
    long[] lx = bPoint.a_2;
    long[] ly = bPoint.b;
    int[] ln = curve.e; //order
    int lm = curve.a_2[0]; // degree
    c checkPoint = new c(this);

    // Range checks against the degree come first, then normal-basis encoding, then two further
    // checks. Membership is tested on point. Multiplying the rebuilt point by n into resultPoint
    // must then give checkPoint.b.
    if (a.a(lx) > lm) {
      throw new IllegalArgumentException("base point X-coordinate is not an element of GF(2^m)");
    }
    if (a.a(ly) > lm) {
      throw new IllegalArgumentException("base point Y-coordinate is not an element of GF(2^m)");
    }
    if (this.isONB()) {
      encodeElement(checkPoint.a_2, lx);
      encodeElement(checkPoint.a_2, ly);
    }
    if (!checkPoint.b(point)) {
      throw new IllegalArgumentException("base point doesn't belong to the elliptic curve");
    }

    // Both coordinates start as checkPoint.a_2.b before checkPoint.a writes the product.
    i resultPoint = new i(checkPoint.a_2.b, checkPoint.a_2.b);
    checkPoint.a(bPoint, ln,
                 resultPoint);
    if (!resultPoint.equals(checkPoint.b)) {
      throw new IllegalArgumentException("base point order is not equals n");
    }

  }

  private static boolean
  checkGenerator(e field, int idegree[]) {
    // Packs exponents into 64-bit words, most significant word first. Exponent k sets bit k & 63
    // of word length-1-(k >>> 6). For {163, 7, 6, 3, 0} that gives (163 + 63) >>> 6 = 3 words, 163
    // sets bit 35 of word 0, and the others land in word 2.
    long[] ndegree = new long[ ( (idegree[0] + 63) >>> 6)];
    for (int i = 0; i < idegree.length; i++) {
      ndegree[ndegree.length - 1 - (idegree[i] >>> 6)] |= 1L << (idegree[i] & 63);
    }
    l lf = field.a_2;
    long[] b = new long[field.d];
    long[] temp = new long[field.d];
    int[] k = new int[2 * field.d];
    // generator aliases b and b2 aliases temp, so writes through either name share storage.
    long[] generator = b;
    long[] r2 = new long[lf.c.length / 2];
    long[] r = new long[lf.b.length / 2];
    // generator and r2 start with 2 in their last word, and r starts as 1.
    generator[generator.length - 1] = 2;
    r2[r2.length - 1] = 2;
    r[r.length - 1] = 1;
    long[] b2 = temp;
    // Runs degree / 2 rounds. Each round applies field.a to b, combines it with r2, and reduces by
    // the packed exponents; the method returns false as soon as a.a(b2, r) is false.
    for (int i = 1; i <= idegree[0] / 2; i++) {
      field.a(b, b);
      e.a(b, r2, b2);
      field.a(ndegree, b2, b2, null, null);
      if (!a.a(b2, r)) {
        return false;
      }
    }
    a.a(r, idegree[0], b);
    a.a(b, k);
    lf.b(k, lf.b, k);
    int[] modK = new int[4 * field.d];
    f.a(k, modK);
    // A degree for which j.a returns null makes this method throw instead of returning false.
    int[][] nist = j.a(idegree[0]);

    if (nist == null) {
      throw new IllegalArgumentException("field order is not acceptable");
    }
    int[] part = new int[4 * field.d];
    // For each row of nist it derives part, resets b2 from r, and walks part's bits from t - 1
    // down to 0. Each step applies field.a to b2 and also applies field.b with r2 when l.c reports
    // a 1 bit. A result for which a.a(b2, r) holds returns false.
    for (int i = 0; i < nist.length; i++) {
      f.a(nist[i], k);
      lf.a(modK, k, part, null);
      b2 = temp;
      a.b(r, b2);
      int t = l.b(part);
      for (int j = t - 1; j >= 0; j--) {
        field.a(b2, b2);
        int bit = (l.c(part, j));
        if (bit == 1) {
          field.b(b2, r2, b2);
        }
      }
      if (a.a(b2, r)) {
        return false;
      }
    }
    return true;

  }

  private static boolean
  checkOrder(l field, int[] ipoly, int offset) {
    // Scratch arrays are sized by the polynomial length n, with beta double-length for the
    // products.
    int n = ipoly.length;

    int[] nn   = new int[n];
    int[] base = new int[n];
    int[] beta = new int[2 * n];
    f.a(field.b, nn);
    l.b(field.b, offset, base);
    f.a(base, beta);
    field.a(beta, ipoly, null, base);
    // Makes 31 passes, i from 1 to 31, and returns false at the first pass where nn equals
    // field.b.
    for (int i = 1; i < 32; i++) {
      field.c(nn, base, beta);
      field.a(beta, ipoly, null, nn);
      if (l.d(nn, field.b)) {
        return false;
      }
    }
    return true;
  }

  // splits the bit string into 9-bit words, most significant word first
  private static long[] toNineBitWords(long[] ibin) {
    // Word count is the ceiling of a.a(ibin) / 9; for 163 that is 171 / 9 = 19.
    int count = (a.a(ibin) + 8) / 9;
    long[] words = new long[count];
    int shift = 0;
    int idx = ibin.length;
    int out = count;
    // Walks source words from the last one. The inner loop takes seven 9-bit fields at shifts 0 to
    // 54 of the first word, leaving shift at 63.
    while (--idx >= 0) {
      for (; shift < 56 && --out >= 0; shift += 9) {
        words[out] = ibin[idx] >> shift & 0x1ffL;
      }
      // A field straddling two source words takes the top bits of this word, and shift -= 55 turns
      // 63 into 8. The next word then adds its low 8 bits shifted up by 9 - 8 = 1. Because <<
      // binds looser than -, the shift count is 9 - shift.
      if (--out >= 0) {
        if (shift != 64) {
          words[out] = ibin[idx] >>> shift & 0x1ffL;
        }
        shift -= 55;
        if (idx > 0) {
          words[out] |= ibin[idx - 1] << 9 - shift & 0x1ffL;
        }
      }
    }
    return words;
  }

  final void encodeElement(e field, long[] value) {
      // Delegates normal-basis encoding to the curve closure; decodeElement below uses curve.if_.
      curve.a(field, value);
  }

  final void decodeElement(e field, long[] value) {
      curve.if_(field, value);
  }

  public final boolean equals(Object x) {
    if (x == this) {
      return true;

    } else if (!(x instanceof DSTU4145ECParams)) {
       return false;
    }
    DSTU4145ECParams $this = (DSTU4145ECParams)x;
    // Equality covers curve, px and py only, so two built-in sets differing in point but sharing
    // these bytes would compare equal.
    if (!$this.curve.equals(curve)) {
      return false;
    }
    if (!l.a(px, $this.px)) {
      return false;
    }
    if (!l.a(py, $this.py)) {
      return false;
    }
    return true;
  }

  public final int hashCode() {
    // Combines the closure's hash with the working point's hash.
    return 31 * curve.hashCode() + point.hashCode();
  }

  /**
   * Package-level entry points forwarding to the private helpers above.
   */
  static final long[] nineBitWords(long[] ibin) {
    return toNineBitWords(ibin);
  }

  static final boolean isGenerator(e field, int[] idegree) {
    return checkGenerator(field, idegree);
  }

  static final boolean isOrderValid(l field, int[] ipoly, int offset) {
    return checkOrder(field, ipoly, offset);
  }
}
