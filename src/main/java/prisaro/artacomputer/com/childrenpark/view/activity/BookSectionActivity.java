/*
 * Shows the sections of one book together with their subsections. onCreate reads the book name
 * from the intent extras and calls getSections. getSections requests the sections of the "bookId"
 * extra with the stored token, parses each section and its subsections into models, and gives them
 * to BookSectionRecyclerAdapter. A 404 shows the not-found text, and a 401 shows the reload icon
 * and renews the token. The reload icon runs getSections again. Leaving with back cancels any
 * request still pending.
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
import prisaro.artacomputer.com.childrenpark.adapter.BookSectionRecyclerAdapter;
import prisaro.artacomputer.com.childrenpark.model.SectionModel;
import prisaro.artacomputer.com.childrenpark.model.SubsectionModel;
import prisaro.artacomputer.com.childrenpark.utils.FontHelper;
import prisaro.artacomputer.com.childrenpark.utils.MyToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookSectionActivity extends AppCompatActivity {

    /**
     * Tag for this screen's requests. It is the class name, so cancelAll clears requests from
     * every instance of this activity.
     */
    private final String TAG = getClass().getName();
    private HiveProgressView progressView;
    private ImageView reload;
    private TextView notFoundTextView;
    private RecyclerView mRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_section);

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getIntent().getStringExtra("bookName"));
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
        // Hides itself and requests again. The token is read afresh on each call, so a retry made
        // after a refreshed token was stored sends the new one.
        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reload.setVisibility(View.GONE);
                getSections();
            }
        });

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        getSections();

        Typeface typeface = Typeface.createFromAsset(getAssets(), getString(R.string.fontName));
        // Sets the font on the views that exist now; rows the adapter adds later are not reached
        // by this call.
        FontHelper.addFont((ViewGroup) getWindow().getDecorView(), typeface);
    }

    private void getSections() {
        // Each call resets the not-found text and shows the spinner; both callbacks hide the
        // spinner again.
        notFoundTextView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);

        // Empty when nothing is stored, in which case an empty token is sent.
        String token = getSharedPreferences(getString(R.string.userInfoShared), MODE_PRIVATE).getString(getString(R.string.shKeyToken), "");

        // A missing "bookId" extra becomes the text "null" in the path.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, "https://www.content-host.example/park/public/api/get/book/section/" + getIntent().getStringExtra("bookId") + "?token=" + token,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressView.setVisibility(View.GONE);
                        try {
                            List<SectionModel> mData = new ArrayList<>();
                            // Expects {"data": [{"name", "subsections": [{"id", "name"}]}]}. Any
                            // missing key throws, and then no list is shown at all.
                            JSONArray dataJsonArray = response.getJSONArray("data");
                            for (int i = 0; i < dataJsonArray.length(); i++) {
                                JSONObject section = dataJsonArray.getJSONObject(i);
                                JSONArray subsectionsJsonArray = section.getJSONArray("subsections");
                                List<SubsectionModel> subsections = new ArrayList<>();
                                for (int j = 0; j < subsectionsJsonArray.length(); j++) {
                                    JSONObject subsection = subsectionsJsonArray.getJSONObject(j);
                                    subsections.add(new SubsectionModel(subsection.getString("id"), subsection.getString("name")));
                                }
                                mData.add(new SectionModel(section.getString("name"), subsections));
                            }
                            // Each successful load replaces any earlier adapter with a new one.
                            mRecyclerView.setAdapter(new BookSectionRecyclerAdapter(BookSectionActivity.this, mData));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressView.setVisibility(View.GONE);
                try {
                    // Without an HTTP reply, for example no connection or a timeout,
                    // networkResponse is null. Reading statusCode then throws, and the catch
                    // treats it as a network error. Codes other than 404 and 401 only hide the
                    // spinner.
                    if (error.networkResponse.statusCode == 404) {
                        notFoundTextView.setVisibility(View.VISIBLE);
                    }
                    if (error.networkResponse.statusCode == 401) {
                        reload.setVisibility(View.VISIBLE);
                        // The refresh runs in the background; the user retries later through the
                        // reload icon.
                        App.refreshToken(BookSectionActivity.this);
                    }
                } catch (NullPointerException e) {
                    reload.setVisibility(View.VISIBLE);
                    MyToast.showToast(BookSectionActivity.this, getString(R.string.networkError));
                }
            }
        });
        jsonObjectRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                // Allows 15 s per attempt. retry rethrows every error, so a failed or timed-out
                // attempt is not repeated, whatever the retry count of 10 says.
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
        // Cancels requests with this screen's tag after leaving. Volley delivers nothing for
        // cancelled requests, so their callbacks never touch the closed screen.
        super.onBackPressed();
        MySingleton.getInstance(this).getRequestQueue().cancelAll(TAG);
    }
}
