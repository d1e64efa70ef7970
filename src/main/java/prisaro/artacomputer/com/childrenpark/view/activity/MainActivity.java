/*
 * Home screen with three pages in a ViewPager, kept in step with a BottomNavigationView both ways:
 * swiping selects the matching menu item, and picking an item moves the pager. The top-left icon
 * asks for confirmation, then logs out by leaving the per-user push interest, clearing the stored
 * user data and starting LoginActivity in a new task. Pressing back twice within two seconds ends
 * the process. onResume sends the user to login whenever no user name is stored, so a cleared
 * preferences file always leads back to sign-in.
 */
package prisaro.artacomputer.com.childrenpark.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pixelcan.inkpageindicator.InkPageIndicator;
import com.pusher.pushnotifications.PushNotifications;

import prisaro.artacomputer.com.childrenpark.R;
import prisaro.artacomputer.com.childrenpark.adapter.MainViewPageAdapter;
import prisaro.artacomputer.com.childrenpark.interfaces.OnAlertClickListener;
import prisaro.artacomputer.com.childrenpark.utils.FontHelper;
import prisaro.artacomputer.com.childrenpark.view.fragment.AlertDialogFragment;

public class MainActivity extends AppCompatActivity implements BottomNavigationView.OnNavigationItemSelectedListener {
    /**
     * Set by the first back press and cleared 2000 ms later by a delayed Runnable. A second press
     * only kills the process while it is still true.
     */
    private boolean doubleBackToExitPressedOnce;

    BottomNavigationView bottomNavigationView;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        bottomNavigationView = (BottomNavigationView) findViewById(R.id.bottomNavigation_id);
        bottomNavigationView.setOnNavigationItemSelectedListener(this);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        MainViewPageAdapter mainViewPageAdapter = new MainViewPageAdapter(getSupportFragmentManager());

        viewPager.setAdapter(mainViewPageAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only positions 0 to 2 have menu items; any other position leaves the navigation
                // selection unchanged.
                switch (position) {
                    case 0:
                        bottomNavigationView.setSelectedItemId(R.id.prisaro_id);
                        break;
                    case 1:
                        bottomNavigationView.setSelectedItemId(R.id.park_id);
                        break;
                    case 2:
                        bottomNavigationView.setSelectedItemId(R.id.mynet_id);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        InkPageIndicator inkPageIndicator = (InkPageIndicator) findViewById(R.id.indicator);
        inkPageIndicator.setViewPager(viewPager);

        ((TextView) (findViewById(R.id.title))).setText("خانه");
        ImageView imageView = (ImageView) findViewById(R.id.left_icon);
        imageView.setImageResource(R.drawable.ic_exit);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
                alertDialogFragment.setTitle("خروج");
                alertDialogFragment.setContent("آیا برای خروج از حساب کاربریتان اطمینان دارید؟");
                alertDialogFragment.setOnAlertClickListener(new OnAlertClickListener() {
                    @Override
                    public void onDoneClick() {
                        // The user id is read before clear(), because reading it afterwards would
                        // return the empty default and unsubscribe from the wrong interest.
                        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.userInfoShared), Context.MODE_PRIVATE);
                        String userId = sharedPreferences.getString(getString(R.string.shKeyUserId), "");
                        PushNotifications.unsubscribe("user_notifi_" + userId);

                        // Clearing also removes the user name key, which is what onResume tests
                        // for login state.
                        sharedPreferences.edit().clear().apply();
                        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                        // NEW_TASK together with CLEAR_TASK removes MainActivity from the back
                        // stack, so back from login cannot reopen it.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }

                    @Override
                    public void onCancelClick() {
                        // Only the cancel path dismisses the dialog. The done path replaces the
                        // whole task instead.
                        alertDialogFragment.dismiss();
                    }
                });
                alertDialogFragment.show(getSupportFragmentManager(), "");
            }
        });
        Typeface font = Typeface.createFromAsset(getAssets(), getString(R.string.fontName));
        FontHelper.addFont((ViewGroup) getWindow().getDecorView(), font);

    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        return changeNavigation(id);
    }

    /**
     * Returns true for the three known ids so the menu shows the selection, and false for any
     * other id, which leaves the selection as it was.
     */
    private boolean changeNavigation(int id) {
        switch (id) {
            case R.id.prisaro_id:
                viewPager.setCurrentItem(0);
                return true;
            case R.id.park_id:
                viewPager.setCurrentItem(1);
                return true;
            case R.id.mynet_id:
                viewPager.setCurrentItem(2);
                return true;
        }
        return false;
    }


    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            // killProcess runs before System.exit.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
            return;
        }
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, R.string.enterForExit, Toast.LENGTH_SHORT).show();

        // The Handler is created on the UI thread, so the reset also runs there, with no race on
        // the flag.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // no stored user name means the user is logged out
        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.userInfoShared), MODE_PRIVATE);
        // contains() is tested rather than a value, so even an empty stored user name counts as
        // logged in. A cleared file fails the test.
        if (!sharedPreferences.contains(getString(R.string.shKeyUserName))) {
            Intent intent = new Intent(getBaseContext(), LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);

            // After a logout clear() the user id is gone as well, so the default "" gives the
            // interest name "user_notifi_" with no id.
            String userId = sharedPreferences.getString(getString(R.string.shKeyUserId), "");
            PushNotifications.unsubscribe("user_notifi_" + userId);

            finish();
        }
    }
}
