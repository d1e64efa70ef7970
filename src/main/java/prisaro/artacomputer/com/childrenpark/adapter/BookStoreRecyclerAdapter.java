/*
 * Shows store books in a grid and asks its listener for more when the user scrolls near the end.
 * The scroll listener compares the last visible position with the item count. Once it fires,
 * isLoading stays true until the owner calls setLoaded, so only one fetch is asked for at a time.
 * getItemViewType picks the layout for each entry, and only book rows are bound. Tapping a book
 * opens the purchase screen with its title, amount and id.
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
import prisaro.artacomputer.com.childrenpark.model.BookModel;
import prisaro.artacomputer.com.childrenpark.utils.FontHelper;
import prisaro.artacomputer.com.childrenpark.utils.NumberFormatHelper;
import prisaro.artacomputer.com.childrenpark.view.activity.PurchaseProcessActivity;

import java.util.ArrayList;

/**
 * Book store grid with endless scrolling. A null entry in mData stands for the loading row. A tap
 * on a book starts its purchase.
 */
public class BookStoreRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * How close to the last row the last visible row may come before more is requested.
     */
    private int visibleThreshold = 3;
    private int lastVisibleItem, totalItemCount;
    /**
     * Starts true, so no load-more request fires until the owner first calls setLoaded.
     */
    private boolean isLoading = true;
    private OnLoadMoreListener onLoadMoreListener;

    private Context mContext;
    private ArrayList<BookModel> mData;

    private final int ItemView = 0;
    private final int ItemProgress = 1;

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void setLoaded() {
        isLoading = false;
    }

    /**
     * The list is kept by reference, so the owner changes it and notifies the adapter itself. The
     * RecyclerView must already have a GridLayoutManager, or the cast fails here.
     */
    public BookStoreRecyclerAdapter(ArrayList<BookModel> mData, Context mContext, RecyclerView mRecyclerView) {
        this.mData = mData;
        this.mContext = mContext;

        final GridLayoutManager gridLayoutManager = (GridLayoutManager) mRecyclerView.getLayoutManager();
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = gridLayoutManager.getItemCount();
                lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();

                // Example: 20 items with last visible position 17 give 20 <= 17 + 3, so more are
                // requested; at position 16 nothing happens yet. The flag is set even with no
                // listener, so nothing fires again until setLoaded.
                if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {

                    if (onLoadMoreListener != null)
                        onLoadMoreListener.loadMore();

                    isLoading = true;
                }
            }
        });
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // View types come from getItemViewType: 0 for a book and 1 for a null progress entry.
        if (viewType == ItemView) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.book_store_recycler_item, parent, false);
            return new ViewItem(view);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.progress_view_item, parent, false);
            return new ViewProgress(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Progress rows have nothing to bind. Prices pass through toPersianNumber, so their digits
        // show in Persian, followed by the currency word from resources.
        if (holder instanceof ViewItem) {

            ((ViewItem) holder).title.setText(mData.get(position).getTitle());
            ((ViewItem) holder).price.setText(NumberFormatHelper.toPersianNumber(mData.get(position).getAmount()) + " " + mContext.getString(R.string.toman));
            // Image paths from the model are relative and are joined to the content host. Picasso
            // shows the placeholder while loading and the error drawable if loading fails.
            Picasso.get().load("http://www.content-host.example/park/public/" + mData.get(position).getImageUrl()).placeholder(R.drawable.placeholder)
                    .error(R.drawable.error)
                    .into(((ViewItem) holder).imageView);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return mData.get(position) == null ? ItemProgress : ItemView;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    private class ViewItem extends RecyclerView.ViewHolder {

        TextView title, price;
        ImageView imageView;

        public ViewItem(View view) {
            super(view);

            title = view.findViewById(R.id.title);
            price = view.findViewById(R.id.price);
            imageView = view.findViewById(R.id.image);

            // The font is loaded from assets once per created holder, not on each bind, and is
            // applied to every text view in the row.
            Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), mContext.getString(R.string.fontName));
            FontHelper.addFont((ViewGroup) view, typeface);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition gives the row's position at tap time, so the click reads
                    // the book shown there now, even after the list shifted.
                    BookModel book = mData.get(getLayoutPosition());
                    Intent intent = new Intent(mContext, PurchaseProcessActivity.class);
                    intent.putExtra("name", book.getTitle());
                    intent.putExtra("price", book.getAmount());
                    intent.putExtra("productId", book.getId());
                    // All extras are strings from the model, plus the fixed type "book".
                    intent.putExtra("type", "book");
                    mContext.startActivity(intent);
                }
            });
        }
    }

    /**
     * Holder for the loading row; it keeps no view references.
     */
    private class ViewProgress extends RecyclerView.ViewHolder {

        public ViewProgress(View itemView) {
            super(itemView);
        }
    }
}
