/*
 * Static helpers: two toasts, one taking a string resource id and one taking text, both shown
 * briefly at the centre of the screen, and an error reporter that sends the current user key and a
 * message as parameters to the report endpoint.
 */
package jp.normelia.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import jp.normelia.AppController;
import jp.normelia.common.http.SphListener;
import jp.normelia.common.http.SphRequest;

import org.json.JSONObject;

public class CommonUtil
{
    // show toast message
    public static void showToast(Context target, int resId) {
        Toast tx = Toast.makeText(target, resId, Toast.LENGTH_SHORT);
        tx.setGravity(Gravity.CENTER, 0, 0);
        tx.show();
    }

    // show toast message
    public static void showToast(Context target, String txt) {
        Toast tx = Toast.makeText(target, txt, Toast.LENGTH_SHORT);
        tx.setGravity(Gravity.CENTER, 0, 0);
        tx.show();
    }

    // send error to server
    public static void sendErrorReport(String msg) {
        Map<String,String> param = new HashMap<>();
        param.put("uk", AppController.getUserKey());
        param.put("message", msg);
        // The listener's success callback is empty, so the report is fire-and-forget and the
        // caller learns nothing of its outcome.
        SphRequest.create(AppController.getInstance(),
                "https://reports.example/App/ErrorReport",
                param,
                new SphListener() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        // do nothing
                    }
                }
        );
    }
}
