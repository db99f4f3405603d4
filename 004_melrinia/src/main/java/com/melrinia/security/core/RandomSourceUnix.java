/*
 * Generates random bytes by XOR-ing bytes from the operating system's sources with bytes drawn
 * from timing jitter. nextBytes allocates a large int buffer, mixes in nextBytesFromOSRNG, then
 * nextUnbiasedBytes, which takes 200 timing samples per round and turns them into uniform bits
 * through unbias. A sample is the nanoTime duration of scattered memory reads when System.nanoTime
 * is found. Otherwise it is a count from a yield loop racing a Sleeper thread, or from bit flips
 * during one millisecond tick.
 */
package com.melrinia.security.core;

import java.io.FileInputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Random;

public final class RandomSourceUnix implements RandomSource {
	/**
	 * Number of timing samples per round; it also sizes the 800-byte scratch buffer in
	 * nextUnbiasedBytes.
	 */
	private static final int UNBIAS_SEQUENCE_LEN = 200;
	private static int MEM_BUF_SIZE;
	private static final int OFF_BUF_LEN = 512;
	private static final int SCHEDULER_RNG_MIN_VALUE = 2048;
	
	static {
		String arch = System.getProperty("os.arch");
		// x86-family architectures get a 16777216-byte noise buffer and all others 83886080;
		// memBuf holds a quarter as many ints, 4194304 or 20971520.
		if (arch != null && (arch.equals("x86") || arch.equals("i386") || arch.equals("i486") ||
				arch.equals("i586") || arch.equals("i686") || arch.equals("x86_64") ||
				(arch.equalsIgnoreCase("amd64") || arch.equalsIgnoreCase("em64t")))) {
			MEM_BUF_SIZE = 16777216;
		} else {
			MEM_BUF_SIZE = 83886080;
		}
	}

	private int[] memBuf = null;
	/**
	 * Static, so the walk position through memBuf carries on across calls and across instances.
	 */
	private static int memOffset = 0;
	private int[] offBuf = new int[OFF_BUF_LEN];
	private int sum = 0;
	private Random rng = new Random();
	private Method nanoTime;
	int sleepTime;
	private int schedulerRngWholeTime;
	private int schedulerRngCalls;
	private int memRngWholeTime;
	private int memRngCalls;
	
	public RandomSourceUnix() {
		boolean microedition = System.getProperty("microedition.configuration") != null;
		boolean android;
		try {
			Class.forName("android.app.Activity");
			android = true;
		} catch (ClassNotFoundException ex) {
			android = false;
		}
		// Refuses to run when a Java ME configuration property is set or an Android class can be
		// loaded.
		if (microedition || android) {
			throw new RuntimeException("SecureRNG is not supported for mobile platforms");
		}
		
		try {
			// nanoTime is looked up reflectively; if the lookup fails it stays null and
			// getRandomValue uses the millisecond-based sources instead.
			Class cls = Class.forName("java.lang.System");
			this.nanoTime = cls.getMethod("nanoTime");
		} catch (Throwable th) {
			this.nanoTime = null;
		}
	}
	
	@Override
	public final void nextBytes(byte[] out) {
		try {
			// The buffer exists only for one call and is dropped at the end, so each call
			// allocates it again; an OutOfMemoryError becomes a RuntimeException.
			if (memBuf == null) {
				memBuf = new int[RandomSourceUnix.MEM_BUF_SIZE / 4];
			}
		}
		catch (OutOfMemoryError err) {
			throw new RuntimeException("Out of memory");
		}
		// out is zeroed and then XOR-ed with each source in turn, and tmp is reused for the second
		// source before it is wiped.
		byte[] tmp = new byte[out.length];
		for (int i = 0; i < out.length; i++) {
			out[i] = 0;
		}
		nextBytesFromOSRNG(tmp);
		for (int i = 0; i < out.length; i++) {
			out[i] = (byte)(out[i] ^ tmp[i]);
		}
		// Resets the call counts and timings, and sets sleepTime back to 1, so the choice between
		// scheduler and memory sources starts fresh for this call.
		cleanStat();
		nextUnbiasedBytes(tmp);
		for (int i = 0; i < out.length; i++) {
			out[i] = (byte)(out[i] ^ tmp[i]);
		}
		Utils.clean(tmp);
		memBuf = null;
	}
	
	private void nextBytesFromOSRNG(byte[] out) {
		byte[] buf = new byte[out.length];
		for (int i = 0; i < out.length; i++) {
			out[i] = 0;
		}
		try {
			// Mix in bytes from the system random device, if available.
			FileInputStream is = new FileInputStream("/dev/urandom");
			// Failures here and in the seed-generator step below are caught and ignored, so out
			// ends up as the XOR of whichever sources worked.
			is.read(buf, 0, buf.length);
			for (int i = 0; i < out.length; i++) {
				out[i] = (byte)(out[i] ^ buf[i]);
			}
			is.close();
		}
		catch (Throwable th) {
		}
		try {
			// The JDK-internal NativeSeedGenerator is reached through reflection and
			// setAccessible; it refills buf, which is then XOR-ed in as well.
			Class nativeSeedGeneratorClass = Class.forName("sun.security.provider.NativeSeedGenerator");
			Constructor nativeSeedGeneratorConstructor = nativeSeedGeneratorClass.getDeclaredConstructor();
			nativeSeedGeneratorConstructor.setAccessible(true);
			Object nativeSeedGenerator = nativeSeedGeneratorConstructor.newInstance();
			Method getSeedBytes = nativeSeedGeneratorClass.getDeclaredMethod("getSeedBytes", byte[].class);
			getSeedBytes.setAccessible(true);
			getSeedBytes.invoke(nativeSeedGenerator, new Object[]{buf});
			for (int i = 0; i < out.length; i++) {
				out[i] = (byte)(out[i] ^ buf[i]);
			}
		} catch (Throwable th) {
		}
		Utils.clean(buf);
	}
	
	private void cleanStat() {
		this.memRngCalls = 0;
		this.memRngWholeTime = 0;
		this.schedulerRngCalls = 0;
		this.schedulerRngWholeTime = 0;
		this.sleepTime = 1;
	}
	
	private long getRandomValue() {
		return (this.nanoTime != null) ? getRdtscRndValue() : getMemSchedulerRndValue();
	}
	
	private long getRdtscRndValue() {
		long ret = 0;
		// Offsets are picked before the clock starts, so only the reads in memNoiseFunc are timed;
		// the difference in nanoseconds is the sample.
		updateMemOff();
		try {
			ret = (Long)nanoTime.invoke(null);
			memNoiseFunc();
			ret = (Long)nanoTime.invoke(null) - ret;
		}
		catch (Throwable th) {
			th.printStackTrace();
		}
		return ret;
	}
	
	private int nextRandomInt(int n) {
		int bits, val;
		if (n <= 0) {
			throw new IllegalArgumentException("n must be positive");
		}
		// A power-of-two n takes the top bits: with n = 8192, (8192 * x) >> 31 maps a 31-bit x
		// into 0..8191.
		if ((n & -n) == n) {
			return (int)(n * (long)(rng.nextInt() & 0x7FFFFFFF) >> 31);
		}
		// Otherwise a candidate is rejected when bits - val + (n - 1) overflows to negative, which
		// drops the incomplete last block of 31-bit values so that each remainder is equally
		// likely, as with n = 40960.
		do {
			bits = rng.nextInt() & 0x7FFFFFFF;
			val = bits % n;
		}
		while (bits - val + (n - 1) < 0);
		return val;
	}
	
	private void updateMemOff() {
		int offset = 0;
		int i = 0;
		while (i < RandomSourceUnix.OFF_BUF_LEN) {
			// Each step moves by 512 times a random k below MEM_BUF_SIZE / 2048, modulo memBuf's
			// length; on x86 k < 8192, so the step stays below 4194304 and every offset is a valid
			// index that is a multiple of 512.
			RandomSourceUnix.memOffset = (RandomSourceUnix.memOffset + RandomSourceUnix.OFF_BUF_LEN * nextRandomInt(RandomSourceUnix.MEM_BUF_SIZE / RandomSourceUnix.SCHEDULER_RNG_MIN_VALUE)) % (RandomSourceUnix.MEM_BUF_SIZE / 4);
			offset = RandomSourceUnix.memOffset;
			this.offBuf[i] = offset;
			i++;
		}
	}

	private void memNoiseFunc() {
		for (int i = 0; i < RandomSourceUnix.OFF_BUF_LEN; i++) {
			// Summing into a field gives the reads a result that is kept.
			this.sum += this.memBuf[this.offBuf[i]];
		}
	}
	
	private long getMemSchedulerRndValue() {
		long ret;
		// The first ten scheduler samples are always attempted; a count below 2048 means the sleep
		// was too short, so sleepTime grows by one millisecond and a memory sample is returned
		// instead.
		if (this.schedulerRngCalls < 10) {
			ret = getSchedulerRndValue();
			if (ret < SCHEDULER_RNG_MIN_VALUE) {
				// Scheduler generates values too fast to estimate its noise.
				this.sleepTime = this.sleepTime + 1;
				ret = getMemRndValue();
			}
			return ret;
		}
		else {
			// Four memory samples follow before the averages are compared, so both call counts are
			// then at least 10 and 4, and neither division is by zero.
			if (this.memRngCalls < 4) {
				ret = getMemRndValue();
			}
			else {
				// Prefer the generator with the lower average execution time.
				int schedulerRngAverageTime = this.schedulerRngWholeTime / this.schedulerRngCalls;
				int memRngAverageTime = this.memRngWholeTime / this.memRngCalls;
				// A tie goes to the scheduler, whose result still falls back to memory when it is
				// below 2048.
				if (schedulerRngAverageTime > memRngAverageTime) {
					ret = getMemRndValue();
				}
				else {
				    ret = getSchedulerRndValue();
				    if (ret < SCHEDULER_RNG_MIN_VALUE) {
				        this.sleepTime = this.sleepTime + 1;
				        ret = getMemRndValue();
				    }
				}
			}
			return ret;
		}
	}
	
	private long getSchedulerRndValue() {
		long begTime = System.currentTimeMillis();
		long ret = 0L;
		// The sample is the number of yields made while the Sleeper sleeps sleepTime milliseconds;
		// the elapsed milliseconds are added to the scheduler totals.
		Sleeper sl = new Sleeper(this);
		sl.start();
		while (sl.isAlive()) {
			ret++;
			Thread.yield();
		}
		long endTime = System.currentTimeMillis();
		this.schedulerRngWholeTime = (int)(this.schedulerRngWholeTime + (endTime - begTime));
		schedulerRngCalls++;
		return ret;
	}
	
	private long getMemRndValue() {
		long ret = 0;
		long begTime = System.currentTimeMillis();
		// Flips one bit at a random offset per pass until the millisecond clock changes; the
		// number of flips is the sample.
		while (System.currentTimeMillis() == begTime) {
			memBuf[memOffset] = memBuf[memOffset] ^ 1;
			ret++;
			memOffset = (memOffset + OFF_BUF_LEN * nextRandomInt(MEM_BUF_SIZE / SCHEDULER_RNG_MIN_VALUE)) % (MEM_BUF_SIZE / 4);
		}
		memRngWholeTime = (int)(memRngWholeTime + (System.currentTimeMillis() - begTime));
		memRngCalls++;
		return ret;
	}
	
	private void nextUnbiasedBytes(byte[] out) {
		int outLen = out.length;
		int offset, len;
		long[] seq = new long[UNBIAS_SEQUENCE_LEN];
		byte[] tmpBuf = new byte[UNBIAS_SEQUENCE_LEN * 4];
		// offset counts output bits already written; each round adds the len usable bits that
		// unbias produced, so a round yielding zero bits simply runs again.
		for (offset = 0; offset < outLen * 8; offset += len) {
			for (int i = 0; i < UNBIAS_SEQUENCE_LEN; i++) {
				seq[i] = getRandomValue();
			}
			len = unbias(seq, tmpBuf);
			int j = 0;
			// Copies bits until this round's bits or the outLen*8 output bits run out, so surplus
			// bits from the last round are dropped.
			while (j < len && (offset + j) < outLen * 8) {
			    Utils.setBit(out, offset + j, Utils.getBit(tmpBuf, j));
			    j++;
			}
		}
		Utils.clean(seq);
		Utils.clean(tmpBuf);
	}
	
	/**
	 * Keeps the first occurrence of each value in order, so {5, 3, 5, 9} gives {5, 3, 9}; a
	 * candidate is stored at dist[numdist], and the count is undone when it matches an earlier
	 * entry.
	 */
	private static long[] getDistinct(long[] seq) {
		int numdist = 0, i, j;
		long[] dist = new long[seq.length];
		i = 0;
		for (; i < seq.length; i++) {
			dist[numdist] = seq[i];
			j = 0;
			for (; j < numdist; j++) {
				if ((dist[numdist] == dist[j])) {
					numdist--;
					break;
				}
			}
			numdist++;
		}
		long[] retval = new long[numdist];
		System.arraycopy(dist, 0, retval, 0, numdist);
		Utils.clean(dist);
		return retval;
	}
	
	/**
	 * Returns val! as val big-endian 32-bit words with the least significant word last, which is
	 * enough since val! < 2^(32*val); factorial(3) gives {0, 0, 6} and factorial(0) gives {1}.
	 */
	private static int[] factorial(int val) {
		long cp = 0;
		int i, j;
		if (val == 0) {
			int[] ret = new int[1];
			ret[0] = 1;
			return ret;
		}
		int[] ret = new int[val];
		ret[val - 1] = 1;
		for (i = 2; i <= val; i++) {
			for (j = val - 1; j >= 0; j--) {
				long prod = (ret[j] & 0xFFFFFFFFL) * i + cp;
				ret[j] = (int)prod;
				cp = prod >>> 32;
			}
		}
		return ret;
	}
	
	/**
	 * Computes q1 * m1 / d into ret, all unsigned. The product sits at the end of scr with its
	 * carry word at scr[olen - 1], ret is loaded with d as the divisor, and the last olen words of
	 * the quotient left in scr become ret. ret may be q1 itself, because q1 is fully read before
	 * ret is written.
	 */
	private static void multAndDiv(BigInt bi, int[] q1, int m1, int d, int[] ret) {
		int olen = q1.length;
		int[] scr = new int[2 * olen];
		int carry = 0;
		for (int i = olen - 1; i >= 0; i--) {
			long cp = (q1[i] & 0xFFFFFFFFL) * (m1 & 0xFFFFFFFFL) + (carry & 0xFFFFFFFFL);
			scr[olen + i] = (int)cp;
			carry = (int)(cp >>> 32);
		}
		scr[olen - 1] = carry;
		for (int i = olen - 2; i >= 0; i--) {
			ret[i] = 0;
		}
		ret[olen - 1] = d;
		bi.divide(scr, ret, scr, null);
		System.arraycopy(scr, olen, ret, 0, olen);
		Utils.clean(scr);
	}
	
	/**
	 * Ranks seq among all distinct orderings of its values. num1dth gives each sample its value's
	 * 1-based rank among the distinct values, and dupCount counts the samples at each rank. q1dth
	 * is upper! divided by the product of the dupCount factorials, and q1 is the 0-based index of
	 * this ordering. For {7, 3, 7}: ranks {2, 1, 2}, counts {1, 2}, q1dth = 3, and q1 = 1, the
	 * middle one of 3-7-7, 7-3-7, 7-7-3.
	 */
	static void unbiasQ1(long[] seq, int[] q1, int[] q1dth) {
		int qnum1dth;
		int qnum2dth;
		int iQuot;
		int upper = seq.length;
		long[] dst = RandomSourceUnix.getDistinct(seq);
		int[] num1dth = new int[upper];
		for (int i = 0; i < upper; i++) {
			num1dth[i] = 0;
			for (qnum1dth = 0; qnum1dth < dst.length; qnum1dth++) {
				if (seq[i] >= dst[qnum1dth]) {
					num1dth[i]++;
				}
			}
		}
		int[] dupCount = new int[upper];
		for (int i = 0; i < upper; i++) {
			dupCount[num1dth[i] - 1]++;
		}
		BigInt bi = new BigInt(upper);
		int[] quotRem = new int[2 * upper];
		// The factorial goes in the upper half of quotRem, where the quotient is later read back
		// from as well.
		System.arraycopy(factorial(upper), 0, quotRem, upper, upper);
		for (int i = 0; i < upper; i++) {
			int[] divisor = factorial(dupCount[i]);
			bi.divide(quotRem, divisor, quotRem, null);
			Utils.clean(divisor);
		}
		System.arraycopy(quotRem, upper, q1dth, 0, upper);
		int[] buf = new int[upper];
		int[] ost = new int[upper];
		for (int i = 0; i < upper; i++) {
			q1[i] = 0;
			ost[i] = quotRem[i + upper];
		}
		// Each position adds ost times the count of remaining samples with smaller values, divided
		// by the positions left. ost then scales to the orderings that keep this value here, and
		// that value's count drops. The last position is skipped, since only one choice remains
		// there and it would add zero.
		for (int lup1 = 0; lup1 < upper - 1; lup1++) {
			qnum1dth = 0;
			for (qnum2dth = 0; qnum2dth < num1dth[lup1] - 1; qnum2dth++) {
				qnum1dth += dupCount[qnum2dth];
			}
			iQuot = dupCount[num1dth[lup1] - 1];
			RandomSourceUnix.multAndDiv(bi, ost, qnum1dth, upper - lup1, buf);
			bi.add(q1, buf, q1);
			RandomSourceUnix.multAndDiv(bi, ost, iQuot, upper - lup1, ost);
			dupCount[num1dth[lup1] - 1]--;
		}
		Utils.clean(dst);
		Utils.clean(num1dth);
		Utils.clean(dupCount);
		Utils.clean(quotRem);
		Utils.clean(buf);
		Utils.clean(ost);
	}
	
	/**
	 * Extracts uniform bits from an index q1 below q1dth. Scanning down from q1dth's top bit, the
	 * first position lup where q1dth has a 1 and q1 a 0 means the bits of q1 below lup can take
	 * every value. q2 is truncated there and lup is returned as the bit count. With q1dth = 3, q1
	 * = 0 or 1 yields one bit, and q1 = 2 yields none.
	 */
	static int unbiasQ2(int[] q1, int[] q1dth, int[] q2) {
		int rank1dth = BigInt.bitLength(q1dth);
		int retval = 0;
		System.arraycopy(q1, 0, q2, 0, q1.length);
		int lup = rank1dth - 1;
		while (lup > 0) {
			if (BigInt.getBit(q1dth, lup) == 1 && BigInt.getBit(q2, lup) == 0) {
				BigInt.truncate(q2, lup);
				retval = lup;
				return retval;
			}
			lup--;
		}
		// When no such position exists there are no usable bits, so q2 is zeroed and 0 is
		// returned.
		for (int i = 0; i < q1.length; i++) {
			q2[i] = 0;
		}
		return retval;
	}
	
	/**
	 * dst must hold 4 * src.length bytes; q2 is written starting from its least significant word,
	 * low byte first, and the returned count is how many bits of dst nextUnbiasedBytes may take.
	 */
	static int unbias(long[] src, byte[] dst) {
		int sz = src.length;
		int[] q1 = new int[sz];
		int[] q1dth = new int[sz];
		int[] q2 = new int[sz];
		unbiasQ1(src, q1, q1dth);
		int r2q2len = RandomSourceUnix.unbiasQ2(q1, q1dth, q2);
		for (int i = 0; i < 4 * sz; i++) {
			dst[i] = (byte)(q2[sz - 1 - i / 4] >> 8 * (i & 3));
		}
		Utils.clean(q1);
		Utils.clean(q1dth);
		Utils.clean(q2);
		return r2q2len;
	}

}
