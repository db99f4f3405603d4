/*
 * Registers one extra service, SEND_EXT_AUTH_SMS, and builds service paths from the transport root
 * in the init thesaurus.
 */
package com.melrinia.harver.core;

import com.melrinia.thesaurus.ThesaurusManager;
import com.melrinia.util.xml.XMLElement;

import java.util.Hashtable;

public class OfflineExtAuthIBTPTransport extends OfflineIBTPTransport {

    /**
     * Does not call the inherited init; it only adds the SMS entry, excludes it from the cache,
     * resets root and sets initialize.
     */
    public void init( XMLElement aServiceConfig, Hashtable /*< String, Transport > */ aTransportRef ) throws Exception {
        SAT.put( "SEND_EXT_AUTH_SMS", "/protected/SendExtAuthSms" );
        DAT.put( "SEND_EXT_AUTH_SMS", "Отправка СМС с одноразовым паролем" );
        excludedFromCache.put( "SEND_EXT_AUTH_SMS", "SEND_EXT_AUTH_SMS" );

        // The root is read again from the thesaurus in each constructServicePath call.
        root = "";
        initialize = true;
    }

    protected String constructServicePath( String rid ) {
        // Ids missing from SAT throw IllegalArgumentException, not a null path.
        String rel_path = SAT.getProperty( rid );

        if( rel_path == null ) {
            throw new IllegalArgumentException( "Service with id=" + rid + " not found!" );
        }

        root = ( String )ThesaurusManager.getInstance().getThesaurus( "init" ).getTopic( "transport" ).getItem( "root" );

        // One leading slash is dropped from the relative path, so root app and
        // /protected/SendExtAuthSms give /app/protected/SendExtAuthSms.
        String path = "/" + root + "/" + ((rel_path.startsWith( "/" )) ? rel_path.substring( 1 ) : rel_path );

        return path;

    }
}
