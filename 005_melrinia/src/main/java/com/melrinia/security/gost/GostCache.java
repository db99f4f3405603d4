/*
 * Caches precomputed tables for group parameters, curve parameters, public keys and native
 * contexts so that repeated setups reuse them, and supplies static byte-array helpers used around
 * the native calls. setCacheMegabytes picks a table mode and an entry budget. Each cache method
 * then either works uncached when the mode is 0, or builds a string key from parameter bytes,
 * precomputes and stores the exported table on a miss, and loads the stored table on a hit. The
 * single shared instance holds two LRU caches: byteCache for key-level tables and blockCache for
 * domain-level tables. The native transform methods return at once unless GostNative reports it is
 * loaded.
 */
package com.melrinia.security.gost;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

import com.melrinia.security.cipher.DomainParameters;
import com.melrinia.security.cipher.ECDomain;
import com.melrinia.security.cipher.PublicKey2;
import com.melrinia.security.cipher.PublicKeyParams;

/**
 * Singleton cache of precomputed tables for group and curve parameters,
 * keyed by the encoded parameter values.
 */
public class GostCache {

    /**
     * Created lazily by getInstance; every later call returns this same object, so all callers
     * share both caches and the mode.
     */
    private static GostCache instance = null;

    /**
     * Holds tables keyed by a single encoding: transport params, compressed public keys and the
     * descriptor-keyed native transforms.
     */
    private LruCache byteCache = new LruCache(this);
    /**
     * Holds tables keyed by concatenated domain fields: group params, curve config and the two
     * native context transforms.
     */
    private LruCache blockCache = new LruCache(this);
    /**
     * 0 disables caching; otherwise it is 5 or 6 and is passed unchanged as the mode argument to
     * every precompute and native call.
     */
    private int mode = 0;
    /**
     * Package-visible entry budget, set by setCacheMegabytes on every call even when the mode and
     * caches stay the same.
     */
    int maxEntries = 0;

    private GostCache() {
        // singleton
    }

    public static GostCache getInstance() {
        if (instance == null) {
            instance = new GostCache();
        }
        return instance;
    }

    public final void setCacheMegabytes(final int megabytes) {
        // The product is an int, so 2048 megabytes or more overflows; 2048 wraps to a negative
        // count and so selects mode 0.
        final int numBytes = megabytes * 1024 * 1024;

        int newMode;
        int newMaxEntries;

        // Zero or negative sizes turn caching off, and the cache methods then skip lookups
        // entirely.
        if (numBytes <= 0) {
            newMode = 0;
            newMaxEntries = 0;
        } else {
            // the table mode decides the size of one cached entry
            if (numBytes < 64 * 1024 * 1024) {
                newMode = 5;
                // Rounds up to whole entries: 1 MB is 1048576 bytes, and (1048576 + 4091) / 4092
                // gives 257 entries.
                newMaxEntries = (numBytes + 4091) / 4092;
            } else {
                newMode = 6;
                newMaxEntries = (numBytes + 8315) / 8316;
            }
        }

        maxEntries = newMaxEntries;
        // Both caches are replaced only when the mode changes, because tables built under one mode
        // are not loaded under another; a size change within the same mode keeps the existing
        // entries.
        if (mode != newMode) {
            byteCache = new LruCache(this);
            blockCache = new LruCache(this);
            mode = newMode;
        }
    }

    /**
     * With caching off the parameters still get a mode-0 precompute, so callers can rely on
     * precompute having run either way.
     */
    public final void cacheCipherParams(final DomainParameters params) {
        if (mode == 0) {
            params.precompute(0);
            return;
        }
        // ISO-8859-1 maps each byte to exactly one char, so the key preserves every byte of
        // modulus, order and generator in sequence.
        final String key = new String(params.getModulus(), StandardCharsets.ISO_8859_1)
                + new String(params.getSubgroupOrder(), StandardCharsets.ISO_8859_1)
                + new String(params.getGenerator(), StandardCharsets.ISO_8859_1);
        // On a miss the table must be built before it is exported and stored; on a hit the stored
        // bytes replace the precompute step.
        if (!blockCache.containsKey(key)) {
            params.precompute(mode);
            blockCache.put(key, params.getPrecomputedBytes());
        } else {
            params.loadPrecomputed((byte[]) blockCache.get(key));
        }
    }

    /**
     * Unlike cacheCipherParams, mode 0 leaves the parameters untouched here.
     */
    public final void cacheTransport(final PublicKeyParams kp) {
        if (mode == 0) {
            return;
        }
        final String key = new String(kp.toBytes(), StandardCharsets.ISO_8859_1);
        if (!byteCache.containsKey(key)) {
            kp.precompute(mode);
            byteCache.put(key, kp.getPrecomputedBytes());
        } else {
            kp.loadPrecomputed((byte[]) byteCache.get(key));
        }
    }

    /**
     * Keys on curve coefficient A, coefficient B, the order encoding and the compressed base
     * point.
     */
    public final void cacheConfig(final ECDomain params) {
        if (mode == 0) {
            params.precompute(0);
            return;
        }
        final String key = String.valueOf(params.getCurveA())
                + new String(params.getCurveB(), StandardCharsets.ISO_8859_1)
                + new String(params.getOrderEncoding(), StandardCharsets.ISO_8859_1)
                + new String(params.getCompressedPoint(), StandardCharsets.ISO_8859_1);
        if (!blockCache.containsKey(key)) {
            params.precompute(mode);
            blockCache.put(key, params.exportPrecomputation());
        } else {
            params.loadPrecomputation((byte[]) blockCache.get(key));
        }
    }

    /**
     * Mode 0 leaves the key untouched; otherwise the point multiplication result is cached per
     * compressed encoding.
     */
    public final void cacheFilter(final PublicKey2 pub) {
        if (mode == 0) {
            return;
        }
        final String key = new String(pub.getEncodedCompressed(), StandardCharsets.ISO_8859_1);
        if (!byteCache.containsKey(key)) {
            pub.multiplyPoint(mode);
            byteCache.put(key, pub.getPrecomputedEncoded());
        } else {
            pub.setEncodedPoint((byte[]) byteCache.get(key));
        }
    }

    /**
     * Runs the native transform on a context, querying its group parameters so that contexts with
     * equal parameters share one exported table.
     */
    public final void transformBlocks(final long[] input, final long output) {
        if (!GostNative.isLoaded()) {
            return;
        }
        if (mode == 0) {
            final int err = GostNative.a(input, output, mode);
            GostNative.checkErrorCode(err);
            return;
        }
        // Fixed buffer sizes give each field a fixed position in the key string.
        final byte[] modBytes = new byte[128];
        final byte[] orderBytes = new byte[32];
        final byte[] genBytes = new byte[128];
        GostNative.b(output, modBytes, orderBytes, genBytes);

        final String key = new String(modBytes, StandardCharsets.ISO_8859_1)
                + new String(orderBytes, StandardCharsets.ISO_8859_1)
                + new String(genBytes, StandardCharsets.ISO_8859_1);
        // On a miss the transform runs in table mode first, then the second call exports the
        // resulting table into blockData[0] for storage.
        if (!blockCache.containsKey(key)) {
            final byte[][] blockData = new byte[1][];
            int err = GostNative.a(input, output, mode);
            GostNative.checkErrorCode(err);
            err = GostNative.a(input[0], output, blockData);
            GostNative.checkErrorCode(err);
            blockCache.put(key, blockData[0]);
        } else {
            final int err = GostNative.a(input, output,
                    (byte[]) blockCache.get(key));
            GostNative.checkErrorCode(err);
        }
    }

    /**
     * Same miss/hit flow as transformBlocks, using the curve-context native overloads; twisted
     * selects which parameter query form is used.
     */
    public final void transformBlocksFlagged(final long[] input, final long output,
                                              final boolean twisted) {
        if (!GostNative.isLoaded()) {
            return;
        }
        if (mode == 0) {
            final int err = GostNative.b(input, output, mode);
            GostNative.checkErrorCode(err);
            return;
        }
        // Output arrays for the curve parameter query
        final int[] outInt = new int[1];
        final int[] streamLen;
        final int[] blockStart;
        final int[] blockLen;

        // The twisted query takes a one-element length array and no block start; the other form
        // takes a five-element array plus a block start.
        if (twisted) {
            streamLen = outInt;
            blockStart = new int[1];
            blockLen = new int[1];
        } else {
            streamLen = new int[5];
            blockStart = new int[1];
            blockLen = new int[1];
        }

        final byte[] eccB = new byte[64];
        final byte[] ctrB = new byte[64];
        final byte[] modelA = new byte[64];
        final byte[] modelB = new byte[64];
        final byte[] modelKey = new byte[64];

        if (twisted) {
            GostNative.a(output, streamLen, blockLen, eccB, ctrB,
                    modelA, modelB, modelKey);
        } else {
            GostNative.a(output, streamLen, blockStart, blockLen,
                    eccB, ctrB, modelA, modelB, modelKey);
        }

        // Only blockLen[0], eccB, ctrB and modelKey form the key; modelA and modelB are filled by
        // the query but are not part of it.
        final String key = String.valueOf(blockLen[0])
                + new String(eccB, StandardCharsets.ISO_8859_1)
                + new String(ctrB, StandardCharsets.ISO_8859_1)
                + new String(modelKey, StandardCharsets.ISO_8859_1);
        if (!blockCache.containsKey(key)) {
            final byte[][] blockData = new byte[1][];
            int err = GostNative.b(input, output, mode);
            GostNative.checkErrorCode(err);
            err = GostNative.b(input[0], output, blockData);
            GostNative.checkErrorCode(err);
            blockCache.put(key, blockData[0]);
        } else {
            final int err = GostNative.b(input,
                    output, (byte[]) blockCache.get(key));
            GostNative.checkErrorCode(err);
        }
    }

    /**
     * Keys the byteCache on the caller's descriptor, which is also passed to the transform in the
     * uncached and miss paths.
     */
    public final void transformBlocksKeyed(final long[] input,
                                              final long output, final byte[] descriptor) {
        if (!GostNative.isLoaded()) {
            return;
        }
        if (mode == 0) {
            final int err = GostNative.a(input, output,
                    descriptor, mode);
            GostNative.checkErrorCode(err);
            return;
        }
        final String key = new String(descriptor, StandardCharsets.ISO_8859_1);
        if (!byteCache.containsKey(key)) {
            final byte[][] blockData = new byte[1][];
            int err = GostNative.a(input, output,
                    descriptor, mode);
            GostNative.checkErrorCode(err);
            err = GostNative.a(input[0], output, blockData);
            GostNative.checkErrorCode(err);
            byteCache.put(key, blockData[0]);
        } else {
            final int err = GostNative.a(input, output,
                    (byte[]) byteCache.get(key));
            GostNative.checkErrorCode(err);
        }
    }

    /**
     * The descriptor is used only as the cache key; ivA and ivB go to the transform, and the table
     * is exported and reloaded through the b overloads.
     */
    public final void transformBlocksIv(final long[] input, final long output,
                                         final byte[] descriptor, final byte[] ivA,
                                         final byte[] ivB) {
        if (!GostNative.isLoaded()) {
            return;
        }
        if (mode == 0) {
            final int err = GostNative.a(input, output, ivA,
                    ivB, mode);
            GostNative.checkErrorCode(err);
            return;
        }
        final String key = new String(descriptor, StandardCharsets.ISO_8859_1);
        if (!byteCache.containsKey(key)) {
            final byte[][] blockData = new byte[1][];
            int err = GostNative.a(input, output, ivA, ivB,
                    mode);
            GostNative.checkErrorCode(err);
            err = GostNative.b(input[0], output, blockData);
            GostNative.checkErrorCode(err);
            byteCache.put(key, blockData[0]);
        } else {
            final int err = GostNative.b(input,
                    output, (byte[]) byteCache.get(key));
            GostNative.checkErrorCode(err);
        }
    }

    /**
     * Only the order buffer from the native query is used; modulus and generator are filled but
     * ignored.
     */
    public static byte[] reduceModOrder(final byte[] value, final long handle) {
        final byte[] modulus = new byte[128];
        final byte[] order = new byte[32];
        final byte[] generator = new byte[128];
        byte[] result = value.clone();
        final int err = GostNative.b(handle, modulus, order, generator);
        GostNative.checkErrorCode(err);
        final BigInteger bi = new BigInteger(1, value);
        final BigInteger orderBi = new BigInteger(1, order);
        // Reduces only when the value exceeds the order; an equal or smaller value comes back as
        // an unchanged clone. Example: 300 with order 7 gives {0x06}, though toByteArray can also
        // add a leading zero sign byte.
        if (orderBi.compareTo(bi) < 0) {
            result = bi.mod(orderBi).toByteArray();
        }
        return result;
    }

    /**
     * useCache chooses between the one-array and the five-plus-one-array query forms, matching the
     * two branches in transformBlocksFlagged.
     */
    public static byte[] deriveKey(final byte[] seed, final long handle,
                                    final boolean useCache) {
        final int[] scalarA = new int[1];
        final int[] scalarB = new int[5];
        final int[] scalarC = new int[1];
        final int[] tweakOut = new int[1];
        final byte[] p0 = new byte[64];
        final byte[] p1 = new byte[64];
        final byte[] p2 = new byte[64];
        final byte[] p3 = new byte[64];
        final byte[] p4 = new byte[64];

        final byte[] result = seed.clone();
        int err;
        if (useCache) {
            err = GostNative.a(handle, scalarA, tweakOut,
                    p0, p1, p2, p3, p4);
        } else {
            err = GostNative.a(handle, scalarB, scalarC,
                    tweakOut, p0, p1, p2, p3, p4);
        }
        GostNative.checkErrorCode(err);
        // Keeps one bit fewer than p1 has: if p1 is 256 bits long, the lowest 255 bits of the seed
        // survive.
        final int truncBits = bitLength(p1) - 1;
        clearHighBits(result, truncBits);
        return padLeft(result, 64);
    }

    /**
     * A spec identical to one of the two predefined sets is sent as a standard id; any other spec
     * sends its curve fields, in field-degree form for optimal normal basis curves and
     * polynomial-terms form otherwise.
     */
    public static long createContext(final GostParameters spec) {
        final ECDomain params = spec.getParams();
        final boolean hasStdCurve = params.isOptimalNormalBasis();
        final long handle = GostNative.j();
        GostNative.checkHandle(handle);
        // These padded 64-byte buffers are built before the branch but are used only by the two
        // explicit-curve calls.
        final byte[] curveBBytes = padLeft(params.getCurveB(), 64);
        final byte[] encBytes = padLeft(params.getOrderEncoding(), 64);
        final byte[] gxBytes = padLeft(params.getBasePointX(), 64);
        final byte[] gyBytes = padLeft(params.getBasePointY(), 64);
        int err;
        final int stdId;
        if (spec == GostParameters.paramSetA) {
            stdId = 4;
        } else if (spec == GostParameters.paramSetB) {
            stdId = 6;
        } else {
            stdId = -1;
        }
        if (stdId != -1) {
            err = GostNative.b(handle, stdId);
        } else if (hasStdCurve) {
            err = GostNative.a(handle, params.getFieldDegree(),
                    params.getCurveA(), curveBBytes, encBytes, gxBytes,
                    gyBytes);
        } else {
            err = GostNative.a(handle,
                    params.getPolynomialTerms(), params.getCurveA(),
                    curveBBytes, encBytes, gxBytes, gyBytes);
        }
        GostNative.checkErrorCode(err);
        return handle;
    }

    /**
     * Same pattern for group parameters: the two predefined sets map to standard ids, and any
     * other spec sends p, q and a padded to 128, 32 and 128 bytes.
     */
    public static long createContextFor(final GostDomainParams spec) {
        final long handle = GostNative.h();
        GostNative.checkHandle(handle);
        int err;
        final int stdId;
        if (spec == GostDomainParams.SET_A) {
            stdId = 0;
        } else if (spec == GostDomainParams.SET_C) {
            stdId = 1;
        } else {
            stdId = -1;
        }
        if (stdId == -1) {
            final byte[] p = padLeft(spec.getPBytes(), 128);
            final byte[] q = padLeft(spec.getQBytes(), 32);
            final byte[] a = padLeft(spec.getABytes(), 128);
            err = GostNative.a(handle, p, q, a);
        } else {
            err = GostNative.a(handle, stdId);
        }
        GostNative.checkErrorCode(err);
        return handle;
    }

    /**
     * Reads the array as a big-endian unsigned number; an empty or all-zero array yields 0.
     */
    public static int bitLength(final byte[] arr) {
        int byteCount = 0;
        for (int i = 0; i < arr.length; ++i) {
            if (arr[i] == 0) {
                continue;
            }
            // The shift binds looser than the subtraction, so this is 8 per byte after the first
            // nonzero one plus that byte's own bit length, with a negative byte counting 8.
            // Example: {0x00, 0x05, 0xFF} gives 8 + 3 = 11.
            byteCount = (arr.length - i - 1 << 3) +
                    (arr[i] < 8 ? (arr[i] < 2 ? (arr[i] <= 0 ? (arr[i] < 0 ? 8 : 0) : 1) : (arr[i] < 4 ? 2 : 3)) :
                            (arr[i] < 32 ? (arr[i] < 16 ? 4 : 5) : (arr[i] < 64 ? 6 : 7)));
            break;
        }
        return byteCount;
    }

    /**
     * Little-endian: {0x78, 0x56, 0x34, 0x12} read from offset 0 gives 0x12345678; off through off
     * + 3 must be in range.
     */
    public static int readIntLe(final byte[] buf, int off) {
        int result = 0;
        result |= (buf[off++] & 0xFF);
        result |= ((buf[off++] & 0xFF) << 8);
        result |= ((buf[off++] & 0xFF) << 16);
        // No mask is needed, because shifting by 24 pushes the sign-extended bits out of the int.
        result |= (buf[off] << 24);
        return result;
    }

    /**
     * Inverse of readIntLe, writing the low byte first.
     */
    public static void writeIntLe(final int val, final byte[] buf, final int off) {
        buf[off] = (byte) (val);
        buf[off + 1] = (byte) (val >> 8);
        buf[off + 2] = (byte) (val >> 16);
        buf[off + 3] = (byte) (val >> 24);
    }

    public static void copyBytes(final byte[] src, final int srcOff, final byte[] dst,
                          final int dstOff, final int len) {
        // offsets are not applied; copying starts at index 0 of both arrays
        for (int i = 0; i < len; i++) {
            dst[i] = src[i];
        }
    }

    /**
     * Each block is reversed into dst, so with block size 4, {1,2,3,4,5,6,7,8} becomes
     * {4,3,2,1,8,7,6,5}.
     */
    public static void permuteBlocks(final byte[] src, final int srcOff, final byte[] dst,
                              final int dstOff, final int len, final int blockSize) {
        if (blockSize <= 1) {
            throw new IllegalArgumentException("block size: " + blockSize);
        }
        if (len % blockSize != 0) {
            throw new IllegalArgumentException("(Length % BlockSize) != 0");
        }
        // Reverses the byte order inside each block, starting at index 0
        final int last = blockSize - 1;
        int s2 = 0;
        int s = last;
        int d2 = 0;
        int d = s;
        final int halfBlock = blockSize / 2;
        // Skips the remainder of the block, the middle byte for odd sizes, which the swap loop
        // never writes to dst.
        final int lim = halfBlock + blockSize % 2;
        final int end = len;
        while (s < end) {
            for (int i = 0; i < halfBlock; i++) {
                // Reading the front byte before writing makes the swap correct even when src and
                // dst are the same array.
                final byte si = src[s2];
                dst[d2] = src[s];
                dst[d] = si;
                ++s2;
                ++d2;
                --s;
                --d;
            }
            s2 += lim; d2 += lim;
            s = s2 + last;
            d = d2 + last;
        }
    }

    public static boolean regionMatches(final byte[] a, final int aOff, final byte[] b,
                                 final int bOff, final int len) {
        try {
            // offsets are not applied; comparison starts at index 0 of both arrays
            for (int i = 0; i < len; i++) {
                if (a[i] != b[i]) {
                    return false;
                }
            }
            return true;
        } catch (Throwable ignored) {
            // an out-of-range access counts as a mismatch
        }
        return false;
    }

    /**
     * Strips leading zero bytes and right-aligns the rest: {0x00, 0x12, 0x34} with l = 4 gives {0,
     * 0, 0x12, 0x34}. More significant bytes than l makes the arraycopy throw.
     */
    public static byte[] padLeft(final byte[] src, final int l) {
        int s = 0;
        while (s < src.length && src[s] == 0) {
            s++;
        }
        final byte[] res = new byte[l];
        System.arraycopy(src, s, res, l - src.length + s, src.length - s);
        return res;
    }

    /**
     * The length test runs first, so regionMatches only runs when both arrays have the same
     * length.
     */
    public static boolean bytesEqual(final byte[] x, final byte[] y) {
        return x.length == y.length && regionMatches(x, 0, y, 0, x.length);
    }

    /**
     * Copies 8 rows of 16 bytes in row-major order, so row x lands at offset x * 16; shorter input
     * throws an index exception.
     */
    public static byte[] flattenBlocks(final byte[][] input) {
        final byte[] ret = new byte[128];
        for (int x = 0; x < 8; ++x) {
            for (int y = 0; y < 16; ++y) {
                ret[(x << 4) + y] = input[x][y];
            }
        }
        return ret;
    }

    /**
     * Keeps only the lowest l bits of a big-endian value, zeroing every byte above the one that
     * holds bit l - 1.
     */
    public static void clearHighBits(final byte[] val, final int l) {
        // For l = 255 with 64 bytes this is 64 - 31 - 1 = 32; if l exceeds the array's bit width,
        // or is 0 (the unsigned shift of -1 is huge), the index is negative and val is left
        // unchanged.
        int bytei = val.length - (l - 1 >>> 3) - 1;
        if (bytei < 0) {
            return;
        }
        int bitm = l & 7;
        int trim = (1 << bitm) - 1;
        // When l is a multiple of 8, the boundary byte is kept whole.
        if (trim == 0) {
            trim = 0xff;
        }
        val[bytei] = (byte) (val[bytei] & trim);
        while (bytei-- > 0) {
            val[bytei] = 0;
        }
    }

    /**
     * Same reduction as reduceModOrder, but takes the order from the parameters instead of a
     * native context.
     */
    public static byte[] reduceModOrderParams(final byte[] num,
                                       final DomainParameters kp) {
        BigInteger bi = new BigInteger(1, num);
        final BigInteger bq = new BigInteger(1, kp.getSubgroupOrder());
        byte[] res = num.clone();
        if (bq.compareTo(bi) < 0) {
            bi = bi.mod(bq);
            res = bi.toByteArray();
        }
        return res;
    }

    /**
     * Truncates a clone to one bit fewer than the order encoding's bit length, leaving the
     * caller's array untouched.
     */
    public static byte[] maskToWidth(final byte[] value, final ECDomain cfg) {
        byte[] result = value.clone();
        clearHighBits(result, bitLength(cfg.getOrderEncoding()) - 1);
        return result;
    }
}
