/*
 * Feeds a grid RecyclerView with tour cards and a progress row, and asks its owner for the next
 * page as the user nears the end. A null entry in the shared list marks the progress row.
 * getItemViewType reads that marker, onCreateViewHolder inflates either the card layout shared
 * with the store list or the progress layout, and onBindViewHolder fills cards with price, name,
 * capacity and image. The constructor's scroll listener and setLoaded() share isLoading, so
 * loadMore fires once per setLoaded() call. Tapping a card opens TourActivity with the tour's id.
 */
package prisaro.artacomputer.com.childrenpark.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import prisaro.artacomputer.com.childrenpark.R;
import prisaro.artacomputer.com.childrenpark.interfaces.OnLoadMoreListener;
import prisaro.artacomputer.com.childrenpark.model.TourModel;
import prisaro.artacomputer.com.childrenpark.utils.NumberFormatHelper;
import prisaro.artacomputer.com.childrenpark.view.activity.TourActivity;

import java.util.ArrayList;

public class TourRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * With 12 items, a last visible position of 9 requests more because 12 <= 9 + 3, while
     * position 8 does not.
     */
    private int visibleThreshold = 3;
    /**
     * Written on every scroll callback from the layout manager and read only there.
     */
    private int lastVisibleItem, totalItemCount;
    /**
     * Starts true, so no load-more fires until the owner calls setLoaded() after the first page
     * arrives.
     */
    private boolean isLoading = true;
    /**
     * May be null; the scroll listener checks before calling it.
     */
    private OnLoadMoreListener onLoadMoreListener;

    private Context mContext;
    /**
     * The owner's list, held by reference. A null entry stands for the progress row, and the owner
     * must notify the adapter after changing the list.
     */
    private ArrayList<TourModel> mData;

    /**
     * Codes shared between getItemViewType and onCreateViewHolder.
     */
    private final int ItemView = 0;
    private final int ItemProgress = 1;

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Re-arms the scroll listener after the owner has appended a page; without this call no later
     * page is requested.
     */
    public void setLoaded() {
        isLoading = false;
    }

    public TourRecyclerAdapter(ArrayList<TourModel> mData, Context mContext, RecyclerView mRecyclerView) {
        this.mData = mData;
        this.mContext = mContext;

        // A GridLayoutManager must already be set on the RecyclerView, or this cast throws
        // ClassCastException.
        final GridLayoutManager gridLayoutManager = (GridLayoutManager) mRecyclerView.getLayoutManager();
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = gridLayoutManager.getItemCount();
                lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();

                // When no item is visible, the last visible position is -1, so even an empty list
                // passes this test (0 <= 2) once loading is re-armed.
                if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {

                    if (onLoadMoreListener != null)
                        onLoadMoreListener.loadMore();

                    // Set even when no listener is registered, so loadMore runs at most once per
                    // setLoaded() call.
                    isLoading = true;
                }

            }
        });
    }


    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Tour cards reuse the store item layout, so the view ids looked up in ViewItem must exist
        // in it.
        if (viewType == ItemView) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.store_recycler_item, parent, false);
            return new ViewItem(view);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.progress_view_item, parent, false);
            return new ViewProgress(view);
        }

    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // The price plus currency label is converted to Persian digits as one string. The date
        // view is reused to show capacity followed by a fixed unit word.
        if (holder instanceof ViewItem) {

            ((ViewItem) holder).price.setText(NumberFormatHelper.toPersianNumber(mData.get(position).getPrice() + " " + mContext.getString(R.string.toman)));
            ((ViewItem) holder).title.setText(mData.get(position).getName());
            ((ViewItem) holder).date.setText(NumberFormatHelper.toPersianNumber(mData.get(position).getCapacity() + " نفر"));
            // The tour's image path is appended to a fixed base URL. The placeholder shows while
            // loading and the error drawable if the load fails.
            Picasso.get().load("http://www.shop-host.example/park/public/" + mData.get(position).getImage()).placeholder(R.drawable.placeholder)
                    .error(R.drawable.error)
                    .into(((ViewItem) holder).imageView);
        }

    }


    @Override
    public int getItemViewType(int position) {
        // Only a null entry yields the progress row.
        return mData.get(position) == null ? ItemProgress : ItemView;
    }

    @Override
    public int getItemCount() {
        // Includes the progress placeholder when one is in the list.
        return mData.size();
    }

    /**
     * Looks up the card's views and sets their font once per created holder.
     */
    private class ViewItem extends RecyclerView.ViewHolder {


        TextView title, price, date;
        ImageView imageView;

        public ViewItem(View view) {
            super(view);

            imageView = view.findViewById(R.id.image);
            title = view.findViewById(R.id.title);
            price = view.findViewById(R.id.price);
            date = view.findViewById(R.id.date);

            Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), mContext.getString(R.string.fontName));
            title.setTypeface(typeface);
            price.setTypeface(typeface);
            date.setTypeface(typeface);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, TourActivity.class);
                    // The position is read at click time, so the id belongs to the tour shown now;
                    // TourActivity receives it under the extra key "tourId".
                    intent.putExtra("tourId", mData.get(getLayoutPosition()).getId());
                    mContext.startActivity(intent);
                }
            });
        }


    }

    /**
     * Has no fields; the progress layout is never bound.
     */
    private class ViewProgress extends RecyclerView.ViewHolder {

        public ViewProgress(View itemView) {
            super(itemView);
        }
    }
}
