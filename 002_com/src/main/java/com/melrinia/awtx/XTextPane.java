/*
 * Renders space-separated text as wrapped lines in a Swing component, with inline <link
 * id=...>…</link> spans that become clickable and <difrent_color color=...>…</difrent_color> spans
 * drawn in their own color. setText breaks the string into the words vector, records each link as
 * a LinkInfo range of word numbers and each colored word in colorTable. paint and getPreferredSize
 * then walk that same vector to wrap lines. Each enabled paint also stores the rectangles of link
 * words, which the mouse handlers hit-test to track the hovered link, switch the cursor and, on
 * click, send an ActionEvent carrying the link id to listeners and the optional parent panel.
 */
package com.melrinia.awtx;

import com.melrinia.swing.table.XHtmlTablePanel;
import com.melrinia.util.xml.XMLElement;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComponent;

public class XTextPane extends JComponent {
    private String text;
    /**
     * Word numbers are 1-based positions in this vector, counting break tokens and any plain text
     * found before a tag; LinkInfo ranges and colorTable keys both use this numbering, and paint
     * recomputes it by counting as it draws.
     */
    protected Vector words;
    /**
     * Kept in text order, because paint steps through links one after another as it reaches their
     * words.
     */
    protected Vector links;
    /**
     * Maps an Integer word number to the Color used to draw that word; words without an entry use
     * the graphics color.
     */
    protected Hashtable colorTable;
    private int align = 7;

    /**
     * Tracks whether the hand cursor is set, so setCursor is called only when the state actually
     * changes.
     */
    private boolean isHand = false;
    /**
     * Guarded by this object's lock in the add and remove methods and in the dispatch snapshot.
     */
    private Vector actionListeners = new Vector();

    /**
     * When set, also receives an ActionEvent for each link click, with itself as the source.
     */
    private XHtmlTablePanel parent = null;

    /**
     * A link span covering words startPos to endPos inclusive, plus the screen rectangles its
     * words occupied in the last enabled paint.
     */
    public class LinkInfo {
        private String id;
        private int startPos;
        private int endPos;
        private Vector locations = new Vector();

        public LinkInfo(String id, int startPos, int endPos) {
            this.id = id;
            this.startPos = startPos;
            this.endPos = endPos;
        }

        public String getId() {
            return id;
        }

        public int getStartPos() {
            return startPos;
        }

        public int getEndPos() {
            return endPos;
        }

        /**
         * Called by paint when this link becomes the one being laid out, so rectangles from an
         * earlier layout do not linger.
         */
        public void resetLocation() {
            locations = new Vector();
        }

        public void addLocation(Rectangle rect) {
            locations.addElement(rect);
        }

        /**
         * True if the point falls in any one word rectangle; before the link is painted there are
         * none, so it returns false.
         */
        public boolean contains(Point pt) {
            for (Enumeration e = locations.elements(); e.hasMoreElements();) {
                if (((Rectangle) e.nextElement()).contains(pt)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Link under the mouse pointer, set by the mouse handlers; paint compares it by identity to
     * choose the hover color.
     */
    protected LinkInfo currentLink = null;

    protected Color activeColor = Color.blue.darker();

    public XTextPane(String text) {
        setText(text);
        // Enabling these masks makes AWT route mouse events to the overridden process methods even
        // when no mouse listener is registered.
        enableEvents(AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK);
    }


    public XTextPane(XHtmlTablePanel parent, String text) {
        this(text);
        this.parent = parent;
    }


    /**
     * Used from the next paint on; this method does not repaint by itself.
     */
    public void SetActiveLincColor(Color color) {
        activeColor = color;
    }

    public String getText() {
        return text;
    }

    /**
     * Rebuilds words, links and colorTable from scratch; text must not be null because it is
     * handed to a StringTokenizer. No repaint or revalidate is triggered here.
     */
    public void setText(String text) {
        this.text = text;
        parseText();
    }

    public int getAlign() {
        return align;
    }

    public void setAlign(int align) {
        this.align = align;
    }

    /**
     * Splits only on spaces; runs of spaces collapse because StringTokenizer skips empty tokens.
     * The running word count is threaded through every parse call.
     */
    private void parseText() {
        words = new Vector();
        links = new Vector();
        colorTable = new Hashtable();
        int currentWord = 0;
        StringTokenizer st = new StringTokenizer(text, " ");
        String token;
        while (st.hasMoreTokens()) {
            token = st.nextToken();
            currentWord = parseToken(st, token, currentWord);
        }
    }

    /**
     * Returns the word count after this token. Example: "see <link id=a>the docs</link>, now"
     * yields words see(1), the(2), docs(3), ","(4), now(5) and a link covering words 2 to 3; the
     * comma after the closing tag is parsed again by a recursive call.
     */
    private int parseToken(StringTokenizer st, String token, int currentWord) {
        int linkStartIndex = token.indexOf("<link");
        if (linkStartIndex != -1) {
            currentWord = parseLink(st, token, linkStartIndex, currentWord);
        } else {
            int colorStartIndex = token.indexOf("<difrent_color");
            if (colorStartIndex != -1) {
                currentWord = parseColorWord(st, token, colorStartIndex, currentWord);
            } else {
                words.addElement(token);
                ++currentWord;
            }
        }
        return currentWord;
    }

    private int parseColorWord(StringTokenizer st, String token, int colorStartIndex, int currentWord) {
        // Text glued before the tag inside the same token becomes a word of its own.
        if (colorStartIndex > 0) {
            words.addElement(token.substring(0, colorStartIndex));
            ++currentWord;
        }
        int colorEndIndex = token.indexOf("</difrent_color>");
        // A tag may span several tokens, so tokens are joined back with single spaces until the
        // closing tag appears; if the text ends first, a RuntimeException is thrown.
        while (st.hasMoreElements() && (colorEndIndex == -1)) {
            token = token + " " + st.nextToken();
            colorEndIndex = token.indexOf("</difrent_color>");
        }

        if (colorEndIndex == -1) {
            throw new RuntimeException();
        }
        // 16 is the length of "</difrent_color>", so the substring includes the whole closing tag.
        String tag = token.substring(colorStartIndex, colorEndIndex + 16);
        XMLElement el = new XMLElement();
        el.parseString(tag);
        String colorAttr = el.getStringAttribute("color", "000000");
        // The attribute is read as hex digits after "#"; without it the default "000000" is used,
        // and a malformed value makes Color.decode throw NumberFormatException.
        Color tColor = Color.decode("#" + colorAttr);
        String value = el.getContent();
        StringTokenizer st1 = new StringTokenizer(value, " ");
        // The count is incremented before the put, so each content word's key equals its own
        // 1-based word number.
        while (st1.hasMoreElements()) {
            ++currentWord;
            String word = st1.nextToken();
            colorTable.put(new Integer(currentWord), tColor);
            words.addElement(word);
        }

        // Any characters after the closing tag in the joined token are parsed again as a fresh
        // token.
        if (colorEndIndex < token.length() - 16) {
            currentWord = parseToken(st, token.substring(colorEndIndex + 16), currentWord);
        }
        return currentWord;
    }

    private int parseLink(StringTokenizer st, String token, int linkStartIndex, int currentWord) {
        if (linkStartIndex > 0) {
            words.addElement(token.substring(0, linkStartIndex));
            ++currentWord;
        }
        // Same joining rule as colored spans; 7 below is the length of "</link>".
        int linkEndIndex = token.indexOf("</link>");
        while (st.hasMoreElements() && (linkEndIndex == -1)) {
            token = token + " " + st.nextToken();
            linkEndIndex = token.indexOf("</link>");
        }

        if (linkEndIndex == -1) {
            throw new RuntimeException();
        }

        String tag = token.substring(linkStartIndex, linkEndIndex + 7);
        XMLElement el = new XMLElement();
        el.parseString(tag);
        // The link starts at the next word number; if the content has no words, endPos ends up as
        // startPos - 1.
        int startPos = currentWord + 1;
        String id = el.getStringAttribute("id", "").trim();
        String value = el.getContent();
        StringTokenizer st1 = new StringTokenizer(value, " ");
        while (st1.hasMoreElements()) {
            String word = st1.nextToken();
            words.addElement(word);
            ++currentWord;
        }
        LinkInfo link = new LinkInfo(id, startPos, currentWord);
        links.addElement(link);

        if (linkEndIndex < token.length() - 7) {
            currentWord = parseToken(st, token.substring(linkEndIndex + 7), currentWord);
        }
        return currentWord;
    }

    public void update(Graphics g) {
        paint(g);
    }

    /**
     * Keeps containers from shrinking the component below the height of its wrapped text.
     */
    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    /**
     * Reports only a height, wrapping against the current bounds width; width 0 leaves the width
     * to the layout. Example: width 100, space 4, words 60 and 50 wide: 60+4+50=114 > 100, so two
     * lines and height 2*fontHeight+2. Before layout, with width 0, every word counts as a line of
     * its own.
     */
    public Dimension getPreferredSize() {
        FontMetrics metrics = getFontMetrics(getFont());
        int spaceWidth = metrics.stringWidth(" ");
        int width = getBounds().width;
        int currentWidth = 0;
        int currentHeight = 1;
        String token;
        for (Enumeration e = words.elements(); e.hasMoreElements();) {
            token = (String) e.nextElement();
            // These break markers only work as standalone space-separated tokens; each still takes
            // up a word number.
            if ("\n".equals(token) ||
                    "<p>".equals(token) ||
                    "<br/>".equals(token)) {
                currentWidth = 0;
                ++currentHeight;
            } else {
                int sw = metrics.stringWidth(token);
                int newWidth = (currentWidth == 0 ? 0 : spaceWidth) + sw;
                newWidth += currentWidth;
                if (newWidth > width) {
                    currentWidth = sw;
                    ++currentHeight;
                } else {
                    currentWidth = newWidth;
                }
            }
        }
        int height = (currentHeight * metrics.getHeight()) + 2;
        return new Dimension(0, height);
    }

    /**
     * Baselines start at one full line height; a word is never wrapped at the start of a line, so
     * a word wider than the bounds overflows instead.
     */
    public void paint(Graphics g) {
        Font ft = getFont();
        g.setFont(ft);
        FontMetrics metrics = getFontMetrics(ft);
        // Holds the ascent; it sets the top of each link hit rectangle above the baseline.
        int leading = metrics.getAscent();
        int lineHeight = metrics.getHeight();
        int spaceWidth = metrics.stringWidth(" ");
        Rectangle bounds = getBounds();
        int currentWidth = 0;
        int currentHeight = lineHeight;
        int currentWordNumbrer = 0;
        LinkInfo linkInfo = null;
        boolean insideLink = false;
        Color bc = g.getColor();

        // Links are tracked only when enabled, so a disabled pane draws no underlines and records
        // no hit rectangles.
        Enumeration linkEnumeration = links.elements();
        if (isEnabled() && linkEnumeration.hasMoreElements()) {
            linkInfo = (LinkInfo) linkEnumeration.nextElement();
            linkInfo.resetLocation();
        }

        String token;
        for (Enumeration e = words.elements(); e.hasMoreElements();) {
            token = (String) e.nextElement();
            currentWordNumbrer++;
            if ("\n".equals(token) ||
                    "<p>".equals(token) ||
                    "<br/>".equals(token)) {
                currentWidth = 0;
                currentHeight += lineHeight;
            } else {
                int sw = metrics.stringWidth(token);
                if ((currentWidth != 0)) {
                    int newWidth = currentWidth + spaceWidth + sw;
                    if (newWidth > bounds.width) {
                        currentWidth = 0;
                        currentHeight += lineHeight;
                    }
                }

                if (isEnabled()) {
                    if (linkInfo != null) {
                        insideLink = (currentWordNumbrer >= linkInfo.getStartPos() && currentWordNumbrer <= linkInfo.getEndPos());
                    }

                    // The hover color is still set when drawString runs, so a hovered link's text
                    // is drawn in activeColor too, unless colorTable gives that word a color.
                    if (insideLink && currentLink == linkInfo) {
                        g.setColor(activeColor);
                    } else {
                        g.setColor(bc);
                    }

                    if (insideLink) {
                        // underline the word together with the preceding space, except at a link or line start
                        int underlineWidth = sw;
                        int startPad = currentWidth;
                        if (currentWidth == 0) {
                            startPad = currentWidth;
                        } else {
                            // Example with currentWidth 50, space 4, word 30 wide: the first link
                            // word is underlined from 54 to 84, a later link word from 50 to 84,
                            // so the underline runs on across the gaps.
                            if (currentWordNumbrer == linkInfo.getStartPos()) {
                                startPad = currentWidth + spaceWidth;
                            } else {
                                underlineWidth += spaceWidth;
                            }
                        }
                        g.drawLine(startPad, currentHeight + 1, startPad + underlineWidth, currentHeight + 1);
                        // The hit rectangle runs from the top of the ascent down to the underline,
                        // matching the underlined width.
                        linkInfo.addLocation(new Rectangle(startPad, currentHeight - leading, underlineWidth, leading + 1));

                        // After the last word of a link, the next link becomes current and its old
                        // rectangles are cleared.
                        if (linkEnumeration.hasMoreElements() && currentWordNumbrer == linkInfo.getEndPos()) {
                            linkInfo = (LinkInfo) linkEnumeration.nextElement();
                            linkInfo.resetLocation();
                        }
                    }
                }
                currentWidth += (currentWidth == 0 ? 0 : spaceWidth);

                // Looked up by word number; break tokens also count, so keys line up with
                // parseText's numbering.
                Color tc = (Color) colorTable.get(new Integer(currentWordNumbrer));
                if (tc != null) {
                    g.setColor(tc);
                }
                g.drawString(token, currentWidth, currentHeight);
                g.setColor(bc);
                currentWidth += sw;
            }
        }
        // Makes the parent lay out again so it queries getPreferredSize for the width just
        // painted.
        Container parent = this.getParent();
        if (parent != null) {
            parent.invalidate();
            parent.validate();
        }
    }

    /**
     * Events that are consumed, or that arrive while disabled, are dropped without reaching super;
     * only MOUSE_MOVED is handled here.
     */
    protected void processMouseMotionEvent(MouseEvent e) {
        if (!e.isConsumed() && isEnabled()) {
            switch (e.getID()) {
                case MouseEvent.MOUSE_MOVED:
                    processMouseMovement(e.getPoint());
                    break;
                default:
                    super.processMouseMotionEvent(e);
            }
        }
    }

    /**
     * A click fires only while a link is hovered; afterwards the hover is cleared, and the next
     * mouse move detects it again.
     */
    protected void processMouseEvent(MouseEvent e) {
        if (!e.isConsumed() && isEnabled()) {
            switch (e.getID()) {
                case MouseEvent.MOUSE_CLICKED:
                    if (currentLink != null) {
                        // The link id is the action command, so listeners tell links apart by id
                        // rather than by text.
                        processActionEvent(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, currentLink.getId()));
                        if (parent != null) {
                            parent.processActionEvent(new ActionEvent(parent, ActionEvent.ACTION_PERFORMED, currentLink.getId()));
                        }
                        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                        isHand = false;
                        currentLink = null;
                        repaint();

                    }
                    break;
                case MouseEvent.MOUSE_ENTERED:
                    processMouseMovement(e.getPoint());
                    break;
                case MouseEvent.MOUSE_EXITED:
                    if (isHand) {
                        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                        isHand = false;
                    }
                    if (currentLink != null) {
                        currentLink = null;
                        repaint();
                    }
                    break;
                default:
                    super.processMouseEvent(e);
                    break;
            }
        }
    }

    /**
     * Repaints only when the hovered link changes, not on every mouse move inside the same link.
     */
    private void processMouseMovement(Point point) {
        LinkInfo link = getLinkAtPoint(point);
        if (link != null) {
            if (!isHand) {
                setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                isHand = true;
            }
            if (link != currentLink) {
                currentLink = link;
                repaint();
            }
        } else {
            if (isHand) {
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                isHand = false;
            }
            if (currentLink != null) {
                currentLink = null;
                repaint();
            }
        }
    }

    /**
     * Returns the first link, in text order, that holds the point; rectangles come from the last
     * enabled paint, so nothing matches before the first paint.
     */
    private LinkInfo getLinkAtPoint(Point point) {
        for (Enumeration e = links.elements(); e.hasMoreElements();) {
            LinkInfo link = (LinkInfo) e.nextElement();
            if (link.contains(point)) {
                return link;
            }
        }
        return null;
    }

    public synchronized void addActionListener(ActionListener l) {
        this.actionListeners.addElement(l);
    }

    public synchronized void removeActionListener(ActionListener l) {
        this.actionListeners.removeElement(l);
    }

    /**
     * Listeners are copied while the lock is held and called after it is released, so a listener
     * may add or remove listeners during its callback.
     */
    private void processActionEvent(ActionEvent e) {
        ActionListener[] aal = null;
        synchronized (this) {
            aal = new ActionListener[actionListeners.size()];
            actionListeners.copyInto(aal);
        }
        for (int i = 0; i < aal.length; i++) {
            aal[i].actionPerformed(e);
        }
    }
}
