/*
 * Lays out a toolbar that hides the buttons that don't fit its width and offers them in a popup
 * opened by an extra overflow button. Buttons are added with ids and indexed by id and by action
 * command, and property change events carrying a command enable or disable the matching button.
 * initOverflow must run before any resize, because it creates the overflow button, popup and
 * binder that updateOverflow uses and installs the resize handler that calls it. On each pass
 * every component is either shown and registered with the binder, or hidden and replaced by a menu
 * item registered under its action command.
 */
package com.melrinia.ui;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

import com.melrinia.awtx.ButtonStateListener;
import com.melrinia.awtx.events.ComponentEventBinder;

/**
 * Represents a toolbar whose buttons that do not fit into its width are moved into a popup menu.
 */
public class OverflowToolBar extends JToolBar implements ButtonStateListener {

    private FlatButton overflowButton;

    private JPopupMenu overflowMenu;

    private Hashtable buttonsByCommand;

    private Hashtable buttonsById;

    private ComponentEventBinder overflowListener;

    public OverflowToolBar(int orientation, boolean floatable) {
        super(orientation);

        this.buttonsByCommand = new Hashtable();
        this.buttonsById = new Hashtable();

        setFloatable(floatable);
    }

    public void addButton(JComponent button, String buttonId) {
        add(button);

        registerButton(button, buttonId);
    }

    public void clearButtons() {
        removeAll();
        buttonsById.clear();
        buttonsByCommand.clear();
    }

    public void registerButton(JComponent button, String buttonId) {
        this.buttonsById.put(buttonId, button);
        // Only JButtons with a non-null action command can later be enabled through
        // setButtonEnabled or property events.
        if (button instanceof JButton && ((JButton) button).getActionCommand() !=null)
            this.buttonsByCommand.put(((JButton) button).getActionCommand(), button);
    }

    public Object getButton(String buttonId) {
        return this.buttonsById.get(buttonId);
    }

    public void propertyChange(PropertyChangeEvent event) {
        // The property name is taken as an action command; the value "enable" enables the button
        // and any other value disables it.
        if (hasButton(event.getPropertyName())) {
            setButtonEnabled(event.getPropertyName(), "enable".equals(event.getNewValue()));
        }
    }

    public void setButtonEnabled(String actionCommand, boolean enabled) {
        ((JButton)buttonsByCommand.get(actionCommand)).setEnabled(enabled);
    }

    public boolean hasButton(String actionCommand) {
        return buttonsByCommand.containsKey(actionCommand);
    }

    /**
     * Init overflow-handling for particular toolbar with icon {@code overflowIcon} and corresponding listener to fire
     * actions enabling/disabling.
     *
     * @param overflowIcon  icon for overflow button itself
     * @param ih            interface handler to fire actions enable/disabling.
     */
    public void initOverflow(ImageIcon overflowIcon, ComponentEventBinder ih) {
        if (overflowIcon!=null)
            overflowButton = new FlatButton(overflowIcon);
        else {
            overflowButton = new FlatButton();
            overflowButton.setText(">>");
        }

        overflowMenu = new JPopupMenu();

        this.overflowListener = ih;

        overflowButton.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        overflowButton.addActionListener(new OverflowMenuAction());

        addComponentListener(new ResizeHandler());
    }

    public void updateOverflow() {
        // 1. removes overflow button
        remove(overflowButton);

        // 2. Rebuild menu
        Component[] comps =  getComponents();

        int thisWidth = getWidth();

        int currentX = 0;

        boolean overflowed = false;

        // The popup is rebuilt from scratch on each pass, so items left over from the previous
        // width are dropped.
        this.overflowMenu.removeAll();

        for (int i =0; i< comps.length; i++) {
            Component comp = comps[i];
            // After the first component that does not fit, every later one also goes to the menu,
            // which keeps the toolbar order.
            if (overflowed) {
                comp.setVisible(false);
                moveToMenu(comp);
                continue;
            }

            // the last component needs no room for the overflow button
            if (currentX+comp.getPreferredSize().width+overflowButton.getPreferredSize().width>=thisWidth&&
                !(i==comps.length-1&&currentX+comp.getPreferredSize().width<thisWidth)) {
                // Reached when, for example, width 200, currentX 120, a component of 50 and an
                // overflow button of 40 sum to 210; had it been the last component, 170 < 200
                // would have kept it visible.
                overflowed = true;
                comp.setVisible(false);
                moveToMenu(comp);
            }
            else {
                currentX+=comp.getPreferredSize().width;
                comp.setVisible(true);
                overflowListener.register(comp.getName(), comp);
            }
        }

        if (overflowed) {
            add(overflowButton);
        }
    }

    private void moveToMenu(Component comp) {
        comp.setVisible(false);
        // Each overflowed component must be a JButton with an Action whose ACTION_COMMAND_KEY is
        // set; the menu item shares that Action and shows the button's action command as its text.
        JButton b = (JButton)comp;
        Action action = b.getAction();
        JMenuItem menuItem = new JMenuItem(action);
        menuItem.setText(b.getActionCommand());
        overflowListener.register(action.getValue(Action.ACTION_COMMAND_KEY).toString(), menuItem);
        overflowMenu.add(menuItem);
    }

    private class ResizeHandler extends ComponentAdapter {

        public void componentResized(ComponentEvent e) {
            updateOverflow();
        }
    }

    private class OverflowMenuAction extends AbstractAction {

        public void actionPerformed(ActionEvent e) {
            Component source = (Component)e.getSource();
            // The popup opens directly below the overflow button.
            overflowMenu.show(source, 0, source.getHeight());
        }
    }
}
