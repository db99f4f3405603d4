/*
 * Builds a scrollable white form from an XML element. Each child named title, table, text_area,
 * separator or link_switch becomes a component stacked in one GridBagLayout column, and a filler
 * keeps them at the top. Tables come in three styles that share the TablePanel base, which parses
 * rows into XItem cells, sizes columns from text widths and paints its own grid; the styles differ
 * in cell fields, padding, header handling and hit testing. Mouse and key input select a cell
 * through selectCell, which keeps the selection in one table at a time. Enter or a double click
 * sends listeners an ActionEvent whose command is the cell's id. Link switches show a row of
 * clickable texts with one marked as selected.
 */
package com.melrinia.grid;

import com.melrinia.awtx.XTheme;
import com.melrinia.awtx.XTextPane;
import com.melrinia.awtx.XItem;
import com.melrinia.util.ResourceManager;
import com.melrinia.util.xml.XMLElement;

import java.awt.AWTEvent;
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
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JViewport;

public class XmlFormPanel extends JScrollPane  {
    public final static int SELECTION_NONE = 0;
    public static final int SELECTION_ROW = 1;
    public static final int SELECTION_CELL = 2;

    private final static int HIGHLIGHTED_ROW = 8;
    private final static int BORDER_WIDTH = 2;
    /**
     * Every table built by addTable is appended here in document order, whatever its style.
     */
    private Vector tables;
    /**
     * The one table that holds the selection, or null before any cell has been selected;
     * selectCell clears the previous table when another one takes over.
     */
    private TablePanel currentTable;
    /**
     * Optional starting choices for the link switches, read by position: the n-th LinkSwitchPanel
     * created reads element n and parses its toString() as an int, so a non-numeric entry throws
     * NumberFormatException while the form is built.
     */
    protected Vector settings = null;
    /**
     * Running number handed out to each LinkSwitchPanel as it is created, so the switches map to
     * settings entries in the order they appear in the XML.
     */
    private int linkSwitchCount = 0;

    /**
     * Guarded by this object's monitor in addActionListener, removeActionListener and
     * fireActionPerformed.
     */
    Vector listeners = new Vector();
    /**
     * Command of the most recent event passed through fireActionPerformed, or null if none has
     * been fired yet.
     */
    private String actionCommand = null;

    /**
     * Without settings, getSettings returns null, so every link switch starts with selectedIndex
     * -1 and no link highlighted.
     */
    public XmlFormPanel(XMLElement message) {

        tables = new Vector();
        setViewportView(buildPanel(message));
        // Blit mode moves the pixels already painted when the view scrolls and repaints only the
        // newly exposed strip, so the custom-painted tables are not fully redrawn on every scroll
        // step.
        this.getViewport ().setScrollMode (JViewport.BLIT_SCROLL_MODE);
    }

    public XmlFormPanel(XMLElement message, Vector aSettings) {
        // Must be assigned before buildPanel runs, because each LinkSwitchPanel constructor reads
        // getSettings while the panel is being built.
        this.settings = aSettings;
        tables = new Vector();
        setViewportView(buildPanel(message));
        this.getViewport ().setScrollMode (JViewport.BLIT_SCROLL_MODE);
    }

    public Vector getSettings() { return settings; }

    public XItem getSelectedCell() {
        // Returns the selected cell of whichever table last took the selection; null means no
        // table has been touched yet or the current table's selection has been cleared.
        if (currentTable == null)
            return null;
        else
            return currentTable.selectedCell;
    }

    /**
     * Central entry point for selection from mouse and keys. When aTable is not the current table,
     * the old table's selection is cleared first, so at most one table shows a selected cell.
     * Out-of-range row or column values are ignored by selectCellAt and leave the old selection in
     * place, but the table still becomes current. A null aTable throws NullPointerException.
     */
    public void selectCell(TablePanel aTable,int row, int column) {
        if (!aTable.equals(currentTable)) {
            if(currentTable!=null)
                currentTable.clearSelection();
            currentTable = aTable;
        }
        currentTable.selectCellAt(row,column);
        // Repaints the whole scroll pane so that both the old and the new table show their updated
        // highlight.
        repaint();
    }

    /**
     * Walks the direct children of the message in order and hands each to addChild; children with
     * any other name add nothing. Every component gets gridwidth REMAINDER or ends its row, so the
     * form reads top to bottom.
     */
    private JPanel buildPanel(XMLElement message) {
        JPanel panel = new JPanel();
        panel.setBackground(Color.white);
        GridBagLayout layout = new GridBagLayout();

        panel.setLayout(layout);
        Vector children = message.getChildren();

        for (int i = 0; i < children.size(); i++) {
            addChild(panel, layout, (XMLElement) children.elementAt(i));
        }

        // empty filler that takes the remaining vertical space
        JLabel lab = new JLabel();
        // The filler gets weighty 1.0 and is the only component with vertical weight, so it takes
        // all spare height and the real content stays packed at the top instead of being centred
        // in a tall viewport.
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.insets = new Insets(0, 0, 20, 0);
        constraints.weighty = 1.0;
        constraints.anchor = GridBagConstraints.NORTH;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        layout.setConstraints(lab, constraints);
        panel.add(lab);

        return panel;
    }

    /**
     * Dispatches on the element name only; matching is exact and case-sensitive, and unknown names
     * are skipped without error.
     */
    private void addChild(JPanel panel, GridBagLayout layout, XMLElement child) {
        if (child.getName().equals("title")) {
            addTitle(panel, layout, child);
        }
        else if (child.getName().equals("table")) {
            addTable(panel, layout, child);
        }
        else if (child.getName().equals("text_area")) {
            addTextArea(panel, layout, child);
        }
        else if (child.getName().equals("separator")) {
            addSeparator(panel, layout, child);
        }
        else if (child.getName().equals("link_switch")) {
            addLinkSwitch(panel, layout, child);
        }
    }

    private void addTitle(JPanel panel, GridBagLayout layout, XMLElement child) {
        // The text goes through toHtml, so each '#' in it becomes a paragraph break inside an HTML
        // label.
        String replacedTitle = toHtml(child.getContent());
        JLabel title = new JLabel(replacedTitle);
        Font f = title.getFont();
        // Keeps the label's default font family but forces plain style at size 14.
        title.setFont(new Font(f.getName(),Font.PLAIN,14));
        title.setForeground(new Color(0, 0, 128));
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.WEST;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 1.0;
        constraints.insets = new Insets(15, 20, 0, 20);
        layout.setConstraints(title, constraints);
        panel.add(title);

        // A full-width rule directly below each title, with 10 px above and below and 20 px side
        // margins that match the title.
        JSeparator separator = new JSeparator();
        separator.setForeground(new Color(154, 150, 141));
        constraints = new GridBagConstraints();
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.weightx = 1.0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = new Insets(10,20, 10, 20);
        layout.setConstraints(separator, constraints);
        panel.add(separator);
    }

    /**
     * Builds the table first and registers it in tables, then adds an optional caption label above
     * it and finally the table itself, so the caption always precedes its table in the layout.
     */
    private void addTable(JPanel panel, GridBagLayout layout, XMLElement child) {
        TablePanel table = createTable(child);
        tables.addElement(table);
        if (table.caption != null) {
            JLabel caption = new JLabel(table.caption);
            Font f = caption.getFont();
            caption.setFont(new Font(f.getName(),Font.PLAIN,12));
            caption.setForeground(new Color(0, 0, 128));
            if (table.imageName != null) {
                // Loads the icon through ResourceManager by the caption element's image attribute;
                // the returned object's image is wrapped in a new ImageIcon for the label.
                caption.setIcon(new ImageIcon(ResourceManager.getManager().getImage(table.imageName).getImage()));
            }
            // captionAlign falls back to the caption element's text when there is no align
            // attribute, so this test compares whichever of the two is present with CENTER,
            // ignoring case. It changes only where the text sits relative to the icon.
            if (table.captionAlign != null && table.captionAlign.equalsIgnoreCase("CENTER")) {
                caption.setHorizontalTextPosition(JLabel.CENTER);
            }

            GridBagConstraints constraints = new GridBagConstraints();
            constraints.gridwidth = GridBagConstraints.REMAINDER;
            constraints.fill = GridBagConstraints.HORIZONTAL;
            constraints.weightx = 1.0;
            constraints.anchor = GridBagConstraints.WEST;
            constraints.insets = new Insets(15, 20, 0, 20);
            layout.setConstraints(caption, constraints);
            panel.add(caption);
        }
        // Margins come from the table element's attributes, with defaults 8, 20, 0 and 20.
        // Integer.parseInt throws NumberFormatException for a non-numeric value, which aborts
        // building the whole form.
        int top = Integer.parseInt(child.getStringAttribute("top", "8"));
        int left = Integer.parseInt(child.getStringAttribute("left", "20"));
        int bottom = Integer.parseInt(child.getStringAttribute("bottom", "0"));
        int right = Integer.parseInt(child.getStringAttribute("right", "20"));

        GridBagConstraints constraints = new GridBagConstraints();
        // No fill is set, so the table keeps its own preferred width and is anchored to the left
        // edge; AutoWidthTablePanel widens its columns itself when resizable.
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.weightx = 1.0;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(top, left, bottom, right);
        layout.setConstraints(table, constraints);
        panel.add(table);
    }

    /**
     * Each caption or text child becomes one component; other child names are skipped by continue
     * before any constraints are made. Captions keep the default 10 px top and bottom margins.
     */
    private void addTextArea(JPanel panel, GridBagLayout layout, XMLElement child) {
        Vector nodes = child.getChildren();

        for (int i = 0; i < nodes.size(); i++) {
            JComponent component = null;
            int top, bottom;
            XMLElement node = (XMLElement) nodes.elementAt(i);
            top = bottom = 10;
            if (node.getName().equals("caption")) {
                String replacedCaption = toHtml(node.getContent());
                component = new JLabel(replacedCaption );
            }
            else if (node.getName().equals("text")) {
                // Text nodes go through replaceHashes without the HTML wrapper, because XTextPane
                // gets plain words.
                String replacedText = replaceHashes(node.getContent());
                XTextPane textLabel = new XTextPane(replacedText);

                // bold="1" selects a bold font, any other value plain; font_size defaults to 12
                // and color to black. Color.decode throws NumberFormatException for a malformed
                // color string.
                textLabel.setFont(new Font("SansSerif", node.getIntAttribute("bold", 0) == 1 ? Font.BOLD : Font.PLAIN, node.getIntAttribute("font_size", 12)));
                textLabel.setForeground(Color.decode(node.getStringAttribute("color", "#000000")));

                top = node.getIntAttribute("top", 10);
                // The bottom margin is read from the attribute spelled buttom; a bottom attribute
                // on a text node has no effect.
                bottom = node.getIntAttribute("buttom", 10);
                component = textLabel;
            }
            else
                continue;
            // tab adds extra pixels to the 20 px left margin to indent the node.
            int tabsize = node.getIntAttribute("tab", 0);
            // end_line is on unless it is something other than "1". For example, with nodes A
            // (end_line="0") then B, A gets gridwidth 1 and B gets REMAINDER, so both share a row.
            // The last node always ends its row, so the next form element starts on a new line.
            boolean endline = (node.getStringAttribute("end_line", "1").equals("1") ? true : false);

            GridBagConstraints constraints = new GridBagConstraints();
            constraints.insets = new Insets(top, 20 + tabsize, bottom, 20);
            constraints.weightx = 1.0;
            constraints.fill = GridBagConstraints.HORIZONTAL;

            if (endline || i + 1 == nodes.size())
                constraints.gridwidth = GridBagConstraints.REMAINDER;
            else
                constraints.gridwidth = 1;
            layout.setConstraints(component, constraints);
            panel.add(component);
        }
    }

    /**
     * A full-width rule whose color (default black) and margins come from attributes, with
     * defaults 10, 20, 10 and 20; non-numeric margins throw NumberFormatException.
     */
    private void addSeparator(JPanel panel, GridBagLayout layout, XMLElement child) {
        JSeparator sep = new JSeparator();
        sep.setForeground(Color.decode(child.getStringAttribute("color", "#000000")));
        int top = Integer.parseInt(child.getStringAttribute("top", "10"));
        int left = Integer.parseInt(child.getStringAttribute("left", "20"));
        int bottom = Integer.parseInt(child.getStringAttribute("bottom", "10"));
        int right = Integer.parseInt(child.getStringAttribute("right", "20"));

        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.weightx = 1.0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = new Insets(top, left, bottom, right);
        layout.setConstraints(sep, constraints);
        panel.add(sep);
    }

    private void addLinkSwitch(JPanel panel, GridBagLayout layout, XMLElement child) {
        // The panel reads its starting choice from this form's settings while it is constructed.
        LinkSwitchPanel switchpanel = new LinkSwitchPanel(this,child);

        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.weightx = 1.0;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(8, 20, 0, 20);
        // Horizontal fill stretches the switch across the form; its preferred width is 0, so only
        // the fill gives it width.
        constraints.fill = GridBagConstraints.HORIZONTAL;

        layout.setConstraints(switchpanel, constraints);
        panel.add(switchpanel);
    }

    /**
     * A row of clickable link texts where at most one is marked as selected. The selection is a
     * plain index into links, -1 for none, and it is changed only by a click on a LinkItem or by
     * setSelectedIndex.
     */
    private class LinkSwitchPanel extends JPanel{

        Vector links = new Vector();
        /**
         * Replaced in the constructor by the settings entry at initialIndex when one exists.
         */
        int selectedIndex = -1;
        protected int created = 0;
        /**
         * Field initializers run before the constructor body, so initialIndex is set when the
         * settings are read there; each switch in a form gets the next number, starting at 0.
         */
        int initialIndex = linkSwitchCount++;

        public int getSelectedIndex() { return selectedIndex; }
        public void setSelectedIndex(int aIndex) { this.selectedIndex = aIndex; }
        /**
         * Keeps GridBagLayout from shrinking the switch below the height of its tallest link.
         */
        public Dimension getMinimumSize() { return getPreferredSize(); }

        /**
         * Called after the selection changes so that every link repaints; the old selection loses
         * its highlight and the new one gains it.
         */
        public void repaintLinks() {
            for(int i=0; i<links.size(); i++)
                ((LinkItem)links.elementAt(i)).repaint();
        }

        /**
         * Width is reported as 0 and the height is the tallest link's preferred height; for
         * example, links of height 18 and 22 give 0x22. With no links the size is 0x0.
         */
        public Dimension getPreferredSize() {
            double dY=0;
            Dimension dLink;
            for(int i=0; i<links.size(); i++) {
                dLink = ((XTextPane)links.elementAt(i)).getPreferredSize();
                if (dY<dLink.getHeight())
                    dY=dLink.getHeight();
            }

            return new Dimension(0,(int)dY);
        }

        public LinkSwitchPanel(XmlFormPanel parent, XMLElement element) {
            super();

            created++;

            Vector aSettings = parent.getSettings();
            // The settings entry is used only when the vector reaches this switch's index;
            // otherwise selectedIndex stays -1.
            if((aSettings!=null)&&(aSettings.size()>initialIndex)){
                selectedIndex = Integer.parseInt(aSettings.elementAt(initialIndex).toString());
            }
            // The switch background follows the theme's window background instead of the form's
            // white.
            XTheme color = XTheme.getTheme();

            GridBagLayout oLayout = new GridBagLayout();
            setLayout(oLayout);
            setBackground(color.getWindowBackground());
            Vector nodes = element.getChildren();

            for (int i = 0; i < nodes.size(); i++) {
                XMLElement node = (XMLElement) nodes.elementAt(i);

                // Only children named text become links; each one is added to links before it goes
                // into the layout, so its index matches its position in links.
                if (node.getName().equals("text")) {
                    String replacedText = XmlFormPanel.replaceHashes(node.getContent());
                    LinkItem item = new LinkItem(parent,replacedText);
                    links.add(item);
                    item.setForeground(Color.decode(node.getStringAttribute("color", "#000000")));
                    // Without active_color the item keeps whatever active color XTextPane gives
                    // it.
                    String activeColor = node.getStringAttribute("active_color", null);
                    if (activeColor != null)
                        item.SetActiveLincColor(Color.decode(activeColor));
                    item.setFont(new Font("SansSerif", node.getIntAttribute("bold", 0) == 1 ? Font.BOLD : Font.PLAIN, node.getIntAttribute("font_size", 12)));
                    GridBagConstraints oConstraints = new GridBagConstraints();
                    // Each link takes one cell of the same row with equal horizontal weight, so
                    // the links split the switch's width evenly.
                    oConstraints.gridwidth = 1;
                    oConstraints.weightx = 1.0;
                    oConstraints.insets = new Insets(0, 0, 0, 0);
                    oConstraints.fill = GridBagConstraints.HORIZONTAL;
                    oLayout.setConstraints(item, oConstraints);
                    add(item);
                }
            }
        }

        /**
         * One clickable text of the switch. Its index is fixed when it is created and is what the
         * switch stores as selectedIndex.
         */
        private class LinkItem extends XTextPane {
            protected int created = 0;
            /**
             * Evaluated before the constructor adds this item to the enclosing links vector, so it
             * equals the position the item is about to take, 0 for the first.
             */
            private int index = LinkSwitchPanel.this.links.size();

            public LinkItem(XmlFormPanel parent, String text) {
                super(text);
                created++;
            }

            public int getIndex() { return index; }

            protected void processMouseEvent(MouseEvent e) {
                // The superclass handles the event first; if it consumes the event, or the item is
                // disabled, the click does not change the selection.
                super.processMouseEvent(e);
                if (!e.isConsumed() && isEnabled()) {
                    switch (e.getID()) {
                        case MouseEvent.MOUSE_CLICKED:
                            // The clicked component is this item; selection is updated only while
                            // the item sits directly inside a LinkSwitchPanel.
                            LinkItem theItem = (LinkItem)e.getComponent();
                            Container oParent=theItem.getParent();
                            if(oParent instanceof LinkSwitchPanel) {
                                ((LinkSwitchPanel)oParent).setSelectedIndex(theItem.getIndex());
                                ((LinkSwitchPanel)oParent).repaintLinks();
                            }
                            break;
                    }
                }
            }

            // Lays out the words with wrapping at the component width and marks the link regions.
            public void paint(Graphics g) {
                // The parent decides whether the selected-link highlight or an underline is drawn,
                // and it is revalidated at the end of every paint.
                Container oParent=getParent();

                Font aFont = getFont();
                g.setFont(aFont);
                FontMetrics fm = getFontMetrics(aFont);
                int nAscent = fm.getAscent();
                int nLineHeight = fm.getHeight();
                int nSpaceWidth = fm.stringWidth(" ");

                Rectangle bounds = getBounds();

                int nCurrentX = 0;
                // The first baseline sits one full line height down, which leaves room for the
                // ascent of the first line.
                int nCurrentBaseline = nLineHeight;
                int nElementCount = 0;
                XTextPane.LinkInfo currentRegion = null;

                // The color the Graphics arrives with is used for ordinary and non-active words
                // throughout.
                Color aColor = g.getColor();
                // this.links means the item's own link-region list inherited from XTextPane, not
                // the switch's links vector; regions are walked in order, one current region at a
                // time.
                Enumeration pars = this.links.elements();
                if (isEnabled() && pars.hasMoreElements()) {
                    currentRegion = (XTextPane.LinkInfo) pars.nextElement();
                    // Each region is reset before this pass adds new rectangles to it through
                    // addLocation, so the regions follow the current layout and width.
                    currentRegion.resetLocation();
                }

                String curstr;
                for (Enumeration enelem = words.elements(); enelem.hasMoreElements(); ) {
                    curstr = (String) enelem.nextElement();
                    // Word positions are counted from 1 and include the line-break tokens, so link
                    // start and end positions count them too.
                    nElementCount++;

                    // These tokens only move to the start of the next line and are never drawn;
                    // replaceHashes produces the <p> token from '#'.
                    if ("\n".equals(curstr) || "<p>".equals(curstr) || "<br/>".equals(curstr)) {
                        nCurrentBaseline += nLineHeight;
                        nCurrentX = 0;
                        continue;
                    }

                    int nStrWidth = fm.stringWidth(curstr);

                    // Wraps when the word, plus its leading space, would pass the right edge,
                    // unless the line is still empty. A word wider than the component therefore
                    // stays on its own line and overflows instead of looping.
                    if (nCurrentX != 0 && nCurrentX + nSpaceWidth + nStrWidth > bounds.width) {
                        nCurrentX = 0;
                        nCurrentBaseline += nLineHeight;
                    }

                    if (isEnabled()) {
                        boolean isCurrentLink = false;
                        if (currentRegion != null)
                            isCurrentLink = (nElementCount >= currentRegion.getStartPos() && nElementCount <= currentRegion.getEndPos());

                        // Only the region equal to currentLink uses activeColor; the other link
                        // words and plain words use the incoming color.
                        if (isCurrentLink && currentLink == currentRegion) {
                            g.setColor(activeColor);
                        } else
                            g.setColor(aColor);

                        if (isCurrentLink) {
                            int nLinkX;
                            int nLinkWidth;
                            // Worked example, with a space width of 4 and a 30 px word at x=40. At
                            // the start of a line the rectangle is x=0, width 30. As the region's
                            // first word it skips the space: x=44, width 30. As a later word of
                            // the same region it also covers the space, x=40, width 34, so the
                            // marks join into one run.
                            if (nCurrentX==0){
                                nLinkX = nCurrentX;
                                nLinkWidth = nStrWidth;
                            }else if(nElementCount!=currentRegion.getStartPos()){
                                // continuation of a link also covers the space before the word
                                nLinkX = nCurrentX;
                                nLinkWidth = nSpaceWidth + nStrWidth;
                            }
                            else{
                                nLinkX = nCurrentX + nSpaceWidth;
                                nLinkWidth = nStrWidth;
                            }
                            // The rectangle runs from the top of the ascent to one pixel below the
                            // baseline, and it is what is recorded as the clickable area.
                            Rectangle oRegion = new Rectangle(nLinkX,nCurrentBaseline-nAscent,nLinkWidth,nAscent+1);
                            if(oParent instanceof LinkSwitchPanel) {
                                LinkSwitchPanel oTmp = (LinkSwitchPanel)oParent;
                                // The selected link gets a filled highlight two pixels larger on
                                // each side, and its text is then drawn in black; every other link
                                // is underlined one pixel below the baseline.
                                if(oTmp.getSelectedIndex()==this.getIndex()){
                                    g.setColor(XTheme.getTheme().getTextHighlightColor());
                                    g.fillRect(oRegion.x-1,oRegion.y-2,oRegion.width+2,oRegion.height+4);
                                    g.setColor(Color.black);

                                }
                                else{
                                    g.drawLine(nLinkX,nCurrentBaseline+1,nLinkX + nLinkWidth,nCurrentBaseline+1);
                                }
                            }

                            currentRegion.addLocation(oRegion);

                            // After the region's last word the next region becomes current and is
                            // reset. A region whose start position is never reached keeps its
                            // rectangles cleared.
                            if (pars.hasMoreElements() && nElementCount == currentRegion.getEndPos()) {
                                currentRegion = (XTextPane.LinkInfo) pars.nextElement();
                                currentRegion.resetLocation();
                            }
                        }
                    }

                    // The space is added only between words on the same line, so each line starts
                    // flush at x=0.
                    if (nCurrentX != 0)
                        nCurrentX += nSpaceWidth;

                    g.drawString(curstr, nCurrentX, nCurrentBaseline);
                    nCurrentX += nStrWidth;
                }
                // Revalidates the switch after every paint so its layout picks up the heights just
                // used for painting.
                if(oParent != null) {
                    oParent.invalidate();
                    oParent.validate();
                }
            }
        }
    }

    private TablePanel createTable(XMLElement elem) {
        // style selects the table class: 0, the default, is the plain grid, 1 the fixed-width list
        // and 2 the auto-width list with headers. Any other value throws and aborts building the
        // form.
        int style = elem.getIntAttribute("style", 0);
        switch(style) {
            case 0:
                return new TablePanel(this, elem);
            case 1:
                return new FixedWidthTablePanel(this, elem);
            case 2:
                return new AutoWidthTablePanel(this, elem);
            default:
                throw new RuntimeException("Unsupported table style: " + style);
        }
    }

    /**
     * Synchronized with addActionListener and the copy taken in fireActionPerformed.
     */
    public synchronized void removeActionListener(ActionListener l) {
        listeners.removeElement(l);
    }

    public synchronized void addActionListener(ActionListener l) {
        listeners.addElement(l);
    }

    /**
     * The command is stored before the listeners run, so a listener calling getActionCommand sees
     * this event's command. The listeners are copied under the lock and called outside it, which
     * lets a listener add or remove listeners without affecting the current dispatch or blocking
     * other threads.
     */
    public void fireActionPerformed(ActionEvent anEvent) {
        actionCommand = anEvent.getActionCommand();
        ActionListener[] al;
        synchronized (this) {
            al = new ActionListener[listeners.size()];
            listeners.copyInto(al);
        }
        for (int i = 0; i < al.length; i++) {
            al[i].actionPerformed(anEvent);
        }
    }

    public String getActionCommand() {
        return actionCommand;
    }

    /**
     * Base table: rows are Vectors of XItem cells parsed from the XML. Column widths grow in
     * getPreferredSize from the text widths, paint draws a 4 px padded grid, and clicks and arrow
     * keys select one cell through the outer selectCell. Subclasses change how cells are parsed,
     * how space is counted, how hits are found and how the table is painted.
     */
    private class TablePanel extends JPanel {

        private String caption = null;
        private String imageName = null;
        private String captionAlign = null;
        /**
         * Each entry is a Vector of header cells from one tr_head element; only
         * AutoWidthTablePanel measures and paints them.
         */
        protected Vector headerRows;
        /**
         * Set by each tr_head element in turn, so the last one decides; with no tr_head it stays
         * false.
         */
        protected boolean headerVisible;
        protected Vector rows;
        /**
         * Content width of each column in pixels, excluding padding. It starts with one entry of
         * 0, only grows in getPreferredSize, and is reset and rewritten only by
         * AutoWidthTablePanel when resizable.
         */
        protected int[] columnWidths;
        /**
         * Row index into rows and the first grid column of the selected cell's span; both are -1
         * when nothing is selected.
         */
        protected int selectedRow = -1;
        protected int selectedColumn = -1;
        protected XItem selectedCell = null;

        protected XmlFormPanel parent;
        /**
         * Read from the attribute spelled resizeble; only AutoWidthTablePanel's paint uses it.
         */
        protected boolean resizable;
        /**
         * When set, the next mouse event is swallowed without selection and without reaching
         * super.processMouseEvent, and the flag is cleared.
         */
        boolean ignoreNextClick = false;

        public TablePanel(XmlFormPanel parent, XMLElement node) {
            rows = new Vector();
            headerRows = new Vector();
            this.parent = parent;
            columnWidths = new int[1];
            // parseAttributes calls parseCells, which subclasses override, so the subclass parser
            // already runs here during the base constructor; the subclasses therefore keep no
            // state of their own that parsing would need.
            parseAttributes(node);
            setBackground(Color.white);
            setOpaque(true);
            // Only event="1", the default, enables the mouse, key and focus events that
            // processMouseEvent and processKeyEvent use for selection.
            if("1".equals(node.getStringAttribute("event","1"))) enableEvents(AWTEvent.MOUSE_EVENT_MASK|AWTEvent.KEY_EVENT_MASK|AWTEvent.FOCUS_EVENT_MASK);
        }

        private void parseAttributes(XMLElement tableElem) {
            // resizable is true only for the exact value "1".
            resizable = (tableElem.getStringAttribute("resizeble", "0").equals("1") ? true : false);

            // Children are handled in document order, so rows keep their XML order. A later
            // caption element replaces an earlier one, and unknown children are ignored.
            for (Enumeration enelem = tableElem.enumerateChildren(); enelem.hasMoreElements();) {
                XMLElement elem = (XMLElement) enelem.nextElement();

                if (elem.getName().equals("caption")) {
                    caption = toHtml(elem.getContent());
                    captionAlign = elem.getStringAttribute("align", elem.getContent());
                    imageName = elem.getStringAttribute("image", null);
                }
                else if (elem.getName().equals("tr")) {
                    this.addRow(this.parseCells(elem));
                }
                else if (elem.getName().equals("tr_head")) {
                    headerVisible = ("1".equals(elem.getStringAttribute("visable", "1")));
                    this.addHeaderRow(this.parseHeaderCells(elem));
                }
            }
        }

        /**
         * Header cells carry the marker backgroundColor "q", plus colums (the number of columns
         * spanned, 0 meaning all) and min_size. AutoWidthTablePanel parses both with
         * Integer.parseInt. Only th children are taken.
         */
        protected Vector parseHeaderCells(XMLElement rowElem) {
            Vector cells = new Vector();

            for (Enumeration enelem = rowElem.enumerateChildren(); enelem.hasMoreElements();) {
                XMLElement elem = (XMLElement) enelem.nextElement();
                if (elem.getName().equals("th")) {
                    XItem curcell = new XItem(elem.getContent());
                    curcell.setText(elem.getContent());
                    curcell.addField("backgroundColor", "q");
                    // A blank th is marked empty; such cells cannot be selected and, in the base
                    // paint, are not filled grey.
                    if (elem.getContent().trim().length() == 0)
                        curcell.addField("empty", "");
                    curcell.addField("align", elem.getStringAttribute("align", "CENTER"));
                    curcell.addField("color", elem.getStringAttribute("color", "#000000"));
                    curcell.addField("colums", elem.getStringAttribute("colums", "1"));
                    curcell.addField("min_size", elem.getStringAttribute("min_size", "0"));
                    cells.addElement(curcell);
                }
            }
            return cells;
        }

        public void addHeaderRow(Vector rowCells) {
            headerRows.addElement(rowCells);
        }

        public void addRow(Vector rowCells) {
            rows.addElement(rowCells);
        }

        /**
         * A th inside a tr becomes a header-style cell marked with backgroundColor "q", and a td
         * becomes a data cell. The td id defaults to its text and becomes the action command when
         * the cell is activated.
         */
        protected Vector parseCells(XMLElement rowElem) {
            Vector cells = new Vector();

            for (Enumeration enelem = rowElem.enumerateChildren(); enelem.hasMoreElements();) {
                XMLElement elem = (XMLElement) enelem.nextElement();
                if (elem.getName().equals("th")) {
                    XItem curcell = new XItem(elem.getContent());
                    curcell.setText(elem.getContent());
                    curcell.addField("backgroundColor", "q");
                    if (elem.getContent().trim().length() == 0)
                        curcell.addField("empty", "");
                    curcell.addField("align", elem.getStringAttribute("align", "CENTER"));
                    cells.addElement(curcell);
                }
                else if (elem.getName().equals("td")) {
                    XItem curcell = new XItem(elem.getContent());
                    curcell.setText(elem.getContent());
                    curcell.addField("align", elem.getStringAttribute("align", "CENTER"));
                    curcell.addField("colspan", elem.getStringAttribute("colspan", "1"));
                    curcell.addField("id", elem.getStringAttribute("id", elem.getContent()));
                    curcell.addField("color", elem.getStringAttribute("color", "#000000"));
                    curcell.addField("style", elem.getStringAttribute("style", "text"));
                    cells.addElement(curcell);
                }
            }
            return cells;
        }

        /**
         * Widens columnWidths to the longest row, then fits each cell's text into the columns it
         * spans. Any shortfall goes to the last spanned column. For example, widths [30, 40] and a
         * cell spanning both with text 100 px wide: the spanned sum is 70, so column 1 grows by 30
         * to give [30, 70]. Widths never shrink, so the result also holds the widths of earlier
         * measurements.
         */
        public Dimension getPreferredSize() {
            FontMetrics metric = getFontMetrics(getFont());
            for (int i = 0; i < rows.size(); i++) {
                Vector row = (Vector) rows.elementAt(i);
                int cellcount = row.size();

                if (cellcount > columnWidths.length) {
                    int[] newcolwidths = new int[cellcount];
                    System.arraycopy(columnWidths, 0, newcolwidths, 0, columnWidths.length);
                    columnWidths = newcolwidths;
                }
                int j = 0;

                // k is the grid column where the current cell starts and j the cell's index in the
                // row; they differ once a cell spans more than one column.
                for (int k = 0; k < columnWidths.length && j < cellcount; j++) {
                    XItem curcell = (XItem) row.elementAt(j);
                    String value = curcell.getText();
                    int colspan = getColspan(curcell);
                    int oldwidth = 0;
                    int oldcolumn = 0;
                    // The span is cut at the last column, so a colspan reaching past the grid
                    // counts only the columns that exist.
                    for (int c = 0; c < colspan && k + c < columnWidths.length; c++) {
                        oldcolumn = c + k;
                        oldwidth += columnWidths[oldcolumn];
                    }
                    int w = metric.stringWidth(value);
                    if (w >= oldwidth)
                        columnWidths[oldcolumn] += w - oldwidth;
                    k += colspan;
                }
            }

            // The height covers body rows only, each the font height plus 4. computeHeight and
            // computeWidth are overridden by subclasses to add their own padding and separators.
            int height = computeHeight(rows.size(), metric.getHeight());
            int width = computeWidth(columnWidths.length);
            for (int i = 0; i < columnWidths.length; i++) {
                width += columnWidths[i];
            }

            return new Dimension(width, height);
        }

        protected int computeHeight(int rows, int textHeight) {
            return rows * (textHeight + 4);
        }

        protected int computeWidth(int columns) {
            return columns * 4;
        }

        /**
         * A missing or blank colspan counts as 1; any other value must be an integer or
         * Integer.parseInt throws.
         */
        protected int getColspan(XItem curcell) {
            String cspan = (String) curcell.getField("colspan");
            if (cspan == null || cspan.trim().length() == 0)
                return 1;
            else
                return Integer.parseInt(cspan);
        }

        public Dimension getMinimumSize() {
            return getPreferredSize();
        }

        public void paint(Graphics g) {
            // recomputes the column widths
            getPreferredSize();

            XTheme color = XTheme.getTheme();
            FontMetrics metric = getFontMetrics(getFont());

            // The theme's text highlight color fills the selected cell.
            Color back = color.getTextHighlightColor();
            g.setColor(Color.black);
            int rowcount = rows.size();
            int colcount = columnWidths.length;

            int rowheight = metric.getHeight();
            // Each row is the font height plus 4 px, the same height that selectAt uses to map a
            // click to a row.
            int height = rows.size() * (rowheight + 4);
            int ascent = metric.getAscent() + 2;
            int width;

            int linex = 0;
            int liney = 0;

            // Draws the left edge of every column; each column takes its text width plus 4, and
            // linex ends at the total width.
            for (int i = 0; i < colcount; i++) {
                g.drawLine(linex, liney, linex, height);
                linex += columnWidths[i] + 4;
            }

            for (int i = 0; i < rowcount; i++) {
                Vector row = (Vector) rows.elementAt(i);
                int x = 0;
                int cellcount = row.size();
                int offset;
                int k = 0;
                // Cells are placed by span: width adds up the spanned columns with their 4 px
                // padding, and j advances by colspan, matching the measuring in getPreferredSize.
                for (int j = 0; j < columnWidths.length && k < cellcount; k++) {
                    XItem curcell = (XItem) row.elementAt(k);
                    String value = curcell.getText();
                    int colspan = getColspan(curcell);
                    width = 0;
                    for (int j1 = 0; j1 < colspan && j + j1 < columnWidths.length; j1++) {
                        width += columnWidths[j1 + j] + 4;
                    }

                    // Header cells that aren't blank get a grey fill; otherwise the selected cell
                    // gets the highlight and every other cell the theme's window background.
                    if (curcell.getField("backgroundColor") != null && curcell.getField("empty") == null) {
                        g.setColor(new Color(0xcccccc));
                        g.fillRect(x + 1, i * (rowheight + 4), width - 1, rowheight + 4);
                    }
                    else if (curcell == selectedCell) {
                        g.setColor(back);
                        g.fillRect(x + 1, i * (rowheight + 4), width - 1, rowheight + 4);
                    }
                    else {
                        g.setColor(color.getWindowBackground());
                        g.fillRect(x + 1, i * (rowheight + 4), width - 1, rowheight + 4);
                    }
                    g.setColor(Color.black);

                    offset = x;
                    // CENTER, in any case, centres the text within the spanned width; any other
                    // align value starts it 2 px in, and with no align it starts at the cell's
                    // left edge.
                    if (curcell.getField("align") != null) {
                        if (((String) curcell.getField("align")).equalsIgnoreCase("CENTER")) {
                            int stringlen = metric.stringWidth(value);
                            offset = offset + (width - stringlen) / 2 + 1;
                        }
                        else
                            offset = x + 2;
                    }
                    g.drawString(value, offset, i * (rowheight + 4) + ascent);
                    // Cells with style link, in any case, get an underline one pixel below the
                    // baseline that runs from the text start across the cell width.
                    if (curcell.getField("style") != null && "link".equalsIgnoreCase((String) curcell.getField("style"))){
                        g.drawLine(offset,
                                i * (rowheight + 4) + ascent + 1,
                                offset + width - 2,
                                i * (rowheight + 4) + ascent + 1);
                    }
                    x += width;
                    j += colspan;
                }
            }
            g.setColor(Color.black);
            // The right border sits one pixel inside the last column's end, and the horizontal
            // lines stop short of it.
            g.drawLine(linex - 1, 0, linex - 1, height);

            liney = 0;
            for (int i = 0; i < rowcount; i++) {
                g.drawLine(0, liney, linex - 2, liney);
                liney += rowheight + 4;
            }
            g.drawLine(0, liney - 1, linex - 2, liney - 1);
        }

        /**
         * Acts only while this table has a selected cell. Arrow keys ask the outer selectCell for
         * the neighbouring position, which is ignored when it falls outside the rows or cells, so
         * the selection stops at the edges. Enter fires an action whose command is the cell's id.
         */
        protected void processKeyEvent(KeyEvent event) {
            if (selectedCell == null)
                return;

            switch (event.getID()) {
                case KeyEvent.KEY_PRESSED:
                    switch (event.getKeyCode()) {
                        case KeyEvent.VK_ENTER:
                            if (selectedCell != null) {
                                parent.fireActionPerformed(new ActionEvent(parent, ActionEvent.ACTION_PERFORMED, (String) selectedCell.getField("id")));
                            }
                            break;
                        case KeyEvent.VK_UP:
                            parent.selectCell(this,selectedRow - 1,selectedColumn);
                            break;
                        case KeyEvent.VK_DOWN:
                            parent.selectCell(this,selectedRow + 1,selectedColumn);
                            break;
                        case KeyEvent.VK_RIGHT:
                            parent.selectCell(this,selectedRow,selectedColumn + 1);
                            break;
                        case KeyEvent.VK_LEFT:
                            parent.selectCell(this,selectedRow,selectedColumn - 1);
                            break;
                    }
            }
        }


        /**
         * Maps a grid column to the cell covering it by adding up colspans. For example, with
         * spans [2, 1] and column 2, the first cell covers columns 0 and 1, so nGlobalIndex
         * reaches 2 and the second cell matches. A negative column or a column past the row's span
         * leaves curcell null, and the old selection stays.
         */
        private void selectCellAt(int row,int column) {
            if (row<0||row>=rows.size())
                return;

            Vector vRow = (Vector) rows.elementAt(row);
            XItem curcell = null;
            int nGlobalIndex = 0;
            for (int i = 0; nGlobalIndex<=column&&(i<vRow.size()); i++) {

                XItem oTmp = (XItem) vRow.elementAt(i);
                int colspan = getColspan(oTmp);
                if ((nGlobalIndex<=column)&&nGlobalIndex+colspan>column){
                    curcell = oTmp;
                    break;
                }
                nGlobalIndex += colspan;
            }

            if(curcell==null)
                return;

            // header cells and empty cells cannot be selected
            String colour = (String) curcell.getField("backgroundColor");
            // Only the header marker "q" blocks selection; AutoWidthTablePanel td cells may carry
            // a real color in backgroundColor and remain selectable.
            if (colour !=null && colour.equals("q"))
                return;
            if (curcell.getField("empty") != null)
                return;

            selectedCell = curcell;
            // The stored column is where the matched cell's span starts, not necessarily the
            // column that was asked for.
            selectedColumn = nGlobalIndex;
            selectedRow = row;

        }

        /**
         * Disabled tables and popup triggers are ignored. Both press and click select the cell
         * under the pointer and request focus, so arrow keys and Enter reach processKeyEvent
         * afterwards. A click with count 2 or more on a selectable cell fires the action. The
         * superclass call comes last, so registered mouse listeners see the new selection.
         */
        public void processMouseEvent(MouseEvent me) {
            if (!isEnabled())
                return;
            if (me.isPopupTrigger())
                return;
            if (ignoreNextClick) {
                ignoreNextClick = false;
                return;
            }
            switch (me.getID()) {
                case MouseEvent.MOUSE_CLICKED:
                    requestFocus();
                    selectAt(me.getPoint());
                    if (selectedCell != null && me.getClickCount() >= 2) {
                        parent.fireActionPerformed(new ActionEvent(parent, ActionEvent.ACTION_PERFORMED, (String) selectedCell.getField("id")));
                    }
                    break;
                case MouseEvent.MOUSE_PRESSED:
                    requestFocus();
                    selectAt(me.getPoint());
                    break;
            }
            super.processMouseEvent(me);
        }

        private void clearSelection() {
            selectedColumn = -1;
            selectedRow = -1;
            selectedCell = null;
        }
        /**
         * Uses the same geometry as the base paint: rows are font height plus 4 and columns are
         * width plus 4. For example, with a 16 px font a click at y=45 lands in row 45/20 = 2. A
         * click on the outer edge or outside the table selects nothing; a miss on the columns
         * leaves -1, which selectCellAt ignores.
         */
        protected void selectAt(Point aPoint) {
            int nRow = -1;
            int nColumn = -1;
            int fontheight = getFontMetrics(getFont()).getHeight();
            int height = rows.size() * (fontheight + 4);
            int width = columnWidths.length * 4;
            for (int i = 0; i < columnWidths.length; i++)
                width += columnWidths[i];
            if (aPoint.y > 0 && aPoint.y < height) {
	            nRow = aPoint.y / (fontheight + 4);
                if (aPoint.x > 0 && aPoint.x < width) {
                    int oldwidth = 0;
                    for (int i = 0; i < columnWidths.length; i++) {
		                if (aPoint.x >= oldwidth + 1 && aPoint.x <= (oldwidth + columnWidths[i] + 4)) {
				            nColumn = i;
            				break;
            			}
            			oldwidth += columnWidths[i] + 4;
	            	}
	            	parent.selectCell(this, nRow, nColumn);
	            }
            }
        }
    }

    /**
     * List-style table: each cell sits in its own column with 8 px padding on both sides and 1 px
     * separators, the first row is drawn bold, and a selection highlights the whole row. A row's
     * id and type attributes, when present, apply to every td in it.
     */
    private class FixedWidthTablePanel extends TablePanel {

        public FixedWidthTablePanel(XmlFormPanel parent, XMLElement node) {
            super(parent, node);
        }

        protected Vector parseCells(XMLElement rowElem) {
            // Row-level attributes: when present, id replaces every td's own id, so any cell of
            // the row fires the same command.
            String id = rowElem.getStringAttribute("id", null);
            String type = rowElem.getStringAttribute("type", null);
            Vector cells = new Vector();

            for (Enumeration enelem = rowElem.enumerateChildren(); enelem.hasMoreElements();) {
                XMLElement elem = (XMLElement) enelem.nextElement();
                if (elem.getName().equals("th")) {
                    XItem curcell = new XItem(elem.getContent());
                    curcell.setText(elem.getContent());
                    curcell.addField("backgroundColor", "q");
                    if (elem.getContent().trim().length() == 0)
                        curcell.addField("empty", "");
                    curcell.addField("align", elem.getStringAttribute("align", "CENTER"));
                    cells.addElement(curcell);
                }
                else if (elem.getName().equals("td")) {
                    XItem curcell = new XItem(elem.getContent());
                    curcell.setText(elem.getContent());
                    curcell.addField("align", elem.getStringAttribute("align", "CENTER"));
                    curcell.addField("colspan", elem.getStringAttribute("colspan", "1"));
                    curcell.addField("id", id != null ? id : elem.getStringAttribute("id", elem.getContent()));
                    curcell.addField("color", elem.getStringAttribute("color", "#000000"));
                    curcell.addField("type", type != null ? type : "");
                    curcell.addField("style", elem.getStringAttribute("style", "text"));

                    cells.addElement(curcell);
                }
            }
            return cells;
        }


        /**
         * Adds one separator pixel per row plus 5 px of top and bottom border. For example, a 16
         * px font and 3 rows give 3*20 + 3 + 5 = 68.
         */
        protected int computeHeight(int rows, int textHeight) {
            return rows * (textHeight + 4) + rows + 5;
        }

        /**
         * 16 px of padding per column and one separator pixel between columns: 3 columns add 48 +
         * 2 = 50 to the text widths.
         */
        protected int computeWidth(int columns) {
            return columns * 8*2 + (columns - 1);
        }

        /**
         * Maps a click onto the padded list grid; the 3 px offset skips the top border. Each row
         * slot is the font height plus 5. With a 16 px font the slot is 21, so y=50 gives row 2,
         * while y=42 lands exactly on a boundary and gives -1. Columns are widths plus 16 with a
         * separator pixel: for widths [50, 30], x=66 is column 0, x=67 hits the separator and x=70
         * is column 1.
         */
        protected void selectAt(Point aPoint) {
            int nRow = -1;
            int nColumn = -1;
            FontMetrics metric = getFontMetrics(getFont());
            int y = aPoint.y - 3;
            if (y > 0 && y < getHeight() - 6) {
                int rowheight = metric.getHeight() + 4;

                nRow = y / (rowheight + 1);

                if (y == nRow * (rowheight + 1))
                    nRow = -1;

                int x = aPoint.x;
                if (x >= 0 && x <= getWidth()) {
                    int oldwidth = 0;
                    for (int i = 0; i < columnWidths.length; i++) {
                        oldwidth += columnWidths[i] + 16;
                        if (x <= oldwidth) {
                            nColumn = i;
                            break;
                        }
                        else if (x == ++oldwidth) {
                            break;
                        }
                    }
                    parent.selectCell(this, nRow, nColumn);
                }
            }
        }

        /**
         * Unlike the base paint, this does not measure again, so columnWidths must already be
         * filled by getPreferredSize, which layout calls. Rows and cells outside the visible
         * rectangle are skipped while y and x still advance, so the positions stay right. colspan
         * is not applied here: the j-th cell always sits in the j-th grid column.
         */
        public void paint(Graphics g) {
            Rectangle bounds = getVisibleRect();

            XTheme color = XTheme.getTheme();
            FontMetrics metric = getFontMetrics(getFont());

            Color back = color.getTextHighlightColor();
            int rowcount = rows.size();
            int colcount = columnWidths.length;

            int rowheight = metric.getHeight() + 4;
            int height;
            int ascent = metric.getAscent() + 2;
            int width;
            width = getWidth();
            int linex = 0;
            int liney = 0;

            g.setColor(Color.lightGray);

            // Horizontal rules: one at the top, then one where each row starts after a 2 px gap,
            // then one after the last row and one more 2 px lower.
            g.drawLine(0, liney, width, liney);
            liney += 2;
            for (int i = 0; i < rowcount; i++) {
                g.drawLine(0, liney, width, liney);
                liney += rowheight + 1;
            }
            g.drawLine(0, liney, width, liney);
            liney += 2;

            g.drawLine(0, liney, width, liney);
            height = rowcount * rowheight + rowcount + 1;
            linex = 0;

            // Vertical separators go only between columns, one pixel wide after each column's
            // width plus 16 px padding.
            for (int i = 0; i < colcount - 1; i++) {
                linex += columnWidths[i] + 16;
                g.drawLine(linex, 2, linex, height);
                linex += 1;
            }

            g.setColor(Color.BLACK);
            // Starts bold so the first row stands out; from the second row on the font stays
            // plain.
            Font f = new Font(g.getFont().getName(), Font.BOLD, g.getFont().getSize());
            g.setFont(f);
            int y = 2 + ascent;
            for (int i = 0; i < rowcount; i++) {
                // the first row is drawn bold
                if (i == 1)
                    f = new Font(f.getName(), Font.PLAIN, f.getSize());
                g.setFont(f);
                // A row is skipped when its baseline is more than one row slot above or below the
                // visible area.
                if ((y < bounds.y - (rowheight + 1)) || (y > bounds.y + bounds.height + (rowheight + 1))) {
                    y = y + rowheight + 1;
                    continue;
                }
                else {
                    int x = 0;

                    Vector row = (Vector) rows.elementAt(i);
                    for (int j = 0; j < row.size(); j++) {
                        // Each cell is its text width plus 16 px padding plus the separator pixel;
                        // cells wholly outside the visible width are skipped.
                        width = columnWidths[j] + 17;
                        if ((x < bounds.x - width) || (x > bounds.x + bounds.width)) {
                            x = x + width;
                            continue;
                        }
                        else {
                            XItem curcell = (XItem) row.elementAt(j);
                            String value = curcell.getText();
                            // The text color starts as whatever was last set on the Graphics, so a
                            // cell without a color field, such as a th, reuses the previous cell's
                            // text color.
                            Color backcolor = g.getColor();
                            // Selection covers the whole row: every cell of selectedRow gets the
                            // highlight.
                            if (i == selectedRow) {
                                g.setColor(back);
                                g.fillRect(x, y - ascent + 1, columnWidths[j] + 16, rowheight);
                            }
                            else {
                                g.setColor(color.getWindowBackground());
                                g.fillRect(x, y - ascent + 1, columnWidths[j] + 16, rowheight);
                            }
                            String foreground = (String) curcell.getField("color");
                            if (foreground != null) {
                                backcolor = Color.decode(foreground);
                            }
                            g.setColor(backcolor);

                            int offset = 0;
                            if (curcell.getField("align") != null) {
                                // Alignment is computed within the text width only and then
                                // shifted by the 8 px left padding; the value must be exactly
                                // CENTER or RIGHT, and anything else aligns left.
                                if (((String) curcell.getField("align")).equals("CENTER")) {
                                    int strlen = metric.stringWidth(value);
                                    offset = (columnWidths[j] - strlen) / 2;
                                }
                                else if (((String) curcell.getField("align")).equals("RIGHT")) {
                                    offset = columnWidths[j] - metric.stringWidth(value);
                                }
                            }
                            g.drawString(value, x + offset + 8, y);
                            if (curcell.getField("style") != null && "link".equalsIgnoreCase((String) curcell.getField("style"))){
                                g.drawLine(x + offset + 8,
                                        y + 1,
                                        x + width - 2 - offset - 8,
                                        y + 1);
                            }
                            x = x + width;
                        }
                    }
                    y = y + rowheight + 1;
                }
            }
        }
    }

    /**
     * List-style table with optional header rows. Header cells may span several columns (colums)
     * and ask for a minimum width (min_size). When resizable, the columns stretch to fill the
     * parent's width, and visible body rows are striped.
     */
    private class AutoWidthTablePanel extends TablePanel {

        public AutoWidthTablePanel(XmlFormPanel parent, XMLElement node) {
            super(parent, node);
        }

        protected Vector parseCells(XMLElement rowElem) {
            // Row attributes id, min, max, cur and type are copied into every td of the row, as
            // empty strings when absent, except id, which falls back to the cell's own id and then
            // its text.
            String id = rowElem.getStringAttribute("id", null);
            String minValue = rowElem.getStringAttribute("min", null);
            String maxValue = rowElem.getStringAttribute("max", null);
            String curValue = rowElem.getStringAttribute("cur", null);
            String type = rowElem.getStringAttribute("type", null);
            Vector cells = new Vector();

            for (Enumeration enelem = rowElem.enumerateChildren(); enelem.hasMoreElements();) {
                XMLElement elem = (XMLElement) enelem.nextElement();
                if (elem.getName().equals("th")) {
                    XItem curcell = new XItem(elem.getContent());
                    curcell.setText(elem.getContent());
                    curcell.addField("backgroundColor", "q");
                    if (elem.getContent().trim().length() == 0)
                        curcell.addField("empty", "");
                    curcell.addField("align", elem.getStringAttribute("align", "CENTER"));
                    cells.addElement(curcell);
                }
                else if (elem.getName().equals("td")) {
                    XItem curcell = new XItem(elem.getContent());
                    curcell.setText(elem.getContent());
                    // A td's backgroundColor attribute is kept as a real color that overrides the
                    // stripe in paint; it does not make the cell a header for selection.
                    curcell.addField("backgroundColor", elem.getStringAttribute("backgroundColor",null));
                    curcell.addField("align", elem.getStringAttribute("align", "CENTER"));
                    curcell.addField("colspan", elem.getStringAttribute("colspan", "1"));
                    curcell.addField("color", elem.getStringAttribute("color", "#000000"));

                    curcell.addField("id",(id!=null)?id:elem.getStringAttribute("id", elem.getContent()));
                    curcell.addField("min",(minValue!=null)?minValue:"");
                    curcell.addField("max",(maxValue!=null)?maxValue:"");
                    curcell.addField("cur",(curValue!=null)?curValue:"");
                    curcell.addField("type",(type!=null)?type:"");

                    curcell.addField("style", elem.getStringAttribute("style", "text"));

                    cells.addElement(curcell);
                }
            }
            return cells;
        }

        // Visible header rows are subtracted, so the row index refers to the body rows.
        protected void selectAt(Point aPoint) {
            int nRow = -1;
            int nColumn = -1;
            // Each visible header row takes one row slot, so their count is taken off the computed
            // row index.
            int headerHeight = (headerVisible) ? headerRows.size() : 0;
            FontMetrics metric = getFontMetrics(getFont());
            int y = aPoint.y - 3;
            if (y > 0 && y < getHeight() - 6) {
                int rowheight = metric.getHeight() + 4;

                nRow = y / (rowheight + 1) - headerHeight;

                if (y == nRow * (rowheight + 1))
                    nRow = -1;

                int x = aPoint.x;
                if (x >= 0 && x <= getWidth()) {
                    int oldwidth = 0;
                    for (int i = 0; i < columnWidths.length; i++) {
                        oldwidth += columnWidths[i] + 16;
                        if (x <= oldwidth) {
                            nColumn = i;
                            break;
                        }
                        else if (x == ++oldwidth) {
                            break;
                        }
                    }
                    parent.selectCell(this, nRow, nColumn);

                }
            }
        }

        /**
         * Body rows are measured as in the base class. Header cells then widen the columns: a
         * one-column header raises its column to the larger of its text width and min_size. A
         * wider header adds any shortfall to the last spanned column: for widths [40, 40] and a
         * two-column header 100 px wide, the sum is 80, so column 1 becomes 60.
         */
        public Dimension getPreferredSize() {
            FontMetrics metric = getFontMetrics(getFont());
            for (int i = 0; i < rows.size(); i++) {
                Vector row = (Vector) rows.elementAt(i);
                int cellcount = row.size();

                if (cellcount > columnWidths.length) {
                    int[] newcolwidths = new int[cellcount];
                    System.arraycopy(columnWidths, 0, newcolwidths, 0, columnWidths.length);
                    columnWidths = newcolwidths;
                }
                int j = 0;

                for (int k = 0; k < columnWidths.length && j < cellcount; j++) {
                    XItem curcell = (XItem) row.elementAt(j);
                    String value = curcell.getText();
                    int colspan = getColspan(curcell);
                    int oldwidth = 0;
                    int oldcolumn = 0;
                    for (int c = 0; c < colspan && k + c < columnWidths.length; c++) {
                        oldcolumn = c + k;
                        oldwidth += columnWidths[oldcolumn];
                    }
                    int w = metric.stringWidth(value);
                    if (w >= oldwidth)
                        columnWidths[oldcolumn] += w - oldwidth;
                    k += colspan;
                }
            }

            for (int i = 0; i < headerRows.size(); i++) {
                Vector row = (Vector) headerRows.elementAt(i);
                int cellcount = row.size();
                int j = 0;
                for (int k = 0; k < columnWidths.length && j < cellcount; j++) {
                    XItem curcell = (XItem) row.elementAt(j);
                    int w = metric.stringWidth(curcell.getText());
                    // colums and min_size are parsed from the header cell's fields; a non-numeric
                    // value throws NumberFormatException.
                    int col = Integer.parseInt(curcell.getField("colums").toString());
                    int minsize = Integer.parseInt(curcell.getField("min_size").toString());
                    // zero spans all columns
                    if (col == 0) {
                        col = columnWidths.length;
                    }
                    if (col == 1) {
                        if (w >= columnWidths[k]) {
                            columnWidths[k] = w;
                        }
                        if (minsize >= columnWidths[k]) {
                            columnWidths[k] = minsize;
                        }
                    }
                    else if (col != 0) {
                        int oldwidth = 0;
                        for (int c = 0; c < col && k + c < columnWidths.length; c++) {
                            oldwidth += columnWidths[k + c];
                        }
                        int WhatColums = 0;
                        // When the span runs past the grid, the extra width goes to the last
                        // existing column.
                        if (k + col - 1 >= columnWidths.length) {
                            WhatColums = columnWidths.length - 1;
                        }
                        else {
                            WhatColums = k + col - 1;
                        }
                        if (w >= oldwidth) {
                            columnWidths[WhatColums] += (w - oldwidth);
                        }
                        if (minsize >= oldwidth) {
                            columnWidths[WhatColums] += (minsize - oldwidth);
                        }
                    }
                    // A header cell spanning all columns ends the processing of its row, so later
                    // cells in that row don't affect the widths.
                    if (col == 0) {
                        break;
                    }

                    k += col;
                }
            }

            // Each row is the font height plus 4, with one separator pixel between rows and 6 px
            // of border. With a 16 px font and 3 rows this gives 60 + 2 + 6 = 68; visible header
            // rows add the same amount again for their own count.
            int rowheight = rows.size() * (metric.getHeight() + 4) + (rows.size() - 1) + 6;
            if (headerVisible) {
                rowheight += (headerRows.size() * (metric.getHeight() + 4) + (headerRows.size() - 1) + 6);
            }

            // The total width: 16 px padding per column, 1 px separators, and the text widths.
            int colwidth = columnWidths.length * 8 * 2 + (columnWidths.length - 1);
            for (int i = 0; i < columnWidths.length; i++) {
                colwidth += columnWidths[i];
            }

            return new Dimension(colwidth, rowheight);
        }

        /**
         * Paints over the visible area. When resizable, it first recomputes and stretches the
         * column widths, then draws the visible header rows and then the body rows, skipping those
         * outside the visible rectangle.
         */
        public void paint(Graphics g) {
            Rectangle bounds = getVisibleRect();
            g.setColor(Color.white);
            g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);

            // The margins set in addTable are read back from the parent's GridBagLayout, so the
            // stretch uses the width actually available to the table.
            LayoutManager lm = getParent().getLayout();
            GridBagConstraints ghbc;
            Insets insets = new Insets(0, 0, 0, 0);
            if (lm instanceof GridBagLayout) {
                ghbc = ((GridBagLayout) lm).getConstraints(this);
                insets = ghbc.insets;
            }

            // stretches the narrow columns so that the table fills the parent's width
            if (resizable) {
                // Widths only ever grow in getPreferredSize, so they are zeroed first to get the
                // natural widths for the current contents.
                for (int i = 0; i < columnWidths.length; i++) {
                    columnWidths[i] = 0;
                }
                Dimension curdim = getPreferredSize();

                ((JComponent) getParent()).setPreferredSize(getParent().getPreferredSize());
                // Each column's equal share of the parent's width inside the margins. Columns
                // narrower than the share are collected in mass1 and the rest in mass2. Example:
                // parent 400, margins 20 and 20, two columns [50, 60]: the share is 359/2 = 179,
                // both are narrow, and each becomes 179 - 16 = 163 after its padding.
                int widthtable_column = (getParent().getWidth() - insets.left - insets.right - 1) / columnWidths.length;

                int cou1_1 = 0;
                int cou1_2 = 0;
                int[] mass1 = new int[columnWidths.length];
                int[] mass2 = new int[columnWidths.length];
                for (int i = 0; i < columnWidths.length; i++) {
                    if (columnWidths[i] < widthtable_column) {
                        mass1[cou1_1] = i;
                        cou1_1++;
                    }
                    else {
                        mass2[cou1_2] = i;
                        cou1_2++;
                    }
                }
                if ((cou1_1 != 0)) {
                    if ((cou1_1 != columnWidths.length)) {
                        int wid_col = 0;
                        for (int i = 0; i < cou1_2; i++) {
                            wid_col += columnWidths[mass2[i]];
                        }

                        // With some columns wide, the narrow ones split what the wide columns and
                        // their 16 px padding leave over. Example: parent 600, margins 20 and 20,
                        // widths [50, 300]: (600 - 300 - 40 - 16) / 1 = 244, so column 0 becomes
                        // 228. A result of 0 or less leaves the natural widths.
                        widthtable_column = (getParent().getWidth() - wid_col - insets.left - insets.right - 16 * cou1_2) / cou1_1;
                        if (widthtable_column > 0) {
                            for (int i = 0; i < cou1_1; i++) {
                                columnWidths[mass1[i]] = widthtable_column - 16;
                            }
                        }
                    }
                    else {
                        for (int i = 0; i < columnWidths.length; i++) {
                            columnWidths[i] = widthtable_column - 16;
                        }
                    }
                }
            }

            XTheme color = XTheme.getTheme();
            FontMetrics metric = getFontMetrics(getFont());

            int headerrowcount = headerRows.size();
            int rowcount = rows.size();

            int rowheight = metric.getHeight() + 4;
            int ascent = metric.getAscent() + 2;
            int width;
            width = 0;
            int liney = 0;
            boolean zebra = false;

            g.setColor(Color.black);
            // Starts bold, but each visible header row switches to plain, so the font body rows
            // inherit depends on whether headers were drawn.
            Font f = new Font(g.getFont().getName(), Font.BOLD, g.getFont().getSize());
            g.setFont(f);
            int y = liney + ascent;

            for (int i = 0; i < headerrowcount; i++) {
                if (!headerVisible) {
                    break;
                }
                f = new Font(f.getName(), Font.PLAIN, f.getSize());
                g.setFont(f);
                Vector row = (Vector) headerRows.elementAt(i);
                int x = 0;
                int colIndex = 0;
                for (int j = 0; j < row.size(); j++) {

                    int colums = Integer.parseInt(((XItem) row.elementAt(j)).getField("colums").toString());
                    if (colums == 0) {
                        // colums of 0 covers every remaining column from the current position.
                        colums = columnWidths.length - colIndex;
                    }
                    int width_table_head = 0;
                    for (int com = 0; com < colums && (colIndex + com) < columnWidths.length; com++) {
                        // The header background spans the columns' widths plus 16 px padding and a
                        // separator pixel each, matching the body cells below.
                        width_table_head += columnWidths[colIndex + com] + 16 + 1;
                    }

                    int width_table_layout = 0;
                    for (int com = 0; com < colums && (colIndex + com) < columnWidths.length; com++) {
                        // The alignment width counts each spanned column plus 8, and the text is
                        // then shifted 8 px in from the cell's left edge.
                        width_table_layout += columnWidths[colIndex + com] + 8;
                    }
                    int offset = 0;
                    String valueRow = ((XItem) row.elementAt(j)).getText();
                    String offset_userDate = (String) ((XItem) row.elementAt(j)).getField("align");

                    if (offset_userDate != null && offset_userDate.equals("CENTER")) {
                        offset = (width_table_layout - metric.stringWidth(valueRow)) / 2;
                    }
                    else if (offset_userDate != null && offset_userDate.equals("RIGHT")) {
                        offset = width_table_layout - metric.stringWidth(valueRow);
                    }
                    Color backcolor = g.getColor();
                    g.setColor(Color.lightGray);
                    g.fillRect(x, y - ascent + 1, width_table_head, rowheight);
                    g.setColor(backcolor);
                    g.drawString(valueRow, x + 8 + offset, y);

                    x = x + width_table_head;
                    colIndex += colums;
                }

                y = y + rowheight + 1;
            }

            for (int i = 0; i < rowcount; i++) {
                Vector row = (Vector) rows.elementAt(i);

                // A row whose first cell has no backgroundColor switches the font to plain for it
                // and every later row. When that is the first body row, striping starts with it.
                if (row.size() > 0 && ((XItem) row.elementAt(0)).getField("backgroundColor") == null) {
                    f = new Font(f.getName(), Font.PLAIN, f.getSize());
                    g.setFont(f);
                    if (i == 0) zebra = true;
                }

                // Culled rows advance y but leave zebra unchanged, so only drawn rows alternate
                // the stripe.
                if ((y < bounds.y - (rowheight + 1)) || (y > bounds.y + bounds.height + (rowheight + 1))) {
                    y = y + rowheight + 1;
                    continue;
                }
                else {
                    int x = 0;
                    for (int j = 0; j < row.size(); j++) {
                        width = columnWidths[j] + 16 + 1;
                        if ((x < bounds.x - width) || (x > bounds.x + bounds.width)) {
                            x = x + width;
                            continue;
                        }
                        else {
                            XItem curcell = (XItem) row.elementAt(j);
                            String value = curcell.getText();
                            Color backcolor = g.getColor();
                            // The selected row is highlighted across all its cells. Otherwise the
                            // cell gets the stripe color or the window background, and a cell's
                            // own backgroundColor field, decoded as a color, wins over both.
                            if (i == selectedRow) {
                                g.setColor(color.getTextHighlightColor());
                            }
                            else {
                                if (zebra)
                                    g.setColor(new Color(236, 242, 254));
                                else
                                    g.setColor(color.getWindowBackground());
                                String background = (String) curcell.getField("backgroundColor");
                                if (background != null)
                                    g.setColor(Color.decode(background));
                            }

                            g.fillRect(x, y - ascent + 1, columnWidths[j] + 16 + 1, rowheight);

                            // Text color comes from the cell's color field, or else stays at
                            // whatever the Graphics last held.
                            String foreground = (String) curcell.getField("color");
                            if (foreground != null)
                                backcolor = Color.decode(foreground);

                            g.setColor(backcolor);
                            int offset = 0;
                            if (curcell.getField("align") != null) {
                                if (((String) curcell.getField("align")).equals("CENTER")) {
                                    offset = (columnWidths[j] - metric.stringWidth(value)) / 2;
                                }
                                else if (((String) curcell.getField("align")).equals("RIGHT")) {
                                    offset = columnWidths[j] - metric.stringWidth(value);
                                }
                            }
                            g.drawString(value, x + 8 + offset, y);
                            if (curcell.getField("style") != null && "link".equalsIgnoreCase((String) curcell.getField("style"))) {
                                g.drawLine(x + 8 + offset,
                                        y + 1,
                                        x + width - 2 - offset - 8,
                                        y + 1);
                            }
                            x = x + width;
                        }
                    }
                    // The stripe flips after each drawn row, so drawn rows alternate between light
                    // blue and the window background.
                    zebra = (zebra ? false : true);
                    y = y + rowheight + 1;
                }
            }
        }
    }

    // Replaces every '#' with a paragraph break.
    private static String replaceHashes(String aString) {
        // The loop ends because the inserted " <p> " has no '#', so each pass leaves one fewer;
        // for example "a#b" gives "a <p> b". The spaces keep <p> apart from the neighbouring
        // words, and LinkItem.paint treats such a word as a line break.
        String str = aString;
        int i = -1;
        while ((i = str.indexOf('#')) != -1) {
            str = str.substring(0, i) + " <p> " + str.substring(i + 1);
        }
        return str;
    }

    /**
     * The <html> wrapper makes a Swing JLabel render its text as HTML, so the <p> tags from
     * replaceHashes become real paragraph breaks in titles and captions.
     */
    private static String toHtml(String str) {
        return "<html>" + replaceHashes(str) + "</html>";
    }
}
