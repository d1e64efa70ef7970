/*
 * Drives the support chat, the user profile with its date, picture and password flows, and push
 * message handling under Robolectric, each screen reached by signing in and tapping a tile on the
 * home screen. The private helpers at the bottom chain these steps: tile opens a screen from home,
 * profile also waits for the loaded layout, choosePicture walks the picture source dialog and any
 * permission prompt, and takePhoto and preview stand in for the camera app and the image preview
 * screen. Shared preferences and the in-process server inherited from JobSupport carry the state,
 * so tests change the stored user id, token or password there and check the server's user record
 * after saves. Asynchronous work is waited out with await and settle, not fixed sleeps.
 */
package prisaro.artacomputer.com.childrenpark;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import prisaro.artacomputer.com.childrenpark.services.NotificationsMessagingService;
import prisaro.artacomputer.com.childrenpark.view.activity.MainActivity;
import prisaro.artacomputer.com.childrenpark.view.activity.ShowImageForSendActivity;
import prisaro.artacomputer.com.childrenpark.view.activity.SupportActivity;
import prisaro.artacomputer.com.childrenpark.view.activity.UserProfileActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * JobSupport supplies the helpers called unqualified here (home, open, signIn, await, settle,
 * prefs, pref, server, text, toast, app, bigPicture).
 */
public class SupportProfilePushTest extends JobSupport {

    /**
     * Sara's first page holds 18 messages and alternates the user bubble (subject view) with the
     * reply bubble (title view); the list uses reverse layout, so adapter position 0 is the newest
     * and is drawn lowest.
     */
    @Test
    public void supportShowsBothBubblesNewestAtBottomPagesAndSends() throws Exception {
        SupportActivity support = tile("sara@park.example", "sara1234", R.id.support, SupportActivity.class);
        RecyclerView list = support.findViewById(R.id.recyclerView);
        await(() -> list.getAdapter().getItemCount() == 18);
        assertTrue(((LinearLayoutManager) list.getLayoutManager()).getReverseLayout());
        assertEquals("Tour 27", bubbleText(list, 0, R.id.subject));
        // The date is expected in Persian digits, not the ASCII form the server holds.
        assertEquals("۲۰۱۸-۰۸-۲۳", bubbleText(list, 0, R.id.date));
        assertEquals("Message 26 about the museum tour.", bubbleText(list, 1, R.id.content));
        assertEquals("Tour 26", bubbleText(list, 1, R.id.title));
        // With reverse layout, a larger top means lower on screen, which confirms the newest
        // bubble sits at the bottom.
        assertTrue(bubble(list, 0).getTop() > bubble(list, 1).getTop());

        // Reaching the last loaded position (17) fetches the next page, adding 6 to make 24;
        // titles count down from the newest, so position 18 is 27 - 18 = Tour 9.
        list.scrollToPosition(17);
        await(() -> list.getAdapter().getItemCount() == 24);
        list.scrollToPosition(18);
        assertEquals("Tour 9", bubbleText(list, 18, R.id.subject));

        // The real user id is saved so it can be restored; with "none" stored, any further page
        // request fails, and scrolling back and forth must leave the count at 24 rather than
        // adding or dropping items.
        String id = pref(R.string.shKeyUserId);
        prefs().edit().putString(app().getString(R.string.shKeyUserId), "none").commit(); // so the next page fails
        list.scrollBy(0, -3000);
        list.scrollBy(0, -3000);
        await(() -> list.getAdapter().getItemCount() == 24);
        list.scrollBy(0, 3000);
        list.scrollBy(0, -3000);
        // Restoring the id before sending means the send and the reload after it use the real
        // account.
        prefs().edit().putString(app().getString(R.string.shKeyUserId), id).commit();

        list.scrollToPosition(0);
        View bar = (View) support.findViewById(R.id.send).getParent();
        EditText subject = bar.findViewById(R.id.subject), content = bar.findViewById(R.id.content);
        subject.setText("Lost bag");
        content.setText("I left my bag on tour 3.");
        // A successful send reloads from the first page, so the count returns to 18 instead of 25,
        // the new message appears at position 0, and the subject field is cleared.
        support.findViewById(R.id.send).performClick();
        await(() -> list.getAdapter().getItemCount() == 18);
        assertEquals("Lost bag", bubbleText(list, 0, R.id.title));
        assertEquals("", subject.getText().toString());
    }

    /**
     * Ali has 3 messages; a subject of only a space counts as empty, like an empty text, so
     * neither input may show the progress view or change the list.
     */
    @Test
    public void supportRefusesAnEmptySubjectOrText() throws Exception {
        SupportActivity support = tile("ali@park.example", "ali1234", R.id.support, SupportActivity.class);
        RecyclerView list = support.findViewById(R.id.recyclerView);
        await(() -> list.getAdapter().getItemCount() == 3);
        View bar = (View) support.findViewById(R.id.send).getParent();
        EditText subject = bar.findViewById(R.id.subject), content = bar.findViewById(R.id.content);
        for (String[] input : new String[][]{{" ", "Hello"}, {"Hello", ""}}) {
            subject.setText(input[0]);
            content.setText(input[1]);
            support.findViewById(R.id.send).performClick();
            // settle gives any send the click started a chance to run before the checks.
            settle();
            assertEquals(View.GONE, support.findViewById(R.id.progressView).getVisibility());
            assertEquals(3, list.getAdapter().getItemCount());
        }
    }

    /**
     * The stored profile picture decodes 16 px wide, which tells the server image apart from the
     * ones chosen later.
     */
    @Test
    public void profileShowsDetailsTakesDateAndGalleryPictureSavesAndShowsItReopened() throws Exception {
        UserProfileActivity profile = profile("ali@park.example", "ali1234");
        assertEquals("علی", text(profile, R.id.name));
        assertEquals("0012345678", text(profile, R.id.nationalCode));
        assertEquals("1385/2/14", text(profile, R.id.birthDate));
        assertEquals("ali@park.example", text(profile, R.id.userCode));
        assertEquals(0, ((Spinner) profile.findViewById(R.id.gender)).getSelectedItemPosition());
        await(() -> pictureWidth(profile) == 16);

        profile.findViewById(R.id.birthDate).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // pickers collects NumberPickers depth-first, so this relies on the dialog laying them out
        // as year, month, day.
        List<NumberPicker> ymd = pickers(picker.getWindow().getDecorView());
        ymd.get(0).setValue(1390);
        ymd.get(1).setValue(5);
        ymd.get(2).setValue(20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the dialog's positive-button handler write the date back to
        // the field.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1390/5/20", text(profile, R.id.birthDate));

        // A large gallery picture must reach the preview scaled down to 1000 px wide; leaving that
        // preview keeps the old picture, so the next choice starts fresh.
        File big = new File(app().getCacheDir(), "big.png");
        Files.write(big.toPath(), bigPicture());
        shadowOf(profile).receiveResult(choosePicture(profile, 0), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(big)));
        assertEquals(1000, BitmapFactory.decodeFile(preview(profile, false)).getWidth());

        // Accepting the gif in preview replaces the picture, and its width must differ from the
        // original 16.
        File photo = new File(app().getCacheDir(), "photo.gif");
        Files.write(photo.toPath(), server.file("pics/orange.gif"));
        Intent pick = choosePicture(profile, 0);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        String sent = preview(profile, true);
        int chosen = pictureWidth(profile);
        assertNotEquals(16, chosen);

        ((EditText) profile.findViewById(R.id.name)).setText("Ali");
        ((Spinner) profile.findViewById(R.id.gender)).setSelection(1);
        // Saving finishes the activity; the edit button stays unclickable, so a second tap cannot
        // start another save.
        profile.findViewById(R.id.editButton).performClick();
        await(profile::isFinishing);
        assertFalse(profile.findViewById(R.id.editButton).isClickable());
        // Spinner position 1 is stored as "female", and the uploaded picture must match the
        // preview file byte for byte.
        assertEquals("Ali", server.user("ali@park.example").getString("firstname"));
        assertEquals("female", server.user("ali@park.example").getString("gender"));
        assertArrayEquals(Files.readAllBytes(new File(sent).toPath()),
                server.file(server.user("ali@park.example").getString("picture")));

        // A fresh instance loads everything back from the server, proving the name, date, gender
        // and picture were all persisted.
        UserProfileActivity again = Robolectric.setupActivity(UserProfileActivity.class);
        await(() -> again.findViewById(R.id.mainLayout).getVisibility() == View.VISIBLE);
        assertEquals("Ali", text(again, R.id.name));
        assertEquals("1390/5/20", text(again, R.id.birthDate));
        assertEquals(1, ((Spinner) again.findViewById(R.id.gender)).getSelectedItemPosition());
        await(() -> pictureWidth(again) == chosen);
    }

    /**
     * With the stored token replaced by "expired", loading the profile must renew the token in
     * preferences; the failed first load shows the reload button, and tapping it shows the
     * profile.
     */
    @Test
    public void anExpiredTokenOnTheProfileIsRenewedAndReloadThenShowsIt() throws Exception {
        signIn("new@park.example", "new12345");
        prefs().edit().putString(app().getString(R.string.shKeyToken), "expired").commit();
        UserProfileActivity profile = Robolectric.setupActivity(UserProfileActivity.class);
        await(() -> !"expired".equals(pref(R.string.shKeyToken)));
        await(() -> profile.findViewById(R.id.reload).getVisibility() == View.VISIBLE);
        profile.findViewById(R.id.reload).performClick();
        await(() -> profile.findViewById(R.id.mainLayout).getVisibility() == View.VISIBLE);
        assertEquals("new@park.example", text(profile, R.id.userCode));
    }

    /**
     * Each required field is blanked in turn (birth date gets the empty-date placeholder, the
     * others a single space) and must show the fill-in error.
     */
    @Test
    public void profileRefusesEachEmptyFieldAndAnUnpickedBirthDate() throws Exception {
        UserProfileActivity profile = profile("ali@park.example", "ali1234");
        String before = server.user("ali@park.example").toString();
        for (int id : new int[]{R.id.name, R.id.lastName, R.id.fatherName, R.id.birthDate, R.id.mobileNumber,
                R.id.homeNumber, R.id.address}) {
            TextView field = profile.findViewById(id);
            CharSequence kept = field.getText();
            field.setText(id == R.id.birthDate ? app().getString(R.string.emptyDate) : " ");
            profile.findViewById(R.id.editButton).performClick();
            assertEquals(app().getString(R.string.thisFeildShoudFill), String.valueOf(field.getError()));
            // Restoring the text and clearing the error keeps later iterations testing one blank
            // field at a time.
            field.setText(kept);
            field.setError(null);
        }
        settle();
        // No save may have run: the button is still clickable and the server record is unchanged.
        assertTrue(profile.findViewById(R.id.editButton).isClickable());
        assertEquals(before, server.user("ali@park.example").toString());
    }

    /**
     * The orange gif is 1 px wide, so after it is accepted, declining the blue png must leave the
     * width at 1.
     */
    @Test
    public void profileTakesCameraPictureThroughPreviewAndKeepsItWhenAPreviewIsLeft() throws Exception {
        UserProfileActivity profile = profile("sara@park.example", "sara1234");
        await(() -> pictureWidth(profile) == 16);
        takePhoto(profile, "pics/orange.gif");
        preview(profile, true);
        assertEquals(1, pictureWidth(profile));
        takePhoto(profile, "pics/blue.png");
        preview(profile, false);
        assertEquals(1, pictureWidth(profile));
    }

    @Test
    public void passwordChangeChecksItsFieldsThenTheNewPasswordSignsIn() throws Exception {
        UserProfileActivity profile = profile("new@park.example", "new12345");
        profile.findViewById(R.id.changePassword).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog fragment is shown with an empty tag, which is how it is found here.
        DialogFragment dialog = (DialogFragment) profile.getSupportFragmentManager().findFragmentByTag("");
        View form = dialog.getView();
        assertEquals("new@park.example", text(form, R.id.userName));

        // A wrong current password, a blank new one and a mismatched repeat are each refused, and
        // the server password stays new12345 through all three.
        changePassword(form, "wrong", "park999", "park999");
        assertEquals(app().getString(R.string.invalidPassword), toast());
        changePassword(form, "new12345", " ", " ");
        assertEquals(app().getString(R.string.thisFeildShoudFill),
                String.valueOf(((EditText) form.findViewById(R.id.newPassword)).getError()));
        changePassword(form, "new12345", "park999", "park998");
        assertEquals(app().getString(R.string.passwordNotSameWithRepassword), toast());
        assertEquals("new12345", server.user("new@park.example").getString("password"));

        // On success, the stored and server passwords both change and the dialog is dismissed.
        changePassword(form, "new12345", "park999", "park999");
        await(() -> "park999".equals(pref(R.string.shKeyPassword)));
        assertEquals("park999", server.user("new@park.example").getString("password"));
        assertFalse(dialog.isAdded());

        // Clearing preferences and signing in again proves the server accepts the new password.
        prefs().edit().clear().commit();
        signIn("new@park.example", "park999");
    }

    /**
     * Channel "0" must already exist before any push arrives.
     */
    @Test
    public void pushWithANotificationPostsOneThatOpensHomeOnChannelZeroAndDataOnlyPostsNothing() {
        NotificationManager manager = app().getSystemService(NotificationManager.class);
        assertNotNull(manager.getNotificationChannel("0"));
        NotificationsMessagingService service = Robolectric.setupService(NotificationsMessagingService.class);
        Bundle message = new Bundle();
        // The "gcm.n.e" flag makes RemoteMessage expose the gcm.n.* keys as a notification part;
        // the later bundle lacks it and is data only.
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", "Museum tour");
        message.putString("gcm.n.body", "The bus leaves at nine.");
        service.onMessageReceived(new RemoteMessage(message));

        List<android.app.Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        android.app.Notification shown = posted.get(0);
        assertEquals("0", shown.getChannelId());
        assertEquals("Museum tour", shown.extras.getString(android.app.Notification.EXTRA_TITLE));
        assertEquals("The bus leaves at nine.", shown.extras.getString(android.app.Notification.EXTRA_TEXT));
        // Tapping the posted notification must open MainActivity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        Bundle data = new Bundle();
        data.putString("tour", "3");
        service.onMessageReceived(new RemoteMessage(data));
        // The data-only message must not post anything, so the count stays at 1.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
    }

    /**
     * home signs in and returns the home screen; the tiles sit on the mynet tab, so it is selected
     * and the looper idled before the tile click, and open returns the activity that click
     * started.
     */
    private static <T extends Activity> T tile(String email, String password, int tile, Class<T> screen) throws Exception {
        MainActivity main = home(email, password);
        ((BottomNavigationView) main.findViewById(R.id.bottomNavigation_id)).setSelectedItemId(R.id.mynet_id);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(tile).performClick();
        return open(screen);
    }

    /**
     * mainLayout turns visible only once the profile has loaded, so callers can read fields right
     * away.
     */
    private static UserProfileActivity profile(String email, String password) throws Exception {
        UserProfileActivity profile = tile(email, password, R.id.profile, UserProfileActivity.class);
        await(() -> profile.findViewById(R.id.mainLayout).getVisibility() == View.VISIBLE);
        return profile;
    }

    /** Taps the picture, picks gallery (0) or camera (1), allows what the app asks if it asks, and returns its request. */
    private static Intent choosePicture(UserProfileActivity profile, int which) {
        profile.findViewById(R.id.profileImage).performClick();
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, which, which);
        Intent started = shadowOf(profile).getNextStartedActivityForResult().intent;
        // Robolectric records a permission request as a started activity with this action;
        // anything else is already the picker or camera intent.
        if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(started.getAction())) return started;
        ShadowActivity.PermissionsRequest asked = shadowOf(profile).getLastRequestedPermission();
        // Granting on the application makes later permission checks pass; the callback is then
        // called by hand with every permission granted, and the app starts its real request.
        shadowOf(profile.getApplication()).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        profile.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        return shadowOf(profile).getNextStartedActivityForResult().intent;
    }

    /** Takes the picture as the camera app would: writes it where the app asked, and reports success. */
    private static void takePhoto(UserProfileActivity profile, String pic) throws Exception {
        Intent camera = choosePicture(profile, 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The photo is written at the output URI's path under external storage, where the app
        // expects the camera to put it.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(Environment.getExternalStorageDirectory(), output.getPath()).toPath(), server.file(pic));
        // The result carries no data, as a camera writing to EXTRA_OUTPUT would return.
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /** Accepts the picture on ShowImageForSendActivity or leaves it, hands the result back, returns the picture's path. */
    private static String preview(UserProfileActivity profile, boolean accept) throws Exception {
        // After a picture is chosen, the profile starts the preview screen for a result, with the
        // picture's path in the "img" extra.
        Intent show = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(ShowImageForSendActivity.class.getName(), show.getComponent().getClassName());
        ShowImageForSendActivity preview = Robolectric.buildActivity(ShowImageForSendActivity.class, show).setup().get();
        assertNotNull(((ImageView) preview.findViewById(R.id.imageView)).getDrawable());
        // The fab accepts the picture; the left icon leaves the preview without it.
        preview.findViewById(accept ? R.id.fab : R.id.left_icon).performClick();
        assertTrue(preview.isFinishing());
        // The preview's result code and intent are passed back so the profile handles them as a
        // real return.
        shadowOf(profile).receiveResult(show, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        return show.getStringExtra("img");
    }

    /**
     * It only fills the three fields and taps submit; callers check the toast, field error or
     * stored password afterwards.
     */
    private static void changePassword(View form, String current, String fresh, String again) {
        ((EditText) form.findViewById(R.id.password)).setText(current);
        ((EditText) form.findViewById(R.id.newPassword)).setText(fresh);
        ((EditText) form.findViewById(R.id.reNewPassword)).setText(again);
        form.findViewById(R.id.editPassword).performClick();
    }

    /**
     * 0 means no bitmap is shown yet, such as a placeholder drawable or none.
     */
    private static int pictureWidth(Activity profile) {
        Object d = ((ImageView) profile.findViewById(R.id.profileImage)).getDrawable();
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : 0;
    }

    private static View bubble(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a position not laid out yet;
        // bubbleText waits for it, and bubble is only called on positions already checked.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String bubbleText(RecyclerView list, int position, int id) throws Exception {
        await(() -> list.findViewHolderForAdapterPosition(position) != null);
        return text(bubble(list, position), id);
    }

    /**
     * Walks the view tree depth-first, so pickers come back in layout order.
     */
    private static List<NumberPicker> pickers(View root) {
        List<NumberPicker> found = new ArrayList<>();
        if (root instanceof NumberPicker) found.add((NumberPicker) root);
        else if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(pickers(((ViewGroup) root).getChildAt(i)));
        return found;
    }
}
