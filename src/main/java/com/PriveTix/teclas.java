/*
 * Holds an integer icon and a title string; the no-argument constructor leaves icon 0 and title
 * null.
 */
package com.PriveTix;

public class teclas
{

	public int icon;
	public String title;

	public teclas() {
		super();
	}

	public teclas(int icon, String title) {
		super();
		this.icon = icon;
		this.title = title;
	}
	
}
