/*
 * Shows one store item fetched from the backend by the "id" intent extra and lets the user go on
 * to buy it. onCreate finds the views, wires the listeners and then calls getProduct. getProduct
 * sends a tagged Volley GET with the saved token; its success callback fills the text views, the
 * image pager and the availability badge, then reveals the main layout. Any failure hides the
 * spinner and shows the reload icon, whose click calls getProduct again. The buy button passes the
 * shown name, the raw price string and the id to ReceiptActivity, and the back button cancels any
 * request still queued under this class's tag.
 */
package prisaro.artacomputer.com.childrenpark.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.Toast;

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
import prisaro.artacomputer.com.childrenpark.utils.NumberFormatHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductActivity extends AppCompatActivity {
    private TextView productNameTextView,productDesTextView,productPriceTextView,productValueTextView,receiveDate,sellerProduct;
    private HiveProgressView progressView;
    private CoordinatorLayout mainLayout;
    private ImageView reload;
    private ViewPager viewPager;
    /**
     * The runtime class name tags the request in getProduct and is used again in onBackPressed to
     * cancel it, so both calls must share this one value.
     */
    private final String TAG = getClass().getName();
    /**
     * Starts as "0", so a buy tap made before the response arrives forwards "0". The success
     * callback replaces it with the unformatted server price, which is kept apart from the
     * displayed text that has converted digits and the currency word appended.
     */
    private String productPrice ="0";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);
        final TextView title=(TextView)findViewById(R.id.right_icon);
        title.setText(R.string.product);
        mainLayout=(CoordinatorLayout)findViewById(R.id.mainLayout);
        progressView=(HiveProgressView) findViewById(R.id.progressView);
        reload=(ImageView)findViewById(R.id.reload);
        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon is hidden before refetching; both failure paths in getProduct show it
                // again.
                reload.setVisibility(View.GONE);
                getProduct();
            }
        });
        final FloatingActionButton fab=(FloatingActionButton)findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(ProductActivity.this,ReceiptActivity.class);
                intent.putExtra("name",productNameTextView.getText().toString());
                intent.putExtra("price",productPrice);
                // Forwards the same id this screen was opened with and used in the request path.
                intent.putExtra("productId",getIntent().getStringExtra("id"));
                intent.putExtra("type","product");
                startActivity(intent);
            }
        });
        final NestedScrollView scrollView=(NestedScrollView)findViewById(R.id.main);
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView nestedScrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Scrolling down hides the button; any other change, including scrolling up or no
                // vertical movement, shows it again.
                if (scrollY > oldScrollY)
                    fab.hide();
                else
                    fab.show();
            }
        });
        AppBarLayout appBarLayout=(AppBarLayout)findViewById(R.id.appBar);
        appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                // The bar title fades in only in the fully collapsed state; expanded and
                // in-between states fade it out.
                if (state.equals(AppBarStateChangeListener.State.COLLAPSED)) {
                    title.animate().alpha(1);
                }
                else
                {
                    title.animate().alpha(0);
                }

            }
        });
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        productNameTextView=(TextView)findViewById(R.id.productName);
        productDesTextView=(TextView)findViewById(R.id.productDescription);
        productPriceTextView=(TextView)findViewById(R.id.productPrice);
        productValueTextView=(TextView)findViewById(R.id.productValue);
        receiveDate=(TextView)findViewById(R.id.receiveDate);
        sellerProduct=(TextView)findViewById(R.id.sellerProduct);
        // Called only after every view field above has been looked up, because the response
        // callback writes into those fields.
        getProduct();
        ImageView backImageView=(ImageView)findViewById(R.id.left_icon);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        Typeface typeface = Typeface.createFromAsset(getAssets(),
                getString(R.string.fontName));
        FontHelper.addFont((ViewGroup) getWindow().getDecorView(), typeface);
    }

    /**
     * Takes the "amount" string from the response. A value of "0" selects the not-available
     * background and text; any other integer, for example "3", selects the available ones.
     */
    private void setExist(String exist)
    {
        TextView existTextView=(TextView) findViewById(R.id.exist);
        if (Integer.parseInt(exist)==0)
        {
            existTextView.setBackgroundResource(R.drawable.not_exist_product_background);
            existTextView.setText(getString(R.string.notExist));
        }else {
            existTextView.setBackgroundResource(R.drawable.exist_product_background);
            existTextView.setText(getString(R.string.exist));
        }
    }

    private void getProduct(){
        // The token comes from private preferences and is an empty string when none is saved; it
        // is appended to the URL either way.
        SharedPreferences preferences = this.getSharedPreferences(getString(R.string.userInfoShared), Context.MODE_PRIVATE);
        String token=preferences.getString(getString(R.string.shKeyToken),"");
        // The spinner is shown before sending, and both the success and error callbacks hide it.
        progressView.setVisibility(View.VISIBLE);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET,
                "https://www.park-backend.example/park/public/api/get/store/"+getIntent().getStringExtra("id")+"?token="+token, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progressView.setVisibility(View.GONE);
                try {
                    // Only the first element of the "data" array is used. A missing key or an
                    // empty array throws JSONException, which shows the reload icon instead.
                    JSONObject jsonObject=response.getJSONArray("data").getJSONObject(0);
                    productNameTextView.setText(jsonObject.getString("name"));
                    productDesTextView.setText(jsonObject.getString("about"));
                    // The displayed price gets the currency word and converted digits; the next
                    // line keeps the plain value for the receipt screen.
                    productPriceTextView.setText(NumberFormatHelper.toPersianNumber(jsonObject.getString("price")+" "+getString(R.string.toman)));
                    productPrice=jsonObject.getString("price");
                    productValueTextView.setText(NumberFormatHelper.toPersianNumber(jsonObject.getString("amount")));
                    receiveDate.setText(NumberFormatHelper.toPersianNumber(jsonObject.getString("add_date")));
                    sellerProduct.setText(jsonObject.getString("seller_name"));
                    // Availability is decided from the same "amount" field that is shown as the
                    // stock value.
                    setExist(jsonObject.getString("amount"));
                    // The pager gets a one-item list holding the single "pic" value, so the
                    // indicator shows one page.
                    ArrayList<String> mData=new ArrayList<>();
                    mData.add(jsonObject.getString("pic"));
                    viewPager.setAdapter(new BookViewPagerAdapter(mData,ProductActivity.this));
                    InkPageIndicator inkPageIndicator=(InkPageIndicator)findViewById(R.id.indicator);
                    inkPageIndicator.setViewPager(viewPager);
                    // The main layout is made visible only after every field has parsed; a
                    // JSONException partway through skips this step.
                    mainLayout.setVisibility(View.VISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                    reload.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressView.setVisibility(View.GONE);
                reload.setVisibility(View.VISIBLE);
                try {
                    // When no HTTP response came back, for example on a timeout or with no
                    // connection, networkResponse is null and the catch shows the network-error
                    // toast. A 401 asks App to refresh the token, and the reload icon stays
                    // visible so the user can retry.
                    if (error.networkResponse.statusCode== 401) {
                        App.refreshToken(ProductActivity.this);
                    }
                }catch (NullPointerException e)
                {
                    e.printStackTrace();
                    Toast.makeText(ProductActivity.this,getString(R.string.networkError),Toast.LENGTH_SHORT).show();
                }

            }
        });
        // A 15000 ms timeout. retry rethrows the error, so the first failure goes straight to the
        // error listener without another attempt.
        jsonRequest.setRetryPolicy(new RetryPolicy() {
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
        jsonRequest.setTag(TAG);
        MySingleton.getInstance(this).addToRequestQueue(jsonRequest);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Volley does not deliver callbacks for requests cancelled here, so a response that
        // arrives after leaving the screen does not touch these views.
        MySingleton.getInstance(this).getRequestQueue().cancelAll(TAG);
    }
}
