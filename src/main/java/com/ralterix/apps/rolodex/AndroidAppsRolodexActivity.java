/*
 * Builds a scrolling list of the device's launchable apps. onCreate connects the listeners to the
 * search, help, logo, close and search box views. It then starts a background thread running an
 * AppLoader, shows a spinner that cannot be cancelled, and binds an AppListAdapter to a copy of
 * the shared static apps list. loadInstalledApps asks the package manager for launcher activities,
 * sorts them by display label, refills apps with one map per activity, then posts onAppsLoadedTask
 * to the UI thread. showWhatsNewIfUpdated shows the help dialog once after each increase of the
 * installed version code.
 */
package com.ralterix.apps.rolodex;

import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Unchecked warnings are suppressed because apps and filteredApps are raw ArrayLists that hold
 * HashMap<String, Object> entries.
 */
@SuppressWarnings("unchecked")
public class AndroidAppsRolodexActivity extends ListActivity {
    /**
     * The list is static, so every instance of this activity in the process shares it.
     * loadInstalledApps clears and refills it.
     */
    static final ArrayList apps = new ArrayList();
    private PackageManager packageManager = null;
    ProgressDialog m_ProgressDialog = null;
    ArrayList filteredApps;
    AppListAdapter appAdapter = null;
    Runnable loadAppsTask;
    /**
     * loadInstalledApps posts this to the UI thread once apps has been refilled.
     */
    private Runnable onAppsLoadedTask = new ListRefresher(this);
    EditText searchBox;
    private View.OnClickListener searchButtonListener = new SearchButtonListener(this);
    private View.OnClickListener logoClickListener = new LogoClickListener(this);
    private View.OnClickListener helpClickListener = new HelpClickListener(this);
    private View.OnClickListener closeClickListener = new CloseClickListener(this);
    private View.OnClickListener searchBoxClickListener = new SearchBoxClickListener(this);

    final Context context = this;

    /**
     * The package queries and the one-second sleep block the calling thread. The method returns
     * its result through runOnUiThread rather than touching views directly.
     */
    final void loadInstalledApps() {

        packageManager = getPackageManager();

        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // With flags 0 this returns one ResolveInfo per launcher activity, so a package with two
        // launcher activities yields two entries.
        List<ResolveInfo> pkgList = packageManager.queryIntentActivities(intent, 0);
        ResolveInfo.DisplayNameComparator displayNameComparator =
                new ResolveInfo.DisplayNameComparator(packageManager);
        // Sorting happens before the maps are built, so apps ends up in display-label order.
        Collections.sort(pkgList, displayNameComparator);

        // Clearing first makes a repeat call replace the contents instead of appending to them.
        apps.clear();
        for (ResolveInfo info : pkgList) {
            String packageName = info.activityInfo.applicationInfo.packageName;
            String actName = info.activityInfo.name;
            String appV = null;
            try {
                appV = getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA).versionName; //Version Name
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                // The fallback text keeps the version column filled when the package lookup fails.
                appV = "No Version!";
            }

            String name = info.activityInfo.applicationInfo.loadLabel(packageManager).toString();

            Drawable icon = info.activityInfo.applicationInfo.loadIcon(packageManager);

            // These keys must match the from array in onCreate. For example, "name" is shown in
            // textView1 and "packN" in textView2.
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("name", name);
            map.put("image", icon);
            map.put("appV", appV);
            map.put("packN", packageName);
            map.put("actN", actName);
            apps.add(map);
        }

        try {
            // Waits one second before handing over. An interrupt is only logged, and the method
            // still posts the refresh.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        runOnUiThread(onAppsLoadedTask);
    }

    private void showWhatsNewIfUpdated() {
        // get a reference to the stored preferences
        SharedPreferences preferences = getSharedPreferences("AndroidAppsRolodexActivity", MODE_PRIVATE);
        // get the stored version code.
        int storedVersionCode = preferences.getInt("6", 0);
        int currentVersionCode = 0;

        // lookup the current version code
        try {
            // A failure is swallowed and leaves 0, so no dialog is shown and nothing is stored.
            currentVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Exception e) {
        }
        // and compare them, displaying the whatsnew/help screen if necessary
        if (currentVersionCode > storedVersionCode) {
            showWhatsNewDialog();
            // we need to write out the new version code
            // get an editor to make changes to it
            SharedPreferences.Editor editor = preferences.edit();
            // change its contents
            editor.putInt("6", currentVersionCode);
            // commit them back.
            editor.commit();
        }


    }


    private void showWhatsNewDialog() {
        // custom dialog
        final Dialog dialog = new Dialog(context);
        // The layout must be set before findViewById, or the lookups below find no views.
        dialog.setContentView(R.layout.whatsnew);
        dialog.setTitle("WHAT'S NEW & INSTRUCTIONS...");

        // set the custom dialog components - text, image and button
        TextView text = (TextView) dialog.findViewById(R.id.helpText);
        text.setText("**NEW** App search improvements.\n\n" +
                "Scroll through the rolodex to find your App.\n\n" +
                "Tap the rolodex card to launch your App.\n\n" +
                "Search for your App by entering App name in the search box. Tap Search box to clear text.\n\n" +
                "Version 6.0\n\n" +
                "Visit appmaker.example for more cool Apps.\n");
        ImageView image = (ImageView) dialog.findViewById(R.id.image);
        image.setImageResource(R.drawable.ic_launcher);

        Button dialogButton = (Button) dialog.findViewById(R.id.helpOkButton);
        // if button is clicked, close the custom dialog
        dialogButton.setOnClickListener(new DialogDismissListener(this, dialog));

        dialog.show();
    }


    /**
     * Android calls this only for configuration changes the activity declares it handles. For any
     * other change the activity is recreated and onCreate runs again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    /**
     * Called when the activity is first created. This is where you should do
     * all of your normal static set up: create views, bind data to lists, and
     * so on. This method is passed a Bundle object containing the activity's
     * previous state, if that state was captured. Always followed by
     * onStart().
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);   /** Setting up the content view*/

        // Runs right after the main layout is set, so the dialog appears over it on an upgraded
        // first launch.
        showWhatsNewIfUpdated();

        searchBox = (EditText) findViewById(R.id.searchApps);

        View go = findViewById(R.id.search_button);
        go.setOnClickListener(searchButtonListener);

        final ListView list = (ListView) findViewById(android.R.id.list);
        final View help = findViewById(R.id.help_button);
        help.setOnClickListener(helpClickListener);

        View logo = findViewById(R.id.logoView);
        logo.setOnClickListener(logoClickListener);

        View close = findViewById(R.id.close_button);
        close.setOnClickListener(closeClickListener);

        EditText searchBox = (EditText) findViewById(R.id.searchApps);
        searchBox.setOnClickListener(searchBoxClickListener);

        loadAppsTask = new AppLoader(this);
        // The loader thread starts before the progress dialog is shown, so loading may already be
        // under way when the spinner appears.
        new Thread(null, loadAppsTask, "Background").start();
        m_ProgressDialog = new ProgressDialog(this);

        m_ProgressDialog.setIcon(R.drawable.ic_launcher);
        m_ProgressDialog.setTitle("Loading Apps");
        m_ProgressDialog.setMessage("Please wait ...");
        m_ProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        m_ProgressDialog.setIndeterminate(true);
        // Because the dialog is not cancelable, the back key cannot dismiss it.
        m_ProgressDialog.setCancelable(false);
        m_ProgressDialog.show();

        // This copies apps as it stands at this moment. The adapter works on the copy, so later
        // changes to apps reach the list only when filteredApps is updated.
        filteredApps = new ArrayList<HashMap<String, Object>>(apps);
        // The from keys and to ids pair by position: "appV" goes to textView4 and "actN" to
        // textView3.
        appAdapter = new AppListAdapter(this, this, filteredApps, R.layout.item,
                new String[]{"name", "image", "appV", "packN", "actN"},
                new int[]{R.id.textView1, R.id.imageView1, R.id.textView4, R.id.textView2, R.id.textView3});
        list.setAdapter(appAdapter);
        appAdapter.notifyDataSetChanged();

        // The text watcher is attached last, once appAdapter and filteredApps exist.
        searchBox.addTextChangedListener(new SearchTextWatcher(this));
    }
}
