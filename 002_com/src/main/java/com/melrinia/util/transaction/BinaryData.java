/*
 * Holds one attachment payload, either as an in-memory byte array or as a file on disk, together
 * with a Properties map of header values. Each setter or constructor picks one source and clears
 * the other, and it captures the length at that moment. getData opens a new stream over whichever
 * source is current. CommandWriter streams getLength() bytes from getData(), and CommandReader
 * builds instances from received bytes.
 */
package com.melrinia.util.transaction;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

public class BinaryData
{
    private byte[]     data;
    private File       dataFile;
    private Properties props;
    private long       length;
    /**
     * Selects the file source in getData; it is set only together with dataFile.
     */
    private boolean    file;

    public BinaryData()
    {
        props = new Properties();
    }

    public BinaryData( byte[] data, Properties props )
    {
        this.data = data;
        this.length = data.length;
        // A null map is replaced by an empty one, so the property methods can use props without a
        // null check.
        this.props = (props == null) ? new Properties() : props;
    }

    public BinaryData( File f, Properties props )
    {
        dataFile = f;
        // Rejects a path that is not an existing, readable regular file, so no instance is created
        // for it.
        if( !dataFile.isFile() || !dataFile.exists() || !dataFile.canRead() )
        {
            throw new IllegalArgumentException( f.toString() );
        }
        this.props = (props == null) ? new Properties() : props;
        this.length = f.length();
        file = true;
        // Stores the file's bare name under "File", replacing any value the caller supplied;
        // CommandWriter sends it with the attachment headers.
        this.props.put( "File", f.getName() );
    }

    public void setData( byte[] data )
    {
        this.data = data;
        this.length = data.length;
        dataFile = null;
        file = false;
    }

    public void setData( File f )
    {
        dataFile = f;
        data = null;
        // Unlike the constructor, this setter neither checks the file nor adds the "File"
        // property, and the length is fixed now even if the file later changes.
        this.length = f.length();
        file = true;
    }

    public Properties getProperties()
    {
        return props;
    }

    public String getProperty( String key )
    {
        return props.getProperty( key );
    }

    public Enumeration propertyNames()
    {
        return props.propertyNames();
    }

    public Object setProperty( String key, String value )
    {
        return props.put( key, value );
    }

    public InputStream getData() throws IOException
    {
        // Each call opens a new stream that the caller must close; the result is null when no
        // source was ever set, as after the no-argument constructor.
        if( file && (dataFile != null) )
        {
            return new FileInputStream( dataFile );
        }
        else if( data != null )
        {
            return new ByteArrayInputStream( data );
        }
        else
        {
            return null;
        }
    }

    public long getLength()
    {
        return length;
    }


}
