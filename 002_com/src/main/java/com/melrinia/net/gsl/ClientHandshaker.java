/*
 * Runs the client half of a four-step key exchange over the inherited streams, driven by the
 * inherited state field. doHandshake calls sendMessages and receiveMessages alternately, and each
 * call acts on the current state and advances it, so state must be 1 at the start. The steps are:
 * send the time (1 to 2), read a 32-byte session ID (2 to 3), send the RSA-encrypted key block (3
 * to 4), then read and check an 8-byte MAC reply. The key block is kept in a field because that
 * last check recomputes MACs over it.
 */
package com.melrinia.net.gsl;

import com.melrinia.security.gost.CryptoFactory;
import com.melrinia.security.gost.Mac;
import com.melrinia.security.gost.RndGen;
import com.melrinia.security.rsa.RSAPublic;
import com.melrinia.util.Utils;

import java.io.EOFException;
import java.io.IOException;

// Client side of the GSL handshake.

class ClientHandshaker extends Handshaker {
	
    /**
     * Session ID, encKey, decKey and hashKey, 32 bytes each at offsets 0, 32, 64 and 96; built in
     * state 3 and read again in state 4.
     */
    private byte[] keys;

    /**
     * Constructs new <code>ClientHandshaker</code> object.
     */

    public ClientHandshaker() {
    }

    /**
     * Override of the inherited class method. Performs handshake depending
     * on client role and actual state of protocol.
     * 
     * @throws IOException if handshake failed for some reason
     */
    
    protected void doHandshake() throws IOException {
        
	    sendMessages();
	    	    
	    receiveMessages();
	    
	    sendMessages();
	    
	    receiveMessages();
	}

    private void sendMessages() throws IOException {
	    switch(state) {
	        case 1: {
			    // Client hello: current time, big-endian.
			    long t0 = System.currentTimeMillis();
			    byte[] t = new byte[8];
			    // Shifting by 56 down to 0 puts the most significant byte first, so t0 =
			    // 0x0102030405060708 is sent as the bytes 01 through 08 in that order.
			    t[0] = (byte) (t0 >> 56);
			    t[1] = (byte) (t0 >> 48);
			    t[2] = (byte) (t0 >> 40);
			    t[3] = (byte) (t0 >> 32);
			    t[4] = (byte) (t0 >> 24);
			    t[5] = (byte) (t0 >> 16);
			    t[6] = (byte) (t0 >> 8);
			    t[7] = (byte) t0;
			    
			    os.write(t);
				os.flush();
				state = 2;
				break;
			}
				
            case 3: {

                RndGen rndGen = context.getRandomGenerator();
				
				// Prepare keys for symmetrical encryption.
			    encKey = new byte[32];
			    rndGen.nextBytes(encKey);
			    decKey = new byte[32];
			    rndGen.nextBytes(decKey);
			    hashKey = new byte[32];
			    rndGen.nextBytes(hashKey);
							
				keys = new byte[128];
				System.arraycopy(sessionID, 0, keys, 0, 32);
				System.arraycopy(encKey, 0, keys, 32, 32);
				System.arraycopy(decKey, 0, keys, 64, 32);
				System.arraycopy(hashKey, 0, keys, 96, 32);
				
				RSAPublic verifier = context.getPublicKey();
				os.write(verifier.encrypt(keys));
				os.flush();
				state = 4;
				break;
			}
				
		    default:
		        throw new GSLException("Invalid handshake state: " + state);
		}
	}

    private void receiveMessages() throws IOException {
	    switch(state) {
	        case 2: {
		        sessionID = new byte[32];
		        int bytesCount = 0, bytesRead = 0;
		        try {
			        for (bytesCount = 0; bytesCount < 32; bytesCount += bytesRead) {
			            if ((bytesRead = is.read(sessionID, bytesCount, 32 - bytesCount)) < 0)
			                throw new GSLException("Receive session ID. Expected 32 bytes but received " + bytesCount);
				    }
				} catch(IOException e) {
				    // The GSLException thrown above is itself an IOException, so a stream that
				    // ends early also lands here and is rethrown as an EOFException carrying that
				    // message.
				    throw new EOFException("SERVER_HELLO: GSL host closed connection. Root cause: " + e);
				}
				
				state = 3;
				break;
			}
				
		    case 4: {
		        byte mac[] = new byte[8];
				int macCount = 0, macRead = 0;

			    try {
			        for (macCount =0; macCount < 8; macCount += macRead) {
			            if ((macRead = is.read(mac, macCount, 8 - macCount)) < 0)
			                throw new GSLException("Receive handshake result. Expected 8 bytes but received " + macCount);
				    }
				} catch (IOException e) {
					throw new EOFException("FINISH: GSL host closed connection. Root cause: " + e);
			    }
				
			    Mac macEngine = CryptoFactory.getInstance().getMacEngine();
				macEngine.init(hashKey);
				// MAC1 is keyed with hashKey and covers bytes 0 to 63 (session ID and encKey);
				// only the first 4 bytes of the result are compared with mac[0..3].
				macEngine.update(keys, 0, 64);
				byte sk[] = macEngine.doFinal();
				if (!Utils.equalsBlock(sk, 0, mac, 0, 4)) {
					socket.close();
					throw new GSLException("FINISH: Bad MAC1 received");
				}
				
				// MAC2 uses the same engine over bytes 64 to 127 (decKey and hashKey), and its
				// first 4 bytes must equal mac[4..7].
				macEngine.update(keys, 64, 64);
				sk = macEngine.doFinal();
				if (!Utils.equalsBlock(sk, 0, mac, 4, 4)) {
					socket.close();
					throw new GSLException("FINISH: Bad MAC2 received");
				}
				break;
			}
				
		    default:
		        throw new GSLException("Invalid handshake state: " + state);
		}
    }
}
