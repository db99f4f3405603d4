/*
 * Builds a URL, adding backslashes to UNC-style file paths when java.version contains 1.5 or 1.4.
 */
package com.melrinia.harver.core;

import java.net.MalformedURLException;
import java.net.URL;

public class FileURL {
    public static URL makeURL( String url ) throws MalformedURLException {
        String javaVersion = System.getProperty( "java.version" );

        if( javaVersion != null && (javaVersion.indexOf( "1.5" ) != -1 || javaVersion.indexOf( "1.4" ) != -1) ) {
            // для java 1.5 и 1.4 дополняем обратные слэши сетевого пути в file url

            int index = url.indexOf( ":" );
            if( index != -1 && url.length() > index + 6 && "\\\\".equals( url.substring( index + 4, index + 6 ) ) &&
                    !"\\".equals( url.substring(index + 6, index + 7 ) ) ) {
                    url = url.substring( 0, index + 3 ) + "\\\\" + url.substring( index + 4 );
            }
        }

        return new URL( url );
    }
}
