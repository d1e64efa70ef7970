/*
 * Shows one tour, fetched by the tourId intent extra, and opens ReceiptActivity to buy it.
 * onCreate wires the views and calls getTour, which hides the content behind a progress view and
 * requests the tour with the stored token. On success it fills the text views, the one-image pager
 * and the availability label through setExist. The unformatted price from the response is kept in
 * tourPriceValue so the floating button can pass it on. Requests carry TAG so onDestroy can cancel
 * any still pending.
 */
package prisaro.artacomputer.com.childrenpark.view.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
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
import com.pixelcan.inkpageindicator.InkPageIndicator;

import prisaro.artacomputer.com.childrenpark.App;
import prisaro.artacomputer.com.childrenpark.MySingleton;
import prisaro.artacomputer.com.childrenpark.R;
import prisaro.artacomputer.com.childrenpark.adapter.BookViewPagerAdapter;
import prisaro.artacomputer.com.childrenpark.utils.AppBarStateChangeListener;
import prisaro.artacomputer.com.childrenpark.utils.FontHelper;
import prisaro.artacomputer.com.childrenpark.utils.MyToast;
import prisaro.artacomputer.com.childrenpark.utils.NumberFormatHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TourActivity extends AppCompatActivity {

    private final String TAG = getClass().getName();
    private HiveProgressView progressView;
    private ImageView reload;
    private CoordinatorLayout mainLayout;

    private ViewPager viewPager;
    private TextView tourPrice;
    private TextView tourName;
    private TextView tourDescription;
    private TextView tourCapacity;
    private TextView minCapacity;
    private TextView maxCapacity;
    private TextView tourStartDate;
    private TextView tourTeacher;

    /**
     * Price string exactly as the server sent it, without the formatting and currency suffix shown
     * in tourPrice. It stays null until getTour succeeds.
     */
    private String tourPriceValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tour);

        mainLayout = (CoordinatorLayout) findViewById(R.id.mainLayout);

        reload = (ImageView) findViewById(R.id.reload);
        progressView = (HiveProgressView) findViewById(R.id.progressView);
        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button hides itself before retrying, and getTour then shows the progress
                // view in its place.
                reload.setVisibility(View.GONE);
                getTour();
            }
        });

        final TextView title = (TextView) findViewById(R.id.right_icon);
        title.setText(R.string.tour);
        final FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ReceiptActivity receives the shown name, the unformatted price, the tourId this
                // activity was started with, and the fixed type tour.
                Intent receiptIntent = new Intent(TourActivity.this, ReceiptActivity.class);
                receiptIntent.putExtra("name", tourName.getText().toString());
                receiptIntent.putExtra("price", tourPriceValue);
                receiptIntent.putExtra("productId", getIntent().getStringExtra("tourId"));
                receiptIntent.putExtra("type", "tour");
                startActivity(receiptIntent);
            }
        });
        NestedScrollView scrollView = findViewById(R.id.main);
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Scrolling down, where scrollY grows, hides the button. Scrolling up, or a change
                // with no vertical movement, shows it again.
                if (scrollY > oldScrollY) {
                    fab.hide();
                } else {
                    fab.show();
                }
            }
        });

        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appBar);
        appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                // The title fades in only when the app bar reaches the collapsed state. Every
                // other state fades it out.
                if (state.equals(State.COLLAPSED))
                    title.animate().alpha(1.0f);
                else
                    title.animate().alpha(0.0f);
            }
        });
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tourName = (TextView) findViewById(R.id.tourName);
        tourDescription = (TextView) findViewById(R.id.tourDescription);
        tourPrice = (TextView) findViewById(R.id.tourPrice);
        tourCapacity = (TextView) findViewById(R.id.tourCapacity);
        minCapacity = (TextView) findViewById(R.id.minCapacity);
        maxCapacity = (TextView) findViewById(R.id.maxCapacity);
        tourStartDate = (TextView) findViewById(R.id.startDate);
        tourTeacher = (TextView) findViewById(R.id.tourTeachear);

        ImageView backImageView = (ImageView) findViewById(R.id.left_icon);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        getTour();

        //set font in view
        Typeface typeface = Typeface.createFromAsset(getAssets(), getString(R.string.fontName));
        FontHelper.addFont((ViewGroup) getWindow().getDecorView(), typeface);
    }

    private void getTour() {
        // The content stays hidden until a response arrives, so partly filled views are never
        // shown during loading.
        mainLayout.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);

        //توکن کاربر
        String token = getSharedPreferences(
                getString(R.string.userInfoShared), MODE_PRIVATE).getString(
                getString(R.string.shKeyToken), "");

        // The token is sent as a query parameter and is an empty string when none is stored.
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, "https://www.park-service.example/park/public/api/get/tour/" + getIntent().getStringExtra("tourId") + "?token=" + token,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        mainLayout.setVisibility(View.VISIBLE);
                        progressView.setVisibility(View.GONE);
                        try {
                            // Only the first element of the data array is read. An empty or
                            // missing array throws JSONException and leads to the catch below.
                            JSONObject jsonObject = response.getJSONArray("data").getJSONObject(0);
                            tourName.setText(jsonObject.getString("name"));
                            tourDescription.setText(jsonObject.getString("about"));
                            // Price and the three counts are formatted for display here, while the
                            // raw price is stored separately below for the receipt.
                            tourPrice.setText(NumberFormatHelper.toPersianNumber(jsonObject.getString("price") + " " + getString(R.string.toman)));
                            tourCapacity.setText(NumberFormatHelper.toPersianNumber(jsonObject.getString("current") + " نفر"));
                            minCapacity.setText(NumberFormatHelper.toPersianNumber(jsonObject.getString("capacity_min") + " نفر"));
                            maxCapacity.setText(NumberFormatHelper.toPersianNumber(jsonObject.getString("capacity_max") + " نفر"));
                            tourStartDate.setText(NumberFormatHelper.toPersianNumber(jsonObject.getString("time")));
                            tourTeacher.setText(jsonObject.getString("organizer"));

                            //قیمت تور
                            tourPriceValue = jsonObject.getString("price");

                            // The pager gets a one-item list holding the pic value, and the
                            // indicator is bound after the adapter is set.
                            ArrayList<String> mData = new ArrayList<>();
                            mData.add(jsonObject.getString("pic"));
                            viewPager.setAdapter(new BookViewPagerAdapter(mData, TourActivity.this));

                            InkPageIndicator inkPageIndicator = (InkPageIndicator) findViewById(R.id.indicator);
                            inkPageIndicator.setViewPager(viewPager);

                            // The raw count strings are passed on unformatted because setExist
                            // parses them as integers.
                            setExist(jsonObject.getString("current"),jsonObject.getString("capacity_max"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A missing field hides the partly filled content and offers reload,
                            // so the user never sees a half-built tour.
                            mainLayout.setVisibility(View.GONE);
                            reload.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every error leaves the reload button visible. A 401 also calls refreshToken
                // before the user retries.
                progressView.setVisibility(View.GONE);
                reload.setVisibility(View.VISIBLE);
                try {
                    if (error.networkResponse.statusCode == 401) {
                        App.refreshToken(TourActivity.this);
                    }
                } catch (NullPointerException e) {
                    reload.setVisibility(View.VISIBLE);
                    MyToast.showToast(TourActivity.this, getString(R.string.networkError));
                }
            }
        });

        // Same policy as in the other screens: each attempt may wait 15000 ms, and retry rethrows,
        // so no second attempt is made.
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
        MySingleton.getInstance(TourActivity.this).addToRequestQueue(jsonObjectRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling by TAG stops Volley from delivering callbacks that would touch this
        // activity's views after it is destroyed.
        MySingleton.getInstance(this).getRequestQueue().cancelAll(TAG);
    }

    /*
    *  فعال بودن محصول را نمایش میدهد
    * */
    private void setExist(String current,String maxValue){
        // Remaining seats are capacity_max minus current, and both strings must parse as integers.
        // For example, max 20 with current 20 gives 0 and the notExist label; current 15 gives 5
        // and the exist label. Only a result of exactly 0 selects the first branch.
        int value=Integer.parseInt(maxValue)-Integer.parseInt(current);
        TextView exist =(TextView) findViewById(R.id.exist);
        if (value==0){
            exist.setBackgroundResource(R.drawable.not_exist_product_background);
            exist.setText(getString(R.string.notExist));
        }else{
            exist.setBackgroundResource(R.drawable.exist_product_background);
            exist.setText(getString(R.string.exist));
        }

    }
}
