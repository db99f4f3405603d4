package com.melrinia.security.core;

/**
 * ГОСТ Р 34.11-94 "Информационная технология. Криптографическая защита информации. Функция хеширования"
 */
public final class GOST3411Digest
{
	private static final int[] N256 = {256, 0,0,0,0,0,0,0};
	private static final int[] ZERO = new int[8];
	private static final long LONG_MASK = 0xFFFFFFFFL;
	private GOST28147CipherCycle cipherCycle;	
	private int[] sync = new int[8];
	private int[] m = new int[8];
	private int bitOff;
	private int[] h = new int[8];
	private int[] s = new int[8];
	private GOST28147CipherBlock block = new GOST28147CipherBlock();
	private int[] sigma = new int[8];
	private int[] length = new int[8];
	private int[] K1 = new int[8];
	private int[] K2 = new int[8];
	private int[] K3 = new int[8];
	private int[] K4 = new int[8];

	private boolean initialized = false;
	
	public GOST3411Digest(GOST28147CipherParams params)
	{
		this.cipherCycle = new GOST28147CipherCycle(params);
	}
	
	
	/**
	 * Задание синхропосылки алгоритма, в частности, она инициализирует 
	 * алгоритм шифрования. Этот шаг, вообще говоря, является необязательным,
	 * а стартовое значение h0 в нем  может для разных приложений задаваться и по-другому.
	 * Цепочка инициализируется нулями, тогда сам вектор h0 задается 
	 * опорной синхропосылкой, представляющей собой восемь 32-битовых блоков:
	 * sync=(sync0,sync1,sync2,sync3,sync4,sync5,sync6,sync7)
	 */
	public void init(byte[] sync)
	{
		// Exactly 32 bytes, read as eight 32-bit words that become h0.
		if (sync.length != 32)
			throw new IllegalArgumentException("sync must be 32 byte long");
		
		for (int i = 0; i < 32; i+=4)
		{
			this.sync[i>>>2] = Utils.byte2int(sync, i); 
		}
		
		// Any partial message in progress is discarded when init is called again.
		reset();
		
		initialized = true;
	}
	
	private void reset()
	{
		bitOff = 0;
		
		System.arraycopy(ZERO, 0, m, 0, 8);
		System.arraycopy(ZERO, 0, sigma, 0, 8);
		System.arraycopy(ZERO, 0, length, 0, 8);		
		// The starting chain value h is copied from sync, so sync itself is never changed by
		// hashing.
		System.arraycopy(sync, 0, h, 0, 8);
	}
	
	/**
	 * Шаг 1. Сообщение M разбивается на 256-битные блоки: M=M1. . .Mn
	 * Каждый 256-битовый блок Mk, k=1,2,. . .,n в рассматриваемой процедуре 
	 * (шаг 2) представляется в виде последовательности из восьми 32-битовых 
	 * блоков: Mk = (m0,m1, . . .,m7), где m0 – младший блок числа Mk, m7 – старший блок. 
	 * Если длина сообщения M не кратна 256, то перед процедурой хеширования 
	 * к нему в старшие битовые разряды справа дописывается такое число нулей 
	 * (от 0 до 255), чтобы общее число битов в сообщении стало кратно 256.
	 * <p>
	 * Шаг 2. Параметры ГОСТ 28147-89, используемые при работе функции хеширования: 
	 * ключи 
	 *   Ki, /i=1, . . .,4/; 
	 * блоки, преобразуемые на одной итерации 
	 *   hi, /i=0,1, . . .,m+3/;  
	 * блоки текста 
	 *   Mi, /i=1,2, . . .,m/.
	 */
	public void update(byte[] msg, int off, int len)
	{
		if (!initialized)
			throw new IllegalStateException("digest was not initialized");
	
		for(int n = 0; n < len; n++, off++)
		{
			// A full block is hashed only when the next byte arrives, so after update the last
			// block, even a complete one, always stays in m for doFinal to process with the length
			// and checksum.
			if (bitOff == 256)
			{
				update();
				
				// m must be zeroed because bytes are merged in with |=; stale bits would corrupt
				// the next block.
				System.arraycopy(ZERO, 0, m, 0, 8);
				bitOff = 0;
			}
			
			// Bytes are packed little-endian: byte k of the block goes to bits (k%4)*8 of word
			// k/4, so m[0] holds the least significant part of the 256-bit block.
			m[bitOff>>>5] |= (msg[off] & 0xFF) << (bitOff & 31);
			bitOff += 8;
		}
	}
	
	void update(byte[] msg)
	{
		this.update(msg, 0, msg.length);
	}
	
	/**
	 * Шаг 3. Хеширование i-того блока сообщения: 
	 *   hi = Hhi-1 (Mi), 
	 * где H h - компрессионное отображение, 
	 *   h0 = sync, 
	 * при этом Hhi-1 (Mi) является результатом шифрования блока hi-1 на 
	 * ключе, вырабатываемом функцией Ψ по блоку Mi.
	 * Одновременно накапливаются длина сообщения и контрольная сумма блоков.
	 */
	private void update()
	{
		doHashStep(h, m);
		
		// length counts message bits as a 256-bit number, 256 per full block; N256 is 256 in its
		// lowest word.
		addEq(length, N256);
		// sigma is the sum of all blocks mod 2^256, not a XOR.
		addEq(sigma, m);
	}
	
	/**
	 * hi = Hhi-1 (Mi), 
	 * где H h - компрессионное отображение, 
	 *   h0 = sync, 
	 * при этом Hhi-1 (Mi) является результатом шифрования блока hi-1 на 
	 * ключе, вырабатываемом функцией Ψ по блоку Mi.
	 */
	private void doHashStep(int[] h, int[] m)
	{
		generateKeys(h, m);
		// generateKeys must run before encrypt, and both before hash, because hash overwrites h in
		// place and the keys and s depend on the old h.
		hash(h, m, encrypt(h));
	}
	
	/**
	 * Шифрует четыре 64-битовых блока h на ключах K1, K2, K3, K4
	 * (ГОСТ 28147-89), результат записывается в s.
	 */
	private int[] encrypt(int[] h)
	{
		// One cipher instance is re-keyed four times per step; each key encrypts its own 64-bit
		// pair of h words into the matching pair of s.
		cipherCycle.init(K1);
	    block.N1 = h[0]; block.N2 = h[1];
	    cipherCycle.encrypt(block, block, false);
	    s[0] = block.N1;   s[1] = block.N2;
		
	    cipherCycle.init(K2);
	    block.N1 = h[2]; block.N2 = h[3];
	    cipherCycle.encrypt(block, block, false);
	    s[2] = block.N1;   s[3] = block.N2;

	    cipherCycle.init(K3);
	    block.N1 = h[4]; block.N2 = h[5];
	    cipherCycle.encrypt(block, block, false);
	    s[4] = block.N1;   s[5] = block.N2;

	    cipherCycle.init(K4);
	    block.N1 = h[6]; block.N2 = h[7];
	    cipherCycle.encrypt(block, block, false);
	    s[6] = block.N1;   s[7] = block.N2;
	    
	    // Returns the shared field s, not a copy; it is valid only until the next encrypt or
	    // doFinal.
	    return s;
	}
	
	/**
	 * Шаг 2.
	 * Псевдослучайная функцию Ψ задаётся в виде:
	 *  K1=P(h ⊕m),
	 *  K2=P(A(h)⊕A2(m)),
	 *  K3=P(A2(h) ⊕A 4(m)),
	 *  K4=P(A3(h) ⊕A 6(m)),
	 * где происходит преобразование 512-битовых блоков hi-1 и Mi в 
	 * четыре 256-битовых блока ключей K1, K2, K3, K4.
	 */
	private void generateKeys(int[] h, int[] m)
	{
		// Every word is split into bytes so the key permutation P and the A shifts can be written
		// out as fixed byte moves; b0 is the low byte, b3 the high byte.
		int h0b1 = h[0] >>> 8 & 0xFF
		   , h0b2 = h[0] >>> 16 & 0xFF
		   , h0b3 = h[0] >>> 24
		   , h0b0 = h[0] & 0xFF
		   
		   , h1b1 = h[1] >>> 8 & 0xFF
		   , h1b2 = h[1] >>> 16 & 0xFF
		   , h1b3 = h[1] >>> 24
		   , h1b0 = h[1] & 0xFF
		
		   , h2b1 = h[2] >>> 8 & 0xFF
		   , h2b2 = h[2] >>> 16 & 0xFF
		   , h2b3 = h[2] >>> 24
		   , h2b0 = h[2] & 0xFF
		
		   , h3b1 = h[3] >>> 8 & 0xFF
		   , h3b2 = h[3] >>> 16 & 0xFF
		   , h3b3 = h[3] >>> 24
		   , h3b0 = h[3] & 0xFF
		
		   , h4b1 = h[4] >>> 8 & 0xFF
		   , h4b2 = h[4] >>> 16 & 0xFF
		   , h4b3 = h[4] >>> 24
		   , h4b0 = h[4] & 0xFF
		
		   , h5b1 = h[5] >>> 8 & 0xFF
		   , h5b2 = h[5] >>> 16 & 0xFF
		   , h5b3 = h[5] >>> 24
		   , h5b0 = h[5] & 0xFF
		
		   , h6b1 = h[6] >>> 8 & 0xFF
		   , h6b2 = h[6] >>> 16 & 0xFF
		   , h6b3 = h[6] >>> 24
		   , h6b0 = h[6] & 0xFF
		
		   , h7b1 = h[7] >>> 8 & 0xFF
		   , h7b2 = h[7] >>> 16 & 0xFF
		   , h7b3 = h[7] >>> 24
		   , h7b0 = h[7] & 0xFF
		   
		   , m0b1 = m[0] >>> 8 & 0xFF
		   , m0b2 = m[0] >>> 16 & 0xFF
		   , m0b3 = m[0] >>> 24
		   , m0b0 = m[0] & 0xFF
		   
		   , m1b1 = m[1] >>> 8 & 0xFF
		   , m1b2 = m[1] >>> 16 & 0xFF
		   , m1b3 = m[1] >>> 24
		   , m1b0 = m[1] & 0xFF
		
		   , m2b1 = m[2] >>> 8 & 0xFF
		   , m2b2 = m[2] >>> 16 & 0xFF
		   , m2b3 = m[2] >>> 24
		   , m2b0 = m[2] & 0xFF
		
		   , m3b1 = m[3] >>> 8 & 0xFF
		   , m3b2 = m[3] >>> 16 & 0xFF
		   , m3b3 = m[3] >>> 24
		   , m3b0 = m[3] & 0xFF
		
		   , m4b1 = m[4] >>> 8 & 0xFF
		   , m4b2 = m[4] >>> 16 & 0xFF
		   , m4b3 = m[4] >>> 24
		   , m4b0 = m[4] & 0xFF
		
		   , m5b1 = m[5] >>> 8 & 0xFF
		   , m5b2 = m[5] >>> 16 & 0xFF
		   , m5b3 = m[5] >>> 24
		   , m5b0 = m[5] & 0xFF
		
		   , m6b1 = m[6] >>> 8 & 0xFF
		   , m6b2 = m[6] >>> 16 & 0xFF
		   , m6b3 = m[6] >>> 24
		   , m6b0 = m[6] & 0xFF
		
		   , m7b1 = m[7] >>> 8 & 0xFF
		   , m7b2 = m[7] >>> 16 & 0xFF
		   , m7b3 = m[7] >>> 24
		   , m7b0 = m[7] & 0xFF
		   ;
		
		// K1 interleaves bytes: byte j of word i of h xor m lands in K1 at byte i/2 of word
		// (i%2)*4 + j.
		K1[0] = h0b0 ^ m0b0      | (h2b0 ^ m2b0) << 8 | (h4b0 ^ m4b0) << 16 | (h6b0 ^ m6b0) << 24;
		K1[1] = h0b1 ^ m0b1      | (h2b1 ^ m2b1) << 8 | (h4b1 ^ m4b1) << 16 | (h6b1 ^ m6b1) << 24;
		K1[2] = h0b2 ^ m0b2      | (h2b2 ^ m2b2) << 8 | (h4b2 ^ m4b2) << 16 | (h6b2 ^ m6b2) << 24;
		K1[3] = h0b3 ^ m0b3      | (h2b3 ^ m2b3) << 8 | (h4b3 ^ m4b3) << 16 | (h6b3 ^ m6b3) << 24;
		K1[4] = h1b0 ^ m1b0      | (h3b0 ^ m3b0) << 8 | (h5b0 ^ m5b0) << 16 | (h7b0 ^ m7b0) << 24;
		K1[5] = h1b1 ^ m1b1      | (h3b1 ^ m3b1) << 8 | (h5b1 ^ m5b1) << 16 | (h7b1 ^ m7b1) << 24;
		K1[6] = h1b2 ^ m1b2      | (h3b2 ^ m3b2) << 8 | (h5b2 ^ m5b2) << 16 | (h7b2 ^ m7b2) << 24;
		K1[7] = h1b3 ^ m1b3      | (h3b3 ^ m3b3) << 8 | (h5b3 ^ m5b3) << 16 | (h7b3 ^ m7b3) << 24;
		
		K2[0] =      h2b0 ^ m4b0 | (h4b0 ^ m6b0) << 8 |      (h6b0 ^ m0b0 ^ m2b0) << 16      | (h0b0 ^ h2b0 ^ m2b0 ^ m4b0) << 24;
		K2[1] =      h2b1 ^ m4b1 | (h4b1 ^ m6b1) << 8 |      (h6b1 ^ m0b1 ^ m2b1) << 16      | (h0b1 ^ h2b1 ^ m2b1 ^ m4b1) << 24;
		K2[2] =      h2b2 ^ m4b2 | (h4b2 ^ m6b2) << 8 |      (h6b2 ^ m0b2 ^ m2b2) << 16      | (h0b2 ^ h2b2 ^ m2b2 ^ m4b2) << 24;
		K2[3] =      h2b3 ^ m4b3 | (h4b3 ^ m6b3) << 8 |      (h6b3 ^ m0b3 ^ m2b3) << 16      | (h0b3 ^ h2b3 ^ m2b3 ^ m4b3) << 24;
		K2[4] =      h3b0 ^ m5b0 | (h5b0 ^ m7b0) << 8 |      (h7b0 ^ m1b0 ^ m3b0) << 16      | (h1b0 ^ h3b0 ^ m3b0 ^ m5b0) << 24;
		K2[5] =      h3b1 ^ m5b1 | (h5b1 ^ m7b1) << 8 |      (h7b1 ^ m1b1 ^ m3b1) << 16      | (h1b1 ^ h3b1 ^ m3b1 ^ m5b1) << 24;
		K2[6] =      h3b2 ^ m5b2 | (h5b2 ^ m7b2) << 8 |      (h7b2 ^ m1b2 ^ m3b2) << 16      | (h1b2 ^ h3b2 ^ m3b2 ^ m5b2) << 24;
		K2[7] =      h3b3 ^ m5b3 | (h5b3 ^ m7b3) << 8 |      (h7b3 ^ m1b3 ^ m3b3) << 16      | (h1b3 ^ h3b3 ^ m3b3 ^ m5b3) << 24;
		
		// The 0xFF terms apply the constant XOR mixed into the third key, pre-merged into the
		// affected bytes.
		K3[0] =           h4b0 ^ m0b0 ^ m2b0  | (0xFF ^ h6b0 ^      m2b0 ^ m4b0) << 8 | (h0b0 ^ h2b0      ^ m4b0 ^ m6b0) << 16 | (0xFF ^ h2b0 ^ h4b0 ^      m0b0 ^ m2b0 ^ m6b0) << 24;
		K3[1] = 0xFF ^    h4b1      ^ m0b1 ^ m2b1  |      (h6b1 ^      m2b1 ^ m4b1) << 8 | (0xFF ^ h0b1 ^ h2b1      ^ m4b1 ^ m6b1) << 16 |           (h2b1 ^ h4b1 ^      m0b1 ^ m2b1 ^ m6b1) << 24;
		K3[2] =           h4b2 ^ m0b2 ^ m2b2  | (0xFF ^ h6b2 ^      m2b2 ^ m4b2) << 8 | (0xFF ^ h0b2 ^ h2b2      ^ m4b2 ^ m6b2) << 16 |           (h2b2 ^ h4b2 ^      m0b2 ^ m2b2 ^ m6b2) << 24;
		   K3[3] = 0xFF ^ h4b3      ^ m0b3 ^ m2b3  |      (h6b3 ^      m2b3 ^ m4b3) << 8 | (h0b3 ^      h2b3 ^ m4b3 ^ m6b3) << 16 |        (h2b3 ^ h4b3 ^      m0b3 ^ m2b3 ^ m6b3) << 24;
		   K3[4] =           h5b0 ^ m1b0 ^ m3b0  | (0xFF ^ h7b0 ^      m3b0 ^ m5b0) << 8 | (0xFF ^ h1b0 ^ h3b0      ^ m5b0 ^ m7b0) << 16 | (0xFF ^ h3b0 ^ h5b0 ^      m1b0 ^ m3b0 ^ m7b0) << 24;
		   K3[5] = 0xFF ^    h5b1      ^ m1b1 ^ m3b1  |      (h7b1 ^      m3b1 ^ m5b1) << 8 | (       h1b1 ^ h3b1      ^ m5b1 ^ m7b1) << 16 |        (0xFF ^ h3b1 ^ h5b1 ^      m1b1 ^ m3b1 ^ m7b1) << 24;
		   K3[6] =           h5b2 ^ m1b2 ^ m3b2  | (0xFF ^ h7b2 ^      m3b2 ^ m5b2) << 8 | (       h1b2 ^ h3b2      ^ m5b2 ^ m7b2) << 16 |           (h3b2 ^ h5b2 ^      m1b2 ^ m3b2 ^ m7b2) << 24;
		   K3[7] = 0xFF ^    h5b3      ^ m1b3 ^ m3b3  |      (h7b3 ^      m3b3 ^ m5b3) << 8 | (0xFF ^ h1b3 ^ h3b3      ^ m5b3 ^ m7b3) << 16 | (0xFF ^ h3b3 ^ h5b3 ^      m1b3 ^ m3b3 ^ m7b3) << 24;
		   
		K4[0] = 0xFF ^ h6b0      ^ m4b0 ^ m6b0  | (       h0b0 ^ h2b0      ^ m0b0 ^ m2b0 ^ m6b0)      << 8 | (0xFF ^ h2b0 ^ h4b0      ^ m0b0 ^ m4b0) << 16 |        (0xFF ^ h4b0 ^ h6b0      ^ m2b0 ^ m6b0) << 24;
		K4[1] =           h6b1      ^ m4b1 ^ m6b1  | (0xFF ^ h0b1 ^ h2b1      ^ m0b1 ^ m2b1 ^ m6b1)      << 8 | (       h2b1 ^ h4b1      ^ m0b1 ^ m4b1) << 16 |        (0xFF ^ h4b1 ^ h6b1      ^ m2b1 ^ m6b1) << 24;
		K4[2] = 0xFF ^ h6b2      ^ m4b2 ^ m6b2  | (0xFF ^ h0b2 ^ h2b2      ^ m0b2 ^ m2b2 ^ m6b2)      << 8 | (       h2b2 ^ h4b2      ^ m0b2 ^ m4b2) << 16 |        (0xFF ^ h4b2 ^ h6b2      ^ m2b2 ^ m6b2) << 24;
		K4[3] =           h6b3      ^ m4b3 ^ m6b3  | (       h0b3 ^ h2b3      ^ m0b3 ^ m2b3 ^ m6b3)      << 8 | (       h2b3 ^ h4b3      ^ m0b3 ^ m4b3) << 16 | (0xFF ^ h4b3 ^ h6b3      ^ m2b3 ^ m6b3) << 24;
		K4[4] = 0xFF ^ h7b0      ^ m5b0 ^ m7b0  | (0xFF ^ h1b0 ^ h3b0      ^ m1b0 ^ m3b0 ^ m7b0)      << 8 | (0xFF ^ h3b0 ^ h5b0      ^ m1b0 ^ m5b0) << 16 |        (0xFF ^ h5b0 ^ h7b0      ^ m3b0 ^ m7b0) << 24;
		K4[5] =           h7b1      ^ m5b1 ^ m7b1  | (       h1b1 ^ h3b1      ^ m1b1 ^ m3b1 ^ m7b1)      << 8 | (0xFF ^ h3b1 ^ h5b1      ^ m1b1 ^ m5b1) << 16 | (0xFF ^ h5b1 ^ h7b1      ^ m3b1 ^ m7b1) << 24;
		K4[6] = 0xFF ^ h7b2      ^ m5b2 ^ m7b2  | (       h1b2 ^ h3b2      ^ m1b2 ^ m3b2 ^ m7b2)      << 8 | (       h3b2 ^ h5b2      ^ m1b2 ^ m5b2) << 16 |        (0xFF ^ h5b2 ^ h7b2      ^ m3b2 ^ m7b2) << 24;
		K4[7] =           h7b3      ^ m5b3 ^ m7b3  | (0xFF ^ h1b3 ^ h3b3      ^ m1b3 ^ m3b3 ^ m7b3)      << 8 | (0xFF ^ h3b3 ^ h5b3      ^ m1b3 ^ m5b3) << 16 | (0xFF ^ h5b3 ^ h7b3      ^ m3b3 ^ m7b3) << 24;
	}	
	
	/**
	 * Перемешивающее преобразование: по предыдущему значению h, блоку m и
	 * результату шифрования s вычисляет новое значение h (записывается в h).
	 * Все блоки обрабатываются как 16-битовые половины 32-битовых слов.
	 */
	public static void hash(int[] h, int[] m, int[] s)
	{
		// Unlike generateKeys, this works on 16-bit halves; b0 is the low half, b1 the high half
		// of each word.
		int h0b1 = h[0] >>> 16
		  , h0b0 = h[0] & 0xFFFF
		  
		  , h1b1 = h[1] >>> 16
		  , h1b0 = h[1] & 0xFFFF
		  
		  , h2b1 = h[2] >>> 16
		  , h2b0 = h[2] & 0xFFFF
		  
		  , h3b1 = h[3] >>> 16
		  , h3b0 = h[3] & 0xFFFF
		  
		  , h4b1 = h[4] >>> 16
		  , h4b0 = h[4] & 0xFFFF
		  
		  , h5b1 = h[5] >>> 16
		  , h5b0 = h[5] & 0xFFFF
			
		  , h6b1 = h[6] >>> 16
		  , h6b0 = h[6] & 0xFFFF
		  
		  , h7b1 = h[7] >>> 16
		  , h7b0 = h[7] & 0xFFFF
		
		  , m0b1 = m[0] >>> 16
		  , m0b0 = m[0] & 0xFFFF
		  
		  , m1b1 = m[1] >>> 16
		  , m1b0 = m[1] & 0xFFFF
		  
		  , m2b1 = m[2] >>> 16
		  , m2b0 = m[2] & 0xFFFF
		  
		  , m3b1 = m[3] >>> 16
		  , m3b0 = m[3] & 0xFFFF
			
		  , m4b1 = m[4] >>> 16
		  , m4b0 = m[4] & 0xFFFF
		  
		  , m5b1 = m[5] >>> 16
		  , m5b0 = m[5] & 0xFFFF
		  
  	      , m6b1 = m[6] >>> 16
  	      , m6b0 = m[6] & 0xFFFF
  	      
  	      , m7b1 = m[7] >>> 16
  	      , m7b0 = m[7] & 0xFFFF
  	      		
		  , s0b1 = s[0] >>> 16
		  , s0b0 = s[0] & 0xFFFF
		  
		  , s1b1 = s[1] >>> 16
		  , s1b0 = s[1] & 0xFFFF
		  
		  , s2b1 = s[2] >>> 16
		  , s2b0 = s[2] & 0xFFFF
		  
		  , s3b1 = s[3] >>> 16
		  , s3b0 = s[3] & 0xFFFF
		  
		  , s4b1 = s[4] >>> 16
		  , s4b0 = s[4] & 0xFFFF
		  
		  , s5b1 = s[5] >>> 16
		  , s5b0 = s[5] & 0xFFFF
		  
		  , s6b1 = s[6] >>> 16
		  , s6b0 = s[6] & 0xFFFF
		  
		  , s7b1 = s[7] >>> 16
		  , s7b0 = s[7] & 0xFFFF
		  ;

		// общие подвыражения, используемые при сборке нескольких слов результата
		int t0 = m2b1 ^ h2b0
		  , t1 = m0b0 ^ m1b1 ^ m3b1 ^ m6b1 ^ h3b0 ^ h6b0 ^ h7b1
		  , t2 = t0 ^ s7b1 ^ m5b0 ^ m6b0 ^ h4b1
		  , t3 = s6b1 ^ m4b0 ^ h3b1 ^ h5b1 ^ h7b0
		  , t4 = t2 ^ s1b1 ^ s3b0 ^ m3b0 ^ m4b1 ^ m5b1 ^ m6b1 ^ m7b0 ^ h0b0 ^ h2b1 ^ h4b0 ^ h5b0 ^ h6b0 ^ h6b1 ^ h7b0
		  , t5 = t3 ^ s0b1 ^ s2b1 ^ s3b0 ^ s4b1 ^ s6b0 ^ s7b0 ^ m0b1 ^ m2b0 ^ m5b1 ^ m7b0 ^ h0b1 ^ h1b1 ^ h5b0 ^ h6b1
		  , t6 = t1 ^ s0b0 ^ s2b1 ^ s4b0 ^ s6b1 ^ m3b0 ^ m5b1 ^ m7b0 ^ h0b1 ^ h2b1 ^ h5b0 ^ h6b1
		  , t7 = t2 ^ s0b1 ^ s1b0 ^ s2b0 ^ s4b0 ^ s5b1 ^ m0b0 ^ m0b1 ^ m3b0 ^ h0b1 ^ h2b1 ^ h7b1
		  , t8 = t1 ^ s1b0 ^ s7b0 ^ m1b0 ^ m2b0 ^ m4b0 ^ m7b0 ^ h1b1 ^ h3b1 ^ h6b1
		  , t9 = t0 ^ s1b1 ^ s3b1 ^ s5b0 ^ s5b1 ^ m0b1 ^ m2b0 ^ m4b1 ^ m7b1 ^ h0b0 ^ h1b1 ^ h4b0 ^ h7b0
		  , t10 = t0 ^ s0b0 ^ m1b0 ^ m3b0 ^ m3b1 ^ m5b1 ^ h0b1 ^ h2b1 ^ h3b0 ^ h5b0
		  , t11 = t3 ^ s3b1 ^ m4b1 ^ m6b1 ^ h1b0 ^ h4b0 ^ h6b0
		  , t12 = m0b1 ^ m5b0 ^ h4b1
		  , t13 = s1b0 ^ s6b0 ^ m1b1 ^ m4b0 ^ m7b0 ^ h1b0 ^ h3b1 ^ h6b1
		  , t14 = t12 ^ s4b1 ^ s7b0 ^ s7b1
		  , t15 = s0b1 ^ s2b0 ^ m3b1 ^ m7b1 ^ h3b0
		  , t16 = t12 ^ s2b0 ^ s6b0
		  , t17 = s0b1 ^ s4b1 ^ s5b0 ^ h0b0
		  , t18 = s4b0 ^ m1b0 ^ m6b0
		  , t19 = s6b1 ^ m2b0 ^ h1b1
		  , t20 = s5b0 ^ m0b0 ^ h7b1
		  , t21 = s0b0 ^ s7b0 ^ h5b1
		  , t22 = s5b1 ^ h5b1 ^ h7b0
		  , t23 = m4b1 ^ m7b1 ^ h4b0
		  , t24 = m6b1 ^ h6b0
		  , t25 = s1b1 ^ m6b0
		  , t26 = s5b1 ^ m1b1
		  , t27 = s3b0 ^ h0b1
		  , t28 = s4b1 ^ h1b0
		  , t29 = s3b1 ^ s6b0
		  , t30 = m2b0 ^ h1b1
		  , t31 = m2b1 ^ h2b0
		  , t32 = m4b0 ^ h3b1
		  ;

		// h is written only after every input half has been read into locals, so the method is
		// correct even though it overwrites h in place; s and m are not modified.
		h[0] = t5 ^ t20 ^ t26 ^ s3b1 ^ s7b1 | (t9 ^ t18 ^ t21 ^ t27 ^ s0b1 ^ s6b1) << 16;
		h[1] = t7 ^ t24 ^ t28 ^ t29 ^ s7b0 ^ m7b1 | (t6 ^ t17 ^ m6b0 ^ m7b1) << 16;
		h[2] = t8 ^ t17 ^ t22 ^ s3b0 | (t9 ^ t13 ^ s7b1) << 16;
		h[3] = t7 ^ t19 ^ s0b0 ^ m1b1 ^ m4b1 ^ h4b0 ^ h7b0 | (t10 ^ t14 ^ t24 ^ t30 ^ s2b1 ^ h0b0) << 16;
		h[4] = t10 ^ t13 ^ t25 ^ s3b0 ^ s5b0 ^ h5b1 | (t11 ^ t15 ^ t25 ^ t26 ^ t30 ^ m3b0 ^ h2b1) << 16;
		h[5] = t8 ^ t16 ^ t23 ^ t31 ^ s2b1 ^ s4b0 ^ m6b0 | (t4 ^ t19 ^ t28 ^ t32 ^ s2b1 ^ m0b0 ^ h0b1 ^ h7b1) << 16;
		h[6] = t4 ^ t15 ^ t21 ^ t29 ^ s1b0 ^ s5b0 ^ m0b1 | (t6 ^ t16 ^ t22 ^ t32 ^ s3b1) << 16;
		h[7] = t5 ^ t18 ^ t23 ^ m3b1 ^ h0b0 ^ h3b0 | (t11 ^ t14 ^ t20 ^ t27 ^ t31 ^ s1b0) << 16;
	}
	
	public byte[]  doFinal()
	{
		if (!initialized)
			throw new IllegalStateException("digest was not initialized");
		
		// s is reused as scratch here: it holds the bit count of the last partial block as a
		// 256-bit number, so the encrypt result from the previous step is overwritten, which is
		// harmless because doHashStep refills s before reading it.
		System.arraycopy(ZERO, 0, s, 0, 8);
		// bitOff counts bits, not bytes, in the block still pending in m (0 to 256); e.g. 40
		// trailing bytes give 320 bits in full blocks plus bitOff 64 counted here.
		s[0] = bitOff;
		addEq(length, s);
		addEq(sigma, m);
		// The last partial block is hashed as is, zero-padded in its high bytes because m was
		// cleared before it was filled; an empty message or one ending on a block boundary hashes
		// an all-zero m here.
		doHashStep(h, m);
		// Order matters: last block, then total length, then checksum; swapping these calls
		// changes every digest.
		doHashStep(h, length);
		doHashStep(h, sigma);
		
		byte[] h_ = new byte[32];
		
		// Bytes come out from the most significant end of the 256-bit h: i=0 takes the low byte of
		// h[0] into h_[31], i=248 takes the top byte of h[7] into h_[0].
		for (int i = 0, j = 31; i < 256; i+=8, j--)
		{
			h_[j] = (byte)(h[i>>>5] >>> i);
		}
		
		// After doFinal the object is ready for a new message with the same sync; initialized
		// stays true.
		reset();
		
		return h_;
	}
	
	/**
	 * Adds b to a in place as 256-bit little-endian numbers (word 0 lowest); the carry out of word
	 * 7 is dropped, giving arithmetic mod 2^256. Words are widened to unsigned via LONG_MASK so
	 * the sum of two words plus carry fits in a long.
	 */
	private static void addEq(int[] a, int[] b)
	{
		for (long s = 0, i = 0; i < 8; ++i)
		{
			// s >>> 32 is the carry from the previous word, 0 or 1; e.g. 0xFFFFFFFF + 1 leaves
			// word 0 and carries 1.
			s = (s >>> 32) + (a[(int)i] & LONG_MASK) + (b[(int)i] & LONG_MASK) ;
			a[(int)i] = (int)s;
		}
	}

}
