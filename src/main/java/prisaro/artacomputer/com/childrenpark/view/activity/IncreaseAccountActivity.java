/*
 * Lets the user pick an amount with plus and minus buttons and a step of 1, 5 or 10, then opens a
 * server payment page in another app with that amount times 1000 and the stored login token. The
 * fields value and increaseValue are the state the listeners share: the three step selectors write
 * increaseValue, plus and minus apply it to value, and the payment button reads value. Each step
 * selector styles itself as chosen and resets the other two. After all views are set up, the font
 * from the app's assets is handed to FontHelper together with the window's root view.
 */
package prisaro.artacomputer.com.childrenpark.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import prisaro.artacomputer.com.childrenpark.R;
import prisaro.artacomputer.com.childrenpark.utils.FontHelper;
import prisaro.artacomputer.com.childrenpark.utils.NumberFormatHelper;

public class IncreaseAccountActivity extends AppCompatActivity {
    /**
     * Selected amount in units, starting at 1. Minus never takes it to zero or below, and plus has
     * no upper limit.
     */
    private int value = 1;
    /**
     * Step that plus and minus apply. Only the one, five and ten selectors change it, and they
     * leave value as it is.
     */
    private int increaseValue = 1;
    private TextView oneTextView;
    private TextView fiveTextView;
    private TextView tenTextView;
    private TextView valueTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_increase_account);


        ((TextView) findViewById(R.id.title)).setText(R.string.increaseAccount);

        valueTextView = (TextView) findViewById(R.id.value);
        // Sets the label once before any click so it shows the starting value of 1. Every later
        // change rewrites it with the same expression.
        valueTextView.setText(NumberFormatHelper.toPersianNumber(value + " " + getString(R.string.toman)));

        ImageView imageView = (ImageView) findViewById(R.id.plus);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No cap here: with value 1 and step 10, one tap gives 11.
                value += increaseValue;
                valueTextView.setText(NumberFormatHelper.toPersianNumber(value + " " + getString(R.string.toman)));

            }
        });

        ImageView imageView2 = (ImageView) findViewById(R.id.minus);
        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A step that would reach zero or below is ignored rather than clamped. For
                // example, value 3 with step 5 gives -2, so the tap does nothing and value stays
                // 3.
                if ((value - increaseValue) <= 0) {
                    return;
                }
                value -= increaseValue;
                valueTextView.setText(NumberFormatHelper.toPersianNumber(value + " " + getString(R.string.toman)));
            }
        });

        TextView alarmText = (TextView) findViewById(R.id.alarmText);
        alarmText.setText(NumberFormatHelper.toPersianNumber("هر لیان معادل 1000 تومان می باشد."));


        ImageView backImageView = (ImageView) findViewById(R.id.left_icon);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        Button paymentButton = (Button) findViewById(R.id.payment);
        paymentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Reads the same preferences file and token key that LoginActivity writes. If no
                // token is stored, the default empty string goes into the query.
                SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.userInfoShared), Context.MODE_PRIVATE);
                String token = sharedPreferences.getString(getString(R.string.shKeyToken), "");

                // the payment amount is sent in toman; each selected unit is worth 1000
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.park-server.example/park/public/api/add/money/" + (value * 1000) + "?token=" + token));
                // The URL goes to whichever app handles ACTION_VIEW. With value 5, the path
                // segment is 5000.
                startActivity(browserIntent);

            }
        });


        oneTextView = (TextView) findViewById(R.id.one);
        oneTextView.setText(NumberFormatHelper.toPersianNumber("1"));
        oneTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Highlights this item and resets the other two to the plain text colour.
                // fiveTextView and tenTextView are assigned further down in onCreate, which is
                // fine because clicks only arrive after onCreate returns.
                oneTextView.setBackgroundResource(R.drawable.increase_account_item_background);
                oneTextView.setTextColor(Color.WHITE);
                fiveTextView.setBackgroundResource(0);
                fiveTextView.setTextColor(getResources().getColor(R.color.primaryTextColor));
                tenTextView.setBackgroundResource(0);
                tenTextView.setTextColor(getResources().getColor(R.color.primaryTextColor));
                // Only the step changes; the amount already chosen stays the same.
                increaseValue = 1;

            }
        });

        fiveTextView = (TextView) findViewById(R.id.five);
        fiveTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fiveTextView.setBackgroundResource(R.drawable.increase_account_item_background);
                fiveTextView.setTextColor(Color.WHITE);
                oneTextView.setBackgroundResource(0);
                oneTextView.setTextColor(getResources().getColor(R.color.primaryTextColor));
                tenTextView.setBackgroundResource(0);
                tenTextView.setTextColor(getResources().getColor(R.color.primaryTextColor));
                increaseValue = 5;
            }
        });
        fiveTextView.setText(NumberFormatHelper.toPersianNumber("5"));

        tenTextView = (TextView) findViewById(R.id.ten);
        tenTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tenTextView.setBackgroundResource(R.drawable.increase_account_item_background);
                tenTextView.setTextColor(Color.WHITE);
                oneTextView.setBackgroundResource(0);
                oneTextView.setTextColor(getResources().getColor(R.color.primaryTextColor));
                fiveTextView.setBackgroundResource(0);
                fiveTextView.setTextColor(getResources().getColor(R.color.primaryTextColor));
                increaseValue = 10;

            }
        });
        tenTextView.setText(NumberFormatHelper.toPersianNumber("10"));

        // Runs after every text and listener above is set, so the whole finished layout is passed
        // to FontHelper.
        Typeface font = Typeface.createFromAsset(getAssets(), getString(R.string.fontName));
        FontHelper.addFont((ViewGroup) getWindow().getDecorView(), font);
    }
}
