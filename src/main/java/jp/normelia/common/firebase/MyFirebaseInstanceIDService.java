/*
 * Reacts to a refreshed Firebase instance ID token by posting it to the settings server, under the
 * current user key. On a successful reply it sets sentTokenToServer to true in the default shared
 * preferences. Only the success callback is handled here.
 */
package jp.normelia.common.firebase;

import android.preference.PreferenceManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.util.HashMap;
import java.util.Map;

import jp.normelia.AppController;
import jp.normelia.common.http.SphListener;
import jp.normelia.common.http.SphRequest;

import org.json.JSONObject;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

	private void sendTokenToServer(String token) {
		final String url = "https://settings-server.example/App/Setting/" + AppController.getUserKey() + "/SetToken";
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		SphRequest.create(getApplicationContext(), url, params, new SphListener() {
			@Override
			public void onSuccess(JSONObject response) {
				// プリファレンスへ保存
				PreferenceManager.getDefaultSharedPreferences(AppController.getInstance())
						.edit()
						.putBoolean("sentTokenToServer", true)
						.apply();
			}
		});
	}

	@Override
	public void onTokenRefresh() {
		// The token is read again here, because onTokenRefresh receives no argument.
		sendTokenToServer(FirebaseInstanceId.getInstance().getToken());
	}
}
