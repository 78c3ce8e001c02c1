package com.cyvimex;

/**
 * One cell of a title grid: an icon and a title.
 */
public class GridItem {

	private int icon;
	private String title;

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
