/*
 * Keeps tests in step with two clocks: the Robolectric main looper, whose time moves only through
 * idle, and the executor threads, which run in real time. until therefore alternates 100 ms of
 * looper time with 20 ms of real sleep. drain and drainSerial wait on latches that marker tasks
 * count down once they run behind earlier work.
 */
package com.belrorex.memospeed;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belrorex.memospeed.service.TaskExecutor;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Waits for the app's background tasks and main-thread posts. */
public final class Waits {
    /** Lets the main looper run what is due, moving its clock on by the given time. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper and waits until the condition holds, failing after 15 s. */
    public static void until(BooleanSupplier condition) {
        // A real-time deadline, since the looper clock moves only when idle is called.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle(100);
            sleep(20);
        }
    }

    /** Waits until both executors have run all that was queued, three rounds deep. */
    public static void drain() {
        // Three rounds, because tasks finished in one round, or the looper posts they leave, may
        // queue further tasks.
        for (int round = 0; round < 3; round++) {
            CountDownLatch done = new CountDownLatch(2);
            TaskExecutor.execute(done::countDown);
            TaskExecutor.executeSerial(done::countDown);
            await(done);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits until the serial executor has run all that was queued, three rounds deep; the main looper stays still. */
    public static void drainSerial() {
        for (int round = 0; round < 3; round++) {
            CountDownLatch done = new CountDownLatch(1);
            TaskExecutor.executeSerial(done::countDown);
            await(done);
        }
    }

    /** Waits for the latch, failing after 20 s. */
    public static void await(CountDownLatch latch) {
        try {
            // A timeout fails the test instead of hanging; an interrupt is rethrown unchecked so
            // that callers need no throws clause.
            assertTrue(latch.await(20, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
