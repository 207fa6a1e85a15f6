/*
 * Builds a POST body from the params, plus the files if any are given, and queues it on the client
 * that AppController returns. The outcome is posted to the main looper as a listener call:
 * onSuccess with the parsed JSON, or onError with either an HTTP status or one of the 9xx codes
 * below. The no-network check runs before any body is built, so such a request never reaches the
 * client. The Handler is bound to the main looper and not to the caller's looper, which is why the
 * caller's thread does not matter.
 */
package jp.normelia.common.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import jp.normelia.AppController;

import net.appinstant.deai_chat_talk.R;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POSTs params (multipart when files are given) through the shared client and hands the JSON reply
 * to the listener on the main thread. Callers may be on any thread.
 */
public class SphRequest {
	/**
	 * Codes of 900 and above are the app's own. HTTP statuses also reach onError as codes: a 404
	 * reply, for example, arrives as code 404 with the formatted status message.
	 */
	public static final int ERROR_NO_NETWORK = 900;
	public static final int ERROR_CONNECT = 901;
	public static final int ERROR_JSON = 910;

	/**
	 * With no files the body is always a url-encoded form.
	 */
	public static void create(Context context, String url, Map<String, String> params, SphListener listener) {
		create(context, url, params, null, listener);
	}

	public static void create(Context context, String url, Map<String, String> params, Map<String, File> files,
							  final SphListener listener) {
		// The strings are read later, on OkHttp's callback thread. The application context is kept
		// for that, so the caller's context is not held by the callback.
		final Context appContext = context.getApplicationContext();
		final Handler handler = new Handler(Looper.getMainLooper());

		if (!AppController.isNetworkAvailable()) {
			postError(handler, listener, ERROR_NO_NETWORK, appContext.getString(R.string.http_no_network));
			return;
		}

		RequestBody body;
		// An empty files map counts as no files. Multipart is used only when at least one file is
		// given.
		if (files == null || files.isEmpty()) {
			FormBody.Builder form = new FormBody.Builder();
			for (Map.Entry<String, String> e : params.entrySet()) {
				// A null value is left out, as a form has no way to send it.
				if (e.getValue() != null) form.add(e.getKey(), e.getValue());
			}
			body = form.build();
		} else {
			MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (e.getValue() != null) multipart.addFormDataPart(e.getKey(), e.getValue());
			}
			for (Map.Entry<String, File> e : files.entrySet()) {
				// Each file is sent under its map key, with the file's own name as the filename
				// and the type image/jpeg, whatever its real content is.
				multipart.addFormDataPart(e.getKey(), e.getValue().getName(),
						RequestBody.create(MediaType.parse("image/jpeg"), e.getValue()));
			}
			body = multipart.build();
		}

		Request request = new Request.Builder().url(url).post(body).build();
		AppController.getHttpClient().newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				postError(handler, listener, ERROR_CONNECT, appContext.getString(R.string.http_connect_error));
			}

			@Override
			public void onResponse(Call call, Response response) {
				try {
					// For a non-2xx status the body is never read. The listener gets the status
					// code and a message built from it.
					if (!response.isSuccessful()) {
						postError(handler, listener, response.code(),
								appContext.getString(R.string.http_status_error, response.code()));
						return;
					}
					// The body is read and parsed here, on the callback thread. Only the finished
					// JSONObject is handed over to the main thread.
					final JSONObject json = new JSONObject(response.body().string());
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onSuccess(json);
						}
					});
				} catch (IOException e) {
					postError(handler, listener, ERROR_CONNECT, appContext.getString(R.string.http_connect_error));
				} catch (JSONException e) {
					postError(handler, listener, ERROR_JSON, appContext.getString(R.string.http_json_error));
				} finally {
					// Closing in finally releases the response on every path, including the early
					// return for a bad status.
					response.close();
				}
			}
		});
	}

	private static void postError(Handler handler, final SphListener listener, final int code, final String message) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onError(code, message);
			}
		});
	}
}
