package jp.normelia.common.firebase;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.HashMap;
import java.util.Map;

import jp.normelia.AppController;
import jp.normelia.common.http.SphListenerEx;
import jp.normelia.common.http.SphRequest;

import org.json.JSONObject;

/**
 * Fetches the instance ID token on a worker thread, sends it to the server, records the outcome
 * and broadcasts "registrationComplete".
 */
public class RegistrationIntentService extends IntentService {

	public RegistrationIntentService() {
		super("ASNS RegIntentService");
	}

	private void sendTokenToServer(String token) {
		final String url = "https://settings-server.example/App/Setting/" + AppController.getUserKey() + "/SetToken";
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		SphRequest.create(getApplicationContext(), url, params, new SphListenerEx() {
			@Override
			public void onStatusOk(JSONObject response) {
				// Marked as sent only once the server has taken the token.
				PreferenceManager.getDefaultSharedPreferences(AppController.getInstance())
						.edit().putBoolean("sentTokenToServer", true).apply();
			}

			@Override
			public void onError(int code, String message) {
				PreferenceManager.getDefaultSharedPreferences(AppController.getInstance())
						.edit().putBoolean("sentTokenToServer", false).apply();
			}
		});
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		try {
			// InstanceID tokenの取得、更新
			synchronized("ASNS RegIntentService") {
				String token = FirebaseInstanceId.getInstance().getToken();
				if (token != null) {
					// サーバー登録: the reply records whether the server took it.
					sendTokenToServer(token);
				} else {
					sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
				}
			}
		} catch (Exception e) {
			// Any exception leaves the token marked as not sent.
			sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
		}

		// Sent on success and on failure alike, before the server's reply, so "sentTokenToServer"
		// tells the result only once that reply has come.
		Intent registrationComplete = new Intent("registrationComplete");
		LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
	}
}
