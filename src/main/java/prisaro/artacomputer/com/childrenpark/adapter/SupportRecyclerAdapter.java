/*
 * Shows support messages in a linear list, choosing a sent or received layout for each message and
 * adding a progress row for paging. getItemViewType maps a null entry to the progress row. A
 * message whose type is "user-support" maps to the sent layout, and any other message maps to the
 * received one. onCreateViewHolder inflates the chosen layout, and onBindViewHolder copies
 * subject, content and date into it. The constructor's scroll listener and setLoaded() share
 * isLoading, so loadMore is requested once per setLoaded() call as the user scrolls within three
 * positions of the end.
 */
package prisaro.artacomputer.com.childrenpark.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import prisaro.artacomputer.com.childrenpark.R;
import prisaro.artacomputer.com.childrenpark.interfaces.OnLoadMoreListener;
import prisaro.artacomputer.com.childrenpark.model.SupportMessageModel;
import prisaro.artacomputer.com.childrenpark.utils.FontHelper;
import prisaro.artacomputer.com.childrenpark.utils.NumberFormatHelper;

import java.util.ArrayList;

public class SupportRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * With 30 rows, a last visible position of 27 triggers loading because 30 <= 27 + 3, while
     * position 26 does not.
     */
    private int visibleThreshold = 3;
    private int lastVisibleItem, totalItemCount;
    /**
     * Starts true, so no load-more fires until the owner calls setLoaded() after the first page
     * arrives.
     */
    private boolean isLoading = true;
    /**
     * Optional; the scroll listener skips the call while this is null.
     */
    private OnLoadMoreListener onLoadMoreListener;

    private Context mContext;
    /**
     * The owner's list, held by reference. Null entries are progress rows, and the owner must
     * notify the adapter after changing the list.
     */
    private ArrayList<SupportMessageModel> mData;

    /**
     * The three view type codes below are produced only by getItemViewType and consumed by
     * onCreateViewHolder.
     */
    private final int ItemSent = 0;
    private final int ItemReceive = 1;
    private final int ItemProgress = 2;

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Must be called after each page is added, or scrolling never requests another page.
     */
    public void setLoaded() {
        isLoading = false;
    }

    public SupportRecyclerAdapter(ArrayList<SupportMessageModel> mData, Context mContext, RecyclerView mRecyclerView) {
        this.mData = mData;
        this.mContext = mContext;

        // The RecyclerView needs a LinearLayoutManager (or a subclass) set before construction, or
        // this cast throws ClassCastException.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                // findLastVisibleItemPosition gives -1 when nothing is visible, so an empty list
                // also passes this test (0 <= 2) once loading is re-armed.
                if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {

                    if (onLoadMoreListener != null)
                        onLoadMoreListener.loadMore();

                    // Set even without a listener, so loadMore runs at most once per setLoaded()
                    // call.
                    isLoading = true;
                }

            }
        });
    }


    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Each code from getItemViewType selects its own layout and holder class.
        switch (viewType) {

            case ItemSent:
                View sentView = LayoutInflater.from(mContext).inflate(R.layout.support_sent_recycler_item, parent, false);
                return new ViewItemSent(sentView);
            case ItemReceive:
                View Receiveview = LayoutInflater.from(mContext).inflate(R.layout.support_receive_recycler_item, parent, false);
                return new ViewItemReceive(Receiveview);

            case ItemProgress:
                View progressView = LayoutInflater.from(mContext).inflate(R.layout.progress_view_item, parent, false);
                return new ViewItemProgress(progressView);
            // getItemViewType returns only the three codes above, so this branch is not reached.
            default:
                return null;
        }

    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Sent and received rows bind the same three fields; progress rows are left as inflated.
        // The date is converted with toPersianNumber, while subject and content are shown
        // unchanged.
        if (holder instanceof ViewItemSent) {
            ((ViewItemSent) holder).date.setText(NumberFormatHelper.toPersianNumber(mData.get(position).getDate()));
            ((ViewItemSent) holder).content.setText(mData.get(position).getContent());
            ((ViewItemSent) holder).subject.setText(mData.get(position).getSubject());

        } else if (holder instanceof ViewItemReceive) {
            ((ViewItemReceive) holder).subject.setText(mData.get(position).getSubject());
            ((ViewItemReceive) holder).date.setText(NumberFormatHelper.toPersianNumber(mData.get(position).getDate()));
            ((ViewItemReceive) holder).content.setText(mData.get(position).getContent());
        }

    }


    @Override
    public int getItemCount() {
        // Counts any progress placeholder as a row.
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {

        // Null is tested first, so a progress row never reaches getType. Only the exact string
        // "user-support" selects the sent layout; any other type string selects the received one.
        if (mData.get(position) == null) {
            return ItemProgress;
        } else return !mData.get(position).getType().equals("user-support") ? ItemReceive : ItemSent;

    }


    /**
     * Holder for messages of type "user-support"; it looks up views once and applies the font.
     */
    private class ViewItemSent extends RecyclerView.ViewHolder {


        TextView subject, content, date;

        public ViewItemSent(View itemView) {
            super(itemView);

            content = itemView.findViewById(R.id.content);
            date = itemView.findViewById(R.id.date);
            // In the sent layout the subject view has the id title, while the received layout uses
            // the id subject.
            subject = itemView.findViewById(R.id.title);
            Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), mContext.getString(R.string.fontName));
            // The item's root view must be a ViewGroup for this cast. The typeface goes to
            // FontHelper.addFont together with that root, once per holder rather than per bind.
            FontHelper.addFont(((ViewGroup) itemView), typeface);

        }
    }

    /**
     * Holder for every non-null message whose type is not "user-support".
     */
    private class ViewItemReceive extends RecyclerView.ViewHolder {

        TextView subject, content, date;

        public ViewItemReceive(View itemView) {
            super(itemView);


            subject = itemView.findViewById(R.id.subject);
            content = itemView.findViewById(R.id.content);
            date = itemView.findViewById(R.id.date);
            Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), mContext.getString(R.string.fontName));
            FontHelper.addFont(((ViewGroup) itemView), typeface);


        }
    }

    /**
     * Has no fields, because the progress layout is never bound.
     */
    private class ViewItemProgress extends RecyclerView.ViewHolder {

        public ViewItemProgress(View itemView) {
            super(itemView);
        }
    }
}
