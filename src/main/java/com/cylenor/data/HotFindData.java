/*
 * Holds a single Name string, null until setName is called.
 */
package com.cylenor.data;

public class HotFindData {
	private String Name;

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}
}
