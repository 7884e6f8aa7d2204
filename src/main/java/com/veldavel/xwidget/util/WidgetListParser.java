/*
 * Builds an OnlineWidgetList from a catalog file: page and pages from the root, then one
 * OnlineWidgetInfo per widget element, in document order.
 */
package com.veldavel.xwidget.util;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;

public class WidgetListParser {
	/** The catalog page in file, or null when it can't be read. */
	public static OnlineWidgetList parse(File file) {
		// Any failure discards the whole page rather than one entry, including a missing or
		// non-numeric page, pages, rating or downloads attribute, since parsing an empty string
		// throws.
		try {
			Element root = WidgetInfoReader.root(file);
			OnlineWidgetList list = new OnlineWidgetList();
			list.page = Integer.parseInt(root.getAttribute("page"));
			list.pages = Integer.parseInt(root.getAttribute("pages"));
			NodeList nodes = root.getElementsByTagName("widget");
			for (int i = 0; i < nodes.getLength(); i++) {
				Element e = (Element) nodes.item(i);
				OnlineWidgetInfo w = new OnlineWidgetInfo();
				w.title = e.getAttribute("title");
				w.author = e.getAttribute("author");
				w.category = e.getAttribute("category");
				w.updated = e.getAttribute("updated");
				w.rating = Float.parseFloat(e.getAttribute("rating"));
				w.size = e.getAttribute("size");
				w.downloads = Integer.parseInt(e.getAttribute("downloads"));
				w.link = e.getAttribute("link");
				w.img = e.getAttribute("img");
				// All text inside the element becomes the description.
				w.description = e.getTextContent();
				list.add(w);
			}
			return list;
		} catch (Exception e) {
			return null;
		}
	}
}
