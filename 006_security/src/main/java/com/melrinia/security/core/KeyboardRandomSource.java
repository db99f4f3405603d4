/*
 * Gathers randomness from key presses as an AWT key listener and serves it through
 * RandomSource.nextBytes. Each accepted key press hashes its timestamp and key code into a
 * GOST3411 digest. After 256 such events the digest output refills a 32-byte pool and wakes any
 * waiting readers. nextBytes takes pool bytes one at a time and blocks while the pool is empty, so
 * callers wait until enough keys have been pressed.
 */
package com.melrinia.security.core;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.lang.reflect.Method;

public final class KeyboardRandomSource
    extends KeyAdapter
    implements RandomSource
{

    private static final byte[] initialSeed = new byte[] {
        90, 90, 90, 90, 90, 90, 90, 90
    ,   90, 90, 90, 90, 90, 90, 90, 90
    ,   90, 90, 90, 90, 90, 90, 90, 90
    ,   90, 90, 90, 90, 90, 90, 90, 90
    };

    private GOST3411Digest digest;

    /**
     * A poolPosition of 32 means the pool is empty; bytes before that position have already been
     * handed out.
     */
    private byte[] pool = new byte[32];

    private int poolPosition;

    private double entropyCount;

    private int lastKeyCode;
    
    private Method nanoTimeMethod;

    public KeyboardRandomSource()
    {

        boolean isJ2me = System.getProperty("microedition.configuration") != null;
        boolean isUnderAndroid;

    	try {
    		Class.forName("android.app.Activity");
    		isUnderAndroid = true;
    	} catch (ClassNotFoundException e) {
    		isUnderAndroid = false;
    	}

    	// Construction fails on J2ME, or whenever Android classes can be loaded.
    	if(isJ2me || isUnderAndroid) {
    		throw new RuntimeException("KeyboardRandomSource is not supported for mobile platforms");
    	}

        this.digest = new GOST3411Digest(GOST28147CipherParams.DEFAULT_1);

        this.digest.init(initialSeed);

        this.poolPosition = 32;
        this.entropyCount = 0;

        // nanoTime is looked up through reflection; if that fails, readTimer falls back to
        // millisecond time.
        try
        {
        	Class<?> systemClass = Class.forName("java.lang.System");
        	nanoTimeMethod = systemClass.getDeclaredMethod("nanoTime");
        }
        catch(final Throwable e)
        {
        	nanoTimeMethod = null;
        }
    }

    @Override
    public final void nextBytes(byte[] bytes)
    {
        // Each byte is fetched under its own lock, so concurrent callers may receive interleaved
        // pool bytes.
        for (int idx = 0; idx < bytes.length; ++idx)
            bytes[idx] = nextPoolByte();
    }

    @Override
    public final void keyPressed(KeyEvent e)
    {
        int code = e.getKeyCode();
        // The timestamp is read before the repeat check, as close to the event as possible.
        long ts = readTimer();
        // Repeats of the same key code, such as a held key, are ignored; only a change of key gets
        // mixed.
        if (lastKeyCode == code)
            return;
        lastKeyCode = code;
        mixKeyEvent(ts, code);
    }

    public final synchronized void flush()
    {
        // Marks the pool empty and wipes it, so the next read waits for a fresh refill.
        poolPosition = 32;
        Utils.clean(pool);
    }

    private synchronized byte nextPoolByte()
    {
        // Loops because wait can return before a refill; it ends once mixKeyEvent resets
        // poolPosition to 0 and calls notifyAll.
        while (poolPosition >= 32)
        {
            try
            {
                wait();
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
                throw new IllegalStateException("Interrupted while waiting for key events", e);
            }
        }

        byte r = pool[poolPosition];
        // Each pool byte is zeroed as soon as it is read, so it is handed out only once.
        pool[poolPosition] = 0;
        poolPosition++;
        return r;
    }

    private synchronized void mixKeyEvent(long ts, int code)
    {
    	byte[] timestamp = Utils.long2byteBE(ts);
    	byte[] keyCode =  Utils.int2byteBE(code);  	
        digest.update(timestamp, 0, timestamp.length);
        digest.update(keyCode, 0, keyCode.length);
        entropyCount += 1.0;
        Utils.clean(timestamp);
        Utils.clean(keyCode);

        // Every event counts as one unit, so 32*8 = 256 accepted key presses are needed for each
        // 32-byte refill.
        if (entropyCount >= 32 * 8) {
            byte[] z = digest.doFinal();
            System.arraycopy(z, 0, pool, 0, 32);
            Utils.clean(z);
            poolPosition = 0;
            entropyCount = 0.0;
            notifyAll();
        }
    }

    private long readTimer()
    {
    	if(nanoTimeMethod != null)
    	{
    		try
    		{
				return (Long)nanoTimeMethod.invoke(null);
			}
    		catch (final Exception e)
    		{
				e.printStackTrace();
			}
    	}

        return System.currentTimeMillis();
    }
}
