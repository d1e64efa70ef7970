package prisaro.artacomputer.com.childrenpark;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.FirebaseApp;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncSSLSocketMiddleware;
import com.pusher.pushnotifications.PushNotifications;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.security.KeyStore;
import java.util.Random;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import parkserver.ParkServer;
import prisaro.artacomputer.com.childrenpark.view.activity.LoginActivity;
import prisaro.artacomputer.com.childrenpark.view.activity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the park server stand-in, reached through the JVM's proxy
 * settings, with its certificate trusted as a real server's would be, as its job tests need. The JDK's
 * own TLS is used: with Conscrypt installed before it, it fails to start.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class JobSupport {

    protected static ParkServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ParkServer.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.tlsProxyPort()));
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        trusted.load(null, null);
        trusted.setCertificateEntry("park", server.certificate());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(trusted);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, trust.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        AsyncSSLSocketMiddleware uploads = AsyncHttpClient.getDefaultInstance().getSSLSocketMiddleware();
        uploads.setSSLContext(ssl);
        uploads.setTrustManagers(trust.getTrustManagers());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Starts the manifest's content provider that Android starts with the app and Robolectric does not. */
    @Before
    public void startProviders() {
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /**
     * Volley parks later requests to a URL until the one in flight finishes, so none is left
     * unfinished; Firebase's and Beams' registries outlive the app that Robolectric makes for each test.
     * Only pictures and the public book list may have gone in the clear: no token, password or
     * personal data.
     */
    @After
    public void finishTest() throws Exception {
        await(() -> {
            int[] pending = {0};
            MySingleton.getInstance(app()).getRequestQueue().cancelAll(request -> ++pending[0] < 0);
            return pending[0] == 0;
        });
        for (String plain : server.takePlainRequests()) {
            assertFalse("sent in the clear: " + plain, plain.contains("/api/") && !plain.contains("/api/get/books?"));
        }
        FirebaseApp.clearInstancesForTest();
        PushNotifications.clearDeviceInterests();
    }

    /** Runs the main looper, where Volley answers, until the condition holds (10 s at most). */
    protected static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(20);
        }
    }

    /** Runs the main looper for a while, for answers whose effect is an absence. */
    protected static void settle() throws InterruptedException {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static SharedPreferences prefs() {
        return app().getSharedPreferences(app().getString(R.string.userInfoShared), Context.MODE_PRIVATE);
    }

    protected static String pref(int key) {
        return prefs().getString(app().getString(key), null);
    }

    /** The next activity that the app started, checked to be of the given class. */
    protected static Intent nextStarted(Class<? extends Activity> expected) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Starts the activity that the app asked for, as Android would. */
    protected static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type, nextStarted(type)).setup().get();
    }

    /** Signs in on the login screen as a user does, and waits for the home screen to be asked for. */
    protected static void signIn(String email, String password) throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.userName)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        await(() -> pref(R.string.shKeyUserName) != null);
        nextStarted(MainActivity.class);
    }

    /** Signs in and opens the home screen. */
    protected static MainActivity home(String email, String password) throws Exception {
        signIn(email, password);
        return Robolectric.setupActivity(MainActivity.class);
    }

    /** The text of the view with that id in an activity or a view. */
    protected static String text(Object parent, int id) {
        View v = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /** The latest toast's text, a plain one or the app's MyToast; null when none was shown. */
    protected static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        TextView custom = toast == null || toast.getView() == null ? null : toast.getView().findViewById(R.id.textView);
        return custom != null ? custom.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** A photo-sized picture of noise: 1100 x 500, over 400 KB as a PNG. */
    protected static byte[] bigPicture() throws Exception {
        BufferedImage image = new BufferedImage(1100, 500, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(1);
        for (int x = 0; x < 1100; x++) for (int y = 0; y < 500; y++) image.setRGB(x, y, random.nextInt());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }
}
