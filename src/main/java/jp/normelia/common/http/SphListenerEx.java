package jp.normelia.common.http;

import org.json.JSONObject;

/**
 * Splits a reply by its "status": 0 goes to onStatusOk, any other value (or none) to
 * onStatusError, which hands on to onError unless overridden.
 */
public abstract class SphListenerEx extends SphListener {

	@Override
	public void onSuccess(JSONObject reply) {
		int status = reply.optInt("status", -1);
		if (status == 0) {
			onStatusOk(reply);
		} else {
			onStatusError(status, reply.optString("message", ""));
		}
	}

	public abstract void onStatusOk(JSONObject reply);

	public void onStatusError(int status, String message) {
		onError(status, message);
	}
}
