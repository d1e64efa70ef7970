/*
 * Hosts the transaction screen: a header with a back button above tabs bound to a ViewPager filled
 * by TransactionViewPagerAdapter. The activity sets only the starting title; everything the pages
 * show comes from the adapter's fragments.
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
import prisaro.artacomputer.com.childrenpark.adapter.TransactionViewPagerAdapter;
import prisaro.artacomputer.com.childrenpark.utils.FontHelper;

public class TransactionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction);

        // the two fragments replace this title with the user's balance
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getString(R.string.transactionTitle));

        ImageView leftIcon = (ImageView) findViewById(R.id.left_icon);
        leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new TransactionViewPagerAdapter(getSupportFragmentManager()));
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        // Tabs are created from the adapter's pages and titles, and they follow the pager's
        // selection in both directions.
        tabLayout.setupWithViewPager(viewPager);

        // The font is applied last, to every view under the window's decor view at this point.
        Typeface typeface = Typeface.createFromAsset(getAssets(), getString(R.string.fontName));
        FontHelper.addFont((ViewGroup) getWindow().getDecorView(), typeface);
    }
}
