/*
 * A Swing look and feel built on Metal. The constructor installs MelriniaTheme, and Swing then
 * builds the defaults table by calling initClassDefaults, initSystemColorDefaults and
 * initComponentDefaults in that order. Each override here lets Metal fill the table first and then
 * writes its own entries over it, so any key not listed keeps Metal's value. Component defaults
 * take borders and icons from MelriniaBorders and MelriniaIconFactory, fonts and colors from the
 * theme, and slider images from rc/. On macOS they also rebind the keys listed by ClipboardKeyMap
 * from Ctrl to Meta, and disabled image icons are grayed through one shared filter.
 */
package com.melrinia.plaf;

import com.melrinia.plaf.init.ShadowPopupFactory;
import com.melrinia.swing.SliderThumbIcon;
import com.melrinia.swing.border.SliceBorder;

import java.awt.Color;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.UIDefaults;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.InsetsUIResource;
import javax.swing.plaf.metal.MetalLookAndFeel;

public class MelriniaLookAndFeel extends MetalLookAndFeel {
    /**
     * Shared by every getDisabledIcon call on this instance; each ImageIcon passed in goes through
     * its filterImage.
     */
    private final GrayFilter grayFilter = new GrayFilter(true, 70);

    public MelriniaLookAndFeel() {
        // setCurrentTheme is static in MetalLookAndFeel, so this theme is used by every
        // Metal-based look and feel in the JVM. It must be set before getDefaults runs, because
        // getWindowBackground and the similar calls below read the current theme.
        super.setCurrentTheme(new MelriniaTheme());
    }

    @Override
    public void initialize() {
        // Metal initializes first, and the popup factory is installed afterwards, each time
        // UIManager installs this look and feel.
        super.initialize();
        ShadowPopupFactory.install();
    }

    @Override
    public boolean isNativeLookAndFeel() {
        // Reports a cross-platform look and feel, not one that mimics the host desktop.
        return false;
    }

    @Override
    public boolean isSupportedLookAndFeel() {
        // There is no platform check: UIManager.setLookAndFeel rejects a look and feel only when
        // this returns false, so it installs on every OS.
        return true;
    }

    @Override
    public String getDescription() {
        return "Lumenline Ltd. Look&Feel";
    }

    @Override
    public String getID() {
        return "Lumenline";
    }

    @Override
    public String getName() {
        return "Lumenline";
    }

    @Override
    protected void initComponentDefaults(UIDefaults table) {
        // Metal fills the table first, so each pair below overwrites its entry. The "control"
        // color read through table.get is already present, because BasicLookAndFeel.getDefaults
        // runs initSystemColorDefaults before this method.
        super.initComponentDefaults(table);
        // Each border and icon is fetched once and reused for several keys; for example, one empty
        // padded border serves the text, formatted, password and spinner editor fields.
        Object buttonBorder = MelriniaBorders.getButtonBorder();
        Object emptyPaddedBorder = MelriniaBorders.getEmptyPaddedBorder();
        Object scrollpaneBorder = MelriniaBorders.getScrollPaneBorder();
        Object marginBorder = MelriniaBorders.getMarginBorder();
        Object lineBorder = MelriniaBorders.getLineBorder();
        Object checkBoxIcon = MelriniaIconFactory.getCheckBoxIcon();
        Object radioButtonIcon = MelriniaIconFactory.getRadioButtonIcon();
        Object expandedIcon = MelriniaIconFactory.getExpandedIcon();
        Object collapseIcon = MelriniaIconFactory.getCollapsedIcon();
        Object close = MelriniaIconFactory.getFolderIcon();
        Object open = MelriniaIconFactory.getFolderInIcon();
        Object error = MelriniaIconFactory.getErrorIcon();
        Object info2 = MelriniaIconFactory.getInfo2Icon();
        Object information = MelriniaIconFactory.getInformationIcon();
        Object question = MelriniaIconFactory.getQuestionIcon();
        MelriniaBorders.getNoBorder();
        // These are alternating key and value pairs. In putDefaults a null value removes the key,
        // so MenuBar.border, TextArea.border and the other null entries drop Metal's default, and
        // when a key appears twice the later pair wins. The button input map binds both SPACE and
        // ENTER to press and release. The slider images are read from rc/ here, while the table is
        // built.
        Object[] uiDefaults = {

        "Button.border", buttonBorder, "Button.textShiftOffset", 1, "Button.margin", new InsetsUIResource(2, 2, 2, 2),

        "Button.focusInputMap", new UIDefaults.LazyInputMap(new Object[] { "SPACE", "pressed", "released SPACE",
                "released", "ENTER", "pressed", "released ENTER", "released" }), "CheckBox.icon", checkBoxIcon,
                "CheckBox.select", new ColorUIResource(10, 10, 155), "ComboBox.border", marginBorder,
                "ComboBox.disabledBackground", MelriniaTheme.getInstance().getControlDisabled(), "ComboBox.font",
                MelriniaTheme.getInstance().getUserTextFont(), "ComboBox.background", getWindowBackground(), "List.font",
                MelriniaTheme.getInstance().getUserTextFont(), "List.background", getWindowBackground(), "MenuBar.background",
                table.get("control"), "MenuBar.border", null, "Menu.borderPainted", Boolean.FALSE, "Menu.useMenuBarBackgroundForTopLevel",
                Boolean.FALSE, "Menu.background", new ColorUIResource(255, 255, 255), "MenuItem.background",
                new ColorUIResource(255, 255, 255), "MenuItem.borderPainted", Boolean.FALSE, "PopupMenu.border",
                new LineBorder(Color.GRAY), "PopupMenu.background", new ColorUIResource(255, 255, 255), "ProgressBar.border",
                lineBorder, "RadioButton.icon", radioButtonIcon, "RadioButton.select", new ColorUIResource(10, 10, 155),
                "ScrollBar.background", getWindowBackground(), "ScrollBar.width", 13, "ScrollPane.border", scrollpaneBorder,
                "ScrollPane.background", MelriniaTheme.getInstance().getWindowBackground(), "SplitPane.dividerSize", 4,
                "SplitPaneDivider.border", null, "TabbedPane.selectedTabPadInsets", new InsetsUIResource(1, 1, 1, 1),
                "TabbedPane.font", MelriniaTheme.getInstance().getUserTextFont(), "TextField.font",
                MelriniaTheme.getInstance().getUserTextFont(), "TextComponent.border", null, "TextArea.inactiveBackground",
                MelriniaTheme.getInstance().getControlDisabled(), "TextArea.disabledBackground", MelriniaTheme.getInstance().getControlDisabled(),
                "TextArea.margin", new Insets(0, 0, 0, 0), "TextArea.border", null, "TextField.border", emptyPaddedBorder,
                "TextField.inactiveBackground", MelriniaTheme.getInstance().getControlDisabled(), "TextField.margin", new Insets(0, 0,
                        0, 0), "FormattedTextField.border", emptyPaddedBorder,
                "PasswordField.border", emptyPaddedBorder, "PasswordField.inactiveBackground", MelriniaTheme.getInstance().getControlDisabled(),
                "PasswordField.margin", new Insets(0, 0, 0, 0),

                "OptionPane.errorIcon", error, "OptionPane.informationIcon", info2, "OptionPane.warningIcon", information,
                "OptionPane.questionIcon", question,

                "TableHeader.background", new ColorUIResource(0xFFFFFF), "Table.scrollPaneBorder", scrollpaneBorder,

                "ToggleButton.select", new ColorUIResource(213, 222, 229),

                "Tree.font", MelriniaTheme.getInstance().getUserTextFont(), "Tree.expandedIcon", collapseIcon, "Tree.collapsedIcon",
                expandedIcon, "Tree.closedIcon", close, "Tree.openIcon", open, "Tree.leftChildIndent", 7, "Tree.rightChildIndent", 10,

                "Tooltip.font", MelriniaTheme.getInstance().getUserTextFont(),

                "Viewport.border", null,

                "Slider.southThumb", createSliderThumb("Slider.southThumbs.png"), "Slider.southThumb.small", createSliderThumb("Slider.southThumbs.small.png"),
                "Slider.eastThumb", createSliderThumb("Slider.eastThumbs.png"), "Slider.eastThumb.small", createSliderThumb("Slider.eastThumbs.small.png"),
                "Slider.northThumb", createSliderThumb("Slider.northThumbs.png"), "Slider.northThumb.small", createSliderThumb("Slider.northThumbs.small.png"),
                "Slider.roundThumb", createSliderThumb("Slider.roundThumbs.png"), "Slider.roundThumb.small", createSliderThumb("Slider.roundThumbs.small.png"),
                "Slider.westThumb", createSliderThumb("Slider.westThumbs.png"), "Slider.westThumb.small", createSliderThumb("Slider.westThumbs.small.png"),
                "Slider.tickColor", new ColorUIResource(0x808080),
                "Slider.focusInsets", new Insets(0, 0, 0, 0),
                "Slider.verticalTracks", createSliderTracks("Slider.verticalTracks.png", new Insets(4, 5, 4, 0), 2, true),
                "Slider.horizontalTracks", createSliderTracks("Slider.horizontalTracks.png", new Insets(5, 4, 0, 4), 2, false),
                "Spinner.editorBorder", emptyPaddedBorder,
                "Spinner.editorBorderPainted", true,
                "Spinner.inactiveBackground", MelriniaTheme.getInstance().getControlDisabled(),
                "Spinner.editorBorder", emptyPaddedBorder,
                "Spinner.editorBorderPainted", true,
                "Spinner.inactiveBackground", MelriniaTheme.getInstance().getControlDisabled(),
                };
        table.putDefaults(uiDefaults);
        // This runs after putDefaults. The text focus maps come from Basic as lazy entries, and
        // UIDefaults.get resolves such an entry and stores the created InputMap back in the table,
        // so the edits below persist.
        fixMacKeyBindings(table);
    }

    /**
     * This applies only when os.name contains "mac" in any case. For the text area and text field
     * focus input maps, each key code in ClipboardKeyMap loses its Ctrl binding and gets a Meta
     * binding to the same action name; other text components' maps are left as they are.
     */
    private void fixMacKeyBindings(UIDefaults defaults) {
        // Lowercasing before the test makes "Mac OS X" match.
        boolean is_mac = System.getProperty("os.name").toLowerCase().contains("mac");
        if (!is_mac) {
            return;
        }
        List<String> defaultsKeys = Arrays.asList(new String[] { "TextArea.focusInputMap", "TextField.focusInputMap" });
        Map<Integer, String> keysToSubstitute = new ClipboardKeyMap(this);
        for (String key : defaultsKeys) {
            InputMap inputMap = (InputMap) defaults.get(key);
            // A key missing from the table is skipped; no map is created for it.
            if (inputMap != null) {
                for (int keyCode : keysToSubstitute.keySet()) { // iterating over all keys from ClipboardKeyMap and fix
                    // them in inputMap
                    inputMap.remove(KeyStroke.getKeyStroke(keyCode, KeyEvent.CTRL_DOWN_MASK));
                    // For a key code K mapped to action A, Ctrl+K is unbound and Meta+K now fires
                    // A. If there was no Ctrl+K binding, remove does nothing; an existing Meta+K
                    // binding is replaced.
                    inputMap.put(KeyStroke.getKeyStroke(keyCode, KeyEvent.META_DOWN_MASK), keysToSubstitute.get(keyCode));
                }
            }
        }
    }

    /**
     * Loads rc/ plus the file name through DrawUtils.loadIcon and wraps the image in a
     * SliderThumbIcon, which is the value stored under each Slider thumb key.
     */
    private static Object createSliderThumb(String filename) {
        Image img = DrawUtils.loadIcon("rc/" + filename).getImage();
        return new SliderThumbIcon(img, 6, true);
    }
    
    /**
     * SliderThumbIcon.splitImage cuts the image in two along the direction given by vertical, and
     * each part becomes a SliceBorder with the same insets passed for both inset arguments. The
     * default value is this two-element Border array, not a single border.
     */
    private static Object createSliderTracks(String filename, Insets i, int slices, boolean vertical) {
        Image img = DrawUtils.loadIcon("rc/" + filename).getImage();
        BufferedImage slicedImage[] = SliderThumbIcon.splitImage(img, 2, vertical);
        Border borders[] = new Border[2];
        for (int i1 = 0; i1 < 2; i1++) {
            borders[i1] = new SliceBorder(slicedImage[i1], i, i, true);
        }
        return borders;
    }

    @Override
    public Icon getDisabledIcon(JComponent component, Icon icon) {
        // Only an ImageIcon is gray-filtered, and each call builds a new ImageIcon with no
        // caching; any other Icon type falls back to Metal's handling.
        if (icon instanceof ImageIcon) {
            Image img1 = ((ImageIcon) icon).getImage();
            Image img = grayFilter.filterImage(img1);
            return new ImageIcon(img);
        }
        return super.getDisabledIcon(component, icon);
    }

    // Registering UI delegates
    @Override
    protected void initClassDefaults(UIDefaults table) {
        // Metal registers its delegates first; the pairs below replace some of them and add custom
        // IDs.
        super.initClassDefaults(table);

        // These prefixes are joined to simple class names to form the fully qualified names stored
        // in the table.
        final String PREFIX = "com.melrinia.plaf.";
        final String BASIC_PREFIX = "javax.swing.plaf.basic.";

        // Keys are UI class IDs and values are fully qualified delegate class names, loaded when a
        // component asks for its UI. Custom IDs such as "MelriniaChoiceButtonUI" only apply to
        // components whose getUIClassID returns them. SplitPane keeps the Basic delegate.
        Object[] uiDefaults = { "MelriniaChoiceButtonUI", PREFIX + "MelriniaComboButtonUI", "ButtonUI", PREFIX + "MelriniaButtonUI",
                "MenuItemUI", PREFIX + "MelriniaMenuItemUI", "ScrollBarUI", PREFIX + "MelriniaScrollBarUI", "TextFieldUI",
                PREFIX + "MelriniaTextFieldUI", "MelriniaTextFieldUI", PREFIX + "MelriniaTextFieldUI", "DirectoryChooserUI",
                PREFIX + "DirectoryChooserUI", "PasswordFieldUI", PREFIX + "MelriniaPasswordFieldUI", "ComboBoxUI", PREFIX
                        + "MelriniaComboBoxUI", "MelriniaAutocompleteTextFieldUI", PREFIX + "MelriniaAutocompleteTextFieldUI",
                "ProgressBarUI", PREFIX + "MelriniaProgressBarUI", "SeparatorUI", PREFIX + "MelriniaSeparatorUI", "ScrollPaneUI",
                PREFIX + "MelriniaScrollPaneUI", "SliderUI", PREFIX + "MelriniaSliderUI", "SplitPaneUI", BASIC_PREFIX + "BasicSplitPaneUI",

                "CheckBoxUI", PREFIX + "MelriniaCheckBoxUI", "RadioButtonUI", PREFIX + "MelriniaRadioButtonUI", "TabbedPaneUI",
                PREFIX + "MelriniaTabbedPaneUI",

                "LinkButtonUI", PREFIX + "MelriniaLinkButtonUI", "ToolBarUI", PREFIX + "MelriniaToolBarUI", "TextAreaUI", PREFIX
                        + "MelriniaTextAreaUI", "TextPaneUI", PREFIX + "MelriniaTextPaneUI", "TableHeaderUI", PREFIX
                        + "MelriniaTableHeaderUI", };

        table.putDefaults(uiDefaults);

    }

    @Override
    protected void initSystemColorDefaults(UIDefaults table) {
        // super is not called, so the system color keys come only from this list, each read from
        // the current theme through MetalLookAndFeel's static getters. "text" uses the window
        // background, and both controlHighlight and controlLtHighlight use the control highlight.
        Object[] uiDefaults = { "desktop", getDesktopColor(), "activeCaption", getWindowTitleBackground(), "activeCaptionText",
                getWindowTitleForeground(), "activeCaptionBorder", getPrimaryControlShadow(), "inactiveCaption",
                getWindowTitleInactiveBackground(), "inactiveCaptionText", getWindowTitleInactiveForeground(), "inactiveCaptionBorder",
                getControlShadow(), "window", getWindowBackground(), "windowBorder", getControl(), "windowText", getUserTextColor(),
                "menu", getMenuBackground(), "menuText", getMenuForeground(), "text", getWindowBackground(), "textText",
                getUserTextColor(), "textHighlight", getTextHighlightColor(), "textHighlightText", getHighlightedTextColor(),
                "textInactiveText", getInactiveSystemTextColor(), "control", getControl(), "controlText", getControlTextColor(),
                "controlHighlight", getControlHighlight(), "controlLtHighlight", getControlHighlight(), "controlShadow",
                getControlShadow(), "controlDkShadow", getControlDarkShadow(), "scrollbar", getControl(), "info",
                getPrimaryControl(), "infoText", getPrimaryControlInfo() };

        // Walks the array two entries at a time, key then value, so the array must hold an even
        // count. Unlike putDefaults, each put fires its own property change.
        for (int i = 0; i < uiDefaults.length; i += 2) {
            table.put(uiDefaults[i], uiDefaults[i + 1]);
        }

    }

}
