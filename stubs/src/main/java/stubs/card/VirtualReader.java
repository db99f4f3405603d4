/*
 * Stand-in for a smart-card reader (a device), for the card application remover
 * (com.melrinia.security.formatter.ui.MainForm), which finds its cards through javax.smartcardio.
 *
 * - One reader, "Virtual Integra 0", that always holds one card: a stubs.card.VirtualCard described by a data file
 *   (stubs/card-data/card.properties is a sample).
 * - install registers a security provider whose TerminalFactory type "VirtualCard" lists that reader, and makes it
 *   the default type. The JDK reads the system property javax.smartcardio.TerminalFactory.DefaultType once, when
 *   TerminalFactory is first loaded, so install must come before anything uses javax.smartcardio.
 *
 * Start: java --add-modules java.smartcardio ... stubs.card.VirtualReader <card data file>   (opens the remover)
 */
package stubs.card;

import com.melrinia.security.formatter.ui.MainForm;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Provider;
import java.security.Security;
import java.util.Collections;
import java.util.List;

import javax.smartcardio.Card;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CardTerminals;
import javax.smartcardio.TerminalFactorySpi;

public final class VirtualReader extends CardTerminal {

    private static final String TYPE = "VirtualCard";
    private static VirtualReader reader;
    private final VirtualCard card;

    private VirtualReader(VirtualCard card) {
        this.card = card;
    }

    public static void main(String[] args) throws IOException {
        install(Paths.get(args[0]));
        MainForm.main(new String[0]);
    }

    /** Puts the card of the data file into the reader and makes the reader the default terminal factory's. */
    public static void install(Path cardData) throws IOException {
        reader = new VirtualReader(new VirtualCard(cardData));
        Provider provider = new Provider(TYPE, "1.0", "a virtual card reader") {
            private static final long serialVersionUID = 1L;
        };
        provider.put("TerminalFactory." + TYPE, Factory.class.getName());
        Security.addProvider(provider);
        System.setProperty("javax.smartcardio.TerminalFactory.DefaultType", TYPE);
    }

    /** The provider's terminal factory; the JDK creates it with the (unused) parameters of getInstance. */
    public static final class Factory extends TerminalFactorySpi {

        public Factory(Object params) {
        }

        @Override
        protected CardTerminals engineTerminals() {
            return new CardTerminals() {
                @Override
                public List<CardTerminal> list(State state) {
                    return Collections.<CardTerminal>singletonList(reader);
                }

                @Override
                public boolean waitForChange(long timeout) {
                    // Returns false at once in this stub. In javax.smartcardio it waits up to the
                    // timeout for a change.
                    return false;
                }
            };
        }
    }

    @Override
    public String getName() {
        return "Virtual Integra 0";
    }

    @Override
    public Card connect(String protocol) {
        return card;
    }

    @Override
    public boolean isCardPresent() {
        return true;
    }

    @Override
    public boolean waitForCardPresent(long timeout) {
        return true;
    }

    @Override
    public boolean waitForCardAbsent(long timeout) {
        // Returns false at once in this stub. In javax.smartcardio it waits up to the timeout, and
        // 0 means no limit.
        return false;
    }
}
