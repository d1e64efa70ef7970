/*
 * Lists wallet transactions in a linear RecyclerView, showing purchases and balance increases in
 * separate layouts, plus a progress row used while the next page loads. getItemViewType maps a
 * null entry to the progress row, type "0" to a purchase, and any other type to an increase.
 * onCreateViewHolder inflates the chosen layout, and onBindViewHolder fills it; increases are also
 * tinted by their status. The constructor's scroll listener and setLoaded() share isLoading, so
 * loadMore is called once each time the owner re-arms it with setLoaded().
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import prisaro.artacomputer.com.childrenpark.R;
import prisaro.artacomputer.com.childrenpark.interfaces.OnLoadMoreListener;
import prisaro.artacomputer.com.childrenpark.model.TransactionModel;
import prisaro.artacomputer.com.childrenpark.utils.FontHelper;
import prisaro.artacomputer.com.childrenpark.utils.NumberFormatHelper;

import java.util.ArrayList;

public class TransactionRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * With 40 rows, a last visible position of 37 triggers loading because 40 <= 37 + 3, while
     * position 36 does not.
     */
    private int visibleThreshold = 3;
    /**
     * Refreshed from the layout manager on every scroll callback.
     */
    private int lastVisibleItem, totalItemCount;
    /**
     * Starts true, so no load-more fires until the owner calls setLoaded() after the first page
     * arrives.
     */
    private boolean isLoading = true;
    /**
     * Null until set; the scroll listener skips the call while it is null.
     */
    private OnLoadMoreListener onLoadMoreListener;

    private Context mContext;
    /**
     * The owner's list, held by reference. Null entries are progress rows, and the owner must
     * notify the adapter after changing it.
     */
    private ArrayList<TransactionModel> mData;

    /**
     * View type codes produced by getItemViewType and read by onCreateViewHolder.
     */
    private final int ItemBuy = 0;
    private final int ItemIncrease = 1;
    private final int ItemProgress = 2;


    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Called by the owner after adding a page; until then, scrolling never calls loadMore again.
     */
    public void setLoaded() {
        isLoading = false;
    }

    public TransactionRecyclerAdapter(ArrayList<TransactionModel> mData, Context mContext, RecyclerView mRecyclerView) {
        this.mData = mData;
        this.mContext = mContext;

        // The RecyclerView must already use a LinearLayoutManager (or a subclass), or this cast
        // throws ClassCastException.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                // An empty, unscrolled list gives 0 <= -1 + 3, so it also triggers loadMore once
                // loading has been re-armed.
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

        // Each of the three codes from getItemViewType gets its own layout and holder.
        if (viewType == ItemBuy) {

            View buyView = LayoutInflater.from(mContext).inflate(R.layout.transaction_buy_recycler_item, parent, false);
            return new ViewItemBuy(buyView);
        } else if (viewType == ItemIncrease) {

            View increaseView = LayoutInflater.from(mContext).inflate(R.layout.transaction_increase_recycler_item, parent, false);
            return new ViewItemIncrease(increaseView);
        } else if (viewType == ItemProgress) {

            View progressView = LayoutInflater.from(mContext).inflate(R.layout.progress_view_item, parent, false);
            return new ViewProgress(progressView);
        }

        // getItemViewType returns only the three codes tested above, so this line is not reached.
        return null;
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {


        // In both transaction layouts the transaction number is shown as returned, while date and
        // amount are converted with toPersianNumber. The amount is joined with the currency label
        // before conversion.
        if (holder instanceof ViewItemBuy) {

            ((ViewItemBuy) holder).productName.setText(mData.get(position).getProductName());
            ((ViewItemBuy) holder).date.setText(NumberFormatHelper.toPersianNumber(mData.get(position).getDate()));
            ((ViewItemBuy) holder).transActionId.setText(mData.get(position).getNumber());
            ((ViewItemBuy) holder).value.setText(NumberFormatHelper.toPersianNumber(mData.get(position).getValue() + " " + mContext.getString(R.string.toman)));

        } else if (holder instanceof ViewItemIncrease) {


            ((ViewItemIncrease) holder).date.setText(NumberFormatHelper.toPersianNumber(mData.get(position).getDate()));
            ((ViewItemIncrease) holder).transActionId.setText(mData.get(position).getNumber());
            ((ViewItemIncrease) holder).value.setText(NumberFormatHelper.toPersianNumber(mData.get(position).getValue() + " " + mContext.getString(R.string.toman)));
            // Both branches set a colour because holders are recycled; otherwise a row whose
            // isOk() is true could keep the red background left by an earlier failed transaction.
            if (!mData.get(position).isOk()) {
                ((ViewItemIncrease) holder).layout.setBackgroundColor(mContext.getResources().getColor(R.color.red_error));
            } else {
                ((ViewItemIncrease) holder).layout.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            }

        }


    }


    @Override
    public int getItemCount() {
        // Counts a progress placeholder as a row.
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {

        // Null is checked first, so progress rows never reach getType. Only the exact string "0"
        // selects the purchase layout; any other value, including "1", selects the increase
        // layout.
        if (mData.get(position) == null) {
            return ItemProgress;
        } else return !mData.get(position).getType().equals("0") ? ItemIncrease : ItemBuy;


    }

    /**
     * Holder for purchase rows. It looks up the four text views once and applies the font to the
     * whole row.
     */
    private class ViewItemBuy extends RecyclerView.ViewHolder {


        TextView productName, transActionId, date, value;

        public ViewItemBuy(View itemView) {
            super(itemView);

            productName = itemView.findViewById(R.id.productName);
            transActionId = itemView.findViewById(R.id.transActionId);
            date = itemView.findViewById(R.id.date);
            value = itemView.findViewById(R.id.value);
            Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), mContext.getString(R.string.fontName));
            // The row's root view must be a ViewGroup for this cast. The typeface goes to
            // FontHelper.addFont with that root, once per holder rather than on each bind.
            FontHelper.addFont(((ViewGroup) itemView), typeface);

        }
    }

    /**
     * Holder for increase rows. It keeps the root layout so onBindViewHolder can colour the row by
     * the transaction's status.
     */
    private class ViewItemIncrease extends RecyclerView.ViewHolder {

        TextView transActionId, date, value;
        RelativeLayout layout;

        public ViewItemIncrease(View itemView) {
            super(itemView);

            transActionId = itemView.findViewById(R.id.transActionId);
            date = itemView.findViewById(R.id.date);
            value = itemView.findViewById(R.id.value);
            // The layout id must name a RelativeLayout in the increase layout, because the field
            // is typed that way.
            layout = itemView.findViewById(R.id.layout);

            Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), mContext.getString(R.string.fontName));
            FontHelper.addFont(((ViewGroup) itemView), typeface);
        }
    }

    /**
     * Has no fields, because progress rows are never bound.
     */
    private class ViewProgress extends RecyclerView.ViewHolder {

        public ViewProgress(View itemView) {
            super(itemView);
        }
    }
}
