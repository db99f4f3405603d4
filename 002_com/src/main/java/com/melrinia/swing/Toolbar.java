/*
 * Panel that holds toolbar components, each registered under a name for lookup. Buttons with an
 * action command are also indexed by that command, so a PropertyChangeEvent named after a command
 * can enable or disable the matching button. Layout is a FlowLayout built from orientation and
 * alignment strings unless a LayoutManager is supplied.
 */
package com.melrinia.swing;

import com.melrinia.awtx.CommandContainer;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.beans.PropertyChangeEvent;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class Toolbar extends JPanel implements CommandContainer, SwingConstants {

    public final String[] LOCATION = {"CENTER", "NORTH", "LEFT", "SOUTH", "RIGHT"};
    private int orientation;
    private int align;
    /**
     * Action command to JButton, used by propertyChange and setCommandState.
     */
    private Hashtable commands = new Hashtable();
    /**
     * Name to component, filled by both addElement variants.
     */
    private Hashtable elements = new Hashtable();

    public Toolbar() {
        this("north", "left");
    }

    public Toolbar(String orientation) {
        this(orientation, "left");
    }

    /**
     * Orientation is NORTH only for "north" (any case), else SOUTH. Alignment is matched after
     * upper-casing, so "right" works; anything unmatched, such as "left", keeps 0, which is
     * FlowLayout.LEFT. A null align throws NullPointerException.
     */
    public Toolbar(String orientation, String align) {
        this.orientation = "north".equalsIgnoreCase(orientation) ? NORTH : SOUTH;

        align = align.toUpperCase();
        int a = 0;
        if ("CENTER".equals(align)) {
            a = FlowLayout.CENTER;
        } else if ("RIGHT".equals(align)) {
            a = FlowLayout.RIGHT;
        } else if ("LEADING".equals(align)) {
            a = FlowLayout.LEADING;
        }
        setLayout(new FlowLayout(a, 2,0));
    }

    public Toolbar(LayoutManager layout) {
        setLayout(layout);
    }

    public int getOrientation() {
        return orientation;
    }

    public int getAlign() {
        return align;
    }

    public void addElement(Component comp, String innername) {
        add(comp);
        addInnerElement(comp, innername);
    }
    
    public void removeAllElements(){
        removeAll();
        elements.clear();
        commands.clear();
    }

   /**
    * A repeated name or action command replaces the earlier entry in its map.
    */
   public void addInnerElement(Component comp, String innername){
        elements.put(innername, comp);
        
        if (comp instanceof JButton 
            && ((JButton)comp).getActionCommand() != null ) {        
            commands.put(((JButton)comp).getActionCommand(), comp);
        }
        
    }

    /**
     * Only the name map is updated here, so a button added this way cannot be reached through
     * setCommandState.
     */
    public void addElement(Component comp, String innername, Object constraints) {
        add(comp, constraints);
        elements.put(innername, comp);
    }

    public Object getElement(String innername) {
        return elements.get(innername);
    }

    @Override
    public Insets getInsets() {
        // A new fixed 4-pixel margin on every side, whatever border is set.
        return new Insets(4, 4, 4, 4);
    }

    /**
     * The event's property name is taken as a command; a new value of exactly "enable" enables the
     * button and any other value disables it.
     */
    public void propertyChange(PropertyChangeEvent pce) {
        if (containsCommand(pce.getPropertyName())) {
            setCommandState(pce.getPropertyName(), "enable".equals(pce.getNewValue()));
        }
    }

    /**
     * The command must be registered; an unknown command yields null and the cast call throws
     * NullPointerException.
     */
    public void setCommandState(String command, boolean state) {
        ((JButton) commands.get(command)).setEnabled(state);
    }

    public boolean containsCommand(String command) {
        return commands.containsKey(command);
    }
}
