package com.melrinia.harver.core;

import com.melrinia.awtx.ImageGlyph;
import com.melrinia.service.PushChannelFormater;
import com.melrinia.thesaurus.Thesaurus;
import com.melrinia.util.ResourceManager;

public class PushChannelImageFormater extends PushChannelFormater {

	static Class clientAppletClass;
	
	public PushChannelImageFormater(String url, Thesaurus reference) {
		super(url, reference);
	}
	
	/**
	 * Returns the field name.
	 */
	public String getFieldName() {
		return field;
	}
	
	/**
	 * Maps an image id to its icon image; other values are returned unchanged.
	 */
	public Object format(Object obj) {
		// Non-string values are passed through untouched.
		if (!(obj instanceof String))
			return obj;
		// The applet class is resolved on first use and cached in the static field. The resource
		// key is "icon." plus the IMAGE topic's value for this ID.
		ImageGlyph img = ResourceManager.getManager().getImage((clientAppletClass == null)? 
		    clientAppletClass = classForName("com.melrinia.harver.ClientApplet"): clientAppletClass, 
		    "icon."+(String)ref.findTopicItem("IMAGE", "ID", (String)obj));
		// When no image is found, the original id is returned.
		return (img != null)? img.getImage() : obj; 
	}

  /**
   * Resolves a class by name, as the compiler does for class literals.
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      // A missing class is rethrown as an Error, keeping the cause.
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }
	
}
