/*
 * Supplies a two-page pager: position 0 creates a TransactionBuyFragment and position 1 a
 * TransactionIncreaseAccountFragment, each labelled by getPageTitle with a fixed tab text for the
 * same position. getCount, getItem and getPageTitle must agree on the same position range.
 */
package prisaro.artacomputer.com.childrenpark.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import prisaro.artacomputer.com.childrenpark.view.fragment.TransactionBuyFragment;
import prisaro.artacomputer.com.childrenpark.view.fragment.TransactionIncreaseAccountFragment;

public class TransactionViewPagerAdapter extends FragmentPagerAdapter {
    public TransactionViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // A fresh fragment is built on each call, and FragmentPagerAdapter asks for one only when
        // that page's fragment is not already held by the manager.
        switch (position) {
            case 0:
                return new TransactionBuyFragment();
            case 1:
                return new TransactionIncreaseAccountFragment();
        }
        // Reached only for positions other than 0 or 1, which getCount keeps the pager from
        // requesting.
        return null;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return "خرید";
            case 1:
                return "شارژ حساب";
        }
        return "";
    }
}
