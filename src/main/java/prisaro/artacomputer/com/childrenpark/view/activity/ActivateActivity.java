/*
 * Activation screen that sets its header title, hides the left header icon and opens the
 * activation web page in a browser when the payment button is tapped, with the user's saved token
 * in the query. Last, it applies the asset font to the views under the window's decor view through
 * FontHelper.
 */
package prisaro.artacomputer.com.childrenpark.view.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import prisaro.artacomputer.com.childrenpark.R;
import prisaro.artacomputer.com.childrenpark.utils.FontHelper;

public class ActivateActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activate);

        ((TextView) findViewById(R.id.title)).setText(R.string.activate);
        ((ImageView) findViewById(R.id.left_icon)).setVisibility(View.GONE);

        Button payment = (Button) findViewById(R.id.payment);
        payment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The token is read at click time, not in onCreate, so a token saved after the
                // screen opened is still used.
                SharedPreferences shared = getSharedPreferences(
                        getString(R.string.userInfoShared), MODE_PRIVATE);

                // A missing token falls back to an empty string, and the URL then ends in
                // "?token=".
                String token_key = shared.getString(getString(R.string.shKeyToken), "");

                // Uri.encode percent-escapes characters such as '&' or '+' in the token so they
                // cannot break the query string.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://www.childpark.example/park/public/api/user/activate" +
                                "?token=" + Uri.encode(token_key)));

                // ACTION_VIEW with an https URI lets the system hand the page to a browser app.
                startActivity(browserIntent);
            }
        });

        Typeface font = Typeface.createFromAsset(getAssets(),
                getString(R.string.fontName));

        // The decor view is the window's top view, so the font reaches the header as well as the
        // content set above.
        ViewGroup root = (ViewGroup) getWindow().getDecorView();
        FontHelper.addFont(root, font);
    }
}
