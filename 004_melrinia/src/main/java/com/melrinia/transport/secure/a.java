/*
 * Runs the client side of the handshake on the socket's raw streams, once TunnelSocket has loaded
 * it by name. It sends a timestamp hello, reads a 32-byte session id, generates send, receive and
 * MAC keys, and sends them with the id, encrypted with the context's RSA key. It then checks two
 * truncated MACs from the server. The state field orders the steps, and afterwards the keys are
 * read through the HandshakeBase getters.
 */
package com.melrinia.transport.secure;

import com.melrinia.codec.HexCodec;
import com.melrinia.security.gost.CryptoFactory;
import com.melrinia.security.gost.Mac;
import com.melrinia.security.gost.RndGen;
import com.melrinia.security.rsa.RSAPublic;

import java.io.IOException;

/**
 * Client-side handshake protocol implementation.
 */
class a extends HandshakeBase {

    /** session id and the three generated keys, as sent to the server */
    private byte[] sessionKey;

    /**
     * Public constructor.
     */
    public a() {
    }

    /** {@inheritDoc} **/
    @Override
    protected final void run() throws IOException {
        // Each call moves state forward: hello (1→2), session id (2→3), key exchange (3→4), then
        // the finish check, which leaves state at 4. Any other order hits a default branch.
        sendMessage();
        receiveMessage();
        sendMessage();
        receiveMessage();
    }

    /**
     * Sends message of handshake states of current handshake state.
     */
    private void sendMessage() throws IOException {
        switch (state) {
        case 1: // send client hello
            // The hello is the current time in milliseconds as 8 big-endian bytes, most
            // significant first.
            long timestamp = System.currentTimeMillis();
            byte[] buffer = new byte[8];
            buffer[0] = (byte)(timestamp >> 56);
            buffer[1] = (byte)(timestamp >> 48);
            buffer[2] = (byte)(timestamp >> 40);
            buffer[3] = (byte)(timestamp >> 32);
            buffer[4] = (byte)(timestamp >> 24);
            buffer[5] = (byte)(timestamp >> 16);
            buffer[6] = (byte)(timestamp >>  8);
            buffer[7] = (byte)timestamp;
            output.write(buffer);
            output.flush();
            state = 2;
            break;
        case 3: // send client key exchange
            RndGen rnd = context.getRandom();
            sendKey = new byte[32];
            rnd.nextBytes(sendKey);
            recvKey = new byte[32];
            rnd.nextBytes(recvKey);
            macKey = new byte[32];
            rnd.nextBytes(macKey);

            // prepare session key as concatenation of session id and 3 keys
            sessionKey = new byte[128];
            // The 128-byte layout is session id 0–31, sendKey 32–63, recvKey 64–95 and macKey
            // 96–127. The server's two MACs cover bytes 0–63 and 64–127.
            java.lang.System.arraycopy(sessionId, 0, sessionKey, 0, 32);
            java.lang.System.arraycopy(sendKey, 0, sessionKey, 32, 32);
            java.lang.System.arraycopy(recvKey, 0, sessionKey, 64, 32);
            java.lang.System.arraycopy(macKey, 0, sessionKey, 96, 32);

            RSAPublic enc = context.getKey();
            // TunnelSocket later uses sendKey to encrypt outgoing records and recvKey to decrypt
            // incoming ones.
            output.write(enc.encrypt(sessionKey));
            output.flush();
            state = 4;
            break;
        default:
            throw new ChainedIOException("Invalid handshake state: "+state);
        }
    }

    /**
     * Receives message of handshake states of current handshake state.
     */
    private void receiveMessage() throws IOException {
        int count, nRead;
        byte[] digest;
        switch (state) {
        case 2: // receive session id
            sessionId = new byte[32];
            count = 0;
            try {
                // Loops because read may return fewer bytes than requested. The HandshakeException
                // for an early end of stream is an IOException, so the catch rewraps it as a
                // ChainedIOException.
                while (count < 32) {
                    nRead = input.read(sessionId, count, 32 - count);
                    if (nRead < 0)
                        throw new HandshakeException("Receive session ID. Expected 32 bytes but received "+count);
                    count += nRead;
                }
            } catch (IOException e) {
                throw new ChainedIOException("SERVER_HELLO: GSL host closed connection. Root cause: "+e);
            }
            state = 3;
            break;
        case 4: // receive server finished
            // The server's finish message is 8 bytes: a 4-byte MAC of sessionKey[0..64) followed
            // by one of sessionKey[64..128).
            byte[] buffer = new byte[8];
            count = 0;
            try {
                while (count < 8) {
                    nRead = input.read(buffer, count, 8 - count);
                    if (nRead < 0)
                        throw new HandshakeException("Receive handshake result. Expected 8 bytes but received "+count);
                    count += nRead;
                }
            } catch (IOException e) {
                throw new ChainedIOException("FINISH: GSL host closed connection. Root cause: "+e);
            }
            
            Mac mac = CryptoFactory.getInstance().getMacEngine();
            mac.init(macKey);
            mac.update(sessionKey, 0, 64);
            digest = mac.doFinal();

            // Only the first 4 digest bytes are compared; on a mismatch the socket is closed
            // before throwing.
            if (!HexCodec.regionEquals(digest, 0, buffer, 0, 4)) {
                socket.close();
                throw new HandshakeException("FINISH: Bad MAC1 received");
            }
                
            mac.update(sessionKey, 64, 64);
            digest = mac.doFinal();
            if (!HexCodec.regionEquals(digest, 0, buffer, 4, 4)) {
                socket.close();
                throw new HandshakeException("FINISH: Bad MAC2 received");
            }
                
            break;
        default:
            throw new ChainedIOException("Invalid handshake state: "+state);
        }
    }

}
