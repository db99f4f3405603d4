package com.melrinia.security.gost;

/**
 * Обёртка, предоставляющая доступ к нативной библиотеке.
 */
final class GostNative {
	static {
		// Any Throwable from loading, including UnsatisfiedLinkError, leaves the flag false
		// instead of failing class initialization.
		boolean loaded = false;
		try {
			NativeLoader.loadNative("ibank2gepard");
			loaded = true;
		} catch (Throwable e) {
			loaded = false;
		}
		// Assigned once here; the field declaration below has no initializer, so it does not
		// overwrite this value.
		s_isLoaded = loaded; 
	}
	
	/** Признак успешной загрузки библиотеки */
	private static boolean s_isLoaded;
	
	/**
	 * Проверка возможности работы с библиотекой
	 * @return
	 * 		<CODE>true</CODE> если библиотека успешно загружена, <CODE>false</CODE> в противном случае 
	 */
	public static boolean isLoaded() {
		// Callers should check this before calling any native method, which would otherwise throw
		// UnsatisfiedLinkError.
		return s_isLoaded;
	}
	
	/**
	 * Конвертация результирующих кодов нативной части в исключения Java 
	 * @param result
	 * 			Значение, которое конвертируется
	 * @throws RuntimeException
	 * 			Возникает для всех ненулевых кодов, в текст сообщения заносится текстовое описание ошибки
	 */
	public static void checkResult(int result) throws RuntimeException {
		// Every code except zero throws; the caller never sees a nonzero value returned normally.
		switch (result) {
		// Успех
		case 0x0000: {
			return;
		}
		// Общие коды ошибки
		case 0x0001: { throw new RuntimeException( "Memory allocation error" ); } 
		// Codes from 0x0001 to 0x000A are general failures not tied to one algorithm.
		case 0x0002: { throw new RuntimeException( "Incorrect/corrupted context" ); }
		case 0x0003: { throw new RuntimeException( "Uninitialized context" ); }
		case 0x0004: { throw new RuntimeException( "Incorrect parameters ID" ); }
		case 0x0005: { throw new RuntimeException( "Illegal optimization level" ); }
		case 0x0006: { throw new RuntimeException( "Illegal size of optimization data" ); }
		case 0x0007: { throw new RuntimeException( "Optimization data mismatch of parameters" ); }
		// Code 0x0008 is also tested directly by GostVerifier.verify, which turns it into a false
		// result instead of an exception.
		case 0x0008: { throw new RuntimeException( "Illegal sign" ); }
		case 0x0009: { throw new RuntimeException( "Callback function were finished with an error" ); }
		case 0x000A: { throw new RuntimeException( "Unsupported method for current platform" ); }
		// Коды симметричного шифрования и имитозащиты
		case 0x0010: { throw new RuntimeException( "Incorrect sbox" ); }
		// Codes from 0x0010 upward concern symmetric encryption and MAC.
		case 0x0011: { throw new RuntimeException( "Source and destination buffers are crossed" ); }
		// Коды подписи
		case 0x0020: { throw new RuntimeException( "Condition 2^509<p<2^512 || 2^1020<p<2^1024 is ruled out" ); }
		case 0x0021: { throw new RuntimeException( "Parameter p is not prime" ); }
		case 0x0022: { throw new RuntimeException( "Condition 1 < a < p - 1 is ruled out" ); }
		case 0x0023: { throw new RuntimeException( "Condition 2^254 < q < 2^256 is ruled out" ); }
		case 0x0024: { throw new RuntimeException( "Parameter q is not prime" ); }
		case 0x0025: { throw new RuntimeException( "Parameter q can't be divided at p - 1" ); }
		case 0x0026: { throw new RuntimeException( "Condition a^q = 1 (mod p) is ruled out" ); }
		case 0x0027: { throw new RuntimeException( "Condition 1 < y < p is ruled out" ); }
		case 0x0028: { throw new RuntimeException( "Condition y^q = 1 (mod p) is ruled out" ); }
		case 0x0029: { throw new RuntimeException( "Condition 0 < x < q is ruled out" ); }
		// Коды подписи на эллиптических кривых
		case 0x0050: { throw new RuntimeException( "Incorrect generator polynomial " ); }
		// Codes from 0x0050 upward report parameter checks for elliptic curves over GF(2^m).
		case 0x0051: { throw new RuntimeException( "Incorrect m of GF(2^m)" ); }
		case 0x0052: { throw new RuntimeException( "Parameter a does not equal of 0 or 1" ); }
		case 0x0053: { throw new RuntimeException( "Parameter b does not belong to GF(2^m)" ); }
		case 0x0054: { throw new RuntimeException( "Parameter b is zero" ); }
		case 0x0055: { throw new RuntimeException( "Condition n > 2 is ruled out" ); }
		case 0x0056: { throw new RuntimeException( "Bit length of n is greater than m of GF(2^m)" ); }
		case 0x0057: { throw new RuntimeException( "Parameter n is not prime" ); }
		case 0x0058: { throw new RuntimeException( "Menezes-Okamoto-Vanstone condition is ruled out" ); }
		case 0x0059: { throw new RuntimeException( "Condition n >= max(2^160, 4 * sqrt(2^m) + 4) is ruled out" ); }
		case 0x005A: { throw new RuntimeException( "Position of a base point doesn't belong to GF(2^m)" ); }
		case 0x005B: { throw new RuntimeException( "Base point does not belong to elliptic curve" ); }
		case 0x005C: { throw new RuntimeException( "Base point order does not equal to n" ); }
		case 0x005D: { throw new RuntimeException( "Condition 0 < L(d) < L(n) is ruled out" ); }
		case 0x005E: { throw new RuntimeException( "Position of public key does not belong to GF(2^m)" ); }
		case 0x0060: { throw new RuntimeException( "Public key does not belong to an elliptic curve" ); }
		case 0x0061: { throw new RuntimeException( "Incorrect compressed point of elliptic curve" ); }
		case 0x0062: { throw new RuntimeException( "Condition 0 < d < n is ruled out" ); }
		case 0x0063: { throw new RuntimeException( "Incorrect remote public key" ); }

		// Codes not listed, including gaps such as 0x000B or 0x005F, end up here with the number
		// in the message.
		default: { throw new RuntimeException( "Unknown error code: " + result ); }
		}
	}

	/**
	 * Проверка значения, переданного из нативной части в корректность
	 * @param handle
	 * 			Значение, которое нужно проверить
	 * @throws RuntimeException
	 * 			Возникает, если проверяемый указатель имеет нулевое значение
	 */
	public static void checkHandle(long handle) throws RuntimeException {
		// Native creation functions return 0 on failure, so the handle is checked before its first
		// use.
		if (handle == 0) {
			throw new RuntimeException( "The value is NULL" );
		}
	}

	/** Загрузка лицензии */
	public native static int a(byte[] key) ;

	// Генератор случайных чисел
	/** Создание контекста ГСЧ */
	public native static long b() ;
	/** Инициализация ГСЧ начальным значением */
	public native static int a(long context, byte[] seed) ;
	/** Повторная инициализация ГСЧ */
	public native static int b(long context, byte[] seed) ;
	/** Выгрузка состояния ГСЧ */
	public native static int c(long context, byte[] state) ;
	/** Освобождение контекста ГСЧ */
	public native static void b(long context) ;
	
	// Контекст шифрования
	/** Создание контекста шифрования */
	public native static long c() ;
	/** Загрузка ключевых данных в контекст шифрования */
	public native static int d(long context, byte[] key) ;
	/** Освобождение контекста шифрования */
	public native static void c(long context) ;

	// Расшифрование
	/** Создание расшифровщика */
	public native static long d() ;
	/** Инициализация расшифровщика */
	public native static int a(long cipher, long context, int mode, byte[] iv) ;
	/** Расшифрование фрагмента данных */
	public native static int a(long cipher, byte[] key, int aOff, byte[] iv, int bOff, int len) ;
	/** Освобождение расшифровщика */
	public native static void d(long cipher) ;

	// Имитовставка
	/** Создание контекста имитовставки */
	public native static long e() ;
	/** Инициализация имитовставки */
	public native static int a(long mac, long context, byte[] iv, byte[] key) ;
	/** Обработка фрагмента данных имитовставкой */
	public native static int b(long mac, byte[] key, int aOff, byte[] iv, int bOff, int len) ;
	/** Освобождение контекста имитовставки */
	public native static void e(long mac) ;

	// Зашифрование
	/** Создание зашифровщика */
	public native static long f() ;
	/** Инициализация зашифровщика */
	public native static int a(long cipher, long context, int mode, byte[] iv, byte[] keyIv) ;
	/** Зашифрование фрагмента данных */
	public native static int c(long cipher, byte[] key, int aOff, byte[] iv, int bOff, int len) ;
	/** Освобождение зашифровщика */
	public native static void f(long cipher) ;

	// Хэширование
	/** Создание контекста хэширования */
	public native static long g() ;
	/** Завершение хэширования */
	public native static int a(long hash, long context, byte[] key) ;
	/** Добавление данных в хэш */
	public native static int a(long hash, byte[] key, int msgCount, int len) ; 
	/** Получение состояния хэша */
	public native static int e(long hash, byte[] key) ;
	/** Освобождение контекста хэширования */
	public native static void g(long hash) ;
	
	// HMAC
	/** Создание контекста HMAC */
	public native static long h() ;
	/** Установка параметра хэширования */
	public native static int a(long hash, int option) ;
	/** Инициализация хэширования */
	public native static int a(long hash, byte[] key, byte[] salt, byte[] info) ;
	/** Обработка данных хэширования */
	public native static int b(long hash, byte[] key, byte[] salt, byte[] info) ;
	/** Освобождение контекста HMAC */
	public native static void h(long hash) ;

	/** Завершение HMAC */
	public native static int b(long hmac, long context, byte[] key, byte[] out) ;
	/** Инициализация HMAC */
	public native static int a(long hmac, byte[] key, byte[] out) ;
	
	// Параметры ключа
	/** Создание параметров ключа */
	public native static long i() ;
	/** Установка дескриптора ключа */
	public native static int a(long params, long context, byte[] pubKey, long key) ;
	/** Выработка общего секрета */
	public native static int c(long params, long context, byte[] pubKey, byte[] ephKey) ;
	/** Проверка параметров */
	public native static int b(long params, long context, byte[] pubKey) ;
	/** Вычисление секрета */
	public native static int a(long params, long context, long key, byte[] entropy, byte[] secret) ;
	/** Освобождение параметров ключа */
	public native static void i(long params) ;
	
	// Блоки
	/** Инициализация блоков */
	public native static int a(long[] params, long context, int idTransform) ;
	/** Обновление блоков */
	public native static int a(long[] params, long context, byte[] pubKey, int ulTimeout) ;
	/** Завершение обработки блоков */
	public native static int a(long context, long iv, byte[][] out) ;
	/** Получение ключа блоков */
	public native static int a(long[] params, long context, byte[] key) ;
	/** Освобождение блоков */
	public native static void j(long block) ;
	
	/** Создание блоков */
	public native static long j() ;
	/** Установка параметра блоков */
	public native static int b(long block, int mode) ;
	/** Обработка блоков */
	public native static int a(long block, int[] type, int additional, byte[] pubKey, byte[] entropy, byte[] privKey, byte[] secret) ;
	/** Обработка блоков в заданном режиме */
	public native static int a(long block, int type, int additional, byte[] entropy, byte[] secret, byte[] hash, byte[] offset) ;
	/** Полная обработка блоков */
	public native static int a(long block, int[] mode, int[] additional, int[] compression, byte[] pubKey, byte[] entropy, byte[] privKey, byte[] secret, byte[] result) ;
	/** Расширенная обработка блоков */
	public native static int a(long block, int[] type, int[] additional, byte[] pubKey, byte[] entropy, byte[] privKey, byte[] secret, byte[] result) ;

	// Параметры подписи
	/** Получение длины подписи */
	public native static int a(long block, int[] compression) ;
	/** Освобождение параметров */
	public native static void k( long key) ;

	/** Генерация ключевой пары */
	public native static int a(long key, long context, byte[] hash, byte[] pubKey, byte[] entropy) ;
	/** Подготовка подписи */
	public native static int c(long key, byte[] hash, byte[] entropy, byte[] in) ;
	/** Завершение подписи */
	public native static int d(long key, byte[] hash, byte[] entropy, byte[] in) ;
	/** Вычисление ключевого материала */
	public native static int e(long key, byte[] hash, byte[] pubKey, byte[] entropy) ;

	// Кривая
	/** Создание контекста кривой */
	public native static long k() ;
	/** Установка открытого ключа */
	public native static int b(long key, long context, byte[] pubKey, long secret) ;
	/** Подпись значения хэша */
	public native static int d(long key, long context, byte[] pubKey, byte[] entropy) ;
	/** Вычисление открытого ключа */
	public native static int e(long key, long context, byte[] hash, byte[] pubKey) ;
	/** Проверка подписи */
	public native static int b(long key, long context, long secret, byte[] pubKey, byte[] signature) ;
	/** Освобождение контекста кривой */
	public native static void l(long key) ;

	// Дескрипторы блоков
	/** Установка размера блока */
	public native static int b(long[] params, long context, int mode) ;
	/** Выполнение обработки блоков */
	public native static int a(long[] params, long context, byte[] pubKey, byte[] entropy, int ulTimeout) ;
	/** Настройка блоков */
	public native static int b(long key, long context, byte[][] info) ;
	/** Загрузка блоков */
	public native static int b(long[] params, long context, byte[] info) ;
	/** Освобождение дескриптора */
	public native static void m(long info) ;
	
}
