/*
 * Stand-in for a smart card (a device) in stubs.card.VirtualReader, answering the commands that the card
 * application remover sends through com.melrinia.security.scmodel.integra (CLA 00; 9000 on success).
 *
 * - The answer to reset has the form that Integra.isIntegraCard recognises; every channel is the one channel below.
 * - F5 00 06: the serial number. F1 (validate) and every other instruction: 6D00, the card holds no keys.
 * - A4 select: P1 08 by a path from the root (0000 is the root), P1 00 with P2 x0/x2 the first/next file of the
 *   current folder (next wraps round to the first; 6A82 in an empty folder), P1 20|SID the password key file of
 *   that SID. P2 04 answers the file's FCP, P2 0C nothing.
 * - CA 01 FF: the complex rules of the current file (tag the rule id, value its groups: count, SIDs, ...) or 6A83.
 * - 20 00 SID: compares the data with the password hash of the SID: 9000 (attempts back to their number), 63Cx
 *   with x attempts left, 6983 once none are left. A verified SID stays verified while the card is in.
 * - E4: deletes the file selected last, if its delete rule (access byte 3) holds: 00, a verified SID or a complex
 *   rule with one group of verified SIDs; else 6982.
 *
 * No card-side cryptography and no secure messaging: the card only compares what the host sends. The contents
 * come from a data file (see stubs/card-data/card.properties) and changes last while the program runs.
 */
package stubs.card;

import static com.melrinia.security.scmodel.utils.TLVCodec.fromHex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import javax.smartcardio.ATR;
import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;

public final class VirtualCard extends Card {

    private static final byte[] ATR_BYTES = {
        (byte) 0x3B, (byte) 0xDD, 0x00, 0x00, (byte) 0x80, (byte) 0xB1, (byte) 0xFE, 0x4D,
        0x1F, (byte) 0xC7, (byte) 0x80, 0x31, (byte) 0x80, 0x63, 0x01, 0x00,
        0x00, 0x73, (byte) 0xB3, 0x21, 0x1B, (byte) 0x81, 0x00, 0x00
    };

    private final byte[] serial;
    private final Folder root = new Folder(null, new byte[] {0x3F, 0x00}, null, 0);
    private final Map<Integer, PasswordFile> passwords = new HashMap<Integer, PasswordFile>();
    private final Set<Integer> verified = new HashSet<Integer>();
    private Folder current = root;
    private Folder folder = root;
    private int next;

    private final CardChannel channel = new CardChannel() {
        @Override
        public Card getCard() {
            return VirtualCard.this;
        }

        @Override
        public int getChannelNumber() {
            // Always 1 in this stub, unlike javax.smartcardio, where the basic channel is number
            // 0.
            return 1;
        }

        @Override
        public ResponseAPDU transmit(CommandAPDU command) {
            return new ResponseAPDU(process(command));
        }

        @Override
        public int transmit(ByteBuffer command, ByteBuffer response) {
            // Unsupported in this stub. In javax.smartcardio this form sends the command and
            // writes the answer into the response buffer.
            throw new UnsupportedOperationException();
        }

        // Does nothing in this stub, unlike javax.smartcardio, where closing the basic channel
        // throws IllegalStateException.
        @Override
        public void close() {
        }
    };

    /**
     * Reads the card's contents: serial=hex, sid.SID=hash attempts, app.FID=AID-type AID-name delete-rule,
     * rule.FID.ID=SID SID | SID ... (all numbers in hex).
     */
    public VirtualCard(Path data) throws IOException {
        Properties props = new Properties();
        try (Reader in = Files.newBufferedReader(data, StandardCharsets.UTF_8)) {
            props.load(in);
        }
        serial = fromHex(props.getProperty("serial"));
        // Sorted, so every app.* comes before the rule.* that names it.
        for (String name : new TreeSet<String>(props.stringPropertyNames())) {
            String[] key = name.split("\\.");
            String[] value = props.getProperty(name).trim().split("\\s+");
            if (key[0].equals("sid")) {
                passwords.put(Integer.parseInt(key[1], 16),
                        new PasswordFile(fromHex(value[0]), Integer.parseInt(value[1])));
            } else if (key[0].equals("app")) {
                byte[] aid = ("?" + value[1]).getBytes(StandardCharsets.US_ASCII);
                aid[0] = (byte) (Character.digit(value[0].charAt(0), 16) << 4);
                root.files.add(new Folder(root, fromHex(key[1]), aid, Integer.parseInt(value[2], 16)));
            } else if (key[0].equals("rule")) {
                ByteArrayOutputStream groups = new ByteArrayOutputStream();
                for (String group : props.getProperty(name).split("\\|")) {
                    byte[] sids = fromHex(group.replaceAll("\\s+", ""));
                    groups.write(sids.length);
                    groups.write(sids, 0, sids.length);
                }
                root.child(fromHex(key[1])).rules.put(Integer.parseInt(key[2], 16), groups.toByteArray());
            }
        }
    }

    private synchronized byte[] process(CommandAPDU command) {
        int p1 = command.getP1();
        int p2 = command.getP2();
        switch (command.getINS()) {
            case 0xF5:
                return p1 == 0 && p2 == 6 ? answer(serial) : status(0x6A86);
            case 0xA4:
                return select(p1, p2, command.getData());
            case 0xCA:
                if (p1 != 1) {
                    return status(0x6A86);
                }
                ByteArrayOutputStream rules = new ByteArrayOutputStream();
                for (Map.Entry<Integer, byte[]> rule : current.rules.entrySet()) {
                    tlv(rules, rule.getKey(), rule.getValue());
                }
                return rules.size() == 0 ? status(0x6A83) : answer(rules.toByteArray());
            case 0x20:
                return verify(p2, command.getData());
            case 0xE4:
                if (current == root) {
                    return status(0x6985);
                }
                if (!allowed(current)) {
                    return status(0x6982);
                }
                current.parent.files.remove(current);
                current = folder = current.parent;
                next = 0;
                return status(0x9000);
            default:
                return status(0x6D00);
        }
    }

    private byte[] select(int p1, int p2, byte[] data) {
        byte[] fcp;
        if ((p1 & 0xE0) == 0x20) {
            PasswordFile password = passwords.get(p1 & 0x1F);
            if (password == null) {
                return status(0x6A82);
            }
            fcp = password.fcp(p1 & 0x1F);
        } else if (p1 == 0x08) {
            Folder found = root;
            if (!Arrays.equals(data, new byte[2])) {
                for (int i = 0; found != null && i < data.length; i += 2) {
                    found = found.child(Arrays.copyOfRange(data, i, i + 2));
                }
            }
            if (found == null) {
                return status(0x6A82);
            }
            current = folder = found;
            next = 0;
            fcp = found.fcp();
        } else if (p1 == 0 && ((p2 & 3) == 0 || (p2 & 3) == 2)) {
            if (folder.files.isEmpty()) {
                return status(0x6A82);
            }
            next = (p2 & 3) == 0 ? 0 : next % folder.files.size();
            current = folder.files.get(next++);
            fcp = current.fcp();
        } else {
            return status(0x6A86);
        }
        return (p2 & 0x0C) == 0x0C ? status(0x9000) : answer(fcp);
    }

    private byte[] verify(int sid, byte[] hash) {
        PasswordFile password = passwords.get(sid);
        if (password == null) {
            return status(0x6A88);
        }
        if (password.attempts == 0) {
            return status(0x6983);
        }
        if (!Arrays.equals(password.hash, hash)) {
            return status(0x63C0 | --password.attempts);
        }
        password.attempts = password.maxAttempts;
        verified.add(sid);
        return status(0x9000);
    }

    private boolean allowed(Folder file) {
        if (file.deleteRule == 0 || verified.contains(file.deleteRule)) {
            return true;
        }
        byte[] groups = file.rules.get(file.deleteRule);
        for (int i = 0; groups != null && i < groups.length; i += groups[i] + 1) {
            boolean all = true;
            for (int j = 1; j <= groups[i]; j++) {
                all &= verified.contains((int) groups[i + j]);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    /** A folder (DF) of the card: the root or an application. */
    private static final class Folder {
        final Folder parent;
        final byte[] fid;
        final byte[] aid;
        final int deleteRule;
        final List<Folder> files = new ArrayList<Folder>();
        final Map<Integer, byte[]> rules = new LinkedHashMap<Integer, byte[]>();

        Folder(Folder parent, byte[] fid, byte[] aid, int deleteRule) {
            this.parent = parent;
            this.fid = fid;
            this.aid = aid;
            this.deleteRule = deleteRule;
        }

        Folder child(byte[] fid) {
            for (Folder file : files) {
                if (Arrays.equals(file.fid, fid)) {
                    return file;
                }
            }
            return null;
        }

        byte[] fcp() {
            return VirtualCard.fcp(0x78, fid, aid, deleteRule, null);
        }
    }

    /** A password key file: the hash of its password and its attempts. */
    private static final class PasswordFile {
        final byte[] hash;
        final int maxAttempts;
        int attempts;

        PasswordFile(byte[] hash, int attempts) {
            this.hash = hash;
            this.maxAttempts = this.attempts = attempts;
        }

        byte[] fcp(int sid) {
            ByteArrayOutputStream props = new ByteArrayOutputStream();
            tlv(props, 0x80, new byte[] {0x00});
            tlv(props, 0x82, new byte[] {(byte) sid});
            tlv(props, 0x83, new byte[] {(byte) attempts});
            tlv(props, 0x86, new byte[] {0x00});
            return VirtualCard.fcp(0x51, null, null, 0, props.toByteArray());
        }
    }

    private static byte[] fcp(int type, byte[] fid, byte[] aid, int deleteRule, byte[] keyProps) {
        ByteArrayOutputStream value = new ByteArrayOutputStream();
        tlv(value, 0x82, new byte[] {(byte) type});
        if (fid != null) {
            tlv(value, 0x83, fid);
        }
        if (aid != null) {
            tlv(value, 0x84, aid);
        }
        tlv(value, 0x86, new byte[] {0, 0, 0, (byte) deleteRule, 0, 0, 0, 0});
        tlv(value, 0x8A, new byte[] {0x05});
        if (keyProps != null) {
            tlv(value, 0xA5, keyProps);
        }
        ByteArrayOutputStream fcp = new ByteArrayOutputStream();
        tlv(fcp, 0x62, value.toByteArray());
        return fcp.toByteArray();
    }

    private static void tlv(ByteArrayOutputStream out, int tag, byte[] value) {
        out.write(tag);
        out.write(value.length);
        out.write(value, 0, value.length);
    }

    private static byte[] answer(byte[] data) {
        byte[] response = Arrays.copyOf(data, data.length + 2);
        response[data.length] = (byte) 0x90;
        return response;
    }

    private static byte[] status(int sw) {
        return new byte[] {(byte) (sw >> 8), (byte) sw};
    }

    @Override
    public ATR getATR() {
        return new ATR(ATR_BYTES);
    }

    @Override
    public String getProtocol() {
        return "T=1";
    }

    @Override
    public CardChannel getBasicChannel() {
        return channel;
    }

    @Override
    public CardChannel openLogicalChannel() {
        // Gives back the basic channel in this stub, unlike javax.smartcardio, which opens a new
        // logical channel.
        return channel;
    }

    /**
     * Both exclusive calls do nothing here. In javax.smartcardio they take and release exclusive
     * use of the card.
     */
    @Override
    public void beginExclusive() {
    }

    @Override
    public void endExclusive() {
    }

    @Override
    public byte[] transmitControlCommand(int controlCode, byte[] command) {
        throw new UnsupportedOperationException();
    }

    /**
     * Does nothing in this stub, so the card and its channel stay usable. In javax.smartcardio the
     * card is disconnected.
     */
    @Override
    public void disconnect(boolean reset) {
    }
}
