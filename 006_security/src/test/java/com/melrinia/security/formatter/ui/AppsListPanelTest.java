package com.melrinia.security.formatter.ui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrinia.security.scmodel.DevicesManager;
import com.melrinia.security.scmodel.SmartCardException;
import com.melrinia.security.scmodel.integra.Integra;
import com.melrinia.security.scmodel.integra.IntegraAPDUProvider;
import com.melrinia.security.scmodel.integra.IntegraCryptoEngine;
import com.melrinia.security.scmodel.integra.IntegraFile;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import stubs.card.VirtualCard;
import stubs.card.VirtualReader;

/**
 * The remover on the virtual card (stubs.card): DevicesManager finds the card, AppsListPanel lists its applications,
 * and one behind a password is deleted once SimpleRuleVerifyPanel has proven it, as the remover's dialogs do. Runs in
 * a JVM of its own (the pom's surefire execution "virtual-card"): javax.smartcardio picks its default reader type once.
 * The card model under the remover is also checked on a card built directly, without the reader.
 */
class AppsListPanelTest {

    private static List<String> rows(AppsListPanel apps) {
        List<String> rows = new ArrayList<String>();
        for (Component c : apps.getComponents()) {
            Container row = (Container) c;
            rows.add(((JTextField) row.getComponent(2)).getText() + " |" + ((JTextField) row.getComponent(3)).getText()
                    + " | " + row.getComponent(4).isEnabled());
        }
        return rows;
    }

    @Test
    void listsTheApplicationsAndDeletesOneAfterItsPassword() throws Exception {
        VirtualReader.install(Paths.get("stubs/card-data/card.properties"));
        Integra card = (Integra) DevicesManager.getInstance().getCards()[0];
        assertEquals("Integra (0000000000A1B2C3)", card.toString());
        assertEquals(Arrays.asList(" 1001 | DemoApp (proprietary) | true", " 1002 | MELRINIAStore (proprietary) | true",
                " 1003 | Reports (proprietary) | false"), rows(new AppsListPanel(card)));

        IntegraFile store = ((IntegraFile) card.getFileSystem().getRoot()).listFiles()[1];
        byte sid = store.getAttributes().getAttribute(3).getValue();
        assertFalse(store.delete(), "the card refuses before the password");

        SimpleRuleVerifyPanel rule = new SimpleRuleVerifyPanel(card, sid);
        JPasswordField password = (JPasswordField) ((Container) rule.getComponent(2)).getComponent(1);
        password.setText("9999");
        rule.verify();
        assertFalse(rule.isVeryfied());
        assertEquals(" Осталось попыток: 2 ", ((JLabel) rule.getComponent(1)).getText());
        password.setText("1111");
        rule.verify();
        assertTrue(rule.isVeryfied());

        assertTrue(store.delete());
        assertEquals(Arrays.asList(" 1001 | DemoApp (proprietary) | true", " 1003 | Reports (proprietary) | false"),
                rows(new AppsListPanel(card)));
    }

    @Test
    void aWriteThatTheCardRefusesFailsInsteadOfPassingAsDone() throws Exception {
        Integra card = new Integra(null, new VirtualCard(Paths.get("stubs/card-data/card.properties")));
        IntegraFile app = new IntegraFile(card, "/1001");
        // the virtual card answers UPDATE BINARY with 6D00
        assertThrows(SmartCardException.class, () -> app.updateBinary(0, new byte[] {1, 2, 3}));
    }

    @Test
    void rsaEncryptionGivesTheWholeCiphertext() {
        byte[] ciphertext = new byte[128];
        Arrays.fill(ciphertext, (byte) 0x5A);
        // a card whose RSA key turns 16 bytes into a 128-byte block
        IntegraCryptoEngine engine = new IntegraCryptoEngine(new IntegraAPDUProvider(null) {
            @Override
            public byte[] performSecurityOperation(PSOMode mode, byte[] data) {
                return ciphertext.clone();
            }
        });
        byte[] out = new byte[128];
        engine.encrypt(new byte[16], 0, out, 0, 16);
        assertArrayEquals(ciphertext, out);
    }
}
