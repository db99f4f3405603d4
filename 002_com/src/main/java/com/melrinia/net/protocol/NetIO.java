package com.melrinia.net.protocol;

import com.melrinia.net.gsl.GSLSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;

/**
 * The network connection of an IBTP connection: a socket, usually a GSL socket, whose
 * handshake may be put off (while a proxy CONNECT goes through) and started later.
 */
public class NetIO {

    private Socket socket;

    public NetIO(Socket socket) {
        this.socket = socket;
    }

    /**
     * The streams are fetched from the socket on every call.
     */
    public InputStream getInputStream() throws IOException {
        return socket.getInputStream();
    }

    public OutputStream getOutputStream() throws IOException {
        return socket.getOutputStream();
    }

    public void setTcpNoDelay(boolean on) throws SocketException {
        socket.setTcpNoDelay(on);
    }

    /**
     * Does nothing on a plain socket.
     */
    public void setAutoHandshake(boolean auto) {
        if (socket instanceof GSLSocket) {
            ((GSLSocket) socket).setAutoHandshake(auto);
        }
    }

    /**
     * On a plain socket nothing happens and the streams are used as they are.
     */
    public void startHandshake() throws IOException {
        if (socket instanceof GSLSocket) {
            ((GSLSocket) socket).startHandshake();
        }
    }

    public void close() throws IOException {
        socket.close();
    }
}
