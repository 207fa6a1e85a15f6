package jp.normelia;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import jp.normelia.utils.CommonImage;
import jp.normelia.utils.CommonParams;

import net.appinstant.deai_chat_talk.R;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatTest extends AppTestBase {

    /** Writes an image of that size at the file that the media store's row for uri names, as a camera would. */
    private void writeImage(Uri uri, int width, int height) throws Exception {
        // The DATA column gives the file path the media store recorded for the row. The image is
        // written there as PNG.
        try (Cursor row = app.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            row.moveToFirst();
            File file = new File(row.getString(0));
            // The directories on that path may not exist yet, so they are created first.
            file.getParentFile().mkdirs();
            ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        }
    }

    /** A picture in the device's media store, as a picker hands it out. */
    private Uri picture(int width, int height) throws Exception {
        // Only a title and a MIME type are given. writeImage then reads the file path from the row
        // this insert creates.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "picture");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        writeImage(uri, width, height);
        return uri;
    }

    /**
     * Returns the width and height of the JPEG that CommonImage saves from a new picture of the
     * given size. inJustDecodeBounds reads the size without decoding the pixels.
     */
    private int[] savedSize(int sizeMode, int width, int height) throws Exception {
        Uri uri = picture(width, height);
        File out = new File(app.getCacheDir(), "out.jpeg");
        assertTrue(new CommonImage(app, sizeMode).saveAsJpeg(uri, out.getPath()));
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(out.getPath(), bounds);
        return new int[]{bounds.outWidth, bounds.outHeight};
    }

    @Test
    public void imagesAreSampledAndScaledDownByTheirSizeMode() throws Exception {
        // Both limits are set here so the results do not depend on what an earlier test left in
        // CommonParams.
        CommonParams.setParams(new JSONObject("{\"imageMaxWidth\":640,\"imageMaxSize\":640}"));
        // mode 2 fits the width, any other mode the shorter side; neither enlarges
        assertArrayEquals(new int[]{640, 320}, savedSize(2, 2000, 1000));
        // 1300 by 650 gives the same 640 by 320 as 2000 by 1000. The output reaches the limit
        // exactly whether the source is about two or about three times too wide.
        assertArrayEquals(new int[]{640, 320}, savedSize(2, 1300, 650));
        // 300 by 200 is under the limit, so it is kept as it is.
        assertArrayEquals(new int[]{300, 200}, savedSize(2, 300, 200));
        // Mode 1 fits the shorter side to 640: 1000 becomes 640, so 2000 becomes 1280.
        assertArrayEquals(new int[]{1280, 640}, savedSize(1, 2000, 1000));
        // Portrait works the same way: the 1000 width is the shorter side, so the 3000 height
        // becomes 1920.
        assertArrayEquals(new int[]{640, 1920}, savedSize(1, 1000, 3000));
        // The shorter side, 500, is already under 640, so nothing is scaled.
        assertArrayEquals(new int[]{500, 700}, savedSize(1, 500, 700));
        // a file address has no media store row to read the orientation from, and is saved all the same
        File file = new File(app.getCacheDir(), "in.png");
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", file);
        assertTrue(new CommonImage(app, 2).saveAsJpeg(Uri.fromFile(file), new File(app.getCacheDir(), "out.jpeg").getPath()));
    }

    /**
     * The fakes serveChat starts during a test; stopFakes stops them afterwards.
     */
    private final List<HttpServer> fakes = new ArrayList<>();
    /**
     * The last chat opened, kept so stopFakes can pause it.
     */
    private ActivityController<ChatActivity> controller;
    private ChatActivity activity;
    private ListView list;

    @After
    public void stopFakes() {
        // stop(0) closes each fake without waiting for exchanges that are still open.
        for (HttpServer fake : fakes) fake.stop(0);
        // a chat left in front keeps polling, into the tests that follow
        if (controller != null) controller.pause();
    }

    private void openChat(String uid) {
        openChat(uid, false);
    }

    /** Away while loading: the chat info answers while the screen is paused (create to resume run no reply). */
    private void openChat(String uid, boolean awayWhileLoading) {
        // TARGET_UID chooses the partner, and REFERER is given as Search.
        Intent intent = new Intent(app, ChatActivity.class).putExtra("TARGET_UID", uid).putExtra("REFERER", "Search");
        controller = Robolectric.buildActivity(ChatActivity.class, intent);
        // setup() would also make the window visible. On the away path, visible() is called only
        // after the second resume.
        if (awayWhileLoading) controller.create().start().postCreate(null).resume().pause();
        else controller.setup();
        activity = controller.get();
        // list is assigned inside the wait condition, so it refers to the screen's ListView once
        // the adapter has arrived.
        TestSupport.await(() -> (list = activity.findViewById(R.id.listViewChat)).getAdapter() != null);
        // The screen is resumed only after the paused screen has taken the reply. The checks that
        // follow show whether that reply still reached the list.
        if (awayWhileLoading) controller.resume().visible();
    }

    /** Each message as the screen shows it: "> " own, "< " partner's, a read mark on own ones. */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Each row is built anew with a null convertView, so rows() reports what the adapter
            // renders now and no recycled state.
            View row = list.getAdapter().getView(i, null, list);
            String text = ((TextView) row.findViewById(R.id.chat_item_text)).getText().toString();
            // Only own layouts contain the read view, which is how the prefix tells the two sides
            // apart.
            View read = row.findViewById(R.id.chat_item_read);
            // An empty text view is printed as [photo]. Locked photos keep their label text, so
            // only open photos print as [photo].
            rows.add((read != null ? "> " : "< ") + (text.isEmpty() ? "[photo]" : text)
                    + (read != null && read.getVisibility() == View.VISIBLE ? " 既読" : ""));
        }
        return rows;
    }

    private void awaitRows(String... expected) {
        // The match is exact and in order, so a duplicated or missing message keeps the wait
        // going.
        TestSupport.await(() -> rows().equals(Arrays.asList(expected)));
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Idling runs whatever the click posted to the main looper, such as a dialog being shown.
        ShadowLooper.idleMainLooper();
    }

    private void refresh() {
        // The refresh goes straight through the menu handler, using a fake menu item with the
        // refresh id.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menuRefresh));
    }

    private void say(String[] from, String[] to, String text) throws Exception {
        // Sends through the server's chat path as the from user: tu is the receiver's uid, ms the
        // text, and lt is left empty.
        assertEquals(0, post("/App/Chat/" + from[0], "tu", to[1], "ms", text, "lt", "").getInt("status"));
    }

    private void sendPhoto(String[] from, String[] to) throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        // A multipart form with the tu, ms and lt fields and a JPEG part named file. The ms field
        // is empty, so the photo is the whole message.
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("tu", to[1]).addFormDataPart("ms", "").addFormDataPart("lt", "")
                .addFormDataPart("file", "p.jpg", RequestBody.create(MediaType.parse("image/jpeg"), jpeg.toByteArray())).build();
        // Posted with a separate client, not through the app, so the app only sees it on its next
        // load.
        new OkHttpClient().newCall(new Request.Builder().url(server.url() + "/App/Chat/" + from[0]).post(body).build()).execute().close();
    }

    @Test
    public void textChatConfirmsSendsPollsAndMarksRead() throws Exception {
        String[] me = user("chat-me-1", "わたし", "m", 13, "1988-01-01");
        String[] you = user("chat-you-1", "あなた", "f", 27, "1990-02-02");
        // The partner's message is sent before the chat opens, so it has to appear in the first
        // load.
        say(you, me, "こんにちは");
        signInAs(me);
        openChat(you[1], true);
        // The title is the partner's nickname with a leading space.
        assertEquals(" あなた", activity.getSupportActionBar().getTitle().toString());
        Toolbar toolbar = activity.findViewById(R.id.chatToolbar);
        // The toolbar logo is waited for, not checked at once.
        TestSupport.await(() -> toolbar.getLogo() != null);
        // Only the state bits of softInputMode are compared, masked with SOFT_INPUT_MASK_STATE,
        // because the adjust bits may also be set.
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN,
                activity.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE);
        awaitRows("< こんにちは");

        EditText field = activity.findViewById(R.id.chat_message_text);
        // With the field empty the button sends nothing and shows no dialog.
        click(R.id.chat_message_button);
        assertNull(TestSupport.shownDialog());

        field.setText("はじめまして");
        click(R.id.chat_message_button);
        Dialog confirm = TestSupport.shownDialog();
        // The confirm text addresses the partner by nickname.
        assertEquals("あなたさんにメッセージを送信しますか？", ((TextView) confirm.findViewById(R.id.chat_confirm_send_text)).getText().toString());
        ((CheckBox) confirm.findViewById(R.id.chat_confirm_send_check)).setChecked(true);
        // The check was ticked before yes, and the Confirm preference is checked after the send
        // below.
        TestSupport.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The field is cleared as soon as the send is confirmed.
        assertEquals("", field.getText().toString());
        awaitRows("< こんにちは", "> はじめまして");
        // Confirm is read with true as its default when absent, so false here means the check was
        // saved.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("Confirm", true));

        field.setText("二通目です");
        // With Confirm now off, the second send goes out without a dialog.
        click(R.id.chat_message_button);
        awaitRows("< こんにちは", "> はじめまして", "> 二通目です");

        // An empty post as the partner on the partner's own chat path. After the refresh, both of
        // my rows show the read mark.
        post("/App/Chat/" + you[0], "tu", me[1], "ms", "", "lt", "");
        refresh();
        awaitRows("< こんにちは", "> はじめまして 既読", "> 二通目です 既読");

        // the timer polls while the screen is in front, and not while it is away
        say(you, me, "お元気ですか");
        // No refresh is triggered here, so this message can only come from the timer's poll.
        awaitRows("< こんにちは", "> はじめまして 既読", "> 二通目です 既読", "< お元気ですか");
        controller.pause();
        say(you, me, "もしもし");
        // Six seconds of idling the main looper while the screen is paused. During that time the
        // new message must not appear.
        for (long end = System.currentTimeMillis() + 6000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            ShadowLooper.idleMainLooper();
        }
        // Still four rows, so the paused screen added nothing.
        assertEquals(4, rows().size());
        controller.resume();
        // After resume, the message missed while away arrives.
        awaitRows("< こんにちは", "> はじめまして 既読", "> 二通目です 既読", "< お元気ですか", "< もしもし");

        // a message sent while a poll is still out comes once, and so does what that poll brought
        say(you, me, "もう寝ました？");
        // A poll is started, and a send follows before its reply is handled. The looper is not
        // idled between them.
        refresh();
        field.setText("まだです");
        activity.findViewById(R.id.chat_message_button).performClick();
        // Once the replies are awaited and the looper idled once, the rows are compared exactly. A
        // message shown twice would fail here.
        TestSupport.awaitReplies();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("< こんにちは", "> はじめまして 既読", "> 二通目です 既読", "< お元気ですか", "< もしもし",
                "< もう寝ました？", "> まだです"), rows());
    }

    @Test
    public void photosAreAskedForConfirmedUploadedAndPaidFor() throws Exception {
        String[] me = user("chat-me-2", "ぼく", "m", 13, "1988-01-01");
        String[] you = user("chat-you-2", "きみ", "f", 27, "1990-02-02");
        signInAs(me);
        // Only the width limit is set. The uploaded picture's width is checked against this 640
        // further down.
        CommonParams.setParams(new JSONObject("{\"imageMaxWidth\":640}"));
        openChat(you[1]);

        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Without storage permission, the photo button asks for both permissions first.
        click(R.id.chat_photo_button);
        assertArrayEquals(storage, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // This pops any pending started-for-result entry, so the next lookup sees only what the
        // following clicks start.
        shadowOf(activity).getNextStartedActivityForResult();
        // Request 210 is answered with the read permission granted and the write permission
        // denied. That single denial is enough for the refusal dialog.
        activity.onRequestPermissionsResult(210, storage, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.profile_picture_refused), TestSupport.dialogText());
        TestSupport.shownDialog().dismiss();
        // Both permissions are granted from here on, so the button goes straight to the chooser.
        shadowOf(app).grantPermissions(storage);

        // a picked picture is resized and previewed; cancel deletes the temporary file
        click(R.id.chat_photo_button);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // 200 is the request code of the photo chooser.
        assertEquals(200, chooser.requestCode);
        // A picked picture arrives as the data of the result intent.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picture(1280, 960)));
        ShadowLooper.idleMainLooper();
        // The resized copy is in this cache file while the confirm dialog is open.
        File temp = new File(activity.getCacheDir(), "hutmpfile.jpeg");
        assertTrue(temp.exists());
        assertEquals("きみさんに写真を送信しますか？", TestSupport.dialogText());
        TestSupport.clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(temp.exists());

        // a shot picture is confirmed and uploaded at the image max width
        click(R.id.chat_photo_button);
        chooser = shadowOf(activity).getNextStartedActivityForResult();
        // The camera intent is the first of the chooser's initial intents. Its EXTRA_OUTPUT is the
        // media store uri the camera is told to write to.
        Uri shot = ((Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0]).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writeImage(shot, 1280, 960);
        // A null result stands for a camera that returns no data. The picture is then read from
        // the uri that was handed out.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        TestSupport.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The sent photo shows as my open photo row.
        awaitRows("> [photo]");
        // a camera that answers with an intent without a uri leaves its picture at the one it was given
        click(R.id.chat_photo_button);
        chooser = shadowOf(activity).getNextStartedActivityForResult();
        writeImage(((Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0]).getParcelableExtra(MediaStore.EXTRA_OUTPUT), 640, 480);
        // This time the result is an intent with no data uri. The confirm dialog still appears,
        // read from the output uri.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent());
        ShadowLooper.idleMainLooper();
        assertEquals("きみさんに写真を送信しますか？", TestSupport.dialogText());
        TestSupport.clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        // Loading the chat as the partner returns the URL of my uploaded photo, which is then
        // downloaded directly.
        String url = post("/App/Chat/" + you[0], "tu", me[1], "ms", "", "lt", "").getJSONObject("data")
                .getJSONArray("messages").getJSONObject(0).getString("photo");
        byte[] uploaded = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().bytes();
        // The 1280-wide shot was scaled down to the 640 limit set above.
        assertEquals(640, ImageIO.read(new ByteArrayInputStream(uploaded)).getWidth());

        // a camera that is cancelled takes back the media store row it was given
        click(R.id.chat_photo_button);
        chooser = shadowOf(activity).getNextStartedActivityForResult();
        shot = ((Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0]).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Cancelled, and the query below finds no row left for the uri.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        try (Cursor row = app.getContentResolver().query(shot, null, null, null, null)) {
            assertEquals(0, row.getCount());
        }

        // the partner's photos stay locked until paid for; too few points offer the shop
        sendPhoto(you, me);
        sendPhoto(you, me);
        refresh();
        String locked = "< " + String.format(app.getString(R.string.chat_photo_locked), 20);
        awaitRows("> [photo] 既読", locked, locked);
        // Clicking a locked row asks whether to spend its points.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        ShadowLooper.idleMainLooper();
        assertEquals(String.format(app.getString(R.string.chat_confirm_photo_paid), 20), TestSupport.dialogText());
        TestSupport.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Only the paid row opens; the other stays locked.
        awaitRows("> [photo] 既読", "< [photo]", locked);
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        ShadowLooper.idleMainLooper();
        TestSupport.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The second payment is refused with the not-enough-points message.
        TestSupport.await(() -> TestSupport.dialogText().equals("ポイントが足りません"));
        TestSupport.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Yes on that dialog starts MainActivity with firstTask shop, and the chat finishes.
        Intent shop = awaitStarted(MainActivity.class);
        assertEquals("shop", shop.getStringExtra("firstTask"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sendErrorsShowTheServersMessageAndGiveTheButtonsBack() throws Exception {
        String[] me = user("chat-me-3", "おれ", "m", 13, "1988-01-01");
        String[] you = user("chat-you-3", "あいて", "f", 27, "1990-02-02");
        signInAs(me);
        // Confirm is off, so sends go out with no dialog.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("Confirm", false).commit();
        // The app's limit is raised to 1000, so the 500 in the toast below comes from the server's
        // reply and not from a check in the app.
        CommonParams.setParams(new JSONObject("{\"maxMessageLength\":1000}"));
        openChat(you[1]);
        EditText field = activity.findViewById(R.id.chat_message_text);

        // 501 copies of one character, one more than the 500 the expected toast names.
        field.setText(new String(new char[501]).replace('\0', 'あ'));
        click(R.id.chat_message_button);
        TestSupport.await(() -> "メッセージは500文字以内で入力してください".equals(ShadowToast.getTextOfLatestToast()));
        // After the error, both the message and photo buttons are shown again.
        assertTrue(activity.findViewById(R.id.chat_message_button).isShown());
        assertTrue(activity.findViewById(R.id.chat_photo_button).isShown());

        // The partner blocks me, so the next send is refused with the block message.
        post("/App/ProfileView/" + you[0] + "/Block", "tui", me[1], "referer", "Chat");
        field.setText("こんにちは");
        click(R.id.chat_message_button);
        TestSupport.await(() -> "相手に拒否されているため送信できません".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.findViewById(R.id.chat_message_button).isShown());
        // The send progress is hidden again after the refusal.
        assertFalse(activity.findViewById(R.id.chat_message_progress).isShown());
    }

    /** Points the app at a fake whose one reply serves both the chat info and a chat poll. */
    private void serveChat(String messages, String updates) throws Exception {
        // The fake answers every path with the same JSON, so the chat info and each poll all get
        // the given messages and updates.
        HttpServer fake = TestSupport.serve("{\"status\":0,\"nickname\":\"ふぇいく\",\"thumburl\":\"http://127.0.0.1:9/t.png\","
                + "\"interval\":60,\"data\":{\"lastTime\":\"1\",\"updates\":[" + updates + "],\"messages\":[" + messages + "]}}");
        fakes.add(fake);
        // Every later request goes to this fake until the property is changed again.
        System.setProperty("sph.server", "http://127.0.0.1:" + fake.getAddress().getPort());
    }

    private static String own(int id) {
        // An own text message whose text is m followed by the id; own(5) gives mid 5 and text m5.
        return "{\"mid\":" + id + ",\"mine\":1,\"text\":\"m" + id + "\"}";
    }

    @Test
    public void readMarksFollowIdsGivenNewestFirst() throws Exception {
        // A user key with no sign-in behind it; the fake does not check it.
        AppController.setUserKey("uk");
        serveChat(own(5) + "," + own(6) + "," + own(7) + "," + own(8), "");
        openChat("2");
        awaitRows("> m5", "> m6", "> m7", "> m8");
        // The updates list ids 8 and 6, newest first. Only those two rows get the mark, and 5 and
        // 7 stay unread.
        serveChat("", "\"8\",\"6\"");
        refresh();
        awaitRows("> m5", "> m6 既読", "> m7", "> m8 既読");
        // An update for id 99, which no row has, marks nothing. Message 9 is appended unread.
        serveChat(own(9), "\"99\"");
        refresh();
        awaitRows("> m5", "> m6 既読", "> m7", "> m8 既読", "> m9");
    }

    private AlertDialog showReturnDialog(int style, String tag) {
        // Shown directly through the fragment manager. The tag decides what the positive button
        // does.
        ChatActivity.ReturnDialogFragment.newInstance(style, "message").show(activity.getFragmentManager(), tag);
        ShadowLooper.idleMainLooper();
        return (AlertDialog) TestSupport.shownDialog();
    }

    private String button(AlertDialog dialog, int which) {
        Button button = dialog.getButton(which);
        // A hidden button counts as "", so "|" means neither button is shown.
        return button.getVisibility() == View.VISIBLE ? button.getText().toString() : "";
    }

    @Test
    public void returnDialogButtonsFollowTheStyleAndActionsTheTag() throws Exception {
        AppController.setUserKey("uk");
        serveChat("", "");
        openChat("2");

        AlertDialog dialog = showReturnDialog(ChatActivity.ReturnDialogFragment.RETURN_ACTION, "RETURN");
        // RETURN_ACTION shows only OK, and OK under the RETURN tag leaves the chat open.
        assertEquals(app.getString(R.string.dialog_ok) + "|", button(dialog, AlertDialog.BUTTON_POSITIVE) + "|" + button(dialog, AlertDialog.BUTTON_NEGATIVE));
        TestSupport.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertFalse(activity.isFinishing());

        dialog = showReturnDialog(0, "RETURN");
        // Style 0 shows neither button, so the dialog is dismissed by hand.
        assertEquals("|", button(dialog, AlertDialog.BUTTON_POSITIVE) + "|" + button(dialog, AlertDialog.BUTTON_NEGATIVE));
        dialog.dismiss();

        dialog = showReturnDialog(ChatActivity.ReturnDialogFragment.CONFIRM_YNC, "CONFIRM SEND");
        assertEquals(app.getString(R.string.dialog_yes) + "|" + app.getString(R.string.dialog_no),
                button(dialog, AlertDialog.BUTTON_POSITIVE) + "|" + button(dialog, AlertDialog.BUTTON_NEGATIVE));
        EditText field = activity.findViewById(R.id.chat_message_text);
        field.setText("おくる");
        // servedPaths is cleared so the wait below sees only the request this click causes.
        TestSupport.servedPaths.clear();
        TestSupport.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("", field.getText().toString());
        // Yes under CONFIRM SEND posts the field's text to the chat path of user key uk and clears
        // the field.
        TestSupport.await(() -> TestSupport.servedPaths.contains("/App/Chat/uk"));

        // CALL_POPUP offers shop and cancel; shop under GO SHOP starts MainActivity and finishes
        // the chat.
        dialog = showReturnDialog(ChatActivity.ReturnDialogFragment.CALL_POPUP, "GO SHOP");
        assertEquals(app.getString(R.string.dialog_shop) + "|" + app.getString(R.string.dialog_cancel),
                button(dialog, AlertDialog.BUTTON_POSITIVE) + "|" + button(dialog, AlertDialog.BUTTON_NEGATIVE));
        TestSupport.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        awaitStarted(MainActivity.class);
        assertTrue(activity.isFinishing());

        // chat info that fails after the screen has gone shows no dialog on it
        System.setProperty("sph.server", "http://127.0.0.1:9");
        // The screen is created and destroyed at once, so the failed reply arrives after destroy.
        Robolectric.buildActivity(ChatActivity.class, new Intent(app, ChatActivity.class).putExtra("TARGET_UID", "2")).create().destroy();
        TestSupport.awaitReplies();
        // Nothing is asserted after this: the test passes if handling the late failure throws
        // nothing.
        ShadowLooper.idleMainLooper();
    }
}
