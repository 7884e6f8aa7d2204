/*
 * Hosts the widget picker for one home-screen widget id, with a local page and an online page in a
 * ViewPager. The local page is rebuilt in refreshLocalWidgets: the shared localFolderPaths list is
 * cleared, the empty list is shown, and a background scan refills it through scanWidgetFolders and
 * buildWidgetItems. The online page is filled by OnlineWidgetLoadTask through bindWidgetInfo, with
 * a paging footer. Tapping a local row writes the chosen folder into that widget's preferences,
 * broadcasts an update to the widget's provider and finishes. onCreate must receive a valid id, or
 * it finishes before any view is built.
 */
package com.veldavel.xwidget;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldavel.xwidget.app.LocalWidgetAdapter;
import com.veldavel.xwidget.app.OnlineWidgetAdapter;
import com.veldavel.xwidget.app.WidgetController;
import com.veldavel.xwidget.util.FileUtil;
import com.veldavel.xwidget.util.OnlineWidgetInfo;
import com.veldavel.xwidget.util.OnlineWidgetList;
import com.veldavel.xwidget.util.PreferenceUtil;
import com.veldavel.xwidget.util.WidgetInfoReader;
import com.veldavel.xwidget.util.WidgetListParser;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("rawtypes")
public class XWSelectWidgetActivity extends BaseWidgetActivity
		implements AdapterView.OnItemLongClickListener {
	/**
	 * When true, onStop finishes the activity, so leaving the screen ends the picker; the back key
	 * and the invalid-id path clear it before they finish explicitly.
	 */
	private boolean finishOnStop = true;
	/**
	 * Read from the launch extras in onCreate; if it stays INVALID_APPWIDGET_ID the activity
	 * finishes at once.
	 */
	int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	public String widgetFolder = null;
	public String widgetTitle = null;
	public int selectedIndex = -1;
	/**
	 * 0 means the local page and 1 the online page, as onCreateContextMenu and
	 * onContextItemSelected read it.
	 */
	public int currentTab;
	int cursorPosition = 0;
	Thread loadThread = null;
	boolean refreshing = false;
	/**
	 * Reloaded from localAdapter on every click and long press, so indexes match what the adapter
	 * currently holds.
	 */
	List<Map<String, Object>> widgetItems;
	ListView localListView;
	LocalWidgetAdapter localAdapter;
	public View onlineHeader;
	public View footerView;
	public View localHeader;
	public OnlineWidgetAdapter onlineAdapter;
	public Intent pendingIntent = null;

	public static int getViewHeight(View v) {
		if (v == null)
			return 0;
		return v.getHeight();
	}

	/**
	 * Returns null for a null path or one that is not a regular file, so callers treat a missing
	 * cache file like an unparseable one.
	 */
	public static OnlineWidgetList parseWidgetList(File file) {
		return file != null && file.isFile() ? WidgetListParser.parse(file) : null;
	}

	/**
	 * Only applied when the cursor already has RelativeLayout params; onContentChanged passes half
	 * the screen width, e.g. 720 px gives a 360 px cursor under one of the two tabs.
	 */
	private void setCursorWidth(int width) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cursorImage
				.getLayoutParams();
		if (params != null) {
			params.width = width;
			cursorImage.setLayoutParams(params);
		}

	}

	/**
	 * A null or empty list leaves the current rows untouched. The footer stays visible while pages
	 * remain: with pageCount 3 and currentPage 1 it shows; once currentPage reaches 3 it is
	 * hidden. footerVisible is set false in the first branch and true in the second.
	 */
	void bindWidgetInfo(OnlineWidgetList info) {
		if (info != null && info.size() > 0) {
			onlineAdapter.setWidgetList(info);
			onlineAdapter.notifyDataSetChanged();
			if (info.getPageCount() > info.getCurrentPage()) {
				footerVisible = false;
				footerView.findViewById(R.id.layout).setVisibility(View.VISIBLE);
				footerView.setVisibility(View.VISIBLE);
			}else {
				hideFooter();
				footerVisible = true;
			}
		}
	}

	private AsyncTask loadTask;
	
	/**
	 * Starts a new task only when none is running, so triggers during a load are dropped, not
	 * queued; refresh is passed as the task's single Boolean parameter.
	 */
	void loadOnlineWidgets(boolean refresh) {
		if(loadTask==null || loadTask.getStatus() != AsyncTask.Status.RUNNING) {
			loadTask = new OnlineWidgetLoadTask(this);
			loadTask.execute(new Boolean[] { refresh });
		}
	}

	public static int getViewWidth(View v) {
		if (v == null)
			return 0;
		return v.getWidth();
	}

	/**
	 * Depth-first walk: a directory is recorded when it directly contains widget.xwl, and the walk
	 * still descends into it, so widget folders nested inside others are found too.
	 */
	void scanWidgetFolders(File dir) {
		File[] paths = dir.listFiles();
		for (int i = 0; i < paths.length; i++) {
			File path = paths[i];
			if (path.isDirectory()) {
				String p = path.getPath();
				if (new File(p + "/widget.xwl").exists()) {
					localFolderPaths.add(p);
				}
				scanWidgetFolders(path);
			}
		}
	}

	/**
	 * Restores the footer height (hideFooter and setViewHeight may have shrunk it), shows the
	 * progress bar and loading text, then runs DelayedLoadRunnable on the UI handler 500 ms later.
	 */
	final void showLoadingFooter() {
		footerView.findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
		// The footer grows back to its content height.
		setViewHeight(footerView, ViewGroup.LayoutParams.WRAP_CONTENT);
		footerText.setText(R.string.LoadingTxt);
		handler.postDelayed(new DelayedLoadRunnable(this),
				500);
	}

	final void reloadOnlineWidgets() {
		loadOnlineWidgets(false);
	}

	boolean isLoading;
	boolean footerVisible = false;

	/**
	 * Returns null when decoding fails or throws; decodeFile itself returns null for a missing or
	 * unreadable file, so the caller stores a null icon.
	 */
	public Bitmap decodeBitmap(String path) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeFile(path);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Only the last path segment of each folder is used, and files are resolved under
	 * XWidget/Widgets on external storage; e.g. ".../Widgets/clock" gives folderName "clock".
	 * preview.jpg is preferred, otherwise icon.png, and "time" is that image's modification time
	 * (0 if the file is absent).
	 */
	public List<Map<String, Object>> buildWidgetItems(List<String> folders) {
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		String prefix = Environment.getExternalStorageDirectory().getPath()
				+ "/XWidget/Widgets/";
		for (int i = 0; i < folders.size(); i++) {
			Map<String, Object> itemMap = new HashMap<String, Object>();
			String p = folders.get(i);
			String folderName = p.substring(p.lastIndexOf("/") + 1, p.length());
			itemMap.put("folderName", folderName);
			String path = prefix + folderName + "/preview.jpg";
			boolean isPreview = XWLib.fileExists(path);
			if (!isPreview)
				path = prefix + folderName + "/icon.png";
			Bitmap bitmap = decodeBitmap(path);
			itemMap.put("icon", bitmap);
			File file = new File(path);

			itemMap.put("time", file.lastModified());
			try {
				// The reader returns title, author, porter and an extra line at indexes 0 to 3;
				// e.g. {"", "", "B", "x"} gives title = folder name and info "by unknown (port by
				// B)\nx". If reading throws, the item is still added, without title or info.
				String[] fields = WidgetInfoReader.read(
						prefix + folderName
								+ "/widget.xwl", itemMap);
				if (!"".equals(fields[0]))
					itemMap.put("title", fields[0]);
				else
					itemMap.put("title", folderName);
				if ("".equals(fields[1]))
					fields[1] = "unknown";
				String info;
				if (!"".equals(fields[2]))
					info = "by " + fields[1] + " (port by " + fields[2] + ")";
				else
					info = "by " + fields[1];
				if (!"".equals(fields[3])) {
					info = info + "\n" + fields[3];
				}
				itemMap.put("info", info);
			} catch (Throwable ex) {
				ex.printStackTrace();
			}
			items.add(itemMap);
		}
		// Ordering is left to WidgetItemComparator; the sort is skipped for an empty list.
		if (!items.isEmpty()) {
			Collections.sort(items, new WidgetItemComparator(this));
		}
		return items;
	}

	/**
	 * Filled by scanWidgetFolders and cleared at the start of each refreshLocalWidgets.
	 */
	List<String> localFolderPaths = new ArrayList<String>();

	/**
	 * The header is added only if none is present, so repeated refreshes do not stack headers. The
	 * adapter is created once. Because the paths were just cleared, the list shows empty until
	 * LocalWidgetScanRunnable finishes on its own thread.
	 */
	public void refreshLocalWidgets() {
		if (localListView.getHeaderViewsCount() == 0)
			localListView.addHeaderView(localHeader);
		localFolderPaths.clear();
		
		if (localAdapter == null) {
			localAdapter = new LocalWidgetAdapter(this, null);
			localListView.setAdapter(localAdapter);
		}
		localAdapter.setItems(buildWidgetItems(localFolderPaths));
		localAdapter.notifyDataSetChanged();
		
		new Thread(new LocalWidgetScanRunnable(this)).start();

	}

	/**
	 * Does nothing if the view has no layout params. A requested height of 0 becomes 1 px;
	 * WRAP_CONTENT (a negative constant) passes through unchanged.
	 */
	public void setViewHeight(View view, int h) {
		ViewGroup.LayoutParams p = view.getLayoutParams();
		if (p != null) {
			if (h == 0)
				h = 1;
			p.height = h;
			view.setLayoutParams(p);
		}
	}

	public void setOnlineAdapter(ListAdapter adapter) {
		onlineListView.setAdapter(adapter);
	}

	/**
	 * Stale state is removed before the new choice is saved: the controller drops the running
	 * widget, and the whole widget<id>.xml preference file is deleted so old keys cannot survive.
	 * Then folderName and createNew are written. The broadcast names the provider class registered
	 * for this id, so only that widget's own provider receives the update.
	 */
	protected void onLocalItemClick(ListView listView, View view, int position,
			long id) {
		WidgetController controller = WidgetController.getInstance(getApplicationContext());
		widgetItems = localAdapter.getItems();
		String folderName = (String) widgetItems.get(position).get("folderName");
		if (folderName != null && !"".equals(folderName)) {
			controller.removeWidget(appWidgetId);
			File prefsFile = new File(getApplicationContext().getFilesDir()
					.getParentFile().getPath() + "/shared_prefs", "widget"
					+ appWidgetId + ".xml");
			if (prefsFile.exists())
				prefsFile.delete();
			PreferenceUtil.save(
					"widget" + appWidgetId,
					getApplicationContext(), "folderName", folderName);
			PreferenceUtil.save("widget" + appWidgetId,
					getApplicationContext(), "createNew", true);
			// The launch intent still carries EXTRA_APPWIDGET_ID (onCreate put it back), so the
			// host receives the id with RESULT_OK.
			setResult(RESULT_OK, getIntent());
			finishActivity();
			Intent intent = new Intent("com.veldavel.xwidget.XWAction");
			intent.putExtra("com.veldavel.xwidget.NEED_UPDATE_WIDGET", true);
			intent.putExtra("appWidgetId", appWidgetId);
			intent.putExtra("onlyCreateDefWidget", false);
			AppWidgetManager widgetManager = AppWidgetManager.getInstance(getApplicationContext());
			AppWidgetProviderInfo info = widgetManager.getAppWidgetInfo(appWidgetId);
			String cls = info.provider.getClassName();
			intent.setClassName(getApplicationContext(), cls);
			getApplicationContext().sendBroadcast(intent);
		}
	}

	protected void hideFooter() {
		footerView.findViewById(R.id.layout).setVisibility(View.GONE);
		footerView.setVisibility(View.GONE);
	}

	/**
	 * Position 0 is the online header and reloads the list with refresh set; other rows are
	 * shifted by the header count to index the adapter. The "id" extra is position minus 1, so it
	 * is 0-based when there is one header.
	 */
	protected void onOnlineItemClick(ListView listView, View view,
			int position, long id) {
		WidgetController.getInstance(getApplicationContext());
		if (position == 0) {
			loadOnlineWidgets(true);
		} else {
			OnlineWidgetInfo info = onlineAdapter.getWidget(position
					- getOnlineListView().getHeaderViewsCount());
			if (info != null && info.getTitle() != null) {
				Intent intent = new Intent(this, DownloadWidgetActivity.class);
				intent.putExtra("id", position - 1);
				intent.putExtra("title", info.getTitle());
				intent.putExtra("link", info.getLink());
				intent.putExtra("img", info.getImg());
				intent.putExtra("author", info.getAuthor());
				intent.putExtra("category", info.getCategory());
				intent.putExtra("updated", info.getUpdated());
				intent.putExtra("rating", info.getRating());
				intent.putExtra("size", info.getSize());
				intent.putExtra("description", info.getDescription());
				intent.putExtra("downloads", info.getDownloads());
				startActivity(intent);
			}
		}
	}

	/**
	 * Collapses the header to 1 px and hides it with its progress bar and inner layout.
	 */
	protected void hideHeader() {
		setViewHeight(onlineHeader, 1);
		onlineHeader.findViewById(R.id.progressBar1).setVisibility(View.GONE);
		onlineHeader.findViewById(R.id.layout).setVisibility(View.GONE);
		onlineHeader.setVisibility(View.GONE);
	}

	public void finishActivity() {
		finish();
	}

	ViewPager viewPager;
	protected ImageView cursorImage;
	TextView onlineTab, localTab;

	ListView onlineListView;

	public ListView getOnlineListView() {
		return onlineListView;
	}

	private BroadcastReceiver installReceiver;

	/**
	 * Registered on the application context, so unregisterInstallReceiver must use the same
	 * context.
	 */
	public void registerInstallReceiver() {
		IntentFilter filter = new IntentFilter(
				"com.veldavel.xwidget.widgetInstallComplete");
		installReceiver = new InstallCompleteReceiver(this);

		getApplicationContext().registerReceiver(installReceiver, filter);

	}

	private boolean receiverUnregistered = false;

	/**
	 * The flag is set before the call, so a second call is skipped even if the first one threw;
	 * any exception is logged and swallowed.
	 */
	public void unregisterInstallReceiver() {
		try {
			if (!receiverUnregistered) {
				receiverUnregistered = true;
				getApplicationContext().unregisterReceiver(installReceiver);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void imageMenuClicked(View v) {
		openContextMenu(findViewById(R.id.layout));
	}

	TextView footerText;
	TextView headerText;

	private LinearLayout onlineTabLayout;
	LinearLayout localTabLayout;

	/**
	 * setContentView triggers this callback, so the pager, tabs and both ListViews exist before
	 * onCreate goes on to add headers, the footer and the adapter. Both lists share one divider
	 * drawable and the activity as long-click listener.
	 */
	@Override
	public void onContentChanged() {
		viewPager = (ViewPager) findViewById(R.id.mainViewPager);
		cursorImage = (ImageView) findViewById(R.id.img_cursor);
		localTab = (TextView) findViewById(R.id.text_local);
		onlineTab = (TextView) findViewById(R.id.text_online);
		localTabLayout = (LinearLayout) findViewById(R.id.layouttab1);
		onlineTabLayout = (LinearLayout) findViewById(R.id.layouttab2);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		setCursorWidth((int) Math.round(displayMetrics.widthPixels * 0.5D));
		
		findViewById(R.id.pagerTabLayout).setOnTouchListener(new TabLayoutTouchListener(this));

		View.OnClickListener listener = new TabClickListener(this);
		localTab.setOnClickListener(listener);
		onlineTab.setOnClickListener(listener);

		ColorDrawable divider = new ColorDrawable(getResources()
				.getColor(R.color.gray_line));

		onlineListView = new ListView(this);
		onlineListView.setHeaderDividersEnabled(false);
		onlineListView.setBackgroundResource(R.color.white);

		onlineListView.setDivider(divider);
		onlineListView.setDividerHeight(1);

		onlineListView.setOnItemClickListener(new OnlineItemClickListener(this));
		onlineListView.setOnItemLongClickListener(this);

		localListView = new ListView(this);
		localListView.setHeaderDividersEnabled(false);
		localListView.setBackgroundResource(R.color.white);
		localListView.setDivider(divider);
		localListView.setDividerHeight(1);
		localListView.setOnItemLongClickListener(this);
		localListView.setOnItemClickListener(new LocalItemClickListener(this));
		viewPager.setAdapter(new WidgetPagerAdapter(this));
		viewPager.setOnPageChangeListener(new WidgetPageChangeListener(
				this));
	}

	/**
	 * Item ids come from onCreateContextMenu: 1 refreshes the current page, 2 clears the online
	 * cache, 3 opens About, 7–8 set local sort types 0–1, and 9–12 set online sort types 0–3 (e.g.
	 * id 11 gives 11 − 9 = 2). A sort is saved and applied only when it changes; unknown ids
	 * return false.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = true;
		int itemId = item.getItemId();
		switch (itemId) {
		default:
			handled = false;
			break;
		case 1:
			if (currentTab == 0)
				refreshLocalWidgets();
			else if (currentTab == 1)
				loadOnlineWidgets(true);
			break;

		case 2:
			// The list is emptied on screen first, then the cached widgets.xml and the image
			// folder are deleted when storage is available, and the load runs with refresh false.
			onlineAdapter.setWidgetList(new OnlineWidgetList());
			onlineAdapter.notifyDataSetChanged();
			if (XWLib.isStorageAvailable()) {
				String path = Environment.getExternalStorageDirectory()
						.getPath() + "/XWidget/Cache/widgets.xml";
				File file = new File(path);
				if (file.exists())
					file.delete();

				path = Environment.getExternalStorageDirectory().getPath()
						+ "/XWidget/Cache/imgs/";

				File file2 = new File(path);
				if (file2.exists())
					FileUtil.deleteDir(file2);
			}

			reloadOnlineWidgets();
			break;

		case 3:
			startActivity(new Intent(getApplicationContext(),
					XWAboutActivity.class));

			break;
		case 7:
		case 8:
			int localSortType = itemId - 7;
			if (XWLib.localSortType != localSortType) {
				XWLib.localSortType = localSortType;
				XWLib.saveInt(getApplicationContext(),
						"localWidgetListSortType", XWLib.localSortType);
				localAdapter.setSortType(XWLib.localSortType);

			}
			break;

		case 9:
		case 10:
		case 11:
		case 12:
			int onlineSortType = itemId - 9;
			if (XWLib.onlineSortType != onlineSortType) {
				XWLib.onlineSortType = onlineSortType;
				XWLib.saveInt(getApplicationContext(),
						"onlineWidgetListSortType", XWLib.onlineSortType);
				onlineAdapter.getWidgetList().sortBy(onlineSortType);
				onlineAdapter.notifyDataSetChanged();
			}
			break;
		}
		return handled;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read by other classes; this activity only sets it.
		XWLib.activityMode = 1;
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			appWidgetId = extras.getInt(
					AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		// With no valid id, finishOnStop is cleared and the activity finishes before
		// setContentView, so none of the views or receivers below are created.
		if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finishOnStop = false;
			finishActivity();
		} else {
			// Writes the id back so the intent later passed to setResult carries it.
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 
					appWidgetId);
			setContentView(R.layout.xw_selectwidget_activity);
			XWLib.initFolders();
			registerForContextMenu(findViewById(R.id.layout));
			registerInstallReceiver();
			// Enable the legacy menu key where the platform still has the flag
			try {
				Field field = WindowManager.LayoutParams.class.getField("FLAG_NEEDS_MENU_KEY");
				getWindow().addFlags(field.getInt(null));
			} catch (NoSuchFieldException e) {
			} catch (IllegalAccessException e) {
			} 
			onlineHeader = getLayoutInflater().inflate(
					R.layout.webwidgetlist_header, null);
			footerView = getLayoutInflater().inflate(
					R.layout.webwidgetlist_footer, null);
			localHeader = getLayoutInflater().inflate(
					R.layout.webwidgetlist_header, null);

			// The footer's inner layout stays hidden until bindWidgetInfo finds more pages.
			footerView.findViewById(R.id.layout).setVisibility(View.GONE);
			footerView.setOnClickListener(new FooterClickListener(this));
			footerText = (TextView) footerView.findViewById(R.id.text1);
			headerText = (TextView) onlineHeader.findViewById(R.id.textView2);
			getOnlineListView().setOnTouchListener(new OnlineListTouchListener(this));
			// Older ListView versions require header and footer views to be added before
			// setAdapter, so both precede setOnlineAdapter.
			getOnlineListView().addHeaderView(onlineHeader);
			getOnlineListView().addFooterView(footerView);
			onlineAdapter = new OnlineWidgetAdapter(this);
			setOnlineAdapter(onlineAdapter);

			refreshLocalWidgets();
		}
	}

	/**
	 * Refresh is always offered and clear-cache only on the online page. The sort submenu ids
	 * match the ranges handled in onContextItemSelected, and the checked item reflects the sort
	 * type stored in XWLib.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		boolean flag = true;
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(getResources().getString(R.string.app_name));
		menu.add(0, 1, 1, R.string.refresh);
		if (currentTab == 1)
			menu.add(0, 2, 1, R.string.clear_cache);
		if (currentTab == 0) {
			SubMenu sortSub = menu.addSubMenu(0, 4, 0, R.string.sort);
			MenuItem menuItem1 = sortSub.add(1, 7, 0,
					R.string.sort_modify_time);
			menuItem1.setCheckable(flag);
			menuItem1.setChecked(XWLib.localSortType == 0);
			MenuItem menuItem2 = sortSub.add(1, 8, 1, R.string.sort_title);
			menuItem2.setCheckable(flag);
			menuItem2.setChecked(XWLib.localSortType == 1);
		} else {
			SubMenu sortSub = menu.addSubMenu(0, 6, 0, R.string.sort);
			MenuItem menuItem1 = sortSub.add(1, 9, 0,
					R.string.sort_modify_time);
			menuItem1.setCheckable(flag);
			menuItem1.setChecked(XWLib.onlineSortType == 0);
			MenuItem menuItem2 = sortSub.add(1, 10, 1, R.string.sort_title);
			menuItem2.setCheckable(flag);
			menuItem2.setChecked(XWLib.onlineSortType == 1);
			MenuItem menuItem3 = sortSub.add(1, 11, 2, R.string.sort_download);
			menuItem3.setCheckable(flag);
			menuItem3.setChecked(XWLib.onlineSortType == 2);
			MenuItem menuItem4 = sortSub.add(1, 12, 3, R.string.sort_rating);
			menuItem4.setCheckable(flag);
			menuItem4.setChecked(XWLib.onlineSortType == 3);
		}

		menu.add(0, 3, 2, R.string.title_activity_xwabout);
	}

	/**
	 * Unregisters the receiver registered in onCreate; on the invalid-id path none was registered,
	 * and the resulting exception is logged.
	 */
	@Override
	protected void onDestroy() {
		unregisterInstallReceiver();
		super.onDestroy();
	}

	private Handler handler = new Handler();

	/**
	 * Long presses on the online list are consumed and do nothing. For the local list, the
	 * adjusted index and folder name go to the dialog's delete listener, and the widget title goes
	 * into widgetTitle.
	 */
	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position,
			long id) {
		boolean handled;
		if (parent == onlineListView) {
			return true;
		} else {
			widgetItems = localAdapter.getItems();
			position -= localListView.getHeaderViewsCount();

			// Only rows with a folder name offer deletion, never the header. Returning false lets
			// the long press fall through otherwise.
			String folderName = position < 0 ? null : (String) widgetItems.get(position).get("folderName");
			if (folderName != null && !"".equals(folderName)) {
				widgetTitle = (String) widgetItems.get(position).get("title");
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setIcon(R.drawable.icon);
				builder.setTitle(getApplicationContext().getResources()
						.getString(R.string.comfireDeleteWidget)
						+ " \"" + widgetTitle + "\"?");
				builder.setPositiveButton(getApplicationContext()
						.getResources().getString(R.string.OK),
						new DeleteWidgetClickListener(this,
								folderName, position));
				builder.setNegativeButton(getApplicationContext()
						.getResources().getString(R.string.Cancel),
						new CancelDeleteClickListener(this));
				builder.create().show();
				handled = true;
			} else {
				handled = false;
			}
			return handled;
		}
	}

	/**
	 * Back finishes the activity directly, clearing finishOnStop; menu opens the context menu
	 * registered on R.id.layout in onCreate. All other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finishOnStop = false;
			finishActivity();
		} else if (keyCode == KeyEvent.KEYCODE_MENU
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			openContextMenu(findViewById(R.id.layout));
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * Runs whenever the activity leaves the screen, including when it starts
	 * DownloadWidgetActivity or About, unless finishOnStop was cleared.
	 */
	@Override
	protected void onStop() {
		if (finishOnStop) {
			finishActivity();
		}
		super.onStop();
	}

}
