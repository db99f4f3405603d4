package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Util;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.exception.PKIXException;
import com.melrinia.security.pkix.primitive.AbstractASN1Sequence;
import com.melrinia.security.pkix.primitive.Time;
import com.melrinia.security.pkix.utils.PKIXUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.util.Calendar;
import java.util.Date;

/**
 * Represent <b>Validity</b> structure.<br>
 * <pre>
 *  Validity ::= SEQUENCE {
 *       notBefore      Time,
 *       notAfter       Time
 * }
 * </pre>
 */
public class Validity extends AbstractASN1Sequence {
    
    /**
     * Both bounds are final and set in every constructor, so a Validity always has both times.
     */
    private final Time notBefore;
    private final Time notAfter;

    public final static ASN1Template TEMPLATE = new ValidityTemplate();
    
    
    /**
     * Instantiate new validity structure.<br>
     * <br>
     * 
     * <code>notBefore</code> and <code>notAfter</code> are two mandatory <code>Date</code> objects,
     *  shall not be null.
     * 
     * @param notBefore - <code>Date</code> representing <b>notBefore</b>
     * @param notAfter - <code>Date</code> representing <b>notAfter</b>
     */
    public Validity(Date notBefore, Date notAfter) {
        super(Validity.class);
        debug("notBefore = " + notBefore + ", notAfter = " + notAfter);
        // Both dates are required and are wrapped into Time.
        PKIXUtils.verifyNotNull(notBefore, notAfter);
        this.notBefore = new Time(notBefore);
        this.notAfter = new Time(notAfter);
    }

    /**
     * Instantiate new validity structure.<br>
     * <br>
     * 
     * <code>notBefore</code> and <code>notAfter</code> are two mandatory <code>Time</code>objects,
     *  shall not be null.
     * 
     * @param notBefore - <code>Time</code> representing <b>notBefore</b>
     * @param notAfter - <code>Time</code> representing <b>notAfter</b>
     */
    public Validity(Time notBefore, Time notAfter) {
        super(Validity.class);
        debug("notBefore = " + notBefore + ", notAfter = " + notAfter);
        PKIXUtils.verifyNotNull(notBefore, notAfter);
        this.notBefore = notBefore;
        this.notAfter = notAfter;
    }

    /**
     * Instantiate new validity structure.<br>
     * 
     * Will automatically set <code>notBefore</code> to current time, in addition.
     * <code>notAfter</code> will calculated based on specified <code>inMiliseconds</code>.
     * 
     * <p>
     * @param inMiliseconds - miliseconds since notBefore
     */
    public Validity(long inMiliseconds) {
        super(Validity.class);

        debug("validTimeMs = " + inMiliseconds);

        // notBefore is the current time with milliseconds cleared, so 12:00:00.750 becomes
        // 12:00:00.000. notAfter adds inMiliseconds to that value; 86400000 gives exactly one day
        // later, and 0 makes both bounds equal.
        Calendar cal = Calendar.getInstance();
        // so we are using only 1970+seconds time, without miliseconds
        cal.set(Calendar.MILLISECOND, 0); 
        Date notBefore = cal.getTime();
        Date notAfter = new Date(notBefore.getTime() + inMiliseconds);
        this.notBefore = new Time(notBefore);
        this.notAfter = new Time(notAfter);
    }

    /**
     * @return	notBefore
     */
    public Time getNotBefore() {
        return notBefore;
    }
    
    /**
     * @return	notAfter
     */
    public Time getNotAfter() {
        return notAfter;
    }

    /**
     * Check that 'when' is after notBefore, and before notAfter
     * 
     * @param when - time for check.
     * @return true if this is valid time
     */
    public boolean isValid(Time when) {
        // Both bounds are inclusive, because before and after are strict. A time equal to
        // notBefore or notAfter counts as valid.
        debug("when = " + when);
        
        Date d = when.toDate();
        if (d.before(notBefore.toDate()) || d.after(notAfter.toDate()))
            return false;
        return true;
    }

    /**
     * Check that 'date' is after notBefore, and before notAfter
     * 
     * @param date - date for check.
     * @throws CertificateExpiredException if date is after notAfter
     * @throws CertificateNotYetValidException if date is before notBefore
     */
    public void checkValidity(Date date)
        throws CertificateExpiredException, CertificateNotYetValidException {
        // Expiry is tested first, so a date that is past notAfter is reported as expired even if
        // it is also before notBefore. Both bounds are inclusive, as in isValid.
        debug("date = " + date);
        if (date.after(notAfter.toDate()))
            throw new CertificateExpiredException();
        if (date.before(notBefore.toDate()))
            throw new CertificateNotYetValidException();
    }

    @Override
    public void encode(ASN1Tag tag, OutputStream out) throws IOException {
        
        ASN1Sequence tmp = new ASN1Sequence();
        // notBefore must come first, because the template reads index 0 as notBefore.
        tmp.addElement(notBefore);
        tmp.addElement(notAfter);
        tmp.encode(tag, out);
    }

    public static Validity getInstance(byte []in) throws PKIXException {
        try {
            return (Validity) ASN1Util.decode(TEMPLATE, in);
        } catch (InvalidBERException e) {
            throw new PKIXException(PKIXException.INCORRECT_DECODING_ASN1, e);
        }
    }

    @Override
    public String toString() {
        return "Validity [notBefore=" + notBefore.toDate() + ", notAfter="
                + notAfter.toDate() + "]";
    }

    private static final class ValidityTemplate extends AbstractTemplateSequence {
        
        public ValidityTemplate() {
            seqt.addElement(Time.TEMPLATE);
            seqt.addElement(Time.TEMPLATE);
        }

        @Override
        public final ASN1Value decode(ASN1Tag nTag, InputStream in) throws IOException, InvalidBERException {
            ASN1Sequence seq = getSequence(nTag, in);
            // Index 0 is notBefore and index 1 is notAfter, as written by encode.
            return new Validity((Time) seq.elementAt(0),(Time) seq.elementAt(1));
        }
    }
}
