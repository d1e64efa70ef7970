/*
 * Lists the signed-in user's support tickets in a reversed list and lets the user submit a new
 * one. onCreate wires the views and starts getTickets, which clears the shared mData list and
 * fetches page 1. When that page holds more than 17 tickets, the activity registers itself as the
 * adapter's load-more listener, and loadMore, reached through that listener, appends further pages
 * to the same list. sendTicket posts a ticket built from the two text fields and, on success,
 * calls getTickets so the list restarts from page 1. All three requests read the user id from
 * shared preferences and go through the MySingleton queue tagged with TAG.
 */
package prisaro.artacomputer.com.childrenpark.view.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import prisaro.artacomputer.com.childrenpark.adapter.SupportRecyclerAdapter;
import prisaro.artacomputer.com.childrenpark.interfaces.OnLoadMoreListener;
import prisaro.artacomputer.com.childrenpark.model.SupportMessageModel;
import prisaro.artacomputer.com.childrenpark.utils.FontHelper;
import prisaro.artacomputer.com.childrenpark.utils.MyToast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SupportActivity extends AppCompatActivity implements OnLoadMoreListener {

    /**
     * Class name used as the Volley tag on every request this activity queues.
     */
    private final String TAG = getClass().getName();
    private HiveProgressView progressView;
    private TextView notFoundTextView;
    private EditText titleEditText;
    private EditText textEditText;
    private ImageView reloadImageView;

    private SupportRecyclerAdapter mAdapter;
    /**
     * List backing the adapter. A null entry at the end marks the loading row while loadMore has a
     * request in flight.
     */
    private ArrayList<SupportMessageModel> mData;
    /**
     * Last page number requested. getTickets resets it to 1, and each loadMore call increments it
     * before building its URL, so the first loadMore asks for page 2.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getString(R.string.support));
        ImageView headerImageView = (ImageView) findViewById(R.id.right_icon);
        headerImageView.setImageResource(R.drawable.ic_support);

        progressView = (HiveProgressView) findViewById(R.id.progressView);
        reloadImageView = (ImageView) findViewById(R.id.reload);
        // Reload is shown only after a 401 in getTickets; clicking it repeats the whole first-page
        // load, which hides the button again.
        reloadImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTickets();
            }
        });
        notFoundTextView = (TextView) findViewById(R.id.notFound);

        titleEditText = (EditText) findViewById(R.id.subject);
        textEditText = (EditText) findViewById(R.id.content);
        ImageView sendImageView = (ImageView) findViewById(R.id.send);
        sendImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendTicket();
            }
        });

        ImageView backImageView = (ImageView) findViewById(R.id.left_icon);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // With reverse layout, index 0 sits at the bottom, so later tickets and pages appended by
        // loadMore stack upward from there.
        linearLayoutManager.setReverseLayout(true);
        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mData = new ArrayList<>();

        // The adapter receives this same mData reference, so every add, remove and clear on mData
        // below is followed by a notify call to keep the list in step.
        mAdapter = new SupportRecyclerAdapter(mData, this, mRecyclerView);
        mRecyclerView.setAdapter(mAdapter);

        getTickets();

        //set font in view
        Typeface typeface = Typeface.createFromAsset(getAssets(), getString(R.string.fontName));
        FontHelper.addFont((ViewGroup) getWindow().getDecorView(), typeface);
    }

    private void getTickets() {
        // Restart from page 1 and detach the load-more listener so scrolling cannot trigger
        // loadMore while the list is empty and the first page is still loading. onResponse
        // attaches it again only if the page is long enough.
        page = 1;
        reloadImageView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        notFoundTextView.setVisibility(View.GONE);
        mAdapter.setOnLoadMoreListener(null);
        mData.clear();
        mAdapter.notifyDataSetChanged();

        //شناسه کاربر
        String userId = getSharedPreferences(
                getString(R.string.userInfoShared), MODE_PRIVATE).getString(
                getString(R.string.shKeyUserId), "");

        // Page 1 is requested without a page parameter, while loadMore adds ?page=N for later
        // pages. The user id falls back to an empty string when none is stored.
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, "https://www.park-service.example/park/public/api/request/user/" + userId,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The progress view is hidden before parsing, so it also disappears when
                        // parsing fails.
                        progressView.setVisibility(View.GONE);
                        try {
                            JSONArray jsonArray = response.optJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // Each ticket needs id, type, title, text and date as strings. A
                                // missing key throws JSONException, which ends the loop, so
                                // tickets parsed before that point stay in mData.
                                mData.add(new SupportMessageModel(jsonObject.getString("id"), jsonObject.getString("type"), jsonObject.getString("title"), jsonObject.getString("text"), jsonObject.getString("date")));
                            }
                            mAdapter.notifyDataSetChanged();
                            mAdapter.setLoaded();
                            // Paging is enabled only when the first page produced more than 17
                            // tickets. For example, 18 tickets attach this activity as listener,
                            // while 10 leave it detached as getTickets set it.
                            if (mData.size() > 17)
                                mAdapter.setOnLoadMoreListener(SupportActivity.this);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressView.setVisibility(View.GONE);
                try {
                    // networkResponse is null when no HTTP response arrived, such as on a timeout
                    // or with no connection. Dereferencing it then throws NullPointerException,
                    // and the catch turns that into a network-error toast. A 401 calls
                    // refreshToken and shows the reload button so the user can retry by hand.
                    if (error.networkResponse.statusCode == 401) {
                        App.refreshToken(SupportActivity.this);
                        reloadImageView.setVisibility(View.VISIBLE);
                    }
                    // A 404 shows the not-found text in place of the list.
                    if (error.networkResponse.statusCode == 404)
                        notFoundTextView.setVisibility(View.VISIBLE);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    MyToast.showToast(SupportActivity.this, getString(R.string.networkError));
                }
            }
        });

        jsonObjectRequest.setTag(TAG);
        MySingleton.getInstance(SupportActivity.this).addToRequestQueue(jsonObjectRequest);
    }

    private void sendTicket() {
        // Subject and body must both be non-blank after trimming. Otherwise the method returns
        // without a request or any message.
        if (titleEditText.getText().toString().trim().equals(""))
            return;
        if (textEditText.getText().toString().trim().equals(""))
            return;

        progressView.setVisibility(View.VISIBLE);

        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://www.park-service.example/park/public/api/request/new",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressView.setVisibility(View.GONE);
                        // The fields are cleared only after the server accepts the ticket. The
                        // list is then rebuilt from page 1 so the new ticket is included.
                        titleEditText.setText("");
                        textEditText.setText("");
                        getTickets();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressView.setVisibility(View.GONE);
                try {
                    if (error.networkResponse.statusCode == 401)
                        App.refreshToken(SupportActivity.this);
                    // Every HTTP error, 401 included, ends with the try-again toast; only a
                    // missing response gives the network-error toast instead.
                    MyToast.showToast(SupportActivity.this, getString(R.string.tryAgain));
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    MyToast.showToast(SupportActivity.this, getString(R.string.networkError));
                }
            }
        }) {
            @Override
            public byte[] getBody() {
                JSONObject jsonObject = new JSONObject();
                try {
                    //شناسه کاربر
                    String userId = getSharedPreferences(
                            getString(R.string.userInfoShared), MODE_PRIVATE).getString(
                            getString(R.string.shKeyUserId), "");

                    jsonObject.put("title", titleEditText.getText().toString());
                    jsonObject.put("text", textEditText.getText().toString());
                    jsonObject.put("type", "user-support");
                    jsonObject.put("user_id", userId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return jsonObject.toString().getBytes();
            }
        };

        // Each attempt may wait up to 15000 ms. retry rethrows the error, so a timeout or failure
        // reaches onErrorResponse without the request being sent again.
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
        MySingleton.getInstance(SupportActivity.this).addToRequestQueue(jsonObjectRequest);
    }

    @Override
    public void loadMore() {
        // The null placeholder stands for the loading row. Both callbacks remove the last element
        // as their first step, so the placeholder must still be last when the response arrives.
        mData.add(null);
        mAdapter.notifyItemInserted(mData.size() - 1);
        page++;

        //شناسه کاربر
        String userId = getSharedPreferences(
                getString(R.string.userInfoShared), MODE_PRIVATE).getString(
                getString(R.string.shKeyUserId), "");

        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, "https://www.park-service.example/park/public/api/request/user/" + userId + "?page=" + page,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The placeholder is removed before the new page is appended, so the new
                        // tickets follow the previous ones directly. The listener is attached
                        // again so that the next page can load.
                        mData.remove(mData.size() - 1);
                        mAdapter.setOnLoadMoreListener(SupportActivity.this);
                        try {
                            JSONArray jsonArray = response.optJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                mData.add(new SupportMessageModel(jsonObject.getString("id"), jsonObject.getString("type"), jsonObject.getString("title"), jsonObject.getString("text"), jsonObject.getString("date")));
                            }
                            // One full refresh covers both the removed placeholder and the newly
                            // added rows.
                            mAdapter.notifyDataSetChanged();
                            mAdapter.setLoaded();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // After the removal, size() equals the placeholder's former index. For example, 20
                // tickets plus the placeholder at index 20 leave size 20, so notifyItemRemoved(20)
                // names the row that was dropped.
                mData.remove(mData.size() - 1);
                mAdapter.notifyItemRemoved(mData.size());
                mAdapter.setOnLoadMoreListener(SupportActivity.this);
                mAdapter.setLoaded();
                try {
                    // Only a 401 shows a toast here. Other HTTP errors just remove the loading row
                    // and leave the list as it was.
                    if (error.networkResponse.statusCode == 401) {
                        App.refreshToken(SupportActivity.this);
                        MyToast.showToast(SupportActivity.this, getString(R.string.tryAgain));
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    MyToast.showToast(SupportActivity.this, getString(R.string.networkError));
                }
            }
        });

        jsonObjectRequest.setTag(TAG);
        MySingleton.getInstance(SupportActivity.this).addToRequestQueue(jsonObjectRequest);
    }
}
