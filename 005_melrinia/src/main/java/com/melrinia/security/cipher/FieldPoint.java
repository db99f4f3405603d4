package com.melrinia.security.cipher;

/**
 * Point with X, Y and Z coordinates stored as <code>long[]</code>;
 * it can also hold a cache of points used in internal calculations.
 */
final class FieldPoint {
	private long[] xs;
	private long[] ys;
	private long[] zs;
	/**
	 * Null until setCache is called; only setCache writes it. The array is stored by reference,
	 * not copied.
	 */
	private FieldPoint[] cache = null;
	
	/**
	 * Constructs a point with coordinates <code>xs</code>, <code>ys</code> and <code>zs</code>
	 * in projective coordinate system 
	 * @param xs X coordinate
	 * @param ys Y coordinate
	 * @param zs Z coordinate
	 */
	public FieldPoint(long[] xs, long[] ys, long[] zs) {
		super();
		// All three arrays are sized from xs.length, so xs sets the word count of the point.
		int requiredLen = xs.length;
		this.xs = new long[requiredLen];
		this.ys = new long[requiredLen];
		this.zs = new long[requiredLen];
		LongArrayBits.copyRightAligned(xs, this.xs);
		LongArrayBits.copyRightAligned(ys, this.ys);
		LongArrayBits.copyRightAligned(zs, this.zs);
	}

	/**
	 * Constructs a point with affine coordinates <code>xs</code> and <code>ys</code>
	 * (Z is set to 1)
	 * @param xs X coordinate
	 * @param ys Y coordinate
	 */
	public FieldPoint(long[] xs, long[] ys) {
		super();
		int requiredLen = xs.length;
		this.xs = new long[requiredLen];
		this.ys = new long[requiredLen];
		this.zs = new long[requiredLen];
		LongArrayBits.copyRightAligned(xs, this.xs);
		LongArrayBits.copyRightAligned(ys, this.ys);
		// Z is set to 1 by placing 1 in the last element; every other element stays 0 from
		// allocation.
		this.zs[requiredLen-1] = 1L;
	}

	/**
	 * Constructs a point with affine coordinates decoded from <code>xs</code> and <code>ys</code>;
	 * <code>bitLen</code> is used for decoding and as the length of Z (Z is set to 1)
	 * @param xs encoded X coordinate
	 * @param ys encoded Y coordinate
	 */
	public FieldPoint(byte[] xs, byte[] ys, int bitLen) {
		super();
		this.xs = LongArrayBits.fromBytes(xs, bitLen);
		this.ys = LongArrayBits.fromBytes(ys, bitLen);
		this.zs = new long[bitLen];
		this.zs[bitLen-1] = 1L;
	}

	/**
	 * Returns reference to <code>xs</code> field; modifying the
	 * returned <code>long[]</code> changes this point
	 */
	public final long[] getXs() {
		return this.xs;
	}

	/**
	 * Returns reference to <code>ys</code> field; modifying the
	 * returned <code>long[]</code> changes this point
	 */
	public final long[] getYs() {
		return this.ys;
	}

	/**
	 * Returns reference to <code>zs</code> field; modifying the
	 * returned <code>long[]</code> changes this point
	 */
	public final long[] getZs() {
		return this.zs;
	}

	/**
	 * Returns cache table
	 * @return cache table  
	 */
	synchronized public final FieldPoint[] getCache() {
		return cache;
	}

	/**
	 * Sets cache table to <code>cache</code>
	 * @param cache cache table
	 */
	synchronized public final void setCache(FieldPoint[] cache) {
		// Synchronized together with getCache, so a reader on another thread sees the latest array
		// reference. The array contents are not guarded.
		this.cache = cache;
	}
	
	@Override
	public final boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof FieldPoint)) {
			return false;
		}
		FieldPoint pointinstance = (FieldPoint)obj;
		// Only X and Y are compared; Z and the cache are ignored. Points with the same X and Y but
		// different Z compare equal.
		if (!LongArrayBits.equalMagnitudes(xs, pointinstance.xs)) {
			return false;
		}
		if (!LongArrayBits.equalMagnitudes(ys, pointinstance.ys)) {
			return false;
		}
		return true;
	}
	
	@Override
	public final int hashCode() {
		// Only xs is read, and equals also compares xs. Changing xs through getXs while the point
		// sits in a hashed collection changes its hash.
		return LongArrayBits.hashValue(xs);
	}

}
