/*
 * Exposes methods to page JavaScript through @JavascriptInterface, letting web content open store
 * or other links, show a toast, or share text. Each call starts an activity from the stored
 * context, with FLAG_ACTIVITY_NEW_TASK so a non-activity context can launch it.
 */
package com.quatetix.lock.myview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

class JavaScriptObject {
    private Context context;

    public JavaScriptObject(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public void access(String value) {
        try {
            // A value without "://" is taken as a package id and opened as a market link. Anything
            // else is opened as a URI. If either launch throws, the value is retried as a Play
            // Store web link.
            if (value.indexOf("://") < 0) {
                String url = "market://details?id=" + value;
                Intent it= new Intent("android.intent.action.VIEW", Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.context.startActivity(asBrowsable(it));
            } else {
                Intent it= new Intent("android.intent.action.VIEW", Uri.parse(value)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.context.startActivity(asBrowsable(it));
            }
        } catch (Exception e) {
            String url = "https://play.google.com/store/apps/details?id=" + value;
            Intent it= new Intent("android.intent.action.VIEW", Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.context.startActivity(asBrowsable(it));
        }
    }

    /**
     * Adding the browsable category and clearing the explicit component and selector means the
     * intent can only resolve through implicit matching against activities that accept browsable
     * links.
     */
    private static Intent asBrowsable(Intent it) {
        it.addCategory(Intent.CATEGORY_BROWSABLE);
        it.setComponent(null);
        it.setSelector(null);
        return it;
    }

    @JavascriptInterface
    public void makeText(String jsonString) {
        Toast.makeText(this.context, jsonString, Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public void share(String subject, String message) {
        Intent it = new Intent(Intent.ACTION_SEND);
        it.setType("text/plain");
        it.putExtra(Intent.EXTRA_SUBJECT,subject);
        it.putExtra(Intent.EXTRA_TEXT, message);
        // The message text also serves as the chooser title.
        this.context.startActivity(Intent.createChooser(it, message));
    }
}
