/*
 * Represents an X.500 distinguished name as an ordered sequence of RelativeDistinguishedName
 * elements, built empty, from given RDNs, or from an X500Principal or a string. The principal and
 * string constructors use the JDK's X500Principal to get DER bytes, decode them with TEMPLATE and
 * adopt the decoded sequence, so these paths all end in the same inherited sequence field. Lookups
 * read the first attribute assertion of each RDN and match it by OID against NameAttribute.
 * getX500Principal, getRFC1485 and toString turn the encoding back into a JDK principal.
 */
package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1Any;
import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Util;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.primitive.AbstractGenericASN1Sequence;
import com.melrinia.security.pkix.x500.DirectoryString;

import java.io.CharConversionException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.security.auth.x500.X500Principal;

public class Name extends AbstractGenericASN1Sequence<RelativeDistinguishedName> {
    
    public static final ASN1Template TEMPLATE = new NameTemplate();

    public Name(){
        super( Name.class );
    }
    
    public Name( X500Principal principal) throws InvalidBERException {
        
        super( Name.class );
        
        debug( "principal = " + principal );
        
        Name name = (Name) ASN1Util.decode( TEMPLATE, principal.getEncoded() );
        // Only the decoded name's sequence is kept; the temporary Name is dropped.
        sequence = name.sequence;
    }

    public Name( Collection<RelativeDistinguishedName> rdns ){
        super( Name.class);
        Iterator<RelativeDistinguishedName> it = rdns.iterator();
        while( it.hasNext() ){
            RelativeDistinguishedName rdn = it.next();
            addElement( rdn );
        }
    }
    
    /**
     * Конструктор
     * @param name - имя в формате  "O=Org,CN=testCA"
     * @throws CharConversionException - Ошибка кодировки
     */
    public Name( String name ) throws CharConversionException {
        super( Name.class );
        
        debug( "name = " + name );

        try {
            // X500Principal parses text such as "O=Org,CN=testCA" and throws
            // IllegalArgumentException for malformed input, which is not caught here.
            X500Principal principal = new X500Principal( name );
            Name decoded = (Name) ASN1Util.decode( TEMPLATE, principal.getEncoded() );
            sequence = decoded.sequence;
            
        } catch (InvalidBERException e) {
            // A DER decode failure is reported as CharConversionException, carrying over only the
            // message.
            throw new CharConversionException( e.getMessage() );
        }
    }
    
    /**
     * Package-private entry used by NameTemplate.decode, which adopts an already decoded SEQUENCE
     * OF RDN by reference.
     */
    Name( ASN1Sequence rdns ){
        
        super( Name.class );
        
        debug( "rdns = " + rdns );
        this.sequence = rdns;
    }
      
    public void addElement( AttrValueAssertion attrValueAssertion ){

        debug( "attrValueAssertion = " + attrValueAssertion );
        
        // Each assertion becomes its own single-valued RDN, so adding CN and then O gives two
        // RDNs, not one multi-valued RDN.
        RelativeDistinguishedName rdn = new RelativeDistinguishedName( attrValueAssertion );
        addElement( rdn );
        
    }
    
    public X500Principal getX500Principal(){
        return new X500Principal( ASN1Util.encode( this ) );
    }
    
    /**
     * Добавление к имени атрибута 
     * @param attrType - тип атрибута
     * @param value - значение атрибута
     * @throws CharConversionException - ошибка кодировки
     * @throws InvalidBERException 
     */
    public void addAttribute( NameAttribute attrType, String value ) throws CharConversionException, InvalidBERException{
        
        AttrValueAssertion attrValAssert = new AttrValueAssertion( attrType.getOID(), value );
        
        addElement( attrValAssert );
    }
    
    /**
     * Добавление к имени атрибута 
     * @param attrTypeName - имя типа атрибута
     * @param value - значение атрибута
     * @throws CharConversionException - ошибка кодировки
     * @throws InvalidBERException 
     */
    public void addAttribute( String attrTypeName, String value ) throws CharConversionException, InvalidBERException{
        // Конвертируем тип атрибута
        addAttribute( NameAttribute.valueOf( attrTypeName ), value );
    }
    
    /**
     * Получение атрибута по его типу
     * @param attrType - тип атрибута
     * @return - возвращает значение атрибута
     * @throws InvalidBERException 
     */
    public String getAttribute( NameAttribute attrType ) throws InvalidBERException{
        
        // Returns the first match in sequence order, or null when no RDN carries the OID.
        ASN1ObjectIdentifier oid = attrType.getOID();
        
        AttrValueAssertion valAssert;
        
        for( int i =0 ; i < sequence.size(); i++ ){
            
            // Only element 0 of each RDN is inspected, so further assertions in a multi-valued RDN
            // are not searched.
            valAssert = ((RelativeDistinguishedName) sequence.elementAt( i ) ).elementAt( 0 );
            
            ASN1ObjectIdentifier type = valAssert.getType();
            
            if( type.equals( oid ) ){
                ASN1Any value = valAssert.getValue();
                
                // The raw value is decoded through DirectoryString.TEMPLATE and returned in its
                // string form.
                DirectoryString str = (DirectoryString) value.decodeWith( DirectoryString.TEMPLATE );
                
                return str.toString();
            }
        }
        
        return null;
    }
    
    public GeneralName getAsGeneralName(){

        return new GeneralName( GeneralNameType.DIRECTORY_NAME, this );
    }
    
    /**
     * Получение списка атрибутов
     * @return - возвращает список известных атрибутов
     */
    public List<NameAttribute> getAttributes(){

        List<NameAttribute> attrlist = new ArrayList<NameAttribute>();
        
        NameAttribute attr;
        String attrOID;
        
        AttrValueAssertion attrValueAssertion;
        
        for( int i = 0; i < sequence.size(); i++ ){
                                    
            attrValueAssertion = ((RelativeDistinguishedName) sequence.elementAt( i ) ).elementAt( 0 );
            
            // The type is passed to NameAttribute.getByOID in its toString form.
            attrOID = attrValueAssertion.getType().toString();
                        
            // Получаем атрибут
            attr = NameAttribute.getByOID( attrOID );
            
            if( attr != null ){
                attrlist.add( attr );
                
            } else {
                // Unknown OIDs are logged and skipped, so the list can be shorter than the number
                // of RDNs; for example, a name with CN plus one unlisted attribute returns a list
                // of one.
                warn("Uknown attribute : " + attrValueAssertion.getType().toString() );
            }
        }
        
        return attrlist;
    }
    
    public String getRFC1485() throws InvalidBERException{
        // Re-encodes this name and lets X500Principal render it as a string.
        return new X500Principal( encode() ).toString();
    }
    
    @Override
    public String toString() {
        
        try {
            return getRFC1485();
            
        } catch (InvalidBERException e) {
            // Fallback used when encoding fails, so toString itself never throws
            // InvalidBERException.
            return "Name [rdns=" + sequence + "]";
        }
    }

    private static final class NameTemplate extends AbstractGenericTemplate {      

        public NameTemplate() {
            super( RelativeDistinguishedName.TEMPLATE);
        }

        @Override
        public final ASN1Value decode(ASN1Tag tag, InputStream in) throws IOException, InvalidBERException {

            // seqt decodes the SEQUENCE OF RelativeDistinguishedName set up in the constructor
            // above.
            ASN1Sequence rdns = (ASN1Sequence)seqt.decode(tag, in);
            return new Name( rdns );
        }
    }

}
