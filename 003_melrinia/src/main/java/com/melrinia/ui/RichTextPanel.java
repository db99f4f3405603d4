package com.melrinia.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.Utilities;

/**
 * Editable styled text area with an optional bold/italic/underline toolbar; styling is carried
 * outside as plain text plus a run string from getEncodedContent.
 */
public class RichTextPanel extends JPanel {
    private JTextPane textPane;

    /**
     * Bit flags combined with OR; styleFlags and attributesForFlags use the same values, so
     * encoded runs depend on them staying fixed.
     */
    public final static int BOLD_FLAG = 1;
    public final static int ITALIC_FLAG = 2;
    public final static int UNDERLINE_FLAG = 4;


    JToggleButton boldButton;
    JToggleButton italicButton;
    JToggleButton underlineButton;

    public RichTextPanel(boolean editable, boolean addToolBar) {
        setLayout(new BorderLayout());
        this.textPane = new JTextPane();

        if (addToolBar) {
            JPanel toolbar = new JPanel(new FlowLayout(FlowLayout.LEFT));
            // Each button fires the editor kit action on the text pane that has focus, so focus is
            // handed back to the pane afterwards.
            boldButton = createToolButton("rc/bold.png", new StyledEditorKit.BoldAction());
            toolbar.add(boldButton);

            italicButton = createToolButton("rc/italic.png", new StyledEditorKit.ItalicAction());
            toolbar.add(italicButton);

            underlineButton = createToolButton("rc/underline.png", new StyledEditorKit.UnderlineAction());
            toolbar.add(underlineButton);

            this.add(toolbar, BorderLayout.NORTH);
            // The caret listener is only installed with the toolbar, because it writes to the
            // toggle buttons, which are null otherwise.
            textPane.addCaretListener(new CaretToggleSync());

        }

        setPreferredSize(new Dimension(400, 300));
        textPane.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                // Each visual row gets a hard newline when focus leaves, so the text wraps the
                // same way after it is stored as plain text.
                addLineBreaks();
            }
        });
        textPane.setFont(new Font("Monospaced", Font.PLAIN, 12));
        textPane.setCaretPosition(0);
        textPane.setEditable(editable);

        JScrollPane scrollPane = new JScrollPane(textPane);
        add(scrollPane, BorderLayout.CENTER);
    }




    private JToggleButton createToolButton(String resource, Action action) {
        URL resourceURL;

        // Resolved relative to this class's package; a missing image gives null here.
        resourceURL = getClass().getResource(resource);

        JToggleButton toolButton = new JToggleButton(new ImageIcon(resourceURL));
        toolButton.setBorderPainted(false);
        toolButton.addActionListener(action);
        // Returns focus to the text pane so typing can go on right after a style button is
        // clicked.
        toolButton.addActionListener(new ToolbarFocusListener());

        return toolButton;
    }


    public void addLineBreaks() {
        // Make sure each row is terminated by \n.
        // First find the position of the row break.
        try {
            int p = Utilities.getRowEnd(textPane, 0);
            StyledDocument doc = textPane.getStyledDocument();
            while (p < doc.getLength()) {
                if (!doc.getText(p, 1).equals("\n")) {
                    // The inserted newline takes the attributes of the row's last character so the
                    // style run does not break.
                    doc.insertString(p + 1, "\n", doc.getCharacterElement(p).getAttributes());
                }
                // Each insert lengthens the document, so the loop bound is read again on every
                // pass.
                p = Utilities.getRowEnd(textPane, p + 1);
            }
        }
        catch (BadLocationException e) {
        }
    }

    /**
     * Collects the element tree leaves into the provided list.
     *
     * @param list    the list to collect results into.
     * @param element the element to process.
     */
    private void collectLeaves(ArrayList list, Element element) {
        // Only leaves carry character attributes; branch elements such as paragraphs are walked
        // through to reach them.
        if (element.isLeaf()) {
            list.add(element);
        }
        else {
            int i = 0;
            while (i < element.getElementCount()) {
                collectLeaves(list, element.getElement(i));
                i++;
            }
        }
    }


    /**
     * Forms a string with style information encoded in the format <pre>F#N1;N2;.</pre> N is the character
     * count and F the format where 0 is plain, 1 is bold, 2 is italic, 3 is bold-italic.
     * The document text is just the text without any formatting or tags.
     *
     * @param list the elements.
     * @return a string similar to <pre>012#5;6;1;</pre> which makes the first five characters plain,
     *         the next six bold, the remaining italic, and the total document length 12.
     */
    private String encodeRuns(ArrayList list) {
        StringBuilder lengths = new StringBuilder();
        StringBuilder styles = new StringBuilder();

        // Needs at least one leaf; a Swing document always has one, even when empty.
        Element element = (Element) list.get(0);
        int currentStyle = styleFlags(element);
        int currentLen = elementLength(element);

        int i = 1;
        // The last leaf ends with the document's trailing implicit newline, which is not part of
        // the text; it is taken off the final run below.
        while (i < list.size()) {
            Element next = (Element) list.get(i);
            int nextStyle = styleFlags(next);
            if (nextStyle == currentStyle) {
                currentLen += elementLength(next);
            }
            else {
                // save the old one
                styles.append(currentStyle);
                lengths.append(currentLen).append(";");

                // change current style to next style
                currentStyle = nextStyle;
                currentLen = elementLength(next);
            }
            i++;
        }

        // make sure the last format gets saved
        currentLen--;
        styles.append(currentStyle);
        lengths.append(currentLen).append(";");

        return styles.append("#").append(lengths).toString();
    }

    private int styleFlags(Element element) {
        AttributeSet attr = element.getAttributes();
        // A missing attribute counts as off; for example, bold plus underline gives 1|4 = 5.
        return flagIfSet(attr.getAttribute(StyleConstants.Bold), BOLD_FLAG)
                | flagIfSet(attr.getAttribute(StyleConstants.Italic), ITALIC_FLAG)
                | flagIfSet(attr.getAttribute(StyleConstants.Underline), UNDERLINE_FLAG);
    }

    private int flagIfSet(Object attr, int flag) {
        return ((attr != null)
                && (((Boolean) attr).booleanValue()))
                ? flag
                : 0;
    }

    private int elementLength(Element element) {
        return element.getEndOffset() - element.getStartOffset();
    }

    /**
     * Extracts the text in the document and styles it according to the style format string.
     *
     * @param fullText     full text of the document
     * @param contentStyle format string in the format described in {@link #encodeRuns}
     */
    private void decodeStyles(String fullText, String contentStyle) throws BadLocationException {
        // Each style is one decimal digit, so a combination must stay at 9 or below; the flags
        // shown reach at most 7.
        int splitPos = contentStyle.indexOf("#");
        String styles = contentStyle.substring(0, splitPos);
        String lengthsDef = contentStyle.substring(splitPos + 1, contentStyle.length());

        StringTokenizer st = new StringTokenizer(lengthsDef, ";");

        int styleLen = 0;
        int currPos = 0;
        Document doc = textPane.getDocument();
        // Clears the current document first, so the decoded content replaces the text instead of
        // adding to it.
        doc.remove(0, doc.getLength());

        HashMap attrMap = new HashMap();
        for (int i = 0; i < styles.length(); i++) {
            int currentStyle = Integer.parseInt(styles.substring(i, i + 1));
            if (!attrMap.containsKey(currentStyle)) {
                attrMap.put(currentStyle, attributesForFlags(currentStyle));
            }
            // Lengths add up to absolute end offsets; for example, "01#5;6;" inserts text[0,5)
            // plain and text[5,11) bold.
            styleLen += Integer.parseInt(st.nextToken());
            doc.insertString(doc.getLength(), fullText.substring(currPos, styleLen), (AttributeSet) attrMap.get(currentStyle));
            currPos = styleLen;
        }
    }

    private AttributeSet attributesForFlags(int style) {
        MutableAttributeSet attr = new SimpleAttributeSet();
        attr.addAttribute(StyleConstants.Bold, (style & BOLD_FLAG) == BOLD_FLAG);
        attr.addAttribute(StyleConstants.Italic, (style & ITALIC_FLAG) == ITALIC_FLAG);
        attr.addAttribute(StyleConstants.Underline, (style & UNDERLINE_FLAG) == UNDERLINE_FLAG);
        return attr;
    }

    /**
     * Loads provided content with style formatting.
     */
    public void setContent(String text, String styleContent) {
        // Without a style string the pane gets a new empty document and kit, and the text argument
        // is not used.
        if ((styleContent != null) && (styleContent.length() > 0)) {
            try {
                decodeStyles(text, styleContent);
            }
            catch (BadLocationException e) {
            }
        }
        else {
            textPane.setDocument(new DefaultStyledDocument());
            textPane.setEditorKit(new StyledEditorKit());
            if (boldButton != null) {
                resetToggles();
            }
        }
    }

    private void resetToggles() {
        boldButton.setSelected(false);
        italicButton.setSelected(false);
        underlineButton.setSelected(false);
    }

    /**
     * Gets the document text without any style formatting.
     */
    public String getPlainText() {
        // Sets the line separator that getText writes for breaks to a single newline, so run
        // lengths line up with the returned text.
        textPane.getDocument().putProperty("__EndOfLine__", "\n");
        return textPane.getText();
    }

    /**
     * Gets character run lengths and formatting definitions for the document.
     */
    public String getEncodedContent() {
        Document document = textPane.getDocument();
        ArrayList allElements = new ArrayList();
        collectLeaves(allElements, document.getDefaultRootElement());
        return encodeRuns(allElements);
    }


    public JToggleButton getBoldButton() {
        return boldButton;
    }

    public JToggleButton getItalicButton() {
        return italicButton;
    }

    public JTextPane getTextPane() {
        return textPane;
    }

    public JToggleButton getUnderlineButton() {
        return underlineButton;
    }

    private class CaretToggleSync implements CaretListener {
        public void caretUpdate(CaretEvent e) {
            syncToggles(e.getDot());
        }

        private void syncToggles(final int offset) {
            // The toggles are updated after the current event is done so the document reflects the
            // edit that moved the caret.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if (offset > 0) {
                        StyledDocument doc = textPane.getStyledDocument();
                        // The character before the caret is used, because that is the style typed
                        // text takes on.
                        Element element = doc.getCharacterElement(offset - 1);
                        int style = styleFlags(element);

                        boldButton.setSelected((style & BOLD_FLAG) == BOLD_FLAG);
                        italicButton.setSelected((style & ITALIC_FLAG) == ITALIC_FLAG);
                        underlineButton.setSelected((style & UNDERLINE_FLAG) == UNDERLINE_FLAG);
                    }
                    else {
                        resetToggles();
                    }
                }
            });
        }
    }


    private class ToolbarFocusListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent actionEvent) {
            RichTextPanel.this.textPane.requestFocus();
        }
    }
}
