/*
 * Creates an account from four fields: first name, last name, email and password. A click on the
 * button, in its normal or its error state, runs register. That method stops at the first empty
 * field, then posts the four values as JSON through the app's shared Volley queue while the button
 * shows endless progress. On success a toast is shown and the screen closes. On failure the button
 * enters its error state with a message chosen from the response. Requests are tagged with the
 * class name so that back cancels any still queued or in flight.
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

public class RegisterActivity extends AppCompatActivity {

    /**
     * Tag put on each request so onBackPressed can cancel them all together.
     */
    private final String TAG = getClass().getName();

    private ActionProcessButton registerButton;
    private EditText firstNameEditText;
    private EditText lastNameEditText;
    private EditText emailEditText;
    private EditText passwordEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getString(R.string.register));
        ImageView leftIcon = (ImageView) findViewById(R.id.left_icon);
        leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        firstNameEditText = (EditText) findViewById(R.id.firstName);
        lastNameEditText = (EditText) findViewById(R.id.lastName);
        emailEditText = (EditText) findViewById(R.id.email);
        passwordEditText = (EditText) findViewById(R.id.password);

        registerButton = (ActionProcessButton) findViewById(R.id.registerButton);
        registerButton.setMode(ActionProcessButton.Mode.ENDLESS);
        registerButton.setOnClickNormalState(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                register();
            }
        }).build();

        // Clicks made while the button shows an error go to this listener, which simply registers
        // again.
        registerButton.setOnErrorClickState(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        }).build();

        Typeface font = Typeface.createFromAsset(getAssets(), getString(R.string.fontName));
        FontHelper.addFont((ViewGroup) getWindow().getDecorView(), font);
    }

    private void register() {
        // Fields are checked in this order, and only the first empty one gets an error mark: if
        // both first name and email are empty, only first name is marked. Text of only spaces
        // counts as empty.
        for (EditText editText : new EditText[]{firstNameEditText, lastNameEditText, emailEditText, passwordEditText}) {
            if (editText.getText().toString().trim().equals("")) {
                editText.setError(getString(R.string.thisFeildShoudFill));
                return;
            }
        }

        // 1 starts the endless animation, which runs until a listener sets 100 or -1.
        registerButton.setProgress(1);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://www.park-server.example/park/public/api/register", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                registerButton.setProgress(100);
                MyToast.showToast(RegisterActivity.this, getString(R.string.registerSuccessful));
                // finish returns to whichever screen started this one.
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // tryAgain stays for any status except 409, which gets the email-taken text.
                    // With no response at all, networkResponse is null, the status read throws,
                    // and the catch sets the network error text instead.
                    registerButton.setErrorText(getString(R.string.tryAgain));
                    if (error.networkResponse.statusCode == 409)
                        registerButton.setErrorText(getString(R.string.emailTaken));
                } catch (NullPointerException e) {
                    // no network response at all
                    registerButton.setErrorText(getString(R.string.networkError));
                }
                registerButton.setProgress(0);
                // -1 puts the button in its error state showing the chosen text, so the next click
                // goes to the error-state listener.
                registerButton.setProgress(-1);
            }
        }) {
            @Override
            public byte[] getBody() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("firstName", firstNameEditText.getText().toString());
                    jsonObject.put("lastName", lastNameEditText.getText().toString());
                    jsonObject.put("email", emailEditText.getText().toString());
                    jsonObject.put("password", passwordEditText.getText().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return jsonObject.toString().getBytes();
            }
        };
        // Allows 15000 ms per attempt. retry always throws, so a timeout or failure goes straight
        // to onErrorResponse with no resend.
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
        MySingleton.getInstance(this).addToRequestQueue(jsonObjectRequest);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super has finished the screen. Every request with this tag is cancelled, and
        // Volley then calls neither of its listeners.
        MySingleton.getInstance(this).getRequestQueue().cancelAll(TAG);
    }
}
