/*
 * Stand-in for the app's backend, which can't be had; the README names it.
 * Surefire registers this listener; it starts the stub server (outside Robolectric's sandbox) before any test runs.
 */
package stubserver;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class StubServerListener extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        StubServer.start();
    }
}
