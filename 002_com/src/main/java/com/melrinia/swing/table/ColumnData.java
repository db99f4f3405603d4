/*
 * Holds the description of one table column. The id is fixed by the constructor and has no setter.
 * Every other property is set afterwards and starts at the Java default: null name, type and icon,
 * width and align 0, and visible false.
 */
package com.melrinia.swing.table;

import javax.swing.Icon;

/**
 * Описание столбца таблицы: идентификатор, имя, тип данных, иконка, ширина,
 * выравнивание и видимость.
 */
public class ColumnData {
    private String id;
    private String name;
    private String type;
    private Icon icon;
    private int width;
    private int align;
    /**
     * Defaults to false, so a new column stays hidden until setVisible(true) is called.
     */
    private boolean visible;

    public ColumnData(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Icon getIcon() {
        return icon;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getAlign() {
        return align;
    }

    public void setAlign(int align) {
        this.align = align;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
