/*
 * A base class that runs the app under Robolectric against a fresh VcServer for each test, on the
 * port named by the http.proxyPort system property. failRequests swaps that server for one that
 * answers 500 to everything, and stopServer tears down Glide and both servers. The static helpers
 * drive the test thread: idleUntil and idleUntilThreadsEnd pump the main looper while polling,
 * post sends forms to the server as the app does, login seeds a user and LoginInfo, next follows a
 * started intent, and texts gathers visible text.
 */
package com.vc.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;
import java.util.function.BooleanSupplier;

import vcserver.VcServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app under Robolectric against the stand-in server on the proxy port. */
@RunWith(RobolectricTestRunner.class)
public abstract class Host {
    /**
     * Replaced by tests that restart it on the same port, so stopServer stops whichever instance
     * is current.
     */
    protected VcServer server;
    /**
     * Null unless failRequests ran.
     */
    private HttpServer failing;

    @Before
    public void startServer() throws IOException {
        server = new VcServer(Integer.getInteger("http.proxyPort"));
    }

    @After
    public void stopServer() {
        // Glide is torn down before the servers stop, so its state does not carry into the next
        // test.
        Glide.tearDown();
        server.stop();
        if (failing != null) {
            failing.stop(0);
        }
    }

    /** Puts a server that answers every request with an error status and no body in the stand-in's place. */
    protected void failRequests() throws IOException {
        server.stop();
        // Takes over the same port once the server is stopped; binding fails with an exception if
        // the port is still held.
        failing = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("http.proxyPort")), 0);
        failing.createContext("/", exchange -> {
            // A length of -1 sends the status with no body.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
    }

    /** The threads that run now. */
    public static Set<Thread> threads() {
        // A copy, so later threads do not change the snapshot.
        return new HashSet<>(Thread.getAllStackTraces().keySet());
    }

    /**
     * Runs the main looper until no plain thread started since then waits in a looper, as the screens'
     * request threads do (the framework's HandlerThreads aside).
     */
    public static void idleUntilThreadsEnd(Set<Thread> before) {
        // A thread counts as still running when it is new since before, is not a HandlerThread,
        // and has a Looper loop frame on its stack.
        idleUntil("the request threads to end", () -> Thread.getAllStackTraces().entrySet().stream().noneMatch(t ->
                !before.contains(t.getKey()) && !(t.getKey() instanceof android.os.HandlerThread)
                        && Arrays.stream(t.getValue()).anyMatch(f -> f.getClassName().equals("android.os.Looper")
                        && f.getMethodName().contains("loop"))));
    }

    /** Runs the main looper (and its clock) until the condition holds. */
    public static void idleUntil(String what, BooleanSupplier done) {
        // Every wait has a 15 second wall-clock limit, checked before each round.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // Each round runs due main-looper tasks and moves its clock 50 ms, so posted delays
            // and countdowns progress; the 5 ms sleep lets background threads run.
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A request to the server as the app sends it, through the proxy. */
    public static String post(String php, String form) throws IOException {
        // The host in the URL is reached through the proxy setting, which leads to the server on
        // the proxy port.
        HttpURLConnection c = (HttpURLConnection) new URL("http://203.0.113.10/vc/phpcode/" + php).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            // The \A delimiter makes next() return the whole body; an empty body throws
            // NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** Registers a user with that many C and stores LoginInfo as the login screen does; returns the user id. */
    public static String login(String phone, int cnum) throws IOException {
        String reply = post("userReg.php", "phone=" + phone + "&pwd=pw");
        // Pulls the digits of userid out of the reply; if the reply has no such field, the whole
        // reply is used as the id.
        String id = reply.replaceAll(".*\"userid\":\"(\\d+)\".*", "$1");
        post("cnumUpdate.php", "userid=" + id + "&updatenum=" + cnum);
        // commit writes synchronously, so the next activity built reads these values.
        RuntimeEnvironment.getApplication().getSharedPreferences("LoginInfo", Context.MODE_PRIVATE).edit()
                .putString("UserId", id).putString("UserName", "影迷" + id)
                .putString("UserImg", "http://203.0.113.10/uploadpic/head" + id + ".png")
                .putString("CNum", String.valueOf(cnum)).commit();
        return id;
    }

    /** Opens the screen that the activity started last, as Android would. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails when nothing was started or a different screen was started.
        assertTrue("expected " + type.getSimpleName() + " but got " + intent,
                intent != null && intent.getComponent().getClassName().equals(type.getName()));
        // Builds the screen with the started intent, so it sees the same extras the app passed.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The texts that the screen shows. */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    public static List<String> texts(android.app.Dialog dialog) {
        return texts(dialog.getWindow().getDecorView());
    }

    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // Skips hidden views and their whole subtrees, so only visible text counts.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are left out, so an empty label never matches.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
