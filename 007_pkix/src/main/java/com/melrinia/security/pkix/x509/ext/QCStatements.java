package com.melrinia.security.pkix.x509.ext;

import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.utils.PKIXUtils;
import com.melrinia.security.pkix.x509.Extension;
import com.melrinia.security.pkix.x509.QCStatement;

/**
 * Represents 'QCStatements' Certificate extension.
 * 
 */
public class QCStatements extends BaseExtension {

    /**
     * A SEQUENCE OF QCStatement. Unlike InfoAccess, this may be empty: the no-arg constructor
     * starts it empty, and removeStatementAt allows removing the last element.
     */
    private final ASN1Sequence statements;

    /**
     * QCStatements extension's OID.
     */
    public static final ASN1ObjectIdentifier OID = new ASN1ObjectIdentifier("1.3.6.1.5.5.7.1.3");

    /**
     * Template, used to verify and decode content data.
     */
    private static final ASN1Sequence.OF_Template TEMPLATE =
            new ASN1Sequence.OF_Template(QCStatement.TEMPLATE);

    /**
     * Creates the extension object from existing extension.
     * @param ext Existing {@link Extension}
     * @throws InvalidBERException
     */
    public QCStatements(Extension ext) throws InvalidBERException {
        super(ext, QCStatements.class, OID);
        // Decodes the content as a SEQUENCE OF QCStatement; malformed content throws
        // InvalidBERException.
        statements = ASN1Sequence.getInstance(TEMPLATE, ext.getContent());
    }

    /**
     * Creates an empty extension. Statements info can be added later by
     * method {@link QCStatements#addStatement(QCStatement)}.
     */
    public QCStatements() {
        super(QCStatements.class);

        // Starts empty; if nothing is added, getExtension encodes an empty sequence.
        statements = new ASN1Sequence();
    }

    /**
     * Adds new {@link QCStatement}.
     * @param stmt New statement.
     */
    public void addStatement(QCStatement stmt) {
        debug("statement = " + stmt);
        // Rejects null so the sequence never holds a null element when it is encoded.
        PKIXUtils.verifyNotNull(stmt);
        statements.addElement(stmt);
    }

    /**
     * Gets element by position in the sequence.
     * @param i Element index.
     * @return Statement at the given position.
     */
    public QCStatement statementAt(int i) {
        debug("INDEX = " + i);
        // The cast holds because elements only enter as QCStatement, through the add and insert
        // methods or TEMPLATE decoding.
        return (QCStatement) statements.elementAt(i);
    }

    /**
     * Inserts new element in the sequence to position <tt>i</tt>.
     * @param stmt Inserted statement.
     * @param i Position.
     */
    public void insertStatementAt(QCStatement stmt, int i) {
        debug("statement = " + stmt + ", index = " + i);
        PKIXUtils.verifyNotNull(stmt);
        statements.insertElementAt(stmt, i);
    }

    /**
     * Removes an element with reference index <tt>i</tt>.
     * @param i Position.
     */
    public void removeStatementAt(int i) {
        debug("INDEX = " + i);
        // There is no minimum-size check here, so the sequence can become empty.
        statements.removeElementAt(i);
    }

    /**
     * Gets size of this extension.
     * @return Quantity of the statements.
     */
    public int size() {
        return statements.size();
    }

    /* (non-Javadoc)
     * @see com.melrinia.security.pkix.x509.ext.BaseExtension#getExtension(boolean)
     */
    public Extension getExtension(boolean critical) {
        // Elements are encoded in their current order, including any inserted positions.
        return buildExtension(OID, critical, statements.encode());
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((statements == null) ? 0 : statements.hashCode());
        return result;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        QCStatements other = (QCStatements) obj;
        if (statements == null) {
            if (other.statements != null)
                return false;
        } else if (!statements.equals(other.statements))
            return false;
        return true;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString() {
        return "QCStatements [statements=" + statements + "]";
    }

}
