/*
 * Shows the user's books in a paged RecyclerView, fetched with Volley using a token read from
 * shared preferences. getFirstMyBooks resets to page 1, clears the shared mData list and requests
 * the first page. It runs on creation, on every resume, on swipe-to-refresh and when the reload
 * icon is tapped. loadMore is called back by the adapter once this fragment is registered as its
 * listener: it appends a null loading row, requests the next page, then replaces that row with the
 * results. Both paths share mData and page, and the adapter holds the same list, so each change to
 * mData is followed by an adapter notify call.
 */
package prisaro.artacomputer.com.childrenpark.view.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.comix.overwatch.HiveProgressView;

import prisaro.artacomputer.com.childrenpark.App;
import prisaro.artacomputer.com.childrenpark.MySingleton;
import prisaro.artacomputer.com.childrenpark.R;
import prisaro.artacomputer.com.childrenpark.adapter.MyBoosRecyclerAdapter;
import prisaro.artacomputer.com.childrenpark.interfaces.OnLoadMoreListener;
import prisaro.artacomputer.com.childrenpark.model.BookModel;
import prisaro.artacomputer.com.childrenpark.utils.FontHelper;
import prisaro.artacomputer.com.childrenpark.utils.MyToast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBooksFragment extends Fragment implements OnLoadMoreListener {

    /**
     * Used as the tag on every request and again in onDestroy to cancel them; its value is the
     * class name.
     */
    private final String TAG = this.getClass().getName();
    private MyBoosRecyclerAdapter adapter;
    private ArrayList<BookModel> mData;
    /**
     * Last page requested. The first-page URL carries no page parameter, and loadMore raises this
     * before each request and lowers it again on failure.
     */
    private int page = 1;

    private HiveProgressView progressView;
    private TextView notFoundTextView;
    private SwipeRefreshLayout refreshLayout;
    private ImageView reloadImageView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_my_books, container, false);

        refreshLayout = view.findViewById(R.id.refresher);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getFirstMyBooks();
            }
        });

        progressView = view.findViewById(R.id.progressView);
        notFoundTextView = view.findViewById(R.id.notFound);

        RecyclerView mRecyclerView = view.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mData = new ArrayList<>();
        // The adapter is given mData itself, not a copy, so additions and removals here only
        // appear after a matching notify call.
        adapter = new MyBoosRecyclerAdapter(mData, getActivity(), mRecyclerView);
        mRecyclerView.setAdapter(adapter);

        reloadImageView = view.findViewById(R.id.reload);
        reloadImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFirstMyBooks();
            }
        });

        // onResume also calls getFirstMyBooks right after this, so on first display two first-page
        // requests are queued. Whichever response arrives last clears and refills the list.
        getFirstMyBooks();

        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.fontName));
        FontHelper.addFont((ViewGroup) view, typeface);
        return view;
    }

    /**
     * Puts paging and the UI back into the initial loading state, then fetches page one. The hive
     * spinner is shown only when the swipe indicator is not already spinning, so a pull-to-refresh
     * shows a single indicator.
     */
    private void getFirstMyBooks() {
        page = 1;
        mData.clear();
        // Notifying right after clearing empties the visible list at once, so old books are not
        // shown while the request is pending.
        adapter.notifyDataSetChanged();
        reloadImageView.setVisibility(View.GONE);

        if (!refreshLayout.isRefreshing()) {
            progressView.setVisibility(View.VISIBLE);
        }
        notFoundTextView.setVisibility(View.GONE);

        SharedPreferences pref = getActivity().getSharedPreferences(getString(R.string.userInfoShared), Context.MODE_PRIVATE);
        final String token = pref.getString(getString(R.string.shKeyToken), "");

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                "https://www.appserver.example/park/public/api/get/book?token=" + token,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The list is cleared again on arrival because another first-page
                            // request or a loadMore may have added rows while this request was in
                            // flight.
                            mData.clear();
                            adapter.notifyDataSetChanged();
                            progressView.setVisibility(View.GONE);
                            refreshLayout.setRefreshing(false);

                            // A missing data array, or a missing id, name or image_url in any
                            // element, throws JSONException. The catch below handles it by showing
                            // the reload icon.
                            JSONArray jsonArray = response.getJSONArray("data");

                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                mData.add(new BookModel(
                                        jsonObject.getString("id"),
                                        jsonObject.getString("name"),
                                        jsonObject.getString("image_url")));
                            }

                            adapter.notifyDataSetChanged();
                            adapter.setLoaded();

                            // Paging is switched on only when the first page holds more than 17
                            // books. For example, 18 books registers this fragment as the
                            // load-more listener, while 17 leaves paging off.
                            if (mData.size() > 17)
                                adapter.setOnLoadMoreListener(MyBooksFragment.this);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            reloadImageView.setVisibility(View.VISIBLE);
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                refreshLayout.setRefreshing(false);
                progressView.setVisibility(View.GONE);
                try {
                    // networkResponse is null when no HTTP response arrived, for example on a
                    // timeout. Reading statusCode then throws NullPointerException, which the
                    // catch below turns into the generic network error.
                    if (error.networkResponse.statusCode == 404) {
                        notFoundTextView.setVisibility(View.VISIBLE);
                    } else if (error.networkResponse.statusCode == 401) {
                        // The token is refreshed but the request is not resent; the reload icon
                        // leaves the retry to the user.
                        App.refreshToken(getActivity());
                        reloadImageView.setVisibility(View.VISIBLE);
                    } else {
                        reloadImageView.setVisibility(View.VISIBLE);
                        MyToast.showToast(getActivity(), getString(R.string.networkError));
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    reloadImageView.setVisibility(View.VISIBLE);
                    MyToast.showToast(getActivity(), getString(R.string.networkError));
                }
            }
        });

        // Each attempt may take up to 15000 ms. retry rethrows the error immediately, so Volley
        // stops after the first failure even though the retry count reports 10.
        jsonObjectRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 15000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 10;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });

        jsonObjectRequest.setTag(TAG);
        MySingleton.getInstance(getActivity()).addToRequestQueue(jsonObjectRequest);
    }

    @Override
    public void loadMore() {
        // The counter advances before the request so that the URL asks for the next page.
        page += 1;
        // A null entry acts as the loading row at the end of the list. Both handlers below remove
        // the last entry and rely on it still being this null.
        mData.add(null);
        adapter.notifyItemInserted(mData.size() - 1);

        SharedPreferences pref = getActivity().getSharedPreferences(getString(R.string.userInfoShared), Context.MODE_PRIVATE);
        final String token = pref.getString(getString(R.string.shKeyToken), "");

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                "https://www.appserver.example/park/public/api/get/book?token=" + token + "&page=" + page,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            // Removing the last element and then notifying at the new size reports
                            // the loading row's old index. With 18 books the null sits at index
                            // 18, the size drops from 19 to 18, and position 18 is reported
                            // removed.
                            mData.remove(mData.size() - 1);
                            adapter.notifyItemRemoved(mData.size());

                            JSONArray jsonArray = response.getJSONArray("data");

                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                mData.add(new BookModel(
                                        jsonObject.getString("id"),
                                        jsonObject.getString("name"),
                                        jsonObject.getString("image_url")));
                            }

                            adapter.notifyDataSetChanged();
                            adapter.setLoaded();


                        } catch (JSONException e) {
                            e.printStackTrace();
                            adapter.setLoaded();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                mData.remove(mData.size() - 1);
                adapter.notifyItemRemoved(mData.size());
                adapter.setLoaded();
                // Rolling the counter back makes the next loadMore ask for the same page again.
                // For example, a failed request for page 3 leaves page at 2.
                page -= 1;

                try {
                    // Only a 401 gets specific handling: the token is refreshed and the user is
                    // told to try again. Any other status code shows no message.
                    if (error.networkResponse.statusCode == 401) {
                        App.refreshToken(getActivity());
                        MyToast.showToast(getActivity(), getString(R.string.tryAgain));
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    MyToast.showToast(getActivity(), getString(R.string.networkError));
                }
            }
        });

        jsonObjectRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 15000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 10;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });

        jsonObjectRequest.setTag(TAG);
        MySingleton.getInstance(getActivity()).addToRequestQueue(jsonObjectRequest);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches from page one on every resume, which discards any pages that were loaded by
        // scrolling.
        getFirstMyBooks();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling by tag stops Volley from delivering responses for the pending requests, so
        // their callbacks do not run against this fragment's views after it is destroyed.
        MySingleton.getInstance(getActivity()).getRequestQueue().cancelAll(TAG);
    }
}
