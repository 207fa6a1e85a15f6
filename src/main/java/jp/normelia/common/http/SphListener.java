package jp.normelia.common.http;

import android.util.Log;

import org.json.JSONObject;

/**
 * Callbacks of SphRequest, both run on the main thread: onSuccess with the parsed JSON reply,
 * onError with a code and a readable message when no JSON reply could be had.
 */
public abstract class SphListener {

	public abstract void onSuccess(JSONObject reply);

	public void onError(int code, String message) {
		Log.w("SPH", "request failed (" + code + "): " + message);
	}
}
