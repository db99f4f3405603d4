/*
 * Serves GET_RESOURCE requests from resources packaged on the classpath. init reads /resources.xml
 * into two tables keyed by locale, resource name and application name: one gives the storage path
 * and the other an optional diff. doRequest strips the RID prefix, and getResource finds the entry
 * for the current locale, falling back to the Harver entry for pHarver and figaro. It then applies
 * any diffs through patchResource, and the result is parsed into an entity response that is cached
 * when useCache is set. A resource that cannot be found is answered by a synchronous
 * GET_STRUCT_REF request through TransportEngine.
 */
package com.melrinia.harver.core;

import com.melrinia.patch.transform.ArrayJojoPatch;
import com.melrinia.patch.util.IO;
import com.melrinia.service.Request;
import com.melrinia.service.Response;
import com.melrinia.service.Transport;
import com.melrinia.service.TransportEngine;
import com.melrinia.util.ArrayEnumerator;
import com.melrinia.util.xml.XMLElement;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

public class FRMWTransport extends Transport {

    public static final String[] PROTOCOLS = new String[] { "frmw" };

    protected String factory;
    /**
     * Maps formHash keys to storage paths relative to the classpath root; init must run before any
     * request is served.
     */
    private Hashtable /*String, String */ resourceInfo;
    /**
     * Holds only the keys whose resource element carries a diff attribute, each mapped to the
     * classpath path of that diff.
     */
    private Hashtable /*String, String */ diffResourceInfo;

    /**
     * Application name used when a request has no APP_NAME or an empty one; setDefaultAppName
     * replaces it.
     */
    private String appName = "Harver";
    /**
     * Locale whose diff is applied first, before the current locale's, for pHarver and figaro
     * resources.
     */
    private String defaultLocale = "ru_RU";

    public FRMWTransport(){}

    /**
     * Both tables are replaced on each call, so a second init discards the earlier entries.
     */
    public void init( XMLElement aServiceConfig, Hashtable /*String, Transport */ aTransportRef ) throws Exception {
        resourceInfo = new Hashtable();
        diffResourceInfo = new Hashtable();

        InputStream in = FRMWTransport.class.getResourceAsStream( "/resources.xml" );
        if( in == null ) {
            throw new IllegalArgumentException( "CLASSPATH must contain firmware.jar" );
        }

        XMLElement rootElement = new XMLElement();
        try {
            // Parse errors are rethrown as RuntimeException carrying only the message, so the
            // original exception type is lost.
            rootElement.parseFromReader( new InputStreamReader( in, "Cp1251" ) );
        } catch( Exception e ) {
            throw new RuntimeException( e.getMessage() );
        }

        for( Enumeration e = rootElement.enumerateChildren(); e.hasMoreElements(); ) {

            XMLElement el = ( XMLElement ) e.nextElement();
            if( !el.getName().equals( "resource" ) ) {
                continue;
            }

            String locale = el.getStringAttribute( "locale" );
            String rid = el.getStringAttribute( "name" );
            String appn = el. getStringAttribute( "appname" );
            String source = el.getStringAttribute( "storage" );

            // Missing attributes appear as the text null in the key, because StringBuffer.append
            // writes null that way; a missing storage attribute makes Hashtable.put throw
            // NullPointerException.
            String key = formHash( locale, rid, appn );
            resourceInfo.put( key, source );


            String diff = el.getStringAttribute( "diff" );
            if( diff != null ) {
                diffResourceInfo.put( key, diff );
            }
        }
    }

    public Enumeration /*String */ getServices() {
        return new ArrayEnumerator( new String[] { "GET_RESOURCE" } );
    }

    public synchronized void destroyEngine() {}

    public String getIntName() {
        return this.getClass().getName();
    }

    /**
     * Delegates to the inherited start; destroyEngine above does nothing.
     */
    public synchronized void startEngine() {
        super.start();
    }

    /**
     * Every failure, including a missing RID or a parse error, is printed and returned as an error
     * response carrying the exception rather than thrown.
     */
    protected synchronized Response doRequest( Request req ) throws Exception {
        Response rs = null;
        try {
            String uid = "";
            String appn = "";

            // В параметрах запроса необходимой передать текущую локаль приложения
            req.param.put( "LOC", DocumentBrowser.getInstance().getCurrentLocale() );

            // The LOC parameter is added to the request before the cache lookup below.
            Cache cache = Cache.getInstance();

            if( req.uid.equals( "GET_RESOURCE" ) ) {

                if( useCache && cache.get( req ) != null ) {
                    return cache.get( req );
                }

                String ref = req.param.getProperty( "RID" );
                // Drops the first seven characters, the length of entity/, without checking that
                // they match, so a short RID throws and ends as an error response.
                ref = ref.substring( "entity/".length() );

                appn = req.param.getProperty( "APP_NAME" );
                if( appn == null || appn.length() == 0 ) {
                    appn = appName;
                }

                // Если ресурс не найден локально, возвращаем результат запроса GET_STRUCT_REF
                InputStream in = getResource( ref, appn );
                // The GET_STRUCT_REF reply, with NAME set to the full unstripped RID, is returned
                // directly and is not cached.
                if( in == null ) {
                    //пустой ресурс
                    Properties props = new Properties();
                    props.put( "NAME", req.param.getProperty( "RID" ) );
                    Request reqS = new Request( null, /*id*/"GET_STRUCT_REF", props, null );
                    return TransportEngine.getInstance().doSyncRequest( reqS );
                }

                // The content type is always entity here.
                Object o = ContentTypeFactory.objectFromStream( "entity", in );
                rs = new Response( req.uid, o, "entity" );

                if( useCache ) {
                    cache.add( req, rs, true );
                }

            } else {
                // Any service id other than GET_RESOURCE gets an error response instead of an
                // exception.
                rs = new Response( req.uid, new Exception( "Невозможно обработать запрос" ), "error" );
            }
        } catch( Exception e ) {
            e.printStackTrace();
            rs = new Response( req.uid, e, "error" );
        }
        return rs;
    }


    /**
     * Example: with locale en_US, resource form1 and app figaro, the figaro entry is used if it
     * exists; if not, the Harver entry is used and forApp becomes Harver, so only the Harver diff
     * for en_US is applied later.
     */
    private InputStream getResource( String aResourceID, String forApp ) {

        String loc = DocumentBrowser.getInstance().getCurrentLocale();
        String hash = formHash( loc, aResourceID, forApp );

        String source = null;
        if( resourceInfo.containsKey( hash ) ) {
            source = ( String ) resourceInfo.get( hash );
        } else if( "pHarver".equals( forApp ) || "figaro".equals( forApp ) ) {
            // используем ресурс приложения Harver
            hash = formHash( loc, aResourceID, "Harver" );
            source = ( String ) resourceInfo.get( hash );
            forApp = "Harver";
        }

        // A null result tells doRequest to forward the request as GET_STRUCT_REF.
        if( source == null ) {
            return null;
        }

        // The storage path is looked up as an absolute classpath resource.
        InputStream in = new BufferedInputStream( FRMWTransport.class.getResourceAsStream( "/" + source ) );

        // Для локали, отличной от локали по умолчанию, сначала накладываем патч ресурса локали по умолчанию
        if( !loc.equals( defaultLocale ) && ( "pHarver".equals( forApp ) || "figaro".equals( forApp ) ) ) {
            in = patchResource( formHash( defaultLocale, aResourceID, forApp ), in );
        }

        in = patchResource( hash, in );

        // The stream may be patched up to two times, each patch working on the output of the one
        // before.
        return in;
    }

    public void addService( String arg0, String arg1, String arg2 ) {
        //do nothing
    }

    /**
     * Joins the parts with $$; locale ru_RU, resource form1 and app Harver give
     * ru_RU$$form1$$Harver.
     */
    private String formHash( String aLocaleComp, String aRID, String aApp ) {
        StringBuffer buf = new StringBuffer();
        buf.append( aLocaleComp );
        buf.append( "$$" );
        buf.append( aRID ) ;
        buf.append( "$$" );
        buf.append( aApp );
        return buf.toString();
    }

    public String[] getProtocols() {
        return PROTOCOLS;
    }

    public void addServices( Properties arg0 ) {
        //do nothing
    }

    public void addServicesContentsTypes( Properties arg0 ) {
        //do nothing
    }

    public void setDefaultAppName( String anAppName ) {
        appName = anAppName;
    }

    /**
     * Returns the stream unchanged when no diff is registered for the key; otherwise it buffers
     * both the original and the patched bytes in memory.
     */
    private InputStream patchResource( String hash, InputStream in ) {
        if( !diffResourceInfo.containsKey( hash ) ) {
            return in;
        }

        int buf_len = 1024;
        byte[] buf = new byte[buf_len];
        BufferedInputStream altDiffInputStream = null;
        ByteArrayOutputStream originUnPatchedByteStream = new ByteArrayOutputStream( buf_len );

        String source = ( String )diffResourceInfo.get( hash );

        altDiffInputStream =
            new BufferedInputStream( FRMWTransport.class.getResourceAsStream( "/" + source ) );
        if( altDiffInputStream != null ) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream( 1024 );
            try {
                //читаем исходный ресурс целиком
                int r;
                // The whole original resource is read before patching, because
                // ArrayJojoPatch.patch takes it as a byte array.
                while( ( r = in.read( buf ) ) >= 0 ) {
                    originUnPatchedByteStream.write( buf, 0, r );
                }
                // Writes the patched bytes into baos, which is then wrapped as a fresh in-memory
                // stream.
                ArrayJojoPatch.patch( originUnPatchedByteStream.toByteArray(), altDiffInputStream, baos );
                return new ByteArrayInputStream( baos.toByteArray() );

            } catch( IOException e ) {
                // On a read or patch error, null is returned, just as for a resource that was not
                // found.
                e.printStackTrace();
                return null;
            } finally {
                // Closes the source and diff streams whatever the outcome; the returned stream is
                // independent of them.
                IO.closeStream( altDiffInputStream );
                IO.closeStream( in );
                IO.closeStream( baos );
                IO.closeStream( originUnPatchedByteStream );
            }
        }
        return in;
    }





}
