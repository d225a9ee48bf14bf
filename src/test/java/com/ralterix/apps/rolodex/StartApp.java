/*
 * Shared helpers for the activity tests plus a runnable driver. installLauncherApp registers fake
 * packages in Robolectric's package manager, start launches the activity, waitForLoad blocks until
 * its background load has posted results, and cards lays out the list so its card views exist. The
 * run test installs the packages named in the apps system property, starts the activity and prints
 * the title and every card's text. Install before start, and read card views only through cards.
 */
package com.ralterix.apps.rolodex;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Start driver, not a test of the normal run:
 * mvn -q test -Dtest=StartApp -Dapps=com.example.mail,com.example.maps
 * Installs each named package as a launcher app, starts the launcher activity and prints the
 * title and every card.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	/** Installs pkg, whose package file is apk, with one MAIN/LAUNCHER activity. */
	static void installLauncherApp(String pkg, String label, String activity, File apk) {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		ApplicationInfo app = new ApplicationInfo();
		app.packageName = pkg;
		app.nonLocalizedLabel = label;
		// The activity's size lookup reads this path, so the file's length is the app's size.
		app.publicSourceDir = apk.getPath();
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionName = "1.0";
		info.applicationInfo = app;
		// Every app installed here reports version "1.0".
		shadowOf(pm).installPackage(info);
		shadowOf(pm).setApplicationIcon(pkg, new BitmapDrawable(null, Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)));
		ComponentName main = new ComponentName(pkg, activity);
		shadowOf(pm).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		// A MAIN/LAUNCHER filter on the activity is what makes the launcher query return this app.
		shadowOf(pm).addIntentFilterForActivity(main, filter);
	}

	/** Starts the app the way the launcher does and waits for the "Background" load. */
	static InstalledAppsRolodexActivity start() throws InterruptedException {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.ralterix.apps.rolodex");
		InstalledAppsRolodexActivity activity = Robolectric
				.buildActivity(InstalledAppsRolodexActivity.class, launch).setup().get();
		waitForLoad();
		return activity;
	}

	/**
	 * Joining every thread named "Background" must come before idling the main looper, or results
	 * it posts after the idle would not be handled yet.
	 */
	static void waitForLoad() throws InterruptedException {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equals("Background")) {
				t.join();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static RecyclerView cards(InstalledAppsRolodexActivity activity) {
		RecyclerView list = (RecyclerView) activity.findViewById(R.id.list_view);
		// Without a measure and a layout, the RecyclerView creates no children, and getChildAt
		// returns null. The 10000-pixel height leaves room for every card.
		list.measure(0, 0);
		list.layout(0, 0, 1080, 10000);
		return list;
	}

	@Test
	public void run() throws Exception {
		// With no property set, the split yields one empty string, which is skipped. For
		// com.example.mail, the label becomes "mail", the activity becomes com.example.mail.Main,
		// and the empty temp file makes its size 0.
		for (String pkg : System.getProperty("apps", "").split(",")) {
			if (!pkg.isEmpty()) {
				installLauncherApp(pkg, pkg.substring(pkg.lastIndexOf('.') + 1), pkg + ".Main",
						File.createTempFile(pkg, ".apk"));
			}
		}
		InstalledAppsRolodexActivity activity = start();
		System.out.println(activity.getTitle());
		RecyclerView list = cards(activity);
		for (int i = 0; i < list.getChildCount(); i++) {
			View card = list.getChildAt(i);
			int[] ids = {R.id.textView1, R.id.textView4, R.id.textView2, R.id.textView3, R.id.textView30};
			StringBuilder line = new StringBuilder();
			for (int id : ids) {
				line.append(((TextView) card.findViewById(id)).getText()).append(" | ");
			}
			System.out.println(line);
		}
	}
}
