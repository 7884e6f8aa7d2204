/*
 * Parses an XML file with a default DOM builder into its root element, also used by
 * WidgetListParser; read returns four root attributes in a fixed order and lets parse or I/O
 * failures propagate.
 */
package com.veldavel.xwidget.util;

import org.w3c.dom.Element;

import java.io.File;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class WidgetInfoReader {
	public static Element root(File file) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
	}

	/** title, author, porter and info of a widget.xwl's root; "" for each absent one. */
	public static String[] read(String path, Map<String, Object> item) throws Exception {
		Element e = root(new File(path));
		return new String[] { e.getAttribute("title"), e.getAttribute("author"),
				e.getAttribute("porter"), e.getAttribute("info") };
	}
}
