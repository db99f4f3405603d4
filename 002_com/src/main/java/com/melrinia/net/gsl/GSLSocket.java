/*
 * Wraps a connected TCP socket so that, after a handshake, application data travels as encrypted,
 * MAC-checked records. Each public constructor connects through `Socket` and then calls `init`.
 * `init` loads a client handshaker by class name, builds an `InputRecord` and an `OutputRecord`
 * over the raw socket streams, and creates the GSL streams over those same raw streams. The first
 * `getInputStream` or `getOutputStream` call runs `startHandshake`, unless auto handshake was
 * turned off. `startHandshake` hands the handshaker's keys to both records and rewires the GSL
 * streams through them. A caller that disables auto handshake, for example to talk to a proxy in
 * clear, must call `startHandshake` itself.
 */
package com.melrinia.net.gsl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * A GSL socket is a network connection representation. 
 * Sockets are created using <code>GSLSocketFactory</code>. 
 * Sockets use TCP (Transmission Control Protocol) for data transport with 
 * combination of GSL.
 */
public class GSLSocket extends Socket {
    private GSLInputStream	gslInput	= null;
    private GSLOutputStream gslOutput	= null;
    private Handshaker      handshaker  = null;
    private InputRecord     inputRecord = null;
    private OutputRecord    outputRecord= null;
    
    private boolean wasHandshake = false;
    private boolean autoHandshake= true;
    
    /**
     * Leaves the socket unconnected and does not call `init`, so a subclass must call `init`
     * before any stream is requested.
     */
    protected GSLSocket(){
        super();
    }

    public GSLSocket(String host, int port, GSLContext socketContext)
    throws IOException, UnknownHostException
    {
        super(host, port);
        init(socketContext, false);
    }

    public GSLSocket(InetAddress address, int port, GSLContext socketContext)
    throws IOException
    {
        super(address, port);
        init(socketContext, false);
    }

    public GSLSocket(String host, int port,
        InetAddress localAddr, int localPort,
        GSLContext socketContext)
    throws IOException
    {
        super(host, port, localAddr, localPort);
        init(socketContext, false);
    }

    public GSLSocket(InetAddress address, int port,
        InetAddress localAddr, int localPort,
        GSLContext socketContext)
    throws IOException
    {
        super(address, port, localAddr, localPort);
        init(socketContext, false);
    }

    /**
     * A null context fails with `IllegalArgumentException` before anything else is built.
     * `serverMode` picks the server or client handshaker, and every public constructor passes
     * false. Any failure to load or instantiate the handshaker is printed and rethrown as an
     * `IOException`.
     */
    void init(GSLContext socketContext, boolean serverMode) throws IOException {
        if (socketContext == null) {
            throw new IllegalArgumentException(
                "Socket context can't be null");
        }
        
        InputStream socketInput = null;
        OutputStream socketOutput = null;
        
        Object obj= null;
        try{
            if (serverMode){
                obj = Class.forName("com.melrinia.net.gsl.ServerHandshaker").newInstance();
            }else{ 
                obj = Class.forName("com.melrinia.net.gsl.ClientHandshaker").newInstance();
            }
        }catch (Exception e) { 
            e.printStackTrace();
            throw new IOException(""+e);
        }
        handshaker = (Handshaker)obj;
        // The handshaker takes the raw socket streams here, and those getters bypass the
        // overridden stream methods, so no handshake is triggered recursively.
        handshaker.setSocket(this);
        handshaker.setSocketContext(socketContext);
        
        socketInput = getSocketInputStream(); 
        inputRecord = new InputRecord();
        inputRecord.setInputStream(socketInput);
        gslInput = new GSLInputStream(socketInput);
        
        socketOutput = getSocketOutputStream();
        outputRecord = new OutputRecord();
        outputRecord.setOutputStream(socketOutput);
        gslOutput = new GSLOutputStream(socketOutput);
    }
    
    /**
     * Returns the unwrapped `Socket` stream, which is used by `init` and the handshaker so that
     * raw access never starts a handshake.
     */
    OutputStream getSocketOutputStream() throws IOException {
        return super.getOutputStream();
    }
    
    InputStream  getSocketInputStream() throws IOException {
        return super.getInputStream();
    }

    public InputStream getInputStream() throws IOException{
        if (!wasHandshake && autoHandshake) startHandshake();
        return gslInput;
    }
    
    public OutputStream getOutputStream() throws IOException{
        if (!wasHandshake && autoHandshake) startHandshake();
        return gslOutput;
    }
    
    public void setAutoHandshake(boolean bAuto){ autoHandshake = bAuto; }
    
    /**
     * Repeat calls return at once. The flag is set only after `handshake` returns normally, so an
     * exception leaves it false. Keys go into the records before the streams are rewired, so the
     * first record sent or read already uses them. The same hash key serves both directions.
     */
    public void startHandshake() throws IOException{
        if (wasHandshake) return;

        handshaker.handshake();
        wasHandshake = true;
        
        inputRecord.setDecryptKey(handshaker.getDecryptKey());
        inputRecord.setHashKey(handshaker.getHashKey());
        outputRecord.setEncryptKey(handshaker.getEncryptKey());
        outputRecord.setHashKey(handshaker.getHashKey());
        
        // From here on, reads pass through record decryption and MAC checking, and writes through
        // record encryption; before this point the GSL streams carry plain bytes.
        gslInput.setInputStream(inputRecord);
        gslOutput.setOutputStream(outputRecord);
    }
}
