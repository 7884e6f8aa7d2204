/*
 * Serves the chooser's two prebuilt list views as the pager's pages, adding and removing the same
 * views instead of building new ones.
 */
package com.veldavel.xwidget;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/** Page 0 the local list, page 1 the online list. */
public class WidgetPagerAdapter extends PagerAdapter {
	private final XWSelectWidgetActivity activity;

	public WidgetPagerAdapter(XWSelectWidgetActivity activity) {
		this.activity = activity;
	}

	private View page(int position) {
		return position == 0 ? activity.localListView : activity.onlineListView;
	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(page(position));
		// The view itself is the page key, which is why isViewFromObject compares by identity.
		return page(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
