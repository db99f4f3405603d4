package com.melrinia.security.asn12;

/**
 * The two time encodings; Time.getTag maps each one to its tag.
 */
public enum TimeType {
	UTC_TIME,
	GENERALIZED_TIME
}
