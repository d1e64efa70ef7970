/*
 * Signs the user in by posting the entered email and password as JSON to the server, using the
 * Volley queue held by MySingleton. On success it stores the token, user id, balance, full name,
 * credentials and active flag in the shared preferences file that the other activities read. It
 * then subscribes to the "all" push interest and a per-user interest, opens MainActivity and
 * closes itself. The ActionProcessButton shows the state: progress 1 while waiting, 100 on
 * success, and 0 then -1 for the error state, where another click tries again. Requests carry TAG
 * so that pressing back can cancel one that is still pending.
 */
package prisaro.artacomputer.com.childrenpark.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.hkm.ui.processbutton.iml.ActionProcessButton;
import com.pusher.pushnotifications.PushNotifications;

import prisaro.artacomputer.com.childrenpark.MySingleton;
import prisaro.artacomputer.com.childrenpark.R;
import prisaro.artacomputer.com.childrenpark.utils.FontHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    /**
     * The runtime class name, used as the Volley request tag so onBackPressed can cancel only this
     * screen's requests.
     */
    private final String TAG = getClass().getName();

    private ActionProcessButton loginButton;
    private EditText userNameEditText;
    private EditText passwordEditText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Logs the current push subscriptions at debug level.
        Log.d("subsubsub", "" + PushNotifications.getSubscriptions());

        getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.bc_login));

        userNameEditText = (EditText) findViewById(R.id.userName);
        passwordEditText = (EditText) findViewById(R.id.password);

        loginButton = (ActionProcessButton) findViewById(R.id.loginButton);
        loginButton.setMode(ActionProcessButton.Mode.ENDLESS);
        // Clicks in both the normal state and the error state call login(), so a failed attempt
        // can be repeated with the same button.
        loginButton.setOnClickNormalState(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        }).build();

        loginButton.setOnErrorClickState(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        }).build();


        TextView registerTextView = (TextView) findViewById(R.id.register);
        registerTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
            }
        });

        TextView forgotPassTextView = (TextView) findViewById(R.id.forgotPass);

        forgotPassTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, ForgotPasswordActivity.class));

            }
        });
        Typeface font = Typeface.createFromAsset(getAssets(), getString(R.string.fontName));
        FontHelper.addFont((ViewGroup) getWindow().getDecorView(), font);
    }

    private void login() {
        // Fields are trimmed before the empty check, so blank spaces count as empty. Only the
        // first empty field gets an error, and no request is sent.
        if (userNameEditText.getText().toString().trim().equals("")) {
            userNameEditText.setError(getString(R.string.thisFeildShoudFill));
            return;
        }
        if (passwordEditText.getText().toString().trim().equals("")) {
            passwordEditText.setError(getString(R.string.thisFeildShoudFill));
            return;
        }

        // Puts the button into its progress state until one of the two listeners below sets it
        // again.
        loginButton.setProgress(1);
        // No JSON object is passed to the constructor; the getBody override below supplies the
        // request body.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://www.park-server.example/park/public/api/authenticate", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                loginButton.setProgress(100);

                try {
                    SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.userInfoShared), Context.MODE_PRIVATE);
                    // Each value is written with its own edit and apply. If a key such as info.id
                    // is missing, the JSONException stops the sequence, but the values already
                    // written stay stored.
                    sharedPreferences.edit().putString(getString(R.string.shKeyToken), response.getString("token")).apply();
                    sharedPreferences.edit().putString(getString(R.string.shKeyUserId), response.getJSONObject("info").getString("id")).apply();
                    sharedPreferences.edit().putString(getString(R.string.shKeyUserInventory), response.getJSONObject("info").getString("amount")).apply();
                    sharedPreferences.edit().putString(getString(R.string.shKeyFullName), (response.getJSONObject("info").getString("firstName") + " " + response.getJSONObject("info").getString("lastName"))).apply();
                    // The user name key is the one MainActivity.onResume checks to decide whether
                    // someone is logged in.
                    sharedPreferences.edit().putString(getString(R.string.shKeyUserName), (userNameEditText.getText().toString())).apply();
                    sharedPreferences.edit().putString(getString(R.string.shKeyPassword), (passwordEditText.getText().toString())).apply();
                    sharedPreferences.edit().putString(getString(R.string.isActive), (response.getJSONObject("info").getString("is_active"))).apply();

                    PushNotifications.subscribe("all");
                    // The per-user interest name has the same form that MainActivity unsubscribes
                    // from on logout.
                    PushNotifications.subscribe("user_notifi_" + response.getJSONObject("info").getString("id"));

                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    // finish() removes the login screen, so pressing back in MainActivity does not
                    // return here.
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                    loginButton.setErrorText(getString(R.string.tryAgain));
                    // Same pair of calls as in the error listener: setting 0 and then -1 puts the
                    // button into its error state with the text set above.
                    loginButton.setProgress(0);
                    loginButton.setProgress(-1);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // The generic text is set first, so any status other than 401 keeps it.
                    loginButton.setErrorText(getString(R.string.tryAgain));
                    if (error.networkResponse.statusCode == 401)
                        loginButton.setErrorText(getString(R.string.notFoundUser));
                } catch (NullPointerException e) {
                    // no network response at all
                    loginButton.setErrorText(getString(R.string.networkError));
                }
                loginButton.setProgress(0);
                loginButton.setProgress(-1);

            }
        }) {
            @Override
            public byte[] getBody() {
                // Builds the body from the current field text each time Volley asks for it.
                // getBytes() uses the platform's default charset.
                JSONObject jsonObject = new JSONObject();

                try {
                    jsonObject.put("email", userNameEditText.getText().toString());
                    jsonObject.put("password", passwordEditText.getText().toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return jsonObject.toString().getBytes();
            }
        };

        jsonObjectRequest.setTag(TAG);
        MySingleton.getInstance(this).addToRequestQueue(jsonObjectRequest);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Cancels any pending authenticate request, so its listener does not go on to start
        // MainActivity after the user has left.
        MySingleton.getInstance(this).getRequestQueue().cancelAll(TAG);
    }
}
