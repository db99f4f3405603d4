/*
 * Holds DSTU 4145 elliptic-curve parameters over GF(2^m) and hands out shared, canonical
 * instances. Each instance pairs a CurveSpec (field, coefficients and base-point order) with a
 * base point. Preset constants are built directly and filed in a static registry keyed by curve
 * spec. The getParams factories build a spec and precompute it only when no equal spec is
 * registered, then set the base point from coordinates or compressed form and canonicalize: an
 * equal registered instance is returned, otherwise the new one is validated and registered. Each
 * instance keeps the base point twice, as a Point2m for arithmetic and as fixed-length byte
 * coordinates that equals compares. Precomputation tables hang on that Point2m, so they reach
 * every holder of the instance.
 */
package com.melrinia.security.core;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Elliptic curve parameters object.
 * <p>
 * Supports precomputations for the elliptic curve base point.
 * See {@link #setOptLevel(int)} and {@link #getOptData()} methods.
 */
public class DSTU4145ECParams {
    // Параметры по умолчанию
    private static final CurveSpec curveSpec163 = new CurveSpec(
            new int[]{163, 7, 6, 3, 0}, 1,
            new long[]{25759385670L, 3039305367783998354L, 6801431705480944929L},
            new int[]{4, 0, 0, 179905, 736241197, 968683853}
        );
    private static final Point2m point163Default1 = new Point2m(
            new long[]{30828560275L, -6252471286329572945L, -111314159704734688L},
            new long[]{575315001L, 5153573279446441311L, 5384072195163291035L}
        );
    private static final Point2m point163Std1 = new Point2m(
            new long[]{12397862749L, -2932712505693953166L, 3015996283523965886L},
            new long[]{15073214602L, -8335644244332717616L, 4607428764749361722L}
        );
    /**
     * Each numbered preset pair shares one CurveSpec object and differs only in its base point;
     * passing null as the third argument makes the stored byte coordinates come from the base
     * point itself.
     */
    public static final DSTU4145ECParams DEFAULT_STD_1  = new DSTU4145ECParams(curveSpec163, point163Std1, null);
    public static final DSTU4145ECParams DEFAULT_1      = new DSTU4145ECParams(curveSpec163, point163Default1, null);

    private static final CurveSpec curveSpec167 = new CurveSpec(
            new int[]{167, 6, 0}, 1,
            new long[]{476268391203L, 581375153209969161L, 3526780515086663084L},
            new int[]{63, -1, -1, -20178, -1127753742, -1611173857}
        );
    private static final Point2m point167Default2 = new Point2m(
            new long[]{7523676952L, 1752969445768858635L, -1772594148711036693L},
            new long[]{453603315472L, 1525851118544520018L, -8219602391391431060L}
        );
    private static final Point2m point167Std2 = new Point2m(
            new long[]{524512809848L, 7667406025247492669L, 3509045187187952980L},
            new long[]{409262040696L, 2021771778737657561L, -8154833770284476136L}
        );
    public static final DSTU4145ECParams DEFAULT_STD_2  = new DSTU4145ECParams(curveSpec167, point167Std2, null);
    public static final DSTU4145ECParams DEFAULT_2      = new DSTU4145ECParams(curveSpec167, point167Default2, null);

    private static final CurveSpec curveSpec173 = new CurveSpec(
            new int[]{173, 10, 2, 1, 0}, 0,
            new long[]{18165409514649L, -2652688973583448773L, -4960838772926957607L},
            new int[]{2048, 0, 0, 1612622, 1734372920, 633022513}
        );
    private static final Point2m point173Default3 = new Point2m(
            new long[]{7435025588362L, -8454918793609104977L, 7758116407448570824L},
            new long[]{7586171245375L, -1212000065851086614L, -8079133565273891640L}
        );
    private static final Point2m point173Std3 = new Point2m(
            new long[]{5309022182348L, 7975294692401229741L, 6231453021204875722L},
            new long[]{18370057545801L, -5605636427786091893L, -576640948178939487L}
        );
    public static final DSTU4145ECParams DEFAULT_STD_3  = new DSTU4145ECParams(curveSpec173, point173Std3, null);
    public static final DSTU4145ECParams DEFAULT_3      = new DSTU4145ECParams(curveSpec173, point173Default3, null);

    private static final CurveSpec curveSpec179 = new CurveSpec(
            new int[]{179, 4, 2, 1, 0}, 1,
            new long[]{1309383147726403L, 8011772745012691427L, 3243744318170511120L},
            new int[]{262143, -1, -1, -4619882, 70647386, -1237174545}
        );
    private static final Point2m point179Default4 = new Point2m(
            new long[]{758717990850524L, -4243295705922133221L, -927135247279043711L},
            new long[]{1178362820198616L, 3250430202400681434L, 3726985072667246381L}
        );
    private static final Point2m point179Std4 = new Point2m(
            new long[]{1893389059573323L, 3157706983751582107L, -6226993501537796861L},
            new long[]{668211921388252L, -1439374516814706774L, -69391783421003106L}
        );
    public static final DSTU4145ECParams DEFAULT_STD_4  = new DSTU4145ECParams(curveSpec179, point179Std4, null);
    public static final DSTU4145ECParams DEFAULT_4      = new DSTU4145ECParams(curveSpec179, point179Default4, null);

    private static final CurveSpec curveSpec191 = new CurveSpec(
            new int[]{191, 9, 0}, 1,
            new long[]{8919500150063247044L, -3059898479858318849L, 2873375895962188803L},
            new int[]{1073741824, 0, 0, 1772583370, -1042629529, -1997060273}
        );
    private static final Point2m point191Default5 = new Point2m(
            new long[]{8160826777643712330L, 8724218851934910901L, -4396359349787987671L},
            new long[]{3009563808046237207L, -1160362797140568326L, -7632530937924089638L}
        );
    /**
     * Both constants of this pair are built from the same spec and the same Point2m object, so
     * they compare equal, and a precomputation table set through one is also seen through the
     * other.
     */
    public static final DSTU4145ECParams DEFAULT_STD_5  = new DSTU4145ECParams(curveSpec191, point191Default5, null);
    public static final DSTU4145ECParams DEFAULT_5      = new DSTU4145ECParams(curveSpec191, point191Default5, null);

    private static final CurveSpec curveSpec233 = new CurveSpec(
            new int[]{233, 9, 4, 1, 0}, 1,
            new long[]{452912566421L, 7445915591711286434L, 2005596026949044739L, 2786201423598406956L},
            new int[]{256, 0, 0, 0, 1304948, -416314775, 570629414, 63955159}
        );
    private static final Point2m point233Default6 = new Point2m(
            new long[]{264924913652L, -2322681505689660446L, 5900192019285315862L, -5110986252971857284L},
            new long[]{581885447049L, -8251395032409564860L, -1788662688025962911L, -1091157134779302659L}
        );
    private static final Point2m point233Std6 = new Point2m(
            new long[]{274033092278L, -3605065938739793061L, 4337377783954404135L, 2940854880402603670L},
            new long[]{672845363859L, 5500266157265209979L, -4982847904431356595L, 3656372720593898805L}
        );
    public static final DSTU4145ECParams DEFAULT_STD_6  = new DSTU4145ECParams(curveSpec233, point233Std6, null);
    public static final DSTU4145ECParams DEFAULT_6      = new DSTU4145ECParams(curveSpec233, point233Default6, null);

    private static final CurveSpec curveSpec257 = new CurveSpec(
            new int[]{257, 12, 0}, 0,
            new long[]{1L, -3534036590213634690L, 1799532024991851412L, -30357785459009658L, 2278516206172618256L},
            new int[]{0, 0, Integer.MIN_VALUE, 0, 0, 0, 1733894458, -243078777, -740198636, -1870838003}
        );
    private static final Point2m point257Default7 = new Point2m(
            new long[]{0L, -1311470187853955981L, -1839655875665586691L, 3668058240778757893L, -5589039563345877244L},
            new long[]{1L, -6139909388483018067L, 379931803445732198L, -5471570491003560658L, 7919429548838331066L}
        );
    private static final Point2m point257Std7 = new Point2m(
            new long[]{0L, 3038222346454211436L, 6182639692948471296L, 8846355865286002211L, 3794820196264447927L},
            new long[]{1L, 470296444864353348L, -6931894314853191422L, -1837138160269259881L, -8399163889990232849L}
        );
    public static final DSTU4145ECParams DEFAULT_STD_7  = new DSTU4145ECParams(curveSpec257, point257Std7, null);
    public static final DSTU4145ECParams DEFAULT_7      = new DSTU4145ECParams(curveSpec257, point257Default7, null);

    private static final CurveSpec curveSpec307 = new CurveSpec(
            new int[]{307, 8, 4, 2, 0}, 1,
            new long[]{1006911995852390L, -5402829309042934295L, 5711293032152294114L, -2143426390206488432L,
                -4771280652764354373L},
            new int[]{262143, -1, -1, -1, -1, -4163134, -209560153, 221843387, -1517759392, 1076017079}
        );
    private static final Point2m point307Default8 = new Point2m(
            new long[]{932935682572204L, -5709635616022739520L, -2188049213076069766L, -2402647930690556071L,
                4607902369394676606L},
            new long[]{1755839754958344L, 3635922603701552614L, -8926246934734458166L, -4105165294016827317L,
                -1973733067087160919L}
        );
    private static final Point2m point307Std8 = new Point2m(
            new long[]{588163745094953L, 1874100631470248689L, -3356317119317648888L, 8801048690450065268L,
                4346747891724989098L},
            new long[]{1646176871698987L, 9200485277892910190L, 2911231712316318376L, -940446817885620290L,
                -8988996692778421600L}
        );
    public static final DSTU4145ECParams DEFAULT_STD_8  = new DSTU4145ECParams(curveSpec307, point307Std8, null);
    public static final DSTU4145ECParams DEFAULT_8      = new DSTU4145ECParams(curveSpec307, point307Default8, null);

    private static final CurveSpec curveSpec367 = new CurveSpec(
            new int[]{367, 21, 0}, 1,
            new long[]{74751939855024L, -5213211438008838811L, 4919995037179144868L, -6464059461366265126L,
                -5117991803294025305L, -7542047803949100746L},
            new int[]{16384, 0, 0, 0, 0, 0, 10235915, 1973680770, 1327645327, -762517375, 575008580, 77278537}
        );
    private static final Point2m point367Default9 = new Point2m(
            new long[]{48307928502557L, -8999195072944830792L, 7376691107974115073L, 2645404085393465202L,
                -1347969231203814252L, 1883317212583307067L},
            new long[]{47082731665423L, 5119694571429024166L, -8922529422575393829L, 8760675007926925415L,
                -6946962281015851327L, 647631663117652990L}
        );
    private static final Point2m point367Std9 = new Point2m(
            new long[]{55295269000466L, -1113434015070628871L, 6996758144416119784L, 1891525752778692153L,
                -5332804131418497160L, -4662853762313635423L},
            new long[]{1835452226372L, 8643989028859807687L, -470677127696930044L, 4200106612914177022L,
                3783493128339407290L, 2235217143667571728L}
        );
    public static final DSTU4145ECParams DEFAULT_STD_9  = new DSTU4145ECParams(curveSpec367, point367Std9, null);
    public static final DSTU4145ECParams DEFAULT_9      = new DSTU4145ECParams(curveSpec367, point367Default9, null);

    private static final CurveSpec curveSpec431 = new CurveSpec(
            new int[]{431, 5, 3, 1, 0}, 1,
            new long[]{4183571369834L, 8110915231595380007L, -4253282160175950401L, -465884162651410722L,
                -7540935875217304725L, 1778409218715044145L, 1718866981999921907L},
            new int[]{16383, -1, -1, -1, -1, -1, -1, -4574859, 1166018984, -1062787856, 797026954, 533442432,
                -653493611, 285541583}
        );
    private static final Point2m point431Default10 = new Point2m(
            new long[]{20745903127946L, 8548332473486692657L, -8443372187705234668L, 4161218104511804899L,
                1077648306179453912L, 2915753318692145326L, -8488678456152491673L},
            new long[]{41925825616072L, 5472224357555516321L, -4291113112372200206L, -8372721531516316819L,
                -5015296172375921276L, -5627841541410185489L, 4821084490047359556L}
        );
    private static final Point2m point431Std10 = new Point2m(
            new long[]{29011337664897L, 3720373217683937934L, 271111015084948207L, 8284522725436709550L,
                5314946769323469136L, 6342902427197841049L, -199491242609048195L},
            new long[]{123926481027121L, -4470091190198944290L, 7418644050402387444L, -8240951855368488597L,
                -8279804519764625765L, 2207128465286149602L, 8230087390964755897L}
        );
    public static final DSTU4145ECParams DEFAULT_STD_10 = new DSTU4145ECParams(curveSpec431, point431Std10, null);
    public static final DSTU4145ECParams DEFAULT_10     = new DSTU4145ECParams(curveSpec431, point431Default10, null);

    // Параметры в оптимальном нормальном базисе
    private static final CurveSpec curveSpec173B = new CurveSpec(
            173, 0,
            new long[]{4662154728217L, -847908143163680960L, -2168935003778287417L},
            new long[]{2125065680640L, -6435965125594972850L, 1438798152247354546L},
            new int[]{2048, 0, 0, 1612622, 1734372920, 633022513}
        );
    private static final Point2m point173BDefault11 = new Point2m(
            new long[]{804714930821L, -373706957287220676L, 349001696825350315L},
            new long[]{25934776894350L, -8294631180604351902L, -3959631297186680211L}
        );
    private static final Point2m point173BDefault11Second = new Point2m(
            new long[]{32052890577958L, 5179614777339868680L, 8733219244801960095L},
            new long[]{3445126743377L, -3490450019702257136L, -5602320302800452921L}
        );
    private static final Point2m point173B3Std11 = new Point2m(
            new long[]{33509242504179L, 2697008415233315808L, 8552741745172790464L},
            new long[]{25422165527938L, 3409455587612048693L, 2738538656602977303L}
        );
    private static final Point2m point173B3Std11Second = new Point2m(
            new long[]{11250860650560L, -8524677370900834025L, -3788017345366201770L},
            new long[]{387685150239L, 4612611597655149684L, -1073647191812158712L}
        );
    /**
     * The optimal-normal-basis presets pass a second point, and only that point's coordinates
     * become the byte form returned by getPx and getPy; field arithmetic uses the first point.
     */
    public static final DSTU4145ECParams DEFAULT_STD_11  = new DSTU4145ECParams(curveSpec173B, point173B3Std11, point173B3Std11Second);
    public static final DSTU4145ECParams DEFAULT_11      = new DSTU4145ECParams(curveSpec173B, point173BDefault11, point173BDefault11Second);

    private static final CurveSpec curveSpec179B = new CurveSpec(
            179, 1,
            new long[]{194965511326618L, -4008006912470354462L, 9133726709019652283L},
            new long[]{272791071937994L, -5300918948997347521L, -8514371675399123126L},
            new int[]{262143, -1, -1, -4619882, 70647386, -1237174545}
        );
    private static final Point2m point179BDefault12 = new Point2m(
            new long[]{1249404621361137L, -1561751894980853952L, 549088104053494505L},
            new long[]{143929457520698L, 6132096414049288573L, 3495083450099751507L}
        );
    private static final Point2m point179BDefault12Second = new Point2m(
            new long[]{980443186154724L, -7169717839296404293L, -5509782622045514080L},
            new long[]{1047866338056319L, -4184335209736990000L, -8007862088984343787L}
        );
    private static final CurveSpec curveSpec179C = new CurveSpec(
            179, 1,
            new long[]{453680554825776L, -9109704910930000569L, -4021944904559965237L},
            new long[]{1346497346613987L, 3247611880815747543L, 637760639757108960L},
            new int[]{262143, -1, -1, -4619882, 70647386, -1237174545}
        );
    private static final Point2m point179B3Std12 = new Point2m(
            new long[]{2151601579228969L, -8267634314937738877L, -6134293612916872647L},
            new long[]{801253024609098L, 5199792831360558949L, -123027592338801427L}
        );
    private static final Point2m point179B3Std12Second = new Point2m(
            new long[]{315839314547728L, 5147994671223643076L, -6031764368577042759L},
            new long[]{785459512133146L, -8781615669014326837L, 2769194912717482812L}
        );
    /**
     * The standard and default parameters for this degree use different CurveSpec objects, so they
     * are filed under separate registry keys unless the two specs compare equal.
     */
    public static final DSTU4145ECParams DEFAULT_STD_12  = new DSTU4145ECParams(curveSpec179C, point179B3Std12, point179B3Std12Second);
    public static final DSTU4145ECParams DEFAULT_12      = new DSTU4145ECParams(curveSpec179B, point179BDefault12, point179BDefault12Second);

    private static final CurveSpec curveSpec191B = new CurveSpec(
            191, 1,
            new long[]{703562434956978037L, 4181568864200136685L, -2942312864977678468L},
            new long[]{6812936873063696629L, -5982784165646633813L, -5934897711998410581L},
            new int[]{1073741824, 0, 0, 1772583370, -1042629529, -1997060273}
        );
    private static final Point2m point191BDefault13 = new Point2m(
            new long[]{536849980781516782L, -821235531430889300L, 8359519367411935273L},
            new long[]{7160601654226225192L, 6557464499276266343L, 7995552368692453866L}
        );
    private static final Point2m point191BDefault13Second = new Point2m(
            new long[]{2332226347509772096L, -6497968234348187218L, -8630953319167827160L},
            new long[]{3168500988432211665L, 3154413269598351852L, 1249349618337288522L}
        );
    private static final CurveSpec curveSpec191C = new CurveSpec(
            191, 1,
            new long[]{1407124869913956074L, 8363137728400273371L, -5884625729955356936L},
            new long[]{4210306193157503695L, -1364921327913303534L, -835220795607798943L},
            new int[]{1073741824, 0, 0, 1772583370, -1042629529, -1997060273}
        );
    private static final Point2m point191B3Std13 = new Point2m(
            new long[]{2786426455214437072L, -8808024102873253400L, 5430348815391207127L},
            new long[]{3368018561719442532L, -8565393709019577652L, 6692639060536475267L}
        );
    private static final Point2m point191B3Std13Second = new Point2m(
            new long[]{8167806599874462892L, 5394823835879389519L, 3094635669991818707L},
            new long[]{6333289593158639646L, -7564393531001995107L, 3599815920823969470L}
        );
    public static final DSTU4145ECParams DEFAULT_STD_13  = new DSTU4145ECParams(curveSpec191C, point191B3Std13, point191B3Std13Second);
    public static final DSTU4145ECParams DEFAULT_13      = new DSTU4145ECParams(curveSpec191B, point191BDefault13, point191BDefault13Second);

    private static final CurveSpec curveSpec233B = new CurveSpec(
            233, 1,
            new long[]{553935476010L, 8082964860140528832L, 1796555110089123059L, -6916437667101042034L},
            new long[]{1805274951062L, -51108663090019652L, -6580205870198626530L, 8292391541916039334L},
            new int[]{256, 0, 0, 0, 1304948, -416314775, 570629414, 63955159}
        );
    private static final Point2m point233BDefault14 = new Point2m(
            new long[]{1845349551561L, -4873621790389368865L, -2445982887412005491L, 8722632819544405998L},
            new long[]{1877556379216L, -5004673593013693024L, 2523351668532648615L, -1815067000762096945L}
        );
    private static final Point2m point233BDefault14Second = new Point2m(
            new long[]{920788345152L, -3939315374592451854L, -5054061844035656789L, -8740432805273515369L},
            new long[]{1226881755623L, 6262833331791366741L, -7308369275359788321L, -4833780698932637717L}
        );
    private static final Point2m point233B3Std14 = new Point2m(
            new long[]{2171227369008L, 867269413550830913L, -3648297534105600521L, 5579328635887703380L},
            new long[]{807971314437L, 4708376314533615345L, 7143934032251699495L, -940081227180834245L}
        );
    private static final Point2m point233B3Std14Second = new Point2m(
            new long[]{689379707599L, 477131825960081138L, 2130443647822944146L, -3028854452966026501L},
            new long[]{1776742968051L, 2797644645241296191L, 7082512757083121569L, -4395248620806092155L}
        );
    public static final DSTU4145ECParams DEFAULT_STD_14  = new DSTU4145ECParams(curveSpec233B, point233B3Std14, point233B3Std14Second);
    public static final DSTU4145ECParams DEFAULT_14      = new DSTU4145ECParams(curveSpec233B, point233BDefault14, point233BDefault14Second);

    private static final CurveSpec curveSpec431B = new CurveSpec(
            431, 1,
            new long[]{28008820784732L, -235283292243625747L, 978529442763381481L, 9100198833829690786L,
                252207315350285149L, 7584550171307679631L, -3889975028237034633L},
            new long[]{89888065617888L, 7823341052057364900L, 3580025197933209347L, 5415278312132476291L,
                -5368746264062219042L, -3286864284389718938L, 5962225172782082127L},
            new int[]{16383, -1, -1, -1, -1, -1, -1, -4574859, 1166018984, -1062787856, 797026954, 533442432,
                -653493611, 285541583}
        );
    private static final Point2m point431BDefault15 = new Point2m(
            new long[]{126241225303787L, -765524493543802367L, 6542714438852421330L, 8298002775257508768L,
                662325208743273940L, 9046209792501870469L, 8867351730317476775L},
            new long[]{35084365588092L, 2518808264870374516L, -3557027669384964740L, -1360846969600241672L,
                8781867943771560120L, 3212110458701649551L, -794695485477842302L}
        );
    private static final Point2m point431BDefault15Second = new Point2m(
            new long[]{75345787905210L, 120111690891288549L, -2060541132141847866L, -1268161517300304991L,
                7842645442550456945L, -5776446861450369194L, -180974457105968465L},
            new long[]{96150130619998L, 6401231215411185250L, 4235400516519716712L, -753281849488054705L,
                -2835512234462169633L, 8068708148313121588L, -4243541827132738455L}
        );
    private static final CurveSpec curveSpec431C = new CurveSpec(
            431, 1,
            new long[]{92339564950592L, 8070634091209124781L, 2897932523621577209L, 4648007612381753062L,
                6797044610431397638L, -4186079368562121445L, -3026547563556793703L},
            new long[]{89325793467220L, 4962020573602612001L, 7861349346540921579L, 7002510885962937315L,
                9085991639626645842L, -5825735570324950385L, -9130019144537846443L},
            new int[]{16383, -1, -1, -1, -1, -1, -1, -4574859, 1166018984, -1062787856, 797026954, 533442432,
                -653493611, 285541583}
        );
    private static final Point2m point431CStd15 = new Point2m(
            new long[]{115309691980509L, 2004989287802568698L, 3146366219732454765L, 4207000138459032926L,
                -30031254386553457L, -251885446462662311L, -5947920941928823467L},
            new long[]{65074835530028L, -6648368467238498956L, 6450847415975530958L, 7125303489850594614L,
                2451792278945074984L, 1466653420045072030L, 8031815752603019152L}
        );
    private static final Point2m point431CStd15Second = new Point2m(
            new long[]{35322216643799L, -4097126142065161537L, -3116101365131355811L, 5646537940858951147L,
                -5367936496650633075L, 4531713582432794067L, 652405920895786662L},
            new long[]{27357715870350L, -1186100796574798505L, -4085706834707372542L, -7728170562911043440L,
                4198244535946979549L, 9160727703370731930L, 308927514331360685L}
        );
    public static final DSTU4145ECParams DEFAULT_STD_15  = new DSTU4145ECParams(curveSpec431C, point431CStd15, point431CStd15Second);
    public static final DSTU4145ECParams DEFAULT_15      = new DSTU4145ECParams(curveSpec431B, point431BDefault15, point431BDefault15Second);

    /**
     * Shared with every other instance built from the same preset spec; getParams replaces it by a
     * new spec object per call, and canonicalize may return an instance holding an earlier spec.
     */
    private CurveSpec spec;
    /**
     * Point used for arithmetic; for an optimal-normal-basis field its coordinates have been
     * converted with convertToField, so they can differ from the byte form below.
     */
    private Point2m basePoint;
    /**
     * Byte coordinates in the form they were supplied or produced, justified to (m + 7) / 8 bytes;
     * equals and validateBasePoint read these, not basePoint.
     */
    private byte[] basePointXBytes = null;
    private byte[] basePointYBytes = null;
    /**
     * Compressed base point, filled lazily by getPc under the instance lock and then reused.
     */
    private byte[] cachedQcBytes = null;

    /**
     * Maps a CurveSpec (through its equals and hashCode) to a Vector of every parameter object
     * registered with that spec. It is declared before the static block, and static initializers
     * run in textual order, so the table exists when the block below fills it.
     */
    private static Hashtable paramsRegistry = new Hashtable();

    static {
        // All default presets are registered first and the standard presets second, so within each
        // Vector the default entry sits before the standard one; canonicalize scans from the end
        // and therefore meets the standard entry first.
        register(curveSpec163, DEFAULT_1);
        register(curveSpec167, DEFAULT_2);
        register(curveSpec173, DEFAULT_3);
        register(curveSpec179, DEFAULT_4);
        register(curveSpec191, DEFAULT_5);
        register(curveSpec233, DEFAULT_6);
        register(curveSpec257, DEFAULT_7);
        register(curveSpec307, DEFAULT_8);
        register(curveSpec367, DEFAULT_9);
        register(curveSpec431, DEFAULT_10);
        register(curveSpec173B, DEFAULT_11);
        register(curveSpec179B, DEFAULT_12);
        register(curveSpec191B, DEFAULT_13);
        register(curveSpec233B, DEFAULT_14);
        register(curveSpec431B, DEFAULT_15);
        register(curveSpec163, DEFAULT_STD_1);
        register(curveSpec167, DEFAULT_STD_2);
        register(curveSpec173, DEFAULT_STD_3);
        register(curveSpec179, DEFAULT_STD_4);
        register(curveSpec191, DEFAULT_STD_5);
        register(curveSpec233, DEFAULT_STD_6);
        register(curveSpec257, DEFAULT_STD_7);
        register(curveSpec307, DEFAULT_STD_8);
        register(curveSpec367, DEFAULT_STD_9);
        register(curveSpec431, DEFAULT_STD_10);
        register(curveSpec173B, DEFAULT_STD_11);
        register(curveSpec179C, DEFAULT_STD_12);
        register(curveSpec191C, DEFAULT_STD_13);
        register(curveSpec233B, DEFAULT_STD_14);
        register(curveSpec431C, DEFAULT_STD_15);
    }

    /**
     * Appends params to the list for spec, creating the list on first use. Duplicates are not
     * filtered, so registering two equal objects leaves both in the list.
     */
    private static void register(CurveSpec spec, DSTU4145ECParams params) {
        Vector vec;

        if ((vec = (Vector)paramsRegistry.get(spec)) == null) {
            vec = new Vector();
            vec.addElement(params);
            paramsRegistry.put(spec, vec);
        } else {
            vec.addElement(params);
        }
    }

    /**
     * Returns a registered object equal to params when one exists, otherwise validates params and
     * registers it. The search runs from the newest entry back; for example DEFAULT_5 and
     * DEFAULT_STD_5 are equal, and a matching request gets DEFAULT_STD_5 because it was added
     * later. Validation runs only for new objects, so any failure in validateBasePoint leaves the
     * registry unchanged.
     */
    private static DSTU4145ECParams canonicalize(DSTU4145ECParams params) {
        Vector vec;

        // No list for this spec yet, so nothing equal can exist: validate, then start a list
        // holding only params.
        if ((vec = (Vector)paramsRegistry.get(params.spec)) == null) {
            params.validateBasePoint();
            register(params.spec, params);
            return params;
        }
        for (int i = vec.size() - 1; i >= 0; --i) {
            DSTU4145ECParams storedParams =
                (DSTU4145ECParams)vec.elementAt(i);
            if (params.equals(storedParams)) {
                return storedParams;
            }
        }
        // Same spec but a different base point: the new point is checked before it is appended to
        // the existing list.
        params.validateBasePoint();
        vec.addElement(params);
        return params;
    }

    /**
     * Leaves the base point unset; the factories call setBasePoint or setCompressedBasePoint right
     * after this.
     */
    private DSTU4145ECParams(CurveSpec spec) {
        this.spec = spec;
    }

    /**
     * Checks and stores affine base-point coordinates given as bytes. The first pair of checks
     * caps the input at wordCount * 8 bytes so the conversion to long words fits. The second pair
     * tightens this to m bits. For example, with m = 163 a 21-byte value can still carry bits 163
     * to 167, and these fail the bit-length test. Curve membership and order are not checked here;
     * canonicalize does that through validateBasePoint.
     */
    private void setBasePoint(byte[] x, byte[] y) {
        if (Utils.byteLength(x) > (spec.wordCount << 3)) {
            throw new IllegalArgumentException("base point X-coordinate is not an element of GF(2^m)");
        }
        if (Utils.byteLength(y) > (spec.wordCount << 3)) {
            throw new IllegalArgumentException("base point Y-coordinate is not an element of GF(2^m)");
        }
        long[] xe = LongIntUtils.fromByteArray(x, spec.wordCount),
               ye = LongIntUtils.fromByteArray(y, spec.wordCount);
        if (LongIntUtils.bitLength(xe) > spec.polynomial[0]) {
            throw new IllegalArgumentException("base point X-coordinate is not an element of GF(2^m)");
        }
        if (LongIntUtils.bitLength(ye) > spec.polynomial[0]) {
            throw new IllegalArgumentException("base point Y-coordinate is not an element of GF(2^m)");
        }
        // In an optimal normal basis the coordinates are converted in place to the field's working
        // form before the Point2m is built, while the byte copies below keep the caller's form.
        if (this.isONB()) {
            GF2m gf2m = new GF2m(spec.polynomial);

            this.convertToField(gf2m, xe);
            this.convertToField(gf2m, ye);
        }

        basePoint = new Point2m(xe, ye);
        // Stored byte length is (m + 7) >>> 3; for m = 163 that is 170 >>> 3 = 21 bytes.
        basePointXBytes = Utils.justifyArray(x, (spec.polynomial[0] + 7) >>> 3);
        basePointYBytes = Utils.justifyArray(y, (spec.polynomial[0] + 7) >>> 3);
    }

    /**
     * Decompresses qc by building a public key on this parameter object, whose spec is already set
     * but whose base point is still null. The key supplies both the arithmetic point and the byte
     * coordinates. Only IllegalArgumentException is rethrown with a field-specific message; other
     * failures pass through unchanged.
     */
    private void setCompressedBasePoint(byte[] qc) {
        try {
            DSTU4145ECPublicKey key = new DSTU4145ECPublicKey(this, qc);
            basePoint = key.getPoint();

            basePointXBytes = Utils.justifyArray(key.getQx(), (spec.polynomial[0] + 7) >>> 3);
            basePointYBytes = Utils.justifyArray(key.getQy(), (spec.polynomial[0] + 7) >>> 3);
        } catch (IllegalArgumentException iae) {
            throw new IllegalArgumentException("compressed base point is not an element of GF(2^m)");
        }
    }

    /**
     * Creates an empty parameter object.
     */
    public DSTU4145ECParams() {
    }

    /**
     * Constructs object representing given elliptic curve parameters.
     * Note that this constructor is private. Objects of this class are
     * created by using <code>getParams</code> factory methods.
     * 
     * @param spec an object containing the parameters of the elliptic
     * curve
     * 
     * @param basePoint an object representing the base point of the
     * elliptic curve
     * 
     * @param basePoint2 a point whose coordinates are stored as the byte
     * form of the base point, or <code>null</code> to use <code>basePoint</code>
     */
    private DSTU4145ECParams(CurveSpec spec, Point2m basePoint, Point2m basePoint2) {
        // The arithmetic point is stored as given, and each byte coordinate is written with (m +
        // 7) >>> 3 bytes from whichever point supplies the byte form.
        this.spec = spec;
        this.basePoint = basePoint;
        if (basePoint2 == null) {
            basePointXBytes = LongIntUtils.toByteArray(basePoint.getX(),
                    (spec.polynomial[0] + 7) >>> 3);
            basePointYBytes = LongIntUtils.toByteArray(basePoint.getY(),
                    (spec.polynomial[0] + 7) >>> 3);
        } else {
            basePointXBytes = LongIntUtils.toByteArray(basePoint2.getX(),
                    (spec.polynomial[0] + 7) >>> 3);
            basePointYBytes = LongIntUtils.toByteArray(basePoint2.getY(),
                    (spec.polynomial[0] + 7) >>> 3);
        }
    }

    /**
     * Получение объекта для задания параметров эллиптической кривой.
     * Возвращает канонизированный объект, соответствующий заданными параметрам
     * эллиптичиской кривой.
     * Обеспечивает разделение и повторное использовании объектов для данных параметров.
     * 
     * @param f массив порядков ненулевых членов неприводимого многочлена
     * @param a первый коэффициент эллиптической кривой
     * @param b второй коэффициент эллиптической кривой в виде байтового массива
     * @param n порядок базовой точки в виде байтового массива
     * @param px x-координата базовой точки эллиптической кривой в виде байтового массива
     * @param py y-координата базовой точки эллиптической кривой в виде байтового массива
     * @return объект параметров.
     */
    public static DSTU4145ECParams getParams(int[] f, int a, byte[] b,
        byte[] n, byte[] px, byte[] py) {
        // Builds the spec from polynomial exponents f. Precomputation runs only when no equal spec
        // is registered yet, so a repeated request skips that work. After the base point is set,
        // canonicalize either returns the shared registered instance or validates and registers
        // this one.
        CurveSpec spec = new CurveSpec(f, a, b, n);
        if (paramsRegistry.get(spec) == null) {
            spec.precompute();
        }
        DSTU4145ECParams params = new DSTU4145ECParams(spec);
        params.setBasePoint(px, py);
        return canonicalize(params);
    }

    /**
     * Получение объекта для задания параметров эллиптической кривой.
     * Возвращает канонизированный объект, соответствующий заданными параметрам
     * эллиптичиской кривой.
     * Обеспечивает разделение и повторное использовании объектов для данных параметров.
     * 
     * @param f массив порядков ненулевых членов неприводимого многочлена
     * @param a первый коэффициент эллиптической кривой
     * @param b второй коэффициент эллиптической кривой в виде байтового массива
     * @param n порядок базовой точки в виде байтового массива
     * @param qc сжатый вид базовой точки эллиптической кривой в виде байтового массива
     * @return объект параметров.
     */
    public static DSTU4145ECParams getParams(int[] f, int a, byte[] b,
        byte[] n, byte[] qc ) {
        // Same flow as the coordinate variant, except that the base point comes from decompressing
        // qc, which may throw IllegalArgumentException before canonicalize runs.
        CurveSpec spec = new CurveSpec(f, a, b, n);
        if (paramsRegistry.get(spec) == null) {
            spec.precompute();
        }
        DSTU4145ECParams params = new DSTU4145ECParams(spec);
        params.setCompressedBasePoint(qc);
        return canonicalize(params);
    }


    /**
     * Получение объекта для задания параметров эллиптической кривой.
     * Возвращает канонизированный объект, соответствующий заданными параметрам
     * эллиптичиской кривой.
     * Обеспечивает разделение и повторное использовании объектов для данных параметров.
     * 
     * @param m степень поля
     * @param a первый коэффициент эллиптической кривой
     * @param b второй коэффициент эллиптической кривой в виде байтового массива
     * @param n порядок базовой точки в виде байтового массива
     * @param px x-координата базовой точки эллиптической кривой в виде байтового массива
     * @param py y-координата базовой точки эллиптической кривой в виде байтового массива
     * @return объект параметров.
     */
    public static DSTU4145ECParams getParams(int m, int a, byte[] b,
        byte[] n, byte[] px, byte[] py ) {
        // Same flow as the polynomial variant, but the spec is given by the field degree m, the
        // form used for optimal normal basis parameters.
        CurveSpec spec = new CurveSpec(m, a, b, n);
        if (paramsRegistry.get(spec) == null) {
            spec.precompute();
        }
        DSTU4145ECParams params = new DSTU4145ECParams(spec);
        params.setBasePoint(px, py);
        return canonicalize(params);
    }

    /**
     * Получение объекта для задания параметров эллиптической кривой.
     * Возвращает канонизированный объект, соответствующий заданными параметрам
     * эллиптичиской кривой.
     * Обеспечивает разделение и повторное использовании объектов для данных параметров.
     * 
     * @param m степень поля
     * @param a первый коэффициент эллиптической кривой
     * @param b второй коэффициент эллиптической кривой в виде байтового массива
     * @param n порядок базовой точки в виде байтового массива
     * @param qc сжатый вид базовой точки эллиптической кривой в виде байтового массива
     * @return объект параметров.
     */
    public static DSTU4145ECParams getParams(int m, int a, byte[] b,
        byte[] n, byte[] qc) {
        // Degree-m variant that decompresses the base point from qc; invalid input fails in
        // setCompressedBasePoint, and curve membership and order are still checked in
        // canonicalize.
        CurveSpec spec = new CurveSpec(m, a, b, n);
        if (paramsRegistry.get(spec) == null) {
            spec.precompute();
        }
        DSTU4145ECParams params = new DSTU4145ECParams(spec);
        params.setCompressedBasePoint(qc);
        return canonicalize(params);
    }


    /**
     * Проверка представления поля ДСТУ 4145.
     * 
     * @return <code>true</code> в случае оптимального нормального базиса, в противном случае <code>false</code>
     */
    public boolean isONB() {
        // The basis is decided only by whether the spec carries normal-basis data; isONB, getM,
        // getF and the base-point conversions all branch on this same test.
        return (spec.onbData != null);
    }

    /**
     * Возвращает m - степень поля в оптимальном нормальном базисе.
     * 
     * @return m - степень поля.
     */
    public int getM() {
        // In both bases spec.polynomial[0] holds the degree m, but getM is only allowed in the
        // normal basis and getF only in the polynomial basis.
        if (spec.onbData == null) { throw new IllegalStateException("parameters given in polynomial basis"); }
        return spec.polynomial[0];
    }

    /**
     * Возвращает полиномиальное представление.
     * 
     * @return порядки полиномиального представления.
     */
    public int[] getF() {
        if (spec.onbData != null) { throw new IllegalStateException("parameters given in optimal normal basis"); }
        // Returns a copy, so callers cannot change the shared spec; getFieldSpec below hands out
        // the array itself.
        return Utils.copy(spec.polynomial);
    }

    /**
     * Возвращает значение первого коэффициента a.
     * @return a - первый коэффициент эллиптической кривой.
     */
    public int getA() {
        return spec.coefA;
    }

    /**
     * Возвращает значение второго коэффициента b.
     * @return b - второй коэффициент эллиптической кривой.
     */
    public byte[] getB() {
        int len = (spec.polynomial[0] + 7) >>> 3;
        // Justifies coefficient b to (m + 7) >>> 3 bytes, the same length as the base-point
        // coordinates.
        return Utils.justifyArray(spec.coefB, len);
    }

    /**
     * Возвращает значение порядка базовой точки n.
     * @return n - порядок базовой точки
     */
    public byte[] getN() {
        int len = (spec.polynomial[0] + 7) >>> 3;
        // The order words are written out with the field byte length, (m + 7) >>> 3, not with a
        // length derived from the order's own bit length.
        return Utils.toByteArray(spec.order, len);
    }

    /**
     * Возвращает x-координоту базовой точки эллиптической кривой.
     * @return x-координоту базовой точки. 
     */
    public byte[] getPx() {
      // Returns a fresh justified array each time, so changing the result does not touch
      // basePointXBytes.
      int len = (spec.polynomial[0] + 7) >>> 3;
      return Utils.justifyArray(basePointXBytes, len);
    }

    /**
     * Возвращает y-координоту базовой точки эллиптической кривой.
     * @return y-координоту базовой точки. 
     */
    public byte[] getPy() {
      int len = (spec.polynomial[0] + 7) >>> 3;
      return Utils.justifyArray(basePointYBytes, len);
    }

    /**
     * Кешированое значение сжатого представления базовой точки.
     * @return сжатое значение базовой точки
     */
    public byte[] getPc() {

      // Locks on this, the same monitor as the synchronized precomputation methods, so the
      // compressed form is computed once even when several threads call getPc at the same time.
      synchronized (this) {
        if (cachedQcBytes == null) {
          // Compression works from the stored byte coordinates, not from the converted arithmetic
          // point.
          cachedQcBytes = (new DSTU4145ECPublicKey(this,
                               basePointXBytes, basePointYBytes)).getQc();
        }
      }

      int len = (spec.polynomial[0] + 7) >>> 3;
      return Utils.justifyArray(cachedQcBytes, len);
    }

    public int getSignatureLength() {
        // Two fixed-length halves, each as many bytes as the order needs; + binds tighter than
        // >>>, so an order of 163 bits gives (163 + 7) >>> 3 = 21 bytes and a signature length of
        // 42.
        return (BigInt.bitLength(spec.order) + 7 >>> 3) << 1;
    }

    /**
     * Устанавливает уровень предварительных вычислений базовой точки.
     * 
     * @param optLevel уровень предвычислений
     * 
     * @see #getOptData
     * @see #setOptData
     */
    public synchronized void setOptLevel(int optLevel) {
        // Utils.getWidthByOptLevel maps the level to a table width, and zero means no table. Any
        // other width builds a new table for the current base point. Because basePoint is shared
        // by all holders of this canonical object, the table affects all of them.
        if (Utils.getWidthByOptLevel(optLevel) != 0) {
            PointPrecomputer pc
                = new PointPrecomputer(this);
            // The width is read a second time here; it is the same call as in the test above.
            Point2m[] ptab = pc.precompute(basePoint, Utils.getWidthByOptLevel(optLevel));

            basePoint.setPrecomputed(ptab);
        } else { // no precomputations
            basePoint.setPrecomputed(null);
        }
    }

    /**
     * Установка предварительных данных для базовой точки из последовательности байтов.
     * 
     * @param data значения предварительных вычислений, полученные вызовом метода
     *      <code>getOptData()</code>, либо <b>null</b> значение.
     *      
     * @see #getOptData
     * @see #setOptLevel
     */
    public synchronized void setOptData(byte[] data) {
        // Restores a table produced by getOptData, possibly in another process, without
        // recomputing it. Decoding comes first, then entry 1 of the table must equal the current
        // base point, so a table made for another point is rejected before it is attached.
        if (data != null) {
            PointPrecomputer pc
                = new PointPrecomputer(this);
            Point2m[] ptab = pc.decode(data);

            if (basePoint.equals(ptab[1])) {
                basePoint.setPrecomputed(ptab);
            } else {
                throw new IllegalArgumentException("precomputations are not for current base point");
            }
        } else { // no precomputations
            // Null clears the table, with the same effect as setOptLevel with a level whose width
            // is zero.
            basePoint.setPrecomputed(null);
        }
    }

    /**
     * Возвращает текущие предварительные данные базовой точки.
     * 
     * @return предварительные данные базовой точки. Полученное значение может быть использовано 
     * методом <code>setOptData()</code> для быстрого восстановления настроек класса.
     *      Если предварительные данные были отменены либо не вычислялись,
     *      то возвращается <b>null</b> значение.
     * 
     * @see #setOptData
     * @see #setOptLevel
     */
    public synchronized byte[] getOptData() {
        Point2m[] ptab;

        // Encodes whatever table the base point currently carries, whether it came from
        // setOptLevel or setOptData, so the result can be fed back to setOptData.
        if ((ptab = basePoint.getPrecomputed()) != null) {
            PointPrecomputer pc
                = new PointPrecomputer(this);
            return pc.encode(ptab);
        }
        return null;
    }

    /**
     * Package-level accessors return internal arrays and objects directly, not copies, so package
     * callers share them and must not modify them.
     */
    final int[] getFieldSpec() {
        return spec.polynomial;
    }

    final long[] getFieldMasks() {
        return spec.fieldMasks;
    }

    final int[] getOrderWords() {
        return spec.order;
    }

    final Point2m getBasePoint() {
        return basePoint;
    }

    /**
     * Estimates the cofactor as floor((2^m + 2 * sqrt(2^m) + 1) / n), using the root computed by
     * bi.squareRoot, which matches the upper Hasse bound on the curve's point count. Arrays use wn
     * = 2 * wordCount int words with the most significant word at index 0.
     */
    public int[] getCofactor() {
        int wn = spec.wordCount << 1;
        BigInt bi = new BigInt(wn);

        int[] h = new int[wn],
              t = new int[wn],
              prod = new int[wn << 1];
        // t = 2^m; h then receives the square root that bi.squareRoot computes for it.
        BigInt.shiftLeft(bi.getOne(), spec.polynomial[0], t);
        bi.squareRoot(t, h);
        // h becomes 2h, then 2h + 1, then 2h + 1 + 2^m; the values returned by the three additions
        // are summed into tcp1 so that overflow past the top word is not lost.
        int tcp1 = bi.add(h, h, h) // 2 * h
                  + bi.add(h, bi.getOne(), h) // + 1
                  + bi.add(h, t, h); // + 2^m

        // The sum goes into the low half of the double-length dividend, and tcp1 into the word
        // just above it, so the full value including overflow is divided by the order.
        System.arraycopy(h, 0, prod, wn, wn);
        prod[wn - 1] = tcp1;
        bi.divide(prod, spec.order, prod, null);
        // Keeps only the low wn words of the quotient, since the cofactor is far smaller than the
        // dividend.
        System.arraycopy(prod, wn, h, 0, wn);
        return h;
    }

    /**
     * Rebuilds the point from the stored byte coordinates, checks each coordinate fits in m bits,
     * and converts it for an optimal normal basis. It then checks that the arithmetic point lies
     * on the curve and that multiplying the rebuilt point by the order n gives the point at
     * infinity. Each failure throws IllegalArgumentException, which canonicalize lets propagate
     * before registering anything.
     */
    private void validateBasePoint() {
        Point2m p = new Point2m(basePointXBytes, basePointYBytes, spec.wordCount);
        long[] bpx = p.getX(), bpy = p.getY();
        int[] e = spec.order;
        int m = spec.polynomial[0];
        PointPrecomputer pc
            = new PointPrecomputer(this);

        if (LongIntUtils.bitLength(bpx) > m) {
            throw new IllegalArgumentException("base point X-coordinate is not an element of GF(2^m)");
        }
        if (LongIntUtils.bitLength(bpy) > m) {
            throw new IllegalArgumentException("base point Y-coordinate is not an element of GF(2^m)");
        }
        if (this.isONB()) {
            this.convertToField(pc.getField(), bpx);
            this.convertToField(pc.getField(), bpy);
        }
        // Curve membership is tested on basePoint, the point already held for arithmetic, while
        // the order test below uses p built from the bytes.
        if (!pc.isOnCurve(basePoint)) {
            throw new IllegalArgumentException("base point doesn't belong to the elliptic curve");
        }
        Point2m prod = new Point2m(pc.getField().getZero(),
                                   pc.getField().getZero());
        // prod starts as zero coordinates and receives n * P; for a point of order n this equals
        // the zero point of the precomputer.
        pc.multiply(p, e, prod);
        if (!prod.equals(pc.getZeroPoint())) {
            throw new IllegalArgumentException("base point order is not equals n");
        }
    }


    /**
     * Tests whether the polynomial with nonzero exponents f is irreducible and whether z generates
     * the full multiplicative group, using gf2m for the arithmetic. Words are stored most
     * significant first: with f = {163, 7, 6, 3, 0} the mask has (163 + 63) >>> 6 = 3 words, and
     * exponent 163 sets bit 163 & 63 = 35 of word 3 - 1 - 2 = 0.
     */
    static boolean isAcceptableField(GF2m gf2m, int[] f) {
        long[] xmask = new long[(f[0] + 63) >>> 6];

        for (int i = 0; i < f.length; ++i) {
            xmask[xmask.length - 1 - (f[i] >>> 6)] |= 1l << (f[i] & 63);
        }
        BigInt bi = gf2m.getBigInt();

        long[] x = new long[gf2m.getN()],
               g = new long[gf2m.getN()],
               t = x;

        int[] z = new int[x.length << 1];
        // Both t and x refer to the same array, which now holds the polynomial z (bit 1 set); a2
        // holds z and a1 holds 1 in the same word layout.
        t[t.length - 1] = 2;
        long[] a2 = new long[bi.getTwo().length >>> 1],
               a1 = new long[bi.getOne().length >>> 1];
        a2[a2.length - 1] = 2;
        a1[a1.length - 1] = 1;
        x = t;
        // irreducibility test: gcd(x^(2^i) + x, f) must be 1
        for (int i = 1; i <= (f[0] >>> 1); ++i) {
            // After i squarings x equals z^(2^i) modulo the field polynomial, so g = z^(2^i) + z;
            // a common factor with f for any i up to m / 2 means f has a factor of degree dividing
            // i. For m = 163 the loop runs 81 times.
            gf2m.square(x, x);
            GF2m.add(x, a2, g);
            gf2m.gcd(xmask, g, g, null, null);
            if (!LongIntUtils.equals(g, a1)) { return false; } // p(z) is reducible
        }
        // Reuses t, which shares its array with x, to hold 2^m; converted to int words and
        // decremented, this gives the group order 2^m - 1.
        LongIntUtils.shiftLeft(a1, f[0], t);
        LongIntUtils.toIntArray(t, z);
        bi.subtract(z, bi.getOne(), z); // 2^m-1

        int[] eq = new int[x.length << 2];
        Utils.copy(z, eq);
        // The prime factors of 2^m - 1 come from a fixed table; a degree with no table entry is
        // rejected outright rather than factored here.
        int[][] ord = FieldOrderTable.getFactors(f[0]);
        if (ord == null) { throw new IllegalArgumentException("field order is not acceptable"); }
        int[] modulus = new int[x.length << 2];
        // x^((2^m-1)/q) must differ from 1 for each listed factor q
        for (int[] q : ord) {
            // For each listed factor q, modulus = (2^m - 1) / q; z^modulus is then computed by
            // left-to-right square-and-multiply over the bits of modulus, starting from g = 1.
            Utils.copy(q, z);
            bi.divide(eq, z, modulus, null);
            LongIntUtils.copy(a1, g);
            for (int j = BigInt.bitLength(modulus) - 1; j >= 0; --j) {
                gf2m.square(g, g);
                if (BigInt.getBit(modulus, j) == 1) {
                    gf2m.multiply(g, a2, g);
                }
            }
            // z^((2^m - 1) / q) = 1 for some factor q means z does not have full order 2^m - 1, so
            // the field polynomial is refused.
            if (LongIntUtils.equals(g, a1)) { return false; }
        }
        return true;
    }

    /**
     * Returns false when 2^(m*i) = 1 modulo q for some i from 1 to 31, the embedding-degree
     * condition on the order q. prod holds 2^m mod q, and each round multiplies the running power
     * one by it and reduces again, so after round i one = 2^(m*i) mod q.
     */
    static boolean checkOrderCondition(BigInt bi, int[] q, int m) {
        int len = q.length;
        int[] one = new int[len],
              prod = new int[len],
              rem = new int[len << 1];

        // Working arrays have the length of q, and rem is twice as long so a product of two
        // residues fits before reduction.
        Utils.copy(bi.getOne(), one);
        BigInt.shiftLeft(bi.getOne(), m, prod);

        Utils.copy(prod, rem);
        bi.divide(rem, q, null, prod);
        for (int i = 1; i < 32; ++i) {
            bi.multiply(one, prod, rem);
            bi.divide(rem, q, null, one);
            if (BigInt.equals(one, bi.getOne())) { return false; }
        }
        return true;
    }

    /**
     * Splits the multiword value t into 9-bit groups, least significant group at the highest
     * index, with (bitLength + 8) / 9 groups. Words are read from t.length - 1, the least
     * significant, and k is the bit offset in the current word. From k = 0 the groups start at
     * offsets 0, 9, ..., 54; the loop stops at k = 63, and that group takes bit 63 of this word
     * plus the low 8 bits of the next one, which is then read from k = 8.
     */
    static long[] packNineBitWords(long[] t) {
        long[] p = new long[(LongIntUtils.bitLength(t) + 8) / 9];
        int k = 0, l = p.length;
        for (int i = t.length - 1; i >= 0; --i) {
            // Stops once fewer than 9 bits remain in the word, or when every group has been
            // filled.
            while (k < 56 && --l >= 0) {
                p[l] = t[i] >> k & 511l;
                k += 9;
            }
            if (--l >= 0) {
                // k equals 64 only when the previous group ended exactly on the word boundary;
                // then nothing of this word is left and the whole group comes from the next word.
                if (k != 64) {
                    p[l] = t[i] >>> k & 511l;
                }
                // k - 55 is how many bits of the straddling group were already taken from this
                // word's top, which gives the offset to resume from in the next word.
                k -= 64 - 9;
                if (i > 0) {
                    // Fills the upper part of the straddling group from the low bits of the next,
                    // more significant word, shifted past the bits already taken.
                    p[l] |= t[i - 1] << (9 - k) & 511l;
                }
            }
        }
        return p;
    }

    /**
     * Both conversion helpers delegate to the spec, which holds the normal-basis data that the
     * field conversion needs.
     */
    final void convertToField(GF2m gf2m, long[] v) {
        spec.convertToField(gf2m, v);
    }

    final void convertCoefficientB(GF2m gf2m, long[] v) {
        spec.convertCoefficientB(gf2m, v);
    }

    // Переопределение методов класса Object.

    /**
     * Индикатор равенства объектов.
     * 
     * @param other любой ссылочный объект
     * @return <code>true</code>, если объект <code>other</code> задает ту же
     * спецификацию кривой и те же координаты базовой точки, иначе <code>false</code>.
     */
    @Override
    public boolean equals(Object other) {
        if (other == this) { return true; }

        if (!(other instanceof DSTU4145ECParams)) { return false; }

        DSTU4145ECParams otherPrms = (DSTU4145ECParams)other;
        // Equality uses the spec and the stored byte coordinates, not the Point2m, so two objects
        // that received the same coordinates in the same form compare equal whatever their
        // precomputation tables hold.
        if (!otherPrms.spec.equals(this.spec)) { return false; }
        if (!BigInt.equals(this.basePointXBytes, otherPrms.basePointXBytes)) { return false; }
        if (!BigInt.equals(this.basePointYBytes, otherPrms.basePointYBytes)) { return false; }
        return true;
    }

    /**
     * Вычисление хеш значения объекта класса.
     * 
     * Для объекта данного класса хеш считается на основании хеш 
     * значений задающих спецификации кривой и базовой точки.
     * 
     * @return хеш значение объекта.
     */
    @Override
    public int hashCode() {
        // Combines the spec hash with the hash of the arithmetic point, not with the byte
        // coordinates that equals compares.
        return 31 * spec.hashCode() + basePoint.hashCode();
    }

}
