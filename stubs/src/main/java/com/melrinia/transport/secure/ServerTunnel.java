/*
 * Stand-in for the server end of the secure tunnel (the bank's GSL host), used by the server stand-ins
 * stubs.ticker.TickerServer and stubs.ibtp.IbtpServer. It lives in this package to reuse the tunnel's own record streams
 * (DecryptingInputStream, EncryptingOutputStream, PollingInputStream), so both ends frame records alike.
 *
 * Handshake, server side: read the client's 8-byte time, send a 32-byte session id, read the RSA block of
 * [session id | client send key | client receive key | MAC key] and decrypt it with the server's RSA key, answer
 * with the 4-byte GOST 28147 MACs of both halves of that block. The client's send key is this end's receive key.
 */
package com.melrinia.transport.secure;

import com.melrinia.codec.HexCodec;
import com.melrinia.security.gost.CryptoFactory;
import com.melrinia.security.gost.Mac;
import com.melrinia.security.rsa.RSAPrivate;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.security.SecureRandom;

public final class ServerTunnel {

    private final PollingInputStream input;
    private final EncryptingOutputStream output;

    public ServerTunnel(Socket socket, RSAPrivate key, SecureRandom random) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        OutputStream out = socket.getOutputStream();
        in.readFully(new byte[8]);
        byte[] sessionId = new byte[32];
        random.nextBytes(sessionId);
        // keeps the key block below the modulus, whose top bit is set
        sessionId[0] &= 0x7F;
        out.write(sessionId);
        out.flush();

        int size = (key.getModulus().bitLength() + 7) / 8;
        byte[] block = new byte[size];
        in.readFully(block);
        byte[] number = key.decrypt(block);
        byte[] keys = new byte[128];
        int n = Math.min(number.length, 128);
        System.arraycopy(number, number.length - n, keys, 128 - n, n);
        if (!HexCodec.regionEquals(keys, 0, sessionId, 0, 32)) {
            throw new HandshakeException("Bad key exchange block");
        }
        Mac mac = CryptoFactory.getInstance().getMacEngine();
        mac.init(slice(keys, 96));
        mac.update(keys, 0, 64);
        out.write(mac.doFinal(), 0, 4);
        mac.update(keys, 64, 64);
        out.write(mac.doFinal(), 0, 4);
        out.flush();

        DecryptingInputStream records = new DecryptingInputStream();
        records.setSource(in);
        records.initDecryptKey(slice(keys, 32));
        records.setMacKey(slice(keys, 96));
        input = new PollingInputStream(records);
        output = new EncryptingOutputStream();
        output.setTarget(out);
        output.initEncryptKey(slice(keys, 64));
        output.setMacKey(slice(keys, 96));
    }

    /** Clear data from the client. */
    public InputStream getInputStream() {
        return input;
    }

    /** Clear data to the client, sent as a record on flush. */
    public OutputStream getOutputStream() {
        return output;
    }

    private static byte[] slice(byte[] keys, int from) {
        byte[] key = new byte[32];
        System.arraycopy(keys, from, key, 0, 32);
        return key;
    }
}
