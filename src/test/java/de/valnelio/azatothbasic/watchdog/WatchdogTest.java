/*
 * Checks that Watchdog drops a watchable whose isRunning turns false and one whose isRunning
 * throws, tells a registered listener about each, and logs the throwing one by its identifier.
 * Test watchables run a check action on every isRunning call and then count the call, so a
 * throwing check ends the call before anything is counted. System.out is redirected before the
 * test log is activated so the log line can be read back, and LoggerFactory.waitForAllTasks is
 * awaited before it is.
 */
package de.valnelio.azatothbasic.watchdog;

import de.valnelio.azatothbasic.log.LoggerFactory;
import de.valnelio.azatothbasic.log.Logging;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Assert;
import org.junit.Test;

/**
 * The watchdog drops a watchable that stops running and one that throws, tells its listener, and
 * names the throwing one in its log.
 */
public class WatchdogTest {

    /**
     * isRunning answers true while the incremented count is at most runningChecks; with
     * runningChecks 2, calls 1 and 2 answer true and call 3 answers false. waitForCleanup does
     * nothing.
     */
    private static Watchable watchable(String identifier, Runnable check, AtomicInteger checks, int runningChecks) {
        return new Watchable() {
            @Override
            public boolean isRunning() {
                check.run();
                return checks.incrementAndGet() <= runningChecks;
            }

            @Override
            public String getIdentifier() {
                return identifier;
            }

            @Override
            public void waitForCleanup() {
            }
        };
    }

    @Test(timeout = 60000)
    public void stoppedAndThrowingWatchablesAreDroppedAndReported() throws Exception {
        PrintStream console = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true, "UTF-8"));
        try {
            Logging.activateTestLog();
            List<Watchable> stopped = new CopyOnWriteArrayList<>();
            // The listener may be called from a thread other than the test thread while the test
            // polls the list, hence the concurrent list.
            Watchdog.addListener(stopped::add);
            AtomicInteger checks = new AtomicInteger();
            Watchable ending = watchable("ending", () -> { }, checks, 2);
            Watchable throwing = watchable("throwing", () -> {
                throw new IllegalStateException("broken");
            }, new AtomicInteger(), 0);

            Watchdog.addWatchable(ending);
            Watchdog.addWatchable(throwing);
            // Polls until both watchables are reported; the test timeout bounds the wait.
            while (stopped.size() < 2) {
                Thread.sleep(50);
            }
            // Waits for queued log tasks so the captured output holds the message before it is
            // checked.
            LoggerFactory.waitForAllTasks();

            Assert.assertTrue(stopped.contains(ending) && stopped.contains(throwing));
            // At least three checks: two that answer running and the third that answers stopped.
            Assert.assertTrue(checks.get() >= 3);
            Assert.assertTrue(captured.toString("UTF-8").contains("Watchable throwing threw an exception"));
        } finally {
            System.setOut(console);
        }
    }
}
