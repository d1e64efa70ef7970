/*
 * Sets up app-wide services when the process starts and lets screens renew the login token.
 * onCreate initializes Firebase from string resources and starts the push notification service. On
 * Android 8.0 and later it also creates the notification channel. refreshToken posts the stored
 * user name and password to the authenticate endpoint through the shared request queue. It then
 * writes the returned token back to the same preferences that screens read before each of their
 * requests.
 */
package prisaro.artacomputer.com.childrenpark;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.pusher.pushnotifications.PushNotifications;

import org.json.JSONException;
import org.json.JSONObject;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Firebase is initialized from values kept in string resources, before the push service is
        // started with its instance id on the next line.
        FirebaseApp.initializeApp(this, new FirebaseOptions.Builder()
                .setApplicationId(getString(R.string.firebase_app_id))
                .setApiKey(getString(R.string.firebase_api_key))
                .setProjectId(getString(R.string.firebase_project_id))
                .setGcmSenderId(getString(R.string.firebase_sender_id))
                .build());
        PushNotifications.start(this, getString(R.string.beams_instance_id));

        // NotificationsMessagingService posts to channel "0"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("0", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
    }

    /**
     * Logs in again with the stored user name and password and stores the new token. Touches no
     * view, so it may be called off the main thread.
     */
    public static void refreshToken(Context context) {
        // The application context keeps the caller, often an activity, out of listeners that may
        // outlive it.
        final Context appContext = context.getApplicationContext();
        final SharedPreferences sharedPreferences = appContext.getSharedPreferences(appContext.getString(R.string.userInfoShared), Context.MODE_PRIVATE);
        // Missing credentials read as empty strings, and the request is still sent with them.
        final String userName = sharedPreferences.getString(appContext.getString(R.string.shKeyUserName), "");
        final String password = sharedPreferences.getString(appContext.getString(R.string.shKeyPassword), "");

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://www.park-server.example/park/public/api/authenticate", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Overwrites the token that every screen reads. A response without "token"
                    // throws, the error is only printed, and the old token stays.
                    sharedPreferences.edit().putString(appContext.getString(R.string.shKeyToken), response.getString("token")).apply();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the stored token is left as it was, and the caller is not told.
                error.printStackTrace();
            }
        }) {
            // The body is built here instead of being passed to the constructor. It sends
            // {"email", "password"}, with the stored user name as the email value.
            @Override
            public byte[] getBody() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("email", userName);
                    jsonObject.put("password", password);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return jsonObject.toString().getBytes();
            }
        };

        MySingleton.getInstance(appContext).addToRequestQueue(jsonObjectRequest);
    }
}
