package com.melrinia.jni;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Helper class to load shared libraries found on java.library.path.
 *
 */
public class Utils {

    private static int counter = -1;
    
    private Utils() {
    }                                                  

    /**
     * Loads a shared library. <br>
     * On the Microsoft VM System.loadLibrary is used; otherwise the library
     * is looked up on java.library.path, copied to a uniquely named file in
     * java.io.tmpdir and loaded from there with System.load.
     * 
     * @param name Name of the shared library, without any prefixes (lib)
     * or suffixes (.dll)
     * @exception UnsatisfiedLinkError If the library could not be found or
     * loaded.
     */
    public static void loadLibrary( String name ) {
        String os = System.getProperty( "java.vendor" );
        if( os.indexOf( "Microsoft" ) != -1 ) {
            // On the Microsoft VM fall back to the standard loadLibrary
            System.loadLibrary( name );
        } else {            
            boolean loaded = false;
            try {                
                // Copy the shared lib from the library.path to tmp.dir
                // and load it from there under a different file name.
                java.util.StringTokenizer st = new java.util.StringTokenizer(System
                        .getProperty( "java.library.path" ),
                        File.pathSeparator );
                while( st.hasMoreTokens() ) {
                    File f = new File( st.nextToken() );
                    String[] names = f.list( new LibraryFileFilter(
                            name ) );
                    // list returns null for entries that are not readable directories, so they are
                    // skipped.
                    if( names != null ) {
                        if( names.length > 0 ) {
                            // Only the first matching file in the first matching directory is
                            // used; later path entries are ignored.
                            loadLibrary( name, new File( f,
                                    names[0] ) );
                            loaded = true;
                            break;
                        }
                    }
                }
            } catch( IOException ioe ) {
                throw new UnsatisfiedLinkError( ioe.toString() );
            }
            // Reached when java.library.path holds no directory with a matching file.
            if( !loaded ) throw new UnsatisfiedLinkError( name );
        }
    }

    /**
     * Finds out is such library exists
     * @param name Name of a shared library
     * @return True if shared library was found
     */
    public static boolean  libraryExists( String name ) {
        java.util.StringTokenizer st = new java.util.StringTokenizer(System
                .getProperty( "java.library.path" ),
                File.pathSeparator );
        while( st.hasMoreTokens() ) {
            File f = new File( st.nextToken() );
            String[] names = f.list( new LibraryFileFilter(
                    name ) );
            if( names != null ) {
                if( names.length > 0 ) {
                    return true;
                }
            }
        }
        return false;
    }
    
    private static void loadLibrary( String prefix, File libFile )
            throws IOException {
        File tmpdir = new File( System.getProperty( "java.io.tmpdir" ) );
        File tmpFile = createTmpFile( tmpdir, prefix );
        BufferedInputStream bis = new BufferedInputStream( new FileInputStream( libFile ) );
        BufferedOutputStream bos = new BufferedOutputStream( new FileOutputStream( tmpFile ) );
        byte[] buf = new byte[1024];
        int cnt = 0;
        // read returns -1 at end of stream; zero-byte reads simply repeat.
        while( ( cnt = bis.read( buf ) ) >= 0 ) {
            bos.write( buf, 0, cnt );
        }
        bos.flush();
        bos.close();
        bis.close();
        System.load( tmpFile.getAbsolutePath() );
        // Now delete the temp files with this prefix
        deleteTmpFiles( tmpdir, prefix );
    }
    
    private static File createTmpFile( File tmpDir, String prefix ) {
        if ( counter == -1 )
            counter = new java.util.Random().nextInt() & 0xFFFF;
        File tmpFile;
        try {
            do {
                counter++;
                // Example: prefix "foo" and counter 1234 give "foo1234.tmp".
                tmpFile = new File( tmpDir, prefix + Integer.toString( counter ) + ".tmp" );
            } while ( !tmpFile.createNewFile() );
        } catch ( IOException ioe ) {
            throw new UnsatisfiedLinkError( ioe.toString() );
        }
        return tmpFile;
    }
    
    private static void deleteTmpFiles( File tmpDir, String prefix ) {
        // names is null if the temp directory cannot be listed, and then the loop throws.
        String[] names = tmpDir.list( new TmpFileFilter( prefix ) );
        for ( int i = 0; i < names.length; i++ ) {
            new File( tmpDir, names[i] ).delete();
        }
    }
}
