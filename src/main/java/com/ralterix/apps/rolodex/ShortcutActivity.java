/*
 * Pins a home-screen shortcut for the app named by the packName, actName and appName extras, then
 * finishes without showing any screen of its own. On Android O and later it turns the app's icon
 * into a bitmap, builds a ShortcutInfo and asks ShortcutManager to pin it. On older versions it
 * sends the launcher's install-shortcut broadcast with the launch intent, name and bitmap as
 * extras. If the package is not installed, the activity finishes at once.
 */
package com.ralterix.apps.rolodex;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;

public class ShortcutActivity extends Activity
{
    /**
     * Draws the drawable into a new ARGB bitmap of its intrinsic size; setting the bounds to the
     * full canvas makes it fill the bitmap instead of drawing at zero size.
     */
    private static Bitmap drawableToBitmap(Drawable drawable)
    {
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
    @Override
    public void onConfigurationChanged(Configuration arg0)
    {
        super.onConfigurationChanged(arg0);
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // Without extras nothing is created and the activity just finishes.
        if (extras != null)
        {
             String packName = extras.getString("packName");
             String actName = extras.getString("actName");
             String appName = extras.getString("appName");
             Drawable icon = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            try
            {
                icon = this.getBaseContext().getPackageManager().getApplicationIcon(packName);
            }
            catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
                // Without the package there is no icon and nothing to pin.
                finish();
                return;
            }

            Bitmap bitmap = drawableToBitmap(icon);

            ShortcutManager shortcutManager = this.getBaseContext().getSystemService(ShortcutManager.class);

            // If the launcher cannot pin shortcuts, nothing is requested and the activity finishes
            // silently.
            if(shortcutManager.isRequestPinShortcutSupported())
            {
                // Create and populate ShortcutInfo intent.

                Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);

                shortcutIntent.setClassName(packName, actName);

                // The app name doubles as the shortcut id, so two apps with the same label share
                // one id.
                ShortcutInfo pinShortcutInfo = new ShortcutInfo.Builder(this.getBaseContext(), appName)
                        .setIcon(Icon.createWithBitmap(bitmap))
                        .setIntent(shortcutIntent)
                        .setShortLabel(appName)
                        .build();

                Intent pinnedShortcutCallbackIntent = shortcutManager.createShortcutResultIntent(pinShortcutInfo);

                // This broadcast is sent only once the shortcut is actually pinned, and it carries
                // the result intent from createShortcutResultIntent.
                PendingIntent successCallback = PendingIntent.getBroadcast(this.getBaseContext(), 0, pinnedShortcutCallbackIntent, 0);

                shortcutManager.requestPinShortcut(pinShortcutInfo, successCallback.getIntentSender());
            }
        }

        else
        {
            try
            {
                icon = this.getBaseContext().getPackageManager().getApplicationIcon(packName);
            }
            catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
                finish();
                return;
            }

            // Older launchers take the icon as a Bitmap extra, so the drawable's own bitmap is
            // passed directly.
            Bitmap b = ((BitmapDrawable) icon).getBitmap();

            Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);

            shortcutIntent.setClassName(packName, actName);

            // NEW_TASK lets the launcher start the app outside any task of its own, and CLEAR_TOP
            // drops activities above the target if it is already running.
            shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            Intent addIntent = new Intent();

            addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);

            addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, appName);

            addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, b);

            // Older launchers listen for this broadcast action to add a shortcut.
            addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");

            getBaseContext().sendBroadcast(addIntent);

        }
    }
        // Every path ends in finish, either here or in the catch blocks, so the activity never
        // stays on screen.
        finish();
    }
}
