/*
 * Shows a Crouton banner over the given activity after a login. The layout, its text and icon
 * views, and the channel icon are all resolved by resource name at runtime. The text and icon come
 * from the SDK's shared login state: the selected channel and the user details helper.
 */
package com.syvifen.account;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Crouton;

/**
 * Runnable that shows the login-success banner. It prepares a Looper if the thread lacks one, and
 * only then Looper.loop() at the end blocks that thread until the looper quits.
 */
public final class LoginSuccessToast implements Runnable {
    public final Activity activity;

    public void run() {
        String message;
        boolean prepared = Looper.myLooper() == null;
        if (prepared) {
            Looper.prepare();
        }

        int layoutId = activity.getResources().getIdentifier("yh_view_login_successful_toast", "layout", activity.getPackageName());
        View toastView = LayoutInflater.from(activity).inflate(layoutId, null);
        int memberChannel = YHSDKAccount.getAccountInstance().thirdPartyLogin.selectedChannel;
        String userName = YHSDKAccount.getAccountInstance().getUserInfoHelper().userName;
        String userId = YHSDKAccount.getAccountInstance().getUserInfoHelper().userId;
        // Channel 10 appends the user id straight after the name with no separator, e.g. name Ann
        // and id 42 give Ann42 followed by the tip. Other channels show only the name and the tip.
        if( memberChannel == 10 )
        {
            message = userName + userId + AccountUtils.getLocalizedString("yh_login_successful_tip_desc");
        }
        else
        {
            message = userName + AccountUtils.getLocalizedString("yh_login_successful_tip_desc");
        }

        ImageView userIcon = (ImageView) toastView.findViewById(activity.getResources().getIdentifier("ImgUserIcon", "id", activity.getPackageName()));
        // For channel 2 this looks up yh_account_other_login_icon_2. An id of 0 means there is no
        // such drawable, and the icon is then cleared with null.
        String iconResName = "yh_account_other_login_icon_" + memberChannel;
        // Icons are resolved from the SDK's static activity, while the layout and the banner use
        // this.activity.
        Activity context = YHSDKAccount.getInstance().getContext();
        int resId = context.getResources().getIdentifier(iconResName, "drawable", context.getPackageName());
        Drawable drawable = 0 != resId ? context.getDrawable(resId) : null;
        userIcon.setImageDrawable(drawable);
        ((TextView) toastView.findViewById(this.activity.getResources().getIdentifier("TxtContent", "id", this.activity.getPackageName()))).setText(message);
        Crouton.make(this.activity, toastView).show();
        if (prepared) {
            Looper.loop();
        }
    }

    public LoginSuccessToast(Activity activity) {
        this.activity = activity;
    }
}
