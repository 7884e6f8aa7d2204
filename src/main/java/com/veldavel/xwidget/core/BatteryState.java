/*
 * Static battery values shared across the app; notifyChanged runs each listener on the caller's
 * thread in the order added, e.g. WidgetController redrawing every slot.
 */
package com.veldavel.xwidget.core;

import java.util.ArrayList;
import java.util.List;

/** The battery as the last broadcasts told it; listeners hear of each change. */
public class BatteryState {
	public static int level;
	public static boolean charging;
	/** True until the first battery broadcast has been read. */
	public static boolean firstUpdate = true;
	public static final List<Runnable> listeners = new ArrayList<Runnable>();

	public static void notifyChanged() {
		for (Runnable listener : listeners)
			listener.run();
	}
}
