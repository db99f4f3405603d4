/*
 * Provides a base for a smart card connection that sends APDU commands and keeps track of which
 * physical card is attached. Subclasses supply connect, disconnect, transmitAPDUCommand and
 * getName. This class adds lazy opening, a check of the card's identity by its serial data,
 * status-word handling and one reconnect attempt. Each command first makes sure a card is
 * connected, opening one if needed. It then sends the command and follows the ISO 7816 status
 * words 61xx and 6Cxx with a second exchange. On the first open the card's serial data is stored,
 * and later opens refuse a card whose serial differs.
 */
package com.melrinia.security.gost;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Arrays;

/**
 * CardChannel provides method for direct operations with card (apdu commands)
 */

abstract class CardChannel {

    /**
     * Listeners get "token.present" (false to true) when checkCardPresent opens a channel that was
     * closed.
     */
    private PropertyChangeSupport changeSupport
        = new PropertyChangeSupport(this);

    /**
     * Read on the first successful open and kept after close, so that a later open can confirm the
     * same card is still inserted.
     */
    private byte[] serialData;

    private boolean isConnected;

    /**
     * Only OK_CODE1 is compared with the full status word. The other three codes are compared with
     * SW1 alone.
     */
    protected static final int OK_CODE1 = 0x9000;
    protected static final int OK_CODE2 = 0x61;
    protected static final int OK_CODE3 = 0x6C;
    protected static final int OK_CODE4 = 0x3C;

    /**
     * Used by the kernel to construct a new card channel
     */
    protected CardChannel() {}

    /**
     * Returns a unique token serial data
     * 
     * @return unique token serial data
     * 
     * @throws SmartCardException if physical card 
     *         is unavailable at that moment
     */

    public byte[] getSerialData() throws SmartCardException {
        // This method does not open the card. While the channel is closed it throws "0001" even if
        // serial data was read earlier.
        if (isConnected) {
            return serialData;
        }
        throw new SmartCardException("0001");
    }

    public void addPropertyChangeListener(PropertyChangeListener listener){
        changeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener){
        changeSupport.removePropertyChangeListener(listener);
    }

    private void checkCardPresent() throws SmartCardException{
        if (!isConnected) {
            open();
            // open returns quietly when connect() reports false, so isConnected must be checked
            // again here.
            if (!isConnected) {
                // If no card was ever identified, serialData is null here and getTokenName falls
                // back to the channel name.
                throw new SmartCardException("0002",
                        new Object[] {getTokenName(serialData)});
            }
            changeSupport.firePropertyChange("token.present", false, true);
        }
    }

    private String getTokenName(byte[] serialBytes) {
        // serialBytes is null only until a serial has been read from a card.
        if (serialBytes == null) {
            return getName();
        }
        byte[] serial = new byte[7];
        // Takes the first 7 bytes, so the serial data must be at least 7 bytes long.
        System.arraycopy(serialBytes, 0, serial, 0, 7);
        return MultiSoftToolkit.formatTokenName(getName(), serial);
    }

    void open() throws SmartCardException{
        if (connect()) {
            // This flag must be set before the serial is read, because the serial read goes
            // through executeCommand and checkCardPresent, which would otherwise call open again.
            isConnected = true;
            try {
                if (serialData == null) {
                    setSerialData();
                } else {
                    // On a reopen, the serial is compared instead of replaced, so a card swapped
                    // while the channel was closed is detected.
                    checkSerialData();
                }
            } catch (SmartCardException ex) {
                // A failure while closing is dropped so that the original identity or transfer
                // error is the one the caller sees.
                try{
                    close();
                } catch (SmartCardException ignoreException) {}
                throw ex;
            }
        }
    }

    protected abstract boolean connect() throws SmartCardException;

    void close() throws SmartCardException {
        if (isConnected) {
            try {
                disconnect();
            } finally {
                // The channel is marked closed even when disconnect throws, so a later command
                // will try to open it again.
                isConnected = false;
            }
        }
    }

    protected abstract void disconnect() throws SmartCardException;

    private void setSerialData() throws SmartCardException {
        serialData = getSerialData(false);
    }

    private void checkSerialData() throws SmartCardException {
        byte[] serialData = getSerialData(true);
        // A different serial means another card is in the reader. The error "0002" names that new
        // card.
        if (!Arrays.equals(this.serialData, serialData)) {
            throw new SmartCardException("0002",
                    new Object[] {getTokenName(serialData)});
        }
    }

    private byte[] getSerialData(boolean tryRestore) throws SmartCardException {
        // checkSerialData passes tryRestore as true. This stops a failed serial read during a
        // reconnect from starting another reconnect, which would reopen and check again without
        // end.
        return executeCommand(
                new CommandAPDU(0x80, 0xFE, 6, 0), -1, tryRestore).getData();
    }

    /**
     * Read once, when the class loads, from the system property show.commands. Any letter case of
     * "true" turns on logging of each command and response to standard output.
     */
    private static final boolean SHOW_DEBUG =
        System.getProperty("show.commands", "false").equalsIgnoreCase("true");

    ResponseAPDU executeCommand(CommandAPDU command)
        throws SmartCardException {
        // -1 matches no status word, so only the standard OK codes are accepted.
        return executeCommand(command, -1, false);
    }

    ResponseAPDU executeCommand(CommandAPDU command, int ignoreError) 
        throws SmartCardException {
        return executeCommand(command, ignoreError, false);
    }

    private ResponseAPDU executeCommand(CommandAPDU command,
            int ignoreError,
            boolean tryRestore)
        throws SmartCardException {
        checkCardPresent();

        try {
            ResponseAPDU response;
            response = executeAPDUCommand(command, ignoreError);
            // For example, SW 6110 sends GET RESPONSE (00 C0) with Le 0x10 to fetch the 16 waiting
            // bytes.
            if (response.getSW1() == OK_CODE2) {
                int length = response.getSW2();
                return executeAPDUCommand(
                        new CommandAPDU(0x00, 0xC0, 0, 0, length),
                        ignoreError);
            } else
                if(response.getSW1() == OK_CODE3) {
                    // 6Cxx: the same command is sent again with its header and data unchanged and
                    // Le set to SW2.
                    command = new CommandAPDU(
                        command.getCLA(),
                        command.getINS(),
                        command.getP1(),
                        command.getP2(),
                        command.getData(),
                        response.getSW2());
                    return executeAPDUCommand(command, ignoreError);
                } else
                    return response;
        } catch (SmartCardException ex){
            // Card status errors pass through unchanged. Only other exceptions, such as transport
            // failures, reach the reconnect handling below.
            throw ex;
        } catch (Exception ex) {
            if (isConnected) {
                close();
                // After a transport failure, if a card had been identified and this is not already
                // a retry, the command is retried once. That retry reopens through
                // checkCardPresent, and the reopen verifies the serial.
                if (!tryRestore && serialData != null) {
                    return executeCommand(command, ignoreError, true);
                } 
                // Reconnecting is not possible at this point, so the failure is reported as "0000"
                // with the original exception as its cause.
                throw new SmartCardException("0000", ex);
            }
            // The channel was already closed when the failure happened, so the card is reported as
            // missing.
            throw new SmartCardException("0002",
                    new Object[] {getTokenName(serialData)});
        }
    }

    private ResponseAPDU
        executeAPDUCommand(CommandAPDU command, int ignoreError)
        throws SmartCardException {

        if (SHOW_DEBUG) {
            System.out.println(
                    "" + command + " ?"
                    + Integer.toHexString(command.getCLA()) + ':'
                    + Integer.toHexString(command.getINS()) + ":"
                    + Integer.toHexString(command.getP1()) + ":"
                    + Integer.toHexString(command.getP2())
                    + " data=" + MultiSoftToolkit.bytesToHex(command.getData())
                    );
        }

        ResponseAPDU response = transmitAPDUCommand(command);

        if (SHOW_DEBUG) {
            System.out.println("" + response
                    + " data=" + MultiSoftToolkit.bytesToHex(response.getData()));
        }

        // The response is accepted if the status word is exactly 9000 or equals ignoreError, or if
        // SW1 is 61, 6C or 3C. Otherwise the status word in uppercase hex becomes the error code;
        // for example, 0x6A82 gives "6A82".
        if (response.getSW() != OK_CODE1
         && response.getSW1() != OK_CODE2
         && response.getSW1() != OK_CODE3
         && response.getSW1() != OK_CODE4
         && response.getSW() != ignoreError) {
            throw new SmartCardException(
                Integer.toHexString(response.getSW()).toUpperCase());
        }
        return response;
    }

    protected abstract ResponseAPDU transmitAPDUCommand(CommandAPDU command);

    protected abstract String getName();
}
