package jp.normelia;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import java.util.HashMap;
import java.util.Map;

import jp.normelia.common.firebase.RegistrationIntentService;
import jp.normelia.common.http.SphListener;
import jp.normelia.common.http.SphRequest;
import jp.normelia.utils.AdComm;
import jp.normelia.utils.CommonParams;
import jp.normelia.utils.SpCode;
import jp.normelia.utils.SpPermission;

import net.appinstant.deai_chat_talk.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SplashScreenActivity displays the splash screen and signs in to the server.
 * If the sign in succeeds, the next activity is started.
 */
public class SplashScreenActivity extends Activity {

    // Identify device
    private String deviceId;

    // Is the target device emulator.
    private boolean isEmulator;


    /**
     * The emulator flag must be set before resolveDeviceId runs, because fetchDeviceId branches on
     * it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        // Check whether the device is an emulator or not then set variable
        if (Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu")) {
            this.isEmulator = true;
        } else {
            this.isEmulator = false;
        }

        AdComm.initPartyTrack(getApplicationContext());

        // This runs after isEmulator is set. If no id can be obtained yet, sign-in is not
        // scheduled here.
        this.resolveDeviceId();
    }

    /**
     * On activity result method
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 1 continues to sign-in only on RESULT_OK. Any other result shows a type 0
        // alert, whose Yes button finishes the activity.
        switch (requestCode) {
            case 1:

                if (resultCode != RESULT_OK) {
                    // Google Play services is not available.
                    this.showResourceAlert(0, R.string.no_available_google_services);
                } else {
                    this.scheduleSignIn();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);

        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back bypasses the superclass handler, so the default close is skipped and the type 0
        // confirmation is shown instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Confirm before closing
            this.showResourceAlert(0, R.string.dialog_confirm_close);
            result = false;
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Request code 2 matches the code passed to SpPermission.requestPermissions in
        // fetchDeviceId. Other codes are ignored and super is not called.
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Permission was granted, resolve the device id again.
                    this.resolveDeviceId();
                } else {

                    // Permission denied
                    SpPermission.showPermissionDialog(this, R.string.read_phone_stat_refused);

                }
                return;
            }

        }
    }

    /**
     * Get device id for signin and then calls signin function
     */
    private void resolveDeviceId() {
        // A null id means an alert was shown or a permission request is pending. Sign-in then
        // waits for onRequestPermissionsResult.
        this.deviceId = this.fetchDeviceId();

        if (this.deviceId != null) {
            this.scheduleSignIn();
        }
    }

    /**
     * The type selects the buttons in AlertMessageDialog. Type 0 is Yes, which finishes the
     * activity. Type 1 is contact plus finish. Any other type is a plain Yes.
     */
    private void showResourceAlert(Integer type, Integer res) {
        this.showAlert(type, getString(res));
    }

    /**
     * Show alert dialog.
     *
     * @param type
     */
    private void showAlert(Integer type, String message) {
        // Every alert uses the same fragment tag, "dialog".
        AlertMessageDialog.createInstance(type, message).show(getFragmentManager(), "dialog");
    }

    /**
     * Schedule signin. when authentication before signin is completed, signin is called.
     */
    private void scheduleSignIn() {

        // Get advertising Id
        AppController.loadAdvertisingId();

        // signIn reads AppController.getAdId(), so loadAdvertisingId is called first. If the id is
        // still null when signIn runs, "ai" is left out of the request.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                signIn();
            }
        }, 10);
    }

    /**
     * Get Device ID
     * Device ID is a original parameter. It consists of the encoded sim card cid(iccid).
     *
     * @return deviceId
     */
    private String fetchDeviceId() {

        // This stays null on every failure path, and a null return tells the caller not to sign
        // in.
        String deviceId = null;

        // Make encryption function instance
        SpCode spCode = new SpCode();

        // In case of emulator
        if (this.isEmulator) {
            // Device ID
            deviceId = spCode.encrypt("89014103211118510720");

        } else {

            // Perform a permission check over Marshmallow
            Integer deviceApiVersion = Build.VERSION.SDK_INT;

            // On API 23 and up, a saved id wins. With no saved id and no legacy id, the Android ID
            // is encoded and persisted. With a legacy id, READ_PHONE_STATE is requested and the
            // SIM path below is used. Below API 23, the SIM is read directly.
            if (deviceApiVersion >= Build.VERSION_CODES.M) {

                // Get saved deviceId
                String savedDeviceId = spCode.getStoredData();

                if (savedDeviceId != null) {
                    // Use the saved deviceId
                    return savedDeviceId;

                } else if (spCode.getUserKey() == null) {

                    // Possibly clear device. Create deviceId with AndroidId
                    String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                    // A null Android ID shows a type 1 alert and returns null.
                    if (androidId != null) {

                        if (spCode.encrypt(androidId) != null) {

                            deviceId = spCode.encrypt(androidId);
                            // The id is persisted, so later launches return early at the
                            // savedDeviceId check.
                            spCode.saveData(deviceId);
                            return deviceId;

                        } else {
                            // Alert occur error
                            this.showResourceAlert(1, R.string.android_id_error);
                            return deviceId;
                        }

                    } else {
                        // Alert occur error
                        this.showResourceAlert(1, R.string.android_id_error);
                        return deviceId;
                    }

                } else {

                    // Permission check
                    String[] permissions = {android.Manifest.permission.READ_PHONE_STATE};
                    // A false result returns null. Sign-in then resumes from
                    // onRequestPermissionsResult with code 2.
                    Boolean status = SpPermission.requestPermissions(this, permissions, 2, R.string.read_phone_stat_refused);
                    if (!status) {
                        return deviceId;
                    }
                }
            }

            // SIM status
            int simState;

            // Make telephony manager instance(android.content.Context.TELEPHONY_SERVICE)
            TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);


            // Any exception here, including one from reading the serial, shows sim_empty_cid and
            // leaves deviceId null.
            try {
                // Get sim status
                simState = telephonyManager.getSimState();

                // Switch by SIM status
                switch (simState) {
                    case TelephonyManager.SIM_STATE_READY:

                        // Get unique serial number
                        String identifier = telephonyManager.getSimSerialNumber();
                        if (identifier != null) {

                            // Identifier is read from sim card cid
                            deviceId = spCode.encrypt(identifier);

                        } else {
                            // A null serial is thrown so that it reaches the same alert as other
                            // read failures.
                            throw new Exception();
                        }

                        break;

                    // A missing SIM gets its own message, and deviceId stays null.
                    case TelephonyManager.SIM_STATE_ABSENT:
                        this.showResourceAlert(1, R.string.sim_absent);
                        break;
                    default:
                        this.showResourceAlert(1, R.string.sim_empty_cid);
                        break;
                }

            } catch (Exception e) {
                this.showResourceAlert(1, R.string.sim_empty_cid);
            }

        }

        return deviceId;
    }

    /**
     * Signin to the server
     */
    private void signIn() {

        // Init
        Integer versionCode = 0;
        // If the package lookup fails, the request sends vc "0" and vn "unKnown".
        String versionName = "unKnown";

        // Get Installed Version
        try {

            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = pInfo.versionCode;
            versionName = pInfo.versionName;

        } catch (Exception e) {
            // Keep the default values
        }


        // Set advertisingId
        String advertisingId = AppController.getAdId();

        // Post parameters
        Map<String, String> params = new HashMap<String, String>();
        params.put("uu", this.deviceId);
        params.put("vc", String.valueOf(versionCode));
        params.put("vn", versionName);

        if (advertisingId != null) {
            // The advertising id is sent only when non-null, encrypted like the device id.
            params.put("ai", new SpCode().encrypt(advertisingId));
        }

        final String url = "https://api.example/App/Signin";
        SphRequest.create(this, url, params, new SphListener() {
            @Override
            public void onError(int code, String message) {
                showAlert(1, message);
            }

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // A missing "status" throws JSONException, which shows http_json_error before
                    // any parameters are stored.
                    int status = response.getInt("status");

                    // Set common parameters
                    CommonParams.setParams(response);

                    // CommonParams is updated for every status, including error statuses.
                    switch (status) {
                        // Status 0 opens ProfileSetActivity. Statuses 1 to 3 open MainActivity.
                        // Both store userKey and uid and start the registration service first.
                        case 0:
                            // Assign object to global variable
                            String uk = response.getString("userKey");
                            AppController.setUserKey(uk);

                            int uid = response.getInt("uid");
                            AppController.setUserId(uid);

                            // Start registration id service
                            startRegistrationService();

                            Intent intent = new Intent(SplashScreenActivity.this.getApplicationContext(), ProfileSetActivity.class);
                            SplashScreenActivity.this.startActivity(intent);

                            // The splash is finished so that back does not return to it.
                            finish();
                            break;

                        case 1:
                        case 2:
                        case 3:
                            // Assign object to global variable
                            String userKey = response.getString("userKey");
                            AppController.setUserKey(userKey);

                            int userId = response.getInt("uid");
                            AppController.setUserId(userId);

                            // Start registration id service
                            startRegistrationService();

                            Intent mainIntent = new Intent(SplashScreenActivity.this.getApplicationContext(), MainActivity.class);
                            // NEW_TASK with CLEAR_TOP clears any activities above an existing
                            // MainActivity.
                            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            SplashScreenActivity.this.startActivity(mainIntent);

                            finish();
                            break;
                        default:
                            // Read the message
                            String message = "Unknown";
                            // Without a "message" field, the alert shows "Unknown".
                            if (response.has("message")) {
                                message = response.getString("message");
                            }
                            showAlert(1, message);
                            break;
                    }
                } catch (JSONException e) {
                    showResourceAlert(1, R.string.http_json_error);
                }
            }
        });
    }

    /**
     * Alert message dialog(Dynamic)
     */
    public static class AlertMessageDialog extends DialogFragment {

        /**
         * Create a new instance of AlertMessageDialog, provided type request number
         * which will be written to a Bundle bundle.
         */
        public static AlertMessageDialog createInstance(int type, String message) {

            // Create a new instance
            AlertMessageDialog alertMessageDialog = new AlertMessageDialog();

            // The values go into the arguments Bundle, so they are restored when the fragment is
            // re-created.
            Bundle args = new Bundle();

            args.putInt("type", type);
            args.putString("message", message);

            alertMessageDialog.setArguments(args);
            return alertMessageDialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // getInt returns 0 when "type" is absent, which selects the finishing Yes button.
            Integer type = getArguments().getInt("type");
            String message = getArguments().getString("message");

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setMessage(message);

            switch (type) {
                case 0:
                    // Button: Yes and on click event method
                    builder.setNegativeButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            getActivity().finish();
                        }
                    });
                    break;
                case 1:

                    // Mail destination
                    final String mailto = "mailto:support@mail.example?body=会員ID:" + AppController.getMemberId();

                    // Button: info and on click event method
                    builder.setPositiveButton(R.string.sim_dialog_info, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {

                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_SENDTO);
                            intent.setData(Uri.parse(mailto));

                            startActivity(intent);
                        }
                    })

                            // Button: finish and on click event method
                            .setNegativeButton(R.string.sim_dialog_finish, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    getActivity().finish();
                                }
                            });
                    break;
                default:
                    // Button: Yes without click event
                    builder.setNegativeButton(R.string.dialog_yes, null);
                    break;
            }

            return builder.create();
        }
    }

    /**
     * Registration intent service
     */
    private void startRegistrationService() {
        Intent intent = new Intent(getApplicationContext(), RegistrationIntentService.class);
        this.startService(intent);
    }

}
