/*
 * Holds two strings with no setters. Nulls are stored as given. Being Serializable, a pair can be
 * passed whole between screens.
 */
package com.welranor.mydyned.model;

import java.io.Serializable;

/**
 * A name with its value, e.g. a language code and the language's display name.
 */
public class SerializedNameValuePair implements Serializable {
	private String mName;
	private String mValue;

	public SerializedNameValuePair(String aName, String aValue) {
		this.mName = aName;
		this.mValue = aValue;
	}

	public String getName() {
		return mName;
	}

	public String getValue() {
		return mValue;
	}
}
