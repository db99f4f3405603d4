/*
 * Builds a window with a letters table above a read-only body area and a one-line attachments
 * area. The table's columns come from a description loaded under the "Letters" key, and its model
 * receives the given Letter list. A LetterSelectionHandler reaches into the package-visible table
 * and area fields to fill the areas when a row is picked. setLetters replaces the rows and
 * re-sorts them; dispose saves table settings before the window goes away.
 */
package com.melrinia.ticker.events;

import com.melrinia.b.http.Message;
import com.melrinia.codec.xml.XmlElement;
import com.melrinia.ticker.dialogs.TableSupport;
import com.melrinia.ticker.table.TickerTable;
import com.melrinia.ticker.table.TickerTableModel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class LettersFrame extends JFrame {
    private static String resourceKey = "Letters";
    /**
     * The bundle path is built from the package name with dots turned into slashes, giving
     * com/melrinia/ticker/events/rc/LettersDialog.
     */
    private ResourceBundle messages = ResourceBundle.getBundle(LettersFrame.class.getPackage().getName().replaceAll("\\.", "/") + "/rc/LettersDialog");
    /**
     * These fields are package-visible so that LetterSelectionHandler can read and fill them.
     */
    TickerTable table;
    JTextArea bodyArea;
    JTextArea attachmentsArea;

    /**
     * The initial rows are set without calling sortRows, unlike in setLetters.
     */
    public LettersFrame(ArrayList letters) {
        this.setTitle(messages.getString("dialogTitle"));
        // Closing runs dispose and saves table settings.
        this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        this.setSize(600, 450);
        this.setIconImage(Message.iconFor("gui/rc/fullTicker.gif").getImage());
        Message.placeNearDialog(this);
        JPanel panel = new JPanel();
        this.setContentPane(panel);
        panel.setLayout(new GridBagLayout());
        XmlElement table_xml = TableSupport.loadTable(LettersFrame.resourceKey, this.getClass());
        this.table = new TickerTable(table_xml);
        TickerTableModel tableModel;
        (tableModel = (TickerTableModel) this.table.getModel()).setRows(letters);
        this.table.getSelectionModel().addListSelectionListener(new LetterSelectionHandler(this));
        JScrollPane scrollPane = TableSupport.createScrollPane(this.table);
        GridBagConstraints constraints;
        (constraints = new GridBagConstraints()).fill = GridBagConstraints.BOTH;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.insets = new Insets(0, 4, 4, 4);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.weighty = 1.0;
        panel.add(scrollPane, constraints);
        GridBagConstraints bodyConstraints = new GridBagConstraints();
        // The area is read-only and disabled, so the user cannot type into it or place a caret;
        // the preferred size is 2 rows by 210 columns.
        this.bodyArea = new JTextArea(2, 210);
        this.bodyArea.setEditable(false);
        this.bodyArea.setLineWrap(true);
        this.bodyArea.setEnabled(false);
        bodyConstraints.insets = new Insets(0, 4, 4, 4);
        bodyConstraints.gridwidth = GridBagConstraints.REMAINDER;
        bodyConstraints.weightx = 1.0;
        bodyConstraints.weighty = 0.5;
        bodyConstraints.fill = GridBagConstraints.BOTH;
        panel.add(new JScrollPane(this.bodyArea), bodyConstraints);
        GridBagConstraints labelConstraints;
        (labelConstraints = new GridBagConstraints()).insets = new Insets(0, 4, 4, 4);
        // The label keeps the default gridwidth of 1, so the attachments area, which has
        // REMAINDER, sits to its right in the same row.
        panel.add(new JLabel(this.messages.getString("attachments") + ":"), labelConstraints);
        GridBagConstraints attachmentsConstraints = new GridBagConstraints();
        this.attachmentsArea = new JTextArea(1, 210);
        this.attachmentsArea.setEditable(false);
        this.attachmentsArea.setLineWrap(true);
        this.attachmentsArea.setEnabled(false);
        attachmentsConstraints.insets = new Insets(0, 4, 4, 4);
        attachmentsConstraints.gridwidth = GridBagConstraints.REMAINDER;
        attachmentsConstraints.weightx = 1.0;
        // Filled only horizontally and given no weighty, so the attachments area keeps its one-line
        // height.
        attachmentsConstraints.fill = GridBagConstraints.HORIZONTAL;
        panel.add(new JScrollPane(this.attachmentsArea), attachmentsConstraints);
    }

    /**
     * Replaces all rows with the given Letter list and then sorts them through the model.
     */
    public final void setLetters(ArrayList letters) {
        TickerTableModel model;
        (model = (TickerTableModel) this.table.getModel()).setRows(letters);
        model.sortRows();
    }

    /**
     * Saves table settings before the normal dispose, so this holds both for the close button and
     * for direct calls.
     */
    public void dispose() {
        TableSupport.saveIfDirty();
        super.dispose();
    }
}
