/*
 * Runs the chat screen with one other user, whose ID arrives in the TARGET_UID extra. onCreate
 * sets up the toolbar and input, then loadChatInfo fetches the partner's name, icon and poll
 * interval and builds the list. After that, a Timer polls through reloadMessages while the screen
 * is resumed. Each poll, text send and photo send goes through sendMessage, which passes lastTime,
 * appends the returned messages to chatList and marks read ones. Nested dialog fragments confirm
 * sends, photo uploads and paid photos and call back into the activity.
 */
package jp.normelia;

import android.Manifest;
import android.app.Dialog;
import android.app.DialogFragment;
import android.arch.lifecycle.Lifecycle;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import jp.normelia.common.http.SphListener;
import jp.normelia.common.http.SphListenerEx;
import jp.normelia.common.http.SphRequest;
import jp.normelia.toolbox.ChatListAdapter;
import jp.normelia.toolbox.ChatListData;
import jp.normelia.utils.CommonImage;
import jp.normelia.utils.CommonParams;
import jp.normelia.utils.KeyboardUtils;
import jp.normelia.utils.SpPermission;

import net.appinstant.deai_chat_talk.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends AppCompatActivity {
    /**
     * Partner's user ID from the TARGET_UID extra, sent as tu with every request.
     */
    private String targetUid;
    private ChatListAdapter chatAdapter;
    private ListView chatListView;
    private ChatActivity self;
    private String nickname;
    private String thumbUrl;
    /**
     * Marker returned in each send or poll reply and passed back as lt on the next one; it is
     * empty until the first reply arrives.
     */
    private String lastTime = "";
    private Timer reloadTimer;
    /**
     * Poll period in seconds from GetInfo; startReloadTimer multiplies it by 1000, so 5 gives a
     * 5000 ms period.
     */
    private int interval;
    /**
     * Messages in display order; entries are only ever appended, so a position held by a dialog
     * keeps pointing at the same message.
     */
    private final ArrayList<ChatListData> chatList = new ArrayList<>();
    /**
     * Set once GetInfo has succeeded; it gates startReloadTimer.
     */
    private boolean infoLoaded = false;
    /**
     * Static, so the choice made in the send confirmation dialog carries over to other instances
     * of this screen; onCreate reloads it from the Confirm preference, defaulting to true.
     */
    private static boolean confirmSend;
    private Toolbar toolbar;
    /**
     * True while a send, poll or paid-photo request is out; reloadMessages skips a poll while it
     * is set, but user sends still go ahead.
     */
    private boolean requesting = false;
    /**
     * Counts the chat requests made. A send may start while a poll is still out with the same
     * lastTime, so only the newest request's reply is taken.
     */
    private int chatRequestCount = 0;
    /**
     * MediaStore row created for the camera in onPhotoClicked; it is null when no capture is
     * pending.
     */
    private Uri photoUri;
    // Picasso keeps only a weak reference to a Target, so the screen holds the thumbnail's one.
    private Target thumbnailTarget;

    /**
     * Filled by the generated view injector in ButterKnife.inject, which is why these fields are
     * package-private rather than private.
     */
    ProgressBar messageProgress;
    Button messageButton;
    ProgressBar photoProgress;
    Button photoButton;
    EditText messageText;

    public ChatActivity() {}

    /**
     * Sends the PhotoPaid request for message mid. Status 0 sets the row at position to photo-paid
     * 0 and redraws, 210 offers the shop, and anything else shows an OK-only dialog. Setting
     * requesting holds off polls until the reply comes back.
     */
    private void requestPhotoPaid(final int position, String targetUid, int mid) {
        requesting = true;

        String url = "https://chat-api.example/App/Chat/" + AppController.getUserKey() + "/PhotoPaid";
        Map<String, String> params = new HashMap<>();
        params.put("tu", targetUid);
        params.put("mi", String.valueOf(mid));
        SphListener listener = new SphListener() {
            @Override
            public void onError(int code, String message) {
                showReturnDialog(message, ReturnDialogFragment.RETURN_ACTION, "RETURN");
                requesting = false;
            }

            @Override
            public void onSuccess(JSONObject result) {
                try {
                    switch (result.getInt("status")) {
                        case 0:
                            // 写真の支払い状態を更新
                            chatList.get(position).setPhotoPaid(0);
                            chatAdapter.notifyDataSetChanged();
                            break;

                        case 210:
                            showReturnDialog(result.getString("message"), ReturnDialogFragment.CALL_POPUP, "GO SHOP");
                            break;

                        default:
                            showReturnDialog(result.getString("message"), ReturnDialogFragment.RETURN_ACTION, "RETURN");
                            break;
                    }

                } catch (Exception e) {
                    // Any failure reading the reply, including a missing message field, lands on
                    // the maintenance text.
                    showReturnDialog(getString(R.string.http_maintenance), ReturnDialogFragment.RETURN_ACTION, "RETURN");
                } finally {
                    requesting = false;
                }
            }
        };

        SphRequest.create(this, url, params, listener);
    }

    /**
     * Uploads the cached JPEG as a message with empty text; the progress bars replace both buttons
     * until sendMessage's reply hides them.
     */
    private void sendPhoto(String photoUrl) {
        showProgress();
        sendMessage("", photoUrl);
    }

    private void showReturnDialog(String message, int style, String tag) {
        // A reply that comes after the screen has gone has nowhere to show its dialog.
        if (getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) return;
        ReturnDialogFragment.newInstance(style, message).show(getFragmentManager(), tag);
    }

    /**
     * Shared by text sends, photo sends and polls. An empty text with an empty photo makes a pure
     * poll, which still sends lastTime and takes in whatever messages and read updates the reply
     * holds.
     */
    private void sendMessage(String text, String photo) {
        requesting = true;
        // Each call takes a new number, and a listener whose number is no longer the latest drops
        // its reply. For example, if poll 3 is still out when send 4 starts, only request 4's
        // reply updates lastTime and the list.
        final int request = ++chatRequestCount;

        Map<String, String> params = new HashMap<>();
        params.put("tu", targetUid);
        params.put("ms", text);
        params.put("lt", lastTime);

        Map<String, File> files = new HashMap<>();
        // The file part is attached only for a non-empty photo path.
        if (photo.length() > 0) {
            files.put("file", new File(photo));
        }

        String url = "https://chat-api.example/App/Chat/" + AppController.getUserKey();
        SphListener listener = new SphListener() {
            @Override
            public void onError(int code, String message) {
                // A stale reply leaves progress and requesting to the newer request's listener.
                if (request != chatRequestCount) return;
                super.onError(code, message);
                hideProgress();
                requesting = false;
                Toast.makeText(self, message, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(JSONObject result) {
                if (request != chatRequestCount) return;
                try {
                    // 送信リクエストの成否
                    int statusCode = result.getInt("status");
                    // 100 and 110 end the request through onError, whose toast shows the message;
                    // the finally block still runs and hides progress again. 210 and 220 show the
                    // shop dialog but go on to read data, and other statuses go straight to the
                    // data.
                    switch (statusCode) {
                        case 100:
                        case 110:
                            onError(statusCode, result.getString("message"));
                            return;

                        case 210:
                        case 220:
                            showReturnDialog(result.getString("message"), ReturnDialogFragment.CALL_POPUP, "GO SHOP");
                            break;
                    }

                    // A reply without data, lastTime, updates or messages throws JSONException,
                    // which is only printed; the finally block still clears progress and
                    // requesting.
                    JSONObject data = result.getJSONObject("data");

                    // 最後のメッセージ標識を取得
                    lastTime = data.getString("lastTime");

                    // 既読状態の更新
                    JSONArray readList = data.getJSONArray("updates");
                    updateMessages(readList);

                    // 新規メッセージを取得
                    JSONArray newList = data.getJSONArray("messages");
                    for (int i = 0; i < newList.length(); i++) {
                        ChatListData chatData = new ChatListData();
                        chatData.parse(newList.getJSONObject(i));
                        chatList.add(chatData);
                    }

                    if (newList.length() > 0) {
                        chatAdapter.notifyDataSetChanged();
                        // Posted so the selection is set after the list has taken in the new rows,
                        // scrolling to the end.
                        chatListView.post(new Runnable() {
                            @Override
                            public void run() {
                                chatListView.setSelection(chatList.size());
                            }
                        });
                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                } finally {
                    hideProgress();
                    requesting = false;
                }
            }
        };

        SphRequest.create(this, url, params, files, listener);
    }

    /**
     * Marks as read the messages whose IDs arrive in updates. It walks chatList backward from the
     * end with one cursor into updates, so the IDs must come in the order they are met going back
     * from the newest message. For IDs [1,2,3,4], updates ["4","2"] match 4 then 2 and the loop
     * stops. With ["2","4"], 2 matches at position 1 and 4 is never met again.
     */
    private void updateMessages(JSONArray updates) {
        int length = updates.length();

        try {
            if (length > 0) {
                int n = 0;
                int p = Integer.parseInt(updates.getString(n));
                boolean doReload = false;

                // A redraw is needed only if a changed row is on screen; off-screen rows are not
                // redrawn here.
                int firstVisiblePosition = chatListView.getFirstVisiblePosition();
                int lastVisiblePosition = chatListView.getLastVisiblePosition();

                for (ListIterator<ChatListData> iterator = chatList.listIterator(chatList.size()); iterator.hasPrevious(); ) {
                    int position = iterator.previousIndex();
                    ChatListData data = iterator.previous();

                    if (data.getMsgId() == p) {
                        data.setRead(1);

                        // チャットログの画面上のリストでの更新位置が画面に見えているなら再描画対象
                        if (position >= firstVisiblePosition && position <= lastVisiblePosition) {
                            doReload = true;
                        }

                        // Stops once every ID is used; otherwise the next ID becomes the target.
                        if (++n >= updates.length()) {
                            break;
                        }
                        p = Integer.parseInt(updates.getString(n));
                    }
                }

                if (doReload) {
                    chatAdapter.notifyDataSetChanged();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the cached JPEG when the photo dialog is cancelled.
     */
    private void removeTempFile(String fileName) {
        File pickCacheFile = new File(fileName);
        pickCacheFile.delete();
    }

    /**
     * Fetches the partner's nickname, thumbnail URL and poll interval. The list's adapter, its
     * item click handler and the reload timer are all set up only in this reply, so polling and
     * redraws start after it. An error or unreadable reply shows an OK dialog whose button does
     * nothing and leaves infoLoaded false.
     */
    private void loadChatInfo() {
        String url = "https://chat-api.example/App/Chat/" + AppController.getUserKey() + "/GetInfo";
        Map<String, String> params = new HashMap<>();
        params.put("tu", targetUid);

        SphListenerEx listener = new SphListenerEx() {
            @Override
            public void onError(int code, String message) {
                showReturnDialog(message, ReturnDialogFragment.RETURN_ACTION, "RETURN");
            }

            @Override
            public void onStatusOk(JSONObject response) {
                try {
                    nickname = response.getString("nickname");
                    thumbUrl = response.getString("thumburl");
                    interval = response.getInt("interval");

                    // ロード成功のメッセージ送信者の情報をActionBar上に設定
                    if (getSupportActionBar() != null) {
                        getSupportActionBar().setTitle(" " + nickname);

                        // アイコン画像の取得と設定
                        loadThumbnail();
                    }

                    // チャットリストの描画
                    chatAdapter = new ChatListAdapter(ChatActivity.this, 0, chatList, thumbUrl);
                    chatListView = (ListView) findViewById(R.id.listViewChat);
                    assert(chatListView != null);
                    chatListView.setAdapter(chatAdapter);
                    // Tapping any row offers the paid-photo dialog for that row, passing its
                    // position, message ID and photo-paid value.
                    chatListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                            ChatListData data = chatList.get(position);
                            PhotoPaidDialogFragment.newInstance(position, targetUid, data.getMsgId(), data.getPhotoPaid()).show(getFragmentManager(), "PhotoPaidConfirm");
                        }
                    });

                    // 読み込み完了のフラグを立てる
                    infoLoaded = true;
                    // Only while in front: away (or gone), onResume starts it, so no timer runs unstopped.
                    if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) startReloadTimer();

                } catch (JSONException e) {
                    // A malformed reply goes through the same error path as a failed request.
                    onError(920, getString(R.string.json_error));
                }
            }
        };

        SphRequest.create(this, url, params, listener);
    }

    /**
     * Loads the partner's icon at 48x48 pixels into the action bar; a failed load leaves the icon
     * set in onCreate.
     */
    private void loadThumbnail() {
        if (getSupportActionBar() != null) {
            Picasso.with(ChatActivity.this).load(thumbUrl).resize(48, 48).into(thumbnailTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    // 画像の読み込み正常時はアクションバーのアイコンに設定
                    bitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
                    BitmapDrawable icon = new BitmapDrawable(getResources(), bitmap);
                    getSupportActionBar().setIcon(icon);

                    // アイコンオブジェクトにアスペクト比を保持する設定
                    for (int i = 0; i < toolbar.getChildCount(); i++) {
                        View view = toolbar.getChildAt(i);
                        if (view != null && view.getClass() == ImageView.class) {
                            ImageView itemView = (ImageView) view;
                            if (itemView.getDrawable() == icon) {
                                itemView.setAdjustViewBounds(true);
                            }
                        }
                    }
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    // 画像の読み込みエラー時のみ処理することはない
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            });
        }
    }

    /**
     * Swaps both buttons for progress bars, so nothing can be tapped there until hideProgress runs
     * from the reply.
     */
    private void showProgress() {
        photoButton.setVisibility(View.GONE);
        messageButton.setVisibility(View.GONE);

        // プログレスバーを表示
        photoProgress.setVisibility(View.VISIBLE);
        messageProgress.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        // プログレスバーを非表示
        photoProgress.setVisibility(View.GONE);
        messageProgress.setVisibility(View.GONE);

        photoButton.setVisibility(View.VISIBLE);
        messageButton.setVisibility(View.VISIBLE);
    }

    /**
     * Reached from onSendClicked directly or from an OK in a confirm dialog. The field is cleared
     * and the keyboard hidden before sending, so the typed text is gone from the field even if the
     * send fails.
     */
    private void sendTextMessage() {
        showProgress();

        String text = messageText.getText().toString();
        messageText.setText("");
        KeyboardUtils.hideKeyboard(this);

        sendMessage(text, "");
    }

    /**
     * Asks for both storage permissions first. When requestPermissions returns false this method
     * stops, and onRequestPermissionsResult with code 210 calls back here once both are granted.
     * It then opens a chooser of image pickers with the camera as an extra entry, under request
     * code 200.
     */
    void onPhotoClicked() {
        if (!SpPermission.requestPermissions(ChatActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 210, R.string.chat_picture_refused)) {
            return;
        }

        // 打開代替処理
        Intent intent;
        // Before KitKat any image type is accepted through GET_CONTENT; from KitKat on, the
        // document picker is limited to JPEG.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        } else {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/jpeg");
        }

        // カメラアプリ呼び出しのための処理
        String fileName = System.currentTimeMillis() + ".jpg";
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, fileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // The MediaStore row is created before the chooser opens, so the camera has a target URI.
        // onActivityResult deletes it on cancel, or when an image is picked instead.
        photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        // カメラを呼び出すIntent
        Intent iCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        iCamera.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

        // カメラ呼び出しインテントをチューザー表示
        Intent captureChooser = Intent.createChooser(intent, getString(R.string.chat_photo_dialog_title));
        captureChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{iCamera});

        // リクエストコード付きで開くチューザー表示
        startActivityForResult(captureChooser, 200);
    }

    /**
     * Empty input does nothing. Otherwise the confirm dialog is shown unless the user has turned
     * it off, and its OK calls sendTextMessage.
     */
    void onSendClicked() {
        // メッセージの入力がなければ何もしない
        if (messageText.getText().toString().length() == 0) {
            return;
        }

        if (confirmSend) {
            String message = nickname + getString(R.string.confirm_send_message);
            SendConfirmDialogFragment.newInstance(message).show(getFragmentManager(), "CONFIRM SEND");
        } else {
            sendTextMessage();
        }
    }

    /**
     * Called by the timer and the refresh menu item. It is skipped while any request is out, so
     * polls never stack, and a skipped poll waits for the next tick.
     */
    public void reloadMessages() {
        if (!requesting) {
            sendMessage("", "");
        }
    }

    /*
     *  カメラなどActivityの処理結果を取得
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 200:
                if (resultCode == RESULT_OK) {
                    try {
                        // データはnull、またはURIなしのカメラ起動直後のものもある
                        Uri uri = (data == null || data.getData() == null) ? photoUri : data.getData();

                        // A picked image leaves the camera's MediaStore row unused, so it is deleted.
                        if (photoUri != null && !photoUri.equals(uri)) {
                            getContentResolver().delete(photoUri, null, null);
                        }
                        photoUri = null;

                        // アップロード準備
                        String type = "image/jpeg";

                        // Asks the media scanner to index the image's path as JPEG before it is
                        // copied.
                        MediaScannerConnection.scanFile(this, new String[]{uri.getPath()}, new String[]{type}, null);
                        // The cache file name is fixed, so each new pick overwrites the previous
                        // one.
                        String pickTempFile = getCacheDir() + "/hutmpfile" + ".jpeg";
                        CommonImage imageUtil = new CommonImage(this, 2);
                        boolean result = imageUtil.saveAsJpeg(uri, pickTempFile);
                        // A failed save jumps to the catch, which only prints the trace, so no
                        // dialog appears.
                        if (!result){
                            throw new Exception("can't load photo");
                        }

                        // The dialog carries the cache path; its OK uploads the file and its
                        // Cancel deletes it.
                        String message = nickname + getString(R.string.confirm_send_photo);
                        PhotoAlertDialogFragment.newInstance(message, pickTempFile).show(getFragmentManager(), "PHOTO");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (photoUri != null) {
                    // カメラ起動中キャンセルの場合に残骸レコードを削除
                    getContentResolver().delete(photoUri, null, null);
                    photoUri = null;
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 呼び出し元Activityのデータセット
        super.onCreate(savedInstanceState);

        // Layoutのセット
        setContentView(R.layout.activity_chat);

        // キーボードをデフォルト閉じるに変更
        KeyboardUtils.setKeyboardHiddenByDefault(this);

        // ButterKnife
        ButterKnife.inject(this);

        // Kept for the toast in sendMessage's listener, where this would refer to the listener.
        self = this;

        // チャット相手のユーザーIDを取得
        Intent intent = getIntent();
        targetUid = intent.getStringExtra("TARGET_UID");

        // 設定情報変数に保存
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        confirmSend = preferences.getBoolean("Confirm", true);

        // メッセージの入力長制限を設定
        InputFilter[] filters = new InputFilter[1];
        // Caps the typed length at the limit from CommonParams.
        filters[0] = new InputFilter.LengthFilter(CommonParams.getMaxMessageLength());
        messageText.setFilters(filters);

        // アクションバーの設定
        toolbar = (Toolbar) findViewById(R.id.chatToolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            // 標準のアクションバーの場合はこちらを使う
            ActionBar actionBar = getSupportActionBar();

            // 戻る
            actionBar.setDisplayHomeAsUpEnabled(true);

            // Up戻るの方
            actionBar.setHomeButtonEnabled(true);

            actionBar.setTitle(R.string.page_title_chatlist);

            // Up戻るの方：標準
            int upImage = getResources().getIdentifier("ic_back", "drawable", getPackageName());
            if (upImage != 0) {
                actionBar.setHomeAsUpIndicator(upImage);
            }

            // アイコン画像
            int iconId = getResources().getIdentifier("title_icon_chat", "drawable", getPackageName());
            if (iconId != 0) {
                actionBar.setIcon(iconId);
            }
        }

        // Started last, after the toolbar and bound views exist, since the reply uses both.
        loadChatInfo();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // オプションメニューを作成する。（../menu/refresh.xmlからなのでR.menu.〜）
        getMenuInflater().inflate(R.menu.refresh, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        // メニューアイテムのIDで処理を分ける
        switch (item.getItemId()) {
            // Up finishes the screen rather than navigating to a parent.
            case android.R.id.home:
                finish();
                //これで”選択された”ことになるので、以後処理してはいけない
                result = true;
                break;

            // Refresh is ignored while a request is out, through reloadMessages.
            case R.id.menuRefresh:
                reloadMessages();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Cancels the timer so no polls run while the screen is in the background; onResume makes
        // a new one.
        stopReloadTimer();
    }

    @Override
    protected void onResume() {
        super.onResume();

        startReloadTimer();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 210 is the one onPhotoClicked passes with its two permissions.
        if (requestCode == 210) {
            // リクエストの結果からチェック
            int checkResult = 0;
            if (grantResults.length != 2)           checkResult += 1;
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED)   checkResult += 2;
            if (grantResults.length > 1 && grantResults[1] != PackageManager.PERMISSION_GRANTED)   checkResult += 4;

            // Both granted retries the photo flow; otherwise the code is logged and the refusal
            // dialog shown.
            if (checkResult == 0) {
                // チェックなし
                onPhotoClicked();

            } else {
                // チェックNG
                Log.v("SP CHAT", "onRequestPermissionsResult checked NG! (" + checkResult + ")");
                SpPermission.showPermissionDialog(this, R.string.profile_picture_refused);
            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Runs only after GetInfo has set interval, chatListView and chatAdapter. An onResume before
     * that is a no-op, and loadChatInfo starts the timer itself when the screen is in front. A
     * cancelled Timer cannot be reused, so each start makes a new one.
     */
    private void startReloadTimer() {
        if (infoLoaded) {
            reloadTimer = new Timer();
            TimerTask timerTask = new ReloadTimerTask(this);
            // Delay 0 polls right away, then every interval seconds; interval must be positive,
            // since Timer rejects a period of 0.
            reloadTimer.schedule(timerTask, 0, interval * 1000);
        }
    }

    /**
     * reloadTimer is null until the first start; calls to cancel after the first have no effect,
     * so repeated pauses change nothing.
     */
    private void stopReloadTimer() {
        if (reloadTimer != null) {
            reloadTimer.cancel();
        }
    }

    /**
     * Runs on the Timer's background thread and only posts reloadMessages to the Handler. The
     * Handler is bound to the looper of the thread that built the task, which is the main thread
     * when started from onResume, so the views are touched there.
     */
    public class ReloadTimerTask extends TimerTask {
        private final android.os.Handler handler = new android.os.Handler();
        private final Context context;

        public ReloadTimerTask(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ((ChatActivity) context).reloadMessages();
                }
            });
        }
    }

    /**
     * Confirms a text send with a message built from the partner's nickname. OK sends the current
     * input. A ticked check box first turns confirmation off in the static flag and in the Confirm
     * preference, so later sends in any instance skip this dialog. Cancel only dismisses.
     */
    public static class SendConfirmDialogFragment extends DialogFragment {
        public SendConfirmDialogFragment() {
        }

        public static SendConfirmDialogFragment newInstance(String message) {
            SendConfirmDialogFragment fragment = new SendConfirmDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("message", message);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle bundle = getArguments();
            String message = bundle.getString("message");

            LayoutInflater layoutInflater = (LayoutInflater)getActivity().getSystemService(LAYOUT_INFLATER_SERVICE);
            final View view = layoutInflater.inflate(R.layout.chat_confirm_send, null, false);
            TextView text = (TextView)view.findViewById(R.id.chat_confirm_send_text);
            text.setText(message);

            return new AlertDialog.Builder(getActivity()).setView(view).setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    boolean isChecked = ((CheckBox)view.findViewById(R.id.chat_confirm_send_check)).isChecked();
                    if (isChecked) {
                        confirmSend = false;
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                        editor.putBoolean("Confirm", confirmSend);
                        editor.apply();
                    }

                    ((ChatActivity)getActivity()).sendTextMessage();
                }
            }).setNegativeButton(R.string.dialog_cancel, null).create();
        }

    }

    /**
     * Shows the cached image above the confirmation text. If the file cannot be read, the error is
     * printed and the dialog shows the text only. OK uploads the file through sendPhoto, and
     * Cancel deletes it.
     */
    public static class PhotoAlertDialogFragment extends DialogFragment {
        public PhotoAlertDialogFragment() {
        }

        public static PhotoAlertDialogFragment newInstance(String message, String imgPath) {
            PhotoAlertDialogFragment fragment = new PhotoAlertDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("message", message);
            bundle.putString("imgPath", imgPath);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle bundle = getArguments();
            final String message = bundle.getString("message");
            final String imgPath = bundle.getString("imgPath");

            // 画像を取り出すのダイアログと画像
            ChatActivity activity = (ChatActivity)getActivity();

            LinearLayout linearLayout = new LinearLayout(activity);
            LinearLayout.LayoutParams params
                    = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            ImageView imageView = new ImageView(activity);
            try {
                // FileNotFoundException is an IOException, so a null path falls into the same
                // catch as an unreadable file.
                if (imgPath == null) throw new FileNotFoundException();
                FileInputStream stream = new FileInputStream(imgPath);
                Bitmap pickImage = BitmapFactory.decodeStream(stream);
                stream.close();
                imageView.setImageBitmap(pickImage);
                linearLayout.addView(imageView);
            } catch (IOException e) {
                e.printStackTrace();
            }

            return new AlertDialog.Builder(getActivity()).setView(linearLayout).setMessage(message).setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    ((ChatActivity)getActivity()).sendPhoto(imgPath);
                }
            }).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    ((ChatActivity)getActivity()).removeTempFile(imgPath);
                }
            }).create();
        }
    }

    /**
     * Confirms a paid-photo request for one list row. The row's photo-paid value fills the format
     * placeholder of the message, and OK calls requestPhotoPaid with the row position, partner ID
     * and message ID.
     */
    public static class PhotoPaidDialogFragment extends DialogFragment {
        public PhotoPaidDialogFragment() {
        }

        public static PhotoPaidDialogFragment newInstance(int position, String targetUid, int mid, int usePoint) {
            PhotoPaidDialogFragment fragment = new PhotoPaidDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("position", position);
            bundle.putString("targetUid", targetUid);
            bundle.putInt("mid", mid);
            bundle.putInt("usePoint", usePoint);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle bundle = getArguments();
            final int position = bundle.getInt("position");
            final String targetUid = bundle.getString("targetUid");
            final int mid = bundle.getInt("mid");
            int usePoint = bundle.getInt("usePoint");

            String message = String.format(getString(R.string.chat_confirm_photo_paid), usePoint);

            return new AlertDialog.Builder(getActivity()).setMessage(message).setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    ((ChatActivity)getActivity()).requestPhotoPaid(position, targetUid, mid);
                }
            }).setNegativeButton(R.string.dialog_cancel, null).create();
        }
    }

    /**
     * Shows a server or error message. Styles are bit values 1, 2 and 4 that choose the buttons.
     * What OK does is chosen by the fragment's tag: RETURN does nothing, CONFIRM SEND sends the
     * typed text and GO SHOP opens the shop.
     */
    public static class ReturnDialogFragment extends DialogFragment {
        static final int RETURN_ACTION = 0x0001;
        static final int CONFIRM_YNC = 0x0002;
        static final int CALL_POPUP = 0x0004;

        public ReturnDialogFragment() {
        }

        public static ReturnDialogFragment newInstance(int style, String message) {
            ReturnDialogFragment fragment = new ReturnDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("message", message);
            bundle.putInt("style", style);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle bundle = getArguments();
            int style = bundle.getInt("style");
            final String message = bundle.getString("message");
            int positiveId = 0, negativeId = 0;
            switch (style) {
                case RETURN_ACTION:
                    positiveId = R.string.dialog_ok;
                    break;
                case CONFIRM_YNC:
                    positiveId = R.string.dialog_yes;
                    negativeId = R.string.dialog_no;
                    break;
                case CALL_POPUP:
                    positiveId = R.string.dialog_shop;
                    negativeId = R.string.dialog_cancel;
                    break;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(message);
            // Any of the three styles gets a positive button, and only 2 and 4 also get a negative
            // one. CALL_POPUP 4 gives 4&7=4 and 4&6=4, so both buttons; RETURN_ACTION 1 gives
            // 1&6=0, so OK only.
            if ((style & 0x0007) > 0) {
                builder.setPositiveButton(positiveId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        switch (getTag()) {
                            case "RETURN":
                                ((ChatActivity)getActivity()).returnAction();
                                break;

                            case "CONFIRM SEND":
                                ((ChatActivity)getActivity()).sendTextMessage();
                                break;

                            case "GO SHOP":
                                ((ChatActivity)getActivity()).openShop();
                                break;
                        }
                    }
                });
            }
            if ((style & 0x0006) > 0) {
                builder.setNegativeButton(negativeId, null);
            }

            return builder.create();
        }
    }

    /**
     * Returns to MainActivity with firstTask set to shop. CLEAR_TOP removes any activities above
     * an existing MainActivity in the task, and this screen finishes as well.
     */
    private void openShop() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("firstTask", "shop");
        startActivity(intent);
        finish();
    }

    // エラーダイアログのOK押下時は何もしない
    private void returnAction() {
    }
}
