/*
 * Lists books page by page. Non-null BookModel entries render as rows with a title and cover
 * image, and null entries render as progress rows. A scroll listener added in the constructor
 * calls OnLoadMoreListener.loadMore when the last visible row comes within visibleThreshold of the
 * end. It then sets isLoading so that no further call happens until setLoaded is invoked. Tapping
 * a book row opens BookSectionActivity with the book's name and id.
 */
package prisaro.artacomputer.com.childrenpark.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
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
import prisaro.artacomputer.com.childrenpark.view.activity.BookSectionActivity;

import java.util.ArrayList;

public class MyBoosRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int ItemView = 0;
    private final int ProgressView = 1;

    /**
     * Example: with 20 items and last visible position 17, 20 <= 17 + 3, so loading triggers.
     */
    private int visibleThreshold = 3;//to check if user is reaching the end of list
    /**
     * Refreshed from the layout manager on every scroll event.
     */
    private int lastVisibleItem, totalItemCount;
    /**
     * Starts true, so no loadMore fires until the caller calls setLoaded for the first time.
     */
    private boolean isLoading = true;//to check on scrolling if app is still loading

    private Context mContext;
    private ArrayList<BookModel> mData;
    private OnLoadMoreListener onLoadMoreListener;

    public MyBoosRecyclerAdapter(ArrayList<BookModel> mData, Context mContext, RecyclerView mRecyclerView) {

        this.mData = mData;
        this.mContext = mContext;

        // The RecyclerView must already have a LinearLayoutManager set when this adapter is built;
        // the cast and the later calls on it depend on that.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                // Loading triggers only when not busy and the end is near. An item count smaller
                // than threshold plus last position also qualifies.
                if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    //End of list
                    if (onLoadMoreListener != null) {
                        onLoadMoreListener.loadMore();
                    }

                    // Set even when no listener is registered, so scrolling near the end does not
                    // keep retrying until setLoaded clears it.
                    isLoading = true;
                }
            }
        });
    }


    /**
     * May be set after construction; the scroll listener checks it for null each time.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Clears the busy flag, so the next scroll near the end may call loadMore again. Call it after
     * each page arrives.
     */
    public void setLoaded() {
        isLoading = false;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if (viewType == ItemView) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.my_book_fragment_recycler_item, parent, false);

            return new ViewItem(view);
        } else if (viewType == ProgressView) {
            View view = LayoutInflater.
                    from(mContext).inflate(R.layout.progress_view_item, parent, false);

            return new ViewProgress(view);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Progress rows have nothing to bind.
        if (holder instanceof ViewItem) {
            ((ViewItem) holder).title.setText(mData.get(position).getTitle());

            // The cover path is relative to the content host; a placeholder shows while it loads
            // and the error drawable shows if the load fails.
            Picasso.get()
                    .load("http://www.content-host.example/park/public/" + mData.get(position).getImageUrl())
                    .placeholder(R.drawable.placeholder)
                    .error(R.drawable.error)
                    .into(((ViewItem) holder).imageView);

        }

    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks a progress row, so a caller can append null to show a spinner at the
        // end.
        return mData.get(position) == null ? ProgressView : ItemView;
    }

    private class ViewItem extends RecyclerView.ViewHolder {

        TextView title;
        ImageView imageView;

        public ViewItem(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.title);
            imageView = itemView.findViewById(R.id.image);

            // The font asset is read once per created book holder.
            Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), mContext.getString(R.string.fontName));
            title.setTypeface(typeface);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(mContext, BookSectionActivity.class);
                    // getLayoutPosition is read at tap time. Only book holders get this listener,
                    // so the entry looked up is a non-null BookModel.
                    intent.putExtra("bookName", mData.get(getLayoutPosition()).getTitle());
                    intent.putExtra("bookId", mData.get(getLayoutPosition()).getId());
                    mContext.startActivity(intent);
                }
            });

        }
    }

    /**
     * Needs no fields; its layout alone shows the progress indicator.
     */
    private class ViewProgress extends RecyclerView.ViewHolder {

        public ViewProgress(View itemView) {
            super(itemView);
        }
    }
}
