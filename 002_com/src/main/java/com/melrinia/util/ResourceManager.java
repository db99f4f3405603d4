/*
 * Looks up strings, objects and images by key across two kinds of source. The first kind is named
 * bundles, which are resolved through ResourceBundle.getBundle for the current locale. The second
 * kind is bundles registered directly from a stream or a Properties table. All state is in static
 * fields, so every instance shares it, and getManager hands out one shared instance. Named bundles
 * are searched first, in the order they were added, and then the registered ones; the first
 * non-null value wins. Images are cached by their resolved name, and reset clears the registered
 * bundles and the image cache but keeps the bundle names.
 */
package com.melrinia.util;

import com.melrinia.awtx.ImageGlyph;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.Vector;

public class ResourceManager
{
  /**
   * Holds only names; each lookup resolves the bundle again with the current locale.
   */
  static Vector bundleNames = new Vector();
  /**
   * Maps a name to a bundle added from a stream or Properties; adding under an existing name
   * replaces the earlier bundle.
   */
  static Hashtable bundles = new Hashtable();
  static Locale locale = Locale.getDefault();
  static Hashtable images = new Hashtable();
  static ResourceManager manager = new ResourceManager();

  static Class resourceManagerClass;

  ResourceManager( )
  {
  }

  public static ResourceManager getManager()
  {
   return manager;
  }

  /**
   * Named bundles are resolved with this locale on every lookup, so a change affects the next
   * getString or getObject.
   */
  public synchronized void setLocale(Locale newLocale)
  {
    if (newLocale.equals(locale))
      return;
    locale = (Locale)newLocale.clone();
  }


  public void addBundle(String bname)
  {
    // A name is kept only if a bundle for it resolves under the locale current at this call, and
    // each name is kept once.
    if (getBundle(bname) != null && !bundleNames.contains(bname))
    {
      bundleNames.addElement(bname);
    }
  }

  private ResourceBundle getBundle(String bname)
  {
    ResourceBundle bundle = null;
    try
    {
      bundle = ResourceBundle.getBundle(bname, locale);
    }
    catch (MissingResourceException mre)
    {
    }
    return bundle;
  }

  public void addBundle( String bname, InputStream bundleStream)
  {
    PropertyResourceBundle bundle = null;
    // A read failure is printed and nothing is registered; no exception reaches the caller.
    try
    {
      bundle = new PropertyResourceBundle(bundleStream);
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    if (bundle!=null)
    {
      bundles.put(bname,bundle);
    }
  }

  public void addBundle( String bname, Properties bundleStream)
    throws Exception
  {
    ResourceBundle bundle = new PResourceBundle(this,bundleStream);
    bundles.put(bname,bundle);
  }

  public void reset()
  {
    bundles.clear();
    images.clear();
  }

  /**
   * Bundle backed by its own copy of a Properties table.
   */
  static class PResourceBundle extends java.util.ResourceBundle
  {

    Properties lookup;
    private final ResourceManager resourceManager;

    public PResourceBundle(ResourceManager rm, Properties properties)
    {
      resourceManager = rm;

      // Later puts into the source Properties do not show here. Keys must be Strings, as the cast
      // in the loop requires.
      lookup = new Properties();
      Enumeration enumeration = properties.keys();
      while (enumeration.hasMoreElements())
      {
        String element = (String)enumeration.nextElement();
        lookup.put(element,properties.get(element));
      }
    }

    /**
     * Returning null for a missing key lets ResourceBundle.getObject try the parent and then throw
     * MissingResourceException.
     */
    public Object handleGetObject(String key)
    {
      return lookup.get(key);
    }

    /**
     * With a parent, this bundle's own keys come first, then the parent keys it does not hold
     * itself. The enumeration keeps one key ahead in temp.
     */
    public Enumeration getKeys()
    {
      final Enumeration myKeys = lookup.keys();
      final Enumeration parentKeys = (this.parent != null)
                                     ? this.parent.getKeys() : null;

      Enumeration retval = null;
      if (this.parent != null)
      {
        retval = new Enumeration()
        {
          Object temp = null;
          public boolean hasMoreElements()
          {
            // The first call primes temp, because nextElement returns the key read ahead on the
            // previous call.
            if (temp == null)
              nextElement();

            return temp != null;
          }

          public Object nextElement()
          {
            Object retval = temp;
            if(myKeys.hasMoreElements())
            {
              temp = myKeys.nextElement();
            }
            else
            {
              // Once the own keys run out, this loop moves on to the parent's keys.
              temp = null;
              while(temp == null && parentKeys.hasMoreElements())
              {
                temp = parentKeys.nextElement();
                // skip parent keys already present in this bundle
                if (lookup.containsKey(temp))
                  temp = null;
              }
            }

            return retval;
          }
        };
      }
      else
        retval = lookup.keys();

      return retval;
    }//getKeys
  }

  /**
   * A key found nowhere gives null rather than an exception. The registered bundles are visited in
   * Hashtable order, which is unspecified.
   */
  public String getString(String key)
  {
    String retval = null;
    for (Enumeration bnames = bundleNames.elements(); bnames.hasMoreElements();)
    {
      ResourceBundle bundle = getBundle((String)bnames.nextElement());
      if (bundle==null)
      {
        continue;
      }
      try
      {
        // A value that is not a String throws ClassCastException, which is not caught here.
        retval = bundle.getString(key);
      }
      catch (MissingResourceException mre)
      {
      }

      if (retval != null)
        return retval;
    }

    // This second pass only runs when no named bundle gave a value.
    for (Enumeration bd=bundles.elements();bd.hasMoreElements();)
    {
      ResourceBundle bundle = (ResourceBundle)bd.nextElement();
      try
      {
        retval = bundle.getString(key);
      }
      catch (MissingResourceException mre)
      {
      }
      if (retval != null)
        break;
    }
    return retval;
  }

  /**
   * Resolves the default context class once and keeps it in the static field for later calls.
   */
  public ImageGlyph getImage( String key)
  {
    return getImage(resourceManagerClass == null ?
                    (resourceManagerClass = classForName("com.melrinia.util.ResourceManager"))
                          : resourceManagerClass,
                      key);
  }

  /**
   * The key is mapped to an image name through getString. A missing key uses the cache slot
   * "empty" and builds an ImageGlyph with a null name. Keys that map to the same name share one
   * cached glyph.
   */
  public ImageGlyph getImage(Class context, String key)
  {
    String imgname = getString(key);
    ImageGlyph retval = null;
    if (imgname != null)
      retval = (ImageGlyph)images.get(imgname);
    else
      retval = (ImageGlyph)images.get("empty");
    if (retval == null)
      retval = new ImageGlyph( context, imgname);
    if (retval != null)
    {
      if (imgname != null)
        images.put(imgname, retval);
      else
        images.put("empty",retval);
    }
    return retval;
  }

  /**
   * Searches in the same order as getString, but returns the value without a cast.
   */
  public Object getObject(String key)
  {
    Object retval = null;
    for (Enumeration bnames = bundleNames.elements(); bnames.hasMoreElements();)
    {
      ResourceBundle bundle = getBundle((String)bnames.nextElement());
      if (bundle==null)
        continue;
      try
      {
        retval = bundle.getObject(key);
      }
      catch (MissingResourceException mre)
      {
      }

      if (retval != null)
        return retval;
    }
    for (Enumeration bd=bundles.elements();bd.hasMoreElements();)
    {
      ResourceBundle bundle = (ResourceBundle)bd.nextElement();
      try
      {
        retval = bundle.getObject(key);
      }
      catch (MissingResourceException mre)
      {
        // Unlike getString, a key missing from a registered bundle prints a stack trace here.
        mre.printStackTrace();
      }
      if (retval != null)
        break;
    }
    return retval;
  }

  /**
   * Turns ClassNotFoundException into NoClassDefFoundError, an unchecked Error.
   */
  static Class classForName(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }


}
