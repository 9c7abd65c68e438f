/*
 * Gives tests a controllable device and network. startServer routes every AsyncTask from
 * Robolectric's paused executor to real threads while counting them. installApp adds packages to
 * the shadow package manager. settle alternates between waiting for that count to reach zero and
 * draining the main looper. Only tasks sent through the overridden executor are counted, so
 * startServer must run first for settle to wait on anything.
 */
package com.talnora.sdkdata;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.talnora.assist.AssistServer;
import com.talnora.sdkdata.constants.Constant;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * What the device and the network do around the library under Robolectric, for tests and the
 * example.
 */
public class TestHost {
    private static final ExecutorService threads = Executors.newCachedThreadPool();
    /**
     * Tasks started and not yet finished; decremented in finally, so a task that throws still lets
     * settle end.
     */
    private static final AtomicInteger running = new AtomicInteger();

    /**
     * Starts the stand-in assist server, points the library at it and counts the background
     * requests, which still run on their own threads.
     */
    public static AssistServer startServer() throws Exception {
        // doInBackground then runs on a pool thread, while results posted to the main looper still
        // wait for settle's idle.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            running.incrementAndGet();
            threads.execute(() -> {
                try {
                    task.run();
                } finally {
                    running.decrementAndGet();
                }
            });
        });
        AssistServer server = new AssistServer();
        // A static, so every later request in the JVM goes to this server.
        Constant.ASSIST_URL = server.url();
        return server;
    }

    public static void installApp(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Waits for the background requests, then runs what they posted to the main thread, until
     * nothing is left.
     */
    public static void settle() throws InterruptedException {
        // At most 10 rounds of up to 1000 sleeps of 10 ms. It returns without error if tasks are
        // still running after that.
        for (int round = 0; round < 10; round++) {
            for (int i = 0; i < 1000 && running.get() > 0; i++)
                Thread.sleep(10);
            // Posted callbacks may start new tasks, hence another round when the count is not
            // zero.
            shadowOf(Looper.getMainLooper()).idle();
            if (running.get() == 0)
                return;
        }
    }
}
