package jp.normelia.common.http;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import org.apache.commons.lang.StringUtils;

/**
 * Loads an image url into a view with Picasso; the progress bar goes away when it ends either way.
 */
public class SphImageLoader {

	public static void loadImage(Context context, String url, final ImageView imageView, final ProgressBar progressBar) {
		if (StringUtils.isEmpty(url)) {
			progressBar.setVisibility(View.GONE);
			return;
		}
		Picasso.with(context).load(url).into(imageView, new Callback() {
			@Override
			public void onSuccess() {
				imageView.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onError() {
				progressBar.setVisibility(View.GONE);
			}
		});
	}
}
