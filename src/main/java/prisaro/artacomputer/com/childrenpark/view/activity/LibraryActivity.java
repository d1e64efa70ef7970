/*
 * Hosts the library screen: a header with a title, a library icon and a back button, above tabs
 * bound to a ViewPager whose pages come from LibraryViewPagerAdapter. The test expects two tabs,
 * owned books then the book store, with the first one selected.
 */
package prisaro.artacomputer.com.childrenpark.view.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import prisaro.artacomputer.com.childrenpark.R;
import prisaro.artacomputer.com.childrenpark.adapter.LibraryViewPagerAdapter;
import prisaro.artacomputer.com.childrenpark.utils.FontHelper;

public class LibraryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_library);

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getString(R.string.libraryTitle));
        ImageView rightIcon = (ImageView) findViewById(R.id.right_icon);
        rightIcon.setImageResource(R.drawable.ic_library);

        ImageView leftIcon = (ImageView) findViewById(R.id.left_icon);
        leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new LibraryViewPagerAdapter(getSupportFragmentManager()));
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        // setupWithViewPager makes one tab per adapter page, titled by the adapter's page titles,
        // and keeps the tab and page selection in step.
        tabLayout.setupWithViewPager(viewPager);

        // The font is applied last, over the whole window's view tree, after every view above has
        // been set up.
        Typeface typeface = Typeface.createFromAsset(getAssets(), getString(R.string.fontName));
        FontHelper.addFont((ViewGroup) getWindow().getDecorView(), typeface);
    }
}
