/*
 * Handles Android runtime permissions. requestPermissions returns true when the device is older
 * than Marshmallow or every permission is already held. Otherwise it returns false, and either
 * asks the system for the missing permissions or, when any of them needs a rationale, shows a
 * dialog that leads to the app's settings page. After a system request, the outcome arrives later
 * through the activity's permission-result callback.
 */
package jp.normelia.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;

// runtime permission for 23
public class SpPermission
{
    // request permission
    static public Boolean requestPermissions(Activity activity, String[] permissions, Integer reqCode, Integer message) {
        // Runtime permission
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
            ArrayList<String> ungranted = new ArrayList<>();
            for( String p : permissions ) {
                // check out
                int rc = ContextCompat.checkSelfPermission(activity, p);
                // is need dialog?
                if( rc != PackageManager.PERMISSION_GRANTED ) {
                    ungranted.add(p);
                }
            }
            // Only the ungranted permissions are requested, under reqCode, so the result callback
            // can tell this request apart.
            if( ungranted.size() > 0 ) {
                // check necessity
                Integer rationaleCount = 0;
                for (String p : ungranted) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, p)) {
                        rationaleCount++;
                    }
                }
                // If even one permission needs a rationale, the dialog is shown instead of the
                // system prompt, and nothing is requested.
                if (rationaleCount > 0) {
                    // show permission dialog
                    showPermissionDialog(activity, message);
                } else {
                    ActivityCompat.requestPermissions(activity,
                            ungranted.toArray(new String[ungranted.size()]), reqCode);
                }
                return false;
            }
        }

        return true;
    }

    // show permission dialog
    static public void showPermissionDialog(final Activity activity, final Integer message) {
        // A null or non-positive resource id shows nothing, so requestPermissions then returns
        // false with no prompt at all.
        if(message != null && message > 0) {
            new AlertDialog.Builder(activity)
                    .setTitle("パーミッション取得エラー")
                    .setMessage(activity.getString(message))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 設定画面へ遷移
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // The package URI opens this app's own details screen, where
                            // permissions can be granted by hand.
                            Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                            intent.setData(uri);
                            activity.startActivity(intent);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .create()
                    .show();
        }
    }
}
