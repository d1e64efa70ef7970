/*
 * Supplies a two-page ViewPager. Position 0 is MyBooksFragment and position 1 is
 * BookStoreFragment, each with its own title. FragmentPagerAdapter keeps created fragments in the
 * FragmentManager, so getItem builds each page only when that page's fragment is not already
 * present.
 */
package prisaro.artacomputer.com.childrenpark.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import prisaro.artacomputer.com.childrenpark.view.fragment.BookStoreFragment;
import prisaro.artacomputer.com.childrenpark.view.fragment.MyBooksFragment;

public class LibraryViewPagerAdapter extends FragmentPagerAdapter {

    public LibraryViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                return new MyBooksFragment();

            case 1:
                return new BookStoreFragment();
        }

        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        switch (position) {
            case 0:
                return "کتاب های من";

            case 1:
                return "فروشگاه کتاب";
        }
        return "";
    }

    @Override
    public int getCount() {
        // Keeps positions within 0..1, the only cases the switches handle.
        return 2;
    }
}
