/*
 * Shows the signed-in user's account top-up history as a paged list, with pull-to-refresh, a
 * reload button and a floating button that opens IncreaseAccountActivity. onCreateView wires the
 * views, then calls getTransaction, which resets the list and fetches the first page. The adapter
 * calls loadMore once the first page has more than 17 rows. Only getTransaction's response also
 * updates the cached balance and the activity title. Requests carry TAG so that onDestroy can
 * cancel the ones still pending.
 */
package prisaro.artacomputer.com.childrenpark.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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
import prisaro.artacomputer.com.childrenpark.adapter.TransactionRecyclerAdapter;
import prisaro.artacomputer.com.childrenpark.interfaces.OnLoadMoreListener;
import prisaro.artacomputer.com.childrenpark.model.TransactionModel;
import prisaro.artacomputer.com.childrenpark.utils.FontHelper;
import prisaro.artacomputer.com.childrenpark.utils.MyToast;
import prisaro.artacomputer.com.childrenpark.utils.NumberFormatHelper;
import prisaro.artacomputer.com.childrenpark.view.activity.IncreaseAccountActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionIncreaseAccountFragment extends Fragment implements OnLoadMoreListener {
    private TextView notFound;
    private ImageView reload;
    private SwipeRefreshLayout refreshLayout;
    private TransactionRecyclerAdapter mAdapter;
    private ArrayList<TransactionModel> mData;
    private HiveProgressView progressView;
    /**
     * Current page: reset to 1 by getTransaction, raised before each loadMore request and lowered
     * again if that request fails.
     */
    private int page = 1;
    /**
     * Tag set on every request here, so onDestroy cancels only this fragment's calls.
     */
    private final String TAG = getClass().getName();


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable final Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_transaction_increase_account, container, false);
        progressView = (HiveProgressView) root.findViewById(R.id.progressView);
        reload = (ImageView) root.findViewById(R.id.reload);
        // Reload restarts from the first page instead of repeating the failed page request.
        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTransaction();

            }
        });

        notFound = (TextView) root.findViewById(R.id.notFound);

        refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.refresher);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getTransaction();
            }
        });

        mData = new ArrayList<>();

        RecyclerView mRecyclerView = (RecyclerView) root.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new TransactionRecyclerAdapter(mData, getActivity(), mRecyclerView);
        mRecyclerView.setAdapter(mAdapter);

        FloatingActionButton fab = (FloatingActionButton) root.findViewById(R.id.fab);
        // Opens IncreaseAccountActivity to add credit to the account.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), IncreaseAccountActivity.class));
            }
        });
        // Hides the button while scrolling down (dy > 0) and shows it again on any upward scroll
        // (dy < 0), checking visibility first so each change happens once.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0 && fab.getVisibility() == View.VISIBLE) {
                    fab.hide();
                } else if (dy < 0 && fab.getVisibility() != View.VISIBLE) {
                    fab.show();
                }
            }
        });

        getTransaction();

        // Applies the asset typeface to every text view under the root.
        Typeface typeFace = Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.fontName));
        FontHelper.addFont((ViewGroup) root, typeFace);

        return root;
    }

    /**
     * Clears the list, hides reload and not-found, and requests the first page without a page
     * parameter.
     */
    private void getTransaction() {
        page = 1;
        mData.clear();
        mAdapter.notifyDataSetChanged();

        reload.setVisibility(View.GONE);
        notFound.setVisibility(View.GONE);
        // Swipe refresh has its own spinner, so the progress view is shown only when the fetch did
        // not come from a pull.
        if (!refreshLayout.isRefreshing())
            progressView.setVisibility(View.VISIBLE);
        // User id and token come from shared preferences each time; missing values become empty
        // strings.
        final String id = getActivity().getSharedPreferences(getString(R.string.userInfoShared), Context.MODE_PRIVATE).getString(getString(R.string.shKeyUserId), "");
        final String token = getActivity().getSharedPreferences(getString(R.string.userInfoShared), Context.MODE_PRIVATE).getString(getString(R.string.shKeyToken), "");
        // Logs the endpoint path with the user id but without the token query.
        Log.d("reponse", "https://www.park-service.example/park/public/api/get/user/charge/" + id);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, "https://www.park-service.example/park/public/api/get/user/charge/" + id + "?token=" + token, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Indicators are cleared before parsing, so they also go away when the JSON is
                // malformed.
                refreshLayout.setRefreshing(false);
                progressView.setVisibility(View.GONE);
                try {
                    // Caches user_amount under the inventory key and writes it, with the currency
                    // word, into the activity's title view.
                    String amount = response.getString("user_amount");
                    getActivity().getSharedPreferences(getString(R.string.userInfoShared), Context.MODE_PRIVATE).edit().putString(getString(R.string.shKeyUserInventory), amount).apply();
                    TextView title = (TextView) getActivity().findViewById(R.id.title);
                    title.setText(NumberFormatHelper.toPersianNumber(amount + " " + getString(R.string.toman)));


                    // Top-up rows live under amount.data, not order.data as on the buy screen.
                    response = response.getJSONObject("amount");

    JSONArray jsonArray = response.getJSONArray("data");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        response = jsonArray.getJSONObject(i);
                        //1 == increase
                        TransactionModel model = new TransactionModel("", "1", response.getString("ref_id"), response.getString("order_date"), response.getString("amount"), response.getBoolean("is_ok"));
                        mData.add(model);
                    }
                    mAdapter.notifyDataSetChanged();
                    // Resets the adapter's loading flag so it can ask for more pages later.
                    mAdapter.setLoaded();
                    // Paging is enabled only when the first page returned more than 17 rows; with
                    // 17 or fewer, loadMore never runs.
                    if (mData.size() > 17)
                        mAdapter.setOnLoadMoreListener(TransactionIncreaseAccountFragment.this);

                } catch (JSONException e) {
                    // On malformed JSON the rows parsed so far stay and the reload button appears.
                    e.printStackTrace();
                    reload.setVisibility(View.VISIBLE);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                refreshLayout.setRefreshing(false);
                progressView.setVisibility(View.GONE);
                try {
                    // 401 triggers a token refresh and a retry prompt; 404 means no records and
                    // shows the not-found text; other statuses show reload plus a network-error
                    // toast.
                    if (error.networkResponse.statusCode == 401) {
                        App.refreshToken(getActivity());
                        reload.setVisibility(View.VISIBLE);
                        MyToast.showToast(getActivity(), getString(R.string.tryAgain));
                    } else if (error.networkResponse.statusCode == 404) {
                        notFound.setVisibility(View.VISIBLE);
                    } else {
                        reload.setVisibility(View.VISIBLE);
                        MyToast.showToast(getActivity(), getString(R.string.networkError));
                    }
                } catch (NullPointerException e) {
                    // A null networkResponse means no HTTP reply, such as a timeout or no
                    // connection; it ends up here and is shown as a network error.
                    e.printStackTrace();
                    reload.setVisibility(View.VISIBLE);
                    MyToast.showToast(getActivity(), getString(R.string.networkError));
                }
            }
        });
        // 15-second timeout; because retry rethrows at once, a failure goes straight to the error
        // listener without another attempt.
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
        MySingleton.getInstance(getActivity()).addToRequestQueue(request);

    }

    @Override
    public void loadMore() {
        page++;
        mData.add(null);
        mAdapter.notifyItemInserted(mData.size() - 1);

        final String id = getActivity().getSharedPreferences(getString(R.string.userInfoShared), Context.MODE_PRIVATE).getString(getString(R.string.shKeyUserId), "");
        final String token = getActivity().getSharedPreferences(getString(R.string.userInfoShared), Context.MODE_PRIVATE).getString(getString(R.string.shKeyToken), "");
        // Same endpoint with the page number added, for example page=2 on the first load-more.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, "https://www.park-service.example/park/public/api/get/user/charge/" + id + "?page=" + page + "&token="
                + token, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mData.remove(mData.size() - 1);
                mAdapter.notifyItemRemoved(mData.size());
                try {
                    // Paged responses only append rows; the balance and title are updated only by
                    // getTransaction.
                    response = response.getJSONObject("amount");

                    JSONArray jsonArray = response.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        response = jsonArray.getJSONObject(i);
                        //1 == increase
                        TransactionModel model = new TransactionModel("", "1", response.getString("ref_id"), response.getString("order_date"), response.getString("amount"), response.getBoolean("is_ok"));
                        mData.add(model);
                    }
                    mAdapter.notifyDataSetChanged();
                    // Resets the loading flag after success and after a parse error alike, so
                    // further scrolling can load the next page.
                    mAdapter.setLoaded();

                } catch (JSONException e) {
                    e.printStackTrace();
                    mAdapter.setLoaded();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Removes the placeholder and lowers page again, so the next attempt repeats the
                // same page number.
                mData.remove(mData.size() - 1);
                mAdapter.notifyItemRemoved(mData.size());
                mAdapter.setLoaded();
                page--;
                try {
                    // Only a 401 is handled, by refreshing the token; other statuses fail quietly,
                    // and a missing response shows a toast.
                    if (error.networkResponse.statusCode == 401) {
                        App.refreshToken(getActivity());
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    MyToast.showToast(getActivity(), getString(R.string.networkError));
                }
            }
        });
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
        MySingleton.getInstance(getActivity()).addToRequestQueue(request);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling by TAG keeps Volley from delivering callbacks to this fragment after it is
        // destroyed.
        MySingleton.getInstance(getActivity()).getRequestQueue().cancelAll(TAG);
    }
}
