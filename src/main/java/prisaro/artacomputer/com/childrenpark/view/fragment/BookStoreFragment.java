/*
 * Loads a paged list of books from the server into a two-column grid and appends further pages as
 * the user scrolls. getFirstBooks resets to page 1 and refills mData; it runs on creation, on
 * swipe-to-refresh and from the reload icon. loadMore is the adapter's OnLoadMoreListener
 * callback: it adds a null placeholder row, fetches the next page and appends its rows. The page
 * counter, mData and the adapter are shared by both paths. onDestroy cancels pending requests.
 */
package prisaro.artacomputer.com.childrenpark.view.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.comix.overwatch.HiveProgressView;

import prisaro.artacomputer.com.childrenpark.App;
import prisaro.artacomputer.com.childrenpark.MySingleton;
import prisaro.artacomputer.com.childrenpark.R;
import prisaro.artacomputer.com.childrenpark.adapter.BookStoreRecyclerAdapter;
import prisaro.artacomputer.com.childrenpark.interfaces.OnLoadMoreListener;
import prisaro.artacomputer.com.childrenpark.model.BookModel;
import prisaro.artacomputer.com.childrenpark.utils.FontHelper;
import prisaro.artacomputer.com.childrenpark.utils.MyToast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookStoreFragment extends Fragment implements OnLoadMoreListener {

    private final String TAG = getClass().getName();
    private ArrayList<BookModel> mData;
    private BookStoreRecyclerAdapter adapter;
    private HiveProgressView progressView;
    /**
     * The 1-based page number to request next. loadMore increments it before a request and
     * decrements it again if the request fails.
     */
    private int page = 1;
    private TextView notFoundTextView;
    private SwipeRefreshLayout refreshLayout;
    private ImageView reloadImageView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_book_store, container, false);

        refreshLayout = view.findViewById(R.id.refresher);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getFirstBooks();
            }
        });
        progressView = view.findViewById(R.id.progressView);
        notFoundTextView = view.findViewById(R.id.notFound);

        RecyclerView mRecyclerView = view.findViewById(R.id.recyclerView);
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2);
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // View type 1 spans both grid columns, while type 0 and any other type take one
                // column. For example, type 1 returns 2, so that row fills a full line.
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
        mRecyclerView.setLayoutManager(mLayoutManager);

        mData = new ArrayList<>();
        adapter = new BookStoreRecyclerAdapter(mData, getActivity(), mRecyclerView);
        mRecyclerView.setAdapter(adapter);

        reloadImageView = view.findViewById(R.id.reload);
        reloadImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFirstBooks();
            }
        });

        getFirstBooks();

        Typeface face = Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.fontName));
        FontHelper.addFont((ViewGroup) view, face);

        return view;
    }

    private void getFirstBooks() {
        page = 1;
        // Clears the old rows before the request so a refresh starts from an empty list.
        mData.clear();
        adapter.notifyDataSetChanged();
        reloadImageView.setVisibility(View.GONE);
        // During a swipe refresh the refresh layout shows its own spinner, so the progress view is
        // shown only for other triggers.
        if (!refreshLayout.isRefreshing())
            progressView.setVisibility(View.VISIBLE);
        notFoundTextView.setVisibility(View.GONE);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, "http://www.shop-server.example/park/public/api/get/books?page=" + page, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Clears again so the list holds only the rows of this response.
                mData.clear();
                adapter.notifyDataSetChanged();
                refreshLayout.setRefreshing(false);
                progressView.setVisibility(View.GONE);
                try {
                    JSONArray array = response.getJSONObject("data").getJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        // Every item needs id, name, image_url and amount. A missing key throws
                        // JSONException, which shows the reload icon, and rows added before the
                        // failing item stay in the list.
                        mData.add(new BookModel(object.getString("id"), object.getString("name"), object.getString("image_url"), object.getString("amount")));
                    }
                    adapter.notifyDataSetChanged();
                    adapter.setLoaded();
                    // Paging is enabled only when the first page returned more than 17 rows. For
                    // example, 18 rows attaches the load-more listener, while 10 rows leaves the
                    // list as a single page.
                    if (mData.size() > 17)
                        adapter.setOnLoadMoreListener(BookStoreFragment.this);
                } catch (JSONException e) {
                    e.printStackTrace();
                    reloadImageView.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                refreshLayout.setRefreshing(false);
                progressView.setVisibility(View.GONE);
                try {
                    // No networkResponse, as on a timeout, makes this line throw
                    // NullPointerException, which is handled below as a network error with the
                    // reload icon.
                    if (error.networkResponse.statusCode == 404)
                        notFoundTextView.setVisibility(View.VISIBLE);
                    else if (error.networkResponse.statusCode == 401)
                        App.refreshToken(getActivity());
                    else {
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

        jsonObjectRequest.setTag(TAG);
        MySingleton.getInstance(getActivity()).addToRequestQueue(jsonObjectRequest);
    }

    @Override
    public void loadMore() {
        // The null entry is the placeholder row shown while the next page loads, and both
        // listeners remove it as the last element.
        mData.add(null);
        adapter.notifyItemInserted(mData.size() - 1);

        // Incremented before building the URL, so the request asks for the next page.
        page++;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, "http://www.shop-server.example/park/public/api/get/books?page=" + page, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mData.remove(mData.size() - 1);
                // After removal, mData.size() equals the placeholder's former index. For example,
                // 18 rows plus the placeholder is 19 entries; removing index 18 leaves size 18,
                // and position 18 is notified.
                adapter.notifyItemRemoved(mData.size());

                try {
                    JSONArray array = response.getJSONObject("data").getJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        mData.add(new BookModel(object.getString("id"), object.getString("name"), object.getString("image_url"), object.getString("amount")));
                    }
                    adapter.notifyDataSetChanged();
                    // setLoaded is called on each completion path of loadMore: success, JSON
                    // failure and network error.
                    adapter.setLoaded();

                } catch (JSONException e) {
                    e.printStackTrace();
                    adapter.setLoaded();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mData.remove(mData.size() - 1);
                adapter.notifyItemRemoved(mData.size());
                adapter.setLoaded();
                // Undoes the increment so the next attempt requests the same page. For example, a
                // failed page 2 sets page back to 1, and the next loadMore asks for page 2 again.
                page--;
                try {
                    // Apart from 401, an HTTP error status only restores the state without a
                    // message, and the network error toast appears only when there was no response
                    // at all.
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

        jsonObjectRequest.setTag(TAG);
        MySingleton.getInstance(getActivity()).addToRequestQueue(jsonObjectRequest);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels every request tagged with this class's name so no callback touches the list or
        // views after destruction.
        MySingleton.getInstance(getActivity()).getRequestQueue().cancelAll(TAG);
    }

}
