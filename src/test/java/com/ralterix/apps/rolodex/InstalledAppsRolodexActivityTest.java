/*
 * Drives InstalledAppsRolodexActivity under Robolectric with two fake launcher apps, Mail and
 * Notes, installed before each test with package files of 2048000 and 512000 bytes. Each test
 * starts the activity through StartApp, which waits for the background load. It then clicks views,
 * long-presses cards or calls callbacks directly, and checks titles, card texts, dialogs, toasts
 * and the intents that get started. Intents aimed at UninstallerActivity, ShortcutActivity and
 * ShareAppActivity are fed into those activities, so each action is followed to its last step.
 */
package com.ralterix.apps.rolodex;

import static com.ralterix.apps.rolodex.StartApp.cards;
import static com.ralterix.apps.rolodex.StartApp.installLauncherApp;
import static com.ralterix.apps.rolodex.StartApp.start;
import static com.ralterix.apps.rolodex.StartApp.waitForLoad;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InstalledAppsRolodexActivityTest {

	private PackageManager pm;

	/**
	 * Makes a temp file of exactly size bytes without writing data. installLauncherApp points the
	 * package's source dir at it, so this length is the size the card is expected to show.
	 */
	private static File apk(long size) throws Exception {
		File file = File.createTempFile("app", ".apk");
		try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
			out.setLength(size);
		}
		return file;
	}

	/**
	 * Reads a card's TextView by id. It throws ClassCastException if the id is not a TextView and
	 * NullPointerException if the card lacks it.
	 */
	private static String text(View card, int id) {
		return ((TextView) card.findViewById(id)).getText().toString();
	}

	/**
	 * The default shared preferences, where the activity keeps uninst_app_name and uninst_app
	 * between the popup and onResume.
	 */
	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/**
	 * Pops the next activity started through the application. It returns null when nothing was
	 * started, which the refusal tests rely on.
	 */
	private static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.REQUEST_DELETE_PACKAGES, Manifest.permission.SYSTEM_ALERT_WINDOW};

	/**
	 * Grants all three permissions first, so start does not raise a permission request; only the
	 * permission test revokes them.
	 */
	@Before
	public void installApps() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
		pm = RuntimeEnvironment.getApplication().getPackageManager();
		installLauncherApp("com.example.mail", "Mail", "com.example.mail.Main", apk(2048000));
		installLauncherApp("com.example.notes", "Notes", "com.example.notes.Main", apk(512000));
	}

	@Test
	public void mainScreenShowsACardPerLauncherApp() throws Exception {
		InstalledAppsRolodexActivity activity = start();
		// The count of three includes a card at index 0 besides Mail at 1 and Notes at 2; later
		// tests use those same indexes.
		assertEquals("3 Installed Apps", activity.getTitle().toString());
		View mail = cards(activity).getChildAt(1);
		assertEquals("Mail", text(mail, R.id.textView1));
		assertEquals("1.0", text(mail, R.id.textView4));
		assertEquals("com.example.mail", text(mail, R.id.textView2));
		assertEquals("com.example.mail.Main", text(mail, R.id.textView3));
		// The assertions fix the size format: 512000 bytes is 500 × 1024 and shows as 500.00 KB,
		// and 2048000 bytes shows as 2.00 MB.
		assertEquals("2.00 MB", text(mail, R.id.textView30));
		assertEquals("500.00 KB", text(cards(activity).getChildAt(2), R.id.textView30));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.emptylist).getVisibility());
		assertFalse(activity.loadingDialog.isShowing());
	}

	@Test
	public void aLauncherActivityOfAMissingPackageShowsNoVersionAndNoSize() throws Exception {
		// The ghost is added only as a resolve result for the launcher intent, never installed.
		// Looking up its version or size therefore finds no package, and the card must fall back
		// to the "No" texts.
		ResolveInfo ghost = new ResolveInfo();
		ghost.activityInfo = new ActivityInfo();
		ghost.activityInfo.name = "com.example.gone.Main";
		ghost.activityInfo.packageName = "com.example.gone";
		ghost.activityInfo.applicationInfo = new ApplicationInfo();
		ghost.activityInfo.applicationInfo.packageName = "com.example.gone";
		ghost.activityInfo.applicationInfo.nonLocalizedLabel = "Zed";
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(pm).addResolveInfoForIntent(launcher, ghost);
		InstalledAppsRolodexActivity activity = start();
		// The ghost's card is read from the last position of the filtered list.
		View card = cards(activity).getChildAt(activity.filteredApps.size() - 1);
		assertEquals("No Version!", text(card, R.id.textView4));
		assertEquals("No Size!", text(card, R.id.textView30));
	}

	@Test
	public void typingFiltersNamesIgnoringCase() throws Exception {
		InstalledAppsRolodexActivity activity = start();
		EditText search = (EditText) activity.findViewById(R.id.searchApps);
		// Setting text alone refilters with no button press, and "MA" matches "Mail" regardless of
		// case. The title uses the singular "App" for one match and "Apps" for zero.
		search.setText("MA");
		assertEquals("1 App Found", activity.getTitle().toString());
		assertEquals("Mail", text(cards(activity).getChildAt(0), R.id.textView1));
		search.setText("Mailbox");
		assertEquals("0 Apps Found", activity.getTitle().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.emptylist).getVisibility());
	}

	@Test
	public void searchButtonFiltersOrWarnsOnAnEmptyBox() throws Exception {
		InstalledAppsRolodexActivity activity = start();
		activity.findViewById(R.id.search_button).performClick();
		assertEquals("WAIT !!!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals("3 Installed Apps", activity.getTitle().toString());
		EditText search = (EditText) activity.findViewById(R.id.searchApps);
		search.setText("o");
		// Clearing the title first proves that the click, not the text watcher that already ran on
		// setText, wrote "2 Apps Found".
		activity.setTitle("");
		activity.findViewById(R.id.search_button).performClick();
		assertEquals("2 Apps Found", activity.getTitle().toString());
	}

	@Test
	public void tappingTheSearchBoxClearsIt() throws Exception {
		InstalledAppsRolodexActivity activity = start();
		EditText search = (EditText) activity.findViewById(R.id.searchApps);
		search.setText("Notes");
		// A click on the box empties it and also restores the full list and its title, not just
		// the text.
		search.performClick();
		assertEquals("", search.getText().toString());
		assertEquals(3, activity.filteredApps.size());
		assertEquals("3 Installed Apps", activity.getTitle().toString());
	}

	@Test
	public void whatsNewShowsOncePerVersionWithItsButtons() throws Exception {
		start();
		AlertDialog news = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
		assertEquals("WHAT'S NEW & INSTRUCTIONS...", shadowOf(news).getTitle());
		assertEquals("Privacy Policy", news.getButton(DialogInterface.BUTTON_NEUTRAL).getText());
		assertEquals("OK", news.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
		// Clicking the positive button opens the pro app's store page. Idling the looper lets the
		// dialog's click handler run before the intent is read.
		news.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://play.google.com/store/apps/details?id=com.ralterix.apps.rolodex.pro",
				next().getDataString());
		// The activity is expected to store the value 12 under key "12" in its own preferences
		// file once the dialog is handled.
		assertEquals(12, RuntimeEnvironment.getApplication()
				.getSharedPreferences("InstalledAppsRolodexActivity", 0).getInt("12", 0));
		int shown = ShadowDialog.getShownDialogs().size();
		// A second start adds only one shown dialog, so the what's-new dialog is not raised again
		// once that value is stored.
		start();
		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void helpLogoAndCloseButtons() throws Exception {
		InstalledAppsRolodexActivity activity = start();
		activity.findViewById(R.id.help_button).performClick();
		assertEquals("INSTRUCTIONS...", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		activity.findViewById(R.id.logoView).performClick();
		Intent web = next();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.appmaker.example/", web.getDataString());
		activity.findViewById(R.id.close_button).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void tappingACardLaunchesItsApp() throws Exception {
		InstalledAppsRolodexActivity activity = start();
		cards(activity).getChildAt(1).performClick();
		Intent launch = next();
		assertEquals(new ComponentName("com.example.mail", "com.example.mail.Main"), launch.getComponent());
		// The launch intent must carry FLAG_ACTIVITY_NEW_TASK as well as the card's package and
		// activity.
		assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	/**
	 * Long-presses the card at the given index and returns the newest dialog, failing at once if
	 * it is not showing.
	 */
	private static Dialog longPress(InstalledAppsRolodexActivity activity, int card) {
		cards(activity).getChildAt(card).performLongClick();
		Dialog popup = ShadowDialog.getLatestDialog();
		assertTrue(popup.isShowing());
		return popup;
	}

	@Test
	public void popupUninstallsThroughUninstallerActivity() throws Exception {
		InstalledAppsRolodexActivity activity = start();
		Dialog popup = longPress(activity, 1);
		assertEquals("Mail", ((TextView) popup.findViewById(android.R.id.title)).getText().toString());
		popup.findViewById(R.id.dapp).performClick();
		Intent uninstall = next();
		assertEquals(UninstallerActivity.class.getName(), uninstall.getComponent().getClassName());
		// The popup records the app's name and the value 2 in preferences before handing off.
		// onResume reads these later, as the resume test shows.
		assertEquals("Mail", prefs().getString("uninst_app_name", ""));
		assertEquals(2, prefs().getInt("uninst_app", 0));
		// Runs the started intent through UninstallerActivity to check that the packName extra
		// becomes a package: URI on an ACTION_DELETE intent.
		UninstallerActivity uninstaller = Robolectric.buildActivity(UninstallerActivity.class, uninstall).setup().get();
		Intent delete = shadowOf(uninstaller).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals("package:com.example.mail", delete.getDataString());
		assertTrue(uninstaller.isFinishing());
	}

	@Test
	public void popupRefusesToUninstallThisMakersApps() throws Exception {
		InstalledAppsRolodexActivity activity = start();
		// Card 0 is refused: a toast is shown and no activity is started.
		longPress(activity, 0).findViewById(R.id.dapp).performClick();
		assertEquals("Sorry! This app cannot be uninstalled this way!", ShadowToast.getTextOfLatestToast());
		assertNull(next());
	}

	@Test
	public void popupPinsAShortcut() throws Exception {
		InstalledAppsRolodexActivity activity = start();
		longPress(activity, 1).findViewById(R.id.appct).performClick();
		Intent shortcut = next();
		// Only running ShortcutActivity with the popup's intent pins the shortcut. The shortcut id
		// is the app name, and its intent targets the app's own component.
		Robolectric.buildActivity(ShortcutActivity.class, shortcut).setup();
		ShortcutManager shortcuts = RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class);
		assertEquals("Mail", shortcuts.getPinnedShortcuts().get(0).getId());
		assertEquals(new ComponentName("com.example.mail", "com.example.mail.Main"),
				shortcuts.getPinnedShortcuts().get(0).getIntent().getComponent());
	}

	@Test
	public void noShortcutForAnAppThatIsNotInstalled() throws Exception {
		// The same extras the popup sends, but for a package that was never installed. The
		// activity must finish without pinning anything.
		Intent gone = new Intent().putExtra("packName", "com.example.gone")
				.putExtra("actName", "com.example.gone.Main").putExtra("appName", "Gone");
		ShortcutActivity shortcut = Robolectric.buildActivity(ShortcutActivity.class, gone).setup().get();
		assertTrue(shortcut.isFinishing());
		assertTrue(RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class)
				.getPinnedShortcuts().isEmpty());
	}

	@Test
	public void popupRefusesAShortcutToActivityNone() throws Exception {
		// With "NONE" as the activity name, Widget's card is the fourth, at index 3, and the popup
		// refuses the shortcut with a toast instead of starting ShortcutActivity.
		installLauncherApp("com.example.widget", "Widget", "NONE", apk(0));
		InstalledAppsRolodexActivity activity = start();
		longPress(activity, 3).findViewById(R.id.appct).performClick();
		assertEquals("Sorry! Cannot add shortcut to HOME screen for Widgets or System Apps!",
				ShadowToast.getTextOfLatestToast());
		assertNull(next());
	}

	@Test
	public void popupSharesTheApp() throws Exception {
		InstalledAppsRolodexActivity activity = start();
		longPress(activity, 2).findViewById(R.id.shapp).performClick();
		Intent share = next();
		ShareAppActivity sharer = Robolectric.buildActivity(ShareAppActivity.class, share).setup().get();
		// ShareAppActivity starts a chooser, so the ACTION_SEND intent sits inside it as
		// EXTRA_INTENT. The text holds the app name and its store link.
		Intent chooser = shadowOf(sharer).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Notes"));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.example.notes"));
		assertTrue(sharer.isFinishing());
	}

	@Test
	public void resumeReloadsWhenTheUninstalledAppIsGone() throws Exception {
		// A controller is kept, not start(), so the test can pause and resume the same activity
		// instance.
		ActivityController<InstalledAppsRolodexActivity> controller =
				Robolectric.buildActivity(InstalledAppsRolodexActivity.class).setup();
		waitForLoad();
		controller.pause();
		// With Notes still installed, a resume leaves the stored value at 2 and triggers no
		// reload.
		prefs().edit().putString("uninst_app_name", "Notes").putInt("uninst_app", 2).commit();
		controller.resume();
		assertEquals(2, prefs().getInt("uninst_app", 0));

		// Once Notes is deleted, the same resume reloads the list, resets the value to 0 and shows
		// one app fewer.
		shadowOf(pm).deletePackage("com.example.notes");
		controller.pause().resume();
		waitForLoad();
		assertEquals(0, prefs().getInt("uninst_app", -1));
		assertEquals("2 Installed Apps", controller.get().getTitle().toString());

		installLauncherApp("com.example.maps", "Maps", "com.example.maps.Main", apk(0));
		// With the value set to 1, a resume reloads as well and picks up the newly installed Maps.
		prefs().edit().putInt("uninst_app", 1).commit();
		controller.pause().resume();
		waitForLoad();
		assertEquals("3 Installed Apps", controller.get().getTitle().toString());
	}

	@Test
	public void asksForMissingPermissionsAndHandlesTheAnswer() throws Exception {
		// With every permission denied, start must request all three at once with request code 1.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMISSIONS);
		InstalledAppsRolodexActivity activity = start();
		ShadowActivity.PermissionsRequest request =
				shadowOf(activity).getLastRequestedPermission();
		assertEquals(1, request.requestCode);
		assertEquals(Arrays.asList(PERMISSIONS), Arrays.asList(request.requestedPermissions));

		String[] asked = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
		int dialogs = ShadowDialog.getShownDialogs().size();
		// The result callback is called directly. A grant raises no dialog and no toast.
		activity.onRequestPermissionsResult(1, asked, new int[] {PackageManager.PERMISSION_GRANTED});
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		assertNull(ShadowToast.getTextOfLatestToast());

		// A denial without a rationale flag sends the user to system settings through a toast.
		activity.onRequestPermissionsResult(1, asked, new int[] {PackageManager.PERMISSION_DENIED});
		assertEquals("Enable permissions in system settings and restart app", ShadowToast.getTextOfLatestToast());

		// A denial with a rationale flag shows an explanation dialog instead. Its positive button
		// asks again only for the permissions still not granted, here the two left after storage
		// is granted.
		shadowOf(pm).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
		activity.onRequestPermissionsResult(1, asked, new int[] {PackageManager.PERMISSION_DENIED});
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Storage, Uninstall Apps and Install Shortcut permissions are required for this app",
				shadowOf(again).getMessage());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
		again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(Manifest.permission.REQUEST_DELETE_PACKAGES, Manifest.permission.SYSTEM_ALERT_WINDOW),
				Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
	}
}
