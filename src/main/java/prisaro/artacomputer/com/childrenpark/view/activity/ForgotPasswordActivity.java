/*
 * Asks the server to send a password reset link to the entered email address. A click on the
 * button, in its normal or its error state, runs sendResetLink. That method checks the field,
 * starts the button's endless progress and posts the email as JSON through the app's shared Volley
 * queue. The listeners then move the button to its complete or error state. Each request is tagged
 * with the class name, so leaving with back cancels it.
 */
package prisaro.artacomputer.com.childrenpark.view.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.hkm.ui.processbutton.iml.ActionProcessButton;

import prisaro.artacomputer.com.childrenpark.MySingleton;
import prisaro.artacomputer.com.childrenpark.R;
import prisaro.artacomputer.com.childrenpark.utils.FontHelper;
import prisaro.artacomputer.com.childrenpark.utils.MyToast;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordActivity extends AppCompatActivity {

    /**
     * Tag shared by every request this screen sends; onBackPressed cancels by it.
     */
    private final String TAG = getClass().getName();

    private ActionProcessButton sendButton;
    private EditText emailEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getString(R.string.forgotPasswordTitle));
        ImageView leftIcon = (ImageView) findViewById(R.id.left_icon);
        leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        emailEditText = (EditText) findViewById(R.id.email);

        sendButton = (ActionProcessButton) findViewById(R.id.sendButton);
        // In ENDLESS mode, a progress value of 1 shows a running animation until 100 or -1 is set.
        sendButton.setMode(ActionProcessButton.Mode.ENDLESS);
        sendButton.setOnClickNormalState(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendResetLink();
            }
        }).build();

        // The error state has its own click listener, which retries by running the same method.
        sendButton.setOnErrorClickState(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendResetLink();
            }
        }).build();

        Typeface font = Typeface.createFromAsset(getAssets(), getString(R.string.fontName));
        FontHelper.addFont((ViewGroup) getWindow().getDecorView(), font);
    }

    private void sendResetLink() {
        // A field holding only spaces counts as empty, but the text sent is not trimmed.
        if (emailEditText.getText().toString().trim().equals("")) {
            emailEditText.setError(getString(R.string.thisFeildShoudFill));
            return;
        }

        sendButton.setProgress(1);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://www.park-server.example/park/public/api/forgot/pass", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // 100 marks the button complete; the screen stays open.
                sendButton.setProgress(100);
                MyToast.showToast(ForgotPasswordActivity.this, getString(R.string.resetLinkSent));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // tryAgain is set first, so any status other than 404 keeps it. When no
                    // response arrived at all, networkResponse is null and reading statusCode
                    // throws, so the catch replaces the text.
                    sendButton.setErrorText(getString(R.string.tryAgain));
                    if (error.networkResponse.statusCode == 404)
                        sendButton.setErrorText(getString(R.string.notFoundUser));
                } catch (NullPointerException e) {
                    // no network response at all
                    sendButton.setErrorText(getString(R.string.networkError));
                }
                sendButton.setProgress(0);
                // Ending at -1 leaves the button in its error state with the chosen text, and the
                // next click goes to the error-state listener.
                sendButton.setProgress(-1);
            }
        }) {
            @Override
            public byte[] getBody() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("email", emailEditText.getText().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return jsonObject.toString().getBytes();
            }
        };
        // Each attempt may wait 15000 ms. retry always throws, so the first timeout or failure
        // goes straight to onErrorResponse without a resend.
        jsonObjectRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 15000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 10;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw new VolleyError();
            }
        });
        jsonObjectRequest.setTag(TAG);
        // MySingleton supplies the app-wide queue, so the tag is the only link between this
        // request and the screen.
        MySingleton.getInstance(this).addToRequestQueue(jsonObjectRequest);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Cancelled Volley requests deliver neither a response nor an error, so no listener
        // touches the closed screen's button.
        MySingleton.getInstance(this).getRequestQueue().cancelAll(TAG);
    }
}
