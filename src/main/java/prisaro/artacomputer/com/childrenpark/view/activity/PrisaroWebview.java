/*
 * Shows one web page chosen by the caller through the extras pageLink, pageTitle and icon, with
 * JavaScript and zoom controls on. The top-left icon acts as back. The home icon starts
 * MainActivity in a new task, clearing everything above it. The navigation callback only shows a
 * toast with the section name and does not switch screens.
 */
package prisaro.artacomputer.com.childrenpark.view.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import prisaro.artacomputer.com.childrenpark.R;
import prisaro.artacomputer.com.childrenpark.utils.FontHelper;

public class PrisaroWebview extends AppCompatActivity implements BottomNavigationView.OnNavigationItemSelectedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prisaro_webview);

        Intent intent = getIntent();
        String pageLink = intent.getStringExtra("pageLink");
        String pageTitle = intent.getStringExtra("pageTitle");

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(pageTitle);

        WebView webViewPrisaro = (WebView) findViewById(R.id.webViewPrisaro);
        // Giving the WebView its own WebViewClient keeps links loading inside it instead of
        // passing them to another app.
        webViewPrisaro.setWebViewClient(new WebViewClient());
        webViewPrisaro.getSettings().setSupportZoom(true);
        webViewPrisaro.getSettings().setBuiltInZoomControls(true);
        webViewPrisaro.getSettings().setDisplayZoomControls(true);
        webViewPrisaro.getSettings().setJavaScriptEnabled(true);
        // pageLink and pageTitle come straight from the extras with no defaults, so a caller must
        // supply both.
        webViewPrisaro.loadUrl(pageLink);


        ImageView leftIcon = (ImageView) findViewById(R.id.left_icon);
        leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        ImageView rightIcon = (ImageView) findViewById(R.id.right_icon);
        // If the caller sends no icon extra, ic_library is used.
        rightIcon.setImageResource(getIntent().getIntExtra("icon", R.drawable.ic_library));

        ImageView homeImageView = (ImageView) findViewById(R.id.home);
        homeImageView.setVisibility(View.VISIBLE);
        homeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PrisaroWebview.this, MainActivity.class);
                // Clearing the task leaves MainActivity as the only activity, so back from home
                // does not return to this page.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        Typeface font = Typeface.createFromAsset(getAssets(), getString(R.string.fontName));
        FontHelper.addFont((ViewGroup) getWindow().getDecorView(), font);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // Returns true for the three section ids after showing their name, and false for any other
        // id.
        switch (id) {
            case R.id.prisaro_id:
                Toast.makeText(this, R.string.prisaro, Toast.LENGTH_SHORT).show();
                return true;
            case R.id.park_id:
                Toast.makeText(this, R.string.park, Toast.LENGTH_SHORT).show();
                return true;
            case R.id.mynet_id:
                Toast.makeText(this, R.string.mynet, Toast.LENGTH_SHORT).show();
                return true;

        }

        return false;
    }
}
