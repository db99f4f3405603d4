/*
 * Signs and verifies messages with elliptic-curve keys by loading them into one native crypto-c
 * context through CFunc calls. initSign and initVerify each reset the context to the key's curve
 * through setParams and then load the secret key or the public point. sign therefore needs a prior
 * initSign, and verify needs a prior initVerify. Every init starts with the native clear on the
 * shared context. Messages and signatures are copied into native buffers that each call frees in
 * finally blocks.
 */
package com.melrinia.security.gost;

import com.melrinia.jni.CFunc;
import com.melrinia.jni.CMalloc;
import com.melrinia.jni.CPtr;
import com.melrinia.security.PrivateKey;
import com.melrinia.security.PublicKey;
import com.melrinia.security.core.GOST3410ECParams;
import com.melrinia.security.core.GOST3410ECPrivateKey;
import com.melrinia.security.core.GOST3410ECPublicKey;
import com.melrinia.util.MathUtils;

final class CryptoCECSignEngine extends Sign {
    private CFunc engineClear = new CFunc("crypto-c", "CrypC_LR34_10_2001_clear");
    private CFunc engineSetParam = new CFunc("crypto-c", "CrypC_LR34_10_2001_set_parms");
    
    private CFunc engineClearPrivate = new CFunc("crypto-c", "CrypC_LR34_10_2001_clear_secret_key");
    private CFunc engineSetPrivate = new CFunc("crypto-c", "CrypC_LR34_10_2001_set_secret_key");
    private CFunc engineSign = new CFunc("crypto-c", "CrypC_LR34_10_2001_sign");
    
    private CFunc engineClearPublic = new CFunc("crypto-c", "CrypC_LR34_10_2001_clear_public_key");
    private CFunc engineSetPublic = new CFunc("crypto-c", "CrypC_LR34_10_2001_set_public_key");
    private CFunc engineVerify = new CFunc("crypto-c", "CrypC_LR34_10_2001_verify");
    
    /**
     * Context and state shared by all calls, loaded per key by the init methods and released in
     * finalize.
     */
    private CMalloc context;
    private CMalloc state;

    public CryptoCECSignEngine() {
        context = CryptoCUtils.new_LR34_10_2001();
        state = CryptoCUtils.new_RND_State();
    }
    
    /**
     * Only GOST3410ECPrivateKeyWrapper keys are accepted; the secret d is copied into a temporary
     * native buffer, handed to the context, and the buffer is freed right after.
     */
    public void initSign(PrivateKey key) {
        if (!(key instanceof GOST3410ECPrivateKeyWrapper)) {
            throw new IllegalArgumentException("not GOST3410ECPrivateKeyWrapper: " + key);
        }
        
        GOST3410ECPrivateKey gkey = ((GOST3410ECPrivateKeyWrapper) key).getKey();
        setParams(gkey.getParams());
        
        int res = engineClearPrivate.callInt(new Object[] { context });
        if (res != CryptoCUtils.RET_OK)
            throw new RuntimeException("CrypC_LR34_10_2001_clear_secret_key: " + res);
            
        // copyIn uses bytes.length, so the aligned array must fit the KEY_SIZE buffer.
        byte[] bytes = MathUtils.alignArray(gkey.getD(), CryptoCECSignParam.KEY_SIZE);
        CMalloc skey = null;
        try {
            skey = new CMalloc(CryptoCECSignParam.KEY_SIZE);
            ((CPtr) skey).copyIn(0, bytes, 0, bytes.length);
            
            res = engineSetPrivate.callInt(new Object[] { context, skey });
            if (res != CryptoCUtils.RET_OK) {
                throw new RuntimeException("CrypC_LR34_10_2001_set_secret_key: " + res);
            }
        } finally {
            if (skey != null) skey.free();
        }
    }
    
    /**
     * Byte length of a signature written by the native sign function, and the minimum length
     * verify accepts.
     */
    public static final int SIGN_LENGTH = 64;
    
    /**
     * Needs a prior initSign; the whole message is copied to native memory and the result is a new
     * array of SIGN_LENGTH bytes.
     */
    public byte[] sign(byte[] message) {
        CMalloc data = null;
        CMalloc sign = null;
        try {
            data = new CMalloc(message.length);
            sign = new CMalloc(SIGN_LENGTH);
            
            ((CPtr) data).copyIn(0, message, 0, message.length);
            
            int res = engineSign.callInt(new Object[] { context, data, sign });
            if (res != CryptoCUtils.RET_OK) {
                throw new RuntimeException("CrypC_LR34_10_2001_sign: " + res);
            }
            
            byte[] result = new byte[SIGN_LENGTH];
            ((CPtr) sign).copyOut(0, result, 0, result.length);
            
            return result;
        } finally {
            if (sign != null) sign.free();
            if (data != null) data.free();
        }
    }
    
    /**
     * Accepts only GOST3410ECPublicKeyWrapper keys; the point is laid out in a 100-byte buffer the
     * same way CryptoCECSignParam lays out the base point.
     */
    public void initVerify(PublicKey key) {
        if (!(key instanceof GOST3410ECPublicKeyWrapper)) {
            throw new IllegalArgumentException("" + key);
        }
        GOST3410ECPublicKey gkey = ((GOST3410ECPublicKeyWrapper) key).getKey();

        setParams(gkey.getParams());
        
        int res = engineClearPublic.callInt(new Object[] { context });
        if (res != CryptoCUtils.RET_OK) {
            throw new RuntimeException("CrypC_LR34_10_2001_clear_public_key: " + res);
        }
        
        // Each coordinate is copied with a fixed KEY_SIZE length, so alignArray must return at
        // least KEY_SIZE bytes.
        byte[] Qx = MathUtils.alignArray(gkey.getQx(), CryptoCECSignParam.KEY_SIZE);
        byte[] Qy = MathUtils.alignArray(gkey.getQy(), CryptoCECSignParam.KEY_SIZE);
        
        CMalloc publicKey = null;
        try {
            // Layout: x in bytes 0 to 31, y in bytes 32 to 63, and a zero int in the last four
            // bytes at offset 96.
            publicKey = new CMalloc(100);
            
            ((CPtr) publicKey).copyIn(0, Qx, 0, CryptoCECSignParam.KEY_SIZE);
            ((CPtr) publicKey).copyIn(CryptoCECSignParam.KEY_SIZE, Qy, 0, CryptoCECSignParam.KEY_SIZE);
            ((CPtr) publicKey).setInt(96, 0);
            
            res = engineSetPublic.callInt(new Object[] { context, publicKey });
            if (res != CryptoCUtils.RET_OK) {
                throw new RuntimeException("CrypC_LR34_10_2001_set_public_key: " + res);
            }
        } finally {
            if (publicKey != null) publicKey.free();
        }
    }
    
    /**
     * Returns false without a native call when the signature is shorter than SIGN_LENGTH, while
     * longer signatures are copied whole. RET_INCORRECTSIGN gives false, and any other non-OK code
     * throws.
     */
    public boolean verify(byte[] message, byte[] sign) {
        if (sign.length < SIGN_LENGTH) {
            return false;
        }
        CMalloc data = new CMalloc(message.length);
        CMalloc signData = new CMalloc(sign.length);
        try {
            ((CPtr) data).copyIn(0, message, 0, message.length);
            ((CPtr) signData).copyIn(0, sign, 0, sign.length);
            int res = engineVerify.callInt(new Object[] { context, data, signData });
            
            switch (res) {
                case CryptoCUtils.RET_OK: return true;
                case CryptoCUtils.RET_INCORRECTSIGN: return false;
                default: throw new RuntimeException("CrypC_LR34_10_2001_verify: " + res);
            }
        } finally {
            signData.free();
            data.free();
        }
    }
    
    /**
     * Unlike the key generator's version, this one leaves key clearing to initSign and initVerify,
     * each of which clears only the key it then loads.
     */
    private void setParams(GOST3410ECParams p) {
        int res = engineClear.callInt(new Object[] { context });
        if (res  != CryptoCUtils.RET_OK) {
            throw new RuntimeException("CrypC_LR34_10_2001_clear: " + res);
        }
        
        CryptoCECSignParam param = CryptoCECSignParam.getParam(p);
        
        CMalloc P = param.getP();
        CMalloc Q = param.getQ();
        CMalloc A = param.getA();
        CMalloc B = param.getB();
        CMalloc point = param.getPoint();
        res = engineSetParam.callInt(new Object[] { context, state,
                                                    P, new Integer(P.getSize()),
                                                    Q, new Integer(Q.getSize()),
                                                    A, B, point });
        if (res != CryptoCUtils.RET_OK) {
            throw new RuntimeException("CrypC_LR34_10_2001_set_parms: " + res);
        }
    }
    
    /**
     * Wipes the native context, then frees the state and context buffers.
     */
    protected void finalize() {
        engineClear.callInt(new Object[] { context });
        state.free();
        context.free();
    }
}
