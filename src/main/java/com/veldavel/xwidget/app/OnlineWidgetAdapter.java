/*
 * Adapts an OnlineWidgetList to the online ListView using LocalWidgetAdapter's row; each loaded
 * list is swapped in whole with setWidgetList.
 */
package com.veldavel.xwidget.app;

import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.veldavel.xwidget.R;
import com.veldavel.xwidget.XWLib;
import com.veldavel.xwidget.XWSelectWidgetActivity;
import com.veldavel.xwidget.util.OnlineWidgetInfo;
import com.veldavel.xwidget.util.OnlineWidgetList;

import java.io.File;

/** The catalog: cached image, title, author, downloads and rating a row. */
public class OnlineWidgetAdapter extends BaseAdapter {
	private final XWSelectWidgetActivity activity;
	/**
	 * Starts empty rather than null, so getCount and getWidgetList work before the first load.
	 */
	private OnlineWidgetList list = new OnlineWidgetList();

	public OnlineWidgetAdapter(XWSelectWidgetActivity activity) {
		this.activity = activity;
	}

	/** Where an entry's image is cached: XWidget/Cache/imgs/ and the last part of its URL. */
	public static File imageFile(String img) {
		// E.g. ".../imgs/clock.png" gives Cache/imgs/clock.png; a string with no slash is used
		// whole, since lastIndexOf returns -1.
		return XWLib.file("Cache/imgs/" + img.substring(img.lastIndexOf('/') + 1));
	}

	public void setWidgetList(OnlineWidgetList list) {
		this.list = list;
	}

	public OnlineWidgetList getWidgetList() {
		return list;
	}

	public OnlineWidgetInfo getWidget(int i) {
		// Out-of-range positions, such as a header or footer row, give null.
		return i >= 0 && i < list.size() ? list.get(i) : null;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return getWidget(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		OnlineWidgetInfo w = list.get(position);
		// The image is decoded from its cache file each time a row binds; an image not yet
		// downloaded decodes to null, and the row shows no icon.
		return LocalWidgetAdapter.row(activity, convertView, parent,
				BitmapFactory.decodeFile(imageFile(w.getImg()).getPath()), w.getTitle(),
				activity.getString(R.string.online_info, w.getAuthor(), w.getDownloads(), w.getRating()));
	}
}
