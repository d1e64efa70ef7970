/*
 * Maps pager positions 0 to 2 to the three home fragments. FragmentPagerAdapter calls getItem only
 * when it has no fragment for a position yet, so each call builds a new one.
 */
package prisaro.artacomputer.com.childrenpark.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import prisaro.artacomputer.com.childrenpark.view.fragment.MainPageOneFragment;
import prisaro.artacomputer.com.childrenpark.view.fragment.MainPageThreeFragment;
import prisaro.artacomputer.com.childrenpark.view.fragment.MainPageTwoFragment;

/**
 * The three home pages, at the positions the bottom navigation selects.
 */
public class MainViewPageAdapter extends FragmentPagerAdapter {

    public MainViewPageAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                return new MainPageOneFragment();

            case 1:
                return new MainPageTwoFragment();

            case 2:
                return new MainPageThreeFragment();
        }

        // getCount is 3, so the pager never asks for a position above 2. Any other position would
        // get null here.
        return null;
    }

    @Override
    public int getCount() {
        return 3;
    }
}
