/*
 * Accepts only a file whose name equals one of two library names built from a base name; the
 * directory argument is ignored.
 */
package com.melrinia.jni;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts both .dll and .so files.
 *
 */
final class LibraryFileFilter implements FilenameFilter {
    
    private String dllName;
    private String soName;
    
    public final boolean accept( File dir, String name ) {
        if ( name.equals( dllName ) ) {
            return true;
        } else if ( name.equals( soName ) ) {
            return true;
        }
        return false;
    }
    
    /**
     * For "foo" the accepted names are foo.dll and libfoo.so.
     */
    public LibraryFileFilter( String libName ) {
        dllName = libName + ".dll";
        soName = "lib" + libName + ".so";
    } 
}
