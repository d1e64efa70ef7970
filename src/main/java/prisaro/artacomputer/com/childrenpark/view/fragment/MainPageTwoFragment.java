/*
 * Builds a menu page of six tappable tiles, each a LinearLayout that opens another screen when
 * clicked. onCreateView inflates the layout, attaches one click listener per tile, and then
 * applies the asset font to the whole view tree before returning it. On Lollipop and later, each
 * tile starts its target with a scene transition that shares the tile's image and text. Older
 * versions start the same intent with no shared elements. Three tiles open PrisaroWebview with a
 * page address and a title in extras, and the transaction tile first checks an activation flag
 * stored in shared preferences.
 */
package prisaro.artacomputer.com.childrenpark.view.fragment;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import prisaro.artacomputer.com.childrenpark.R;
import prisaro.artacomputer.com.childrenpark.utils.FontHelper;
import prisaro.artacomputer.com.childrenpark.view.activity.ActivateActivity;
import prisaro.artacomputer.com.childrenpark.view.activity.PrisaroWebview;
import prisaro.artacomputer.com.childrenpark.view.activity.StoreActivity;
import prisaro.artacomputer.com.childrenpark.view.activity.TourListActivity;
import prisaro.artacomputer.com.childrenpark.view.activity.TransactionActivity;

public class MainPageTwoFragment extends Fragment {

    /**
     * Tag passed to Log.i when the view is created, so lifecycle messages can be filtered
     * together.
     */
    public static final String TAG = "LifecycleEvents";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");

        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        final View view = inflater.inflate(R.layout.fragment_main_page_two, container, false);

        LinearLayout tourLinearLayout = (LinearLayout) view.findViewById(R.id.tour);
        tourLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Shared-element transitions need API 21, so older devices take the plain
                // startActivity branch. The listener's view parameter is the clicked tile, not the
                // inflated root. The image and text are therefore looked up inside the tile and
                // must be its descendants.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Intent intent = new Intent(getActivity(), TourListActivity.class);
                    ImageView libImageView = view.findViewById(R.id.tourImg);
                    TextView libTextView = view.findViewById(R.id.tourTxt);
                    // The two strings are transition names. The started activity's views must
                    // carry the same names for the image and text to animate into place.
                    ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(getActivity(),
                            Pair.create(libImageView, "profileImage"),
                            Pair.create(libTextView, "profileName"));
                    startActivity(intent, options.toBundle());
                } else {
                    startActivity(new Intent(getActivity(), TourListActivity.class));
                }
            }
        });

        LinearLayout storeLinearLayout = (LinearLayout) view.findViewById(R.id.store);
        storeLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Intent intent = new Intent(getActivity(), StoreActivity.class);
                    ImageView libImageView = view.findViewById(R.id.storeImg);
                    TextView libTextView = view.findViewById(R.id.storeTxt);
                    ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(getActivity(),
                            Pair.create(libImageView, "profileImage"),
                            Pair.create(libTextView, "profileName"));
                    startActivity(intent, options.toBundle());
                } else {
                    startActivity(new Intent(getActivity(), StoreActivity.class));
                }
            }
        });

        LinearLayout transActionLinearLayout = (LinearLayout) view.findViewById(R.id.transAction);
        transActionLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Activation state is read on every click rather than cached, so a change stored
                // elsewhere applies the next time the tile is tapped. A missing key defaults to
                // "0", which treats a user with no stored flag as not activated.
                SharedPreferences pref = getActivity().getSharedPreferences(getString(R.string.userInfoShared), Context.MODE_PRIVATE);
                String isActive = pref.getString(getString(R.string.isActive), "0");

                // Only the exact value "0" sends the user to ActivateActivity, and that path has
                // no shared-element animation. Any other stored value, for example "1", counts as
                // active and opens TransactionActivity.
                if (isActive.equals("0")) {
                    startActivity(new Intent(getActivity(), ActivateActivity.class));
                } else {
                    Intent intent = new Intent(getActivity(), TransactionActivity.class);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ImageView libImageView = view.findViewById(R.id.transActionImg);
                        TextView libTextView = view.findViewById(R.id.transActionTxt);
                        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(getActivity(),
                                Pair.create(libImageView, "profileImage"),
                                Pair.create(libTextView, "profileName"));
                        startActivity(intent, options.toBundle());
                    } else {
                        startActivity(intent);
                    }
                }
            }
        });

        LinearLayout parkLinearLayout = (LinearLayout) view.findViewById(R.id.parktour);
        parkLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The page address and title travel as extras named pageLink and pageTitle. The
                // receiving activity has to read the same key names.
                Intent intent = new Intent(getActivity(), PrisaroWebview.class);
                intent.putExtra("pageLink", "http://appserver.example/prisaro/parktour/index.html");
                intent.putExtra("pageTitle", getString(R.string.parktour));

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ImageView libImageView = view.findViewById(R.id.parkImg);
                    TextView libTextView = view.findViewById(R.id.parkTxt);
                    ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(getActivity(),
                            Pair.create(libImageView, "profileImage"),
                            Pair.create(libTextView, "profileName"));
                    // The icon extra is added only on this API 21+ branch, so on older devices
                    // PrisaroWebview receives no icon extra at all.
                    intent.putExtra("icon", R.drawable.ic_toturial);
                    startActivity(intent, options.toBundle());
                } else {
                    startActivity(intent);
                }

            }
        });

        LinearLayout fablabLinearLayout = (LinearLayout) view.findViewById(R.id.fablab);
        fablabLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), PrisaroWebview.class);
                intent.putExtra("pageLink", "http://appserver.example/prisaro/fablab/index.html");
                intent.putExtra("pageTitle", getString(R.string.fablab));

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ImageView libImageView = view.findViewById(R.id.fablabImg);
                    TextView libTextView = view.findViewById(R.id.fablabTxt);
                    // The tour, store, transaction and park tiles share profileImage and
                    // profileName. This tile uses its own transition names, so the target layout
                    // must declare fablabImage and fablabName for the animation to line up.
                    ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(getActivity(),
                            Pair.create(libImageView, "fablabImage"),
                            Pair.create(libTextView, "fablabName"));
                    intent.putExtra("icon", R.drawable.ic_fab_lab);
                    startActivity(intent, options.toBundle());
                } else {
                    startActivity(intent);
                }
            }
        });

        LinearLayout veduLinearLayout = (LinearLayout) view.findViewById(R.id.vedu);
        veduLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), PrisaroWebview.class);

                // The token is read at click time and appended as the last path segment of the
                // link. The page therefore always uses whatever token is stored when the tile is
                // tapped.
                SharedPreferences pref = getActivity().getSharedPreferences(getString(R.string.userInfoShared), Context.MODE_PRIVATE);
                String token = pref.getString(getString(R.string.shKeyToken), "");
                intent.putExtra("pageLink", "https://www.appserver.example/park/public/getVedu/" + token);
                intent.putExtra("pageTitle", getString(R.string.vedu));

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ImageView libImageView = view.findViewById(R.id.veduImg);
                    TextView libTextView = view.findViewById(R.id.veduTxt);
                    ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(getActivity(),
                            Pair.create(libImageView, "veduImage"),
                            Pair.create(libTextView, "veduName"));
                    intent.putExtra("icon", R.drawable.ic_virtual_learning);
                    startActivity(intent, options.toBundle());
                } else {
                    startActivity(intent);
                }
            }
        });

        // The typeface is loaded from assets on every onCreateView. The root is cast to ViewGroup
        // for FontHelper.addFont, so the layout's root element must be a ViewGroup or the cast
        // throws ClassCastException.
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.fontName));
        FontHelper.addFont((ViewGroup) view, typeface);
        return view;
    }
}
