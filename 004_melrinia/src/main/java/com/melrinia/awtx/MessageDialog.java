/*
 * Builds a Swing panel that shows a message with an optional icon, link, collapsible detail text
 * and buttons, and places it in a modal dialog. The constructor wraps the text, removes the first
 * link and splits the message at the first <dm> tag. setLocale then loads the localized strings
 * and rebuilds the icon and buttons from type and buttonMode. The constructor runs setLocale
 * before it stores those two fields, so the static show methods call setLocale again to get the
 * requested icon and buttons.
 */
package com.melrinia.awtx;

import com.melrinia.codec.Messages;

import java.awt.AWTError;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Toolkit;
import java.util.HashSet;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.plaf.BorderUIResource;

/**
 * Диалог, показывающий всплывающее сообщение.
 * <li> Чтобы отобразить диалог, используйте методы showDialog().<br>
 * <li> Чтобы задать локаль, используйте MessageDialog#setLocale().<br>
 * <li> Стиль диалога и набор кнопок задается в конструкторе.<br>
 * <li> Сообщение может содержать тег <i>{@code <dm>}</i>,
 * разделяющий сообщение и детальное описание. <br>
 * Обычно, детальное описание сворачивается по умолчанию.
 */
public class MessageDialog extends JPanel
{
    /* Стиль диалога: индекс в iconPaths (0..3) или 4 — без иконки */
    private int type;
    /**
     * Read by setLocale when it rebuilds the buttons. It is still 0 during the constructor's own
     * setLocale call, so that call adds no buttons.
     */
    private int buttonMode;
    /**
     * A shared Messages instance assigned by setLocale. The button listener compares action
     * commands against its strings, so it must be set before any button is built.
     */
    protected Messages bundle; //локализованные строки

    /**
     * Indexed by type. Each entry is appended to the package path of the runtime class to form the
     * icon resource name.
     */
    private String[] iconPaths = {
            "/rc/error.gif",
            "/rc/caution.gif",
            "/rc/information.gif",
            "/rc/question.gif"};

    private JLabel iconLabel;
    private JPanel buttonPanel;

    /* Отступ от границ диалога до содержимого */
    private static Insets padding = new Insets(10, 10, 10, 10);

    /* Окно, в котором показывается панель */
    JDialog dialog;

    /* Панель с "детальными" сообщениями. */
    JPanel detailPanel = null;
    private JComponent messagePanel = null;
    private JComponent contentPanel = null;
    /**
     * Stays empty unless the message has a <dm> tag. The button listener adds or subtracts its
     * height when the details are shown or hidden.
     */
    Dimension detailSize = new Dimension();

    /* В эти локали переведен диалог */
    private static final HashSet supportedLocales = new HashSet(3);
    static
    {
        supportedLocales.add("ru_RU");
        supportedLocales.add("uk_UA");
        supportedLocales.add("en_US");
    }


    /**
     * Создает диалог.
     * @param stype стиль диалога.
     * @param smessage сообщение внутри диалога.
     */
    private MessageDialog(final String smessage, final int stype)
    {
        // Button mode 2 gives a close button, plus a details button when the message has a <dm>
        // part.
        this(smessage, stype, 2);
    }

    /**
     * Создает диалог.
     * @param stype стиль диалога.
     * @param smessage сообщение внутри диалога.
     * @param sbuttonMode набор кнопок.
     */
    private MessageDialog(String smessage, int stype, int sbuttonMode)
    {
        // JPanel's constructor passes this layout through the overridden setLayout, which accepts
        // only a BorderLayout.
        super(new BorderLayout(10, 10));
        setBackground(Theme.getInstance().getBackgroundColor());

        
        messagePanel = new JPanel(new BorderLayout());
        JLabel link = null;

        // Must run before the null check below, because it assigns bundle. At this point type and
        // buttonMode are still 0.
        setLocale(Locale.getDefault());

        if(smessage == null)
        {
            smessage = bundle.getMessage("unknown.exception");
        }

        smessage = wrapText(smessage);

        // выделение ссылок из сообщения
        final String linkTagStart = "<a";
        final String linkTagEnd = "</a>";
        final String linkHrefBeginning = "href=\"";
        final String linkHrefEnding = "\"";

        // Only the first <a and the first </a> are used. The whole tag, through </a>, is cut out
        // of the message by literal match, even when no href is found below.
        if(smessage.contains(linkTagStart) && smessage.contains(linkTagEnd))
        {
            int linkStartPos = smessage.indexOf(linkTagStart);
            int linkEndPos = smessage.indexOf(linkTagEnd);
            String foundLink = smessage.substring(linkStartPos, linkEndPos+linkTagEnd.length());
            smessage = smessage.replaceFirst(Pattern.quote(foundLink), "");
            foundLink = foundLink.replaceAll("<p>", ""); //убираются <p>, возникшие из-за wrapText

            // The non-greedy capture stops at the next quote, so for href="abc" title="x" the
            // address is just abc.
            Pattern pattern = Pattern.compile(linkHrefBeginning+"(.*?)"+linkHrefEnding);
            final Matcher matcher = pattern.matcher(foundLink);
            if (matcher.find())
            {
                String url = matcher.group(1);
                JLabel linkLabel = new JLabel();
                linkLabel.setText("<html>" + foundLink + "</html>");
                Cursor cursor = new Cursor(Cursor.HAND_CURSOR);
                linkLabel.setCursor(cursor);
                LinkClickListener listener = new LinkClickListener(this, url);
                linkLabel.addMouseListener(listener);
                link = linkLabel;
            }
        }

        JLabel sl;
        // Text before the first <dm> becomes the main label and the text after it becomes the
        // detail label. The detail panel is not added here; the button listener adds it when the
        // details button is pressed.
        if(smessage.contains("<dm>"))
        {
            contentPanel = new JPanel(new BorderLayout(0, 5));
            sl = new JLabel("<html>" + smessage.substring(0, smessage.indexOf("<dm>")) + "</html>");
            detailPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            JLabel dl = new JLabel("<html>" +
                    smessage.substring(smessage.indexOf("<dm>") + "<dm>".length(), smessage.length()) + "</html>");
            dl.setFont(dl.getFont().deriveFont(Font.PLAIN));
            detailPanel.add(dl);
            detailSize = detailPanel.getPreferredSize();
            detailPanel.setBorder(BorderUIResource.getLoweredBevelBorderUIResource());
        }
        else
        {
            contentPanel = new JPanel(new BorderLayout());
            sl = new JLabel("<html>" + smessage + "</html>");
        }

        sl.setFont(sl.getFont().deriveFont(Font.PLAIN));
        messagePanel.add(sl, BorderLayout.CENTER);
        if(link != null)
        {
            messagePanel.add(link, BorderLayout.SOUTH);
        }
        contentPanel.add(messagePanel, BorderLayout.CENTER);
        contentPanel.setName("message");
        add(contentPanel, BorderLayout.CENTER);

        // Stored only after setLocale has run, so the icon and buttons these values select appear
        // only when setLocale is called again.
        type = stype;
        buttonMode = sbuttonMode;
    }

    /**
     * Sets a new layout manager.
     * @param sl a layout manager (should be a BorderLayout manager).
     */
    @Override
    public final void setLayout(final LayoutManager sl)
    {
        // Any other manager is refused with an AWTError, because the panel places its parts at
        // BorderLayout positions.
        if(!(sl instanceof BorderLayout))
        {
            throw new AWTError("layout different from BorderLayout");
        }
        super.setLayout(sl);
    }

    /**
     * Maps a message key to the value addButton stores as the button's component name, not as its
     * action command. button.yes and button.close give CLOSE, button.no gives EXIT, button.show
     * and button.hide give SHOW, and any other key is returned unchanged.
     */
    private static String actionCommandFor(final String key)
    {
        if(key.equals("button.yes") || key.equals("button.close"))
        {
            return "CLOSE";
        }
        else if(key.equals("button.no"))
        {
            return "EXIT";
        }
        else if(key.equals("button.show") || key.equals("button.hide"))
        {
            return "SHOW";
        }
        return key;
    }

    /**
     * Each button gets its own listeners bound to this panel. Its action command is the localized
     * label itself, which the button listener compares with the bundle strings.
     */
    private void addButton(final String label, final String buttonKey)
    {
        JButton b = new JButton(label);
        b.setFont(b.getFont().deriveFont(Font.PLAIN));
        b.setActionCommand(label);
        b.setName(buttonKey);
        b.addActionListener(new ButtonActionListener(this));
        b.addKeyListener(new EscapeKeyListener(this));

        buttonPanel.add(b);
    }

    @Override
    public void revalidate()
    {
        // Lays out immediately instead of queuing the request, as JComponent.revalidate would, so
        // the rebuilt icon and buttons are sized before the window is packed.
        validate();
    }

    @Override
    public java.awt.Insets getInsets()
    {
        // The same static Insets object is returned for every instance, giving 10 pixels on each
        // side.
        return padding;
    }

    @Override
    public void setLocale(Locale loc)
    {
        // Unsupported locales fall back to uk_UA. For example, de_DE fails the lookup, so the path
        // passed to loadBundle becomes rc/MessageDialog_uk_UA.properties.
        if(!supportedLocales.contains(loc.getLanguage()+"_"+loc.getCountry()))
        {
            loc = new Locale("uk", "UA");
        }

        super.setLocale(loc);
        bundle = Messages.getInstance();
        Messages.loadBundle(
                MessageDialog.class, "md", "rc/MessageDialog_"+loc.toString()+".properties");

        // Types 0 to 3 are kept; any other value is recorded as 4, meaning no icon.
        int newType = type;
        if((newType == 0) ||
                (newType == 1) ||
                (newType == 2) ||
                (newType == 3))
        {
            type = newType;
        }
        else
        {
            type = 4; // без иконки
        }

        if(iconLabel != null)
        {
            messagePanel.remove(iconLabel);
        }
        iconLabel = null;
        if(newType != 4) // без иконки
        {
            // The icon path is built from the package of the runtime class. For com.melrinia.awtx the
            // first entry gives "/com/melrinia/awtx/rc/error.gif".
            String className = getClass().getName();
            className = className.substring(0, className.lastIndexOf("."));
            className = className.replace('.', '/');
            String iconName = "/" + className + iconPaths[newType];

            ResourceImage icon = new ResourceImage(MessageDialog.class, iconName);
            iconLabel = new JLabel(new ImageIcon(icon.getImage()));
            messagePanel.add(iconLabel, BorderLayout.WEST);
        }
        revalidate();

        int newButtonMode = buttonMode;

        if(buttonPanel != null)
        {
            remove(buttonPanel);
        }

        buttonPanel = null;
        // 0 — без кнопок, 1 — «да»/«нет», иначе — «подробнее» и «закрыть»
        if(newButtonMode != 0)
        {
            buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            contentPanel.add(buttonPanel, BorderLayout.SOUTH);
            buttonMode = newButtonMode;

            switch (newButtonMode)
            {
                case 1:
                    addButton(bundle.getMessage("button.yes"),
                            actionCommandFor("button.yes"));

                    addButton(bundle.getMessage("button.no"),
                            actionCommandFor("button.no"));
                    break;

                default:
                    // The details button is offered only when the constructor found a <dm> part
                    // and built a detail panel.
                    if (detailPanel != null)
                    {
                        addButton(bundle.getMessage("button.show"),
                                actionCommandFor("button.show"));
                    }

                    addButton(bundle.getMessage("button.close"),
                            actionCommandFor("button.close"));
                    break;
            }

            revalidate();
        }
    }


    /**
     * Shows a modal message dialog of the given type (0 error, 1 caution, 2 information,
     * 3 question) in the default locale.
     */
    public static void showMessageDialog(Component parent, String title, String message, int messageType)
    {
        showMessageDialog(parent, title, message, messageType, Locale.getDefault());
    }

    /**
     * Shows a modal message dialog of the given type (0 error, 1 caution, 2 information,
     * 3 question) in the given locale, centred over the parent.
     */
    public static void showMessageDialog(Component parent, String title, String message, int messageType, Locale locale)
    {
        MessageDialog dialog = new MessageDialog(message, messageType);
        // This second setLocale call applies the requested type and button mode.
        dialog.setLocale(locale);
        // The owner is the parent when it is a window, otherwise the parent's window ancestor, or
        // no owner when parent is null.
        java.awt.Window owner = parent instanceof java.awt.Window ? (java.awt.Window) parent
                : (parent == null ? null : javax.swing.SwingUtilities.getWindowAncestor(parent));
        dialog.dialog = new JDialog(owner, title, java.awt.Dialog.ModalityType.APPLICATION_MODAL);
        dialog.dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.dialog.getContentPane().add(dialog, BorderLayout.CENTER);
        dialog.dialog.pack();
        dialog.dialog.setResizable(false);
        dialog.dialog.setLocationRelativeTo(parent);
        dialog.dialog.setVisible(true);
    }

    /**
     * Shows a modal message dialog in the error style.
     * @param parent parent component.
     * @param title dialog title.
     * @param message dialog message.
     * @param messageType dialog type (not used).
     */
    public static void showDialog(
            final Component parent,
            final String title,
            final String message,
            final int messageType)
    {
        Locale locale = Locale.getDefault();

        // The error style is used whatever messageType is passed.
        final MessageDialog dialog = new MessageDialog(message, 0);

        dialog.setLocale(locale);

        // find the enclosing frame

        Component p = parent;
        // Walks up the parents to the first Frame. If there is none, a new JFrame is created as
        // the owner and disposed once the modal dialog returns.
        while(p != null)
        {
            if(p instanceof Frame)
            {
                break;
            }
            p = p.getParent();
        }

        Frame frame = null;
        if(p == null)
        {
            frame = new JFrame();
        }
        else
        {
            frame = (Frame)p;
        }

        dialog.dialog = new JDialog(frame, title, true);

        // No default close operation is set here, so this listener does the hiding and disposing
        // when the window is closed.
        dialog.dialog.addWindowListener(new DialogCloseListener(dialog));

        dialog.dialog.getContentPane().add(dialog, BorderLayout.CENTER);
        dialog.dialog.pack();
        dialog.dialog.setResizable(false);

        // ALIGN THE DIALOG OVER THE PARENT ONE.

        Container pc = dialog.dialog.getParent();
        Dimension parentDim = null;
        if(pc != null)
        {
            parentDim = pc.getSize();
        }
        Dimension dlgDim = dialog.dialog.getSize();
        Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();

        int sx = 0;
        int sy = 0;

        // Centres the dialog over the owner when the owner is on screen, otherwise over the
        // screen. For example, with a 1920x1080 screen, a 400x200 dialog and an owner at 1700,100
        // sized 600x400, sx is 1800 and sy is 200; the clamp below then moves sx to 1520.
        if((pc != null) && pc.isShowing())
        {
            final Point pl = pc.getLocationOnScreen();
            sx = pl.x + (parentDim.width - dlgDim.width) / 2;
            sy = pl.y + (parentDim.height - dlgDim.height) / 2;
        }
        else
        {
            sx = (screenDim.width - dlgDim.width) / 2;
            sy = (screenDim.height - dlgDim.height) / 2;
        }

        // Upper bounds are applied before the lower ones, so a dialog larger than the screen ends
        // up at 0.
        if(sx > (screenDim.width - dlgDim.width))
        {
            sx = screenDim.width - dlgDim.width;
        }
        if(sy > (screenDim.height - dlgDim.height))
        {
            sy = screenDim.height - dlgDim.height;
        }

        if(sx < 0)
        {
            sx = 0;
        }
        if(sy < 0)
        {
            sy = 0;
        }

        dialog.dialog.setLocation(sx, sy);
        // Blocks while the modal dialog is open, so the created frame is disposed only after the
        // dialog closes.
        dialog.dialog.show();
        if(p == null)
        {
            frame.dispose();
        }
    }

    // разбиение сообщения на строки тегами <p>
    private static String wrapText(String text)
    {
        int charCount;
        StringBuffer sb = new StringBuffer();
        StringTokenizer st = new StringTokenizer(text, " ");

        charCount = 0;
        // Lines are counted in characters. Below 30 any word is appended, below 50 the line keeps
        // growing, below 60 the word ends the line with a <p>, and a longer total breaks before
        // the word.
        int mx = 30;
        int mt = 50;
        int md = 60;

        while (st.hasMoreElements())
        {
            String word = st.nextToken();
            boolean breakTag = (word.indexOf("<p>") != -1);
            // A token containing <p> or <dm> resets the count. A lone <p> at the start of a line
            // is dropped, and an extra <p> is written first when the line already holds over 50
            // characters. The next token is then read and sent through the length rules in the
            // same pass.
            if (breakTag || (word.indexOf("<dm>") != -1))
            {
                if ((charCount == 0) && ("<p>".equals(word)))
                {
                    continue;
                }
                if  (charCount > mt)
                {
                    sb.append ("<p>");
                }
                sb.append (word + " ");
                charCount = 0;
                if (!st.hasMoreElements())
                {
                    break;
                }
                word = st.nextToken();
            }
            if (charCount < mx)
            {
                sb.append (word + " ");
                charCount += word.length() + 1;
            }
            else
            {
                // With charCount 34 and a 9-letter word, sum is 44 and the word joins the line.
                // With charCount 44, a 13-letter word gives 58, so <p> follows it; a 20-letter
                // word gives 65, so <p> comes before it and charCount becomes 21.
                int sum = charCount + word.length() + 1;
                if (sum < mt)
                {
                    sb.append (word + " ");
                    charCount = sum;
                }
                else
                {
                    if (sum < md)
                    {
                        sb.append (word).append(" <p> ");
                        charCount = 0;
                    }
                    else
                    {
                        sb.append (" <p> ").append (word + " ");
                        charCount = word.length() + 1;
                    }
                }
            }
        }

        return sb.toString();
    }
}
