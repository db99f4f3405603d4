/*
 * Fills a caller's buffer by XORing two layers: seed bytes from /dev/urandom and, by reflection, a
 * JDK native seed generator, then bits drawn from timing samples. Each timing round takes 200
 * samples from one of three sources: nanoTime around reads of a large int table, yield counts
 * while a JitterThread sleeps, or spins until the millisecond clock ticks. The choice of source
 * depends on whether nanoTime is available and on average durations kept in instance counters. The
 * rank of the round's sample order among arrangements of its values supplies the output bits.
 * nextBytes allocates the table and sets it back to null at its end.
 */
package com.melrinia.security.cipher;

import com.melrinia.security.core.Utils;

/**
 * Random byte generation from OS seed sources combined with timing entropy.
 *
 * 200 timing samples are taken per round; their order is ranked among all distinct
 * arrangements of the sample multiset, and bits of that rank are used as output.
 */
public final class SecureRng {

    /**
     * Size in bytes of the memory table: 4M ints on x86/x64 processors, 20M ints on others.
     */
    private static int tableBytes;

    static {
        String s;
        if ((s = System.getProperty("os.arch")) != null && (s.equals("x86") || s.equals("i386") || s.equals("i486")
                || s.equals("i586") || s.equals("i686") || s.equals("x86_64") || s.equalsIgnoreCase("amd64") || s
                .equalsIgnoreCase("em64t"))) {
            // Both sizes are multiples of 2048, so tableBytes / 2048 (the step range) and
            // tableBytes / 4 (the index modulus) divide evenly: 0x1000000 gives 8192 and
            // 4,194,304.
            tableBytes = 0x00100_0000;
        } else {
            tableBytes = 0x00500_0000;
        }
    }

    /**
     * sampleNanoTime and sampleBusyLoop index this array, so they may run only while nextBytes has
     * it allocated.
     */
    private int[] table = null;

    /**
     * Static, so every instance shares the probe position and it carries over between calls; each
     * step keeps it below tableBytes / 4.
     */
    private static int tableIndex = 0;

    /**
     * The 512 positions are chosen before the timed loop, which keeps index arithmetic and Random
     * calls outside the measured interval.
     */
    private int[] probeIndices = new int[512];

    private int probeSum = 0;

    /**
     * Used only through nextBelow to pick table positions; its values are not copied into the
     * result.
     */
    private java.util.Random random = new java.util.Random();

    /**
     * Null when the reflective lookup fails, which switches fillEntropy to the millisecond-based
     * samplers.
     */
    private java.lang.reflect.Method nanoTimeMethod;

    /**
     * Package-private because JitterThread sleeps for this many milliseconds; nextBytes resets it
     * to 1 and fillEntropy raises it after each jitter sample under 2048 yields.
     */
    int sleepMillis;

    /**
     * The running sum of milliseconds and the count of jitter samples; together with the busy-loop
     * pair they give the averages that fillEntropy compares, and nextBytes zeroes all four.
     */
    private int jitterMillis;

    private int jitterCount;

    private int busyLoopMillis;

    private int busyLoopCount;

    public SecureRng() {
        boolean isJavaME = (System.getProperty("microedition.configuration") != null);
        boolean isAndroid = true;
        try {
            Class.forName("android.app.Activity");
        } catch (ClassNotFoundException e) {
            isAndroid = false;
        }
        // Java ME is detected by its configuration property and Android by whether
        // android.app.Activity loads; either makes construction throw.
        if (isJavaME || isAndroid) {
            throw new RuntimeException("SecureRNG is not supported for mobile platforms");
        }
        Class ltr;
        try {
            ltr = Class.forName("java.lang.System");
            nanoTimeMethod = ltr.getMethod("nanoTime");
        } catch (Throwable lt) {
            nanoTimeMethod = null;
        }
    }

    public final void nextBytes(byte[] buf) {
        try {
            if (table == null) {
                table = new int[tableBytes / 4];
            }
        } catch (OutOfMemoryError loome) {
            throw new RuntimeException("Out of memory");
        }
        byte[] sd = new byte[buf.length];
        for (int i = 0; i < buf.length; i++) {
            buf[i] = 0;
        }
        // If both OS sources fail, sd stays zero and only the timing layer changes buf.
        seedFromOs(sd);
        for (int i = 0; i < buf.length; i++) {
            buf[i] ^= sd[i];
        }
        // The counters start fresh on each call, so source selection depends only on this call's
        // samples.
        busyLoopCount = busyLoopMillis = jitterCount = jitterMillis = 0;
        sleepMillis = 1;

        // fillEntropy reuses sd, writing timing bits at positions 0 to buf.length * 8 - 1 before
        // the second XOR.
        fillEntropy(sd);

        for (int i = 0; i < buf.length; i++) {
            buf[i] ^= sd[i];
        }
        Utils.clean(sd);
        table = null;
        System.gc();
    }

    private static void seedFromOs(byte[] tos) {
        byte[] ltt = new byte[tos.length]; // test buf
        int index;

        // Each source's failure is swallowed, so either may contribute nothing.
        for (index = 0; index < tos.length; index++) {
            tos[index] = 0;
        }
        //
        try {
            java.io.FileInputStream fis;
            fis = new java.io.FileInputStream("/dev/urandom");
            fis.read(ltt, 0, ltt.length);
            for (index = 0; index < tos.length; index++) {
                tos[index] = (byte) (tos[index] ^ ltt[index]);
            }
            fis.close();
        } catch (Throwable found_urand) {
        }
        //
        try {
            Class nsg = Class.forName("sun.security.provider.NativeSeedGenerator");
            java.lang.reflect.Constructor sng_ctor =
                    nsg.getDeclaredConstructor(new Class[]{/* void */ });
            sng_ctor.setAccessible(true);
            Object sng_inst =
                    sng_ctor.newInstance(new Object[]{/* void */ });
            java.lang.reflect.Method getSeedBytes =
                    nsg.getDeclaredMethod("getSeedBytes", new Class[]{byte[].class, });
            getSeedBytes.setAccessible(true);
            // getSeedBytes writes into the same ltt buffer, replacing the /dev/urandom bytes that
            // were already XORed into tos.
            getSeedBytes.invoke(sng_inst, new Object[]{ltt, });
            for (index = 0; index < tos.length; index++) {
                tos[index] = (byte) (tos[index] ^ ltt[index]);
            }
        } catch (Throwable cm) {
        }
        // clear test buf
        Utils.clean(ltt);
        //
    }

    /**
     * Returns the nanoseconds spent summing 512 randomly chosen table entries.
     */
    private long sampleNanoTime() {
        int z = 0;
        long lp = 0;
        for (int i = 0; i < 512; i++) {
            // The step is 512 times k for k below tableBytes / 2048, and the modulus is a multiple
            // of 512. For 0x1000000 bytes, k is in 0..8191, so the step is at most 4,193,792 and
            // positions wrap at 4,194,304.
            tableIndex = (tableIndex + 512 * nextBelow(tableBytes / 2048)) % (tableBytes / 4);
            probeIndices[i] = tableIndex;

        }
        {
            try {
                // Only the 512 table reads lie between the two nanoTime calls, so their duration
                // in nanoseconds is the sample.
                lp = (Long) nanoTimeMethod.invoke(null);
                for (z = 0; z < 512; z++) {
                    probeSum += table[probeIndices[z]];
                }
                long tmp = (Long) nanoTimeMethod.invoke(null);
                lp = tmp - lp;
            } catch (Throwable cm) {
                cm.printStackTrace();
            }
        }
        return lp;
    }

    /**
     * Returns a pseudorandom, uniformly distributed int value between 0 (inclusive) and the specified value
     * (exclusive).
     */
    private int nextBelow(int n) {
        if (n <= 0) {
            throw new IllegalArgumentException("n must be positive");
        }
        // For a power of two, n * bits >> 31 keeps the top log2(n) bits of a 31-bit value; n =
        // 8192 gives bits >> 18.
        if ((n & -n) == n) // i.e., n is a power of 2
        {
            return (int) ((n * (long) (random.nextInt() & 0x7fffffff)) >> 31);
        }

        int bits, val;
        do {
            bits = random.nextInt() & 0x7fffffff;
            val = bits % n;
        } while (bits - val + (n - 1) < 0);
        return val;
    }

    /**
     * Returns a pseudorandom sample based in thread jitter timing variance.
     */
    private long sampleThreadJitter() {
        long l = System.currentTimeMillis();
        long r = 0;
        JitterThread bt = new JitterThread(this);
        bt.start();
        // The sample is the yield count, while the elapsed milliseconds feed the jitter average.
        while (bt.isAlive()) {
            r++;
            Thread.yield();
        }
        l = System.currentTimeMillis() - l;
        jitterMillis += l;
        jitterCount++;
        return r;
    }

    /**
     * Returns a pseudorandom sample based in main thread busy-loop no-operation.
     */
    private long sampleBusyLoop() {
        long spins = 0;
        long s = System.currentTimeMillis();
        long q;
        // The sample is the number of spins until currentTimeMillis changes; each spin flips one
        // table bit and moves the index.
        while ((q = System.currentTimeMillis()) == s) {
            table[tableIndex] ^= 1;
            spins++;
            tableIndex = (tableIndex + 512 * nextBelow(tableBytes / 2048)) % (tableBytes / 4);
        }
        busyLoopMillis += (((q = System.currentTimeMillis()) - s));
        busyLoopCount++;
        return spins;
    }

    private void fillEntropy(byte[] buf) {
        int amount_needed = buf.length;
        int iscount = 200;
        long hn[] = new long[iscount];
        byte[] lb = new byte[4 * hn.length];
        int bits;
        for (int tn = 0; tn < (amount_needed * 8); tn += bits) {
            for (int hni = 0; hni < hn.length; hni++) {
                long lct = -1;
                // nanoTime wins when available. Otherwise the first 10 samples of a call try
                // jitter. Once 4 busy-loop samples exist, the source with the lower average is
                // used, and jitter wins ties. Before that, busy loop is used.
                if (nanoTimeMethod != null)
                    lct = sampleNanoTime();
                else if (jitterCount < 10) {
                    lct = sampleThreadJitter();
                    // A jitter sample under 2048 yields is replaced by a busy-loop sample, and the
                    // next jitter sleep lasts one millisecond longer.
                    if (lct < 2048) {
                        sleepMillis++;
                        lct = sampleBusyLoop();
                    }
                }
                else if (busyLoopCount >= 4) {
                    // Both are int divisions before widening. Here jitterCount is at least 10 and
                    // busyLoopCount at least 4, so neither divides by zero.
                    double jt, cm = busyLoopMillis / busyLoopCount;
                    if ((jt = jitterMillis / jitterCount) <= cm) {
                        lct = sampleThreadJitter();
                        if (lct < 2048) {
                            sleepMillis++;
                            lct = sampleBusyLoop();
                        }
                    } else {
                        lct = sampleBusyLoop();
                    }
                } else
                    lct = sampleBusyLoop();
                hn[hni] = lct;
            }

            int n = hn.length;
            int[] rank = new int[n];
            int[] count = new int[n];
            int[] out = new int[n];

            // collect distinct sample values
            long[] seen = new long[n];
            int distinct = 0;
            for (int s = 0; s < n; s++) {
                seen[distinct] = hn[s];
                for (int t = 0; t < distinct; t++) {
                    if (seen[distinct] == hn[t]) {
                        distinct--;
                        break;
                    }
                }
                distinct++;
            }
            long[] values = new long[distinct];
            System.arraycopy(seen, 0, values, 0, distinct);
            Utils.clean(seen);

            // 1-based category of each sample: number of distinct values not above it
            int[] category = new int[n];
            for (int s = 0; s < n; s++) {
                category[s] = 0;
                for (int t = 0; t < values.length; t++) {
                    if (hn[s] >= values[t]) {
                        category[s]++;
                    }
                }
            }
            int[] occurrences = new int[n];
            // Samples 5, 3, 3 give categories 2, 1, 1 and occurrences 2, 1, 0.
            for (int s = 0; s < n; s++) {
                occurrences[category[s] - 1]++;
            }

            // number of distinct arrangements: n! divided by the factorial of each category size
            BigIntCore math = new BigIntCore(n);
            int[] wide = new int[2 * n];
            // factorial(n) returns n words; 200! needs about 1246 bits, or 39 words. For 5, 3, 3
            // the count is 3! / (2!·1!·0!) = 3.
            System.arraycopy(factorial(n), 0, wide, n, n);
            for (int s = 0; s < n; s++) {
                int[] divisor = factorial(occurrences[s]);
                math.divideWide(wide, divisor, wide, null);
                Utils.clean(divisor);
            }
            System.arraycopy(wide, n, count, 0, n);

            // rank of the sampled order among those arrangements
            int[] term = new int[n];
            int[] remaining = new int[n];
            for (int s = 0; s < n; s++) {
                rank[s] = 0;
                remaining[s] = wide[s + n];
            }
            // Each position adds remaining × smaller ÷ left, the arrangements with a lower
            // category here, then shrinks remaining by same ÷ left. For 5, 3, 3, position 0 adds
            // 3×2÷3 = 2 and remaining becomes 1, then position 1 adds 0, so the rank is 2.
            for (int s = 0; s < n - 1; s++) {
                int smaller = 0;
                for (int t = 0; t < category[s] - 1; t++) {
                    smaller += occurrences[t];
                }
                int same = occurrences[category[s] - 1];
                int left = n - s;
                scaleDivide(math, remaining, smaller, left, term);
                math.add(rank, term, rank);
                scaleDivide(math, remaining, same, left, remaining);
                occurrences[category[s] - 1]--;
            }
            Utils.clean(values);
            Utils.clean(category);
            Utils.clean(occurrences);
            Utils.clean(wide);
            Utils.clean(term);
            Utils.clean(remaining);

            // find the highest bit set in count but clear in rank; the bits below it are used
            int topBit = BigIntCore.bitLength(count);
            System.arraycopy(rank, 0, out, 0, rank.length);
            // The walk goes down from count's top bit to the first bit set in count but clear in
            // rank, sets that bit and keeps the bits below it. With count 3 (0b11), rank 0 or 1
            // gives bits = 1, and rank 2 gives nothing.
            int bit = topBit - 1;
            while (true) {
                // A round with no such bit above 0 contributes nothing, so tn stays put and the
                // next round resamples.
                if (bit <= 0) {
                    for (int s = 0; s < rank.length; s++) {
                        out[s] = 0;
                    }
                    bits = 0;
                    break;
                }
                if (BigIntCore.testBit(count, bit) == 1 && BigIntCore.testBit(out, bit) == 0) {
                    BigIntCore.setBit(out, bit);
                    bits = bit;
                    break;
                }
                bit--;
            }
            for (int s = 0; s < 4 * n; s++) {
                // Words go least significant first and bytes low byte first, so lb[0] is the
                // rank's lowest byte.
                lb[s] = (byte) (out[n - 1 - s / 4] >> 8 * (s & 3));
            }
            Utils.clean(rank);
            Utils.clean(count);
            Utils.clean(out);
            // Copying stops at amount_needed * 8, so the last round may use fewer than bits.
            for (int i = 0; i < bits && (tn + i) < (amount_needed * 8); i++) {
                Utils.setBit(buf, tn + i, Utils.getBit(lb, i));
            }
        }
        Utils.clean(hn);
        Utils.clean(lb);
    }

    /**
     * Returns n! as a big-endian array of n words ({1} for n == 0).
     */
    private static int[] factorial(int n) {
        long carry = 0L;
        if (n == 0) {
            return new int[]{1};
        }
        int[] result = new int[n];
        result[n - 1] = 1;
        // carry is never reset, yet it returns to 0 after each pass because n! < 2^(32n) fits in n
        // words; for n = 3 the array goes {0,0,1}, {0,0,2}, {0,0,6}.
        for (int m = 2; m <= n; m++) {
            for (int w = n - 1; w >= 0; w--) {
                long p = (result[w] & 0xffffffffL) * m + carry;
                result[w] = (int) p;
                carry = p >> 32;
            }
        }
        return result;
    }

    /**
     * Stores value * multiplier / divisor into result; value and result are big-endian word arrays
     * of the same length and may be the same array.
     */
    private static void scaleDivide(BigIntCore math, int[] value, int multiplier, int divisor, int[] result) {
        int n = value.length;
        int[] wide = new int[2 * n];
        int carry = 0;
        // value is read in full before result is written, which lets both be one array; the final
        // carry goes into word n - 1 of the high half.
        for (int w = n - 1; w >= 0; w--) {
            long p = (value[w] & 0xffffffffL) * multiplier + carry;
            wide[n + w] = (int) p;
            carry = (int) (p >> 32);
        }
        wide[n - 1] = carry;
        for (int w = n - 2; w >= 0; w--) {
            result[w] = 0;
        }
        // result is reused as the divisor, right-aligned in one word, and is then overwritten with
        // the low n words that divideWide leaves in wide.
        result[n - 1] = divisor;
        math.divideWide(wide, result, wide, null);
        System.arraycopy(wide, n, result, 0, n);
        Utils.clean(wide);
    }
}
