/*
 * Shows picked photos from a list of image file paths, with position 0 always rendered as a fixed
 * "add image" tile and every later position decoded from the path stored at that index. Tapping
 * the add tile calls back into the owning AddProductActivity to show its picture dialog. Tapping a
 * photo's bin icon removes that path from the shared list and redraws the whole list. Because
 * getItemCount is the list size and position 0 never reads its entry, index 0 of the list only
 * reserves the add tile's slot.
 */
package prisaro.artacomputer.com.childrenpark.adapter;

import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import prisaro.artacomputer.com.childrenpark.R;
import prisaro.artacomputer.com.childrenpark.view.activity.AddProductActivity;

import java.util.ArrayList;

public class AddProductRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Image file paths; index 0 is never decoded. The reference passed in is kept, so removals
     * made here are seen by whoever holds the same list.
     */
    private ArrayList<String> mData;
    private AddProductActivity addProductActivity;

    public AddProductRecyclerAdapter(ArrayList<String> mData, AddProductActivity addProductActivity) {
        this.mData = mData;
        this.addProductActivity = addProductActivity;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Both view types inflate the same layout; the holders differ only in scale type, bin
        // visibility and click handling.
        View view = LayoutInflater.from(addProductActivity).inflate(R.layout.add_product_recycler_item, parent, false);

        // viewType comes from getItemViewType, which returns 0 only for position 0.
        if (viewType == 0) {
           return new ViewItemOne(view);
        } else {
            return new ViewItem(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Photo rows decode the full file with BitmapFactory on every bind; the add tile ignores
        // its list entry and always shows the add icon.
        if (holder instanceof ViewItem) {

            ((ViewItem) holder).imageView.setImageBitmap(BitmapFactory.decodeFile(mData.get(position)));

        } else if (holder instanceof ViewItemOne) {
            ((ViewItemOne) holder).imageView.setImageResource(R.drawable.ic_add_image);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Example: a list of three paths gives view types 0, 1, 1, so only two photos appear.
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getItemCount() {
        // The count includes the reserved slot, so a one-entry list shows only the add tile.
        return mData.size();
    }

    private class ViewItem extends RecyclerView.ViewHolder {

        ImageView imageView, recyclerBin;

        public ViewItem(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.imageView);
            // FIT_XY stretches the photo to fill the view, ignoring its aspect ratio.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);

            recyclerBin = itemView.findViewById(R.id.recyclerBin);

            recyclerBin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // getLayoutPosition is read at tap time, so it matches the current list. For
                    // example, tapping the bin on position 2 of [slot, a, b, c] removes b, and
                    // notifyDataSetChanged rebinds every row.
                    mData.remove(getLayoutPosition());
                    notifyDataSetChanged();
                }
            });

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping a photo only shows a short toast.
                    Toast.makeText(addProductActivity, "show Image", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private class ViewItemOne extends RecyclerView.ViewHolder {

        ImageView imageView, recyclerBin;

        public ViewItemOne(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.imageView);
            // FIT_CENTER keeps the add icon at its own proportions inside the tile.
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

            recyclerBin = itemView.findViewById(R.id.recyclerBin);
            // The bin is hidden on the add tile, so index 0 can never be removed through it.
            recyclerBin.setVisibility(View.GONE);

            // The whole tile is clickable, not just the image.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    addProductActivity.showPictureDialog();

                }
            });
        }
    }
}
