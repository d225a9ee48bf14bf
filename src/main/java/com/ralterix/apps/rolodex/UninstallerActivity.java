package com.ralterix.apps.rolodex;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Headless activity that asks the system to uninstall the package named in the extra
 * "packName", then finishes.
 */
public class UninstallerActivity extends Activity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        String packName = getIntent().getStringExtra("packName");
        startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packName)));
        finish();
    }
}
