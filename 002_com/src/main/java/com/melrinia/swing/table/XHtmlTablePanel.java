/*
 * Builds a scrollable form with a white background from an XML element. Its title, table,
 * text_area, separator and link_switch children become components stacked in a GridBagLayout panel
 * inside the viewport. Each table is a custom-painted JPanel: a plain grid, a striped table
 * without borders, or a double-bordered table with multi-line cells. Each table parses its own
 * rows, sizes its columns from label widths, and tracks a current row, column and cell. Clicks and
 * arrow keys in a table go through processMoveTo, so only one table at a time holds a selection;
 * Enter or a double click sends an ActionEvent carrying the cell's id to every registered
 * listener. Link panels each keep one selected link, seeded from an optional vector of indices
 * given in panel order.
 */
package com.melrinia.swing.table;

import com.melrinia.awtx.XItem;
import com.melrinia.awtx.XTextPane;
import com.melrinia.awtx.XTheme;
import com.melrinia.util.xml.XMLElement;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JViewport;

/**
 * The scroll pane owns the content panel, the tables built from the XML and the table that
 * currently holds a selection; the nested table classes call back into it through their parent
 * field.
 */
public class XHtmlTablePanel extends JScrollPane {
    public static final int DEFAULT_STYLE = 0;
    public static final int DOUBLE_LINE_BORDER = 1;
    public static final int WITHOUT_BORDER = 2;
    /**
     * Horizontal padding on each side of a cell in the borderless and double-bordered tables, 16
     * pixels per column in total; it is also the default top inset of a table and the top inset of
     * a link panel.
     */
    private static final int X_OFFSET = 8;
    private static final int Y_OFFSET = 2;
    /**
     * Every table built by createPanel, in document order; it is filled only during construction.
     */
    private Vector tables;
    /**
     * The one table whose selection is kept; processMoveTo clears the previous table when another
     * one gets a click or key.
     */
    private HtmlTable activeTable;

    /**
     * For each link panel, the index of its selected link, read in panel order by the LinksPanel
     * constructor through GetSelectedLinks. It is null with the one-argument constructor, in which
     * case every link panel starts with no selection.
     */
    protected Vector selectedLinks = null;
    /**
     * Listeners notified by processActionEvent; add and remove synchronize on this panel, so the
     * copy taken before notifying is consistent.
     */
    Vector actionListeners = new Vector();
    /**
     * Command string of the most recent action event, returned by getActionId; null until the
     * first event.
     */
    private String lastActionId = null;

    public XHtmlTablePanel(XMLElement element) {
        super();
        // The link-panel counter is static, so it is reset before building; the link panels of
        // this document are then numbered from 0 and line up with the entries of selectedLinks.
        LinksPanel.panelCount = 0;
        tables = new Vector();
        // createPanel also fills the tables vector as a side effect, so the vector must exist
        // before this call.
        setViewportView(createPanel(element));
        // Blit scrolling copies the pixels already shown with copyArea and repaints only the strip
        // that scrolls into view.
        getViewport().setScrollMode(JViewport.BLIT_SCROLL_MODE);
    }

    public XHtmlTablePanel(XMLElement element, Vector selectedLinks) {
        super();
        LinksPanel.panelCount = 0;
        // selectedLinks must be set before createPanel runs, because each LinksPanel constructor
        // reads it.
        this.selectedLinks = selectedLinks;
        tables = new Vector();
        setViewportView(createPanel(element));
        getViewport().setScrollMode(JViewport.BLIT_SCROLL_MODE);
    }

    /**
     * Returns the vector passed to the constructor, not a copy; LinksPanel reads it while this
     * panel is still being built.
     */
    public Vector GetSelectedLinks(){
    	return selectedLinks;
    }

    /**
     * For internal use only.
     */
    public XItem getSelectedItem(){
        // Null until a table has been clicked or navigated. After that it is the active table's
        // current cell, which is itself null after clearSelection.
        if (activeTable == null) return null;

        return activeTable.currentCell;
    }

    /**
     * For internal use only.
     */
    public void processMoveTo(HtmlTable table, int rowIndex, int colIndex) {
        // Switching tables clears the old table's row, column and cell, so only one highlight
        // shows; equals is called on the argument, so table must not be null.
        if (!table.equals(activeTable)) {
            if (activeTable != null) activeTable.clearSelection();
            activeTable = table;
        }
        // moveToPos ignores rows out of range, columns no cell covers, and header or empty cells,
        // so an invalid move leaves the active table's selection as it was.
        activeTable.moveToPos(rowIndex, colIndex);
        // Repaints the whole scroll pane, so both the old and the new table redraw their
        // highlight.
        repaint();
    }

    /**
     * Walks the element's children in order. Each recognised child adds one or more components
     * with gridwidth REMAINDER, so they stack vertically; only text_area parts may share a row.
     * Children with other names are skipped.
     */
    private JPanel createPanel(XMLElement element) {
        JPanel panel = new JPanel();
        panel.setBackground(Color.white);

        GridBagLayout gbl = new GridBagLayout();
        panel.setLayout(gbl);

        Vector children = element.getChildren();
        for (int i = 0; i < children.size(); ++i) {
            XMLElement currChild = (XMLElement) children.elementAt(i);
            if (currChild.getName().equals("title")) {
                // Each '#' in the title becomes a <p> break, and the text is wrapped in <html> so
                // JLabel renders it as HTML.
                String captionContent = makeHtmlString(currChild.getContent());

                JLabel caption = new JLabel(captionContent);
                Font font = caption.getFont();
                // Keeps the label's font family but forces plain style at 20 points for the title.
                font = new Font(font.getName(), Font.PLAIN, 20);
                caption.setFont(font);

                GridBagConstraints gbc = new GridBagConstraints();
                gbc.anchor = GridBagConstraints.WEST;
                gbc.gridwidth = GridBagConstraints.REMAINDER;
                gbc.weightx = 1.0d;
                gbc.insets = new Insets(15, 20, 0, 20);
                gbl.setConstraints(caption, gbc);
                panel.add(caption);

                // A horizontal rule under the title, stretched across the full width by the
                // HORIZONTAL fill.
                JSeparator console = new JSeparator();
                console.setForeground(new Color(154,150,141));
                gbc = new GridBagConstraints();
                gbc.gridwidth = GridBagConstraints.REMAINDER;
                gbc.weightx = 1.0d;
                gbc.fill = GridBagConstraints.HORIZONTAL;
                gbc.insets = new Insets(10, 20, 10, 20);
                gbl.setConstraints(console, gbc);
                panel.add(console);
            }
            else if (currChild.getName().equals("table")) {
                // The style attribute selects the table class; an unknown style throws before
                // anything is added to the panel.
                HtmlTable table = createHtmlTable(currChild);
                tables.addElement(table);

                // If the table has a caption, it goes on its own row above the table.
                if (table.caption != null) {
                    JLabel caption = new JLabel(table.caption);
                    if (table.captionAlign != null
                        && table.captionAlign.equalsIgnoreCase("CENTER")) {

                        // CENTER is matched in any case; it sets the text position relative to the
                        // label's icon, while the label itself stays anchored WEST.
                        caption.setHorizontalTextPosition(JTextField.CENTER);
                    }

                    GridBagConstraints gbc = new GridBagConstraints();
                    gbc.gridwidth = GridBagConstraints.REMAINDER;
                    gbc.weightx = 1.0d;
                    gbc.anchor = GridBagConstraints.WEST;
                    gbc.insets = new Insets(15, 20, 0, 20);
                    gbl.setConstraints(caption, gbc);
                    panel.add(caption);
                }

                // Margins come from the table element's top, left, bottom and right attributes,
                // defaulting to 8, 20, 0 and 20. A non-numeric value makes Integer.parseInt throw
                // NumberFormatException, which stops the build.
                int top = Integer.parseInt(currChild.getStringAttribute("top", String.valueOf(X_OFFSET)));
                int left = Integer.parseInt(currChild.getStringAttribute("left", "20"));
                int bottom = Integer.parseInt(currChild.getStringAttribute("bottom", "0"));
                int right = Integer.parseInt(currChild.getStringAttribute("right", "20"));

                GridBagConstraints gbc = new GridBagConstraints();
                gbc.gridwidth = GridBagConstraints.REMAINDER;
                gbc.weightx = 1.0d;
                gbc.anchor = GridBagConstraints.WEST;
                gbc.insets = new Insets(top, left, bottom, right);
                // The table has no fill, so it keeps its preferred width and sits at the left.
                gbl.setConstraints(table, gbc);
                panel.add(table);
            }
            else if (currChild.getName().equals("text_area")) {

                // Each caption or text child of a text_area becomes one component; other child
                // names reach the continue below before any layout is done.
                Vector curTextAreaChildren = currChild.getChildren();
                for (int ia = 0; ia < curTextAreaChildren.size(); ia++) {
                    XMLElement curTextPart = (XMLElement)curTextAreaChildren.elementAt(ia);

                    // Default vertical margins for a part; only text parts can override them.
                    int top = 10, bottom = 10;
                    JComponent textPart;
                    if (curTextPart.getName().equals("caption")) {
                        String captionContent = makeHtmlString(curTextPart.getContent());
                        // Captions get the same '#'-to-<p> conversion and HTML wrapping as titles.
                        textPart = new JLabel(captionContent);
                    }
                    else if (curTextPart.getName().equals("text")) {
                        // Text parts keep their '#' breaks as " <p> " tokens but get no <html>
                        // wrapper; the text is passed to XTextPane together with this panel.
                        String textContent = formatString(curTextPart.getContent());
                        textPart = new XTextPane(this, textContent);
                        // Only a bold value of exactly 1 gives bold. Font size defaults to 12
                        // points and color to black, decoded by Color.decode from a string such as
                        // "#336699".
                        int bold = curTextPart.getIntAttribute("bold", 0);
                        textPart.setFont(new Font("SansSerif", (bold == 1)? Font.BOLD : Font.PLAIN, curTextPart.getIntAttribute("font_size", 12)));
                        textPart.setForeground(Color.decode(curTextPart.getStringAttribute("color", "#000000")));
                        top = curTextPart.getIntAttribute("top", 10);
                        // The bottom margin is read from the attribute named buttom; top and
                        // buttom both default to 10.
                        bottom = curTextPart.getIntAttribute("buttom", 10);
                    }
                    else
                        continue;

                    // tab is added to the 20-pixel left inset, so tab="30" indents a part to 50
                    // pixels.
                    int tab = curTextPart.getIntAttribute("tab", 0);
                    // end_line defaults to "1"; any other value lets the next part continue on the
                    // same grid row.
                    boolean endLine = curTextPart.getStringAttribute("end_line", "1").equals("1");

                    GridBagConstraints gbc = new GridBagConstraints();
                    gbc.insets = new Insets(top, 20 + tab, bottom, 20);
                    gbc.weightx = 1.0d;
                    gbc.fill = GridBagConstraints.HORIZONTAL;
                    // The last part of a text_area always ends the row, so whatever follows starts
                    // on a new row. Example: three parts with end_line 0, 0 and 0 get gridwidth 1,
                    // 1 and REMAINDER and sit side by side.
                    if (endLine || (ia+1) == curTextAreaChildren.size())
                        gbc.gridwidth = GridBagConstraints.REMAINDER;
                    else
                        gbc.gridwidth = 1;

                    gbl.setConstraints(textPart, gbc);
                    panel.add(textPart);
                }
            }
            else if (currChild.getName().equals("separator")) {
                // A separator's color defaults to black; its margins default to 10, 20, 10 and 20
                // and are parsed with Integer.parseInt.
                JSeparator console = new JSeparator();
                console.setForeground(Color.decode(currChild.getStringAttribute("color", "#000000")));

                int top = Integer.parseInt(currChild.getStringAttribute("top", "10"));
                int left = Integer.parseInt(currChild.getStringAttribute("left", "20"));
                int bottom = Integer.parseInt(currChild.getStringAttribute("bottom", "10"));
                int right = Integer.parseInt(currChild.getStringAttribute("right", "20"));

                GridBagConstraints gbc = new GridBagConstraints();
                gbc.gridwidth = GridBagConstraints.REMAINDER;
                gbc.weightx = 1.0d;
                gbc.fill = GridBagConstraints.HORIZONTAL;
                gbc.insets = new Insets(top, left, bottom, right);
                gbl.setConstraints(console, gbc);
                panel.add(console);
            }
            else if (currChild.getName().equals("link_switch")) {
                // Each link_switch gets the next panel index from the static counter that the
                // constructors reset.
                LinksPanel linksPanel = new LinksPanel(this, currChild);
                GridBagConstraints gbc = new GridBagConstraints();
                gbc.gridwidth = GridBagConstraints.REMAINDER;
                gbc.weightx = 1.0d;
                gbc.anchor = GridBagConstraints.WEST;
                // Uses the same 8-pixel top inset as a table's default.
                gbc.insets = new Insets(X_OFFSET, 20, 0, 20);
                gbc.fill = GridBagConstraints.HORIZONTAL;

                gbl.setConstraints(linksPanel, gbc);
                panel.add(linksPanel);
            }
        }

        // filler that takes the remaining height and keeps the components at the top
        JLabel footer = new JLabel();
        // No other constraint in this panel sets weighty, so all extra height goes to this empty
        // label; its 20-pixel bottom inset leaves a margin below the last real component.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(0, 0, 20, 0);
        gbc.weighty = 1.0d;
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbl.setConstraints(footer, gbc);
        panel.add(footer);

        return panel;
    }

    private HtmlTable createHtmlTable(XMLElement currChild) {
        // style defaults to DEFAULT_STYLE (0) when absent; 1 and 2 select the double-border and
        // borderless variants. Each table constructor parses the XML before returning.
        int style = currChild.getIntAttribute("style", DEFAULT_STYLE);
        switch(style) {
            case DEFAULT_STYLE:
                return new HtmlTable(this, currChild);
            case DOUBLE_LINE_BORDER:
                return new DoubleBorderHtmlTable(this, currChild);
            case WITHOUT_BORDER:
                return new NoBorderHtmlTable(this, currChild);
        }

        // Any other style number ends panel construction with this exception.
        throw new RuntimeException("Unsupported table style: " + style);
    }

    public synchronized void removeActionListener(ActionListener listener) {
        actionListeners.removeElement(listener);
    }

    public synchronized void addActionListener(ActionListener listener) {
        actionListeners.addElement(listener);
    }

    /**
     * Records the command first, so listeners can read it back through getActionId while they are
     * being notified.
     */
    public void processActionEvent(ActionEvent actionEvent) {
        lastActionId = actionEvent.getActionCommand();
        ActionListener targets[] = null;
        synchronized(this) {
            // The listener list is copied while the lock is held, and the listeners are called
            // after it is released. A listener that adds or removes listeners therefore does not
            // change the current round, and no lock is held while listener code runs.
            targets = new ActionListener[actionListeners.size()];
            actionListeners.copyInto(targets);
        }
        // Notify all targets with the same event object.
        for (int i = 0; i < targets.length; i++) {
            targets[i].actionPerformed(actionEvent);
        }

    }

    /**
     * For events fired by the tables, this is the id field of the cell that was activated.
     */
    public String getActionId(){
        return lastActionId;
    }

    /**
     * Replaces every '#' with " <p> ", one at a time from the left; the loop ends because the
     * replacement has no '#'. Example: "a#b#c" becomes "a <p> b <p> c". Null input throws.
     */
    private static String formatString(String inStr){
        int j = -1;
        while ((j = inStr.indexOf("#")) != -1){
            inStr = inStr.substring(0, j) + " <p> " + inStr.substring(j+1);
        }
        return inStr;
    }

    /**
     * JLabel treats text that starts with <html> as HTML, so the <p> tokens from formatString
     * render as paragraph breaks.
     */
    private static String makeHtmlString(String inStr) {
        return "<html>" + formatString(inStr) + "</html>";
    }

    /**
     * Splits text into display rows. In HTML mode, words are re-joined with single spaces, <p> and
     * <br/> tokens force a new row, and with truncate set a row also breaks before a word that
     * would push it past width-2 pixels. Otherwise one row is returned, cut short with "..." to
     * fit width-4.
     */
    protected static String[] getRows(FontMetrics fm, String text, int width, boolean isHtml, boolean truncate){
        String[] rows = null;
		Vector vRows;

        if (isHtml) {
            String sTmp = new String();

            vRows = new Vector();
            // Spaces come back as their own tokens and are skipped, so runs of spaces collapse to
            // one.
            StringTokenizer tokenizer = new StringTokenizer(text, " ", true);
            while (tokenizer.hasMoreTokens()) {
                String strWord = tokenizer.nextToken();

                if (" ".equals(strWord))
                    continue;
                else if ("<p>".equals(strWord) || "<br/>".equals(strWord)) {
                    // A break token always ends the row, even an empty one, so "<p> <p>" produces
                    // empty rows.
                    vRows.addElement(sTmp);
                    sTmp = new String();
                    continue;
                }

                // Measures the row plus the word without the joining space. A word alone on a row
                // is never split, so a row can exceed width. With truncate false, as
                // DoubleBorderHtmlTable uses it, only break tokens start new rows. Example: "A B
                // <p> C" gives "A B" and "C".
                if ((fm.stringWidth(sTmp + strWord) > width - 2) && (sTmp.length() > 0) && truncate) {
                    vRows.addElement(sTmp);
                    sTmp = new String();
                }

                sTmp = sTmp + ((sTmp.length() > 0)? " ":"") + strWord;
            }
            // The last run of words is kept only if it is non-empty, so text ending in <p> adds no
            // final empty row.
            if (sTmp.length() > 0)
                vRows.addElement(sTmp);

            rows = new String[vRows.size()];
            vRows.copyInto(rows);
        }
        else {
            rows = new String[1];
            rows[0] = text;

            // Empty text comes back as one empty row.
            if (text.length() == 0) return rows;
            try{
                // Drops one character at a time until the text plus "..." fits within width-4,
                // then appends "...". Example: with width 60 and an 80-pixel text, characters are
                // removed until text plus "..." measures at most 56 pixels.
                if (fm.stringWidth(text) > width - 4){
                    while (fm.stringWidth(text + "...") > width - 4){
                        // If every character has been removed, the returned row still holds the
                        // original text stored above.
                        if (text.length() == 0) return rows;
                        text = text.substring(0, text.length() - 1);
                    }
                    text = text + "...";
                }
            } catch (Exception e){
                e.printStackTrace();
            }
            rows[0] = text;
        }

        return rows;
    }

    static class LinksPanel extends JPanel {
        /**
         * -1 means no link is selected; the value comes from the owning panel's selectedLinks or
         * from a click on a link.
         */
        int selectedLink = -1;
        /**
         * Position of this panel among the link_switch panels of the current XHtmlTablePanel, used
         * as the index into selectedLinks.
         */
        int panelIndex;
        /**
         * Static and shared by all instances; the XHtmlTablePanel constructors reset it to 0
         * before building.
         */
        protected static int panelCount = 0;
        /**
         * The XLinkPane children in creation order, so each position matches the index the link
         * got from its counter.
         */
        Vector links = new Vector();

        public int getSelectedLink() {
            return selectedLink;
        }

        public void setSelectedLink(int selectedLink) {
            this.selectedLink = selectedLink;
        }

        public Dimension getMinimumSize() {
            // Returning the preferred size keeps GridBagLayout from shrinking the panel below it.
            return getPreferredSize();
        }

        public void RepaintAll() {
            // Repaints every link, so the previously selected one loses its highlight and the new
            // one gains it.
            for (int ic = 0; ic< links.size(); ic++)
                ((XLinkPane)links.elementAt(ic)).repaint();
        }
        /**
         * Prefered size depends of the links inside the panel (components)
         * @return prefered size of the panel
         */

        public Dimension getPreferredSize() {
            // Height is that of the tallest link; the width of 0 is widened by the HORIZONTAL fill
            // the panel is added with.
            double h = 0; 
            for (int i = 0; i < links.size(); i++) {
                double ch = ((XTextPane)links.elementAt(i)).getPreferredSize().getHeight();
                if (h < ch)
                    h = ch;                    
            }
            return new Dimension(0, (int)h);
        }

        /**
         * Create the Links Panel according to the xml 
         * @param xHtmlLinkPanel The panel where the links panel is added
         * @param xMLElement Definition of the component
         */
        public LinksPanel(XHtmlTablePanel xHtmlLinkPanel, XMLElement xMLElement) {
            super();
            // Resets the static link counter, so this panel's links are numbered from 0 and
            // compare directly with selectedLink.
            XLinkPane.linksCount = 0;

            // Post-increment: the first panel gets index 0 and leaves the counter at 1.
            panelIndex = panelCount++;
            Vector selectedLinks = xHtmlLinkPanel.GetSelectedLinks(); 
            // Entries are read through toString and parsed as integers, so the vector may hold
            // Integer or String values; a non-numeric entry throws NumberFormatException. A panel
            // with no matching entry keeps -1.
            if (selectedLinks != null && selectedLinks.size() > panelIndex)
                selectedLink = Integer.parseInt(selectedLinks.elementAt(panelIndex).toString());

            XTheme theme = XTheme.getTheme();

            GridBagLayout gbl = new GridBagLayout();
            this.setLayout(gbl);
            this.setBackground(theme.getWindowBackground());

            Vector children = xMLElement.getChildren();
            for (int i = 0; i < children.size(); ++i) {
                XMLElement currLink = (XMLElement) children.elementAt(i);

                // Only text children become links; other children are ignored and take no index.
                if (currLink.getName().equals("text")) {
                    String content = formatString(currLink.getContent());
                    XLinkPane link = new XLinkPane(xHtmlLinkPanel, content);
                    // Added to links right after construction, so its position equals the index it
                    // took from the counter.
                    links.add(link);
                    link.setForeground(Color.decode(currLink.getStringAttribute("color", "#000000")));
                    // active_color is optional; without it, SetActiveLincColor is not called.
                    String activeColor = currLink.getStringAttribute("active_color", null);
                    if (activeColor != null)
                        link.SetActiveLincColor(Color.decode(activeColor));

                    int bold = currLink.getIntAttribute("bold", 0);
                    link.setFont(new Font("SansSerif", (bold == 1)? Font.BOLD : Font.PLAIN, currLink.getIntAttribute("font_size", 12)));

                    GridBagConstraints gbc = new GridBagConstraints();
                    // Each link takes one cell in the same grid row with equal weightx, so extra
                    // width is split equally among the links.
                    gbc.gridwidth = 1;
                    gbc.weightx = 1.0d;
                    gbc.insets = new Insets(0, 0, 0, 0);
                    gbc.fill = GridBagConstraints.HORIZONTAL;

                    gbl.setConstraints(link, gbc);
                    this.add(link);
                }
            }
        }

        /**
         * Component class used by LinkPanel to paint the links.
         */
        static class XLinkPane extends XTextPane {
            /**
             * Assigned from the counter at construction and compared with the parent LinksPanel's
             * selectedLink when painting.
             */
            private int linkIndex;

            /**
             * Static counter, reset by each LinksPanel constructor before it creates its links.
             */
            protected static int linksCount = 0;

            public XLinkPane(XHtmlTablePanel xHtmlLinkPanel, String content) {
                super(xHtmlLinkPanel, content);

                this.linkIndex = linksCount;
                linksCount++;
            }

            public int getIndex() {
                return linkIndex;
            }

            protected void processMouseEvent(MouseEvent event) {
                // The superclass handles the event first; if it consumed the event or the pane is
                // disabled, the selection is left unchanged.
                super.processMouseEvent(event);
                if (event.isConsumed() || !isEnabled()) return;

                switch (event.getID()) {
                case MouseEvent.MOUSE_CLICKED:
                    // The event's component is this pane, cast back to XLinkPane to read its
                    // index.
                    XLinkPane xLinkPane = (XLinkPane) event.getComponent();

                    Container parent = xLinkPane.getParent();
                    // Only a pane placed directly in a LinksPanel changes the selection; the whole
                    // panel is then repainted so the highlight moves.
                    if (parent instanceof LinksPanel) {
                        LinksPanel linksPanel = (LinksPanel) parent;
                        linksPanel.setSelectedLink(xLinkPane.getIndex());
                        linksPanel.RepaintAll();
                    }

                    break;
                }
            }


            /**
             * Lays out the inherited word list itself. Words flow left to right and wrap when the
             * next word plus a space would pass the width; break tokens start a new line. Words
             * are counted from 1, break tokens included, and the count is compared with each
             * LinkInfo's start and end positions to find link words. Link words get a highlight
             * box or an underline, and their rectangles are recorded on the LinkInfo.
             */
            public void paint(Graphics g) {

                Container parent = this.getParent();
                Font font;

                font = this.getFont();
                g.setFont(font);
                FontMetrics fm = getFontMetrics(font);

                int ascent = fm.getAscent();
                int lineHeight = fm.getHeight();
                int spaceSize = fm.stringWidth(" ");
                int i = 0;
                // The baseline of the first line is one line height below the top.
                int x = 0, y = lineHeight;
                Rectangle bounds = getBounds();

                // The starting color is kept so normal text can return to it after an active link.
                Color tmpColor = g.getColor();

                // derive links' color & paint links underlining
                LinkInfo curLink = null;
                boolean linkAlreadyDetecred = false;
                // links here is the pane's own LinkInfo list inherited from XTextPane, not the
                // enclosing panel's vector, which a static nested class cannot reach. Links are
                // taken in order, and only while the pane is enabled; each LinkInfo's stored
                // rectangles are cleared with resetLocation when it becomes current.
                Enumeration enumLinks = links.elements();
                if (isEnabled() && enumLinks.hasMoreElements()) {
                    curLink = (LinkInfo) enumLinks.nextElement();
                    curLink.resetLocation();
                }

                Enumeration enumWords = words.elements();
                while (enumWords.hasMoreElements()) {
                    String curWord = (String)enumWords.nextElement();
                    ++i;
                    // Break tokens still advance the word counter i, so link positions count them
                    // too.
                    if ("\n".equals(curWord) || "<p>".equals(curWord) || "<br/>".equals(curWord)) {
                        x = 0;
                        y = y + lineHeight;
                        continue;
                    }
                    int wordsPixelsSize = fm.stringWidth(curWord);
                    // Check if new line must be used...
                    if (x != 0 && (x + spaceSize + wordsPixelsSize) > bounds.width) {
                        x = 0;
                        y = y + lineHeight;
                    }

                    if (isEnabled()) {
                        if (curLink != null)
                            linkAlreadyDetecred =
                                (i >= curLink.getStartPos()
                                    && i <= curLink.getEndPos());
                        // Words of the link that is currentLink use activeColor; all other words
                        // use the color saved at the start.
                        if (linkAlreadyDetecred && currentLink == curLink)
                            g.setColor(activeColor);
                        else
                            g.setColor(tmpColor);

                        if (linkAlreadyDetecred) {
                            int linkBeginPos;
                            int lineWidth;
                            // At the start of a line, the box covers the word alone. For a link
                            // word after the first, it also covers the preceding space, so a
                            // multi-word link is continuous. For the link's first word, the space
                            // is left out.
                            if (x == 0) {
                                linkBeginPos = x;
                                lineWidth = wordsPixelsSize;
                            } else {
                                if (i != curLink.getStartPos()) {
                                    linkBeginPos = x;
                                    lineWidth = spaceSize + wordsPixelsSize;
                                }
                                else {
                                    linkBeginPos = x + spaceSize;
                                    lineWidth = wordsPixelsSize;
                                }

                            }

                            // The box runs from ascent above the baseline to 1 pixel below it.
                            // Example: ascent 12 and baseline 32 give a box from y 20 with height
                            // 13.
                            Rectangle currRect = new Rectangle(linkBeginPos, y - ascent, lineWidth, ascent + 1);
                            // paint underlining if LinksPanel is assigned
                            if (parent instanceof LinksPanel) {
                                LinksPanel l = (LinksPanel)parent;
                                // The selected link gets a highlight fill 1 pixel wider on each
                                // side and 2 pixels taller above and below, and its text is drawn
                                // in black; other links are underlined 1 pixel below the baseline.
                                if (l.getSelectedLink() == linkIndex) {
                                    XTheme theme = XTheme.getTheme();
                                    g.setColor(theme.getTextHighlightColor());
                                    // paint Highlighted in LinksPanel
                                    g.fillRect(currRect.x - 1, currRect.y - 2,
                                            currRect.width + 2, currRect.height + 4);
                                    g.setColor(Color.black);
                                }
                                else
                                    // paint pseudo-link
                                    g.drawLine(linkBeginPos, y + 1, linkBeginPos + lineWidth, y + 1);
                            }


                            // Each line segment of a link is stored, so a link wrapped over two
                            // lines has two rectangles.
                            curLink.addLocation(currRect);

                            // After the link's last word, the next LinkInfo becomes current and
                            // its rectangles are cleared.
                            if (enumLinks.hasMoreElements() && (i == curLink.getEndPos())) {
                                curLink = (LinkInfo) enumLinks.nextElement();
                                curLink.resetLocation();
                            }
                        }

                    }

                    // A space is inserted before every word except the first on a line.
                    if (x != 0)
                        x += spaceSize;

                    g.drawString(curWord, x, y);
                    x += wordsPixelsSize;
                }

                if (parent != null) {
                    // Invalidates and re-validates the parent after every paint.
                    parent.invalidate();
                    parent.validate();
                }

            }
        }
    }

    /**
     * Virtual table without borders, all information displayed in one line
     */
    static class NoBorderHtmlTable extends HtmlTable {

        /**
         * Parsing happens in the HtmlTable constructor, which calls this class's parseRowDef.
         */
        public NoBorderHtmlTable(XHtmlTablePanel parent, XMLElement xmlTable) {
            super(parent, xmlTable);
        }

        /**
         * Parse element definition (XML) and return row definition (vector of cells)
         * @param xmlRow Row definition (XML)
         * @return Parsed row definition (vector of cells)
         */
        protected Vector parseRowDef(XMLElement xmlRow) {
            // Row-level attributes: a row id overrides every cell's id, and min, max and cur are
            // copied into each td cell, as empty strings when absent.
            String rowId = xmlRow.getStringAttribute("id", null);
            String rowMin = xmlRow.getStringAttribute("min", null);
            String rowMax = xmlRow.getStringAttribute("max", null);
            String rowCur = xmlRow.getStringAttribute("cur", null);

            Vector row = new Vector();
            Enumeration enumCells = xmlRow.enumerateChildren();
            while (enumCells.hasMoreElements()) {
                XMLElement xmlCell = (XMLElement) enumCells.nextElement();
                if (xmlCell.getName().equals("th")) {
                    XItem newCell = new XItem(xmlCell.getContent());
                    newCell.setLabel(xmlCell.getContent());
                    // The backgroundColor field marks header cells: paint switches to a plain font
                    // only for rows whose first cell lacks it, and moveToPos refuses cells that
                    // have it.
                    newCell.addField("backgroundColor","q");
                    // A blank header cell also gets the empty marker.
                    if (xmlCell.getContent().trim().length() == 0)
                        newCell.addField("empty","");

                    newCell.addField("align", xmlCell.getStringAttribute("align", "CENTER"));
                    row.addElement(newCell);
                }
                else
                if (xmlCell.getName().equals("td")) {
                    XItem newCell = new XItem(xmlCell.getContent());
                    newCell.setLabel(xmlCell.getContent());
                    newCell.addField("align", xmlCell.getStringAttribute("align", "CENTER"));
                    // colspan defaults to 1; backgroundcolor, in lower case, holds an explicit
                    // fill color and is read as a key separate from the header marker.
                    newCell.addField("colspan", xmlCell.getStringAttribute("colspan", "1"));
                    newCell.addField("color", xmlCell.getStringAttribute("color", "#000000"));

                    // Example: <tr id="r1"><td>A</td><td id="x">B</td></tr> gives both cells the
                    // id "r1"; without the row id they get "A" and "x".
                    if (rowId != null)
                        newCell.addField("id", rowId);
                    else
                        newCell.addField("id", xmlCell.getStringAttribute("id", xmlCell.getContent()));
                    newCell.addField("min", (rowMin != null) ? rowMin : "");
                    newCell.addField("max", (rowMax != null) ? rowMax : "");
                    newCell.addField("cur", (rowCur != null) ? rowCur : "");
                    newCell.addField("bold", xmlCell.getStringAttribute("bold", "0"));
                    newCell.addField("backgroundcolor", xmlCell.getStringAttribute("backgroundcolor", ""));
                    row.addElement(newCell);
                }
            }

            return row;
        }

        /**
         * Maps a click to a row and a column and hands them to processMoveTo. The 3-pixel top
         * margin is subtracted, each row is font height + 4 tall with a 1-pixel gap, and visible
         * header rows are subtracted so the index counts data rows only. Each column is its
         * preferred width plus 16, followed by a 1-pixel border.
         */
        protected void getItemAtPoint(Point ptLocation) {
            int newCurRow = -1;
            int newCurColumn = -1;
            int headsCount = isVisableHeadRows ? headRows.size() : 0 ;
            FontMetrics fontMetrics = getFontMetrics(getFont());

            int curRowY = ptLocation.y - 3;
            // Clicks in the top or bottom margin return without changing the selection.
            if (curRowY <= 0 || curRowY >= (getHeight() - 3*2)) return;
            int curRowHeight = fontMetrics.getHeight() + 4;
            // Example: font height 16 gives a 21-pixel pitch; y = 50 gives 47 / 21 = 2, which
            // becomes row 1 with one visible header row.
            newCurRow = curRowY / (curRowHeight + 1); // redefine current row
            newCurRow -= headsCount;
            if (curRowY == (newCurRow * (curRowHeight + 1))) {
                // clicked on space between rows
                newCurRow = -1;
            }

            int curXWidth = 0; // Width containing all column
            int curColumnX;

            // Example with widths 40 and 60: x up to 56 is column 0, x = 57 is the border (-1),
            // and x from 58 to 133 is column 1. Past that the column stays -1, which moveToPos
            // ignores.
            if (ptLocation.x < 0 || ptLocation.x > getWidth()) return;
            for (int i = 0; i < colsPrefWidth.length; i++) {
                curColumnX = colsPrefWidth[i];
                curXWidth += curColumnX + X_OFFSET*2;
                if (ptLocation.x <= curXWidth) {
                    newCurColumn = i; // redefine current column
                    break;
                }
                else
                curXWidth += 1;
                    if (ptLocation.x == curXWidth) {
                        // clicked on space between columns
                        newCurColumn = -1;
                        break;
                    }
            }

            // processMoveTo keeps the previous selection when the row or column is -1.
            parent.processMoveTo(this, newCurRow, newCurColumn);
        }

        /**
         * Widens colsPrefWidth until every data label fits, then applies the header rows' widths
         * and minimums. Widths only grow here, which is why paint zeroes them first when resizeble
         * is set.
         */
        public Dimension getPreferredSize() {
            FontMetrics fontMetrics = getFontMetrics(getFont());

            for (int i = 0; i < rows.size(); i++) {
                Vector row = (Vector) rows.elementAt(i);
                int colsCount = row.size();
                // The width array grows to the largest cell count of any row and keeps the
                // existing widths.
                if (colsCount > colsPrefWidth.length) {
                    int[] newColsPrefWidth = new int[colsCount];
                    System.arraycopy(colsPrefWidth, 0, newColsPrefWidth
                            , 0, colsPrefWidth.length);
                    colsPrefWidth = newColsPrefWidth;
                }

                int kk = 0, colSpan;
                // k is the grid column where cell kk starts, advancing by the cell's colspan; a
                // span past the last column is clipped.
                for (int k = 0; k < colsPrefWidth.length && kk < colsCount; k += colSpan, kk++) {
                    XItem cell = (XItem) row.elementAt(kk);
                    String cellLabel = cell.getLabel();
                    colSpan = getColspan(cell);
                    int colsTotalWidth = 0, colEnd = 0;
                    for(int col = 0; col < colSpan && col + k < colsPrefWidth.length; col++){
                        colEnd = col+k;
                        colsTotalWidth += colsPrefWidth[colEnd];
                    }

                    int cellWidth = fontMetrics.stringWidth(cellLabel);
                    // Extra width needed by a spanning cell goes to its last column. Example:
                    // columns of 30 and 40 and a 100-pixel label spanning both: 100 - 70 = 30 is
                    // added to the second, giving 30 and 70.
                    if (cellWidth >= colsTotalWidth) {
                        colsPrefWidth[colEnd] += cellWidth - colsTotalWidth;
                        colsTotalWidth = colsPrefWidth[colEnd];
                    }
                }
            }

            // Header
            for (int i = 0; i < headRows.size(); i++) {
                Vector row = (Vector) headRows.elementAt(i);
                int colsCount = row.size();

                int kk = 0, colums;
                for (int k = 0; k < colsPrefWidth.length && kk < colsCount; k += colums, kk++) {
                    XItem cell = (XItem) row.elementAt(kk);
                    int cellWidth = fontMetrics.stringWidth(cell.getLabel());
                    // colums 0 means the header cell spans all columns, and min_size is a lower
                    // bound on its width; both are parsed from the strings set by parseHeadRowDef.
                    colums = Integer.parseInt(cell.getField("colums").toString());
                    int minSize = Integer.parseInt(cell.getField("min_size").toString());

                    if (colums == 0) colums = colsPrefWidth.length;

                    // A single-column header cell raises its column to the larger of the label
                    // width and min_size.
                    if (colums == 1) {
                        if (cellWidth >= colsPrefWidth[k])
                            colsPrefWidth[k] = cellWidth;
                        if (minSize >= colsPrefWidth[k])
                            colsPrefWidth[k] = minSize;
                    }
                    else
                      if (colums != 0) {
                          // A multi-column header cell adds any shortfall to its last spanned
                          // column (clipped to the last column), first for the label width and
                          // then for min_size. Both are compared with the span width taken before
                          // either increase, so both can apply. Example: spans of 40 + 40 and a
                          // 100-pixel label add 20 to the last column.
                          int curWidth = 0;
                          for (int ck = 0; ck < colums && (k + ck) < colsPrefWidth.length; ck++)
                            curWidth += colsPrefWidth[k + ck];

                          int ck = (k + colums - 1) >= colsPrefWidth.length ? colsPrefWidth.length - 1: k + colums - 1;

                          if (cellWidth >= curWidth)
                              colsPrefWidth[ck] = colsPrefWidth[ck] + cellWidth - curWidth;
                          if (minSize >= curWidth)
                              colsPrefWidth[ck] = colsPrefWidth[ck] + minSize - curWidth;
                      }

                    if (colums == 0) break;
                }
            }
            // Each row is font height + 4, with 1 pixel between rows and a 3-pixel margin at top
            // and bottom; visible header rows add a block of the same form. Example: font height
            // 16, 3 rows and no header: 60 + 2 + 6 = 68.
            int height = rows.size() * (fontMetrics.getHeight() + 4)
                    + (rows.size() - 1) + 3 * 2;
			if (isVisableHeadRows)
				height += headRows.size() * (fontMetrics.getHeight() + 4)
                    + (headRows.size() - 1) + 3 * 2;

            // Each column is its preferred width plus 8 pixels of padding on each side, with 1
            // pixel between columns. Example: widths 40 and 60 give 32 + 1 + 100 = 133.
            int width = X_OFFSET * 2 * colsPrefWidth.length + (colsPrefWidth.length - 1);
            for (int i = 0; i < colsPrefWidth.length; i++) {
                width += colsPrefWidth[i];
            }

            return new Dimension(width , height);
        }

        /**
         * Paints the header rows, then the data rows with alternating stripes, skipping rows and
         * cells outside the visible rectangle. When resizeble is set, the column widths are first
         * recomputed from the text and stretched to fill the parent's width.
         */
        public void paint(Graphics g) {
            // Clear the visible area
            Rectangle visRect = getVisibleRect();

            // Clears only the visible part to white before drawing.
            g.setColor(Color.white);
            g.fillRect(visRect.x, visRect.y, visRect.width, visRect.height);

			// Reads this table's insets from the parent's GridBagLayout, so the stretched widths
			// leave the table's margins free; any other layout gives zero insets.
			LayoutManager lm = this.getParent().getLayout();
			Insets insets = new Insets(0, 0, 0, 0);
			if (lm instanceof GridBagLayout)
				insets = ((GridBagLayout)lm).getConstraints(this).insets;

			if (resizeble){
				// Widths are zeroed because getPreferredSize only grows them; recomputing from
				// zero lets columns shrink when the text does.
				for (int ic = 0; ic<colsPrefWidth.length; ic++)
					colsPrefWidth[ic] = 0;

				// Recomputes the widths, then sets the parent's preferred size to its current
				// value.
				getPreferredSize();
				((JComponent)getParent()).setPreferredSize(getParent().getPreferredSize());

				// The average width available per column. Example: a parent 441 pixels wide with
				// insets of 20 and 20 and two columns gives (441 - 40 - 1) / 2 = 200.
				int averWidth = (getParent().getWidth() - insets.left - insets.right - 1)/colsPrefWidth.length;

				int narrowCount = 0, wideCount = 0;
				int[] narrowCols = new int[colsPrefWidth.length];
				int[] wideCols = new int[colsPrefWidth.length];

				// Columns narrower than the average are collected as narrow and the rest as wide,
				// by index.
				for (int ic = 0; ic<colsPrefWidth.length; ic++){
					if (colsPrefWidth[ic] < averWidth){
						// Narrow
						narrowCols[narrowCount] = ic;
						narrowCount++;
					}else{
						wideCols[wideCount] = ic;
						wideCount++;
					}
				}

				// When some columns are wide, they keep their widths and the narrow ones share
				// what remains equally, minus 16 of padding each. When all are narrow, every
				// column gets the average minus 16. Example with widths 40 and 300: (441 - 300 -
				// 40 - 16) / 1 = 85, so column 0 becomes 69. With no narrow column, the computed
				// widths stay.
				if (narrowCount != 0){
					if (narrowCount != colsPrefWidth.length){
						int totalWideWidth = 0;
						for(int ic = 0; ic<wideCount; ic++)
							totalWideWidth += colsPrefWidth[wideCols[ic]];
						int averNarrowWidth = (getParent().getWidth() - totalWideWidth - insets.left - insets.right - X_OFFSET*2*wideCount)/narrowCount;
						// Nothing changes when the wide columns already use up the whole width.
						if (averNarrowWidth > 0)
							for(int ic = 0; ic<narrowCount; ic++)
								colsPrefWidth[narrowCols[ic]] = averNarrowWidth - X_OFFSET*2;
					}else{
						for (int ic = 0; ic<colsPrefWidth.length; ic++)
							colsPrefWidth[ic] = averWidth - X_OFFSET*2;
					}
				}

			}


			XTheme theme = XTheme.getTheme();
            FontMetrics fontMetrics = getFontMetrics(getFont());

			int headRowsCount = headRows.size();
            int rowsCount = rows.size();
            int rowHeight = fontMetrics.getHeight() + 4;
            // Adding 2 to the ascent puts the baseline 2 pixels lower inside the row.
            int ascent = fontMetrics.getAscent() + 2;
			int initY = 0, rowDisplacement = 0;

            // Draw label
			g.setColor(Color.BLACK);

            // The bold font is used for the header rows; data cells later set their own font from
            // their bold field.
            Font font = new Font(g.getFont().getName(), Font.BOLD, g.getFont().getSize());
            g.setFont(font);
            initY += ascent;

			// draw header
			for(int curRow = 0; curRow < headRowsCount && isVisableHeadRows; curRow++){
				// The row pitch is the row height plus a 1-pixel gap.
				rowDisplacement = rowHeight + 1 ;

				Vector row = (Vector) headRows.elementAt(curRow);
				int initX = 0;
				int curSpan = 0, curX, curWidth = 0;
				for (int i = 0; i < row.size(); i++) {
					curX = initX;

					XItem cell = (XItem) row.elementAt(i);
					int colums = Integer.parseInt(cell.getField("colums").toString());

					// colums 0 spans from this cell's index to the last column; the cell index i,
					// not a running column count, is where the span starts.
					if (colums == 0) colums = colsPrefWidth.length - i;

					int size = 0;
					// size is the span's full advance, including padding and borders; curWidth is
					// used only for alignment and adds 8 pixels per column instead of 17.
					for (int colNum = 0; colNum < colums && (i + colNum) < colsPrefWidth.length; colNum++)
						size += (colsPrefWidth[i + colNum] + X_OFFSET * 2 + 1);

					curWidth = 0;
					for (curSpan = 0; curSpan < colums && (i + curSpan) < colsPrefWidth.length; curSpan++)
						curWidth += (colsPrefWidth[i + curSpan] + X_OFFSET);

					String cellLabel = cell.getLabel();
                    int delta = 0;

					String cellAlign = (String) (cell.getField("align"));
					if((cellAlign != null) && (cellAlign.equals("CENTER")))
						delta = (curWidth - fontMetrics.stringWidth(cellLabel)) / 2;
					else
					if((cellAlign != null) && (cellAlign.equals("RIGHT")))
						delta = curWidth - fontMetrics.stringWidth(cellLabel);

					// The label's x is the cell start plus the alignment offset plus the 8-pixel
					// left padding; initY is the baseline shared by the row.
					g.drawString(cellLabel, curX + delta + X_OFFSET, initY);
					initX += size;
				}
				initY += rowDisplacement;
			}

			// Stripe flag: true fills a cell in the light blue stripe color, false in the window
			// background; it flips after each drawn data row.
			boolean bChe = false;

			// Cycle draw rows of text of HTML-table
			for (int curRow = 0; curRow < rowsCount; curRow++) {
				Vector row = (Vector) rows.elementAt(curRow);

				// A row whose first cell is not a th switches to a plain font, which each cell
				// then replaces from its bold field; when that row is the first one, it also sets
				// the stripe flag to true.
				if (row.size() > 0 && ((XItem)row.elementAt(0)).getField("backgroundColor") == null){
						font = new Font(font.getName(), Font.PLAIN, font.getSize());
						g.setFont(font);

						if (curRow == 0)
							bChe = true;
				}

				// Rows more than one pitch above or below the visible area only advance y; the
				// stripe flip at the end of the loop is skipped for them too.
				rowDisplacement = rowHeight + 1 ;

				// visual optimiz
				if ( initY < (visRect.y - rowDisplacement)
					|| initY > (visRect.y + visRect.height + rowDisplacement)) {

					// visual optimization
					initY += rowDisplacement;
					continue;
				}


				int initX = 0;
				int curX;
				for (int i = 0; i < row.size(); i++) {
					// Each cell advances by its column width plus 16 of padding and a 1-pixel
					// border, and cells wholly outside the visible width are skipped. Cells map
					// one to one onto columns; colspan is not applied while painting.
					int size = colsPrefWidth[i] + X_OFFSET * 2 + 1;
					// visual optimiz
					if (initX < (visRect.x - size)
						|| initX > (visRect.x + visRect.width)) {

						// visual optimization
						initX += size;
						continue;
					}

					curX = initX;

					XItem cell = (XItem) row.elementAt(i);
					String cellLabel = cell.getLabel();
					Color curColor = g.getColor();

					// The current row is highlighted across all of its cells, not only the current
					// cell.
					if (curRow == currentRow) {
							g.setColor(theme.getTextHighlightColor());
							g.fillRect(curX, initY - ascent + 1, colsPrefWidth[i] + X_OFFSET*2 + 1, rowHeight);
					}
					else{
							// An explicit backgroundcolor fills the cell and also flips the stripe
							// flag, which changes the stripe of the cells after it in this row and
							// of later rows.
							String bgc = (String)cell.getField("backgroundcolor");
							if (bgc != null && !"".equals(bgc)){
								g.setColor(Color.decode(bgc));
								bChe = bChe ? false : true;
							}
							else
							if (bChe)
								g.setColor(new Color(236,242,254));
							else
								g.setColor(theme.getWindowBackground());
							g.fillRect(curX, initY - ascent + 1, colsPrefWidth[i] + X_OFFSET*2 + 1, rowHeight);
					}

					// Without a color field, as on th cells here, the text keeps the color left
					// from the previous drawing.
					String cellColor = (String) (cell.getField("color"));
					if (cellColor != null)
						curColor = Color.decode(cellColor);
					g.setColor(curColor);

					int delta = 0;
					String cellAlign = (String) (cell.getField("align"));
					// Alignment is measured against the column width without padding; anything
					// other than CENTER or RIGHT draws at the left padding.
					if((cellAlign != null) && (cellAlign.equals("CENTER")))
						delta = (colsPrefWidth[i] - fontMetrics.stringWidth(cellLabel)) / 2;
					else
					if((cellAlign != null) && (cellAlign.equals("RIGHT")))
						delta = colsPrefWidth[i] - fontMetrics.stringWidth(cellLabel);

					// The bold field is read again for every cell, so a bold cell does not carry
					// over; cells without the field, such as th cells, draw plain.
					boolean bold = "1".equals((String)cell.getField("bold"));
					font = new Font(g.getFont().getName(), bold ? Font.BOLD : Font.PLAIN, g.getFont().getSize());
					g.setFont(font);
					g.drawString(cellLabel, curX + delta + X_OFFSET, initY);
					initX += size;
				}
				// Flipping after each drawn row gives the alternating row colors.
				bChe = bChe ? false : true;
				initY += rowDisplacement;
			}
        }

    }

    /**
     * Virtual table with light grid lines and a double line at the top and bottom
     */
    static class DoubleBorderHtmlTable extends HtmlTable {
        // current Y coord
        private int curY;
        // Preferred heights for rows
        private int[] colsPrefHeight = new int[1];

        /**
         * This class's field initialisers, colsPrefHeight included, run only after the HtmlTable
         * constructor has parsed the rows.
         */
        public DoubleBorderHtmlTable(XHtmlTablePanel parent, XMLElement xmlTable) {
            super(parent, xmlTable);
        }

        /**
         * Handles only Up and Down, with no Enter action; after processMoveTo has updated
         * currentRow, the view is scrolled to it. Keys are ignored until a cell is selected.
         */
        protected void processKeyEvent(KeyEvent event) {
            if (currentCell == null) return;

            switch (event.getID()) {
                case KeyEvent.KEY_PRESSED:
                    switch (event.getKeyCode()) {
                    case KeyEvent.VK_UP:
                        parent.processMoveTo(this, currentRow - 1, currentCol);
                        // to adjust the scroll bar to table's current coord
                        moveScrollBar();
                        break;
                    case KeyEvent.VK_DOWN:
                        parent.processMoveTo(this, currentRow + 1, currentCol);
                        // to adjust the scroll bar to table's current coord
                        moveScrollBar();
                        break;
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * Returns the sum of the heights (each with its border) of all rows
         * up to and including the current one.
         */
        private int getCurY() {
            // count coordinate with border
            curY = 0;
            // Example: heights 20, 20 and 36 with currentRow 2 give 21 + 21 + 37 = 79, the bottom
            // of row 2 measured from the table top; a currentRow of -1 gives 0.
            for(int curcurRow = 0; curcurRow <= currentRow; curcurRow++) {
                curY += colsPrefHeight[curcurRow] + 1;
            }
            return curY;
        }

        /**
         * Same cell fields as the base table, plus a type copied from the row's type attribute
         * (empty when absent); a row id overrides each cell's id.
         */
        protected Vector parseRowDef(XMLElement xmlRow) {
            String rowId = xmlRow.getStringAttribute("id", null);
            String rowType = xmlRow.getStringAttribute("type", null);

            Vector row = new Vector();
            Enumeration enumCells = xmlRow.enumerateChildren();
            while (enumCells.hasMoreElements()) {
                XMLElement xmlCell = (XMLElement) enumCells.nextElement();
                if (xmlCell.getName().equals("th")) {
                    XItem newCell = new XItem(xmlCell.getContent());
                    newCell.setLabel(xmlCell.getContent());
                    newCell.addField("backgroundColor","q");
                    if (xmlCell.getContent().trim().length() == 0)
                        newCell.addField("empty", "");

                    newCell.addField("align", xmlCell.getStringAttribute("align", "CENTER"));
                    row.addElement(newCell);
                }
                else
                if (xmlCell.getName().equals("td")) {
                    XItem newCell = new XItem(xmlCell.getContent());
                    newCell.setLabel(xmlCell.getContent());
                    newCell.addField("align", xmlCell.getStringAttribute("align", "CENTER"));
                    newCell.addField("colspan", xmlCell.getStringAttribute("colspan", "1"));

                    if (rowId != null)
                        newCell.addField("id", rowId);
                    else
                        newCell.addField("id", xmlCell.getStringAttribute("id", xmlCell.getContent()));
                    newCell.addField("color", xmlCell.getStringAttribute("color", "#000000"));
                    newCell.addField("type", rowType == null ? "" : rowType);
                    row.addElement(newCell);
                }
            }

            return row;
        }

        /**
         * Computes column widths from the widest line of each cell and row heights from the number
         * of lines, storing the heights in colsPrefHeight by row index.
         */
        public Dimension getPreferredSize() {
            FontMetrics fontMetrics = getFontMetrics(getFont());

            // The height array grows to the row count and keeps earlier values; it never shrinks.
            if (this.rows.size() > colsPrefHeight.length) {
                int newColsPrefHeight[] = new int[this.rows.size()];
                System.arraycopy(colsPrefHeight, 0, newColsPrefHeight, 0, colsPrefHeight.length);
                colsPrefHeight = newColsPrefHeight;
            }

            for (int i = 0; i < this.rows.size(); i++) {
                int rowHeight = fontMetrics.getHeight() + 4;
                Vector row = (Vector) this.rows.elementAt(i);
                int colsCount = row.size();
                if (colsCount > colsPrefWidth.length) {
                    int[] newColsPrefWidth = new int[colsCount];
                    System.arraycopy(colsPrefWidth, 0, newColsPrefWidth
                            , 0, colsPrefWidth.length);
                    colsPrefWidth = newColsPrefWidth;
                }

                int kk = 0, colSpan;
                for (int k = 0; k < colsPrefWidth.length && kk < colsCount; k += colSpan, kk++) {
                    XItem cell = (XItem) row.elementAt(kk);
                    String cellLabel = cell.getLabel();
                    colSpan = getColspan(cell);
                    int colsTotalWidth = 0, colEnd = 0;
                    for(int col = 0; col < colSpan && col + k < colsPrefWidth.length; col++){
                        colEnd = col+k;
                        colsTotalWidth += colsPrefWidth[colEnd];
                    }

                    // Splits the label only at <p> and <br/>, since truncate is false. The local
                    // rows array shadows the table's rows field, which is why the outer loops use
                    // this.rows.
                    String[] rows = XHtmlTablePanel.getRows(fontMetrics, cellLabel, colsTotalWidth, true, false);
                    for (int curLine = 0; curLine < rows.length; curLine++) {
                        String sampleLabel = rows[curLine];
                        // A line that contains a difrent_color_line element is measured without
                        // it: everything up to and including the closing tag is dropped.
                        if (sampleLabel.indexOf("<difrent_color_line") != -1)
                            sampleLabel = sampleLabel.substring(sampleLabel.indexOf("</difrent_color_line>") + "</difrent_color_line>".length());

                        int cellWidth = fontMetrics.stringWidth(sampleLabel);
                        if (cellWidth >= colsTotalWidth) {
                            colsPrefWidth[colEnd] += cellWidth - colsTotalWidth;
                            colsTotalWidth = colsPrefWidth[colEnd];
                        }
                    }

                    int linesCount = rows.length;

                    // Multi-line cells add one font height per extra line. Example: font height 16
                    // and three lines give 20 + 32 = 52, used if larger than the row's height so
                    // far.
                    if (linesCount > 1){
                        int tmpRowHeight = fontMetrics.getHeight() + 4 + fontMetrics.getHeight()*(linesCount - 1);
                        if (rowHeight < tmpRowHeight)
                            rowHeight = tmpRowHeight;
                    }
                }

                colsPrefHeight[i] = rowHeight;
            }

            // The height is the sum of all stored row heights, plus 1 pixel between rows and 3
            // pixels at top and bottom.
            int height = this.rows.size() - 1 + 3 * 2;
            for (int i = 0; i < colsPrefHeight.length; i++) {
                height += colsPrefHeight[i];
            }

            // Same width rule as the borderless table: 16 of padding per column and 1 pixel
            // between columns.
            int width = X_OFFSET*2 * colsPrefWidth.length + (colsPrefWidth.length - 1);
            for (int i = 0; i < colsPrefWidth.length; i++) {
                width += colsPrefWidth[i];
            }

            return new Dimension(width , height);
        }

        /**
         * Walks the stored row heights, each followed by a 1-pixel border, then the column widths
         * with 16 of padding and a 1-pixel border. The result is written straight into currentRow
         * and currentCol before scrolling and calling processMoveTo.
         */
        protected void getItemAtPoint(Point ptLocation) {
            // Reset first, so a click outside the table or on a border leaves -1; the early
            // returns below skip processMoveTo and keep currentCell.
            currentRow = -1;
            currentCol = -1;

            int curRowHeight = 0;
            int curYHeight = 0;
            if (ptLocation.y < 0 || ptLocation.y > getSize().height) return;
            for (int i = 0; i < colsPrefHeight.length; i++) {
                curRowHeight = colsPrefHeight[i];
                // Example: with heights 20 and 36, y up to 20 is row 0, y = 21 is the border, and
                // y from 22 to 57 is row 1.
                curYHeight += curRowHeight;
                if (ptLocation.y <= curYHeight) {
                    currentRow = i; // redefine current row
                    break;
                }
                else
                curYHeight += 1;
                    if (ptLocation.y == curYHeight) {
                        // clicked on border between rows
                        currentRow = -1;
                        break;
                    }
            }

            int curColumnWidth = 0;
            int curXWidth = 0;

            if (ptLocation.x < 0 || ptLocation.x > getSize().width) return;
            for (int i = 0; i < colsPrefWidth.length; i++) {
                curColumnWidth = colsPrefWidth[i];
                curXWidth += curColumnWidth + X_OFFSET*2;
                if (ptLocation.x <= curXWidth) {
                    currentCol = i; // redefine current column
                    break;
                }
                else
                   curXWidth += 1;
                   if (ptLocation.x == curXWidth) {
                       // clicked on border between columns
                       currentCol = -1;
                       break;
                   }
            }
            // to adjust the scroll bar to table's current coord
            moveScrollBar();
            // processMoveTo goes through moveToPos, which sets currentCol to the first column of
            // the cell that covers the clicked column.
            parent.processMoveTo(this, currentRow, currentCol);
        }

        /**
         * Does nothing without a current row. insVertHeight is the scroll range beyond this
         * table's height, and curY places the current row's bottom in that range; the view moves
         * down when the row's bottom is below the visible part and up when it is above.
         */
        private void moveScrollBar() {
            if (currentRow < 0) return;
            // Example: a scroll maximum of 900 and a table height of 600 give insVertHeight 300;
            // with 79 from getCurY, curY becomes 79 + 300 - 2 = 377.
            int insVertHeight = parent.getVerticalScrollBar().getMaximum() - getHeight();
            int parentYVal = parent.verticalScrollBar.getValue();
            int panelHeight = parent.getHeight();
            curY = getCurY() + insVertHeight - 2;
            if( parentYVal + panelHeight < curY ) {
                // table extends down -> down
                // if one more step would display cell's bottom, display it
                // otherwise, step down on 1 row
                parent.verticalScrollBar.setValue(
                      parentYVal + panelHeight < curY - colsPrefHeight[currentRow]
                    ? curY
                    : parentYVal + colsPrefHeight[currentRow] + 1);
            }
            else if( parentYVal > curY - insVertHeight ) {
                // table extends up -> up
                // if one more step would add 1 cell and recover it's regular height, do it,
                // otherwise, step up on 1 row
                parent.verticalScrollBar.setValue(
                      parentYVal > curY - insVertHeight + colsPrefHeight[currentRow]
                    ? curY - insVertHeight
                    : parentYVal - colsPrefHeight[currentRow] - 1);
            }
        }

        /**
         * Draws light grey grid lines first, then the cell text; the first row is bold as a header
         * and the others are plain. A row can hold several lines, and a line can carry a
         * difrent_color_line element that gives its own color.
         */
        public void paint(Graphics g) {
            // Draw the grid lines, then the rows
            Rectangle visRect = getVisibleRect();

            XTheme theme = XTheme.getTheme();
            FontMetrics fontMetrics = getFontMetrics(getFont());

            Color textHighlightColor = theme.getTextHighlightColor();
            int rowsCount = rows.size();
            int columnsCount = colsPrefWidth.length;
            int ascent = fontMetrics.getAscent() + 2;
            int initX = 0, initY = 0, curWidth = 0;

            int panelWidth = getWidth();
            g.setColor(Color.LIGHT_GRAY);

            g.drawLine(initX, initY, initX + panelWidth, initY);
            initY+=2;
            int lastY = initY;
            // panelHeight is the row count plus one plus the sum of row heights; the vertical
            // lines run from the first row line down to it.
            int panelHeight = rowsCount + 1;
            for(int curRow = 0; curRow < rowsCount; curRow++) {
                panelHeight += colsPrefHeight[curRow];
                g.drawLine(initX, lastY, initX + panelWidth, lastY);
                lastY += colsPrefHeight[curRow] + 1;
            }
            g.drawLine(initX, lastY, initX + panelWidth, lastY);
            // A second rule 2 pixels below the last row line forms the double line at the bottom.
            lastY += 2;
            g.drawLine(initX, lastY, initX + panelWidth, lastY);
            // Vertical lines are drawn only between columns, not at the outer edges; each column
            // is its width plus 16 of padding, plus 1 pixel for the line.
            for (int i = 0; i < columnsCount - 1; i++) {
                int curColumnWidth = colsPrefWidth[i] + X_OFFSET*2;
                curWidth += curColumnWidth;
                g.drawLine(curWidth, initY, curWidth, panelHeight);
                ++curWidth;
            }

            g.setColor(Color.BLACK);

            // Draw label

            Font font = new Font(g.getFont().getName(), Font.BOLD, g.getFont().getSize());
            g.setFont(font);
            initY += ascent;

            // Cycle draw rows of text of HTML-table
            for (int curRow = 0; curRow < rowsCount; curRow++) {
                // first row is a header
                if( curRow == 1 ) {
                    // Row 0 stays bold; the switch to plain happens once, when row 1 is reached,
                    // even if row 1 is then skipped as not visible.
                    font = new Font(font.getName(), Font.PLAIN, font.getSize());
                    g.setFont(font);
                }

                // The row pitch is the stored row height plus its 1-pixel line.
                int rowHeight = colsPrefHeight[curRow] + 1;

                //visual optimiz
                if (initY < (visRect.y - rowHeight) || initY > (visRect.y + visRect.height + rowHeight)) {
                    //visual optimization
                    initY += rowHeight;
                    continue;
                }

                Vector row = (Vector) rows.elementAt(curRow);
                initX = 0;
                for (int i = 0; i < row.size(); i++) {
                    // As in the borderless table, each cell takes one column; colspan is not
                    // applied while painting.
                    int size = colsPrefWidth[i] + X_OFFSET*2 + 1;
                    // visual optimiz
                    if (initX < (visRect.x - size) || initX > (visRect.x + visRect.width)) {
                        initX += size;
                        continue;
                    }

                    int curX = initX;

                    XItem cell = (XItem) row.elementAt(i);
                    String cellLabel = cell.getLabel();
                    Color curColor = g.getColor();

                    if (curRow == currentRow) {
                        g.setColor(textHighlightColor);
                        // Fills from just below the row's grid line, over the padded column width
                        // and the full stored row height.
                        g.fillRect(curX, initY - ascent + 1, colsPrefWidth[i] + X_OFFSET*2, colsPrefHeight[curRow]);
                    }
                    else{
                        g.setColor(theme.getWindowBackground());
                        g.fillRect(curX, initY - ascent + 1, colsPrefWidth[i] + X_OFFSET*2, colsPrefHeight[curRow]);
                    }

                    // Without a color field, the text keeps the color that was set before the
                    // fill.
                    String cellColor = (String)cell.getField("color");
                    if( cellColor != null )
                        curColor = Color.decode(cellColor);

                    int curDelta = 0, curTmpX = curX, curTmpY = initY;

                    // Lines are split only at <p> and <br/>; with truncate false, the width passed
                    // in has no effect.
                    String[] rows = XHtmlTablePanel.getRows(fontMetrics, cellLabel, size, true, false);
                    int curLine = 0;
                    for (curLine = 0; curLine < rows.length; curLine++) {
                        g.setColor(curColor);
                        curDelta = 0;
                        String temp = rows[curLine];
                        int curColorTag = temp.indexOf("<difrent_color_line");
                        // The colored-line element is cut out and parsed with XMLElement. Its
                        // color attribute, default "000000", is decoded with a '#' added when
                        // missing, so "ff0000" becomes "#ff0000". The text after the closing tag
                        // is drawn in that color, and the next line goes back to the cell color.
                        if (curColorTag != -1){
                            int cOff = temp.indexOf("</difrent_color_line>");
                            String color = temp.substring(curColorTag, cOff + "</difrent_color_line>".length());
                            temp = temp.substring(cOff + "</difrent_color_line>".length());
                            XMLElement colorLine = new XMLElement();
                            colorLine.parseString(color);

                            String rgbColor = colorLine.getStringAttribute("color", "000000");
                            g.setColor(Color.decode(rgbColor.startsWith("#")? rgbColor:"#"+rgbColor));
                        }

                        String cellAlign = (String) (cell.getField("align"));
                        if ((cellAlign != null) && (cellAlign.equals("CENTER")))
                            curDelta = (colsPrefWidth[i] - fontMetrics.stringWidth(temp)) / 2;
                        else if ((cellAlign != null) && (cellAlign.equals("RIGHT")))
                            curDelta = colsPrefWidth[i] - fontMetrics.stringWidth(temp);

                        curTmpX = curX + curDelta + X_OFFSET;
                        // Each further line of a cell is drawn one font height below the one
                        // before.
                        curTmpY = initY + fontMetrics.getHeight()*curLine;

                        g.drawString(temp, curTmpX, curTmpY);
                    }

                    initX += size;

                }
                initY += rowHeight;
            }
        }

    }

    /**
     * HtmlTable class contains HTML table, it may contain rows with HTML tags.
     * The class defined by row array of column arrays.
     * Displays as a table with or withot borders, contain set of strings with
     * some format, align params.
     * Change current selected cell.
     */
    static class HtmlTable extends JPanel {

        // Caption for table
        private String caption = null;
        /**
         * The caption's align attribute, or the caption text itself when align is absent;
         * createPanel only tests it for CENTER.
         */
        private String captionAlign = null;

        /**
         * Header rows from tr_head elements, each a Vector of th cells with colums and min_size
         * fields; only the borderless table reads them.
         */
        protected Vector headRows;
        /**
         * Taken from the visable attribute (default "1") of the last tr_head parsed; false until a
         * tr_head is seen.
         */
        protected boolean isVisableHeadRows;

        // the array where the HTML table is stored
        protected Vector rows;
        /**
         * Popup menu checked by processMouseEvent; a popup trigger is consumed only when this is
         * set.
         */
        private JMenu menu;
        // Preferred widths for HTML-table's columns
        protected int[] colsPrefWidth;
         // current row selected by mouse
        protected int currentRow = -1;
         // current column selected by mouse
        protected int currentCol = -1;
        // current cell selected by mouse
	   protected XItem currentCell = null;

        // component's parent
    	   protected XHtmlTablePanel parent;

    	   /**
    	    * Set only by a resizeble attribute of "1"; only the borderless table's paint uses it
    	    * to stretch its columns.
    	    */
    	   protected boolean resizeble;

        /**
         * Builds the rows from the XML and, unless the event attribute is something other than
         * "1", enables focus, key and mouse events so the process methods below receive them.
         */
        public HtmlTable(XHtmlTablePanel parent, XMLElement xmlTable) {
            super();

            rows = new Vector();
            headRows = new Vector();
            this.parent = parent;
            // Starts with one column of width 0; getPreferredSize grows the array to the widest
            // row.
            colsPrefWidth = new int[1]; // to avoid NullPointerException
                                        // when creating this HTML-table
            // Parse element definition (XML)
            parseDef(xmlTable);

            setBackground(Color.white);
            setOpaque(true);
	   // With any value other than "1", no events are enabled, so the table neither selects cells
	   // nor fires actions.
	   if("1".equals(xmlTable.getStringAttribute("event", "1")))
                enableEvents(KeyEvent.FOCUS_EVENT_MASK | KeyEvent.KEY_EVENT_MASK | MouseEvent.MOUSE_EVENT_MASK);
        }

        /**
         * Parse element definition (XML)
         * @param xmlTable Element definition (XML) to be parsed
         */
        private void parseDef(XMLElement xmlTable) {
        	   // Children are handled in document order as caption, tr or tr_head, and others are
        	   // ignored. parseRowDef can be overridden and runs here inside the constructor,
        	   // before a subclass's own fields are initialised.
        	   resizeble = "1".equals(xmlTable.getStringAttribute("resizeble", "0"));

            Enumeration children = xmlTable.enumerateChildren();
            while(children.hasMoreElements()) {
                XMLElement xmlChild = (XMLElement)children.nextElement();
                if (xmlChild.getName().equals("caption")) {
                    caption = makeHtmlString(xmlChild.getContent());
                    captionAlign = xmlChild.getStringAttribute("align", xmlChild.getContent());
                }
                else
                if (xmlChild.getName().equals("tr")) {
                    addRow(parseRowDef(xmlChild));
                }
                else
                if (xmlChild.getName().equals("tr_head")) {
                    // Each tr_head overwrites the visibility flag, so the last one decides for all
                    // header rows.
                    isVisableHeadRows = "1".equals(xmlChild.getStringAttribute("visable", "1"));
                    addHeadRow(parseHeadRowDef(xmlChild));
                }
            }
        }

        /**
         * Parse element definition (XML) and return row definition (vector of cells)
         * @param xmlRow Row definition (XML)
         * @return Parsed row definition (vector of cells)
         */
        protected Vector parseHeadRowDef(XMLElement xmlRow) {
            // Only th children count. colums defaults to 1 and min_size to 0; both are stored as
            // strings and parsed when the borderless table sizes and paints.
            Vector row = new Vector();
            Enumeration enumCells = xmlRow.enumerateChildren();
            while (enumCells.hasMoreElements()) {
                XMLElement xmlCell = (XMLElement) enumCells.nextElement();
                if (xmlCell.getName().equals("th")) {
                    XItem newCell = new XItem(xmlCell.getContent());
                    newCell.setLabel(xmlCell.getContent());
                    newCell.addField("backgroundColor","q");
                    if (xmlCell.getContent().trim().length() == 0){
                        newCell.addField("empty", "");
                    }

                    newCell.addField("align", xmlCell.getStringAttribute("align", "CENTER"));
                    newCell.addField("color", xmlCell.getStringAttribute("color","#000000"));
                    newCell.addField("colums",xmlCell.getStringAttribute("colums", "1"));
                    newCell.addField("min_size",xmlCell.getStringAttribute("min_size", "0"));
                    row.addElement(newCell);
                }
            }

            return row;
        }

        public void addHeadRow(Vector row) {
            headRows.addElement(row);
        }
        /**
         * Add row. Vector contains the cells of the row
         * @param row Vector contains the cells of the row
         */
        public void addRow(Vector row) {
            // Rows are kept in document order; painting and hit testing index them by position.
            rows.addElement(row);
        }

        /**
         * Parse element definition (XML) and return row definition (vector of cells)
         * @param xmlRow Row definition (XML)
         * @return Parsed row definition (vector of cells)
         */
        protected Vector parseRowDef(XMLElement xmlRow) {
            // Default cell parsing: th cells get the header marker and no id. td cells get an
            // alignment (default CENTER), a colspan (default 1), an id (their own id attribute,
            // else the cell text) and a color (default black).
            Vector row = new Vector();
            Enumeration enumCells = xmlRow.enumerateChildren();
            while (enumCells.hasMoreElements()) {
                XMLElement xmlCell = (XMLElement) enumCells.nextElement();
                if (xmlCell.getName().equals("th")) {
                    XItem newCell = new XItem(xmlCell.getContent());
                    newCell.setLabel(xmlCell.getContent());
                    newCell.addField("backgroundColor","q");
                    if (xmlCell.getContent().trim().length() == 0)
                        newCell.addField("empty", "");

                    newCell.addField("align", xmlCell.getStringAttribute("align", "CENTER"));
                    row.addElement(newCell);
                }
                else
                if (xmlCell.getName().equals("td")) {
                    XItem newCell = new XItem(xmlCell.getContent());
                    newCell.setLabel(xmlCell.getContent());
                    newCell.addField("align", xmlCell.getStringAttribute("align", "CENTER"));
                    newCell.addField("colspan", xmlCell.getStringAttribute("colspan", "1"));
                    newCell.addField("id", xmlCell.getStringAttribute("id", xmlCell.getContent()));
                    newCell.addField("color", xmlCell.getStringAttribute("color", "#000000"));
                    row.addElement(newCell);
                }
            }

            return row;
        }

        /**
         * Same width growth as the subclasses, but without padding: each column is its widest
         * label plus 4 pixels, and each row is font height + 4 with no gaps. Example: font height
         * 16, 3 rows and widths 30 and 50 give 60 pixels high and 8 + 80 = 88 wide.
         */
        public Dimension getPreferredSize() {
            FontMetrics fontMetrics = getFontMetrics(getFont());

            for (int i = 0; i < rows.size(); i++) {
                Vector row = (Vector) rows.elementAt(i);
                int colsCount = row.size();
                if (colsCount > colsPrefWidth.length) {
                    int[] newColsPrefWidth = new int[colsCount];
                    System.arraycopy(colsPrefWidth, 0, newColsPrefWidth
                                   , 0, colsPrefWidth.length);
                    colsPrefWidth = newColsPrefWidth;
                }

                int kk = 0, colSpan;
                for (int k = 0; k < colsPrefWidth.length && kk < colsCount; k += colSpan, kk++) {
                    XItem cell = (XItem) row.elementAt(kk);
                    String cellLabel = cell.getLabel();
                    colSpan = getColspan(cell);
                    int colsTotalWidth = 0, colEnd = 0;
                    for(int col = 0; col < colSpan && col + k < colsPrefWidth.length; col++){
                        colEnd = col+k;
                        colsTotalWidth += colsPrefWidth[colEnd];
                    }

                    int cellWidth = fontMetrics.stringWidth(cellLabel);
                    if (cellWidth >= colsTotalWidth) {
                        colsPrefWidth[colEnd] += cellWidth - colsTotalWidth;
                        colsTotalWidth = colsPrefWidth[colEnd];
                    }
                }
            }

            int height = fontMetrics.getHeight();
            height = rows.size() * (height + 4);

            int width = 4 * colsPrefWidth.length;
            for (int i = 0; i < colsPrefWidth.length; i++) {
                width += colsPrefWidth[i];
            }

            return new Dimension(width , height);
        }

        /**
         * A missing or blank colspan counts as 1, and a non-numeric one throws
         * NumberFormatException; th cells have no colspan, so they span one column.
         */
        protected int getColspan(XItem cell) {
            String colSpan = (String) (cell.getField("colspan"));
            if (colSpan == null || colSpan.trim().length() == 0)
                colSpan = "1";
            return Integer.parseInt(colSpan);
       	}

        public Dimension getMinimumSize() {
            // Keeps GridBagLayout from shrinking the table below the width its text needs.
            return getPreferredSize();
        }

        /**
         * Pain component according to it's size, position and component's data (rows)
         * @param g used to dray
         */
        public void paint(Graphics g) {

            // Called for its side effect of bringing colsPrefWidth up to date before drawing.
            getPreferredSize();

            XTheme theme = XTheme.getTheme();
            FontMetrics fontMetrics = getFontMetrics(getFont());

            Color textHighlightColor = theme.getTextHighlightColor();
            g.setColor(Color.black);
            int rowsCount = rows.size();
            int columnsCount = colsPrefWidth.length;
            int height = fontMetrics.getHeight();
            int panelHeight = rows.size() * (height + 4);
            int ascent = fontMetrics.getAscent() + 2;

            int initX = 0, initY = 0, curWidth = 0;
            // Draws a vertical line at the left edge of each column; each column is its width plus
            // 4.
            for (int i = 0; i < columnsCount; i++) {
                g.drawLine(initX, initY, initX, panelHeight);
                int curColumnWidth = colsPrefWidth[i] + 4;
                curWidth += curColumnWidth;
                initX = curWidth;
            }

            int delta = 0;
            for(int curRow = 0; curRow < rowsCount; curRow++) {
                Vector row = (Vector) rows.elementAt(curRow);
                initX = 0;
                int curColumn = 0;
                // curColumn advances by the previous cell's colspan, so a spanning cell covers
                // several columns' widths, and the row stops once the columns run out.
                for (int i = 0; curColumn < colsPrefWidth.length && i < row.size(); curColumn += delta,i++) {
                    XItem cell = (XItem) row.elementAt( i );
                    String cellLabel = cell.getLabel();

                    int colSpan = getColspan(cell);
                    int totalWidth = 0;

                    for (int j = 0; j < colSpan && curColumn + j < colsPrefWidth.length; j++)
                        totalWidth += colsPrefWidth[j+curColumn] + 4;

                    // Header cells with text are filled grey. Blank header cells and all other
                    // cells get the highlight if they are the current cell, else the window
                    // background.
                    if (cell.getField("backgroundColor") != null && cell.getField("empty") == null){
                        g.setColor(new Color(0xCCCCCC));
                        g.fillRect(initX + 1, curRow * (height + 4), totalWidth - 1, height + 4);
                    }else
                    if (cell == currentCell) {
                        g.setColor(textHighlightColor);
                        g.fillRect(initX + 1, curRow * (height + 4), totalWidth - 1, height + 4);
                    }else{
                        g.setColor(theme.getWindowBackground());
                        g.fillRect(initX + 1, curRow * (height + 4), totalWidth - 1, height + 4);
                    }

                    g.setColor(Color.black);
                    int xa = initX;
                    // CENTER centres the label in the spanned width, any other align value draws 2
                    // pixels right of the line, and a cell with no align draws at the line itself.
                    if(cell.getField("align") != null)
                        if(((String)cell.getField("align")).equalsIgnoreCase("CENTER"))
                            xa = initX + ((totalWidth - fontMetrics.stringWidth(cellLabel)) / 2) + 1;
                        else
                            xa = initX + 2;

                    g.drawString(cellLabel, xa, curRow * (height + 4) + ascent);
                    initX += totalWidth;
                    delta = colSpan;
                }
            }

            g.setColor(Color.black);
            // The right edge line is at the table's total width minus 1, followed by one line at
            // the top of each row and one along the bottom.
            g.drawLine(curWidth - 1, 0, curWidth - 1, panelHeight);
            int init = 0;
            for (int i = 0; i < rowsCount; i++) {
                g.drawLine(0, init, curWidth - 2, init);
                init += height + 4;
            }
            g.drawLine(0, init - 1, curWidth - 2, init - 1);
        }

        /**
         * Arrow keys move the selection through processMoveTo, and Enter fires an action with the
         * current cell's id; nothing happens until a cell is selected.
         */
        protected void processKeyEvent(KeyEvent event) {

            if (currentCell == null)
                return;

            switch (event.getID()) {
                case KeyEvent.KEY_PRESSED:
                    switch (event.getKeyCode()) {
                        case KeyEvent.VK_UP:
                            parent.processMoveTo(this, currentRow - 1, currentCol);
                            break;
                        case KeyEvent.VK_DOWN:
				                parent.processMoveTo(this, currentRow + 1, currentCol);
                            break;
                        case KeyEvent.VK_RIGHT:
                            // Right moves past the whole current cell by its colspan. Left moves
                            // one column back, and moveToPos resolves that to the cell covering
                            // the column. Example with cells spanning 2 and 1: from column 0,
                            // Right goes to column 2; from column 2, Left goes to column 1, which
                            // selects the first cell again at column 0.
                            parent.processMoveTo(this, currentRow, currentCol + getColspan(currentCell));
                            break;
                        case KeyEvent.VK_LEFT:
                            parent.processMoveTo(this, currentRow, currentCol - 1);
                            break;
				    case KeyEvent.VK_ENTER:
					 // The event source is the scroll panel, and the command is the cell's id
					 // field.
					 if(currentCell!=null)
                            parent.processActionEvent(new ActionEvent(parent, ActionEvent.ACTION_PERFORMED, (String)currentCell.getField("id")));
                            break;
                        }
                    break;
                default:
                    break;
            }

        }

        /**
         * Finds the cell whose span covers colIndex by summing colspans. The selection changes
         * only when such a cell exists and is neither a header nor empty; currentCol is then set
         * to that cell's first column.
         */
        private void moveToPos(int rowIndex, int colIndex) {
            if(rowIndex < 0 || rowIndex >= rows.size())
                return;

            Vector row = (Vector) rows.elementAt(rowIndex);
            XItem cell = null;
            int col = 0, colSpan = 1;
            // Example: with spans 2 and 1 and colIndex 1, the first cell covers columns 0 and 1
            // and is chosen, leaving col at 0.
            for(int i = 0; col <= colIndex && i < row.size(); col+=colSpan, i++) {
                XItem elem = (XItem) row.elementAt(i);
                colSpan = getColspan(elem);
                if(col <= colIndex && col+colSpan > colIndex) {
                    cell = elem;
                    break;
                }
            }
            // Если не нашли ячейку
            if (cell == null)
                return;

            if (cell.getField("backgroundColor") != null || cell.getField("empty") != null)
                return;

            currentCell = cell;
            currentCol = col;
            currentRow = rowIndex;
        }

        /**
        * Prodess mouse events in current table. If current table is selected the corresponding cell is
        * hightlighted, in another case cetrain cell is selected according to current position of the mouse cursor.
        * @param e - mouse event, calls during the monitoring mouse events.
        */
        public void processMouseEvent(MouseEvent e) {
            // A disabled table ignores mouse events entirely, its listeners included, because
            // super is not called.
            if(!isEnabled())return;
    	    // A popup trigger is consumed when a menu is set, and the mouse event after it is then
    	    // dropped through isShp; otherwise the trigger is just ignored.
    	    if(e.isPopupTrigger()){
    	        if( this.menu!=null ){
    	    	    e.consume();
    	    	    isShp=true;
    	    	    return;
    	        }
    	        return;
    	    }
    	    if(isShp){
    	        isShp=false;
    	        return;
    	    }

            switch (e.getID()) {
            case MouseEvent.MOUSE_CLICKED:
                // Requesting focus lets the arrow keys and Enter reach processKeyEvent afterwards.
                requestFocus();
		          getItemAtPoint(e.getPoint());
                if(currentCell != null)
                {
                   // A double or further click fires an action with the id of the cell left
                   // selected after getItemAtPoint, which is the previous cell if the click
                   // selected nothing.
                   if(e.getClickCount() >= 2)
                       parent.processActionEvent(new ActionEvent(parent, ActionEvent.ACTION_PERFORMED, (String)currentCell.getField("id")));
                }
                break;
            }

            // Listeners registered on the table still receive the event after the selection
            // handling.
            super.processMouseEvent(e);
        }

        /**
         * Called by processMoveTo when another table becomes active.
         */
        private void clearSelection() {
            currentCol = -1;
            currentRow = -1;
	     currentCell = null;
        }
	   /**
	    * Set when a popup trigger was consumed; the next mouse event clears it and is otherwise
	    * ignored.
	    */
	   boolean isShp=false;

        /**
         * Maps a point to a row by dividing by the row height and to a column by walking the
         * column widths, then passes both to processMoveTo. Points on or outside the table edge
         * return without any change.
         */
        protected void getItemAtPoint(Point ptLocation) {
            int newCurRow = -1;
            int newCurColumn = -1;

            FontMetrics fontMetrics = getFontMetrics(getFont());

            int height = fontMetrics.getHeight();

            int panelHeight = rows.size() * (height + 4);
            int panelWidth = colsPrefWidth.length * 4;
            for (int i = 0; i < colsPrefWidth.length; i++) {
                panelWidth += colsPrefWidth[i];
            }

            if (ptLocation.y <= 0 || ptLocation.y >= panelHeight) {
                newCurRow = -1;
                newCurColumn = -1;
                return;
            }

            // Example: font height 16 gives 20-pixel rows, so y = 45 is row 2.
            newCurRow = ptLocation.y / (height + 4);

            if (ptLocation.x <= 0 || ptLocation.x >= panelWidth) {
                newCurRow = -1;
                newCurColumn = -1;
                return;
            }

            int curXWidth = 0;
            for (int i = 0; i < colsPrefWidth.length; i++) {
                int curColumnWidth = colsPrefWidth[i];
                // Example with widths 30 and 50: x from 1 to 34 is column 0 and x from 35 to 87 is
                // column 1, since x = 88 already returned above.
                if (ptLocation.x >= curXWidth+1 && ptLocation.x <= curXWidth+curColumnWidth + 4) {
                    newCurColumn = i; // redefine current column
                    break;
                }
                else {
                    curXWidth += curColumnWidth + 4;
                }
            }

            // A column of -1 (no match) leaves the selection unchanged in moveToPos.
            parent.processMoveTo(this, newCurRow, newCurColumn);
        }

    }
}
