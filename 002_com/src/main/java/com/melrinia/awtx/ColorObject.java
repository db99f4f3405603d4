/*
 * Pairs an arbitrary object with a Color and an optional type string, and orders such pairs by the
 * wrapped object alone; color and type play no part in comparison.
 */
package com.melrinia.awtx;

import java.awt.Color;

/**
 * Класс помещает объект Object на заданный цвет (color). Для классов,
 * поддерживающих Comparable интерфейс, метод compareTo сравнивает объекты типа
 * ColorObject, сравнивая в них Object-ы.
 */

public class ColorObject implements Comparable {
    private Object obj;
    private Color  color;
    private String type;
    

    public ColorObject(Object obj, Color color) {
        this.obj = obj;
        this.color = color;
    }

    public Object getObj() {
        return obj;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Unwraps a ColorObject argument, then defers to the wrapped object's own compareTo; a null
     * object sorts before any non-null one, and a non-Comparable object counts as equal to any
     * non-null value.
     */
    public int compareTo(Object o) {
        Object o1 = o;
        if (o instanceof ColorObject) {
            o1 = ((ColorObject) o).obj;
        }
        if (obj instanceof Comparable) {
            return ((Comparable) obj).compareTo(o1);
        }
        else if (obj == null) {
            return (o1 == null) ? 0 : -1;
        }
        else {
            return (o1 == null) ? 1 : 0;
        }
    }
}
