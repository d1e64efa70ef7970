/*
 * Renders a subsection's content items as text, image or web-view rows, picking the row from each
 * model's getType. Text content is HTML rendered through Html.fromHtml. Image rows load a path
 * relative to a fixed content host with Picasso and open BookZoomAbleActivity when tapped.
 * Image-type items whose file extension is "html" instead show a game icon and open
 * ShowHtml5GameActivity. Web-view rows load the hosted URL directly into a WebView.
 */
package prisaro.artacomputer.com.childrenpark.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import prisaro.artacomputer.com.childrenpark.R;
import prisaro.artacomputer.com.childrenpark.model.SubSectionContentModel;
import prisaro.artacomputer.com.childrenpark.view.activity.BookZoomAbleActivity;
import prisaro.artacomputer.com.childrenpark.view.activity.ShowHtml5GameActivity;

import java.util.ArrayList;

public class BookSubSectionRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Type codes compared with SubSectionContentModel.getType(). onCreateViewHolder builds holders
     * only for the text, image and gif codes.
     */
    private final int TextType = 0;
    private final int ImageType = 1;
    private final int GifType = 2;
    private final int Html5Type = 4;

    final String root = Environment.getExternalStorageDirectory().getPath() + "/library/";

    private Activity mContext;
    private ArrayList<SubSectionContentModel> mData;

    /**
     * Holds the Activity itself because it is used to inflate rows, read assets and start
     * activities.
     */
    public BookSubSectionRecyclerAdapter(ArrayList<SubSectionContentModel> mData, Activity mContext) {
        this.mData = mData;
        this.mContext = mContext;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Example: an item whose getType is 1 gets the image layout and an ImageViewItem.
        if (viewType == TextType) {

            View view = LayoutInflater.from(mContext).inflate(R.layout.sub_section_content_text_item, parent, false);
            return new TextViewItem(view);
        } else if (viewType == ImageType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.sub_section_content_image_item, parent, false);
            return new ImageViewItem(view);
        } else if (viewType == GifType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.sub_section_content_flash_item, parent, false);
            return new GifViewItem(view);
        }

        return null;
    }

    /**
     * Gif rows call WebView.loadUrl with the host prefix plus the item content on every bind.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


        if (holder instanceof TextViewItem) {

            // Before API 24 (N) the one-argument Html.fromHtml is used. From N onward
            // FROM_HTML_MODE_COMPACT is passed, which separates block elements with single line
            // breaks.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {

                ((TextViewItem) holder).textView.setText(Html.fromHtml(mData.get(position).getContent()));

            } else {
                ((TextViewItem) holder).textView.setText(Html.fromHtml(mData.get(position).getContent(), Html.FROM_HTML_MODE_COMPACT));
            }

        } else if (holder instanceof ImageViewItem) {

            // Image-type items need a non-null file extension, since equals is called on it.
            // "html" marks the content as a game link rather than an image path.
            if (mData.get(position).getFileExtension().equals("html")) {

                // Holders are recycled, so a Picasso load started when this view showed an earlier
                // image could finish later and overwrite the game icon; cancelling it first
                // prevents that.
                Picasso.get().cancelRequest(((ImageViewItem) holder).imageView);
                ((ImageViewItem) holder).imageView.setImageResource(R.drawable.ic_game);
                ((ImageViewItem) holder).imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(mContext, ShowHtml5GameActivity.class);
                        // For games the content is passed as-is, without the host prefix that
                        // image paths get.
                        intent.putExtra("gameLink", mData.get(position).getContent());
                        mContext.startActivity(intent);
                    }
                });
            } else {

                // The content is a path relative to the content host; the placeholder shows until
                // the download finishes.
                Picasso.get().
                        load("http://www.content-host.example/park/public/" + mData.get(position).getContent()).
                        placeholder(R.drawable.placeholder).into(((ImageViewItem) holder).imageView);

                ((ImageViewItem) holder).imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(mContext, BookZoomAbleActivity.class);
                        // The same full URL is passed so the zoom screen loads the image that was
                        // tapped.
                        intent.putExtra("image", "http://www.content-host.example/park/public/" + mData.get(position).getContent());
                        mContext.startActivity(intent);
                    }
                });
            }

        } else if (holder instanceof GifViewItem) {

            ((GifViewItem) holder).webView.loadUrl("http://www.content-host.example/park/public/" + mData.get(position).getContent());
        }
    }

    @Override
    public int getItemViewType(int position) {

        // The model's type decides which holder onCreateViewHolder builds for this position.
        return mData.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    private class TextViewItem extends RecyclerView.ViewHolder {

        TextView textView;

        public TextViewItem(View itemView) {
            super(itemView);

            textView = itemView.findViewById(R.id.textView);
            // The font asset is read once per created text holder.
            Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), mContext.getString(R.string.fontName));
            textView.setTypeface(typeface);
        }
    }

    private class ImageViewItem extends RecyclerView.ViewHolder {

        ImageView imageView;

        public ImageViewItem(View view) {
            super(view);

            imageView = view.findViewById(R.id.imageView);
        }
    }

    private class GifViewItem extends RecyclerView.ViewHolder {

        WebView webView;
        View view;

        public GifViewItem(View view) {
            super(view);
            this.view = view;

            // The WebView inside the flash-item layout receives the hosted URL on bind.
            webView = view.findViewById(R.id.webView);
        }
    }
}
