/*
 * Shows store products in a two-column grid, fetched page by page from a web API that needs the
 * saved user token. getFirstProducts resets the list and loads page one. When the adapter calls
 * loadMore, a null placeholder row is appended, the next page is fetched, and the placeholder is
 * replaced by the results. Every request carries TAG, so a reload or leaving the screen cancels
 * pending ones. On failure, HTTP 404 shows the not-found text, HTTP 401 asks App to refresh the
 * token, and a failure with no HTTP response shows the reload button.
 */
package prisaro.artacomputer.com.childrenpark.view.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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
import prisaro.artacomputer.com.childrenpark.adapter.StoreRecyclerAdapter;
import prisaro.artacomputer.com.childrenpark.interfaces.OnLoadMoreListener;
import prisaro.artacomputer.com.childrenpark.model.ProductModel;
import prisaro.artacomputer.com.childrenpark.utils.FontHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreActivity extends AppCompatActivity implements OnLoadMoreListener {

    /**
     * The class name serves as the Volley request tag, which lets cancelAll(TAG) drop only this
     * screen's requests.
     */
    private String TAG = getClass().getName();
    private StoreRecyclerAdapter adapter;
    private TextView notFoundTextView;
    private SwipeRefreshLayout refreshLayout;
    private HiveProgressView progressView;
    /**
     * The same list instance is handed to the adapter and changed in place, so every change must
     * be followed by a notify call on the adapter.
     */
    private ArrayList<ProductModel> mData;
    /**
     * Holds the last page requested. getFirstProducts resets it to 1 and loadMore increments it
     * before sending.
     */
    private int page = 1;
    /**
     * Made visible only when a request fails without any HTTP response.
     */
    private ImageView reload;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getString(R.string.store));
        ImageView right_icon = (ImageView) findViewById(R.id.right_icon);
        right_icon.setImageResource(R.drawable.ic_store);
        progressView = (HiveProgressView) findViewById(R.id.progressView);

        reload = (ImageView) findViewById(R.id.reload);
        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button hides itself before retrying and only reappears if the retry also
                // fails without a response.
                reload.setVisibility(View.GONE);
                getFirstProducts();
            }
        });

        notFoundTextView = (TextView) findViewById(R.id.notFound);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresher);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe goes through the same guard in getFirstProducts, which ends the swipe
                // spinner at once if a centre-progress load is already running.
                getFirstProducts();
            }
        });


        final ImageView leftIcon = (ImageView) findViewById(R.id.left_icon);
        leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        final RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        mRecyclerView.setLayoutManager(layoutManager);
        mData = new ArrayList<ProductModel>();
        // The adapter gets the same mData list and the recycler view. loadMore is wired to it
        // separately through setOnLoadMoreListener once a first page succeeds.
        adapter = new StoreRecyclerAdapter(mData, this, mRecyclerView);
        mRecyclerView.setAdapter(adapter);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(StoreActivity.this, AddProductActivity.class));
            }
        });
        // The first load runs only after the adapter exists, because getFirstProducts clears the
        // list and notifies the adapter.
        getFirstProducts();

        Typeface typeface = Typeface.createFromAsset(getAssets(), getString(R.string.fontName));
        FontHelper.addFont((ViewGroup) getWindow().getDecorView(), typeface);
    }

    /**
     * Starts a fresh load of page one and replaces the whole list. It first cancels anything
     * pending, shows a progress indicator, clears the list and resets the page counter, then fills
     * the list from the response.
     */
    private void getFirstProducts() {
        notFoundTextView.setVisibility(View.GONE);
        // A visible centre progress view means a non-swipe first-page load is still running, so a
        // second call only stops the swipe spinner and leaves.
        if (progressView.getVisibility() == View.VISIBLE) {
            refreshLayout.setRefreshing(false);
            return;
        }
        // A swipe already shows its own spinner, so the centre progress view is only for the
        // initial load and reload-button loads.
        if (!refreshLayout.isRefreshing()) progressView.setVisibility(View.VISIBLE);
        // Detaching load-more first keeps scrolling on the cleared list from starting a page
        // request. It is attached again only on success.
        adapter.setOnLoadMoreListener(null);
        // Cancelling tagged requests, including an in-flight loadMore page, means Volley will not
        // deliver a stale page into the fresh list.
        MySingleton.getInstance(this).getRequestQueue().cancelAll(TAG);
        mData.clear();
        adapter.notifyDataSetChanged();
        page = 1;

        // Find token for invoke api
        SharedPreferences preferences = getSharedPreferences(getString(R.string.userInfoShared), MODE_PRIVATE);
        // With no stored token the default is empty and the request still goes out, normally
        // leading to the 401 path.
        String token = preferences.getString(getString(R.string.shKeyToken), "");

        JsonObjectRequest jsonObjectRequest =
                new JsonObjectRequest(Request.Method.GET, "https://www.content-host.example/park/public/api/get/all/store?token=" + token,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // The list is cleared again on arrival, so the response always
                                // replaces the content rather than adding to it.
                                mData.clear();
                                adapter.notifyDataSetChanged();
                                progressView.setVisibility(View.GONE);
                                refreshLayout.setRefreshing(false);
                                try {

                                    // The products are read from the array at data.data. A missing
                                    // key or field throws JSONException, which is caught below,
                                    // leaving the list as filled so far with progress already
                                    // hidden.
                                    JSONArray dataJsonArray = response.getJSONObject("data").getJSONArray("data");

                                    for (int i = 0; i < dataJsonArray.length(); i++) {
                                        JSONObject jsonObject = dataJsonArray.getJSONObject(i);

                                        mData.add(new ProductModel(jsonObject.getString("id"),
                                                jsonObject.getString("name"),
                                                jsonObject.getString("about"),
                                                jsonObject.getString("add_date"),
                                                jsonObject.getString("price"),
                                                jsonObject.getString("pic")
                                        ));
                                    }
                                    adapter.notifyDataSetChanged();
                                    adapter.setLoaded();
                                    // Paging is enabled only when the first page held more than 17
                                    // items. For example, 18 items attaches the listener and 10
                                    // does not, so a short list never requests page 2.
                                    if (mData.size() > 17) {
                                        adapter.setOnLoadMoreListener(StoreActivity.this);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, error + "");
                        refreshLayout.setRefreshing(false);
                        progressView.setVisibility(View.GONE);
                        try {
                            // networkResponse is null when no HTTP response arrived, such as on a
                            // timeout or no connection. Reading its status then throws
                            // NullPointerException, which the catch turns into showing the reload
                            // button.
                            if (error.networkResponse.statusCode == 404) {
                                notFoundTextView.setVisibility(View.VISIBLE);
                            }
                            if (error.networkResponse.statusCode == 401) {
                                // After a token refresh the list stays empty until the user swipes
                                // or taps reload.
                                App.refreshToken(StoreActivity.this);
                            }
                        } catch (NullPointerException e) {
                            reload.setVisibility(View.VISIBLE);
                        }
                    }
                });
        // Every attempt gets a 15000 ms timeout. retry rethrows the error, so Volley makes no
        // further attempts and goes straight to the error listener, whatever getCurrentRetryCount
        // reports.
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
        MySingleton.getInstance(this).addToRequestQueue(jsonObjectRequest);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Leaving the screen cancels its pending requests, so their callbacks never run against
        // the closed activity.
        MySingleton.getInstance(StoreActivity.this).getRequestQueue().cancelAll(TAG);
    }


    @Override
    public void loadMore() {
        // The counter is incremented before the request, so the first call after a fresh load asks
        // for page 2.
        page++;
        // A null item marks the loading row at the end of the list. Both the success and the error
        // path must remove it before anything else is added.
        mData.add(null);
        adapter.notifyItemInserted(mData.size() - 1);
        // Find token for invoke api
        SharedPreferences preferences = getSharedPreferences(getString(R.string.userInfoShared), MODE_PRIVATE);
        String token = preferences.getString(getString(R.string.shKeyToken), "");

        JsonObjectRequest jsonObjectRequest =
                new JsonObjectRequest(Request.Method.GET, "https://www.content-host.example/park/public/api/get/all/store?token=" + token + "&page=" + page,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // notifyItemRemoved uses the size after removal, which is the
                                // placeholder's old index. For example, 18 items plus the
                                // placeholder make 19; after removal the size is 18, and index 18
                                // is reported as removed.
                                mData.remove(mData.size() - 1);
                                adapter.notifyItemRemoved(mData.size());
                                try {

                                    // The next page is parsed exactly like the first and its items
                                    // are appended after the existing ones.
                                    JSONArray dataJsonArray = response.getJSONObject("data").getJSONArray("data");

                                    for (int i = 0; i < dataJsonArray.length(); i++) {
                                        JSONObject jsonObject = dataJsonArray.getJSONObject(i);

                                        mData.add(new ProductModel(jsonObject.getString("id"),
                                                jsonObject.getString("name"),
                                                jsonObject.getString("about"),
                                                jsonObject.getString("add_date"),
                                                jsonObject.getString("price"),
                                                jsonObject.getString("pic")
                                        ));

                                    }
                                    adapter.notifyDataSetChanged();
                                    // setLoaded is called on success here and on the error path
                                    // below.
                                    adapter.setLoaded();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The placeholder is removed the same way as on success, and the loaded
                        // state is reset even though no items were added.
                        mData.remove(mData.size() - 1);
                        adapter.notifyItemRemoved(mData.size());
                        adapter.setLoaded();
                        // Spinners are cleared too, in case a swipe or centre load indicator is
                        // showing while this page request fails.
                        refreshLayout.setRefreshing(false);
                        progressView.setVisibility(View.GONE);
                        try {
                            if (error.networkResponse.statusCode == 401) {
                                App.refreshToken(StoreActivity.this);
                            }
                        } catch (NullPointerException e) {
                            reload.setVisibility(View.VISIBLE);
                        }
                    }
                });
        // Same single-attempt policy as the first-page request, with a 15000 ms timeout.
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
        // The tag lets getFirstProducts and onBackPressed cancel this page request along with the
        // first-page request.
        jsonObjectRequest.setTag(TAG);
        MySingleton.getInstance(this).addToRequestQueue(jsonObjectRequest);


    }


}
