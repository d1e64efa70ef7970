/*
 * Shows a menu of four tappable rows for sport topics. Tapping a row opens the web view activity
 * with that row's page link and title. On API 21 and above, the row's image and text also animate
 * into the new screen as shared elements. The header title comes from the launching intent, the
 * left icon acts as back, and the custom font is applied to every view in the window.
 */
package prisaro.artacomputer.com.childrenpark.view.activity;

import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import prisaro.artacomputer.com.childrenpark.R;
import prisaro.artacomputer.com.childrenpark.utils.FontHelper;

public class SportActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sport);
        // The four row listeners below follow one pattern and differ only in the extras, the child
        // view ids and the icon drawable. A new row has to repeat all of it with its own matching
        // ids.
        LinearLayout bodyLinearLayout = (LinearLayout) findViewById(R.id.bodydata);
        bodyLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page is passed under the keys "pageLink" and "pageTitle", so these keys must
                // match what the receiving activity looks up.
                Intent intent = new Intent(getBaseContext(), PrisaroWebview.class);
                intent.putExtra("pageLink", "http://content-host.example/prisaro/sport/bodydata/index.html");
                intent.putExtra("pageTitle", getString(R.string.bodyInfo));

                // ActivityOptions.makeSceneTransitionAnimation exists only from API 21. Older
                // devices start the activity plainly and never receive the "icon" extra.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // The views are looked up through v, the tapped row, so bodyImg and bodyText
                    // must be children of the bodydata layout or the pairs get null views.
                    ImageView libImageView = (ImageView) v.findViewById(R.id.bodyImg);
                    TextView libTextView = (TextView) v.findViewById(R.id.bodyText);

                    // The transition names "profileImage" and "profileName" link these views to
                    // views with the same transition names in the started activity. Renaming
                    // either side drops the animation.
                    ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(SportActivity.this,
                            Pair.<View, String>create(libImageView, "profileImage"),
                            Pair.<View, String>create(libTextView, "profileName"));
                    // The icon extra is only set on this animated branch, so the receiver cannot
                    // count on it below API 21.
                    intent.putExtra("icon", R.drawable.ic_insert_info);
                    startActivity(intent, options.toBundle());
                } else {
                    startActivity(intent);
                }
            }
        });


        LinearLayout foodLinearLayout = (LinearLayout) findViewById(R.id.food);
        foodLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), PrisaroWebview.class);
                intent.putExtra("pageLink", "http://content-host.example/prisaro/sport/food/index.html");
                intent.putExtra("pageTitle", getString(R.string.food));

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Same lookup as above: foodImg and foodTxt must sit inside the food row.
                    ImageView libImageView = (ImageView) v.findViewById(R.id.foodImg);
                    TextView libTextView = (TextView) v.findViewById(R.id.foodTxt);

                    ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(SportActivity.this,
                            Pair.<View, String>create(libImageView, "profileImage"),
                            Pair.<View, String>create(libTextView, "profileName"));
                    intent.putExtra("icon", R.drawable.ic_food);
                    startActivity(intent, options.toBundle());
                } else {
                    startActivity(intent);
                }
            }
        });

        LinearLayout progLinearLayout = (LinearLayout) findViewById(R.id.sportProg);
        progLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), PrisaroWebview.class);
                intent.putExtra("pageLink", "http://content-host.example/prisaro/sport/prog/index.html");
                intent.putExtra("pageTitle", getString(R.string.sportProg));

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // progImg and progTxt must sit inside the sportProg row.
                    ImageView libImageView = (ImageView) v.findViewById(R.id.progImg);
                    TextView libTextView = (TextView) v.findViewById(R.id.progTxt);

                    ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(SportActivity.this,
                            Pair.<View, String>create(libImageView, "profileImage"),
                            Pair.<View, String>create(libTextView, "profileName"));
                    intent.putExtra("icon", R.drawable.ic_gym_programming);
                    startActivity(intent, options.toBundle());
                } else {
                    startActivity(intent);
                }
            }
        });

        LinearLayout infoLinearLayout = (LinearLayout) findViewById(R.id.sportInfo);
        infoLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), PrisaroWebview.class);
                intent.putExtra("pageLink", "http://content-host.example/prisaro/sport/info/index.html");
                intent.putExtra("pageTitle", getString(R.string.sportInfo));

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // sportInfoImg and sportInfoTxt must sit inside the sportInfo row.
                    ImageView libImageView = (ImageView) v.findViewById(R.id.sportInfoImg);
                    TextView libTextView = (TextView) v.findViewById(R.id.sportInfoTxt);

                    ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(SportActivity.this,
                            Pair.<View, String>create(libImageView, "profileImage"),
                            Pair.<View, String>create(libTextView, "profileName"));
                    intent.putExtra("icon", R.drawable.ic_info);
                    startActivity(intent, options.toBundle());

                } else {
                    startActivity(intent);
                }
            }
        });
        // If the launcher did not put a "pageTitle" extra, getStringExtra returns null and the
        // title TextView shows empty text.
        String pageTitle = getIntent().getStringExtra("pageTitle");
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(pageTitle);
        final ImageView leftIcon = (ImageView) findViewById(R.id.left_icon);
        leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header's left icon behaves exactly like the system back button.
                onBackPressed();
            }
        });
        ImageView right_icon = (ImageView) findViewById(R.id.right_icon);
        right_icon.setImageResource(R.drawable.ic_medical_sport);
        // The font file name comes from a string resource. Walking the decor view reaches every
        // inflated view, so this step runs last, after all content is set.
        Typeface typeface = Typeface.createFromAsset(getAssets(), getString(R.string.fontName));
        FontHelper.addFont((ViewGroup) getWindow().getDecorView(), typeface);
    }
}
