/*
 * Shows a one-item receipt for the item passed in by intent extras and places the purchase on the
 * backend. onCreate reads the saved user inventory, fills in the name, quantity, unit price and
 * total price, and wires the payment button. A click reads the inventory again and compares it
 * with the price. It then either shows a not-enough message or calls buyProduct, which picks an
 * endpoint from the "type" extra and sends a GET with the product id, user id and token. The
 * clicked flag and the progress view's visibility stop a second request while one is pending or
 * after a success.
 */
package prisaro.artacomputer.com.childrenpark.view.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.comix.overwatch.HiveProgressView;

import prisaro.artacomputer.com.childrenpark.App;
import prisaro.artacomputer.com.childrenpark.MySingleton;
import prisaro.artacomputer.com.childrenpark.R;
import prisaro.artacomputer.com.childrenpark.utils.FontHelper;
import prisaro.artacomputer.com.childrenpark.utils.MyToast;
import prisaro.artacomputer.com.childrenpark.utils.NumberFormatHelper;

import org.json.JSONObject;

public class ReceiptActivity extends AppCompatActivity {
    private ScrollView mainScrollView;
    private HiveProgressView progressView;
    private final String TAG = getClass().getName();
    /**
     * Parsed once in onCreate for display only; the payment handler parses a fresh copy.
     */
    private float inventory;
    private String inventoryString;
    /**
     * Set in buyProduct and cleared only by the error callback.
     */
    private boolean clicked=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reciept);
        TextView title=(TextView)findViewById(R.id.right_icon);
        title.setText(getString(R.string.buy));
        ImageView back=(ImageView)findViewById(R.id.left_icon);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        SharedPreferences preferences = this.getSharedPreferences(getString(R.string.userInfoShared), Context.MODE_PRIVATE);
        inventoryString=preferences.getString(getString(R.string.shKeyUserInventory),"");
        inventory=Float.valueOf(inventoryString);
        TextView productName=(TextView)findViewById(R.id.productName);
        productName.setText(getIntent().getStringExtra("name"));
        progressView=(HiveProgressView)findViewById(R.id.progressView);
        mainScrollView=(ScrollView)findViewById(R.id.main);
        TextView inventoryTextView=(TextView)findViewById(R.id.inventory);
        TextView totalPrice=(TextView)findViewById(R.id.totalPrice);
        TextView number=(TextView)findViewById(R.id.number);
        TextView price=(TextView)findViewById(R.id.price);
        // The quantity is fixed at one, so the total and the unit price show the same value.
        number.setText(NumberFormatHelper.toPersianNumber("1 عدد"));
        // Float concatenation adds a decimal part, so a stored "5000" is displayed as 5000.0.
        inventoryTextView.setText(NumberFormatHelper.toPersianNumber(inventory+""));
        totalPrice.setText(NumberFormatHelper.toPersianNumber(getIntent().getStringExtra("price")+" "+getString(R.string.toman)));
        price.setText(NumberFormatHelper.toPersianNumber(getIntent().getStringExtra("price")+" "+getString(R.string.toman)));
        Button payment=(Button)findViewById(R.id.payment);
        payment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After a successful purchase the flag stays true, so taps in the 2000 ms before
                // the screen closes do nothing.
                if (clicked)
                    return;
                SharedPreferences preferences = ReceiptActivity.this.getSharedPreferences(getString(R.string.userInfoShared), Context.MODE_PRIVATE);
                // The preference is read again so the check uses the value stored now, not the one
                // captured in onCreate.
                String inventoryString=preferences.getString(getString(R.string.shKeyUserInventory),"");
                Float inventory=Float.valueOf(inventoryString);
                // Example: a balance of 5000 and a price of "12000" give 5000 < 12000, so only the
                // toast appears and no request is sent; equal values go ahead.
                if (inventory<Float.valueOf(getIntent().getStringExtra("price")))
                {
                    MyToast.showToast(ReceiptActivity.this,getString(R.string.inventoryNotEnough));
                }else {
                    buyProduct();
                }
            }
        });
        Typeface typeface = Typeface.createFromAsset(getAssets(),
                getString(R.string.fontName));
        FontHelper.addFont((ViewGroup) getWindow().getDecorView(), typeface);
    }

    private void buyProduct(){
        clicked=true;
        if (progressView.getVisibility() == View.VISIBLE)
            return;
        String uri;
        // "product" selects the store endpoint, "tour" the tour endpoint, and any other value the
        // book endpoint.
        if (getIntent().getStringExtra("type").equals("product"))
            uri="https://www.park-backend.example/park/public/api/buy/store/";
        else if (getIntent().getStringExtra("type").equals("tour"))
            uri="https://www.park-backend.example/park/public/api/buy/tour/";
        else
            uri="https://www.park-backend.example/park/public/api/buy/book/";
        SharedPreferences preferences = this.getSharedPreferences(getString(R.string.userInfoShared), Context.MODE_PRIVATE);
        String userId=preferences.getString(getString(R.string.shKeyUserId),"");
        String token=preferences.getString(getString(R.string.shKeyToken),"");
        // Scrolling is disabled while the request runs; both callbacks enable it again.
        mainScrollView.setEnabled(false);
        progressView.setVisibility(View.VISIBLE);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET,
                uri+getIntent().getStringExtra("productId")+"/"+userId+"?token="+token, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mainScrollView.setEnabled(true);
                progressView.setVisibility(View.GONE);
                Toast.makeText(ReceiptActivity.this, R.string.buySeccussful, Toast.LENGTH_SHORT).show();
                // The screen closes 2000 ms after the success toast appears.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                },2000);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Clearing the flag lets the user tap payment again after any failure.
                clicked=false;
                progressView.setVisibility(View.GONE);
                mainScrollView.setEnabled(true);
                try {
                    // Each status check is a separate if. 406 and 405 close the screen. 401
                    // refreshes the token and asks the user to try again without closing. 407
                    // closes only when the type is "tour". Other codes just hide the spinner. A
                    // null networkResponse throws at the first check and leads to the
                    // network-error toast.
                    if (error.networkResponse.statusCode== 406)
                    {
                        MyToast.showToast(ReceiptActivity.this,getString(R.string.buyBefore));
                        finish();
                    }
                    if (error.networkResponse.statusCode== 401) {
                        App.refreshToken(ReceiptActivity.this);
                        MyToast.showToast(ReceiptActivity.this,getString(R.string.tryAgain));
                    }
                    if (error.networkResponse.statusCode== 405)
                    {
                        MyToast.showToast(ReceiptActivity.this,getString(R.string.inventoryNotEnough));
                        finish();
                    }
                    if (error.networkResponse.statusCode== 407 && getIntent().getStringExtra("type").equals("tour"))
                    {
                        MyToast.showToast(ReceiptActivity.this,getString(R.string.tourSubmitedBefor));
                        finish();
                    }
                }catch (NullPointerException e)
                {
                    e.printStackTrace();
                    MyToast.showToast(ReceiptActivity.this,getString(R.string.networkError));
                }
            }
        });
        // A 15000 ms timeout. retry rethrows, so the first failure reaches the error listener with
        // no repeat attempt.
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



}
