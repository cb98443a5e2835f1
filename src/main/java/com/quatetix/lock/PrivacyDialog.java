/*
 * Shows a centred, untitled consent dialog sized to 90% of the screen width, whose text mixes
 * string resources with two tappable links. Agreeing stores a true flag under "_privacy_" through
 * PreData, reports true to the optional callback and closes the dialog; denying ends the whole
 * process.
 */
package com.quatetix.lock;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.quatetix.lock.utiles.PreData;

public class PrivacyDialog extends Dialog{
    private ExitDialog.IExitCallback callback=null;
    public PrivacyDialog(Context context) {
        super(context);
        this.setContentView(R.layout.dialog_privacy);
    }
    /**
     * Returns the dialog itself so the call can be chained; the click handler reads the field only
     * when tapped, so setting it after construction still takes effect.
     */
    public PrivacyDialog setCallback(ExitDialog.IExitCallback c){
        callback=c;
        return this;
    }
    @Override
    public void setContentView(int layoutResID) {
        // Window features must be requested before content is set, which is why this call comes
        // first in the override.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(layoutResID);
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        // For example, a 1080-pixel-wide display gives a 972-pixel-wide dialog.
        lp.width=(int)(getContext().getResources().getDisplayMetrics().widthPixels*0.9f);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);
        TextView content=(TextView)findViewById(R.id.content);
        content.setText(Html.fromHtml("<font color='#565760'>"+getContext().getString(R.string.privacy1)+"&nbsp;&nbsp;</font><font color='#1ea7ff'><a href=\"http://www.lockapp.example/index.php/2021/11/23/privacy-policy/\">"+getContext().getString(R.string.privacy)+"</a>&nbsp;&nbsp;</font><font color='#565760'>"+getContext().getString(R.string.privacy2)+"&nbsp;&nbsp;</font><font color='#1ea7ff'><a href=\"http://www.lockapp.example/index.php/2021/11/23/terms-of-use/\">"+getContext().getString(R.string.agreement)+"</a></font>"));
        content.setClickable(true);
        // Without a link movement method the anchors would render but taps would not open them.
        content.setMovementMethod(LinkMovementMethod.getInstance());
        findViewById(R.id.agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreData.putData(getContext(),"_privacy_",Boolean.TRUE);
                if(callback!=null){
                    callback.onExit(true);
                }
                PrivacyDialog.this.dismiss();
            }
        });
        findViewById(R.id.deny).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.exit(0);
                PrivacyDialog.this.dismiss();
            }
        });
    }
}
