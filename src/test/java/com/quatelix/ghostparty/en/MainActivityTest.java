package com.quatelix.ghostparty.en;

import static org.junit.Assert.assertNotNull;

import com.syvifen.account.YHSDKAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.LEGACY)
public class MainActivityTest {

    @Test
    public void initYHSDKRegistersTheApp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.InitYHSDK("key", "1", "Online", "Account", "OnResult");
        assertNotNull(YHSDKAccount.getInstance());
    }
}
