/*
 * Holds two strings in public mutable fields, also readable through getters; null is stored as
 * given.
 */
package com.miritix.camera.android.database;

public class StringPair {
	public String first;
	public String second;

	public StringPair(String f, String s) {
		first = f;
		second = s;
	}
	public String getFirst() {
		return first;
	}
	
	public String getSecond() {
		return second;
	}
}
