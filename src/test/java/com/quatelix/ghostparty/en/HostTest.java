package com.quatelix.ghostparty.en;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each test gets a new Host: the stand-in server and MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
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
