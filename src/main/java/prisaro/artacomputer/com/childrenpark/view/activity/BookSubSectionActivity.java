/*
 * Lists the contents of one book subsection. onCreate sets the title from the "subSectionName"
 * extra and calls getContents. getContents fetches the items for the "subSectionId" extra with the
 * stored token and builds a BookSubSectionRecyclerAdapter from each item's id, content and type. A
 * 404 shows the not-found text, and a 401 shows reload and renews the token. A missing response
 * shows reload together with a toast. Pressing back cancels the pending request by its tag.
 */
package prisaro.artacomputer.com.childrenpark.view.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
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
import prisaro.artacomputer.com.childrenpark.adapter.BookSubSectionRecyclerAdapter;
import prisaro.artacomputer.com.childrenpark.model.SubSectionContentModel;
import prisaro.artacomputer.com.childrenpark.utils.FontHelper;
import prisaro.artacomputer.com.childrenpark.utils.MyToast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookSubSectionActivity extends AppCompatActivity {

    /**
     * The class name is used as the tag and is shared by all instances; onBackPressed cancels by
     * it.
     */
    private final String TAG = getClass().getName();
    private HiveProgressView progressView;
    private ImageView reload;
    private TextView notFoundTextView;
    private RecyclerView mRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_sub_section);

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getIntent().getStringExtra("subSectionName"));
        ImageView leftIcon = (ImageView) findViewById(R.id.left_icon);
        leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        progressView = (HiveProgressView) findViewById(R.id.progressView);
        notFoundTextView = (TextView) findViewById(R.id.notFound);
        reload = (ImageView) findViewById(R.id.reload);
        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry path hides the icon and calls getContents, which reads the token
                // again.
                reload.setVisibility(View.GONE);
                getContents();
            }
        });

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        getContents();

        Typeface typeface = Typeface.createFromAsset(getAssets(), getString(R.string.fontName));
        // Sets the font on the current view tree only; items bound later fall outside it.
        FontHelper.addFont((ViewGroup) getWindow().getDecorView(), typeface);
    }

    private void getContents() {
        notFoundTextView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);

        // Read on every call, so a token stored by App.refreshToken is picked up. Empty if none is
        // stored.
        String token = getSharedPreferences(getString(R.string.userInfoShared), MODE_PRIVATE).getString(getString(R.string.shKeyToken), "");

        // A missing "subSectionId" extra becomes the text "null" in the path.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, "https://www.content-host.example/park/public/api/get/book/content/" + getIntent().getStringExtra("subSectionId") + "?token=" + token,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressView.setVisibility(View.GONE);
                        try {
                            ArrayList<SubSectionContentModel> mData = new ArrayList<>();
                            // Each item needs id, content and type. One bad item throws, and then
                            // nothing is shown, with the spinner already hidden.
                            JSONArray dataJsonArray = response.getJSONArray("data");
                            for (int i = 0; i < dataJsonArray.length(); i++) {
                                JSONObject jsonObject = dataJsonArray.getJSONObject(i);
                                mData.add(new SubSectionContentModel(jsonObject.getString("id"), jsonObject.getString("content"), jsonObject.getString("type")));
                            }
                            // Items keep the order in which the server sent them.
                            mRecyclerView.setAdapter(new BookSubSectionRecyclerAdapter(mData, BookSubSectionActivity.this));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressView.setVisibility(View.GONE);
                try {
                    // networkResponse is null when no HTTP reply came, so reading statusCode
                    // throws and control passes to the catch. Codes other than 404 and 401 leave
                    // only the spinner hidden.
                    if (error.networkResponse.statusCode == 404) {
                        notFoundTextView.setVisibility(View.VISIBLE);
                    }
                    if (error.networkResponse.statusCode == 401) {
                        reload.setVisibility(View.VISIBLE);
                        // Reload shows at once, but the new token is stored only when the refresh
                        // answers. A reload tapped before that still sends the old token.
                        App.refreshToken(BookSubSectionActivity.this);
                    }
                } catch (NullPointerException e) {
                    reload.setVisibility(View.VISIBLE);
                    MyToast.showToast(BookSubSectionActivity.this, getString(R.string.networkError));
                }
            }
        });
        jsonObjectRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                // Each attempt may take 15 s. The policy rethrows every error, so there is only
                // ever one attempt.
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
        // Cancelled requests deliver neither a response nor an error, so the listeners never touch
        // this finished screen.
        super.onBackPressed();
        MySingleton.getInstance(this).getRequestQueue().cancelAll(TAG);
    }
}
