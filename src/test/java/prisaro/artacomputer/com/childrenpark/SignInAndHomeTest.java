/*
 * Drives the sign-in, registration, password reset, home, sign-out, web tile and account-charge
 * screens through Robolectric against the test server held in the inherited `server` field. Each
 * test starts an activity, clicks its views, and follows the next activity started with the base
 * class's open or nextStarted, waiting on network answers with await and settle. Results are read
 * back from shared preferences, Pusher interest subscriptions, toasts, view state and the server's
 * stored records. The private helpers at the end walk from the login screen to the register and
 * forgot-password forms, open web tiles, and inspect the drawn page indicator.
 */
package prisaro.artacomputer.com.childrenpark;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pusher.pushnotifications.PushNotifications;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;

import prisaro.artacomputer.com.childrenpark.utils.NumberFormatHelper;
import prisaro.artacomputer.com.childrenpark.view.activity.ActivateActivity;
import prisaro.artacomputer.com.childrenpark.view.activity.ForgotPasswordActivity;
import prisaro.artacomputer.com.childrenpark.view.activity.IncreaseAccountActivity;
import prisaro.artacomputer.com.childrenpark.view.activity.LoginActivity;
import prisaro.artacomputer.com.childrenpark.view.activity.MainActivity;
import prisaro.artacomputer.com.childrenpark.view.activity.PrisaroWebview;
import prisaro.artacomputer.com.childrenpark.view.activity.RegisterActivity;
import prisaro.artacomputer.com.childrenpark.view.activity.SportActivity;
import prisaro.artacomputer.com.childrenpark.view.activity.TransactionActivity;
import prisaro.artacomputer.com.childrenpark.view.fragment.AlertDialogFragment;
import prisaro.artacomputer.com.childrenpark.view.fragment.TransactionIncreaseAccountFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignInAndHomeTest extends JobSupport {

    /**
     * Both task flags together; tests mask a started intent's flags with this value, so extra
     * flags on the intent don't fail the check while a missing one does.
     */
    private static final int NEW_CLEAR = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;

    @Test
    public void signInStoresTheUserSubscribesAndOpensHome() throws Exception {
        // signIn comes from the base class; the assertions after it read what it left in shared
        // preferences and in the Pusher subscriptions.
        signIn("ali@park.example", "ali1234");

        // The token is only checked for being non-empty, since the server issues its value; the
        // other keys must match this account's record exactly.
        assertFalse(pref(R.string.shKeyToken).isEmpty());
        assertEquals("1", pref(R.string.shKeyUserId));
        assertEquals("500000", pref(R.string.shKeyUserInventory));
        assertEquals("علی رضایی", pref(R.string.shKeyFullName));
        assertEquals("ali@park.example", pref(R.string.shKeyUserName));
        assertEquals("ali1234", pref(R.string.shKeyPassword));
        assertEquals("1", pref(R.string.isActive));
        // Two interests are expected: the shared one and one built from the user id, which is 1
        // here.
        assertTrue(PushNotifications.getSubscriptions().contains("all"));
        assertTrue(PushNotifications.getSubscriptions().contains("user_notifi_1"));
    }

    @Test
    public void signInChecksEmptyFieldsAndWrongPassword() throws Exception {
        // Three clicks follow: with the user name empty, with the password empty, and with a wrong
        // password, each failing at a different stage.
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        EditText user = login.findViewById(R.id.userName), password = login.findViewById(R.id.password);
        TextView button = login.findViewById(R.id.loginButton);
        String fill = app().getString(R.string.thisFeildShoudFill);

        button.performClick();
        assertEquals(fill, user.getError());
        user.setText("ali@park.example");
        button.performClick();
        assertEquals(fill, password.getError());
        // After the field checks fail, the button must still be clickable.
        assertTrue(button.isClickable());

        password.setText("wrong");
        button.performClick();
        // A refused sign-in shows its message in the button text rather than in a toast, and it
        // leaves no token, no subscriptions and the login screen still open.
        await(() -> button.getText().toString().equals(app().getString(R.string.notFoundUser)));
        assertNull(pref(R.string.shKeyToken));
        assertTrue(PushNotifications.getSubscriptions().isEmpty());
        assertFalse(login.isFinishing());
    }

    @Test
    public void registerFromLoginMakesAnAccountThatSignsIn() throws Exception {
        // The form is reached through the login screen's register link; on success it shows a
        // toast and closes itself.
        RegisterActivity register = registerFromLogin("Rana", "Nouri", "rana@park.example", "rana1234");
        await(register::isFinishing);
        assertEquals(app().getString(R.string.registerSuccessful), toast());
        // The server must now hold the new account, checked through its stored first name.
        assertEquals("Rana", server.user("rana@park.example").getString("firstname"));

        signIn("rana@park.example", "rana1234");
        assertEquals("Rana Nouri", pref(R.string.shKeyFullName));
        // A new account is stored as inactive, unlike the seeded account in the first test.
        assertEquals("0", pref(R.string.isActive));
    }

    @Test
    public void registerTellsATakenEmailFromAnEmptyField() throws Exception {
        // The empty last name must be caught on the device: settle lets any pending request run,
        // yet the server still has no such account.
        RegisterActivity empty = registerFromLogin("Omid", "", "omid@park.example", "omid1234");
        assertEquals(app().getString(R.string.thisFeildShoudFill), ((EditText) empty.findViewById(R.id.lastName)).getError());
        settle();
        assertNull(server.user("omid@park.example"));

        // A taken email is reported in the button text, and the existing account's password stays
        // unchanged.
        RegisterActivity taken = registerFromLogin("Ali", "Again", "ali@park.example", "other123");
        TextView button = taken.findViewById(R.id.registerButton);
        await(() -> button.getText().toString().equals(app().getString(R.string.emailTaken)));
        assertEquals("ali1234", server.user("ali@park.example").getString("password"));
    }

    @Test
    public void forgotPasswordSendsTheLink() throws Exception {
        forgotFromLogin("sara@park.example");
        await(() -> app().getString(R.string.resetLinkSent).equals(toast()));
    }

    @Test
    public void forgotPasswordTellsAnUnknownEmail() throws Exception {
        TextView button = forgotFromLogin("nobody@park.example").findViewById(R.id.sendButton);
        // An unknown email puts the message on the button and shows no toast at all.
        await(() -> button.getText().toString().equals(app().getString(R.string.notFoundUser)));
        assertNull(toast());
    }

    @Test
    public void homePagesFollowTheNavigationAndBackWarns() throws Exception {
        MainActivity main = home("sara@park.example", "sara1234");
        ViewPager pager = main.findViewById(R.id.viewPager);
        BottomNavigationView navigation = main.findViewById(R.id.bottomNavigation_id);
        assertEquals("خانه", ((TextView) main.findViewById(R.id.title)).getText().toString());
        assertEquals(3, pager.getAdapter().getCount());
        // The first drawn circle must contrast with the indicator's background: the summed red,
        // green and blue differences must exceed 255. For example, a white dot on a black
        // background differs by 255 per channel, 765 in all.
        int dot = drawnDots(main).getDrawnCircle(0).paint.getColor();
        int back = ((ColorDrawable) main.findViewById(R.id.indicator).getBackground()).getColor();
        assertTrue(Math.abs(Color.red(dot) - Color.red(back)) + Math.abs(Color.green(dot) - Color.green(back))
                + Math.abs(Color.blue(dot) - Color.blue(back)) > 255);

        // items is indexed by page, so the loop visits pages 2, 0 and 1 out of order to show that
        // each navigation item selects its own page and the matching indicator dot.
        int[] items = {R.id.prisaro_id, R.id.park_id, R.id.mynet_id};
        for (int page : new int[]{2, 0, 1}) {
            navigation.findViewById(items[page]).performClick();
            settle();
            assertEquals(page, pager.getCurrentItem());
            assertEquals(page, filledDot(main));
        }
        // The reverse direction: moving the pager selects the matching navigation item and dot.
        pager.setCurrentItem(2);
        assertEquals(R.id.mynet_id, navigation.getSelectedItemId());
        assertEquals(2, filledDot(main));

        // The first back press only warns with a toast; the activity must not finish.
        main.onBackPressed();
        assertEquals(app().getString(R.string.enterForExit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    @Test
    public void signOutAsksThenClearsTheUser() throws Exception {
        MainActivity main = home("ali@park.example", "ali1234");
        // Cancel dismisses the dialog and leaves the stored user in place.
        AlertDialogFragment alert = openExitAlert(main);
        alert.getView().findViewById(R.id.cancel).performClick();
        settle();
        assertFalse(alert.isAdded());
        assertEquals("ali@park.example", pref(R.string.shKeyUserName));

        // Confirming clears every preference and drops the user's own interest while keeping the
        // shared one. It then starts the login screen as a new, cleared task.
        openExitAlert(main).getView().findViewById(R.id.done).performClick();
        assertTrue(prefs().getAll().isEmpty());
        assertFalse(PushNotifications.getSubscriptions().contains("user_notifi_1"));
        assertTrue(PushNotifications.getSubscriptions().contains("all"));
        assertEquals(NEW_CLEAR, nextStarted(LoginActivity.class).getFlags() & NEW_CLEAR);
    }

    @Test
    public void tilesOpenTheirWebPages() throws Exception {
        MainActivity main = home("ali@park.example", "ali1234");
        String token = pref(R.string.shKeyToken);
        // Each row gives the pager page holding the tile, the tile view, the URL the web page must
        // load, its title string and its icon drawable; the later URLs end with the session token.
        Object[][] tiles = {
                {0, R.id.news, "http://parkportal.example/mag/", R.string.gahnameh, R.drawable.ic_news_paper},
                {0, R.id.games, "http://parkportal.example/prisaro/games/index.html", R.string.games, R.drawable.ic_fun},
                {0, R.id.film, "http://parkportal.example/prisaro/film/index.html", R.string.film, R.drawable.ic_scientific},
                {0, R.id.player, "http://parkportal.example/prisaro/player/index.html", R.string.player, R.drawable.ic_learning_play},
                {1, R.id.parktour, "http://appserver.example/prisaro/parktour/index.html", R.string.parktour, R.drawable.ic_toturial},
                {1, R.id.fablab, "http://appserver.example/prisaro/fablab/index.html", R.string.fablab, R.drawable.ic_fab_lab},
                {1, R.id.vedu, "https://www.appserver.example/park/public/getVedu/" + token, R.string.vedu, R.drawable.ic_virtual_learning},
                {2, R.id.forum, "https://www.parkportal.example/park/public/getCategory/" + token, R.string.forum, R.drawable.ic_question},
                {2, R.id.message, "https://www.parkportal.example/park/public/getMessage/" + token, R.string.message, R.drawable.ic_massenger},
                {2, R.id.net, "https://www.parkportal.example/park/public/getNet/" + token, R.string.net, R.drawable.ic_park_network},
                {2, R.id.bashgah, "https://www.parkportal.example/park/public/getClub/" + token, R.string.bashgah, R.drawable.ic_gym}};
        // page keeps the last web page opened, so that its home button can be tried after the
        // loop.
        PrisaroWebview page = null;
        for (Object[] t : tiles) {
            ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem((Integer) t[0]);
            settle();
            page = openTile(main, (Integer) t[1], (String) t[2], (Integer) t[3], (Integer) t[4]);
        }
        // The web page's home button returns to the main screen as a new, cleared task.
        page.findViewById(R.id.home).performClick();
        assertEquals(NEW_CLEAR, nextStarted(MainActivity.class).getFlags() & NEW_CLEAR);
    }

    @Test
    public void sportTileOpensItsFourPages() throws Exception {
        MainActivity main = home("sara@park.example", "sara1234");
        main.findViewById(R.id.sport).performClick();
        SportActivity sport = open(SportActivity.class);
        assertEquals(app().getString(R.string.sport), ((TextView) sport.findViewById(R.id.title)).getText().toString());

        // All four sport pages share this base and differ only by their folder.
        String base = "http://content-host.example/prisaro/sport/";
        openTile(sport, R.id.bodydata, base + "bodydata/index.html", R.string.bodyInfo, R.drawable.ic_insert_info);
        openTile(sport, R.id.food, base + "food/index.html", R.string.food, R.drawable.ic_food);
        openTile(sport, R.id.sportProg, base + "prog/index.html", R.string.sportProg, R.drawable.ic_gym_programming);
        openTile(sport, R.id.sportInfo, base + "info/index.html", R.string.sportInfo, R.drawable.ic_info);
    }

    @Test
    public void transactionsNeedAnActiveUser() throws Exception {
        // The finally block puts the account back to inactive, so later tests see the seeded
        // server state.
        try {
            MainActivity main = home("new@park.example", "new12345");
            main.findViewById(R.id.transAction).performClick();
            // An inactive user is sent to the activation screen, whose payment button opens a
            // browser with the token URL-encoded into the query.
            open(ActivateActivity.class).findViewById(R.id.payment).performClick();
            assertEquals("https://www.childpark.example/park/public/api/user/activate?token="
                    + Uri.encode(pref(R.string.shKeyToken)), browserUrl());

            // After activation the preferences are cleared, so that signing in again picks up the
            // new active flag.
            server.setActive("new@park.example", true);
            prefs().edit().clear().commit();
            home("new@park.example", "new12345").findViewById(R.id.transAction).performClick();
            TransactionActivity transactions = open(TransactionActivity.class);
            settle();
            // The transaction screen holds two fragments, and each must show its not-found view
            // for an account with no history.
            assertEquals(2, transactions.getSupportFragmentManager().getFragments().size());
            for (Fragment f : transactions.getSupportFragmentManager().getFragments())
                await(() -> f.getView().findViewById(R.id.notFound).getVisibility() == View.VISIBLE);
        } finally {
            server.setActive("new@park.example", false);
        }
    }

    @Test
    public void addMoneyCountsUnitsAndOpensThePayment() throws Exception {
        MainActivity main = home("ali@park.example", "ali1234");
        main.findViewById(R.id.transAction).performClick();
        TransactionActivity transactions = open(TransactionActivity.class);
        ((TabLayout) transactions.findViewById(R.id.tabLayout)).getTabAt(1).select();
        settle();
        for (Fragment f : transactions.getSupportFragmentManager().getFragments())
            if (f instanceof TransactionIncreaseAccountFragment) f.getView().findViewById(R.id.fab).performClick();
        IncreaseAccountActivity increase = open(IncreaseAccountActivity.class);
        TextView value = increase.findViewById(R.id.value);
        // The amount starts at 1 unit.
        assertEquals("۱ تومان", value.getText().toString());

        // Each pair is a button and the unit count expected after it. plus and minus move by the
        // chosen step, while one, five and ten only choose the step. So 1 plus 1 is 2; step 5
        // gives 7; a minus of 10 from 7 is refused and leaves 7; plus 10 gives 17; minus 1 gives
        // 16; minus 5 gives 11.
        int[][] steps = {{R.id.plus, 2}, {R.id.five, 2}, {R.id.plus, 7}, {R.id.ten, 7}, {R.id.minus, 7},
                {R.id.plus, 17}, {R.id.one, 17}, {R.id.minus, 16}, {R.id.five, 16}, {R.id.minus, 11}};
        for (int[] step : steps) {
            increase.findViewById(step[0]).performClick();
            assertEquals(toman(step[1]), value.getText().toString());
        }
        // The payment link carries 11000, the final 11 units multiplied by 1000.
        increase.findViewById(R.id.payment).performClick();
        assertEquals("https://www.park-server.example/park/public/api/add/money/11000?token=" + pref(R.string.shKeyToken),
                browserUrl());
    }

    /**
     * Starts from a fresh login screen, follows its register link, fills the four fields in order
     * and submits. It returns without waiting for an answer, so each caller waits for the outcome
     * it expects.
     */
    private static RegisterActivity registerFromLogin(String first, String last, String email, String password) {
        Robolectric.setupActivity(LoginActivity.class).findViewById(R.id.register).performClick();
        RegisterActivity register = open(RegisterActivity.class);
        int[] ids = {R.id.firstName, R.id.lastName, R.id.email, R.id.password};
        String[] values = {first, last, email, password};
        for (int i = 0; i < ids.length; i++) ((EditText) register.findViewById(ids[i])).setText(values[i]);
        register.findViewById(R.id.registerButton).performClick();
        return register;
    }

    /**
     * Same path as registerFromLogin, through the forgot-password link; it returns right after the
     * send click.
     */
    private static ForgotPasswordActivity forgotFromLogin(String email) {
        Robolectric.setupActivity(LoginActivity.class).findViewById(R.id.forgotPass).performClick();
        ForgotPasswordActivity forgot = open(ForgotPasswordActivity.class);
        ((EditText) forgot.findViewById(R.id.email)).setText(email);
        forgot.findViewById(R.id.sendButton).performClick();
        return forgot;
    }

    /**
     * Clicks a tile and checks the web page it opens: the last URL loaded into its WebView,
     * JavaScript being enabled, the title text, and the resource id its right icon drawable was
     * created from.
     */
    private static PrisaroWebview openTile(Activity from, int tile, String link, int title, int icon) {
        from.findViewById(tile).performClick();
        PrisaroWebview page = open(PrisaroWebview.class);
        WebView web = page.findViewById(R.id.webViewPrisaro);
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertEquals(app().getString(title), ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals(icon, shadowOf(((ImageView) page.findViewById(R.id.right_icon)).getDrawable()).getCreatedFromResId());
        return page;
    }

    /**
     * Clicks the top bar's left icon, then looks up the dialog fragment, which is added under an
     * empty tag, and asserts that its dialog is showing.
     */
    private static AlertDialogFragment openExitAlert(MainActivity main) throws Exception {
        main.findViewById(R.id.left_icon).performClick();
        settle();
        AlertDialogFragment alert = (AlertDialogFragment) main.getSupportFragmentManager().findFragmentByTag("");
        assertNotNull(alert);
        assertTrue(alert.getDialog().isShowing());
        return alert;
    }

    /**
     * Draws the indicator onto a fresh Canvas and returns Robolectric's canvas shadow, which
     * records each circle drawn along with its paint and radius.
     */
    private static ShadowLegacyCanvas drawnDots(MainActivity main) {
        Canvas canvas = new Canvas();
        main.findViewById(R.id.indicator).draw(canvas);
        return Shadow.extract(canvas);
    }

    /**
     * Returns the index of the largest of the three drawn circles. The comparison is strict, so
     * equal radii keep the earlier index; if no dot is larger, the result is 0.
     */
    private static int filledDot(MainActivity main) {
        ShadowLegacyCanvas drawn = drawnDots(main);
        assertEquals(3, drawn.getCirclePaintHistoryCount());
        int filled = 0;
        for (int i = 1; i < drawn.getCirclePaintHistoryCount(); i++)
            if (drawn.getDrawnCircle(i).radius > drawn.getDrawnCircle(filled).radius) filled = i;
        return filled;
    }

    /**
     * Reads the next activity started from the application context, asserts that it is a view
     * intent, and returns its data URI as text.
     */
    private static String browserUrl() {
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        return browser.getDataString();
    }

    /**
     * Builds the expected amount text as the screen shows it: the number, a space and the currency
     * word, with digits converted by NumberFormatHelper.
     */
    private static String toman(int value) {
        return NumberFormatHelper.toPersianNumber(value + " " + app().getString(R.string.toman));
    }
}
