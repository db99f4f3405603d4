/*
 * Represents one card of this family over a logical channel. The constructor opens the channel,
 * puts an APDU provider on it, and builds the service provider, crypto engine and file system on
 * top of that provider. It also caches the serial and validation structure read through the
 * service provider. Callers reach the card through the getters for these collaborators, and this
 * object keeps a flag for each numbered secret that has been verified. The static isIntegraCard
 * check compares a card's ATR with two masked patterns and needs no instance.
 */
package com.melrinia.security.scmodel.integra;

import com.melrinia.security.scmodel.SmartCard;
import com.melrinia.security.scmodel.SmartCardException;
import com.melrinia.security.scmodel.SmartCardFileSystem;

import java.util.Arrays;

import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;

public class Integra extends SmartCard {

    /**
     * Expected ATR for the 24-byte form. It is compared only after masking with atrMask1, so
     * positions where the mask is zero may hold any value.
     */
    private static final byte[] atrPattern1 = new byte[] {
        (byte)0x3B, (byte)0xDD, (byte)0x00, (byte)0x00,
        (byte)0x80, (byte)0xB1, (byte)0xFE, (byte)0x4D,
        (byte)0x1F, (byte)0xC7, (byte)0x80, (byte)0x31,
        (byte)0x80, (byte)0x63, (byte)0x01, (byte)0x00,
        (byte)0x00, (byte)0x73, (byte)0xB3, (byte)0x21,
        (byte)0x1B, (byte)0x81, (byte)0x00, (byte)0x00
    };

    private static final byte[] atrPattern2 = new byte[] {
        (byte)0x3B, (byte)0xDD, (byte)0x00, (byte)0x00,
        (byte)0x80, (byte)0x10, (byte)0xFE, (byte)0x80,
        (byte)0x31, (byte)0x80, (byte)0x63, (byte)0x01,
        (byte)0x00, (byte)0x00, (byte)0x73, (byte)0xb3,
        (byte)0x21, (byte)0x1b, (byte)0x81, (byte)0x00
    };

    /**
     * Zero bytes mark ATR positions that isIntegraCard ignores. Each mask must be as long as its
     * pattern, because the masking loop walks the whole ATR once its length has matched the
     * pattern.
     */
    private static final byte[] atrMask1 = new byte[] {
        (byte)0xff, (byte)0xff, (byte)0x00, (byte)0x00,
        (byte)0xff, (byte)0xff, (byte)0xff, (byte)0xff,
        (byte)0xff, (byte)0xff, (byte)0xff, (byte)0xff,
        (byte)0xff, (byte)0xff, (byte)0xff, (byte)0x00,
        (byte)0x00, (byte)0xff, (byte)0xff, (byte)0xff,
        (byte)0xff, (byte)0xff, (byte)0x00, (byte)0x00
    };

    private static final byte[] atrMask2 = new byte[] {
        (byte)0xff, (byte)0xff, (byte)0x00, (byte)0x00,
        (byte)0xff, (byte)0xff, (byte)0xff, (byte)0xff,
        (byte)0xff, (byte)0xff, (byte)0xff, (byte)0xff,
        (byte)0x00, (byte)0x00, (byte)0xff, (byte)0xff,
        (byte)0xff, (byte)0xff, (byte)0xff, (byte)0x00
    };

    /**
     * Secret numbers run from 0 to SECRETS_COUNT inclusive, because the flag array has
     * SECRETS_COUNT + 1 slots.
     */
    public static final int SECRETS_COUNT = 30;

    private IntegraFileSystem fileSystem;
    private IntegraAPDUProvider apduProvider;
    private IntegraServiceProvider serviceProvider;
    private IntegraCryptoEngine cryptoEngine;
    private final String serial;

    /**
     * Field initializers run after super(terminal, card) returns and before the constructor body,
     * so the providers built below get an already opened logical channel.
     */
    private CardChannel channel = openChannel();
    private boolean[] secretVerified;
    private final IntegraValidateStruct validateStruct;

    public Integra(CardTerminal terminal, Card card) throws CardException, SmartCardException {
        super(terminal, card);

        // Order matters here: the APDU provider needs the channel, the service provider sends its
        // commands through that provider, and the source name is set from the card serial before
        // the crypto engine and file system are created.
        this.apduProvider = new IntegraAPDUProvider(this.channel);
        this.serviceProvider = new IntegraServiceProvider(this.apduProvider);

        this.apduProvider.setSourceName( this.serviceProvider.getSerial() );
        this.cryptoEngine = new IntegraCryptoEngine(this.apduProvider);

        // The file system receives this before serial, validateStruct and secretVerified are
        // assigned, so any call from its constructor back into those getters would see them unset.
        this.fileSystem = new IntegraFileSystem(this);
        this.validateStruct = this.serviceProvider.getValidateStruct();
        this.serial = this.serviceProvider.getSerial();
        this.secretVerified = new boolean[SECRETS_COUNT + 1];
        Arrays.fill( secretVerified, false );
    }

    @Override
    public CardChannel openChannel() throws CardException {
        // Each call opens a new logical channel; the providers use only the one stored in the
        // field during construction.
        return getCard().openLogicalChannel();
    }

    @Override
    public CardChannel getChannel() {
        return this.channel;
    }

    @Override
    public void closeChannel() {
        // Any exception while closing is swallowed, so callers get no sign that the close failed.
        try {
            this.channel.close();
        } catch (Exception ex) {
            // do nothing
        }
    }

    public String getUniqueID() {
        return this.serial;
    }

    public void disconnect() {
        try {
            // Passing true asks javax.smartcardio to reset the card on disconnect; a CardException
            // is ignored.
            getCard().disconnect(true);
        } catch (CardException ex) {
            // do nothing
        }
    }

    public SmartCardFileSystem getFileSystem() {
        return this.fileSystem;
    }

    public String toString() {
        String name = this.getTerminalName();
        // Keeps the second space-separated word of the terminal name, or the only word if there is
        // one. For example, "Vendor Reader 0" gives "Vendor Reader 0" -> "Reader" and the text
        // "Reader (serial)".
        if ((name != null) && (name != "")) {
            String[] parts = name.split(" +");
            if (parts.length >= 2) {
                name = parts[1];
            } else if (parts.length == 1) {
                name = parts[0];
            } else {
                name = "";
            }
        }
        
        StringBuffer out = new StringBuffer();
        out.append(name + " ");
        out.append('(');
        out.append(this.getUniqueID());
        out.append(')');
        return out.toString();
    }

    public static boolean isIntegraCard(Card card) {
        if (card != null) {
            // Returns false for a null card. The ATR length picks which pattern applies: 24 bytes
            // for the first, 20 for the second. Each byte is ANDed with the mask before
            // Arrays.equals compares the result with the pattern.
            byte[] atr = card.getATR().getBytes();
            byte[] atrBuf = new byte[atr.length];

            if (atr.length == Integra.atrPattern1.length) {
                for (int i = 0; i < atrBuf.length; i++) {
                    atrBuf[i] = (byte)(atr[i] & Integra.atrMask1[i]);
                }
                if (Arrays.equals(atrBuf, Integra.atrPattern1)) {
                    return true;
                }
            }
            if (atr.length == Integra.atrPattern2.length) {
                for (int i = 0; i < atrBuf.length; i++) {
                    atrBuf[i] = (byte)(atr[i] & Integra.atrMask2[i]);
                }
                if (Arrays.equals(atrBuf, Integra.atrPattern2)) {
                    return true;
                }
            }
        }
        return false;
    }

    public IntegraServiceProvider getServiceProvider() {
        return this.serviceProvider;
    }

    public IntegraCryptoEngine getCryptoEngine() {
        return this.cryptoEngine;
    }

    public IntegraAPDUProvider getAPDUProvider() {
        return this.apduProvider;
    }

    /**
     * Valid numbers are 0 to SECRETS_COUNT; any other number throws
     * ArrayIndexOutOfBoundsException. Flags start false and exist only in this object, so a new
     * instance treats every secret as unverified.
     */
    public boolean isSecretVerified(int number) {
        return this.secretVerified[number];
    }

    public void setSecretVerified(int number) {
        this.secretVerified[number] = true;
    }

    public void resetSecretVerified(int number) {
        this.secretVerified[number] = false;
    }

    public IntegraValidateStruct getValidateStructure() {
        return this.validateStruct;
    }
}
