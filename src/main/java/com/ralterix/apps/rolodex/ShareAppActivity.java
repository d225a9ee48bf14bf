package com.ralterix.apps.rolodex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Headless activity that shares the app named in the extras "appName" and "packName", with a
 * link to its store page, as plain text, then finishes.
 */
public class ShareAppActivity extends Activity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        String packName = getIntent().getStringExtra("packName");
        String appName = getIntent().getStringExtra("appName");
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, appName);
        share.putExtra(Intent.EXTRA_TEXT, appName + "\nhttp://play.google.com/store/apps/details?id=" + packName);
        startActivity(Intent.createChooser(share, "Share " + appName));
        finish();
    }
}
