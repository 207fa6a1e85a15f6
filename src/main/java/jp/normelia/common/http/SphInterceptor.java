package jp.normelia.common.http;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The setting that points the app at another server: when the system property "sph.server" holds
 * a base URL (e.g. http://127.0.0.1:8080), every request goes there with its path and query kept.
 * Unset, requests go out untouched.
 */
public class SphInterceptor implements Interceptor {

	@Override
	public Response intercept(Chain chain) throws IOException {
		Request request = chain.request();
		HttpUrl server = HttpUrl.parse(System.getProperty("sph.server", ""));
		if (server != null) {
			HttpUrl url = request.url().newBuilder()
					.scheme(server.scheme())
					.host(server.host())
					.port(server.port())
					.build();
			request = request.newBuilder().url(url).build();
		}
		return chain.proceed(request);
	}
}
