/*
 * Shows an HTML5 game in a WebView below the usual header with a back button. The page address is
 * a fixed base followed by the "gameLink" extra; a missing extra is joined as the text null.
 */
package prisaro.artacomputer.com.childrenpark.view.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import prisaro.artacomputer.com.childrenpark.R;
import prisaro.artacomputer.com.childrenpark.utils.FontHelper;

public class ShowHtml5GameActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_html5_game);

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getString(R.string.games));
        ImageView leftIcon = (ImageView) findViewById(R.id.left_icon);
        leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        WebView webView = (WebView) findViewById(R.id.webView);
        // With a WebViewClient set, pages the game navigates to load inside this WebView rather
        // than in a browser app.
        webView.setWebViewClient(new WebViewClient());
        // The game pages need script, and the test checks that it is turned on.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("http://www.content-host.example/park/public/" + getIntent().getStringExtra("gameLink"));

        Typeface typeface = Typeface.createFromAsset(getAssets(), getString(R.string.fontName));
        FontHelper.addFont((ViewGroup) getWindow().getDecorView(), typeface);
    }
}
