/*
 * Checks that SphRequest reports every outcome through its listener: a JSON reply reaches
 * onSuccess, and each kind of failure reaches onError with its own code and message. `request`
 * clears the shared outcome, sends a request with empty params, and waits until a callback has
 * filled it in. The failures covered are an unreachable port, an HTTP 404, a non-JSON body, and no
 * active network.
 */
package jp.normelia;

import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpServer;

import java.util.HashMap;

import jp.normelia.common.http.SphListener;
import jp.normelia.common.http.SphRequest;

import net.appinstant.deai_chat_talk.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SphRequestTest extends AppTestBase {
    private String outcome;

    private String request(String url) {
        outcome = null;
        // Success is recorded as "ok" plus the reply's status; an error as its code plus its
        // message.
        SphRequest.create(app, url, new HashMap<>(), new SphListener() {
            @Override
            public void onSuccess(JSONObject reply) {
                outcome = "ok " + reply.optInt("status");
            }

            @Override
            public void onError(int code, String message) {
                outcome = code + " " + message;
            }
        });
        TestSupport.await(() -> outcome != null);
        return outcome;
    }

    @Test
    public void eachFailureEndsInOnErrorWithACodeAndMessage() throws Exception {
        // the setting sends every host to the server; unset, the url goes out as it is
        assertEquals("ok 0", request("https://reports.example/App/ErrorReport"));
        System.clearProperty("sph.server");
        assertEquals("ok 0", request(server.url() + "/App/ErrorReport"));
        assertEquals(SphRequest.ERROR_CONNECT + " " + app.getString(R.string.http_connect_error),
                request("http://127.0.0.1:9/App/ErrorReport"));
        // For an HTTP error, the code passed on is the HTTP status itself.
        assertEquals("404 " + app.getString(R.string.http_status_error, 404), request(server.url() + "/App/Nothing"));

        // An HTML body cannot be parsed, so the request ends with ERROR_JSON.
        HttpServer fake = TestSupport.serve("<html>maintenance</html>");
        assertEquals(SphRequest.ERROR_JSON + " " + app.getString(R.string.http_json_error),
                request("http://127.0.0.1:" + fake.getAddress().getPort() + "/App/Signin"));
        fake.stop(0);

        // With no active network, the request fails with ERROR_NO_NETWORK even though the server
        // is running.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals(SphRequest.ERROR_NO_NETWORK + " " + app.getString(R.string.http_no_network),
                request(server.url() + "/App/ErrorReport"));
    }
}
