/*
 * A minimal Activity base that forwards the launching intent from onCreate, and every activity
 * result, to overridable hooks that do nothing by default.
 */
package com.quatetix.api.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * A plain screen base: hands the starting intent and every activity result to its hooks.
 */
public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every creation, including recreation, after the platform's onCreate.
        handleIntent(getIntent());
    }

    protected void handleIntent(Intent intent) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Called after the platform's own handling of the result.
        handleActivityResult(requestCode, resultCode, data);
    }

    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
