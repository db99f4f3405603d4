/*
 * Maps short attribute keys to object identifiers, each built once from its dotted-string form
 * when the enum loads. Name uses getOID to build and find attributes and getByOID to turn an OID
 * back into a key.
 */
package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1ObjectIdentifier;

public enum NameAttribute {
    
    O( "2.5.4.10" ),
    
    PC( "2.5.4.17" ),
    
    PDON( "2.5.4.19" ),
    
    GIVENNAME( "2.5.4.42" ),
    
    SURNAME( "2.5.4.4" ),
    
    SERIALNUMBER( "2.5.4.5" ),
    
    STR( "2.5.4.9" ),
    
    KI( "2.5.4.2"),
    
    T( "2.5.4.12" ),
    
    E( "1.2.840.113549.1.9.1" ),
    
    DE( "2.5.4.13" ),  
    
    BC( "2.5.4.15" ),
    
    C( "2.5.4.6" ),
    
    L( "2.5.4.7" ),
    
    PB( "2.5.4.18" ),
    
    CN( "2.5.4.3" ),
    
    ST( "2.5.4.8" ),
    
    OU( "2.5.4.11" );
    
    
    private ASN1ObjectIdentifier oid;
    
    private NameAttribute( String oid ){        
        this.oid = new ASN1ObjectIdentifier( oid );        
    }
    
    public final ASN1ObjectIdentifier getOID(){        
        return this.oid;
    }
    
    /**
     * Scans all constants in a line, comparing each OID's toString text exactly with the argument;
     * when nothing matches it returns null rather than throwing.
     */
    public static NameAttribute getByOID( String oid ){
        
        for ( NameAttribute attr : values() ) {
        
            if( attr.getOID().toString().equals( oid ) ){
                return attr;
            }
        }
        
        return null;
    }
}
