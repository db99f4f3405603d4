/*
 * Creates elliptic-curve key pairs by driving a native crypto-c context through CFunc calls, and
 * derives a public key from an existing private key the same way. Each operation first calls
 * setParams, which clears the context, loads the curve buffers cached by CryptoCECSignParam and
 * clears both keys, so the context holds only what that operation loads. generate() reads the
 * native secret key into Java and accepts it once its value reduced modulo q lies strictly between
 * MathUtils.ONE and q. The native side then builds the public point, which is read back as two
 * KEY_SIZE coordinates. Scratch buffers are allocated per call and freed in finally blocks, while
 * the context and state live until finalize.
 */
package com.melrinia.security.gost;

import com.melrinia.jni.CFunc;
import com.melrinia.jni.CMalloc;
import com.melrinia.jni.CPtr;
import com.melrinia.security.PrivateKey;
import com.melrinia.security.PublicKey;
import com.melrinia.security.core.GOST3410ECParams;
import com.melrinia.security.core.GOST3410ECPrivateKey;
import com.melrinia.util.MathUtils;

import java.math.BigInteger;

final class CryptoCECKeyGenerator extends KeyGen {
    /**
     * Native context and state shared by every operation of this instance and released only in
     * finalize; each operation reloads the curve parameters into them before using them.
     */
    private CMalloc context;
    private CMalloc state;
    private GOST3410ECParams params = null;
    private PrivateKey privateKey = null;
    private PublicKey publicKey = null;
    private BigInteger q = null;
    
    public CryptoCECKeyGenerator(GOST3410ECParams params) {
        this.params = params;
        context = CryptoCUtils.new_LR34_10_2001();
        state = CryptoCUtils.new_RND_State();
        // q, built unsigned from the parameter bytes; the loop below uses it as the exclusive
        // upper bound.
        q = new BigInteger(1, params.getQ());
    }
    
    /**
     * Handles to native functions looked up by library and symbol name; every call below passes
     * the context buffer as the first argument.
     */
    private CFunc engineClear = new CFunc("crypto-c", "CrypC_LR34_10_2001_clear");
    private CFunc engineSetParam = new CFunc("crypto-c", "CrypC_LR34_10_2001_set_parms");
    
    private CFunc engineClearPrivate = new CFunc("crypto-c", "CrypC_LR34_10_2001_clear_secret_key");
    private CFunc engineGeneratePrivate = new CFunc("crypto-c", "CrypC_LR34_10_2001_gen_secret_key");
    private CFunc engineGetPrivate = new CFunc("crypto-c", "CrypC_LR34_10_2001_get_secret_key");
    private CFunc engineSetPrivate = new CFunc("crypto-c", "CrypC_LR34_10_2001_set_secret_key");
    
    private CFunc engineClearPublic = new CFunc("crypto-c", "CrypC_LR34_10_2001_clear_public_key");
    private CFunc engineGeneratePublic = new CFunc("crypto-c", "CrypC_LR34_10_2001_gen_public_key");
    private CFunc engineGetPublic = new CFunc("crypto-c", "CrypC_LR34_10_2001_get_public_key");
    
    /**
     * The seed is ignored; generation relies only on the native context and state built in the
     * constructor.
     */
    public void init(byte[] seed) {
        // nothing to do
        return;
    }
    
    /**
     * On success both key fields hold the new pair, which getPrivate and getPublic then return; a
     * later call replaces them.
     */
    public void generate() {
        // Resetting first discards any key left in the context by an earlier generate or
        // getPublic(PrivateKey) call, which may have loaded other curve parameters.
        setParams(params);
        
        CMalloc key = null;
        CMalloc publicKey = null;
        CMalloc size = null;
        BigInteger d;
        try {
            // Scratch buffers: KEY_SIZE bytes for the secret key, 100 bytes for the public point
            // whose x and y fill the first 2*KEY_SIZE bytes, and 4 bytes for the size the native
            // getters write, which is never read here.
            key = new CMalloc(CryptoCECSignParam.KEY_SIZE);
            publicKey = new CMalloc(100);
            size = new CMalloc(4);
            
            // Each pass asks the native side for a fresh secret key and reads it out; for example
            // with q = 7, key bytes worth 15 give d = 1 so another pass runs, while 16 gives d = 2
            // and the loop ends.
            do {
                int res = engineGeneratePrivate.callInt(new Object[] { context });
                if (res != CryptoCUtils.RET_OK) {
                    throw new RuntimeException("CrypC_LR34_10_2001_gen_secret_key: " + res);
                }
                
                res = engineGetPrivate.callInt(new Object[] { context, key, size });
                if (res != CryptoCUtils.RET_OK) {
                    throw new RuntimeException("CrypC_LR34_10_2001_get_secret_key: " + res); 
                }
                
                byte[] pkey = new byte[CryptoCECSignParam.KEY_SIZE];
                ((CPtr) key).copyOut(0, pkey, 0, CryptoCECSignParam.KEY_SIZE);
                
                // The key bytes are read as an unsigned big-endian number, then reduced modulo q
                // taken from the parameters.
                d = new BigInteger(1, pkey).mod(new BigInteger(1, params.getQ()));
                // check conditions of 1 < d < q
            }
            while (d.compareTo(MathUtils.ONE) != 1 ||
                   d.compareTo(q) != -1);
            
            // toByteArray is signed two's complement, so a 256-bit d with its top bit set becomes
            // 33 bytes led by a zero byte.
            this.privateKey = new GOST3410ECPrivateKeyWrapper(params, d.toByteArray());
            
            // The native side computes the public point from the secret key still held in the
            // context after the last loop pass, not from the Java value d.
            int res = engineGeneratePublic.callInt(new Object[] { context });
            if (res != CryptoCUtils.RET_OK) {
                throw new RuntimeException("CrypC_LR34_10_2001_gen_public_key: " + res);
            }
            
            res = engineGetPublic.callInt(new Object[] {context, publicKey, size});
            if (res != CryptoCUtils.RET_OK) {
                throw new RuntimeException("CrypC_LR34_10_2001_get_public_key: " + res);
            }
            
            // The native output holds x in the first KEY_SIZE bytes and y in the next KEY_SIZE
            // bytes.
            byte[] Qx = new byte[CryptoCECSignParam.KEY_SIZE];
            ((CPtr) publicKey).copyOut(0, Qx, 0, CryptoCECSignParam.KEY_SIZE);
            
            byte[] Qy = new byte[CryptoCECSignParam.KEY_SIZE];
            ((CPtr) publicKey).copyOut(CryptoCECSignParam.KEY_SIZE, Qy, 0, CryptoCECSignParam.KEY_SIZE);
            
            this.publicKey = new GOST3410ECPublicKeyWrapper(params, Qx, Qy);
        
        } finally {
            // Each buffer is freed only if its allocation was reached, so a failure at any step
            // releases exactly the buffers already allocated.
            if (size != null) size.free();
            if (publicKey != null) publicKey.free();
            if (key != null) key.free();
        }
    }
    
    /**
     * Throws IllegalStateException until generate has stored a private key; getPublic checks its
     * own field the same way.
     */
    public PrivateKey getPrivate() {
        if (privateKey == null) {
            throw new IllegalStateException("not generated");
        }
        return privateKey;
    }
    
    public PublicKey getPublic() {
        if (publicKey == null) {
            throw new IllegalStateException("not generated");
        }
        return publicKey;
    }
    
    /**
     * Wipes the native context, then frees the state and context buffers.
     */
    protected void finalize() {
        engineClear.callInt(new Object[] { context });
        state.free();
        context.free();
    }

    /**
     * Derives the public key for a given private key without changing the stored pair; only
     * GOST3410ECPrivateKeyWrapper keys are accepted. The context is reset to the key's own
     * parameters, which may differ from the constructor's.
     */
    public PublicKey getPublic(PrivateKey key) {
        if (!(key instanceof GOST3410ECPrivateKeyWrapper)) {
            throw new IllegalArgumentException("not GOST3410ECPrivateKeyWrapper: " + key);
        }
        
        GOST3410ECPrivateKey gkey = ((GOST3410ECPrivateKeyWrapper) key).getKey();
        GOST3410ECParams gparams = gkey.getParams();
        setParams(gparams);
        
        CMalloc skey;
        CMalloc publicKey;
        CMalloc size;
        
        skey = null;
        publicKey = null;
        size = null;
        try {
            skey = new CMalloc(CryptoCECSignParam.KEY_SIZE);
            publicKey = new CMalloc(100);
            size = new CMalloc(4);
            
            // copyIn uses bytes.length, so whatever alignArray returns must fit the KEY_SIZE
            // buffer.
            byte[] bytes = MathUtils.alignArray(gkey.getD(), CryptoCECSignParam.KEY_SIZE);
            ((CPtr) skey).copyIn(0, bytes, 0, bytes.length);
            
            // The secret key must be set before gen_public_key, which works on the secret key
            // currently in the context.
            int res = engineSetPrivate.callInt(new Object[] { context, skey });
            if (res != CryptoCUtils.RET_OK) {
                throw new RuntimeException("CrypC_LR34_10_2001_set_secret_key: " + res);
            }
            
            res = engineGeneratePublic.callInt(new Object[] { context });
            if (res != CryptoCUtils.RET_OK) {
                throw new RuntimeException("CrypC_LR34_10_2001_gen_public_key: " + res);
            }
            
            res = engineGetPublic.callInt(new Object[] {context, publicKey, size});
            if (res != CryptoCUtils.RET_OK) {
                throw new RuntimeException("CrypC_LR34_10_2001_get_public_key: " + res);
            }
            
            byte[] Qx = new byte[CryptoCECSignParam.KEY_SIZE];
            ((CPtr) publicKey).copyOut(0, Qx, 0, CryptoCECSignParam.KEY_SIZE);
            
            byte[] Qy = new byte[CryptoCECSignParam.KEY_SIZE];
            ((CPtr) publicKey).copyOut(CryptoCECSignParam.KEY_SIZE, Qy, 0, CryptoCECSignParam.KEY_SIZE);
            
            return new GOST3410ECPublicKeyWrapper(gparams, Qx, Qy);
            
        } finally {
            if (size != null) size.free();
            if (skey != null) skey.free();
            if (publicKey != null) publicKey.free();
        }
    }

    /**
     * Resets the context to curve p in a fixed order: clear, load the cached native parameter
     * buffers, then clear the secret and public keys. Any result other than RET_OK throws a
     * RuntimeException naming the native function.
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
        // P and Q go with their byte sizes, while A, B and the base point go without sizes; the
        // state buffer is passed along with the parameters.
        res = engineSetParam.callInt(new Object[] { context, state,
                                                    P, new Integer(P.getSize()),
                                                    Q, new Integer(Q.getSize()),
                                                    A, B, point});
        if (res != CryptoCUtils.RET_OK) {
            throw new RuntimeException("CrypC_LR34_10_2001_set_parms: " + res);
        }
        
        res = engineClearPrivate.callInt(new Object[] { context });
        if (res != CryptoCUtils.RET_OK) {
            throw new RuntimeException("CrypC_LR34_10_2001_clear_secret_key: " + res);
        }
        
        res = engineClearPublic.callInt(new Object[] { context });
        if (res != CryptoCUtils.RET_OK) {
            throw new RuntimeException("CrypC_LR34_10_2001_clear_public_key: " + res);
        }
    }
    
}
