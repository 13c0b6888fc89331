package com.quatelix.ghostparty.en;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/**
 * Each test gets a new Host: the stand-in server and MainActivity. LooperMode LEGACY lets the
 * SDK's toast runnables return from Looper.loop() on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.LEGACY)
public abstract class HostTest {
    Host host;

    @Before
    public void startHost() throws Exception {
        host = new Host();
    }

    @After
    public void stopHost() throws Exception {
        host.server.server.shutdown();
    }
}
