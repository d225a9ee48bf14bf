/*
 * Lists the device's launcher apps as cards in a RecyclerView and filters them live by name. A
 * background thread runs loadLauncherApps to fill allApps from PackageManager while a loading
 * dialog shows a running count. When the loop ends it posts onAppsLoaded to the UI thread, which
 * copies allApps into filteredApps, shows either the list or the empty image, dismisses the dialog
 * and sets the title. The text watcher and the search button both rebuild filteredApps in place
 * from allApps, then refresh the adapter. Default shared preferences carry the "uninst_app" flag
 * and "uninst_app_name" between visits; onResume reads them to decide whether to reload. Startup
 * also shows a what's-new dialog once per newer version code and, on Android M and later, asks for
 * missing runtime permissions.
 */
package com.ralterix.apps.rolodex;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class InstalledAppsRolodexActivity extends AppCompatActivity {
	
	/**
	 * Query source for both filters; the selection and clearing listeners act on this same view.
	 */
	EditText searchBox;
	ImageView emptyImageView;
	/**
	 * Spinner dialog used at startup before Android M and on every reload through startAppLoading;
	 * onAppsLoaded and onPause dismiss it.
	 */
	ProgressDialog progressDialog;
	/**
	 * Startup dialog on Android M and later, created only in onCreate; onAppsLoaded dismisses it
	 * only on those versions.
	 */
	AlertDialog loadingDialog;
	/**
	 * Replaced with a new Runnable on each load; each one just calls loadLauncherApps on its own
	 * thread.
	 */
	Runnable loadAppsTask;
	private PackageManager packageManager;

	private RecyclerView recyclerView;
	private RecyclerView.Adapter adapter;
	private RecyclerView.LayoutManager layoutManager;
	/**
	 * Rows given to the adapter, a subset of allApps; the filters clear and refill this list in
	 * place and then notify the adapter.
	 */
	ArrayList<AppEntry> filteredApps;
	/**
	 * Lets dialog builders inside the anonymous listeners reach the activity, where this would
	 * name the listener instead.
	 */
	private final Context activityContext = this;
	/**
	 * pendingAction holds the last "uninst_app" flag read in onResume; appCount is the count last
	 * put in the title.
	 */
	int pendingAction = 0, appCount = 0;
	/**
	 * Label read from "uninst_app_name" by checkUninstalledApps.
	 */
	String uninstallAppName ="";
	/**
	 * Every launcher entry from the latest load, in label order; only loadLauncherApps clears and
	 * fills it, on the background thread.
	 */
	final ArrayList<AppEntry> allApps = new ArrayList<AppEntry>();
	
	/**
	 * Both buttons share one listener, which tells them apart by its which argument
	 * (BUTTON_POSITIVE or BUTTON_NEGATIVE).
	 */
	private void showConfirmDialog(String message, DialogInterface.OnClickListener listener) {
	    new AlertDialog.Builder(this)
	            .setMessage(message)
	            .setPositiveButton("OK", listener)
	            .setNegativeButton("Cancel", listener)
	            .create()
	            .show();
	    }

	/**
	 * Posted once per loaded entry so the dialog shows the running total, for example "37 Apps"
	 * after the 37th; an empty list leaves the earlier message.
	 */
	private Runnable updateProgressMessage = new Runnable() {
		@Override
		public void run() {
				if (allApps != null && allApps.size() > 0) 
				{
					progressDialog.setMessage(allApps.size()+" Apps");
				}
			}
	};
	
	/**
	 * Same running count as updateProgressMessage, for the AlertDialog used on Android M and
	 * later.
	 */
	private Runnable updateLoadingMessage = new Runnable() {
		@Override
		public void run() {
				if (allApps != null && allApps.size() > 0) 
				{

					loadingDialog.setMessage(allApps.size()+" Apps");
				}
			}
	};

	
	private Runnable onAppsLoaded = new Runnable() {
		@Override
		public void run() {
			
			// When the load found nothing, filteredApps keeps its old rows, so the empty check
			// below decides on those.
			if (allApps != null && allApps.size() > 0) 
			{
				// Copying every entry drops any earlier filter; the text still in the search box
				// is not re-applied here.
				filteredApps.clear();
				for (int i = 0; i < allApps.size(); i++) {
					filteredApps.add(allApps.get(i));
				}
			}
		
	        if (filteredApps.isEmpty()) {
	            recyclerView.setVisibility(View.INVISIBLE);
	            emptyImageView.setVisibility(View.VISIBLE);
	        }
	        else {
	          recyclerView.setVisibility(View.VISIBLE);
	          emptyImageView.setVisibility(View.INVISIBLE);

	        }

            // This matches the version check in onCreate, the only place loadingDialog is created.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (loadingDialog != null) 
                {
                	loadingDialog.dismiss();
                }
            }
			if (progressDialog != null) 
			{
				progressDialog.dismiss();
			}
			
			adapter.notifyDataSetChanged();
			// appCount becomes the full count, which clearSearchListener later puts back into the
			// title.
			appCount = filteredApps.size();
			setTitle(appCount + " Installed Apps");
		}
	};
	

	private View.OnClickListener searchButtonListener = new View.OnClickListener() 
	{
        public void onClick(View v) {
        	// Selecting the text first means the next typed character replaces the whole query.
        	searchBox.selectAll();
        	// An empty box gets an information dialog instead of a search, and the list stays as
        	// it was.
        	if (searchBox.getText().length() == 0) 
        	{
                AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
                builder.setIcon(R.drawable.ic_launcher);
                builder.setTitle("WAIT !!!");
                builder.setMessage("Search box is empty!\n\n" + 
									"You must enter App name you are searching for.\n\n" +
									"Enjoy this Free App from appmaker.example - The Paid App allows you to search " + 
									"all apps (including system apps and widgets) by exact app name in addition to " + 
									"keyword search and analyze apps installed on your device in detail including last " + 
									"accessed date, certificates, running services and much more... " +
									"If you like this app, please consider supporting us by upgrading.\n\n");
                // The private openUrl sits inside the anonymous listener; its startActivity call
                // resolves to the enclosing activity and opens the store page with ACTION_VIEW.
                builder.setPositiveButton("UPGRADE", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        openUrl("http://play.google.com/store/apps/details?id=com.ralterix.apps.rolodex.pro");
                    }

                    private void openUrl(String url) 
      				{
      					Uri uriUrl = Uri.parse(url);
      					Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
						startActivity(launchBrowser);
	
      				}
       	   		
                });
                builder.setNegativeButton("OK" , new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                builder.show();
        		return;
        	} else {
	       	 	// Case-insensitive substring match in the default locale: the query "cam" keeps
	       	 	// "Camera" (3 <= 6, and "camera" contains "cam") and drops "Clock"; labels shorter
	       	 	// than the query are skipped before the contains test.
	       	 	final String searchString = searchBox.getText().toString();
	       	 	int searchStringLength = searchString.length();
			 	filteredApps.clear();
            	
				for (int i = 0; i < allApps.size(); i++) {
					String appName = allApps.get(i).getName();
					Locale l = Locale.getDefault();
					String appNameLowerCase = appName.toLowerCase(l);
					String searchStringLowerCase = searchString.toLowerCase(l);
					if (searchStringLength <= appName.length() &&
							appNameLowerCase.contains(searchStringLowerCase)) {
						filteredApps.add(allApps.get(i));
					}
				}
        		
		        // The list and the empty image are always toggled together, so exactly one of them
		        // is visible.
		        if (filteredApps.isEmpty()) {
		            recyclerView.setVisibility(View.INVISIBLE);
		            emptyImageView.setVisibility(View.VISIBLE);
		        }
		        else {
		          recyclerView.setVisibility(View.VISIBLE);
		          emptyImageView.setVisibility(View.INVISIBLE);
		        }
	        	adapter.notifyDataSetChanged();
	        	
	        	// The title count comes from the adapter: 1 gives "1 App Found", while 0 or 2 give
	        	// "0 Apps Found" or "2 Apps Found".
	        	appCount = adapter.getItemCount();
	        	if (appCount == 1)
	        		setTitle("" + appCount + " App Found");
	        	else
	        		setTitle("" + appCount + " Apps Found");
    				
        	}
        };
	};

	/**
	 * Runs on a background thread started by onCreate or startAppLoading. It asks PackageManager
	 * for every activity with ACTION_MAIN and CATEGORY_LAUNCHER, so an app with two launcher
	 * activities yields two entries sharing one package name.
	 */
	private void loadLauncherApps() {
		
		packageManager = getPackageManager();
	    Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
	    mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

	    List<ResolveInfo> resInfos = packageManager.queryIntentActivities(mainIntent, 0);

	    // Sorting by display label puts allApps in label order, which the filters keep because
	    // they scan it front to back.
	    Collections.sort(resInfos, new ResolveInfo.DisplayNameComparator(packageManager));
	    // Clearing first makes a reload replace the previous list rather than add to it.
	    allApps.clear();

	    for (ResolveInfo rInfo : resInfos) {
	      
	    String packageName = rInfo.activityInfo.applicationInfo.packageName;
		String activityName = rInfo.activityInfo.name;
		// A package that cannot be found gets "No Version!" and the loop goes on with the next
		// entry.
		String versionName = null;
	    try {
			versionName = getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA).versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
			versionName = "No Version!";
		}

        String appSize = null;
	    try {
            ApplicationInfo app = getPackageManager().getApplicationInfo(packageName, 0);
		    // The size is the length of the file at publicSourceDir; File.length returns 0 when
		    // the file cannot be read, which formats as "0.00 KB".
		    File file = new File(app.publicSourceDir);
		    long size = file.length();
		    appSize = formatFileSize(size);

		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
			appSize = "No Size!";
		}

		// Label and icon come from the application, not the activity, so two launcher entries of
		// one app show the same name.
		String appName = rInfo.activityInfo.applicationInfo.loadLabel(packageManager).toString();
		Drawable appIcon = rInfo.activityInfo.applicationInfo.loadIcon(packageManager);
	
		AppEntry app = new AppEntry(appIcon, appName, versionName, packageName, activityName, appSize);
	      allApps.add(app);

	  	  // Each entry updates whichever dialog exists, always through the UI thread because the
	  	  // dialogs cannot be touched from this thread.
	  	  if (progressDialog != null) 
		  {
	  		  runOnUiThread(updateProgressMessage);
		  }
		  
          if (loadingDialog != null)
		  {
		      runOnUiThread(updateLoadingMessage);
		  }
	  
	    }
			// After the loop the thread waits one second, then posts onAppsLoaded; an interrupt
			// only cuts the wait short. When the caller is still running on the UI thread, the
			// posted task waits until it returns, so filteredApps and the adapter exist by then.
			try { Thread.sleep(1000); } catch (InterruptedException e) {e.printStackTrace();} 
            runOnUiThread(onAppsLoaded);

	}	

	/**
	 * Called from onResume when the flag is 2. It joins the labels of every installed application,
	 * system ones included, into one tab-separated string and reloads only when the stored name is
	 * not found in it.
	 */
	private void checkUninstalledApps()
	{

		packageManager = getPackageManager();
	    List<ApplicationInfo> resInfos = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);

	    Collections.sort(resInfos, new ApplicationInfo.DisplayNameComparator(packageManager));

	    ArrayList<String> appNames = new ArrayList<String>();

	    for (ApplicationInfo rInfo : resInfos) {

		    String appName = rInfo.loadLabel(packageManager).toString();
		    appNames.add(appName);
	    
		}
	    
        String installedApps = "";
	    // Each label ends with a tab, for example "Clock\tNotes\t".
	    for (String app : appNames) { 
	    	installedApps = installedApps + app + "\t";
	    }
	    	
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
        uninstallAppName = prefs.getString("uninst_app_name", "");
        
	    // This is a substring test on the joined text, so a stored "Notes" still counts as
	    // installed while "Notes Pro" is present. When no reload happens the "uninst_app" flag
	    // stays 2 and the check repeats on the next onResume.
	    if (!installedApps.contains(uninstallAppName)){	
	    	startAppLoading();
	    }
    	
	}
	
	/**
	 * Gathers each of the three permissions not yet granted and requests them together under
	 * request code 1, which onRequestPermissionsResult matches; returns true only when none were
	 * missing.
	 */
	private boolean checkAndRequestPermissions() {
	    int WExtstorePermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
	    int UninstallPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.REQUEST_DELETE_PACKAGES);
	    int ShortcutPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.SYSTEM_ALERT_WINDOW);
	
	    List<String> listPermissionsNeeded = new ArrayList<>();
	    if (WExtstorePermission != PackageManager.PERMISSION_GRANTED) {
	        listPermissionsNeeded.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
	    }
	    if (UninstallPermission != PackageManager.PERMISSION_GRANTED) {
	        listPermissionsNeeded.add(android.Manifest.permission.REQUEST_DELETE_PACKAGES);
	    }
	    if (ShortcutPermission != PackageManager.PERMISSION_GRANTED) {
	        listPermissionsNeeded.add(android.Manifest.permission.SYSTEM_ALERT_WINDOW);
	    }
	
	    if (!listPermissionsNeeded.isEmpty()) {
	        ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 1);
	        return false;
	    }
	
	    return true;
	}
	
	/**
	 * Shows the what's-new dialog once per newer installed version code. The stored code lives in
	 * the private "InstalledAppsRolodexActivity" file under the key made from currentVersionCode's
	 * decimal text and defaults to 0, so a first run with version code 5 shows the dialog and
	 * stores 5, and later runs with 5 skip it.
	 */
	private void showNewsIfUpdated(){
        final SharedPreferences prefs = getSharedPreferences("InstalledAppsRolodexActivity", Context.MODE_PRIVATE);
        final int currentVersionCode = 12;
        int oldVersionCode = prefs.getInt(""+currentVersionCode, 0);

        int versionCode = 0;
        try {
             // If the lookup throws, versionCode stays 0 and the dialog is skipped.
             versionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
         } catch (Exception e) {

         }
		if (versionCode > oldVersionCode) {
			showWhatsNewDialog();
            // commit writes synchronously, so the new code is saved before the method returns.
            prefs.edit().putInt(""+currentVersionCode, versionCode).commit();
        }
    }

	/**
	 * The message is HTML rendered by Html.fromHtml; the three buttons open the upgrade page, open
	 * the privacy page, or close the dialog.
	 */
	private void showWhatsNewDialog() {
		
        AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle("WHAT'S NEW & INSTRUCTIONS...");
        builder.setMessage(Html.fromHtml("**NEW**"					+ "<p>- Improved performance to screen orientation."	 + "</p>"	+
        					"<p>Scroll through the rolodex to find your App. Tap the rolodex card to launch your App. To uninstall Apps, " + 
							"add App shortcut to HOME screen or share Apps with others, long-tap the App rolodex card. App share " + 
							"message will include App name and link to Google Play App details and download location." + "</p>" + 
							"<p>Search for your App by entering App name in the search box. Tap Search box to clear text." + "</p>" + 
							"<p>Version 11.1" + "</p>" + 
							"<p>Enjoy this Free App from appmaker.example - The Paid App allows you to search " + 
							"all apps (including system apps and widgets) by exact app name in addition to " +
							"keyword search and analyze apps installed on your device in detail including last " +
							"accessed date, certificates, running services and much more... " + 
							"If you like this app, please consider supporting us by upgrading." + "</p>" + 
							"<p>Visit appmaker.example for more cool Apps.</p>"));
  
        builder.setPositiveButton("UPGRADE", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                openUrl("http://play.google.com/store/apps/details?id=com.ralterix.apps.rolodex.pro");
            }

            private void openUrl(String url) 
   			{
   				Uri uriUrl = Uri.parse(url);
   				Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
   				startActivity(launchBrowser);
   			}
        });
        builder.setNeutralButton("Privacy Policy", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                openUrl("http://www.appmaker.example/appsrolodex-privacy.html");
            }

            private void openUrl(String url) 
   			{
   				Uri uriUrl = Uri.parse(url);
   				Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
   				startActivity(launchBrowser);
   			}
        });
        builder.setNegativeButton("OK" , new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.show();
	}	

	
	/**
	 * Tapping the logo view opens a fixed web page in a browser through ACTION_VIEW.
	 */
	private View.OnClickListener logoClickListener = new View.OnClickListener() 
	{
  		private void openUrl(String url) 
  		{
  			Uri uriUrl = Uri.parse(url);
  			Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
			startActivity(launchBrowser);

  		}
  		
      @Override
      public void onClick(View v) 
      {
    	  openUrl("http://www.appmaker.example/");
      }
    };

	/**
	 * Same text and buttons as the what's-new dialog without the NEW heading, shown on every tap
	 * of the help button.
	 */
	private View.OnClickListener helpClickListener = new View.OnClickListener() 
	{
  		
      @Override
      public void onClick(View v) 
      {
  		
  		AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle("INSTRUCTIONS...");
        builder.setMessage(Html.fromHtml("Scroll through the rolodex to find your App. Tap the rolodex card to launch your App. To uninstall Apps, " + 
							"add App shortcut to HOME screen or share Apps with others, long-tap the App rolodex card. App share " + 
							"message will include App name and link to Google Play App details and download location." + "</p>" + 
							"<p>Search for your App by entering App name in the search box. Tap Search box to clear text." + "</p>" + 
							"<p>Version 11.1" + "</p>" + 
							"<p>Enjoy this Free App from appmaker.example - The Paid App allows you to search " + 
							"all apps (including system apps and widgets) by exact app name in addition to " +
							"keyword search and analyze apps installed on your device in detail including last " +
							"accessed date, certificates, running services and much more... " + 
							"If you like this app, please consider supporting us by upgrading." + "</p>" + 
							"<p>Visit appmaker.example for more cool Apps.</p>"));
  
        builder.setPositiveButton("UPGRADE", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                openUrl("http://play.google.com/store/apps/details?id=com.ralterix.apps.rolodex.pro");
            }

            private void openUrl(String url) 
   			{
   				Uri uriUrl = Uri.parse(url);
   				Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
   				startActivity(launchBrowser);
   			}
        });
        builder.setNeutralButton("Privacy Policy", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                openUrl("http://www.appmaker.example/appsrolodex-privacy.html");
            }

            private void openUrl(String url) 
   			{
   				Uri uriUrl = Uri.parse(url);
   				Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
   				startActivity(launchBrowser);
   			}
        });
        builder.setNegativeButton("OK" , new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.show();
      }
    };

    private View.OnClickListener closeClickListener = new View.OnClickListener()
	{
      @Override
      public void onClick(View v)
      {
          finish();
      }
    };


    //Search window/////////////////////////////////////////////////////////////////////////////

	private View.OnClickListener clearSearchListener = new View.OnClickListener()
    {
		@Override
		public void onClick(View v)
		{
			// setText fires the TextWatcher at once, which shows all of allApps, sets appCount to
			// their number and titles it "N Apps Found"; the next line then replaces that title
			// with "N Installed Apps".
			searchBox.setText("");
			setTitle(appCount + " Installed Apps");
		}
	};

	/**
	 * Reloads the list, used by onResume for flag 1 and by checkUninstalledApps. It resets both
	 * preference keys first so the flag acts once, starts loadLauncherApps on a new thread, then
	 * shows a non-cancelable spinner and a fresh adapter with the list hidden until onAppsLoaded.
	 */
	private void startAppLoading()
	{
    	      SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext()).edit();
    	      editor.putString("uninst_app_name", "");
    	      editor.putInt("uninst_app", 0);
    	      editor.commit();

              loadAppsTask = new Runnable()
              {
  	            @Override
  	            public void run()
	            {
	            	loadLauncherApps();
	            }
              };
  	        
              // The thread starts before the dialog and adapter below exist; this method runs on
              // the UI thread, so the final onAppsLoaded post can only run after it returns.
              new Thread(null, loadAppsTask, "Background").start();

              progressDialog = new ProgressDialog(this);       
              progressDialog.setIcon(R.drawable.ic_launcher);
              progressDialog.setTitle("Loading Apps");
              progressDialog.setMessage("Please wait ...");
              progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
              progressDialog.setIndeterminate(true);
              progressDialog.setCancelable(false);
              progressDialog.show();
              
              // A new list copied from allApps as it stands now; onAppsLoaded later refills it in
              // place.
              filteredApps = new ArrayList<AppEntry>(allApps);
    			
              adapter = new AppListAdapter(this, filteredApps);
              recyclerView.setAdapter(adapter);
              adapter.notifyDataSetChanged();
              recyclerView.setVisibility(View.INVISIBLE);
              emptyImageView.setVisibility(View.VISIBLE);

	}
	
	/**
	 * Turns a byte count into text with two decimals. m is bytes / 1024 / 1000: 5,242,880 bytes
	 * gives 5.12 and "5.12 MB"; 512,000 bytes gives 0.5, not above 1, so 0.5 × 1000 prints "500.00
	 * KB"; exactly 1,024,000 bytes gives m = 1 and "1000.00 KB".
	 */
	public String formatFileSize(long size) {
        String hrSize = null;

        double m = ((size/1024.0)/1000.0);
        
        DecimalFormat dec = new DecimalFormat("0.00");
        
       
        if ( m > 1) {
            hrSize = dec.format(m).concat(" MB");
        } else { 
            hrSize = dec.format(m * 1000).concat(" KB");
        	
        }

        return hrSize;
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
	    super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

        // The theme is set before super.onCreate and setContentView so it applies to the views
        // inflated from the layout.
        setTheme(R.style.AppTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

        // Both branches show the news dialog; only M and later, where runtime permissions exist,
        // also request them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            showNewsIfUpdated();
            checkAndRequestPermissions();
        } else {
            showNewsIfUpdated();
        }

	      // Resetting both keys keeps a value left from an earlier session from triggering a
	      // reload in the onResume that follows.
	      SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext()).edit();
	      editor.putString("uninst_app_name", "");
	      editor.putInt("uninst_app", 0);
	      editor.commit();

		searchBox = findViewById(R.id.searchApps);
		findViewById(R.id.search_button).setOnClickListener(searchButtonListener);

	    emptyImageView = findViewById(R.id.emptylist);
	    recyclerView = findViewById(R.id.list_view);
	    // Tells the RecyclerView its own size does not depend on the adapter contents, so content
	    // changes skip a full relayout.
	    recyclerView.setHasFixedSize(true);		
	    layoutManager = new LinearLayoutManager(this);
	    recyclerView.setLayoutManager(layoutManager);
	    

	      recyclerView.setItemAnimator(new DefaultItemAnimator());
	      
	    findViewById(R.id.help_button).setOnClickListener(helpClickListener);
	    findViewById(R.id.logoView).setOnClickListener(logoClickListener);
	    findViewById(R.id.close_button).setOnClickListener(closeClickListener);
	    // The search box itself gets clearSearchListener, so tapping it empties the query.
	    findViewById(R.id.searchApps).setOnClickListener(clearSearchListener);
		

		loadAppsTask = new Runnable()
		{
		    @Override
		    public void run()
			{
				loadLauncherApps();
			}
		};

		// Loading starts before the dialog and adapter below are built; onAppsLoaded, posted to
		// this UI thread, can run only after onCreate returns.
		new Thread(null, loadAppsTask, "Background").start();

		// On M and later a plain AlertDialog shows the running count; before M a non-cancelable
		// spinner ProgressDialog is used. onAppsLoaded dismisses whichever applies.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AlertDialog.Builder adb = new AlertDialog.Builder(activityContext);
	        loadingDialog = adb.create();
	        loadingDialog.setIcon(R.drawable.ic_launcher);
	        loadingDialog.setTitle("Loading Apps...");
	        loadingDialog.setMessage("Please wait...");
     	    loadingDialog.show();

	        // Keep the dialog from being dismissed by touching outside it
	        loadingDialog.setCanceledOnTouchOutside(false);

	    } else {
	    	progressDialog = new ProgressDialog(this);
	    	
            progressDialog.setIcon(R.drawable.ic_launcher);
            progressDialog.setTitle("Loading Apps");
            progressDialog.setMessage("Please wait ...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        // The adapter starts over a copy of allApps as it stands, and the list stays hidden until
        // loading finishes.
        filteredApps = new ArrayList<AppEntry>(allApps);
      
		// create an Object for Adapter
        adapter = new AppListAdapter(this, filteredApps);
        recyclerView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
        recyclerView.setVisibility(View.INVISIBLE);
        
        // Filters on every text change with the same rule as the search button. An empty query
        // matches every label, since any string contains the empty string, so clearing the box
        // brings back all apps.
        searchBox.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
             }

            public void beforeTextChanged(CharSequence s, int start,
                int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                       int before, int count) {
           	 	final String searchString = searchBox.getText().toString();
        	 	int searchStringLength = searchString.length();
        	 	filteredApps.clear();
        		
				for (int i = 0; i < allApps.size(); i++) {
					String appName = allApps.get(i).getName();
					Locale l = Locale.getDefault();
					String appNameLowerCase = appName.toLowerCase(l);
					String searchStringLowerCase = searchString.toLowerCase(l);
					if (searchStringLength <= appName.length() &&
							appNameLowerCase.contains(searchStringLowerCase)) {
						filteredApps.add(allApps.get(i));
					}
				}
        		
                if (filteredApps.isEmpty()) {
                    recyclerView.setVisibility(View.INVISIBLE);
     	           	emptyImageView.setVisibility(View.VISIBLE);
		        }
		        else {
		          recyclerView.setVisibility(View.VISIBLE);
	           	  emptyImageView.setVisibility(View.INVISIBLE);
		          
		        }
	        	adapter.notifyDataSetChanged();
	        	
	        	appCount = adapter.getItemCount();
	        	if (appCount == 1)
	        		setTitle("" + appCount + " App Found");
	        	else
	        		setTitle("" + appCount + " Apps Found");
     	    }

        });
	}

    /**
     * Only the ProgressDialog is dismissed here; the AlertDialog used on M and later stays up
     * until onAppsLoaded.
     */
    @Override
    protected void onPause() {
        super.onPause();
		if (progressDialog != null) 
		{
			progressDialog.dismiss();
		}
    }
    
    /**
     * Reads the "uninst_app" flag: 1 reloads the whole list, 2 reloads only if the stored app name
     * is gone, and any other value leaves the list alone. Any reload resets the flag to 0.
     */
    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
        
        pendingAction = prefs.getInt("uninst_app", 0);
        if (pendingAction == 1) 
        {
        	startAppLoading();
        }
        if (pendingAction == 2) 
        {
        	checkUninstalledApps();
        }
    }

	/**
	 * Handles request code 1 from checkAndRequestPermissions. The map is seeded with GRANTED for
	 * three permissions and then overwritten from the result arrays, so a permission absent from
	 * those arrays counts as granted. An empty grantResults array does nothing.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	    Log.d("ContentValues", "Permission callback called-------");
	    switch (requestCode) {
	        case 1: {
	
	            Map<String, Integer> perms = new HashMap<>();
	            perms.put(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
	            perms.put(android.Manifest.permission.REQUEST_DELETE_PACKAGES, PackageManager.PERMISSION_GRANTED);
	            perms.put(android.Manifest.permission.INSTALL_SHORTCUT, PackageManager.PERMISSION_GRANTED);
	
	            if (grantResults.length > 0) {
	                for (int i = 0; i < permissions.length; i++)
	                    perms.put(permissions[i], grantResults[i]);
	
	                // When all three count as granted the method only logs.
	                if (perms.get(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
	                        && perms.get(android.Manifest.permission.REQUEST_DELETE_PACKAGES) == PackageManager.PERMISSION_GRANTED
	                        && perms.get(android.Manifest.permission.INSTALL_SHORTCUT) == PackageManager.PERMISSION_GRANTED) {
	
	                    Log.d("ContentValues", "Storage, Uninstall Apps & Install Shortcut permissions granted");
	                } else {
	
	                    Log.d("ContentValues", "Some permissions are not granted ask again ");
	
	                    // From P the rationale check covers three permissions, below P only two. A
	                    // needed rationale brings a confirm dialog whose OK re-runs
	                    // checkAndRequestPermissions; otherwise a toast points to system settings,
	                    // and below P that toast appears only from O.
	                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
	
	                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
	                                ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.REQUEST_DELETE_PACKAGES) ||
	                                ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.INSTALL_SHORTCUT)) {
	
                                showConfirmDialog("Storage, Uninstall Apps and Install Shortcut permissions are required for this app", new DialogInterface.OnClickListener() {
	                                @Override
	                                public void onClick(DialogInterface dialog, int which) {
	                                    switch (which) {
	                                        case DialogInterface.BUTTON_POSITIVE:
	                                            checkAndRequestPermissions();
	                                            break;
	                                        case DialogInterface.BUTTON_NEGATIVE:
	                                            break;
	                                    }
	                                }
	                            });
	                        } else {
	                            Toast.makeText(this, "Enable permissions in system settings and restart app", Toast.LENGTH_LONG).show();
	                        }
	                    } else {
	
	                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
	                                ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.INSTALL_SHORTCUT)) {
	
                                showConfirmDialog("Storage, Uninstall Apps and Install Shortcut permissions are required for this app", new DialogInterface.OnClickListener() {
                                @Override
	                                public void onClick(DialogInterface dialog, int which) {
	                                    switch (which) {
	                                        case DialogInterface.BUTTON_POSITIVE:
	                                            checkAndRequestPermissions();
	                                            break;
	                                        case DialogInterface.BUTTON_NEGATIVE:
	                                            break;
	                                    }
	                                }
	                            });
	
	                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
	                            Toast.makeText(this, "Enable permissions in system settings and restart app", Toast.LENGTH_LONG).show();
	                        }
	                    }
	                }
	            }
	        }
	    }
	
	}
}
