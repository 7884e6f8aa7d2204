/*
 * Adapts the chooser's list of row maps, each holding "icon", "title" and "info", to the local
 * ListView; row is shared with OnlineWidgetAdapter, so both lists use one layout.
 */
package com.veldavel.xwidget.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldavel.xwidget.R;
import com.veldavel.xwidget.WidgetItemComparator;
import com.veldavel.xwidget.XWSelectWidgetActivity;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The installed widgets: icon, title and info a row. */
public class LocalWidgetAdapter extends BaseAdapter {
	private final XWSelectWidgetActivity activity;
	/**
	 * Replaced whole by setItems after each scan; it may be null, which counts as no rows.
	 */
	private List<Map<String, Object>> items;

	public LocalWidgetAdapter(XWSelectWidgetActivity activity, List<Map<String, Object>> items) {
		this.activity = activity;
		this.items = items;
	}

	public List<Map<String, Object>> getItems() {
		return items;
	}

	public void setItems(List<Map<String, Object>> items) {
		this.items = items;
	}

	/** Re-sorts by the type that XWLib.localSortType now holds. */
	public void setSortType(int sortType) {
		// Sorts the list in place, so the list must be mutable; the comparator reads
		// XWLib.localSortType, which must be set first.
		Collections.sort(items, new WidgetItemComparator(activity));
		notifyDataSetChanged();
	}

	public int getCount() {
		return items == null ? 0 : items.size();
	}

	public Object getItem(int position) {
		// Unlike getCount, there is no range or null check here.
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Map<String, Object> item = items.get(position);
		return row(activity, convertView, parent, (Bitmap) item.get("icon"), (String) item.get("title"),
				(String) item.get("info"));
	}

	static View row(Context context, View view, ViewGroup parent, Bitmap icon, String title, String info) {
		// A recycled row is refilled; otherwise the layout is inflated against parent without
		// attaching, since the list attaches it itself.
		if (view == null)
			view = LayoutInflater.from(context).inflate(R.layout.widget_row, parent, false);
		((ImageView) view.findViewById(R.id.icon)).setImageBitmap(icon);
		((TextView) view.findViewById(R.id.title)).setText(title);
		((TextView) view.findViewById(R.id.info)).setText(info);
		return view;
	}
}
