/*
 * Metal-based look and feel that installs MelriniaTheme in its constructor and then overrides
 * three UIDefaults tables. Component defaults cover borders, icons, fonts, colours and sizes;
 * class defaults map UI class IDs to this package's delegates; system colour defaults set the
 * named system colours. Swing's getDefaults calls the init methods after construction, so the
 * static colour and font getters used in them read the installed theme. Icons come from the
 * MelriniaIconFactory caches, so repeated initialisation reuses the same icon objects.
 */
package com.melrinia.plaf;

import com.melrinia.swing.border.EncloseBorder;

import javax.swing.UIDefaults;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.InsetsUIResource;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * Metal look and feel that uses MelriniaTheme for colours and fonts.
 */
public class MelriniaLookAndFeel extends MetalLookAndFeel {
    public MelriniaLookAndFeel() {
        super();

        // Metal's current theme is static, so setting it here replaces the theme for every Metal
        // look and feel, not just this instance.
        setCurrentTheme(new MelriniaTheme());
    }

    public boolean isNativeLookAndFeel() {
        return false;
    }

    /**
     * Always reports itself available, whatever the platform.
     */
    public boolean isSupportedLookAndFeel() {
        return true;
    }

    public String getDescription() {
        return "Melrinia Ltd. Look&Feel";
    }

    public String getID() {
        return "Melrinia";
    }

    public String getName() {
        return "Melrinia";
    }

    protected void initComponentDefaults(UIDefaults table) {
        // Metal's defaults are filled first so that the entries below override them.
        // MenuBar.background is copied from the "control" key, which initSystemColorDefaults has
        // already put into the table by this point.
        super.initComponentDefaults(table);

        UIResource buttonBorder = MelriniaBorders.getButtonBorder();

        UIResource textBorder = MelriniaBorders.getTextBorder();
        UIResource scrollPaneBorder = MelriniaBorders.getScrollPaneBorder();
        UIResource comboboxBorder = MelriniaBorders.getComboboxBorder();
        UIResource progressBorder = MelriniaBorders.getProgressBorder();

        UIResource checkBoxIcon = MelriniaIconFactory.getCheckBoxIcon();
        UIResource radioIcon = MelriniaIconFactory.getRadioButtonIcon();

        UIResource closedTreeIcon = MelriniaIconFactory.getClosedTreeIcon();
        UIResource openTreeIcon = MelriniaIconFactory.getOpenTreeIcon();
        UIResource collapsedTreeIcon = MelriniaIconFactory.getCollapsedTreeIcon();
        UIResource expandedTreeIcon = MelriniaIconFactory.getExpandedTreeIcon();

        UIResource errorIcon = MelriniaIconFactory.getErrorIcon();
        UIResource informIcon = MelriniaIconFactory.getInformIcon();
        UIResource warnIcon = MelriniaIconFactory.getWarnIcon();
        UIResource questionIcon = MelriniaIconFactory.getQuestionIcon();

        UIResource splitPaneDividerBorder = MelriniaBorders.getSplitPaneDividerBorder();
        // The array holds alternating key and value pairs for putDefaults. A null value, as for
        // MenuBar.border, TextComponent.border and Viewport.border, removes that key from the
        // table, so those components get no default border from it. The focus input map makes both
        // SPACE and ENTER press and release buttons.
        Object[] uiDefaults = {
                "Button.border", buttonBorder,
                "Button.textShiftOffset", new Integer(1),
                "Button.margin", new InsetsUIResource(2, 2, 2, 2),
                "Button.focusInputMap", new UIDefaults.LazyInputMap(new Object[]{
                        "SPACE", "pressed", "released SPACE", "released", "ENTER", "pressed", "released ENTER", "released"}),
                "CheckBox.icon", checkBoxIcon,
                "CheckBox.select", new ColorUIResource(0x0a, 0x0a, 0x9b),
                "ComboBox.border", comboboxBorder,
                "ComboBox.disabledBackground", MelriniaTheme.getTheme().getControlDisabled(),
                "ComboBox.font", MelriniaTheme.getTheme().getUserTextFont(),
                "ComboBox.background", getWindowBackground(),
                "List.font", MelriniaTheme.getTheme().getUserTextFont(),
                "List.background", getWindowBackground(),
                "MenuBar.background", table.get("control"),
                "MenuBar.border", null,
                "Menu.borderPainted", Boolean.FALSE,
                "Menu.useMenuBarBackgroundForTopLevel", Boolean.TRUE,
                "Menu.background", new ColorUIResource(255, 255, 255),
                "MenuItem.background", new ColorUIResource(255, 255, 255),
                "MenuItem.borderPainted", Boolean.FALSE,
                "PopupMenu.border", new EncloseBorder(),
                "ProgressBar.border", progressBorder,
                "RadioButton.icon", radioIcon,
                "RadioButton.select", new ColorUIResource(0x0a, 0x0a, 0x9b),
                "ScrollBar.background", getWindowBackground(),
                "ScrollBar.width", new Integer(13),
                "ScrollPane.border", scrollPaneBorder,
                "ScrollPane.background", MelriniaTheme.getTheme().getWindowBackground(),
                "SplitPane.dividerSize", new Integer(7),
                "SplitPaneDivider.border", splitPaneDividerBorder,
                "TabbedPane.selectedTabPadInsets", new InsetsUIResource(1, 1, 1, 1),
                "TabbedPane.font", MelriniaTheme.getTheme().getUserTextFont(),
                "TextComponent.border", null,
                "TextArea.inactiveBackground", MelriniaTheme.getTheme().getControlDisabled(),
                "TextArea.disabledBackground", MelriniaTheme.getTheme().getControlDisabled(),
                "TextField.border", textBorder,
                "TextField.inactiveBackground", MelriniaTheme.getTheme().getControlDisabled(),
                "FormattedTextField.border", textBorder,
                "PasswordField.border", textBorder,
                "PasswordField.inactiveBackground", MelriniaTheme.getTheme().getControlDisabled(),
                "OptionPane.errorIcon", errorIcon,
                "OptionPane.informationIcon", informIcon,
                "OptionPane.warningIcon", warnIcon,
                "OptionPane.questionIcon", questionIcon,
                "TableHeader.background", getControlShadow(),
                "Table.rowHighlightBackground", new ColorUIResource(0xec, 0xf2, 0xfe),
                "Table.rowHighlightSelectionBackground", new ColorUIResource(0xb9, 0xd7, 0xf6),
                "Table.scrollPaneBorder", scrollPaneBorder,
                "Tree.font", MelriniaTheme.getTheme().getUserTextFont(),
                "Tree.expandedIcon", expandedTreeIcon,
                "Tree.collapsedIcon", collapsedTreeIcon,
                "Tree.closedIcon", closedTreeIcon,
                "Tree.openIcon", openTreeIcon,
                "Tree.leftChildIndent", new Integer(0x07),
                "Tree.rightChildIndent", new Integer(0x0a),
                "Tooltip.font", MelriniaTheme.getTheme().getUserTextFont(),
                "Viewport.border", null
        };
        // putDefaults stores every pair at once and fires a single change notification rather than
        // one per key.
        table.putDefaults(uiDefaults);

    }

    /**
     * UI classes are looked up by name and created through their static createUI. Keys such as
     * "MelriniaChoiceButtonUI" and "LinkButtonUI" apply only to components whose getUIClassID returns
     * those strings.
     */
    protected void initClassDefaults(UIDefaults table) {
        // super runs first, so only the IDs listed below are replaced and every other Metal
        // delegate stays.
        super.initClassDefaults(table);

        // Values are fully qualified class names. SplitPaneUI points to the basic delegate instead
        // of one from this package.
        String pkg = "com.melrinia.plaf.";
        Object[] uiDefaults = {
                "MelriniaChoiceButtonUI", pkg + "MelriniaComboButtonUI",
                "ButtonUI", pkg + "MelriniaButtonUI",
                "ScrollBarUI", pkg + "MelriniaScrollBarUI",
                "MelriniaTextFieldUI", pkg + "MelriniaTextFieldUI",
                "PasswordFieldUI", pkg + "MelriniaPasswordFieldUI",
                "ComboBoxUI", pkg + "MelriniaComboBoxUI",
                "ProgressBarUI", pkg + "MelriniaProgressBarUI",
                "SplitPaneUI", "javax.swing.plaf.basic.BasicSplitPaneUI",
                "TabbedPaneUI", pkg + "MelriniaTabbedPaneUI",
                "LinkButtonUI", pkg + "MelriniaLinkButtonUI",
                "TextAreaUI", pkg + "MelriniaTextAreaUI",
                "TableHeaderUI", pkg + "MelriniaTableHeaderUI",
        };
        table.putDefaults(uiDefaults);
    }

    /**
     * Unlike the other init methods, this one does not call super, so the system colours come only
     * from the list below, each taken from the Metal theme getters.
     */
    protected void initSystemColorDefaults(UIDefaults table) {
        Object[] uiDefaults = {
                "desktop", getDesktopColor(),
                "activeCaption", getWindowTitleBackground(),
                "activeCaptionText", getWindowTitleForeground(),
                "activeCaptionBorder", getPrimaryControlShadow(),
                "inactiveCaption", getWindowTitleInactiveBackground(),
                "inactiveCaptionText", getWindowTitleInactiveForeground(),
                "inactiveCaptionBorder", getControlShadow(),
                "window", getWindowBackground(),
                "windowBorder", getControl(),
                "windowText", getUserTextColor(),
                "menu", getMenuBackground(),
                "menuText", getMenuForeground(),
                "text", getWindowBackground(),
                "textText", getUserTextColor(),
                "textHighlight", getTextHighlightColor(),
                "textHighlightText", getHighlightedTextColor(),
                "textInactiveText", getInactiveSystemTextColor(),
                "control", getControl(),
                "controlText", getControlTextColor(),
                "controlHighlight", getControlHighlight(),
                "controlLtHighlight", getControlHighlight(),
                "controlShadow", getControlShadow(),
                "controlDkShadow", getControlDarkShadow(),
                "scrollbar", getControl(),
                "info", getPrimaryControl(),
                "infoText", getPrimaryControlInfo(),

        };
        // Walks the array two entries at a time, storing each name and colour pair; the array must
        // keep an even length for uiDefaults[i + 1] to stay in range.
        for (int i = 0; i < uiDefaults.length; i += 2) {
            table.put((String) uiDefaults[i], uiDefaults[i + 1]);
        }
    }
}
