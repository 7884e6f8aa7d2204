/*
 * Plain holder for one catalog entry, filled field by field by WidgetListParser from a widget
 * element and read through getters, except that OnlineWidgetList's comparator reads the
 * package-private fields directly.
 */
package com.veldavel.xwidget.util;

/** One entry of the widget store's catalog. */
public class OnlineWidgetInfo {
	String title, link, img, author, category, updated, size, description;
	int downloads;
	float rating;

	public String getTitle() { return title; }
	public String getLink() { return link; }
	public String getImg() { return img; }
	public String getAuthor() { return author; }
	public String getCategory() { return category; }
	public String getUpdated() { return updated; }
	public float getRating() { return rating; }
	public String getSize() { return size; }
	public String getDescription() { return description; }
	public int getDownloads() { return downloads; }
}
