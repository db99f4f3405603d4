/*
 * Caches one set of native buffers per curve parameter object, holding p, q, a, b and the base
 * point in the layout the native crypto-c functions take. getParam builds the buffers on first
 * request and returns the same instance for later requests with an equal key.
 */
package com.melrinia.security.gost;

import com.melrinia.jni.CMalloc;
import com.melrinia.jni.CPtr;
import com.melrinia.security.core.GOST3410ECParams;
import com.melrinia.util.MathUtils;

import java.util.Hashtable;

class CryptoCECSignParam {
    /**
     * Byte widths of each curve value and of each key coordinate, both 32.
     */
    public static final int PARAM_SIZE = 32;
    public static final int KEY_SIZE = 32;
    
    /**
     * Keyed by GOST3410ECParams, so lookup relies on its equals and hashCode; this class adds
     * entries but never removes them, so cached buffers stay allocated while the table holds them.
     */
    private static Hashtable paramStore = new Hashtable();
    
    private CMalloc p, q, a, b, point;
    
    private CryptoCECSignParam(CMalloc p, CMalloc q, CMalloc a, CMalloc b, CMalloc point) {
        this.p = p;
        this.q = q;
        this.a = a;
        this.b = b;
        this.point = point;
    }
    
    /**
     * Frees all five native buffers when this object is finalized.
     */
    protected void finalize() {
        p.free();
        q.free();
        a.free();
        b.free();
        point.free();
    }

    public CMalloc getP() {
        return p;
    }

    public CMalloc getQ() {
        return q;
    }
    
    public CMalloc getA() {
        return a;
    }
    
    public CMalloc getB() {
        return b;
    }
    
    public CMalloc getPoint() {
        return point;
    }
    
    /**
     * Checks the cache first; on a miss, each value goes through alignArray with PARAM_SIZE and is
     * copied using the result's length.
     */
    public static CryptoCECSignParam getParam(GOST3410ECParams p) {
        CryptoCECSignParam result = (CryptoCECSignParam) paramStore.get(p);
        if (result != null) return result;
        
        CMalloc P = new CMalloc(PARAM_SIZE);
        byte[] pData = MathUtils.alignArray(p.getP(), PARAM_SIZE);
        
        ((CPtr) P).copyIn(0, pData, 0, pData.length);
        
        CMalloc Q = new CMalloc(PARAM_SIZE);
        byte[] qData = MathUtils.alignArray(p.getQ(), PARAM_SIZE);

        ((CPtr) Q).copyIn(0, qData, 0, qData.length);
        
        CMalloc A = new CMalloc(PARAM_SIZE);
        byte[] aData = MathUtils.alignArray(p.getA(), PARAM_SIZE);

        ((CPtr) A).copyIn(0, aData, 0, aData.length);
        
        CMalloc B = new CMalloc(PARAM_SIZE);
        byte[] bData = MathUtils.alignArray(p.getB(), PARAM_SIZE);

        ((CPtr) B).copyIn(0, bData, 0, bData.length);
        
        // Base point buffer: x at offset 0, y at PARAM_SIZE, and a zero int at offset 96 in the
        // last four of its 100 bytes.
        CMalloc point = new CMalloc(100);
        byte[] pxData = MathUtils.alignArray(p.getPx(), PARAM_SIZE);

        ((CPtr) point).copyIn(0, pxData, 0, pxData.length);
        
        byte[] pyData = MathUtils.alignArray(p.getPy(), PARAM_SIZE);

        ((CPtr) point).copyIn(PARAM_SIZE, pyData, 0, pyData.length);
        ((CPtr) point).setInt(96, 0);
        
        result = new CryptoCECSignParam(P, Q, A, B, point);
        
        // After this put, later callers share these buffers, so callers must not free them.
        paramStore.put(p, result);
        return result;
    }
}
