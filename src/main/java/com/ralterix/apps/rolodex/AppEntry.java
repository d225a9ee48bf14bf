/*
 * Holds one launcher app's display values, set once by the constructor and read back only through
 * getters, with no setters; version and size are kept as text rather than numbers, so callers show
 * them as given instead of computing with them.
 */
package com.ralterix.apps.rolodex;

import android.graphics.drawable.Drawable;

/**
 * One launcher app as a card shows it: icon, name, version, package, activity and size.
 */
public class AppEntry {
	protected Drawable icon;
	protected String name;
	protected String version;
	protected String packageName;
	protected String activityName;
	protected String size;

	public AppEntry(Drawable icon, String name, String version, String packageName,
			String activityName, String size) {
		this.icon = icon;
		this.name = name;
		this.version = version;
		this.packageName = packageName;
		this.activityName = activityName;
		this.size = size;
	}

	public Drawable getIcon() {
		return icon;
	}

	public String getName() {
		return name;
	}

	public String getVersion() {
		return version;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getActivityName() {
		return activityName;
	}

	public String getSize() {
		return size;
	}
}
