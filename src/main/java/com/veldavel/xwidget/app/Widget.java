/*
 * Loads one installed widget: the constructor parses widget.xwl, reads its integer width and
 * height, and builds the top-level element tree; render draws that tree onto a fresh bitmap, and
 * findElementAt hit-tests it.
 */
package com.veldavel.xwidget.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.veldavel.xwidget.XWLib;
import com.veldavel.xwidget.element.WidgetElement;
import com.veldavel.xwidget.util.WidgetInfoReader;

import org.w3c.dom.Element;

import java.io.File;
import java.util.List;

/** A widget package, XWidget/Widgets/<folderName>/widget.xwl, and its elements. */
public class Widget {
	public final String folderName;
	private final int width, height;
	private final List<WidgetElement> elements;

	public Widget(String folderName) throws Exception {
		this.folderName = folderName;
		File folder = XWLib.file("Widgets/" + folderName);
		Element root = WidgetInfoReader.root(new File(folder, "widget.xwl"));
		// A missing or non-integer size throws, as does a missing file; callers catch Exception.
		width = Integer.parseInt(root.getAttribute("width"));
		height = Integer.parseInt(root.getAttribute("height"));
		elements = WidgetElement.children(root, null, folder);
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public WidgetElement findElementAt(int x, int y) {
		return WidgetElement.find(elements, x, y);
	}

	public Bitmap render() {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Document order is drawing order, so later elements cover earlier ones on the transparent
		// bitmap.
		for (WidgetElement e : elements)
			e.draw(canvas);
		return bitmap;
	}
}
