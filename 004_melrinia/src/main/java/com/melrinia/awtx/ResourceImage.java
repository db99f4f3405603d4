package com.melrinia.awtx;

import java.awt.Canvas;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Загрузчик картинок, расположенных в ресурсах проекта.<br>
 * Пример использования :<br>
 * <code>
 * <pre>
 *		ResourceImage icon = new ResourceImage(this.getClass(), "myIcon.gif");
 *		setIconImage(icon.getImage());
 * </pre>
 * </code>
 */
public final class ResourceImage
{
    /**
     * Картинка.
	 * Равна null если не удалось загрузить.
     */
    private Image image;

	/**
	 * Имя ресурса.
	 */
	private String resourceName = "";

	/**
	 * Компонента для отслеживания загрузки картинки.
	 * Особенность java в том что надо загрузить и дождаться загрузки картинки.
	 */
	private static MediaTracker tracker = new MediaTracker(new Canvas());

    /**
     * Создает загрузчик без картинки.
     */
    public ResourceImage()
    {
    }

	/**
	 * Загружает картинку из файла.
	 * При неудаче пишет в стандартный поток ошибок и также ошибкой является
	 * загрузка в случае, если получился битый графический файл.
	 * @param self класс, ресурсы которого нужно использовать.
     * Как правило передают <code>this.getClass()</code>,
	 * так как скорее всего иконка расположена рядом.
     * @param name имя ресурсного файла.<br>
	 * Например:<br>
	 * <code>"myFile.gif"</code>.
	 */
	public ResourceImage(Class self, String name)
	{
		// A null name becomes "", so loading fails with a printed error instead of a null
		// argument.
		resourceName = name == null? "" : name;

		loadImage(self, resourceName);
	}

    /**
     * Возвращает загруженную картинку.
	 * @return картинка или null, если ее не удалось загрузить.
     */
    public final Image getImage()
    {
        return image;
    }

	/**
	 * Загружает иконку из заданного ресурса.
	 * @param self класс, ресурсы которого нужно использовать.
	 * @param name имя ресурса, как для <code>Class.getResourceAsStream</code>.
	 */
	private void loadImage(Class self, String name)
	{
        InputStream istr = null;
		ByteArrayOutputStream ostr = null;

		try
		{
			// A relative name resolves against the class's package. A name beginning with "/"
			// resolves from the classpath root.
			istr = self.getResourceAsStream(name);

			if(istr == null)
			{
				throw new IOException("No resource found for " + name);
			}
			ostr = new ByteArrayOutputStream();

			int b = -1;

			// The whole resource is read into memory, because createImage needs the complete data.
			while((b = istr.read()) >= 0)
			{
				ostr.write(b);
			}

			istr.close();
			istr = null;

			byte[] imageData = ostr.toByteArray();

			ostr.close();
			ostr = null;

			// createImage returns before decoding finishes, so the load must be waited for.
			image = Toolkit.getDefaultToolkit().createImage(imageData);

			waitForLoad();
		}
		catch(IOException iox)
		{
			// On failure the image stays null. Only the stack trace is printed.
			iox.printStackTrace();
		}
	}

	/**
	 * Waits until image load is complete.
     * Sets the image field to null if it fails to load
     * or the wait is interrupted.
	 */
	private void waitForLoad()
	{
		try
		{
			// One static tracker with ID 0 is shared by all instances. Locking keeps concurrent
			// loads from waiting on or checking each other's images.
			synchronized(tracker)
			{
				tracker.addImage(image, 0);
				tracker.waitForID(0);
				boolean failed = tracker.isErrorID(0);
				tracker.removeImage(image, 0);

				if(failed)
				{
					image = null;
				}
			}
		}
		catch(InterruptedException ix)
		{
			image = null;
		}
	}
}
