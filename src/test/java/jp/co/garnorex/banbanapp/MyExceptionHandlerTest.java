/*
 * Checks MyExceptionHandler, which becomes the default uncaught-exception handler and forwards
 * each crash to the handler that was default before it. Each test installs a lambda that records
 * every throwable it receives, so forwarding shows up in reachedPrevious. The After method puts
 * back the handler found when the test instance was built, so no later test inherits a test lambda
 * as the default.
 */
package jp.co.garnorex.banbanapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyExceptionHandlerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Captured when the test instance is constructed, before any test changes the default.
     */
    private final Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
    private final List<Throwable> reachedPrevious = new ArrayList<>();
    private final Thread.UncaughtExceptionHandler previous = (t, e) -> reachedPrevious.add(e);

    @After
    public void restoreDefaultHandler() {
        Thread.setDefaultUncaughtExceptionHandler(original);
    }

    @Test
    public void crashStopsAllMusicOnceAndReachesPreviousHandlerUntilDisposed() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler(previous);
        MyExceptionHandler handler = MyExceptionHandler.setDefaultUncaughtExceptionHandler(app);
        RuntimeException crash = new RuntimeException();
        // Two crashes on two separate threads must both reach the previous handler. Yet only one
        // STOP_ALL_BGM service start is queued across both crashes.
        for (int i = 0; i < 2; i++) {
            Thread thread = new Thread(() -> {
                throw crash;
            });
            thread.start();
            // Joining makes sure the handler has run on that thread before the assertions read its
            // effects.
            thread.join();
        }
        assertEquals(List.of(crash, crash), reachedPrevious);
        assertEquals("jp.co.garnorex.banbanapp.action.STOP_ALL_BGM",
                shadowOf(app).getNextStartedService().getAction());
        assertNull(shadowOf(app).getNextStartedService());

        // Disposing puts the previous handler back as the default.
        handler.dispose();
        assertSame(previous, Thread.getDefaultUncaughtExceptionHandler());
    }

    @Test
    public void crashReachingADisposedHandlerStillReachesThePreviousOne() {
        Thread.setDefaultUncaughtExceptionHandler(previous);
        MyExceptionHandler disposed = MyExceptionHandler.setDefaultUncaughtExceptionHandler(app);
        disposed.dispose();
        RuntimeException crash = new RuntimeException();
        // A disposed handler called directly still passes the crash to the previous handler, and
        // the call then ends in a NullPointerException.
        assertThrows(NullPointerException.class,
                () -> disposed.uncaughtException(Thread.currentThread(), crash));
        assertEquals(List.of(crash), reachedPrevious);
    }
}
