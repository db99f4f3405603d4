/*
 * Accepts a file name that starts with the given prefix and ends in .tmp; the directory argument
 * is ignored.
 */
package com.melrinia.jni;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts .tmp files
 *
 */
final class TmpFileFilter implements FilenameFilter {
    
    private String prefix;
    
    public TmpFileFilter( String prefix ) {
        this.prefix = prefix;
    }
    
    public final boolean accept( File f, String filename ) {
        // For prefix "foo", foo123.tmp matches but foo123.dll does not.
        if ( filename.startsWith( prefix ) && filename.endsWith( ".tmp" ) ) {
            return true;
        } else {
            return false;
        }   
    }
}
