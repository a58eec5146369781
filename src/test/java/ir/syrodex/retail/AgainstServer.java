package ir.syrodex.retail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import shopserver.ShopServer;

/** Each test runs against a fresh shop server stand-in on localhost:8443. */
@RunWith(RobolectricTestRunner.class)
public abstract class AgainstServer {

    ShopServer server;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private PrintStream console;

    @Before
    public void startServer() throws Exception {
        console = System.out;
        System.setOut(new PrintStream(new TeeOutputStream(console, output), true, "UTF-8"));
        server = ShopServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
        System.setOut(console);
    }

    /** The last thing the server printed after "[sms] to PHONE: ...", as a tester reads it. */
    String lastSms(String phone) {
        Matcher sms = Pattern.compile("\\[sms\\] to " + phone + ": [^0-9]*([0-9]+)").matcher(new String(output.toByteArray(), StandardCharsets.UTF_8));
        String last = null;
        while (sms.find())
            last = sms.group(1);
        return last;
    }

    /** Waits, without running the app's main looper, until the server has answered a route so many times. */
    void awaitAnswers(String route, int times) throws InterruptedException {
        for (int i = 0; i < 150 && new String(output.toByteArray(), StandardCharsets.UTF_8).split(" " + route + " -> ", -1).length <= times; i++)
            Thread.sleep(100);
    }

    private static class TeeOutputStream extends OutputStream {
        private final OutputStream first, second;

        TeeOutputStream(OutputStream first, OutputStream second) {
            this.first = first;
            this.second = second;
        }

        @Override
        public synchronized void write(int b) throws IOException {
            first.write(b);
            second.write(b);
        }
    }
}
