/*
 * Shows a dialog in which the signed-in user changes their password, reading the user name, stored
 * password and token from one private shared-preferences file. A tap on the process button runs
 * editPassword, which checks the typed current password against the stored one and requires a
 * non-empty new password equal to its repetition. Only then does it POST the new password as JSON,
 * with the token in the query string. Success overwrites the stored password and closes the
 * dialog; failure puts the button in its error state, where another tap runs editPassword again.
 * Requests carry TAG so onDestroy can cancel any still pending.
 */
package prisaro.artacomputer.com.childrenpark.view.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.hkm.ui.processbutton.iml.ActionProcessButton;

import prisaro.artacomputer.com.childrenpark.App;
import prisaro.artacomputer.com.childrenpark.MySingleton;
import prisaro.artacomputer.com.childrenpark.R;
import prisaro.artacomputer.com.childrenpark.utils.FontHelper;
import prisaro.artacomputer.com.childrenpark.utils.MyToast;

import org.json.JSONException;
import org.json.JSONObject;

import javax.net.ssl.HttpsURLConnection;

public class ChangePasswordFragment extends DialogFragment {
    /**
     * Built from the runtime class name; it tags each request sent here so onDestroy cancels
     * exactly these.
     */
    private final String TAG = this.getClass().getName();
    private TextView userNameEditText;
    private TextInputEditText passwordEditText, newPasswordEditText, reNewPasswordEditText;
    private ActionProcessButton editButton;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_change_password, container, false);
        // Removes the title bar; this has to happen before the dialog window receives its content,
        // because the window refuses feature requests after that.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        passwordEditText = (TextInputEditText) view.findViewById(R.id.password);
        newPasswordEditText = (TextInputEditText) view.findViewById(R.id.newPassword);
        reNewPasswordEditText = (TextInputEditText) view.findViewById(R.id.reNewPassword);
        userNameEditText = (TextView) view.findViewById(R.id.userName);

        String userName = getActivity().getSharedPreferences(getString(R.string.userInfoShared), Context.MODE_PRIVATE).
                getString(getString(R.string.shKeyUserName), "");
        userNameEditText.setText(userName);

        editButton = (ActionProcessButton) view.findViewById(R.id.editPassword);
        // Endless mode animates without a percentage; editPassword drives it with 1 while sending,
        // 100 on success, and 0 then -1 on failure.
        editButton.setMode(ActionProcessButton.Mode.ENDLESS);
        editButton.setOnClickNormalState(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editPassword();
            }
        }).build();
        // The error state gets the same handler as the normal state, so tapping after a failure
        // resends the request.
        editButton.setOnErrorClickState(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editPassword();
            }
        }).build();

        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.fontName));
        FontHelper.addFont((ViewGroup) view, typeface);

        return view;
    }

    /**
     * Runs the checks in order and stops at the first failure with a toast or a field error;
     * nothing is queued unless all three pass.
     */
    private void editPassword() {
        String currentPassword = getActivity().getSharedPreferences(getString(R.string.userInfoShared), Context.MODE_PRIVATE).
                getString(getString(R.string.shKeyPassword), "");

        // Exact comparison without trimming; if no password was ever stored the default is an
        // empty string, so only an empty entry passes.
        if (!currentPassword.equals(passwordEditText.getText().toString())) {
            MyToast.showToast(getActivity(), getString(R.string.invalidPassword));
            return;
        }

        // Trimming rejects a whitespace-only password, but the untrimmed text is what gets
        // compared, sent and stored.
        if (newPasswordEditText.getText().toString().trim().equals("")) {
            newPasswordEditText.setError(getString(R.string.thisFeildShoudFill));
            return;
        }

        if (!newPasswordEditText.getText().toString().equals(reNewPasswordEditText.getText().toString())) {
            Toast.makeText(getActivity(), R.string.passwordNotSameWithRepassword,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // A missing token gives an empty string, and the request is still sent with an empty token
        // parameter.
        String token = getActivity().getSharedPreferences(getString(R.string.userInfoShared), Context.MODE_PRIVATE).
                getString(getString(R.string.shKeyToken), "");
        editButton.setProgress(1);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(JsonObjectRequest.Method.POST,
                "https://www.parkportal.example/park/public/api/change/pass?token=" + token,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Reads the field again at response time and saves it, so later
                        // current-password checks compare against the new value.
                        editButton.setProgress(100);
                        getActivity().getSharedPreferences(getString(R.string.userInfoShared), Context.MODE_PRIVATE).edit().
                                putString(getString(R.string.shKeyPassword), newPasswordEditText.getText().toString()).apply();
                        dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // networkResponse is null when no HTTP response arrived, which throws here and
                    // lands in the catch below. A 401 hands the activity to App.refreshToken
                    // before the user retries; any other status only sets the change-password
                    // error text.
                    int statusCode = error.networkResponse.statusCode;
                    if (statusCode == HttpsURLConnection.HTTP_UNAUTHORIZED)
                        App.refreshToken(getActivity());
                    editButton.setErrorText(getString(R.string.errorInChangePass));
                }catch (NullPointerException e){
                    // no network response at all
                    e.printStackTrace();
                    editButton.setErrorText(getString(R.string.networkError));
                }
                editButton.setProgress(0);
                // -1 is the error state, in which the error-click listener from onCreateView
                // handles the next tap.
                editButton.setProgress(-1);
            }
        }) {
            @Override
            public byte[] getBody() {
                JSONObject jsonBody = new JSONObject();
                try {
                    jsonBody.put("password", newPasswordEditText.getText().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return jsonBody.toString().getBytes();
            }
        };

        // failures are never retried, they go straight to the error listener
        jsonObjectRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 15 * 1000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 10;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });

        jsonObjectRequest.setTag(TAG);
        MySingleton.getInstance(getActivity()).addToRequestQueue(jsonObjectRequest);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling by tag stops Volley from delivering callbacks that would call getActivity or
        // dismiss on a destroyed fragment.
        MySingleton.getInstance(getActivity()).getRequestQueue().cancelAll(TAG);
    }
}
