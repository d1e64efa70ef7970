/*
 * Shows the purchase step for one item inside a stepper and sends the buy request to the server
 * when the step is completed. onCreateView reads the user's stored inventory and the item's
 * arguments (name, price, type, productId) to fill the screen. verifyStep compares that inventory
 * with the price, and onCompleteClicked then calls buyProduct. buyProduct chooses an endpoint from
 * the type argument, shows the progress view while the request runs, and closes the activity after
 * a successful purchase. onDestroy cancels requests still carrying this class's tag.
 */
package prisaro.artacomputer.com.childrenpark.view.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.comix.overwatch.HiveProgressView;
import com.stepstone.stepper.BlockingStep;
import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.VerificationError;

import prisaro.artacomputer.com.childrenpark.App;
import prisaro.artacomputer.com.childrenpark.MySingleton;
import prisaro.artacomputer.com.childrenpark.R;
import prisaro.artacomputer.com.childrenpark.utils.FontHelper;
import prisaro.artacomputer.com.childrenpark.utils.MyToast;
import prisaro.artacomputer.com.childrenpark.utils.NumberFormatHelper;

import org.json.JSONObject;

public class AddProductNumberFragment extends Fragment implements BlockingStep {

    /**
     * Request tag built from the class name, so onDestroy can cancel the requests queued here
     * through cancelAll(TAG).
     */
    private final String TAG = getClass().getName();
    private String inventoryString;
    /**
     * Parsed copy of the stored inventory, kept so verifyStep can compare it with the price
     * without reading preferences again.
     */
    private float inventory;
    private HiveProgressView progressView;
    private ScrollView mainScrollView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_product_number, container, false);

        SharedPreferences sh = getActivity().getSharedPreferences(getString(R.string.userInfoShared), Context.MODE_PRIVATE);
        inventoryString = sh.getString(getString(R.string.shKeyUserInventory), "");
        // The inventory is stored as a string under the user info preferences and parsed once
        // here.
        inventory = Float.valueOf(inventoryString);

        TextView title = view.findViewById(R.id.productName);
        title.setText(getArguments().getString("name"));

        progressView = view.findViewById(R.id.progressView);
        mainScrollView = view.findViewById(R.id.main);

        TextView currentInventoryTextView = view.findViewById(R.id.inventory);
        TextView totalPriceTextView = view.findViewById(R.id.totalPrice);
        TextView numberTextView = view.findViewById(R.id.number);
        TextView priceTextView = view.findViewById(R.id.price);

        // The quantity is fixed at one, so the total price shown below is the same value as the
        // unit price.
        numberTextView.setText(NumberFormatHelper.toPersianNumber("1 عدد"));
        currentInventoryTextView.setText(NumberFormatHelper.toPersianNumber(inventory + ""));
        totalPriceTextView.setText(NumberFormatHelper.toPersianNumber(getArguments().getString("price") + getString(R.string.toman)));
        priceTextView.setText(NumberFormatHelper.toPersianNumber(getArguments().getString("price") + getString(R.string.toman)));

        Typeface face = Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.fontName));
        FontHelper.addFont((ViewGroup) view, face);

        return view;
    }

    @Nullable
    @Override
    public VerificationError verifyStep() {
        // A non-null VerificationError stops the stepper from completing. For example, inventory
        // 12000 and price "15000" gives 12000 < 15000, so the error is returned; inventory 20000
        // returns null and the purchase may go ahead.
        if (inventory < Float.valueOf(getArguments().getString("price")))
            return new VerificationError("");
        else
            return null;
    }

    @Override
    public void onSelected() {

    }

    @Override
    public void onError(@NonNull VerificationError error) {

    }

    @Override
    public void onNextClicked(StepperLayout.OnNextClickedCallback callback) {

    }

    @Override
    public void onCompleteClicked(StepperLayout.OnCompleteClickedCallback callback) {
        buyProduct();
    }

    @Override
    public void onBackClicked(StepperLayout.OnBackClickedCallback callback) {
        Toast.makeText(getActivity(), "onBackClicked", Toast.LENGTH_SHORT).show();
        callback.goToPrevStep();
    }

    private void buyProduct() {
        // A visible progress view means a buy request is already in flight, so a second tap
        // returns here instead of sending a duplicate purchase.
        if (progressView.getVisibility() == View.VISIBLE)
            return;

        String url;
        // "product" and "tour" map to their own endpoints, and any other type value falls through
        // to the book endpoint.
        if (getArguments().getString("type").equals("product"))
            url = "https://www.shop-server.example/park/public/api/buy/store/";
        else if (getArguments().getString("type").equals("tour"))
            url = "https://www.shop-server.example/park/public/api/buy/tour/";
        else
            url = "https://www.shop-server.example/park/public/api/buy/book/";
        SharedPreferences sh = getActivity().getSharedPreferences(getString(R.string.userInfoShared), Context.MODE_PRIVATE);
        String userId = sh.getString(getString(R.string.shKeyUserId), "");
        String token = sh.getString(getString(R.string.shKeyToken), "");
        // Disables the scroll view until the request finishes, and both listeners enable it again.
        mainScrollView.setEnabled(false);
        progressView.setVisibility(View.VISIBLE);

        // The request is a GET built as base URL + productId + "/" + userId + "?token=" + token,
        // with the credentials taken from shared preferences.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url +
                getArguments().getString("productId") + "/" + userId + "?token=" + token, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mainScrollView.setEnabled(true);
                progressView.setVisibility(View.GONE);
                Toast.makeText(getActivity(), R.string.buySeccussful, Toast.LENGTH_SHORT).show();
                // Waits 2000 ms so the success toast can be read before the activity closes. The
                // null check covers the fragment having been detached during the wait.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (getActivity() != null)
                            getActivity().finish();
                    }
                }, 2000);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressView.setVisibility(View.GONE);
                mainScrollView.setEnabled(true);
                try {
                    // Volley leaves networkResponse null when no HTTP response arrived, for
                    // example on a timeout or with no connection. Reading statusCode then throws
                    // the NullPointerException caught below, which shows the generic network
                    // error.
                    if (error.networkResponse.statusCode == 406) {
                        MyToast.showToast(getActivity(), getString(R.string.buyBefore));
                        getActivity().finish();
                    } else if (error.networkResponse.statusCode == 401) {
                        // A 401 refreshes the token and asks the user to retry, without resending
                        // the purchase automatically.
                        App.refreshToken(getActivity());
                        MyToast.showToast(getActivity(), getActivity().getString(R.string.tryAgain));
                    } else if (error.networkResponse.statusCode == 405) {
                        MyToast.showToast(getActivity(), getString(R.string.inventoryNotEnough));
                        getActivity().finish();
                    } else if (error.networkResponse.statusCode == 407 && getArguments().getString("type").equals("tour")) {
                        MyToast.showToast(getActivity(), getString(R.string.tourSubmitedBefor));
                        getActivity().finish();
                    } else {
                        MyToast.showToast(getActivity(), getString(R.string.networkError));
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    MyToast.showToast(getActivity(), getActivity().getString(R.string.networkError));
                }

            }
        });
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
                // Rethrowing the error means Volley makes no retry, so the first failure after the
                // 15000 ms timeout goes straight to the error listener whatever the retry count
                // says.
                throw error;
            }
        });
        jsonObjectRequest.setTag(TAG);
        MySingleton.getInstance(getActivity()).addToRequestQueue(jsonObjectRequest);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling by tag stops Volley from delivering responses to this fragment after it is
        // destroyed.
        MySingleton.getInstance(getActivity()).getRequestQueue().cancelAll(TAG);
    }
}
