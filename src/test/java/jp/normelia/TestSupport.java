package jp.normelia;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Helpers shared by the tests and the launcher (test code only). */
public final class TestSupport {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /** Runs the main looper (its clock too) until the condition holds; fails after 10 s. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    /** Waits, without running the main looper, until every request the app made has posted its reply there. */
    public static void awaitReplies() {
        long end = System.currentTimeMillis() + 10000;
        while (AppController.getHttpClient().dispatcher().runningCallsCount() > 0) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    /** Clears what the app and Picasso keep in static fields, as a new process would. */
    public static void resetStatics() throws Exception {
        setStatic(AppController.class, "userKey", null);
        setStatic(AppController.class, "userId", 0);
        setStatic(Picasso.class, "singleton", null);
        setStatic(butterknife.internal.DebouncingOnClickListener.class, "enabled", true);
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** POSTs form params (name, value, ...) to the server's path and returns its JSON reply. */
    public static JSONObject post(String baseUrl, String path, String... nameValues) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < nameValues.length; i += 2) form.add(nameValues[i], nameValues[i + 1]);
        Request request = new Request.Builder().url(baseUrl + path).post(form.build()).build();
        return new JSONObject(CLIENT.newCall(request).execute().body().string());
    }

    /** The texts a user sees under root: shown TextViews (an empty field shows its hint). */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() == 0 && view instanceof EditText) text = ((EditText) view).getHint();
            if (text != null && text.length() > 0) texts.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** Taps a row of a list, as a finger would. */
    public static void tap(View list, View row) {
        long time = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, row.getLeft() + 5, row.getTop() + 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, row.getLeft() + 5, row.getTop() + 5, 0));
        ShadowLooper.idleMainLooper();
    }

    /** The paths that serve's servers were asked for, in order. */
    public static final List<String> servedPaths = java.util.Collections.synchronizedList(new ArrayList<>());

    /** A server that gives this JSON body to every request, for replies the stand-in never makes. */
    public static HttpServer serve(String body) throws IOException {
        HttpServer fake = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        fake.createContext("/", exchange -> {
            servedPaths.add(exchange.getRequestURI().getPath());
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        fake.start();
        return fake;
    }

    /** The message of the dialog on top, or "" when none is showing. */
    public static String dialogText() {
        Dialog dialog = shownDialog();
        TextView message = dialog == null ? null : (TextView) dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    /** Clicks a button of the alert dialog on top and runs what the click posted. */
    public static void clickDialogButton(int which) {
        ((android.support.v7.app.AlertDialog) shownDialog()).getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The dialog on top, if one is showing. */
    public static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }
}
