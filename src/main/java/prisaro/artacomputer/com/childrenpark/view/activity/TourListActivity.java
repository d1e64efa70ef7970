/*
 * Shows a two-column grid of tours fetched from a token-authenticated paged endpoint, with
 * pull-to-refresh, a reload button and infinite scrolling. getFirstTour resets the shared list and
 * page counter and loads page one; loadMore appends the following pages. Both fill the same mData
 * list that the adapter renders, and both tag their Volley requests with TAG, so one
 * cancelAll(TAG) stops every pending load. Failures hide the spinners, then show a reload button,
 * a not-found message or a toast depending on the HTTP status.
 */
package prisaro.artacomputer.com.childrenpark.view.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import prisaro.artacomputer.com.childrenpark.adapter.TourRecyclerAdapter;
import prisaro.artacomputer.com.childrenpark.interfaces.OnLoadMoreListener;
import prisaro.artacomputer.com.childrenpark.model.TourModel;
import prisaro.artacomputer.com.childrenpark.utils.FontHelper;
import prisaro.artacomputer.com.childrenpark.utils.MyToast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TourListActivity extends AppCompatActivity implements OnLoadMoreListener {
    /**
     * Backing list shared with the adapter; a null entry at the end is the placeholder row shown
     * while a further page is loading.
     */
    private ArrayList<TourModel> mData;
    private TourRecyclerAdapter adapter;
    /**
     * Tag put on every request from this screen so cancelAll(TAG) can stop them together.
     */
    private final String TAG = getClass().getName();
    /**
     * Last page requested; getFirstTour resets it to 1 and loadMore increments it before each
     * request, so the first scroll load asks for page 2.
     */
    private int page = 1;
    private HiveProgressView progressView;
    private ImageView reload;
    private SwipeRefreshLayout refreshLayout;
    private TextView notFoundTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tour_list);
        TextView title = findViewById(R.id.title);
        title.setText(getString(R.string.tour));
        progressView = findViewById(R.id.progressView);
        reload = findViewById(R.id.reload);
        refreshLayout = findViewById(R.id.refresher);
        notFoundTextView = findViewById(R.id.notExistTour);
        // The reload button hides itself and retries the first page; it is only made visible when
        // a request failed without an HTTP response.
        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reload.setVisibility(View.GONE);
                getFirstTour();
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getFirstTour();
            }
        });
        ImageView rightIcon = findViewById(R.id.right_icon);
        rightIcon.setImageResource(R.drawable.ic_learning_tour);
        ImageView leftIcon = findViewById(R.id.left_icon);
        leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        RecyclerView mRecyclerView = findViewById(R.id.recyclerView);
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        // With 2 columns, view type 0 fills one cell, so tours sit two per row. View type 1 takes
        // both cells so the loading row spans the width. Any other type falls back to one cell.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // the loading row (view type 1) spans the whole width
                switch (adapter.getItemViewType(position)) {
                    case 0:
                        return 1;
                    case 1:
                        return 2;
                    default:
                        return 1;
                }
            }
        });
        mRecyclerView.setLayoutManager(layoutManager);
        mData = new ArrayList<>();
        adapter = new TourRecyclerAdapter(mData, this, mRecyclerView);
        mRecyclerView.setAdapter(adapter);
        // Runs after the adapter exists because getFirstTour clears mData and notifies the
        // adapter.
        getFirstTour();
        Typeface typeface = Typeface.createFromAsset(getAssets(), getString(R.string.fontName));
        // The font is applied to the whole decor view, so every view attached to it at this point
        // gets the typeface.
        FontHelper.addFont((ViewGroup) TourListActivity.this.getWindow().getDecorView(), typeface);
    }

    private void getFirstTour() {
        notFoundTextView.setVisibility(View.GONE);
        // During a swipe refresh the refresher already shows progress, so the hive spinner is only
        // shown for other loads.
        if (!refreshLayout.isRefreshing())
            progressView.setVisibility(View.VISIBLE);
        // Pending first-page or load-more requests are cancelled so a late response cannot land in
        // the list being rebuilt.
        MySingleton.getInstance(this).getRequestQueue().cancelAll(TAG);
        mData.clear();
        adapter.notifyDataSetChanged();
        // Paging restarts here, so a refresh followed by scrolling asks for page 2 again.
        page = 1;
        SharedPreferences preferences = getSharedPreferences(getString(R.string.userInfoShared), Context.MODE_PRIVATE);
        // The stored login token is appended to the URL as a query parameter.
        String token = preferences.getString(getString(R.string.shKeyToken), "");
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                "https://www.tourserver.example/park/public/api/get/all/tour?token=" + token,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressView.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);
                        // Cleared again so the list holds exactly this response's tours, even if
                        // rows were added while the request was pending.
                        mData.clear();
                        adapter.notifyDataSetChanged();
                        try {
                            JSONObject data = response.getJSONObject("data");
                            // Tours sit at response.data.data; any missing key or field throws
                            // JSONException, which stops parsing and keeps only the tours added so
                            // far.
                            JSONArray tours = data.getJSONArray("data");
                            for (int i = 0; i < tours.length(); i++) {
                                JSONObject eachTour = tours.getJSONObject(i);
                                mData.add(new TourModel(eachTour.getString("id"), eachTour.getString("name"),
                                        eachTour.getString("price"), eachTour.getString("capacity_max"),
                                        eachTour.getString("pic")));
                            }
                            adapter.notifyDataSetChanged();
                            adapter.setLoaded();
                            // Scroll paging is only switched on when the first page holds more
                            // than 17 tours (for example 18), so a short first page never triggers
                            // loadMore.
                            if (mData.size() > 17)
                                adapter.setOnLoadMoreListener(TourListActivity.this);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                refreshLayout.setRefreshing(false);
                progressView.setVisibility(View.GONE);
                try {
                    // A failure with no HTTP response, such as a timeout or no connection, leaves
                    // networkResponse null. The resulting NullPointerException is caught to show
                    // the reload button and a network-error toast.
                    if (error.networkResponse.statusCode == 404)
                        notFoundTextView.setVisibility(View.VISIBLE);
                    // A 401 passes the activity to App.refreshToken; the list stays empty until
                    // the user refreshes or reloads.
                    if (error.networkResponse.statusCode == 401)
                        App.refreshToken(TourListActivity.this);
                } catch (NullPointerException e) {
                    reload.setVisibility(View.VISIBLE);
                    MyToast.showToast(TourListActivity.this, getString(R.string.networkError));
                }
            }
        });
        // Each attempt gets 15000 ms. Because retry rethrows the error, a failed attempt is never
        // repeated despite the reported count of 10.
        request.setRetryPolicy(new RetryPolicy() {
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
        request.setTag(TAG);
        MySingleton.getInstance(this).addToRequestQueue(request);
    }

    @Override
    public void loadMore() {
        // A null entry is added as the placeholder row. It must be the last item, because both
        // callbacks remove the final element.
        mData.add(null);
        adapter.notifyItemInserted(mData.size() - 1);
        page++;
        SharedPreferences preferences = getSharedPreferences(getString(R.string.userInfoShared), Context.MODE_PRIVATE);
        String token = preferences.getString(getString(R.string.shKeyToken), "");
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                "https://www.tourserver.example/park/public/api/get/all/tour?token=" + token + "&page=" + page,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // After removal the size equals the placeholder's old index. For example,
                        // 18 tours plus the null give size 19; removing leaves 18, and position 18
                        // is notified.
                        mData.remove(mData.size() - 1);
                        adapter.notifyItemRemoved(mData.size());
                        try {
                            JSONObject data = response.getJSONObject("data");
                            JSONArray tours = data.getJSONArray("data");
                            for (int i = 0; i < tours.length(); i++) {
                                JSONObject eachTour = tours.getJSONObject(i);
                                mData.add(new TourModel(eachTour.getString("id"), eachTour.getString("name"),
                                        eachTour.getString("price"), eachTour.getString("capacity_max"),
                                        eachTour.getString("pic")));
                            }
                            // setLoaded lets the adapter request the next page again after new
                            // rows are appended.
                            adapter.setLoaded();
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mData.remove(mData.size() - 1);
                adapter.notifyItemRemoved(mData.size());
                try {
                    // On 401 the token refresh is started and the user is asked to try again;
                    // other statuses drop the placeholder silently.
                    if (error.networkResponse.statusCode == 401) {
                        App.refreshToken(TourListActivity.this);
                        MyToast.showToast(TourListActivity.this, getString(R.string.tryAgain));
                    }
                } catch (NullPointerException e) {
                    MyToast.showToast(TourListActivity.this, getString(R.string.networkError));
                }
                // Called whatever the failure, so further scrolling can trigger another loadMore.
                adapter.setLoaded();
            }
        });
        // Same policy as the first page: a 15000 ms timeout and no repeated attempt.
        request.setRetryPolicy(new RetryPolicy() {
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
        request.setTag(TAG);
        MySingleton.getInstance(this).addToRequestQueue(request);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Pending requests are cancelled once the activity is finishing, so their callbacks do not
        // update its views.
        MySingleton.getInstance(this).getRequestQueue().cancelAll(TAG);
    }
}
