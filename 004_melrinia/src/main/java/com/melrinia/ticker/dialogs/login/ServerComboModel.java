/*
 * Combo box model of User entries built from a Properties map of uid to name, with lookup by uid.
 */
package com.melrinia.ticker.dialogs.login;

import com.melrinia.ticker.User;

import java.util.Enumeration;
import java.util.Properties;

import javax.swing.DefaultComboBoxModel;

/*
 * Model of Combo Box containing users list
 */
public final class ServerComboModel extends DefaultComboBoxModel {

	/**
	 * Returns the first user whose uid matches. The identity check also matches a null uid against
	 * a user whose uid is null, which equals alone would miss.
	 */
	public final User findItem(String uid) {
		User item;
		String curUid;
		int count = getSize();
		for (int i = 0; i < count; i++) {
			item = (User) getElementAt(i);
			curUid = item.getUid();
			if (uid == curUid)
				return item;
			if (uid != null && uid.equals(curUid))
				return item;
		}
		return null;
	}

	/**
	 * Appends one User per key in the Properties enumeration order without clearing, so loading
	 * twice lists each user twice.
	 */
	public final void loadItems(Properties props) {
		Enumeration names = props.keys();
		String uid = null;
		String name = null;
		User user = null;
		while (names.hasMoreElements()) {
			uid = (String) names.nextElement();
			name = props.getProperty(uid);
			user = new User(uid, name);
			addElement(user);
		}
	}

}
