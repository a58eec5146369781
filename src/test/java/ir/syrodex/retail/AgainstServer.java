package ir.syrodex.retail;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import shopserver.ShopServer;

/** Each test runs against a fresh shop server stand-in on localhost:8443. */
@RunWith(RobolectricTestRunner.class)
public abstract class AgainstServer {

    ShopServer server;

    @Before
    public void startServer() throws Exception {
        server = ShopServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
