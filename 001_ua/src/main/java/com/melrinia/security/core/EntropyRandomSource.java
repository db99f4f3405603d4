package com.melrinia.security.core;

import java.io.FileInputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Random;

/**
 * An entropy gathering generator that combines various sources of entropy.
 */
public final class EntropyRandomSource implements RandomSource {
    /**
     * Maintains a large chunk of entropy state.
     */
    private int[] pool = null; // large chunk of entropy state
    /**
     * Static so the class initializer can set it from os.arch before any instance exists; x86
     * family gets 16 MiB, everything else 80 MiB.
     */
    private static int poolSize; // number of bytes in pool (static for init)
    /**
     * Static, so every instance walks and updates the same position; it is always kept below
     * poolSize / 4, the int length of the pool.
     */
    private static int poolIndex = 0; // position in pool
    /** table of pseudo-random offsets within pool */
    private int[] offsets = new int[512];
    /** the pool is summed into this int */
    private int accumulator = 0;
    /** used for index computation */
    private Random random = new Random();
    /** System.nanoTime obtained via reflection, or null if unavailable */
    private Method nanoTimeMethod;

    static {
        String procname;
        if ((procname = System.getProperty("os.arch")) != null
                && (procname.equals("x86") || procname.equals("i386")
                        || procname.equals("i486") || procname.equals("i586")
                        || procname.equals("i686") || procname.equals("x86_64")
                        || procname.equalsIgnoreCase("amd64") || procname.equalsIgnoreCase("em64t")))
            poolSize = 16 * 1024 * 1024;
        else
            poolSize = 80 * 1024 * 1024;
    }

    /** amount of msec spent waiting for thread to wake up */
    private int threadJitterMillis;
    /** total calls used to obtain thread scheduling entropy */
    private int threadJitterCalls;
    /** amount of msec spent busy looping */
    private int loopJitterMillis;
    /** total calls used to obtain loop scheduling entropy */
    private int loopJitterCalls;
    /** msec to give thread sleeping on SleepTimerThread */
    int delayMillis;

    public EntropyRandomSource() {
        // A Java ME configuration property or the presence of android.app.Activity marks a mobile
        // runtime, which is rejected outright.
        boolean noNanoTime = System.getProperty("microedition.configuration") != null;
        try {
            Class.forName("android.app.Activity");
            noNanoTime = true;
        } catch (ClassNotFoundException cnfe) {
        }
        if (noNanoTime) {
            throw new RuntimeException("SecureRNG is not supported for mobile platforms");
        }
        try {
            Class sys = Class.forName("java.lang.System");
            // Looked up reflectively; a null result makes fillJitterBytes fall back to thread and
            // loop jitter instead of nanoTime samples.
            nanoTimeMethod = sys.getMethod("nanoTime");
        } catch (Throwable t) {
            nanoTimeMethod = null;
        }

    }

    /**
     * Produce an array of random bytes.
     * 
     * @param rndBytes
     *            an already allocated array that will receive the bytes.
     */
    public final void nextBytes(byte[] rndBytes) {
        // init pool array on first use
        try {
            if (pool == null) {
                // Allocated lazily per call and dropped again at the end, so the large pool only
                // occupies memory while bytes are being produced.
                pool = new int[poolSize / 4];
            }
        } catch (OutOfMemoryError oome) {
            throw new RuntimeException("Out of memory");
        }

        // tempBytes has the same length as the output; an empty array yields no system reads of
        // note and no jitter rounds.
        byte tempBytes[] = new byte[rndBytes.length];
        int i;
        for (i = 0; i < rndBytes.length; ++i)
            rndBytes[i] = (byte) 0;

        // incorporate system entropy
        mixSystemEntropy(tempBytes);
        // System entropy is XORed in first, then tempBytes is reused for the jitter bits and XORed
        // in as well, so the output is the XOR of both sources.
        for (i = 0; i < rndBytes.length; ++i) {
            rndBytes[i] ^= tempBytes[i];
        }

        // get bytes of entropy
        loopJitterCalls = 0;
        loopJitterMillis = 0;
        threadJitterCalls = 0;
        threadJitterMillis = 0;
        // Jitter statistics restart on every call; delayMillis starts at 1 ms and only grows when
        // thread samples come back too coarse.
        delayMillis = 1;
        fillJitterBytes(tempBytes);

        // incorporate entropy with result
        for (i = 0; i < rndBytes.length; ++i) {
            rndBytes[i] ^= tempBytes[i];
        }

        Utils.clean(tempBytes);
        // Dropping the reference lets the pool be collected; the next call allocates a fresh
        // zeroed pool.
        pool = null; // let GC get back our pool memory.
    }

    // ***
    // *** Routines for gathering entropy
    // ***

    /**
     * Mix entropy from /dev/urandom and from the native seed generator into
     * sysBytes. Failures of either source are ignored.
     */
    private static void mixSystemEntropy(byte[] sysBytes) {
        byte[] mix = new byte[sysBytes.length];
        int i;

        for (i = 0; i < sysBytes.length; ++i)
            sysBytes[i] = (byte) 0;

        try { // obtain some random bytes from PRNG
            // A short read or a missing device leaves the unread tail of mix as zeros, and any
            // failure is swallowed so the next source is still tried.
            FileInputStream in = new FileInputStream("/dev/urandom");
            in.read(mix, 0, mix.length);
            for (i = 0; i < sysBytes.length; ++i)
                sysBytes[i] ^= mix[i];
            in.close();
        } catch (Throwable t) {
            // ignore
        }

        try { // obtain some random bytes from OS
            // Reflective access to a JDK internal class; when it is absent or inaccessible the
            // exception is ignored and only the first source contributes.
            Class ng = Class.forName("sun.security.provider.NativeSeedGenerator");
            Constructor constructor = ng.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object generator = constructor.newInstance();
            Method method = ng.getDeclaredMethod("getSeedBytes", byte[].class);
            method.setAccessible(true);
            method.invoke(generator, mix);
            for (i = 0; i < sysBytes.length; ++i)
                sysBytes[i] ^= mix[i];
        } catch (Throwable t) {
            // ignore
        }

        Utils.clean(mix);
    }

    /**
     * Use nanoTime to time a pass over pseudo-random places of the entropy pool.
     * 
     * @return elapsed nanoseconds of the pass
     */
    private long sampleNanoTime() {
        long nanotime = 0;
        int i;

        // select a number of pseudo-random indexes into the
        // entropy pool.
        for (i = 0; i < offsets.length; ++i) {
            // Steps the shared index by a multiple of 512; with a 16 MiB pool, poolSize / 2048 =
            // 8192, so the step is 512 * [0..8191], kept in range by the next line.
            poolIndex += offsets.length * nextIndex(poolSize / 2048);
            poolIndex %= poolSize / 4;
            offsets[i] = poolIndex;
        }

        // between two nanoTime readings, sum the pool values at the selected
        // offsets. accumulate the sum so it cant be optimized away.
        try {
            // Summing the pool between two readings makes the elapsed time depend on cache and
            // memory behaviour; on failure the stack trace is printed and the partial value
            // returned.
            nanotime = (Long) nanoTimeMethod.invoke(null, new Object[0]);
            for (i = 0; i < offsets.length; ++i) {
                accumulator += pool[offsets[i]];
            }
            nanotime = (Long) nanoTimeMethod.invoke(null, new Object[0]) - nanotime;

        } catch (Throwable t) {
            t.printStackTrace();
        }

        return nanotime;
    }

    // ***
    // *** Access to loop and thread timing
    // ***

    /**
     * Return an integer on range [0 .. n-1] as quickly as possible.
     */
    private int nextIndex(int n) {
        // mask or use modulo to get a positive integer limited to n
        if (n <= 0)
            throw new IllegalArgumentException("n must be positive");
        // shortcut if n is a power of two
        if ((n & -n) == n)
            return (int) ((n * (long) (random.nextInt() & 0x7FFFFFFF)) >> 31);
        // avoid clustering caused by modulo remainers
        // by setting up a non-modulo equal space divider
        int bits, val;
        // Rejects draws from the last incomplete block of n so every remainder is equally likely;
        // the test relies on int overflow turning the sum negative.
        do {
            bits = random.nextInt() & 0x7FFFFFFF;
            val = bits % n;
        } while (bits - val + (n - 1) < 0);
        return val;
    }

    /**
     * Measure precision of thread wakeup. Return value is the number of yields
     * done while the sleeping thread was alive.
     */

    private long measureThreadJitter() {
        long ptime = System.currentTimeMillis();
        long count = 0;
        // The worker sleeps delayMillis; the number of yields until it ends is the sample, and the
        // elapsed wall time feeds the thread-versus-loop choice.
        SleepTimerThread worker = new SleepTimerThread(this);
        worker.start();
        while (worker.isAlive()) {
            ++count;
            Thread.yield();
        }
        threadJitterMillis += System.currentTimeMillis() - ptime;
        ++threadJitterCalls;
        return count;
    }

    /** Sample non thread scheduling jitter */
    private long measureLoopJitter() {
        long ns = 0;
        long ms = System.currentTimeMillis();
        // Spins until the millisecond clock ticks; the iteration count is the sample, and flipping
        // pool bits gives the loop work that is not optimized away.
        while (System.currentTimeMillis() == ms) {
            pool[poolIndex] ^= 1;
            ++ns;
            poolIndex += offsets.length * nextIndex(poolSize / 2048);
            poolIndex %= poolSize / 4;
        }
        loopJitterMillis += System.currentTimeMillis() - ms;
        ++loopJitterCalls;
        return ns;
    }

    // ***
    // *** The jitter generator
    // ***

    /**
     * Fills out with bits derived from the order of timing samples: the index
     * of the sample sequence among all permutations of its values is reduced to
     * a number of uniformly distributed bits.
     */
    private void fillJitterBytes(byte[] out) {
        int numBytes;
        int i, j;
        long[] samples;
        byte[] genBits;
        int gotBits;

        numBytes = out.length; // init, total bytes
        samples = new long[200];
        genBits = new byte[800];

        // Each round contributes gotBits bits; a round that yields zero bits leaves c unchanged
        // and simply repeats with new samples.
        for (int c = 0; c < numBytes * 8; c += gotBits) {
            for (i = 0; i < samples.length; ++i) {
                // fill 'samples' with timing metrics
                if (nanoTimeMethod != null) {
                    samples[i] = sampleNanoTime();
                } else {
                    // invoke SleepTimerThread some number of times
                    if (threadJitterCalls < 10) {
                        // try sampling thread accuracy for a couple calls (or loop
                        // samples if SleepTimerThread gives low precision.)
                        samples[i] = measureThreadJitter();
                        // Fewer than 2048 yields is treated as too coarse: the sleep grows by 1 ms
                        // and a loop sample replaces this one.
                        if (samples[i] < 2048) {
                            ++delayMillis;
                            samples[i] = measureLoopJitter();
                        }
                    } else {
                        // obtain additional samples, rechecking low precision
                        // every call.
                        if (loopJitterCalls < 4) {
                            samples[i] = measureLoopJitter();
                        } else {
                            // Integer division happens before conversion to double, so the
                            // averages are truncated; the cheaper source per call is picked next.
                            double loop = loopJitterMillis / loopJitterCalls;
                            double thread = threadJitterMillis / threadJitterCalls;
                            if (thread <= loop) {
                                samples[i] = measureThreadJitter();
                                if (samples[i] < 2048) {
                                    ++delayMillis;
                                    samples[i] = measureLoopJitter();
                                }
                            } else {
                                samples[i] = measureLoopJitter();
                            }
                        }
                    }
                }
            }

            long[] cov = new long[samples.length];
            int ncovered = 0;
            long[] v = samples;
            // collect unique samples
            for (int i2 = 0; i2 < v.length;) {
                // Appends each value, then removes it again when an equal value already sits
                // earlier in v, leaving the distinct values in order of first appearance.
                cov[ncovered++] = v[i2++];
                for (j = 0; j < (ncovered - 1); ++j) {
                    if (cov[ncovered - 1] == v[j])
                        break;
                }
                if (j < (ncovered - 1)) {
                    --ncovered;
                }
            }
            long[] coverage = new long[ncovered];
            System.arraycopy(cov, 0, coverage, 0, ncovered);

            Utils.clean(cov);

            // rank of each sample: number of unique samples not above it
            int[] x = new int[v.length];
            // Rank is 1-based: the smallest sample gets 1 and equal samples share a rank, so cnt
            // below is indexed by rank - 1.
            for (i = 0; i < v.length; ++i) {
                x[i] = 0;
                for (j = 0; j < coverage.length; ++j) {
                    if (v[i] >= coverage[j]) {
                        ++x[i];
                    }
                }
            }

            // multiplicity of each rank
            int[] cnt = new int[v.length];
            for (i = 0; i < v.length;) {
                ++cnt[x[i++] - 1];
            }

            // compute total = n! / prod(cnt[i]!)
            BigInt bn = new BigInt(v.length);
            int[] l = new int[2 * v.length];
            // n! sits in the lower half of a double-width buffer, matching the layout divide
            // expects for the dividend.
            System.arraycopy(factorialWords(v.length), 0, l, v.length, v.length);

            for (i = 0; i < v.length; ++i) {
                int[] toDiv = factorialWords(cnt[i]);
                bn.divide(l, toDiv, l, null);
                Utils.clean(toDiv);
            }
            int[] total = new int[v.length];
            System.arraycopy(l, v.length, total, 0, v.length);

            int[] index = new int[v.length];
            int[] recur = new int[v.length];
            int[] address = new int[v.length];
            for (i = 0; i < v.length; ++i) {
                index[i] = 0;
                address[i] = l[i + v.length];
            }

            // compute the index of the sample sequence among all permutations
            int next, val, t;
            // Mixed-radix ranking of a multiset permutation: each step adds total * (count of
            // smaller remaining values) / remaining length, then shrinks total by the current
            // value's share.
            for (i = 0; i < v.length - 1; ++i) {
                for (j = next = 0; j < x[i] - 1; ++j) {
                    next += cnt[j];
                }
                val = cnt[x[i] - 1];
                t = v.length - i;
                multiplyDivideStep(bn, address, next, t, recur);
                bn.add(index, recur, index);
                multiplyDivideStep(bn, address, val, t, address);
                --cnt[x[i] - 1];
            }

            Utils.clean(coverage);
            Utils.clean(x);
            Utils.clean(cnt);
            Utils.clean(l);
            Utils.clean(recur);
            Utils.clean(address);

            int[] reduced = new int[v.length];
            // Keeps only a prefix of the index below a set bit of total where the index has a
            // zero, so the result is uniform over a power-of-two range.
            int bits = reduceToSafeBits(index, total, reduced);

            // transfer the reduced number into a bit string, least significant first
            for (j = 0; j < genBits.length; ++j) {
                // Word order is most significant first, so bytes are taken from the last word
                // backwards, low byte of each word first.
                genBits[j] = (byte) (reduced[reduced.length - 1 - j / 4] >> (8 * (j & 3)));
            }

            Utils.clean(index);
            Utils.clean(total);
            Utils.clean(reduced);

            gotBits = bits;
            for (j = 0; j < gotBits; ++j) {
                // The final round may produce more bits than needed; the excess is discarded.
                if (c + j >= numBytes * 8)
                    break;
                Utils.setBit(out, c + j, Utils.getBit(genBits, j));
            }
        }
        Utils.clean(samples);
        Utils.clean(genBits);
    }

    /**
     * Returns factorial for n
     */
    private static int[] factorialWords(int n) {
        long carry;
        // 0! = 1 as a single word; otherwise n words are used, enough since n! < 2^(32n).
        if (n == 0)
            return new int[] { 1 };
        int[] x = new int[n];
        x[n - 1] = 1;
        for (int i = 2; i <= n; i++) {
            carry = 0;
            for (int j = n - 1; j >= 0; j--) {
                carry = (x[j] & 0xFFFFFFFFL) * i + carry;
                x[j] = (int) carry;
                carry >>>= 32;
            }
        }
        return x;
    }

    /**
     * Computes (dividend * multiplier / divisor) into r.
     */
    private static void multiplyDivideStep(BigInt bn, int[] dividend, int multiplier, int divisor, int[] r) {
        long carry;
        int[] x = new int[dividend.length * 2];
        carry = 0;
        for (int i = dividend.length - 1; i >= 0; i--) {
            carry = (dividend[i] & 0xFFFFFFFFL) * (multiplier & 0xFFFFFFFFL) + carry;
            x[i + dividend.length] = (int) carry;
            carry >>>= 32;
        }
        // The final carry goes just below the product, making a 2n-word dividend for divide; the
        // divisor is placed in the lowest word of r.
        x[dividend.length - 1] = (int) carry;
        for (int i = dividend.length - 2; i >= 0; i--)
            r[i] = 0;
        r[dividend.length - 1] = divisor;
        bn.divide(x, r, x, null);
        System.arraycopy(x, dividend.length, r, 0, dividend.length);
        Utils.clean(x);
    }

    /**
     * Copies index into out and truncates it to the highest bit position below
     * the top bit of total where total has a one bit and index a zero bit.
     * 
     * @param index
     *            The permutation index.
     * @param total
     *            The number of possible permutations.
     * @param out
     *            Receives the truncated index.
     * @return Number of usable bits, or zero (with out cleared) if none.
     */
    private static int reduceToSafeBits(int[] index, int[] total, int[] out) {
        int bits = BigInt.bitLength(total);
        System.arraycopy(index, 0, out, 0, index.length);
        // Stops above bit 0; when no such position exists the output is cleared and zero bits are
        // reported.
        for (int j = bits - 1; j > 0; --j) {
            if (BigInt.getBit(total, j) == 1 && BigInt.getBit(out, j) == 0) {
                BigInt.truncate(out, j);
                return j;
            }
        }
        for (int i = 0; i < index.length; ++i)
            out[i] = 0;
        // we don't have any usable bits, so we return zero bits
        return 0;
    }
}
