/*
 * One node of widget.xwl, built recursively from the XML with defaults for missing attributes.
 * getBitmap lazily makes the image, live text or blank frame and sets the frame size; draw and
 * contains use that frame and getPosition, which adds positions up the parent chain.
 */
package com.veldavel.xwidget.element;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.veldavel.xwidget.core.BatteryState;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** An image, text or layer of a widget.xwl; x and y are relative to its parent. */
public class WidgetElement {
	public final String kind;
	/**
	 * rotation is in degrees, as Canvas.rotate takes it; pivotX and pivotY are fractions of the
	 * frame, with 0.5 at its centre.
	 */
	public float x, y, scale, rotation, pivotX, pivotY;
	/**
	 * Zero until getBitmap first runs, which is why getWidth and getHeight call it first.
	 */
	public int frameWidth, frameHeight;
	public final List<WidgetElement> children;
	private final WidgetElement parent;
	private final File folder;
	private final Element node;
	private Bitmap bitmap;
	private String drawnText;

	public WidgetElement(Element node, WidgetElement parent, File folder) {
		this.node = node;
		this.parent = parent;
		this.folder = folder;
		kind = node.getTagName();
		x = number("x", 0);
		y = number("y", 0);
		scale = number("scale", 1);
		rotation = number("rotation", 0);
		pivotX = number("pivotX", 0.5f);
		pivotY = number("pivotY", 0.5f);
		children = children(node, this, folder);
	}

	public static List<WidgetElement> children(Node node, WidgetElement parent, File folder) {
		List<WidgetElement> list = new ArrayList<WidgetElement>();
		for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				list.add(new WidgetElement((Element) n, parent, folder));
		return list;
	}

	private float number(String name, float def) {
		String value = node.getAttribute(name);
		// A missing attribute reads as an empty string and gives the default; a value that is not
		// a number throws NumberFormatException.
		return value.length() == 0 ? def : Float.parseFloat(value);
	}

	public WidgetElement getParent() {
		return parent;
	}

	public int[] getPosition() {
		int[] p = parent == null ? new int[2] : parent.getPosition();
		// The float is added to an int with a cast at each level, e.g. parent x 10.7 and child x
		// 5.6 give 10, then 15.
		p[0] += x;
		p[1] += y;
		return p;
	}

	public int getOffsetX() {
		return getPosition()[0];
	}

	public int getOffsetY() {
		return getPosition()[1];
	}

	public int getWidth() {
		getBitmap();
		return frameWidth;
	}

	public int getHeight() {
		getBitmap();
		return frameHeight;
	}

	public boolean contains(int px, int py) {
		int[] p = getPosition();
		// The hit box is the unscaled, unrotated frame, and getWidth may load the bitmap.
		return px >= p[0] && py >= p[1] && px < p[0] + getWidth() && py < p[1] + getHeight();
	}

	/** The image file, the text as it reads now, or a layer's empty frame. */
	public Bitmap getBitmap() {
		String text = "text".equals(kind) ? node.getAttribute("text")
				.replace("%time%", new SimpleDateFormat("HH:mm").format(new Date()))
				.replace("%battery%", String.valueOf(BatteryState.level))
				.replace("%charging%", BatteryState.charging ? "+" : "") : null;
		// Text is re-rendered only when its filled-in value differs from the last one drawn, e.g.
		// once a minute for %time%.
		if (bitmap == null || text != null && !text.equals(drawnText)) {
			drawnText = text;
			int w = (int) number("width", 0), h = (int) number("height", 0);
			bitmap = text != null ? drawText(text) : "image".equals(kind)
					? BitmapFactory.decodeFile(new File(folder, node.getAttribute("src")).getPath()) : null;
			// A layer, or an image that fails to decode, gets a blank frame of the given size, at
			// least 1 by 1.
			if (bitmap == null)
				bitmap = Bitmap.createBitmap(Math.max(w, 1), Math.max(h, 1), Bitmap.Config.ARGB_8888);
			// A given size wins over the bitmap's own, e.g. width 100 on a 64-pixel image
			// stretches it to 100 when drawn.
			frameWidth = w > 0 ? w : bitmap.getWidth();
			frameHeight = h > 0 ? h : bitmap.getHeight();
		}
		return bitmap;
	}

	private Bitmap drawText(String text) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(number("size", 16));
		paint.setColor(node.hasAttribute("color") ? Color.parseColor(node.getAttribute("color")) : Color.WHITE);
		Paint.FontMetrics fm = paint.getFontMetrics();
		Bitmap b = Bitmap.createBitmap(Math.max(1, (int) Math.ceil(paint.measureText(text))),
				(int) Math.ceil(fm.descent - fm.ascent), Bitmap.Config.ARGB_8888);
		// Putting the baseline at -ascent places the tallest glyph at the top row.
		new Canvas(b).drawText(text, 0, -fm.ascent, paint);
		return b;
	}

	/** Scaled about the origin, turned about its pivot, drawn at its place; then its children. */
	public void draw(Canvas c) {
		Bitmap b = getBitmap();
		int[] p = getPosition();
		c.save();
		c.scale(scale, scale);
		if (rotation != 0)
			c.rotate(rotation, pivotX * frameWidth + p[0], pivotY * frameHeight + p[1]);
		c.drawBitmap(b, new Rect(0, 0, b.getWidth(), b.getHeight()),
				new RectF(p[0], p[1], p[0] + frameWidth, p[1] + frameHeight), null);
		// Restored before the children draw, so this element's scale and rotation don't carry over
		// to them.
		c.restore();
		for (WidgetElement child : children)
			child.draw(c);
	}

	/** The topmost element of list (children above their parent) holding the point, or null. */
	public static WidgetElement find(List<WidgetElement> list, int px, int py) {
		// Searches backwards and checks children before their parent, because later elements and
		// children draw on top.
		for (int i = list.size() - 1; i >= 0; i--) {
			WidgetElement e = list.get(i);
			WidgetElement child = find(e.children, px, py);
			if (child != null)
				return child;
			if (e.contains(px, py))
				return e;
		}
		return null;
	}
}
