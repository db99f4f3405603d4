/*
 * Formats a coded string such as "7;3/5" by splitting it into an id and parts, replacing the id
 * with its VALUE entry from the thesaurus, and substituting all values into the {0}, {1} and later
 * placeholders of a template. A string without a semicolon goes to the parent formatter unchanged.
 * When the id has a COLOR entry, the text is returned wrapped with the parsed color.
 */
package com.melrinia.service;

import com.melrinia.awtx.ColorObject;
import com.melrinia.awtx.GraphicsUtil;
import com.melrinia.document.ObjectContent;
import com.melrinia.thesaurus.Thesaurus;
import com.melrinia.thesaurus.Topic;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Форматер, преобразующий тезаурус в некоторый шаблон. 
 */
public class TemplatePushChannelFormater extends PushChannelFormater {
  
	private class Template {
		private String format;
	
		public Template(String format) {
			this.format = format;
		}
		
		/**
		 * Replaces every occurrence of {i} with the i-th value in turn, rebuilding the string once
		 * per value; "{0} ({1} из {2})" with [New, 3, 5] gives "New (3 из 5)". A later marker
		 * inside an earlier substituted value is replaced too.
		 */
		public String apply(Vector values) {
			int i = 0;
			Enumeration enu = values.elements(); 
			String fstr = format;
			while (enu.hasMoreElements()) {
				Object curro = enu.nextElement();
				String curr = curro.toString();
				StringBuffer macro = new StringBuffer();
				String res = "{"+i+"}";
				int pos, lpos;
				int sidx = fstr.indexOf(res);
				for (lpos = 0, pos = sidx;
						 pos != -1 && res.length() != 0;
						 lpos = pos + res.length(), pos = fstr.indexOf(res, lpos)) {
					macro.append(fstr.substring(lpos, pos));
					macro.append(curr);
				}
				macro.append(fstr.substring(lpos));
				fstr = macro.toString();
				i++;
			}
			return fstr;
		}
	}

	
	private Template template;

  /** 
   * Конструктор.
   * @param field название поля.
   * @param ref источник проецирования.
   * @param templ шаблон
   */
  public TemplatePushChannelFormater(String field, Thesaurus ref, String templ) {
  	super(field, ref);
  	template = new Template(templ);
  }

	/**
	 * Text before the first ';' becomes element 0; the rest is split on '/' and '\' with empty
	 * pieces skipped, so "7;3/5" gives [7, 3, 5] and "7;" gives only [7].
	 */
	private Vector parse(String s) {
		Vector v = new Vector();
		int idx = s.indexOf(';');
		if (idx == -1) {
			v.addElement(s);
		}
		else {
			v.addElement(s.substring(0, idx));
			s = s.substring(idx+1);
			StringTokenizer st = new StringTokenizer(s, "/\\");
			while (st.hasMoreTokens())
				v.addElement(st.nextToken());
		}
		return v;
	}
	
  /**
   * Выполнить форматирование.
   * @param obj объект, содержащий информацию о строке.
   * @return новый форматированный объект.
   */
  public Object format(Object obj) {
    if (obj instanceof String) {
			Vector strs = parse((String)obj);
			if (strs.size() == 1) {
				return super.format(strs.firstElement());
			}
			else if (strs.size() < 2) {
				return super.format(obj);
			}
			
			String id = strs.elementAt(0).toString();
			Object value = ref.findTopicItem("VALUE", "ID", id);
			// If the id has no VALUE entry, slot 0 keeps the raw id.
			if (value != null)
				strs.setElementAt(value.toString(), 0);
      String out = template.apply(strs);
			String color = (String)ref.findTopicItem("COLOR", "ID", id);
			if (color != null)
				return new ColorObject(out, GraphicsUtil.parseColor(color));
			return out;
    }
    return obj;
  }
	
	public static void main(String[] args) {
		Thesaurus texi = new Thesaurus("");
		Topic columns = new Topic("item", new ObjectContent());
		columns.addItem("COLOR", "000000", "String");
		columns.addItem("ID", "0", "String");
		columns.addItem("VALUE", "Новый", "String");
		texi.addTopic(columns);
		
		new TemplatePushChannelFormater("", texi, "{0} ({1} из {2})");
	}
}
