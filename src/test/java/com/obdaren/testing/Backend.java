package com.obdaren.testing;

import android.os.Looper;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;
import stubserver.Store;

import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared test helper: starts one stub backend per JVM (per Robolectric sandbox) and points the app
 * at it through the obdaren.main_url property, which JSONParser reads once when it is loaded. So
 * call Backend.server() (or any method here) before anything touches JSONParser: in a static block
 * or @BeforeClass of each test class (the sandbox, and so JSONParser, is shared by test classes).
 */
public final class Backend {

    private static StubServer server;

    private static final Queue<Runnable> heldTasks = new ConcurrentLinkedQueue<>();

    private Backend() {
    }

    public static synchronized StubServer server() {
        if (server == null) {
            try {
                server = new StubServer(0).start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            String url = server.baseUrl() + "/app/";
            System.setProperty("obdaren.main_url", url);
            try {
                Field f = Class.forName("com.obdaren.parser.JSONParser").getDeclaredField("MAIN_URL");
                f.setAccessible(true);
                if (!url.equals(f.get(null))) {
                    throw new IllegalStateException("JSONParser was loaded before Backend.server(): call it"
                            + " in a static block or @BeforeClass of every test class that uses the network");
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    public static Store store() {
        return server().store;
    }

    /** A new verified member with password "secret1" and a unique username starting with name. */
    public static Store.Member member(String name) {
        return server().createMember(name + server().store.nextId(), "secret1");
    }

    /** Logs m in on the server and returns the reply the app saves (MemberPreference.saveMember). */
    public static String login(Store.Member m) {
        return new Gson().toJson(server().memberWithTokens(m, null));
    }

    public static Store.Album album(Store.Member owner, String name) {
        return server().createAlbum(owner, name, "open", "auto");
    }

    public static Store.Photo photo(Store.Album album, String caption) {
        return server().addPhoto(album, caption, StubServer.png(0x3366cc, 8, 8));
    }

    /** Idles the main looper until condition holds; fails after 10 s. */
    public static void await(BooleanSupplier condition) {
        await("condition not met within 10 s", condition);
    }

    public static void await(String message, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail(message);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Holds the AsyncTasks started from now on until runHeldTasks(); drops any an earlier test left. */
    public static void holdTasks() {
        heldTasks.clear();
        ShadowPausedAsyncTask.overrideExecutor(heldTasks::add);
    }

    /**
     * Runs the held tasks' background parts on another thread and waits for them; later tasks run as
     * usual. The main looper stands still meanwhile, so a test sees what a task changed off the UI
     * thread before its onPostExecute. A background part that throws (which would crash the app)
     * fails the test.
     */
    public static void runHeldTasks() {
        ShadowPausedAsyncTask.overrideExecutor(null);
        AtomicReference<Throwable> thrown = new AtomicReference<>();
        Thread worker = new Thread(() -> {
            for (Runnable task; (task = heldTasks.poll()) != null; ) {
                try {
                    task.run();
                } catch (RuntimeException | Error e) {
                    thrown.compareAndSet(null, e);
                }
            }
        });
        worker.start();
        try {
            worker.join();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        if (thrown.get() != null) throw new AssertionError("a held task threw in the background", thrown.get());
    }
}
