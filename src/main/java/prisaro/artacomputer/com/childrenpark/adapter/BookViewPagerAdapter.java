/*
 * Shows one full-page picture per path. Each page is built as a bare ImageView and loaded with
 * Picasso from the shop host. The ImageView itself is the page key, so isViewFromObject compares
 * identity and destroyItem removes it directly.
 */
package prisaro.artacomputer.com.childrenpark.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import prisaro.artacomputer.com.childrenpark.R;

import java.util.ArrayList;

/**
 * Pictures of a product or tour, one page each.
 */
public class BookViewPagerAdapter extends PagerAdapter {

    private ArrayList<String> picPaths;
    private Activity mActivity;

    public BookViewPagerAdapter(ArrayList<String> picPaths, Activity mActivity) {
        this.picPaths = picPaths;
        this.mActivity = mActivity;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Center crop fills the page, cutting off edges instead of leaving empty bars.
        ImageView imageView = new ImageView(mActivity);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Picasso.get().load("http://www.shop-host.example/park/public/" + picPaths.get(position)).placeholder(R.drawable.placeholder)
                .error(R.drawable.error)
                .into(imageView);
        // The pager does not attach pages itself, so the view must be added to the container here
        // before it is returned.
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return picPaths.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
