package com.melrinia.security.pkix.asn1;

import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Integer;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.pkix.utils.PKIXUtils;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Определение пентанома
 *
 */
public class Pentanomial extends SequenceEncodable {
    /**
     * Парсер пентаномов.
     */
    public static final ASN1Template decoder = new PentanomialDecoder();

    /**
     * Значение показателя степени k
     */
    private final ASN1Integer exponentK;

    /**
     * Значение показателя степени j
     */
    private final ASN1Integer exponentJ;

    /**
     * Значение показателя степени l
     */
    private final ASN1Integer exponentL;

    /**
     * Конструктор
     *
     * @param exponentK Значение показателя степени k
     * @param exponentJ Значение показателя степени j
     * @param exponentL Значение показателя степени l
     */
    public Pentanomial(ASN1Integer exponentK, ASN1Integer exponentJ, ASN1Integer exponentL) {
        // The debug line runs before the null check, so a null exponent still reaches the log as
        // "null" before the NullPointerException is thrown.
        super(Pentanomial.class);
        debug("k = " + exponentK + ", j = " + exponentJ + ", l = " + exponentL);

        // All three exponents are required; a null in any position throws NullPointerException and
        // no object is built.
        PKIXUtils.verifyNotNull(exponentK, exponentJ, exponentL);

        this.exponentK = exponentK;
        this.exponentJ = exponentJ;
        this.exponentL = exponentL;

    }

    /**
     * Получить значение показателя степени k.
     *
     * @return значение показателя степени k.
     */
    public final ASN1Integer getExponentK() {
        return this.exponentK;
    }

    /**
     * Получить значение показателя степени j.
     *
     * @return значение показателя степени j.
     */
    public final ASN1Integer getExponentJ() {
        return this.exponentJ;
    }

    /**
     * Получить значение показателя степени l.
     *
     * @return значение показателя степени l.
     */
    public final ASN1Integer getExponentL() {
        return this.exponentL;
    }

    /**
     * Кодировать пентаном.
     *
     * @param tag Тэг объекта
     * @param out поток кодирования
     * @throws IOException Ошибка ввода/вывода
     */
    @Override
    public void encode(ASN1Tag tag, OutputStream out) throws IOException {
        ASN1Sequence seq = new ASN1Sequence();

        // The order k, j, l must match the template order in PentanomialDecoder, which reads index
        // 0 as k, 1 as j and 2 as l; reordering here breaks round-tripping.
        seq.addElement(this.exponentK);
        seq.addElement(this.exponentJ);
        seq.addElement(this.exponentL);

        // The tag argument is ignored and the class-level TAG is always used, so callers cannot
        // re-tag this value through encode.
        seq.encode(TAG, out);
    }

    @Override
    public String toString() {
        // The format is fixed, for example "Pentanomial [k=2, j=3, l=5]" when the exponents print
        // as 2, 3 and 5.
        StringBuilder sb = new StringBuilder();
        sb.append("Pentanomial");
        sb.append(" [k=").append(this.exponentK);
        sb.append(", j=").append(this.exponentJ);
        sb.append(", l=").append(this.exponentL);
        sb.append("]");
        return sb.toString();
    }

}
