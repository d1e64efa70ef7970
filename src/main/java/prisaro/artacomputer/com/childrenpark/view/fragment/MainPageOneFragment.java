/*
 * Builds a menu page of six tiles, each starting another screen when tapped. The library and sport
 * tiles open their own activities, and the news, games, film and player tiles open the in-app web
 * view with a page address and title. On Lollipop and later every launch is a scene transition
 * that pairs the tapped tile's image and text with shared-element names, so the next screen can
 * animate them in. Older versions start the same intent without options. The fragment keeps no
 * state between clicks, and each click builds a fresh intent.
 */
package prisaro.artacomputer.com.childrenpark.view.fragment;

import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import prisaro.artacomputer.com.childrenpark.R;
import prisaro.artacomputer.com.childrenpark.utils.FontHelper;
import prisaro.artacomputer.com.childrenpark.view.activity.PrisaroWebview;
import prisaro.artacomputer.com.childrenpark.view.activity.LibraryActivity;
import prisaro.artacomputer.com.childrenpark.view.activity.SportActivity;

public class MainPageOneFragment extends Fragment {

    private final String TAG = this.getClass().getName();


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated without attaching, since the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_main_page_one, container, false);

        LinearLayout libraryLayout = (LinearLayout) view.findViewById(R.id.library);
        libraryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ActivityOptions.makeSceneTransitionAnimation exists only from API 21, so every
                // listener checks the version before using it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Intent intent = new Intent(getActivity(),LibraryActivity.class);
                    // Looked up from the clicked tile v rather than from the whole page, so libImg
                    // and libTxt must sit inside the library layout.
                    ImageView libImageView = (ImageView) v.findViewById(R.id.libImg);
                    TextView libTextView = (TextView) v.findViewById(R.id.libTxt);

                    // These strings are shared-element names; the animation only links views whose
                    // transition name in the started activity's layout equals them.
                    ActivityOptions activityOptions = ActivityOptions.makeSceneTransitionAnimation(getActivity(),
                            Pair.create(libImageView, "profileImage"),
                            Pair.create(libTextView, "profileName"));

                    startActivity(intent, activityOptions.toBundle());
                }
                else {
                    // Same destination with no animation on older versions.
                    startActivity(new Intent(getActivity(), LibraryActivity.class));
                }
            }
        });

        LinearLayout newsLinearLayout = (LinearLayout) view.findViewById(R.id.news);
        newsLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The web-view tiles share one shape: a destination page, a title from resources,
                // and the clicked tile's own image and text as shared elements.
                Intent intent = new Intent(getActivity(), PrisaroWebview.class);
                intent.putExtra("pageLink", "http://parkportal.example/mag/");
                intent.putExtra("pageTitle", getString(R.string.gahnameh));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ImageView libImageView = (ImageView) v.findViewById(R.id.newsImg);
                    TextView libTextView = (TextView) v.findViewById(R.id.newsTxt);

                    ActivityOptions activityOptions = ActivityOptions.makeSceneTransitionAnimation(getActivity(),
                            Pair.create(libImageView, "profileImage"),
                            Pair.create(libTextView, "profileName"));
                    // The icon extra is added only in the Lollipop branch, so on older versions
                    // the web view receives the link and title but no icon.
                    intent.putExtra("icon", R.drawable.ic_news_paper);

                    startActivity(intent, activityOptions.toBundle());
                }
                else{
                    startActivity(intent);
                }
            }
        });

        LinearLayout gameLinearLayout = (LinearLayout) view.findViewById(R.id.games);
        gameLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PrisaroWebview.class);
                // Games tile; identical to the news listener apart from the link, title, views and
                // icon.
                intent.putExtra("pageLink", "http://parkportal.example/prisaro/games/index.html");
                intent.putExtra("pageTitle", getString(R.string.games));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ImageView libImageView = (ImageView) v.findViewById(R.id.gamesImg);
                    TextView libTextView = (TextView) v.findViewById(R.id.gamesText);

                    ActivityOptions activityOptions = ActivityOptions.makeSceneTransitionAnimation(getActivity(),
                            Pair.create(libImageView, "profileImage"),
                            Pair.create(libTextView, "profileName"));
                    intent.putExtra("icon", R.drawable.ic_fun);

                    startActivity(intent, activityOptions.toBundle());
                }
                else{
                    startActivity(intent);
                }
            }
        });

        LinearLayout filmLinearLayout = (LinearLayout) view.findViewById(R.id.film);
        filmLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PrisaroWebview.class);
                // Film tile, the same pattern with its own link, title and icon.
                intent.putExtra("pageLink", "http://parkportal.example/prisaro/film/index.html");
                intent.putExtra("pageTitle", getString(R.string.film));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ImageView libImageView = (ImageView) v.findViewById(R.id.filmImg);
                    TextView libTextView = (TextView) v.findViewById(R.id.filmTxt);

                    ActivityOptions activityOptions = ActivityOptions.makeSceneTransitionAnimation(getActivity(),
                            Pair.create(libImageView, "profileImage"),
                            Pair.create(libTextView, "profileName"));
                    intent.putExtra("icon", R.drawable.ic_scientific);

                    startActivity(intent, activityOptions.toBundle());
                }
                else{
                    startActivity(intent);
                }
            }
        });

        LinearLayout playerLinearLayout = (LinearLayout) view.findViewById(R.id.player);
        playerLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PrisaroWebview.class);
                // Player tile, the same pattern again.
                intent.putExtra("pageLink", "http://parkportal.example/prisaro/player/index.html");
                intent.putExtra("pageTitle", getString(R.string.player));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ImageView libImageView = (ImageView) v.findViewById(R.id.playerImg);
                    TextView libTextView = (TextView) v.findViewById(R.id.playerTxt);

                    ActivityOptions activityOptions = ActivityOptions.makeSceneTransitionAnimation(getActivity(),
                            Pair.create(libImageView, "profileImage"),
                            Pair.create(libTextView, "profileName"));
                    intent.putExtra("icon", R.drawable.ic_learning_play);

                    startActivity(intent, activityOptions.toBundle());
                }
                else{
                    startActivity(intent);
                }
            }
        });

        LinearLayout sportLinearLayout = (LinearLayout) view.findViewById(R.id.sport);
        sportLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SportActivity receives a title and, on Lollipop and later, an icon, but no page
                // link.
                Intent intent = new Intent(getActivity(), SportActivity.class);
                intent.putExtra("pageTitle", getString(R.string.sport));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ImageView libImageView = (ImageView) v.findViewById(R.id.sportImg);
                    TextView libTextView = (TextView) v.findViewById(R.id.sportTxt);

                    // Unlike the other tiles on this page, sport uses its own pair of
                    // shared-element names, sportImage and sportName.
                    ActivityOptions activityOptions = ActivityOptions.makeSceneTransitionAnimation(getActivity(),
                            Pair.create(libImageView, "sportImage"),
                            Pair.create(libTextView, "sportName"));
                    intent.putExtra("icon", R.drawable.ic_medical_sport);

                    startActivity(intent, activityOptions.toBundle());
                }
                else{
                    startActivity(intent);
                }
            }
        });

        // Applied after the listeners are set; the typeface is loaded from assets again each time
        // the view is built.
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.fontName));
        FontHelper.addFont((ViewGroup) view, typeface);

        return view;
    }
}
