package com.melrinia.net.protocol;

import com.melrinia.net.gsl.GSLContext;
import com.melrinia.net.gsl.GSLSocketFactory;
import com.melrinia.util.BASE64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * A protocol handler for the <code>ibtp</code> protocol.  Has public methods, 
 * most of which are the same as the java.net.
 */
public class IBTPConnection {

    //PUBLISHED STATUS CODES
    public static final int IBTP_OK = 0;
    public static final int IBTP_UNAUTHORIZED  = 1;
    public static final int IBTP_INVALID_CERT  = 2;
    public static final int IBTP_PASSWORD_EXPIRED = 3;
    public static final int IBTP_APPLICATION_ERROR = 4;
    public static final int IBTP_INVALID_CLIENT_TYPE= 5;//error in "CLIENT_TYPE"

    public static final int IBTP_ACCESS_DENIED = 8;
    public static final int IBTP_EXT_AUTHENTICATION_REQUIRED = 9;

    public static final int IBTP_INTERNAL_ERROR= 255;
    
    /**
     * An HTTP status code from a proxy, unlike the small IBTP codes above.
     */
    public static final int IBTP_PROXY_AUTH_REQUIRED= 407;
    
    /**
     * Static, so one value is shared by every connection in the process.
     */
    private static String pass2 = null;
    public static String getPass2() {
        return pass2;
    }
    public static void setPass2(String aPass2) {
        pass2 = aPass2;
    }

    //INTERNAL DATA

    private String host;
    private int port;

    private String proxyHost;
    private int proxyPort;
    private String proxyUsername;
    private char[] proxyPassword;
    private int connectType;
    /**
     * 0 means no read timeout is set; it is applied only when positive.
     */
    private int timeOut = 0;
    private final static int CONNECT_DIRECT = 0;
    private final static int CONNECT_PROXY  = 1;
    private final static int CONNECT_PROXY_AUTH = 2;

    private boolean connected = false;
    private NetIO netIO = null;

    private IBTPRequestHeader request = null;
    private IBTPResponseHeader response = null;

    private OutputStream output = null;
    private ByteArrayOutputStream poster = null;
    private InputStream input = null;

    /**
     * Creates an <code>IBTPConnection</code> to the open the server 
     * with the specified host addres and port number.
     */
    public IBTPConnection(String addr, int port) {
        this(addr, port, null, -1, null, null);
    }
    
    /**
     * Creates an <code>IBTPConnection</code> and connects to host 
     * through proxy server .
     */
    public IBTPConnection(String addr, int port, 
        String proxyAddr, int proxyPort)
    {
        this(addr, port, proxyAddr, proxyPort, null, null);
    }

    /**
     * Creates an <code>IBTPConnection</code> and connects to the host 
     * through proxy server with username and password.
     */
    public IBTPConnection(String addr, int port, 
        String proxyAddr, int proxyPort, 
        String proxyAuth1, char[] proxyAuth2)
    {
        super();

        this.host = addr;
        this.port = port;

        this.proxyHost = proxyAddr;
        this.proxyPort = proxyPort;
        this.proxyUsername = proxyAuth1;
        this.proxyPassword = proxyAuth2;
        // Without a proxy username the proxy is used without authentication, even if a password is
        // given.
        if (proxyAddr == null)
            connectType = CONNECT_DIRECT;
        else if (proxyAuth1 == null)
            connectType = CONNECT_PROXY;
        else
            connectType = CONNECT_PROXY_AUTH;

        request = new IBTPRequestHeader();
        response = new IBTPResponseHeader();

    }

    /**
     * Set the service name of which the request is to be sent. 
     */    
    public void setServiceName(String name) {
        request.setServiceName(name);
    }

    /**
     * Set encoding of request data. 
     * Contains string name for encoding of data sent to host. 
     * String name value is taken from java encodings, for example:
     * <UL>
     *  <LI>Cp1251  for "Windows-1251"
     *  <LI> "ISO8859_5"
     *  <LI> "KOI8_R"
     *  <LI> "Unicode"
     * </UL>
     */    
    public void setRequestEncoding(String encoding) {
        request.setEncoding(encoding);
    }
    /**
     * Utility method to set a request property. 
     * @param key the keyword by which the property is known (ex: "referer").
     * @param service as the value that is associate with the keyword.
     */    
    public void setRequestProperty(String key, String service) {
        request.set(key, service);
    }
    /**
     * Sets the time out in milli-second for connection.
     */    
    public void setTimeOut(int milliSecond) throws IOException{
        timeOut = milliSecond;
    }
    /**
     * Does nothing once connected. If the proxy refuses, netIO stays null and connected stays
     * false, so a later call tries again.
     */
    public void connect() throws IOException{
        if (connected) return;
        
        switch (connectType) {
            case CONNECT_DIRECT:
                netIO = openServer(host, port);
                break;
            case CONNECT_PROXY:
                netIO = openServer(host, port, proxyHost, proxyPort);
                break;
            case CONNECT_PROXY_AUTH:
                netIO = openServer(host, port, proxyHost, proxyPort,
                                   proxyUsername, proxyPassword);
                break;
        }
        if (netIO != null){
            netIO.setTcpNoDelay(true);
            connected = true;
        }
    }
    public boolean isConnected(){
        return connected;
    }
    
    /**
     * The request header and any buffered body are kept, so the next getInputStream reconnects and
     * sends them again.
     */
    public void disconnect(){
        if (netIO != null) {
            try{
                netIO.close();
            }catch (IOException ioe){
                ioe.printStackTrace();
            }
        }
        input = null;
        output = null;
        connected = false;
    }
    
    /**
     * Returns an <code>InputStream</code> that reads 
     * from IBTP connection.
     */
    public InputStream getInputStream() throws IOException{
        // The first call sends the request and reads the response header; later calls return the
        // same stream.
        if (input != null) return input;
        
        try{
            connect();
            // null here means the proxy refused the tunnel; response then holds the proxy's
            // status.
            if (netIO == null) return null;
            
            output = netIO.getOutputStream();
            input = netIO.getInputStream();
            
            // The request is sent only now, so everything written to the body buffer before this
            // call is included.
            writeRequest();
            parseResponse();
            
            return input;
        }catch (RuntimeException rte){
            disconnect();
            throw rte;
        }catch (IOException ioe) {
            disconnect();
            throw ioe;
        }
    }

    /**
     * Returns an <code>OutputStream</code> that can be used for sending 
     * data through IBTP connection. The data is sent with the request 
     * when the response is read.
     */
    public OutputStream getOutputStream() throws IOException{
        // Once the response has been read the request is already sent, so the body can no longer
        // change.
        if (input != null) throw new ProtocolException();
        try{
            connect();
            if (netIO == null) return null;
            
            output = netIO.getOutputStream();
            // The body is buffered in memory and sent by writeRequest. Repeated calls return the
            // same buffer.
            if (poster == null) poster = new ByteArrayOutputStream();
            return poster;
        }catch (RuntimeException rte){
            disconnect();
            throw rte;
        }catch (IOException ioe) {
            disconnect();
            throw ioe;
        }
    }
    
    /**
     * Get response code in this IBTP request.
     */
    public int getResponseCode() throws IOException{
        // Triggers the full request and response exchange if it has not happened yet.
        getInputStream();
        return response.getResponseCode();
    }

    /**
     * Get message response code in this IBTP request.
     */
    public String getResponseMessage() throws IOException{
        getInputStream();
        return response.getResponseMessage();
    }

    /**
     * Works out and returns the response-type content by request.
     */
    public String getContentType() throws IOException{
        return getResponseProperty("content-type");
    }

    /**
     * Utility method returns the value of the named response-property by request.
     *@param key the keyword by which the response is known (ex: "server").
     */
    public String getResponseProperty(String key) throws IOException{
        getInputStream();
        return response.get(key);
    }

    /**
     * Returns the value of the named request property
     * @param key the keyword by which the request is known (ex: "referer").
     */
    public String getRequestProperty(String key) {
        // Reads only the local request header; no network access.
        return request.get(key);
    }

    public IBTPResponseHeader getResponseHeader(){
        return response;
    }

    private void writeRequest() throws IOException {
        if (poster != null){
            // Content-Length is set from the buffered body size.
            request.setContentLength(poster.size());
        }
        request.writeTo(output);
        if (poster != null) {
            poster.writeTo(output);
            output.flush();
        }
    }
    
    private void parseResponse() throws IOException{
        response.parseFrom(input);
    }

    /**
     * Open GSL connection to server.
     * @throws IOException if GSL connection is not created.
     */
    private NetIO openServer(String serverAddr, int serverPort)
        throws IOException, UnknownHostException
    {
        return doConnect(serverAddr, serverPort);
    }

    /**
     * Open GSL connection to server through proxy server.
     * @throws IOException if GSL connection is not created.
     */
    private NetIO openServer(String serverAddr, int serverPort, String proxyAddr, int proxyPort)
        throws IOException, UnknownHostException
    {
        return openServer(serverAddr, serverPort, proxyAddr, proxyPort, null);
    }


    /**
     * Open GSL connection to proxy server with user name and password.
     * @param serverAddress IP adress of server.
     * @param serverPort port number of server.
     * @param proxyAddress IP adress of proxy.
     * @param proxyPort port number of proxy.
     * @param username proxy username
     * @param password proxy password
     *
     * @return the connection, or null if the proxy refused it
     * @exception IOException if GSL connection is not created.
     */
    private NetIO openServer(String serverAddress, int serverPort, String proxyAddress, int proxyPort,
                                  String username, char[] password) throws IOException, UnknownHostException {
        // Builds Basic proxy credentials from "username:password", e.g. "user:pw" gives "Basic
        // dXNlcjpwdw==". Bytes use the platform default charset.
        HTTPHeader h = new HTTPHeader();
        StringBuffer sb = new StringBuffer();
        sb.append(username).append(':').append(password);
        String key = sb.toString();
        sb.setLength(0);
        // encode username and password by BASE64
        sb.append("Basic ").append(BASE64.encode(key.getBytes()));
        h.add("Proxy-authorization", sb.toString());
        return openServer(serverAddress, serverPort, proxyAddress, proxyPort, h);
    }

    private NetIO openServer(String addr, int port, String proxyAddr, int proxyPort, HTTPHeader head) throws IOException, UnknownHostException {

        // The socket factory looks up the context by the address it dials, which is the proxy. The
        // target server's context is therefore registered under the proxy address too.
        GSLContext gslContext = GSLContext.getContext(addr, port);
        GSLContext.putContext(proxyAddr, proxyPort, gslContext);
        
        NetIO netIO = doConnect(proxyAddr, proxyPort);

        //handshake starts only after the proxy accepts CONNECT
        netIO.setAutoHandshake(false);

        // With auto handshake off, the CONNECT request and the proxy reply go over the streams
        // before any handshake.
        OutputStream out = netIO.getOutputStream();

        StringBuffer sb = new StringBuffer(64);
        // The request line has the form "CONNECT host:port HTTP/1.0".
        sb.append("CONNECT ").append(addr).append(":").append(port).append(" HTTP/1.0\r\n");
        out.write(sb.toString().getBytes());
        //send additional header contained in already creating HTTP Header
        if (head != null) {
            head.writeTo(out);
        } else {
            out.write('\r');
            out.write('\n');
        }
        out.flush();

        // read servers reply
        HTTPHeader head1 = new HTTPHeader();
        //parse status line
        head1.parseFrom(netIO.getInputStream());

        // The status line has no colon before its first space, so it is stored at index 0 with a
        // null key.
        String status = head1.getValue(0);
        int start = status.indexOf(' ');
        while (status.charAt(start) == ' ') start++;
        int end = status.indexOf(' ', start);
        if (end == -1) {
            end = status.length();
        }
        String codeStr = status.substring(start, end);
        int code = Integer.parseInt(codeStr);

        // Any 2xx code counts as success. Otherwise the status goes into response, the socket is
        // closed and null is returned.
        if (!codeStr.startsWith("2")){
            response.setResponseStatus(code, status);
            //print the proxy reply
            head1.writeAllTo(System.out);
            netIO.close();
            return null;
        }

        //startHandshake handshake protocol ...
        netIO.startHandshake();

        return netIO;
    }

    private NetIO doConnect(String serverAddr, int serverPort)
        throws IOException, UnknownHostException
    {
        Socket socket = GSLSocketFactory.getDefault().createSocket(serverAddr, serverPort);
        // The timeout is set after the socket connects, so it limits reads only, not the connect
        // itself.
        if (timeOut > 0) socket.setSoTimeout(timeOut);
        return new NetIO(socket);
    }
    
    /**
     * Replaces the host that is actually dialed: the proxy when one is used, otherwise the server.
     * It takes effect on the next connect.
     */
    public void setConnectingHost(String s) {
        if (connectType == CONNECT_DIRECT)
            host = s;
        else
            proxyHost = s;
    }
}
