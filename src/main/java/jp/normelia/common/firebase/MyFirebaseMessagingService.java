/*
 * Turns each incoming Firebase data message into a system notification that opens the splash
 * screen when tapped. The text comes from the "message" key of the data payload. The Light, Sound
 * and Vibe preferences decide which default effects are added, and each counts as true when unset.
 */
package jp.normelia.common.firebase;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import jp.normelia.SplashScreenActivity;

import net.appinstant.deai_chat_talk.R;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		String msg = remoteMessage.getData().get("message");
		showNotification(msg);
	}

	private void showNotification(String msg) {
		Intent intent = new Intent(this, SplashScreenActivity.class);
		// CLEAR_TOP with NEW_TASK reuses a splash screen already in the task by closing the
		// activities above it.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// FLAG_ONE_SHOT lets this pending intent be sent only once.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_ONE_SHOT);

		boolean light = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("Light", true);
		boolean sound = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("Sound", true);
		boolean vibe = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("Vibe", true);

		NotificationCompat.Builder notificationBuilder =
				new NotificationCompat.Builder(this)
						.setContentTitle("メッセージ")
						.setContentText(msg)
						.setAutoCancel(true)
						.setContentIntent(pendingIntent);

		// From API 21 on, both a large icon and a separate small icon are set. Older versions get
		// one small icon only.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// アイコンのオプション
			notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_gcmlist)).setSmallIcon(R.drawable.ic_gcmw);
		} else {
			// アイコンのオプション
			notificationBuilder.setSmallIcon(R.drawable.ic_gcm);
		}

		// 通知
		Notification noti = notificationBuilder.build();
		// 音
		if (sound){
			// Effects are OR-ed into defaults after build, so any mix works. For example, with
			// Sound on, Light off and Vibe on, defaults holds DEFAULT_SOUND | DEFAULT_VIBRATE.
			noti.defaults |= Notification.DEFAULT_SOUND;
		}
		// ランプ
		if (light){
			noti.defaults |= Notification.DEFAULT_LIGHTS;
		}
		// バイブ
		if (vibe){
			noti.defaults |= Notification.DEFAULT_VIBRATE;
		}

		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// The fixed id 0 makes each new message replace the previous notification instead of
		// stacking.
		notificationManager.notify(0, noti);
	}
}
