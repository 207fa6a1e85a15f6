package jp.normelia;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import appserver.AppServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Starts the server stand-in once, points the app at it, and resets static state after each test. */
public abstract class AppTestBase {
    protected static AppServer server;
    protected Application app;

    @Before
    public void pointAppAtServer() throws Exception {
        if (server == null) server = AppServer.start(0);
        System.setProperty("sph.server", server.url());
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void resetStatics() throws Exception {
        TestSupport.resetStatics();
    }

    protected JSONObject post(String path, String... nameValues) throws Exception {
        return TestSupport.post(server.url(), path, nameValues);
    }

    /** A user made through the server's own paths, with a profile; returns {userKey, uid}. */
    protected String[] user(String device, String nickname, String gender, int pref, String birthday) throws Exception {
        JSONObject signIn = post("/App/Signin", "uu", device, "vc", "1", "vn", "1.0");
        String key = signIn.getString("userKey");
        JSONObject set = post("/App/MyProfile/" + key + "/set", "nickname", nickname, "gender", gender,
                "birthday", birthday, "prefecture", String.valueOf(pref), "city", String.valueOf(pref * 1000 + 1),
                "intro", "よろしくお願いします", "code", "");
        assertEquals(set.toString(), 0, set.getInt("status"));
        return new String[]{key, signIn.getString("uid")};
    }

    /** Signs the app in as this user, as SplashScreenActivity does. */
    protected void signInAs(String[] user) {
        AppController.setUserKey(user[0]);
        AppController.setUserId(Integer.valueOf(user[1]));
    }

    /** Waits for the activity that the app starts next and returns its intent. */
    protected Intent awaitStarted(Class<? extends Activity> type) {
        TestSupport.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
