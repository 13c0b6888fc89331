/*
 * Shared base for the account screens: it sets up a fullscreen, notch-aware window, keeps each
 * live instance in the account manager's activity stack from create to destroy, re-scales on
 * configuration changes and checks for Google Play services on every resume. Subclasses must call
 * super.onCreate before setContentView, because the no-title feature is requested here. They must
 * call super.onConfigurationChanged before initLayout, so the scale factor is recomputed before it
 * is applied. On stop, the manager is asked to close its activities if the app has gone to the
 * background.
 */
package com.syvifen.account.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.syvifen.account.AccountManager;
import com.syvifen.account.AccountUtils;
import com.syvifen.account.ExitOnFinishListener;
import com.syvifen.account.YHSDKAccount;

import java.util.ArrayList;

public class BaseActivity extends Activity {

    /**
     * Hides the status and navigation bars in sticky immersive mode and sets the matching window
     * flags; on versions below KitKat nothing changes. Passing the same value as flags and mask to
     * setFlags turns on exactly these bits and leaves all others alone.
     */
    public final void applyImmersiveMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            int windowFlags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION | WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setFlags(windowFlags, windowFlags);
        }
    }

    /**
     * Scales the given root view uniformly by the account manager's scaleFactor around its default
     * centre pivot; if reading the factor throws, the trace is printed and the view keeps its
     * current scale.
     */
    public void initLayout(View v) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        try {
            float scaleFactor = YHSDKAccount.getAccountInstance().scaleFactor;
            v.setScaleX(scaleFactor);
            v.setScaleY(scaleFactor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        YHSDKAccount.getAccountInstance().initScale(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // On Pie and later the title bar is dropped and content may extend into the short-edge
        // display cutout; this runs before super.onCreate and any setContentView, since window
        // features must be requested before content is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
            int uiFlags = getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            getWindow().getDecorView().setSystemUiVisibility(uiFlags);
        }
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            // Permits all operations under the thread policy, so disk or network work done on this
            // thread is not reported by StrictMode.
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        }
        YHSDKAccount.getAccountInstance().addActivity(this);
        applyImmersiveMode();
        getWindow().setType(WindowManager.LayoutParams.TYPE_BASE_APPLICATION);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AccountManager mgr = YHSDKAccount.getAccountInstance();
        ArrayList<Activity> activityStack = mgr.activityStack;
        if (null != activityStack && activityStack.size() > 0) {
            mgr.activityStack.remove(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Class.forName throws when the Play services library is absent, which lands in the
            // catch and skips the check; otherwise any result other than SUCCESS shows the
            // missing-Play dialog.
            Class.forName("com.google.android.gms.common.GoogleApiAvailability");
            GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
            int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(this);
            if (resultCode != ConnectionResult.SUCCESS) {
                Activity activity = YHSDKAccount.getInstance().getContext();
                String text = AccountUtils.getLocalizedString("yh_dialog_content_not_exist_google_play");
                YHSDKAccount.getAccountInstance().showDialog(text, null, null, "", new ExitOnFinishListener(this, activity));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        YHSDKAccount.getAccountInstance().closeActivitiesIfBackground();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Re-applied on each focus gain, so the bars are hidden again after another window
            // such as a dialog held focus.
            applyImmersiveMode();
        }
    }
}
