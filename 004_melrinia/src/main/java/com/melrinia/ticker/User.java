/*
 * Identifies a user by uid and display name. The shared NEW_USER placeholder takes its name from
 * the User resource bundle in this package's rc folder and is built by the private constructor,
 * which leaves its uid null; the public constructor rejects a null uid or name. Ordering uses only
 * the name, while equals and hashCode combine uid and name.
 */
package com.melrinia.ticker;

import java.util.ResourceBundle;

public class User implements Comparable {

	private static ResourceBundle bundle = 
		ResourceBundle.getBundle(User.class.getPackage().getName().replaceAll("\\.", "/") + "/rc/User");
	
	public static final User NEW_USER = new User();
	
	private String uid;
	
	private String name;

	private User() {
		name = bundle.getString("new_user_name");
	}
	
	public User(String uid, String name) {
		if (uid == null)
			throw new IllegalArgumentException("uid is null");
		if (name == null)
			throw new IllegalArgumentException("name is null");
		this.uid = uid;
		this.name = name;
	}
	
	public final String getUid() {
		return uid;
	}

	public final String getName2() {
		return name;
	}
	
	public boolean equals(Object obj) {
		if (!(obj instanceof User))
			return false;
		
		User anotherUser = (User) obj;
		if (this.uid == null)
			return anotherUser.uid == null;
		else if(this.name == null)
			return anotherUser.name == null;
		else
			return this.uid.equals(anotherUser.uid) && this.name.equals(anotherUser.name);
	}

	/**
	 * Compares names only, so two users with the same name but different uids order as equal.
	 */
	public int compareTo(Object other) {
		User anotherUser = (User) other;
		return name.compareTo(anotherUser.name);
	}
	
	public int hashCode() {
		return ((uid == null) ? 0 : uid.hashCode())
				+ ((name == null) ? 0 : name.hashCode());
	}

	public String toString()
	{
		return name;
	}
}
