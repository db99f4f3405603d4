package com.melrinia.security.core;

import java.security.SecureRandom;

/**
 * Генератор пары ключей RSA.
 *
 */
public class RSAKeyPairGenerator {

    private RSAPrivateKey privateKey = null;
    private RSAPublicKey publicKey = null;

    private final RSAKeyParams keyParams;
    private final GFp gfp;

    private final int[] publicExponent;

    // Простое число, множитель с длиной в половину длины модуля
    private final int[] primeP;
    private final int[] primeQ;

    // разность p и q, также рабочий буфер
    private final int[] difference;

    //Переменная для сохранения промежуточных выходных параметров
    private final int[] scratch;

    // Закрытая часть ключа
    private final int[] privateExponent;

    private final int[] modulus;

    private final int[] totient;
    private final int[] primeExponentP;
    private final int[] primeExponentQ;
    private final int[] crtCoefficient;
    private final int[] one;
    private final BigInt bigInt;

    /**
     * Конструктор
     * @param s длина модуля
     * @param random генератор случайных чисел
     */
    public RSAKeyPairGenerator(int s, SecureRandom random) {

        this.keyParams = new RSAKeyParams(s, random);
        this.publicExponent = this.keyParams.getPublicExponent();

        // Strength in bits divided by 32, rounded up to an even count, gives the modulus word
        // count; half of it is the size of each prime.
        int length = ((this.keyParams.getStrength() + 63) >> 6) << 1;
        int lengthByFour = length >> 1;

        this.primeP = new int[lengthByFour];
        this.scratch = new int[lengthByFour];
        this.primeExponentP = new int[lengthByFour];
        this.primeQ = new int[lengthByFour];
        this.difference = new int[lengthByFour];
        this.primeExponentQ = new int[lengthByFour];
        this.crtCoefficient = new int[lengthByFour];
        this.modulus = new int[length];
        this.privateExponent = new int[length];
        this.totient = new int[length];

        // The field is modulo the public exponent e, so reduce() below yields p mod e and q mod e.
        this.gfp = new GFp(this.publicExponent);
        this.bigInt = new BigInt(lengthByFour);
        this.one = this.bigInt.getOne();
	}

    public RSAKeyPairGenerator(RSAKeyParams params) {

        this.keyParams = params;
        this.publicExponent = this.keyParams.getPublicExponent();

        int length = ((this.keyParams.getStrength() + 63) >> 6) << 1;
        int lengthByFour = length >> 1;

        this.primeP = new int[lengthByFour];
        this.scratch = new int[lengthByFour];
        this.primeExponentP = new int[lengthByFour];

        this.primeQ = new int[lengthByFour];
        this.difference = new int[lengthByFour];
        this.primeExponentQ = new int[lengthByFour];
        this.crtCoefficient = new int[lengthByFour];
        this.modulus = new int[length];
        this.privateExponent = new int[length];
        this.totient = new int[length];

        this.gfp = new GFp(this.publicExponent);
        this.bigInt = new BigInt(lengthByFour);
        this.one = this.bigInt.getOne();
	}

    /**
     * Этот метод рассчитывает пару ключей RSA,
     * закрытый и открытый ключ.
     */
    public void generate() {

        int length = this.keyParams.getStrength();
        // p gets the larger half of the bits; e.g. 2047 bits gives p 1024 and q 1023.
        int maxDelta = (length + 1) / 2;
        int minDelta = length - maxDelta;
        // Minimum bit length of |p - q|, one third of the modulus length.
        int lengthOfDifference = length / 3;

        // генерируем множители, пока модуль не получит полную битовую длину

        while (true) {

            // генерируем простое число
            this.bigInt.getRandomNumber(this.keyParams.getRandom(), maxDelta, this.primeP);

            this.gfp.reduce(this.primeP, this.scratch);

            // Primes with p mod e = 1 are rejected, together with non-primes.
            if (BigInt.equals(this.scratch, this.one) || !BigInt.isPrime(this.primeP)) {
                continue;
            }

            // открытая экспонента должна быть взаимно проста с (p-1)
            this.bigInt.subtract(this.primeP, this.one, this.scratch);
            this.bigInt.gcd(this.publicExponent, this.scratch, this.scratch);

            if (!BigInt.equals(this.scratch, this.one)) {
                continue;
            }

            // генерируем вторую часть простого числа
            while (true) {

                // генерируем простое число
                this.bigInt.getRandomNumber(this.keyParams.getRandom(), minDelta, this.primeQ);

                if (BigInt.compare(this.primeQ, this.primeP) > 0) {
                    // The difference field is reused: first |p - q|, then q mod e, then gcd(e,
                    // q-1).
                    this.bigInt.subtract(this.primeQ, this.primeP, this.difference);
                } else {
                    this.bigInt.subtract(this.primeP, this.primeQ, this.difference);
                }

                // разность p и q должна иметь не меньше трети битовой длины модуля
                if (BigInt.bitLength(this.difference) < lengthOfDifference) {
                    continue;
                }

                // q mod e не должно быть равно 1
                this.gfp.reduce(this.primeQ, this.difference);

                if (BigInt.equals(this.difference, this.one) || !BigInt.isPrime(this.primeQ)) {
                    continue;
                }

                // Проверяем то что публичный ключ совместим с (q-1)
                this.bigInt.subtract(this.primeQ, this.one, this.difference);
                this.bigInt.gcd(this.publicExponent, this.difference, this.difference);

                if (!BigInt.equals(this.difference, this.one)) {
                    continue;
                }

                // модуль должен иметь ровно заданную битовую длину,
                // иначе подбираем новое q
                this.bigInt.multiply(this.primeP, this.primeQ, this.modulus);

                if (BigInt.bitLength(this.modulus) != this.keyParams.getStrength()) {

                    // When q > p, q replaces p before a new q is drawn, so p keeps the larger
                    // value of the two.
                    if (BigInt.compare(this.primeQ, this.primeP) > 0) {
                        Utils.copy(this.primeQ, this.primeP);
                    }

                    continue;
                }

                break;
            }

            // добиваемся p > q
            if (BigInt.compare(this.primeQ, this.primeP) > 0) {

                // Swap through the difference buffer, whose old contents are no longer needed.
                Utils.copy(this.primeQ, this.difference);
                Utils.copy(this.primeP, this.primeQ);
                Utils.copy(this.difference, this.primeP);
            }

            // totient = (p-1)(q-1), d = e^-1 mod totient

            this.bigInt.subtract(this.primeP, this.one, this.scratch);
            this.bigInt.subtract(this.primeQ, this.one, this.difference);
            this.bigInt.multiply(this.scratch, this.difference, this.totient);
            // d = e^-1 mod (p-1)(q-1); e is coprime to the product because both gcd checks passed.
            GFp gfpTotient = new GFp(this.totient);
            gfpTotient.invert(this.publicExponent, this.privateExponent);

            // выясняем d mod p - 1
            this.bigInt.divide(this.privateExponent, this.scratch, null, this.primeExponentP);

            // выясняем d mod q - 1
            this.bigInt.divide(this.privateExponent, this.difference, null, this.primeExponentQ);

            // вычисляем 1/q mod p
            GFp gfpP = new GFp(this.primeP);
            // qInv = q^-1 mod p, which needs p as modulus.
            gfpP.invert(this.primeQ, this.crtCoefficient);

            // теперь мы готовы к созданию ключей
            this.privateKey = new RSAPrivateKey(
                    this.modulus, this.keyParams.getStrength(),
                    this.privateExponent,
                    this.primeP, this.primeQ,
                    this.primeExponentP, this.primeExponentQ, this.crtCoefficient);

            this.publicKey = new RSAPublicKey(
                    this.modulus, this.keyParams.getStrength(), this.publicExponent);

            // The outer loop runs once past the prime search; it exists for the continue
            // statements above.
            break;
        }
    }

    /**
     * Возвращает сгенерированный закрытый ключ.
     *
     * @return закрытый ключ
     */
    public RSAPrivateKey getPrivate() {
        // Both getters fail until generate() has run at least once.
        if (this.privateKey == null) {
            throw new IllegalStateException("key pair were not generated");
        }
        return this.privateKey;
    }

    /**
     * Возвращает сгенерированный открытый ключ.
     *
     * @return открытый ключ
     */
    public RSAPublicKey getPublic() {
        if (this.publicKey == null) {
            throw new IllegalStateException("key pair were not generated");
        }
        return this.publicKey;
    }
}
