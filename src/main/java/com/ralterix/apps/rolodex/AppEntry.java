package com.ralterix.apps.rolodex;

import android.graphics.drawable.Drawable;

/**
 * One launcher app as a card shows it: icon, name, version, package, activity and size.
 */
public class AppEntry {
	protected Drawable icon;
	protected String name;
	protected String detail;
	protected String packageName;
	protected String activityName;
	protected String extra;

	public AppEntry(Drawable icon, String name, String detail, String packageName,
			String activityName, String extra) {
		this.icon = icon;
		this.name = name;
		this.detail = detail;
		this.packageName = packageName;
		this.activityName = activityName;
		this.extra = extra;
	}

	public Drawable getIcon() {
		return icon;
	}

	public String getName() {
		return name;
	}

	public String getDetail() {
		return detail;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getActivityName() {
		return activityName;
	}

	public String getExtra() {
		return extra;
	}
}
