/*
 * Builds and shows an AlertDialog from a MessageBox.Data bundle of texts, resource ids, buttons
 * and listeners. Given an Activity, showMessage moves to its UI thread; for any other context it
 * builds on the calling thread. createDialog configures the builder, shows the dialog, and only
 * then attaches long-click listeners, once the buttons can be fetched with getButton. Each
 * OnLongClickListener gets the dialog it is attached to through its public field.
 */
package com.quatetix.lock.myview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.quatetix.lock.R;

public class MessageBox {
    public MessageBox(){}
    /**
     * The created dialog is dropped here; a caller that needs it can call createDialog directly.
     */
    public static void showMessage(final Context context, final Data data){


        if(context instanceof Activity){
            Activity activity = (Activity) context;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    createDialog(context,data);
                }
            });

        }else {
            createDialog(context, data);
        }
    }

    public static AlertDialog createDialog(Context context, Data data){
        AlertDialog.Builder builder = new AlertDialog.Builder(context,data.themeResId);
        builder.setCancelable(data.cancelable);
        // -1 means no icon; the default is the app icon.
        if(data.iconResId!=-1){
            builder.setIcon(data.iconResId);
        }
        // A titleResId of -1 omits the title, 0 (the default) uses the title text, and any other
        // value is a string resource.
        if(data.titleResId!=-1) {
            if (data.titleResId == 0)
                builder.setTitle(data.title);
            else {
                builder.setTitle(data.titleResId);
            }
        }
        // A custom view replaces the message; otherwise a messageResId of 0 uses the message text.
        if(data.customView!=null){
            builder.setView(data.customView);
        }else{
            if(data.messageResId==0) {
                builder.setMessage(data.message);
            }
            else {
                builder.setMessage(data.messageResId);
            }
        }

        // The positive button is added whatever buttonMode is.
        builder.setPositiveButton(data.positiveText,data.positiveListener);
        // 2: adds the negative button, 3: the neutral button, 4: both
        switch (data.buttonMode){
            case 4:
                builder.setNegativeButton(data.negativeText,data.negativeListener);
                builder.setNeutralButton(data.neutralText,data.neutralListener);
                break;
            case 3:
                builder.setNeutralButton(data.neutralText,data.neutralListener);
                break;
            case 2:
                builder.setNegativeButton(data.negativeText,data.negativeListener);
                break;
              default:
                break;
        }

        AlertDialog dialog = builder.create();

        if(data.dismissListener!=null){
            dialog.setOnDismissListener(data.dismissListener);
        }

        // The window type is set before show(), so the window is added with that type.
        if(data.systemWindow)
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();

        if(data.positiveLongClickListener!=null) {
            data.positiveLongClickListener.dialog = dialog;
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnLongClickListener(data.positiveLongClickListener);
        }
        if(data.negativeLongClickListener!=null) {
            data.negativeLongClickListener.dialog = dialog;
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnLongClickListener(data.negativeLongClickListener);
        }
        if(data.neutralLongClickListener!=null) {
            data.neutralLongClickListener.dialog = dialog;
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnLongClickListener(data.neutralLongClickListener);
        }
        return dialog;
    }

    /**
     * Defaults are: not cancelable, a single positive button labelled with the platform yes
     * string, the app icon, and the AppCompat alert theme.
     */
    public static class Data{
        public CharSequence title, message;
        public View customView;
        public boolean cancelable;
        // 1: only the positive button
        public byte buttonMode = 1;
        public boolean systemWindow = false;
        public int positiveText = android.R.string.yes;
        public int negativeText = android.R.string.no;
        public int neutralText = android.R.string.cancel;
        public int messageResId = 0;
        public int titleResId = 0;
        public int iconResId = R.drawable.icon;
        public int themeResId = R.style.Theme_AppCompat_Dialog_Alert;
        public DialogInterface.OnClickListener positiveListener,negativeListener,neutralListener;
        public OnLongClickListener positiveLongClickListener,negativeLongClickListener,neutralLongClickListener;
        public DialogInterface.OnDismissListener dismissListener;

    }

    /**
     * createDialog fills dialog before attaching the listener, so onLongClick can act on the
     * dialog that was shown.
     */
    public static abstract class OnLongClickListener<T extends Dialog> implements View.OnLongClickListener{
        public T dialog;
    }
}
