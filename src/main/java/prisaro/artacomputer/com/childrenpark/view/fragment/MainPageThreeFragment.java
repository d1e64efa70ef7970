/*
 * Builds a second menu page of six tiles: support and profile open their own activities, while
 * forum, message, net and bashgah open the in-app web view on a server page. Those four pages are
 * addressed by appending the stored token as the last path segment. The token is read from shared
 * preferences at the moment of the tap, so a token saved after the page was built is still used.
 * On Lollipop and later each launch is a scene transition pairing the tile's image and text, and
 * older versions start the plain intent. Each view creation is logged.
 */
package prisaro.artacomputer.com.childrenpark.view.fragment;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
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
import prisaro.artacomputer.com.childrenpark.view.activity.PrisaroWebview;
import prisaro.artacomputer.com.childrenpark.view.activity.SupportActivity;
import prisaro.artacomputer.com.childrenpark.view.activity.UserProfileActivity;

public class MainPageThreeFragment extends Fragment {

    /**
     * Public constant used as the log tag; unlike the other fragments it is a fixed string rather
     * than the class name.
     */
    public static final String TAG = "LifecycleEvents";

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Logged on every view creation, which can happen more than once for one fragment
        // instance.
        Log.i(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_main_page_three, container, false);

        // The support tile opens SupportActivity with no extras.
        LinearLayout supportLinearLayout = (LinearLayout) view.findViewById(R.id.support);
        supportLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    Intent intent = new Intent(getActivity(),SupportActivity.class);

                    // Searched inside the clicked tile, so supportImg and supportTxt must belong
                    // to the support layout.
                    ImageView libImageView = (ImageView) v.findViewById(R.id.supportImg);
                    TextView libTextView = (TextView) v.findViewById(R.id.supportTxt);

                    ActivityOptions activityOptions = ActivityOptions.makeSceneTransitionAnimation(getActivity(),
                            Pair.create(libImageView, "profileImage"),
                            Pair.create(libTextView, "profileName"));
                    startActivity(intent, activityOptions.toBundle());
                }else{
                    startActivity(new Intent(getActivity(),SupportActivity.class));
                }
            }
        });

        LinearLayout forumLinearLayout = (LinearLayout) view.findViewById(R.id.forum);
        forumLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PrisaroWebview.class);
                // Read on each tap rather than once in onCreateView; with no saved token the empty
                // default leaves the link ending in a slash.
                String token = getActivity().getSharedPreferences(getString(R.string.userInfoShared), Context.MODE_PRIVATE).
                        getString(getString(R.string.shKeyToken), "");
                // The token is joined into the path as it is stored, with no encoding step.
                intent.putExtra("pageLink", "https://www.parkportal.example/park/public/getCategory/" + token);
                intent.putExtra("pageTitle", getString(R.string.forum));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ImageView libImageView = (ImageView) v.findViewById(R.id.forumImg);
                    TextView libTextView = (TextView) v.findViewById(R.id.forumTxt);

                    // The names here are forumImage and foumName; a transition animates only views
                    // whose transition names in the started layout match these strings exactly.
                    ActivityOptions activityOptions = ActivityOptions.makeSceneTransitionAnimation(getActivity(),
                            Pair.create(libImageView, "forumImage"),
                            Pair.create(libTextView, "foumName"));
                    // Only the Lollipop branch adds the icon, so older versions open the forum
                    // page without one.
                    intent.putExtra("icon", R.drawable.ic_question);

                    startActivity(intent, activityOptions.toBundle());
                } else {
                    startActivity(intent);
                }
            }
        });

        LinearLayout messageLinearLayout = (LinearLayout) view.findViewById(R.id.message);
        messageLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PrisaroWebview.class);
                // The message tile repeats the forum pattern with its own path, title,
                // shared-element names and icon.
                String token = getActivity().getSharedPreferences(getString(R.string.userInfoShared), Context.MODE_PRIVATE).
                        getString(getString(R.string.shKeyToken), "");
                intent.putExtra("pageLink", "https://www.parkportal.example/park/public/getMessage/" + token);
                intent.putExtra("pageTitle", getString(R.string.message));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ImageView libImageView = (ImageView) v.findViewById(R.id.messageImg);
                    TextView libTextView = (TextView) v.findViewById(R.id.messageTxt);

                    ActivityOptions activityOptions = ActivityOptions.makeSceneTransitionAnimation(getActivity(),
                            Pair.create(libImageView, "messageImage"),
                            Pair.create(libTextView, "messageName"));
                    intent.putExtra("icon", R.drawable.ic_massenger);

                    startActivity(intent, activityOptions.toBundle());
                } else {
                    startActivity(intent);
                }
            }
        });

        LinearLayout netLinearLayout = (LinearLayout) view.findViewById(R.id.net);
        netLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PrisaroWebview.class);
                // The net tile repeats the pattern again; each listener fetches the token
                // separately.
                String token = getActivity().getSharedPreferences(getString(R.string.userInfoShared), Context.MODE_PRIVATE).
                        getString(getString(R.string.shKeyToken), "");
                intent.putExtra("pageLink", "https://www.parkportal.example/park/public/getNet/" + token);
                intent.putExtra("pageTitle", getString(R.string.net));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ImageView libImageView = (ImageView) v.findViewById(R.id.netImg);
                    TextView libTextView = (TextView) v.findViewById(R.id.netTxt);

                    ActivityOptions activityOptions = ActivityOptions.makeSceneTransitionAnimation(getActivity(),
                            Pair.create(libImageView, "netImage"),
                            Pair.create(libTextView, "netName"));
                    intent.putExtra("icon", R.drawable.ic_park_network);

                    startActivity(intent, activityOptions.toBundle());
                } else {
                    startActivity(intent);
                }
            }
        });
        // The profile tile mirrors support, opening UserProfileActivity with the profileImage and
        // profileName pair.
        LinearLayout profileLinearLayout = (LinearLayout) view.findViewById(R.id.profile);
        profileLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    Intent intent = new Intent(getActivity(),UserProfileActivity.class);

                    ImageView libImageView = (ImageView) v.findViewById(R.id.profileImg);
                    TextView libTextView = (TextView) v.findViewById(R.id.profileTxt);

                    ActivityOptions activityOptions = ActivityOptions.makeSceneTransitionAnimation(getActivity(),
                            Pair.create(libImageView, "profileImage"),
                            Pair.create(libTextView, "profileName"));
                    startActivity(intent, activityOptions.toBundle());
                }else{
                    startActivity(new Intent(getActivity(),UserProfileActivity.class));
                }
            }
        });

        LinearLayout bashgahLinearLayout = (LinearLayout) view.findViewById(R.id.bashgah);
        bashgahLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PrisaroWebview.class);
                // The bashgah tile follows the token-path pattern but reuses the profileImage and
                // profileName shared-element names.
                String token = getActivity().getSharedPreferences(getString(R.string.userInfoShared), Context.MODE_PRIVATE).
                        getString(getString(R.string.shKeyToken), "");
                intent.putExtra("pageLink", "https://www.parkportal.example/park/public/getClub/" + token);
                intent.putExtra("pageTitle", getString(R.string.bashgah));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ImageView libImageView = (ImageView) v.findViewById(R.id.bashgahImg);
                    TextView libTextView = (TextView) v.findViewById(R.id.bashgahText);

                    ActivityOptions activityOptions = ActivityOptions.makeSceneTransitionAnimation(getActivity(),
                            Pair.create(libImageView, "profileImage"),
                            Pair.create(libTextView, "profileName"));
                    intent.putExtra("icon", R.drawable.ic_gym);

                    startActivity(intent, activityOptions.toBundle());
                } else {
                    startActivity(intent);
                }
            }
        });

        // Applied last, after all listeners are attached, to the inflated page through FontHelper.
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.fontName));
        FontHelper.addFont((ViewGroup) view, typeface);

        return view;
    }
}
