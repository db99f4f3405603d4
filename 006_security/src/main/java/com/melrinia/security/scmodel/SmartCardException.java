/*
 * Turns a two-byte card status word into an exception with a readable message. The constructor
 * normalizes the word so that families with a variable low part map to one code, while getSW keeps
 * the raw word. A CardException from the transport is reported as CONNECTION_ERROR. Callers branch
 * on getCode, as SmartCardFile.list does for FILE_NOT_FOUND.
 */
package com.melrinia.security.scmodel;

import com.melrinia.security.scmodel.utils.TLVCodec;

import javax.smartcardio.CardException;

public class SmartCardException extends Exception {

    /**
     * Normalized status word, set by the constructor from statusWord.
     */
    private int code;
    /**
     * INS byte of the failed command; null unless the two-argument constructor set it.
     */
    private Byte instruction;
    private int statusWord;
    /**
     * OK has no case in message, so an exception built from it reads "Unsupported error".
     * CONNECTION_ERROR is used for transport failures rather than a card reply.
     */
    public final static int OK = 0x9000;
    public final static int LE_LESS = 0x6100;
    public final static int LE_GREATER = 0x9100;
    public final static int WARNING = 0x6200;
    public final static int END_OF_FILE = 0x6282;
    public final static int FILE_DEACTIVATED = 0x6283;
    public final static int FILE_BLOCKED = 0x6285;
    public final static int RETRY_COUNTER = 0x63C0;
    public final static int EXECUTING_ERROR = 0x6400;
    public final static int MEMORY_BROKEN = 0x6581;
    public final static int CHANNEL_NOT_SUPPORTED = 0x6881;
    public final static int COMMAND_PROHIBITED = 0x6900;
    public final static int COMMAND_NOT_MATCH_FILE = 0x6981;
    public final static int SECURITY_NOT_SATISFIED = 0x6982;
    public final static int CONDITIONS_NOT_SATISFIED = 0x6985;
    public final static int INCORRECT_SM_DATA = 0x6988;
    public final static int INCORRECT_DATA = 0x6A80;
    public final static int FILE_NOT_FOUND = 0x6A82;
    public final static int RECORD_NOT_FOUND = 0x6A83;
    public final static int NOT_ENOUGH_MEMORY = 0x6A84;
    public final static int BAD_TLV = 0x6A85;
    public final static int INCORRECT_P1_P2 = 0x6A86;
    public final static int FILE_ALREADY_EXIST = 0x6A89;
    public final static int AID_ALREADY_EXIST = 0x6A8A;
    public final static int COMMAND_NOT_SUPPORTED = 0x6D00;
    public final static int CLASS_NOT_SUPPORTED = 0x6E00;
    public final static int UNKNOWN_ERROR = 0x6F00;
    public final static int CONNECTION_ERROR = 0xFFFF;


    /**
     * Picks text by the normalized code and appends that code in hex through TLVCodec, except for
     * connection errors. Example: 0x63C3 normalizes to 0x63C0, giving the retry-counter text with
     * 63C0 as the code rather than the raw word.
     */
    private static String message(int swCod) {
        String mes;
        int modifiedCode = normalizeCode(swCod);
        switch (modifiedCode) {
            case LE_LESS: mes = "LE less"; break;
            case WARNING: mes = "Warning"; break;
            case END_OF_FILE: mes = "End of file"; break;
            case FILE_DEACTIVATED: mes = "File deactivated"; break;
            case FILE_BLOCKED: mes = "File blocked"; break;
            case RETRY_COUNTER: mes = "Retry counter"; break;
            case EXECUTING_ERROR: mes = "Executing error"; break;
            case MEMORY_BROKEN: mes = "Memory broken"; break;
            case CHANNEL_NOT_SUPPORTED: mes = "Channel not supported"; break;
            case COMMAND_PROHIBITED: mes = "Command prohibited"; break;
            case COMMAND_NOT_MATCH_FILE: mes = "Command not match file"; break;
            case SECURITY_NOT_SATISFIED: mes = "Security not satisfied"; break;
            case CONDITIONS_NOT_SATISFIED: mes = "Conditions not satisfied"; break;
            case INCORRECT_SM_DATA: mes = "Error in data during secure messaging"; break;
            case INCORRECT_DATA: mes = "Incorrect data"; break;
            case FILE_NOT_FOUND: mes = "File not found"; break;
            case RECORD_NOT_FOUND: mes = "Record not found"; break;
            case NOT_ENOUGH_MEMORY: mes = "Not enough memory"; break;
            case BAD_TLV: mes = "Broken TLV"; break;
            case INCORRECT_P1_P2: mes = "Incorrect P1 or P2"; break;
            case FILE_ALREADY_EXIST: mes = "File already exist"; break;
            case AID_ALREADY_EXIST: mes = "AID already exist"; break;
            case LE_GREATER: mes = "Le greater"; break;
            case COMMAND_NOT_SUPPORTED: mes = "Command not supported"; break;
            case CLASS_NOT_SUPPORTED: mes = "Class not supported"; break;
            case UNKNOWN_ERROR: mes = "Unknown error"; break;
            case CONNECTION_ERROR: mes = "Connection error"; break;
            default: mes = "Unsupported error";
        }
        // Unlisted words fall to the default text but still show their code, so the raw value is
        // not lost from the message.
        if (modifiedCode != CONNECTION_ERROR) mes += " (error code: 0x" + TLVCodec.toHex(TLVCodec.toTwoBytes(modifiedCode, 2)) + ")";
        return mes;
    }

    /**
     * Masks out the variable low bits. 0x63Cx keeps all but its low nibble, and 0x61xx and 0x91xx
     * keep only the high byte. Example: 0x6110 & 0xFF00 = 0x6100, so the result is LE_LESS. Other
     * words pass through unchanged.
     */
    private static int normalizeCode(int swCod) {
        int modifiedCode;
        if ((swCod & 0xFFF0) == RETRY_COUNTER) modifiedCode = RETRY_COUNTER;
        else if ((swCod & 0xFF00) == LE_LESS) modifiedCode = LE_LESS;
        else if ((swCod & 0xFF00) == LE_GREATER) modifiedCode = LE_GREATER;
        else modifiedCode = swCod;
        return modifiedCode;
    }

    public SmartCardException(int statusWord) {
        // The super call must come first, so message normalizes the word itself before the fields
        // are set.
        super(message(statusWord));
        this.statusWord = statusWord;
        code = normalizeCode(statusWord);
    }

    public SmartCardException(Byte ins, int statusWord) {
        this(statusWord);
        this.instruction = ins;
    }

    /**
     * The CardException's details are not kept; only CONNECTION_ERROR is recorded, and its message
     * has no hex suffix.
     */
    public SmartCardException(CardException ce) {
        this(CONNECTION_ERROR);
    }

    public int getCode() {
        return code;
    }

    public int getSW() {
        return statusWord;
    }

    public Byte getINS() {
        return instruction;
    }
}
