/*
 * Builds a two-level expandable list with the bignerdranch ExpandableRecyclerAdapter. Each
 * SectionModel is a parent row and the entries of its getChildList are SubsectionModel child rows.
 * Binding looks models up in mData by the positions it receives rather than using the objects
 * passed in. Tapping a child row starts BookSubSectionActivity with that subsection's id and name.
 * Both holder types load the font asset named by R.string.fontName each time a holder is created.
 */
package prisaro.artacomputer.com.childrenpark.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.ChildViewHolder;
import com.bignerdranch.expandablerecyclerview.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.ParentViewHolder;

import prisaro.artacomputer.com.childrenpark.R;
import prisaro.artacomputer.com.childrenpark.model.SectionModel;
import prisaro.artacomputer.com.childrenpark.model.SubsectionModel;
import prisaro.artacomputer.com.childrenpark.view.activity.BookSubSectionActivity;

import java.util.List;

public class BookSectionRecyclerAdapter extends ExpandableRecyclerAdapter<SectionModel, SubsectionModel, BookSectionRecyclerAdapter.SectionViewHolder, BookSectionRecyclerAdapter.SubSectionViewHolder> {

    private Context mContext;
    /**
     * The same list handed to the superclass. Lookups by parentPosition rely on it matching the
     * list the library indexes.
     */
    private List<SectionModel> mData;

    public BookSectionRecyclerAdapter(Context context, @NonNull List<SectionModel> mData) {
        // The library builds its flattened parent and child rows from this list and its child
        // lists.
        super(mData);
        this.mContext = context;
        this.mData = mData;

    }


    @Override
    @NonNull
    public SectionViewHolder onCreateParentViewHolder(@NonNull ViewGroup parentViewGroup, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.section_item, parentViewGroup, false);
        return new SectionViewHolder(view);

    }

    @Override
    @NonNull
    public SubSectionViewHolder onCreateChildViewHolder(@NonNull ViewGroup childViewGroup, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.sub_section_item, childViewGroup, false);
        return new SubSectionViewHolder(view);
    }

    @Override
    public void onBindParentViewHolder(@NonNull SectionViewHolder parentViewHolder, int parentPosition, @NonNull SectionModel parent) {
        // Takes the section from mData by parentPosition instead of the parent argument; both give
        // the same object while the list is unchanged.
        parentViewHolder.bind(mData.get(parentPosition));
    }

    @Override
    public void onBindChildViewHolder(@NonNull SubSectionViewHolder childViewHolder, int parentPosition, int childPosition, @NonNull SubsectionModel child) {
        // Reaches the child through its section's getChildList, indexed by childPosition within
        // that section.
        childViewHolder.bind(mData.get(parentPosition).getChildList().get(childPosition));

    }

    public class SectionViewHolder extends ParentViewHolder {

        private TextView mSectionTextView;

        public SectionViewHolder(View itemView) {
            super(itemView);

            mSectionTextView = (TextView) itemView.findViewById(R.id.section);

            // Typeface.createFromAsset runs once per holder, so each newly inflated section row
            // reads the font asset again.
            Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), mContext.getString(R.string.fontName));
            mSectionTextView.setTypeface(typeface);
        }


        public void bind(SectionModel sectionModel) {
            mSectionTextView.setText(sectionModel.getName());
        }
    }

    public class SubSectionViewHolder extends ChildViewHolder {

        private TextView mSubSectionTextView;

        public SubSectionViewHolder(View view) {
            super(view);

            // itemView is the view passed to super, so this finds the subsection label in the
            // inflated row.
            mSubSectionTextView = (TextView) itemView.findViewById(R.id.subSection);


            Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), mContext.getString(R.string.fontName));
            mSubSectionTextView.setTypeface(typeface);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, BookSubSectionActivity.class);
                    // The parent and child adapter positions are read at click time, so the tap
                    // resolves to the row's current section and subsection even after other
                    // sections expand or collapse. The extra keys "subSectionId" and
                    // "subSectionName" must match what BookSubSectionActivity reads.
                    intent.putExtra("subSectionId", mData.get(getParentAdapterPosition()).getChildList().get(getChildAdapterPosition()).getId());
                    intent.putExtra("subSectionName", mData.get(getParentAdapterPosition()).getChildList().get(getChildAdapterPosition()).getName());
                    mContext.startActivity(intent);
                }
            });

        }

        /**
         * Only the text changes per bind; the click listener set in the constructor looks its data
         * up by position.
         */
        public void bind(SubsectionModel subsectionModel) {
            mSubSectionTextView.setText(subsectionModel.getName());
        }
    }


}
