/*
 * Shows a list of AppEntry records in a RecyclerView, one row per entry, with version, name,
 * package, activity, size and icon. Each bind sets the row's listeners: a tap starts the entry's
 * activity the way a home screen would, and a long press opens a dialog with uninstall, shortcut
 * and share buttons. Each button dismisses the dialog and passes the entry's package, activity or
 * name as extras to UninstallerActivity, ShortcutActivity or ShareAppActivity, started from the
 * adapter's Activity.
 */
package com.ralterix.apps.rolodex;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class AppListAdapter extends RecyclerView.Adapter {
	/**
	 * Kept by reference as given; every position RecyclerView passes in indexes straight into it,
	 * and getItemCount reads its size.
	 */
	protected ArrayList<AppEntry> apps;
	protected Activity activity;

	/**
	 * Looks up the row's views once at creation, so binding a recycled row only sets values; each
	 * id must exist in the item layout or its field stays null.
	 */
	public static class AppViewHolder extends RecyclerView.ViewHolder {
		public TextView versionView;
		public TextView nameView;
		public TextView packageView;
		public TextView activityView;
		public TextView sizeView;
		public ImageView iconView;
		public RelativeLayout itemLayout;

		public AppViewHolder(View item) {
			super(item);
			versionView = item.findViewById(R.id.textView4);
			nameView = item.findViewById(R.id.textView1);
			packageView = item.findViewById(R.id.textView2);
			activityView = item.findViewById(R.id.textView3);
			sizeView = item.findViewById(R.id.textView30);
			iconView = item.findViewById(R.id.imageView1);
			itemLayout = item.findViewById(R.id.rlayitem);
		}
	}

	public AppListAdapter(Activity act, ArrayList<AppEntry> applist) {
		apps = applist;
		activity = act;
	}

	@Override
	public int getItemCount() {
		return apps.size();
	}

	@Override
	public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return inflateViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The cast holds because onCreateViewHolder, through inflateViewHolder, only returns
		// AppViewHolder.
		bindItem((AppViewHolder) holder, position);
	}

	public void bindItem(AppViewHolder holder, int position) {

		holder.versionView.setText(apps.get(position).getVersion());
		holder.nameView.setText(apps.get(position).getName());
		holder.packageView.setText(apps.get(position).getPackageName());
		holder.activityView.setText(apps.get(position).getActivityName());
		holder.sizeView.setText(apps.get(position).getSize());
		holder.iconView.setImageDrawable(apps.get(position).getIcon());
		// Listeners are set again on every bind and capture this entry, so a recycled row acts on
		// the entry it now shows.
		final AppEntry e = apps.get(position);

		holder.itemLayout.setBackgroundResource(R.drawable.clickme);
		holder.itemLayout
				.setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						final Dialog dialog = new Dialog(activity);
						// The left-icon feature must be requested before setContentView; the icon
						// itself is set afterwards from the entry's icon field.
						dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
						dialog.setContentView(R.layout.popup);
						dialog.setTitle(e.getName());
						dialog.setCanceledOnTouchOutside(true);
						dialog.setFeatureDrawable(Window.FEATURE_LEFT_ICON, e.icon);
						TextView tv = dialog.findViewById(android.R.id.title);
						// The dialog's title view is made multi-line so long app names wrap
						// instead of being cut off.
						tv.setSingleLine(false);
						Button uninstallButton = dialog.findViewById(R.id.dapp);
						uninstallButton.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
								// Any package whose name contains "com.ralterix" is refused, not
								// only this app.
								if (e.getPackageName().contains("com.ralterix"))
									Toast.makeText(
											activity.getApplicationContext(),
											"Sorry! This app cannot be uninstalled this way!",
											Toast.LENGTH_SHORT).show();
								else {
									Intent intent = new Intent(activity,
											UninstallerActivity.class);
									intent.putExtra("packName",
											e.getPackageName());
									activity.startActivity(intent);
									// The name and the value 2 are saved under fixed keys after
									// the uninstall screen is started; commit writes them
									// synchronously.
									SharedPreferences.Editor editor = PreferenceManager
											.getDefaultSharedPreferences(
													activity.getApplicationContext())
											.edit();
									editor.putString("uninst_app_name",
											e.getName());
									editor.putInt("uninst_app", 2);
									editor.commit();
								}
							}
						});
						Button shortcutButton = dialog.findViewById(R.id.appct);
						shortcutButton.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
								// An activity name of the literal NONE marks entries with nothing
								// to launch, so no shortcut is requested for them.
								if (e.getActivityName().equals("NONE"))
									Toast.makeText(
											activity.getApplicationContext(),
											"Sorry! Cannot add shortcut to HOME screen for Widgets or System Apps!",
											Toast.LENGTH_LONG).show();
								else {
									Intent intent = new Intent(activity,
											ShortcutActivity.class);
									// These extra keys match the ones ShortcutActivity reads in
									// onCreate.
									intent.putExtra("packName",
											e.getPackageName());
									intent.putExtra("actName",
											e.getActivityName());
									intent.putExtra("appName", e.getName());
									activity.startActivity(intent);
								}
							}
						});

						Button shareButton = dialog.findViewById(R.id.shapp);
						shareButton.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
								Intent intent = new Intent(activity,
										ShareAppActivity.class);
								intent.putExtra("packName", e.getPackageName());
								intent.putExtra("appName", e.getName());
								activity.startActivity(intent);
							}
						});
						dialog.show();
						// Returning true consumes the long press so the row's click listener does
						// not also launch the app.
						return true;
					}
				});

		holder.itemLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Builds the same MAIN and LAUNCHER intent a home screen sends, so an app that is
				// already running has its task brought forward as it would be from the launcher.
				Intent intent = new Intent(Intent.ACTION_MAIN);
				ComponentName cn = new ComponentName(e.getPackageName(), e
						.getActivityName());
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setComponent(cn);
				activity.startActivity(intent);

			}
		});
	}

	public AppViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
		// The row is inflated without a parent, so it is not attached here; RecyclerView attaches
		// it itself.
		View item = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.item, null);
		return new AppViewHolder(item);
	}
}
