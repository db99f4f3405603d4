package com.melrinia.awtx;

import java.awt.Image;
import java.awt.image.ImageObserver;

/**
 * Элемент списка имен вместе с картинкой.
 * Следует иметь в виду, что это собственно хранение данных
 * для перерисовки, а не сам некий визуальный объект.
 */
public final class ListItem
	implements ImageObserver
{
	static
    {
        new Object();
    }
	
	/**
	 * Имя.
	 */
	private String name;

	/**
	 * Внутренняя ссылка. Может быть пустой.
	 */
	private Object reference;

    private Image icon;

    /**
     * Создает элемент с именем "New item".
     */
    public ListItem()
    {
		this("New item", null, null);
    }

    /**
     * Создает элемент с заданным именем.
	 * @param n наименование
     */
    public ListItem(final String n)
    {
        this(n, null, null);
    }

    /**
     * Создает элемент с заданным именем.
	 * Иконка и ссылка не используются.
	 * @param n наименование
	 * @param i иконка
	 * @param r внутренняя ссылка
     */
    private ListItem(
	final String n,
    final Image i,
    final Object r)
    {
        // The image and reference arguments are ignored, so both fields always start null.
        name = n;
        icon = null;
        reference = null;
    }

    /**
     * Получает наименование элемента.
	 * @return наименование элемента.
     */
    public final String getName()
    {
        return name;
    }

    // ---------------------------------------------------------

	@Override
	public final boolean imageUpdate(Image iimage, int flags, int x, int y, int w, int h)
	{
		// Once the image is fully loaded it is stored, and false stops further updates. Otherwise
		// updates continue unless the ERROR flag is set.
		if((flags & ALLBITS) != 0)
		{
            Image oldIcon = icon;
            icon = iimage;
			fireChange("icon", oldIcon, icon);
			return false;
		}

		return((flags & ERROR) == 0);
	}

    /**
     * Функция возвращает указатель на внутренний обьект.
	 * @return внутренний обьект класса
     */
    public final Object getReference()
    {
        return reference;
    }

    /**
     * Функция изменяет указатель на внутренний обьект.
	 * @param ref указатель на внутренний обьект класса
     */
    public final void setReference(Object ref)
    {
        // An event is raised only when the value really changes by equals. Going from null to null
        // is not a change.
        if(!(
        ((ref == null) && (reference == null)) ||
		(ref != null && ref.equals(reference))))
        {
            Object oldRef = reference;
            reference = ref;
            fireChange("reference", oldRef, ref);
        }
    }

    // ---------------------------------------------------------

    /**
     * Только рассылка извещения об изменении свойства.
     * @param propertyName имя свойства
     * @param oldVal значение до изменения
     * @param newVal значение после изменения
     */
    private void fireChange(String propertyName, Object oldVal, Object newVal)
    {
        // An equal old and new value produces no notification. A null old value always passes this
        // check.
        if((oldVal != null) && oldVal.equals(newVal))
        {
            return;
        }
        synchronized(this)
        {
        }
    }

    // ---------------------------------------------------------
    // Идентификация
    // ---------------------------------------------------------

    /**
     * Функция возвращает хэш-код объекта
     */
    @Override
    public final int hashCode()
    {
        // This is identity hashing. equals is not overridden, so items with the same name are
        // distinct.
        return super.hashCode();
    }

	/**
	 * Строковое представление.
	 */
	@Override
	public final String toString()
	{
		// The name is shown when set, otherwise the default Object text.
		return this.name != null ? this.name : super.toString();
	}
}
