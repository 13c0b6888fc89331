package com.quatelix.ghostparty.en;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.syvifen.account.AccountRequests;
import com.syvifen.account.AccountUtils;
import com.syvifen.account.Country;
import com.syvifen.account.YHSDKAccount;
import com.syvifen.account.activity.LoginActivity;
import com.syvifen.account.activity.UserAgreementActivity;
import com.unity3d.player.UnityPlayer;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import gameserver.GameServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays the hosts' part for the start and the tests: runs the stand-in server with the config
 * setting pointed at it, makes Unity's calls into MainActivity, and, as Android would, launches
 * each activity the app starts. Intents without a class (the sign-in screens) are kept in
 * signIns for the caller to answer.
 */
public class Host {
    public static final String KEY = "stand-in-app-key";

    public final GameServer server;
    public final MainActivity main;
    public final List<Activity> screens = new ArrayList<Activity>();
    /** The activities shown, bottom first, as the system keeps its back stack. */
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
    public final List<Intent> signIns = new ArrayList<Intent>();
    public boolean print;

    public Host() throws Exception {
        reset();
        AccessToken.setCurrentAccessToken(null);
        UnityPlayer.messages.clear();
        server = new GameServer(KEY);
        AccountRequests.configUrl = server.configUrl();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        stack.add(controller);
        main = controller.get();
    }

    /** The next start of the app: the SDK's statics are new, its saved preferences stay. */
    public void restart() {
        reset();
        init();
    }

    static void reset() {
        // the SDK keeps its state in statics, which outlive one Robolectric test
        YHSDKAccount.mYHSDKAccountInstance = null;
        YHSDKAccount.mYHSDKAccount = null;
        YHSDKAccount.mActivity = null;
        AccountRequests.appInfoCallback = null;
        AccountRequests.loginCallback = null;
        AccountRequests.loginCodeCallback = null;
        AccountRequests.bindCallback = null;
        AccountUtils.currentActivity = null;
        AccountUtils.loading = false;
        Country.allCountries = null;
        Crouton.cancelAllCroutons();
    }

    /** InitYHSDK as Unity calls it, then waits for the config, languages and countries. */
    public void init() {
        main.InitYHSDK(KEY, "1001", "Online", "GameManager", "OnAccountResult");
        await(() -> Country.allCountries != null && !Country.allCountries.isEmpty()
                && main.getPreferences(0).getInt("LOCAL_LANGUAGES_VERSION", 0) == server.languagesVersion
                && YHSDKAccount.getAccountInstance().languagesJson != null
                && YHSDKAccount.getAccountInstance().languagesJson.has("en"));
    }

    /** Runs the main thread's tasks and launches started activities until the condition holds. */
    public void await(BooleanSupplier condition) {
        await(condition, 30000);
    }

    public void await(BooleanSupplier condition, long millis) {
        long deadline = System.currentTimeMillis() + millis;
        while (true) {
            pump();
            if (condition.getAsBoolean()) {
                pump();
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out; screens: " + screens + ", Unity got: " + UnityPlayer.messages);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public void pump() {
        shadowOf(Looper.getMainLooper()).idle();
        // a finished screen goes away and the one beneath it comes back
        for (int i = stack.size() - 1; i > 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                boolean top = i == stack.size() - 1;
                stack.remove(i).pause().stop().destroy();
                if (top) {
                    stack.get(stack.size() - 1).resume();
                }
            }
        }
        // Robolectric hands the started intents back newest first; Android starts them in order
        List<Intent> started = new ArrayList<Intent>();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            started.add(0, intent);
        }
        for (Intent next : started) {
            if (next.getComponent() == null) {
                signIns.add(next);
                continue;
            }
            try {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                stack.get(stack.size() - 1).pause();
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next).setup();
                stack.add(controller);
                screens.add(controller.get());
                if (print) {
                    System.out.println("screen opened: " + type.getSimpleName());
                }
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!started.isEmpty()) {
            pump();
        }
    }

    /** Waits for an open (not finishing) screen of this type and returns the newest. */
    public <T extends Activity> T screen(Class<T> type) {
        await(() -> open(type) != null);
        return open(type);
    }

    public <T extends Activity> T open(Class<T> type) {
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (type.isInstance(screens.get(i)) && !screens.get(i).isFinishing()) {
                return type.cast(screens.get(i));
            }
        }
        return null;
    }

    public static View view(Activity activity, String name) {
        return activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    public static String text(Activity activity, String name) {
        return ((TextView) view(activity, name)).getText().toString();
    }

    public void click(Activity activity, String name) {
        view(activity, name).performClick();
        pump();
    }

    /** Login from the login screen as a guest, agreeing to the user agreement. */
    public void loginAsGuest() {
        main.Login();
        click(screen(LoginActivity.class), "BtnOtherLogin1");
        click(screen(UserAgreementActivity.class), "BtnAgree");
        await(() -> main.IsLogin() && open(LoginActivity.class) == null && AccountUtils.currentActivity == null);
    }

    public String lastMessage() {
        synchronized (UnityPlayer.messages) {
            return UnityPlayer.messages.isEmpty() ? "" : UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
        }
    }
}
