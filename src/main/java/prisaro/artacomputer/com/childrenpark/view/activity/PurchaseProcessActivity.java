/*
 * Hosts a step-by-step purchase flow in a StepperLayout whose adapter receives the name, price,
 * productId and type intent extras. The activity listens to the stepper. A verification error on
 * any step shows the not-enough-inventory message. Back moves the stepper one position back until
 * the first step, where it leaves the screen.
 */
package prisaro.artacomputer.com.childrenpark.view.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.VerificationError;

import prisaro.artacomputer.com.childrenpark.R;
import prisaro.artacomputer.com.childrenpark.adapter.StepperAdapter;
import prisaro.artacomputer.com.childrenpark.utils.FontHelper;
import prisaro.artacomputer.com.childrenpark.utils.MyToast;

public class PurchaseProcessActivity extends AppCompatActivity implements StepperLayout.StepperListener {
    private StepperLayout mStepperLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_process);
        mStepperLayout=(StepperLayout)findViewById(R.id.stepperLayout);
        // The four extras are passed in this fixed order; any extra the caller did not set arrives
        // as null.
        mStepperLayout.setAdapter(new StepperAdapter(getSupportFragmentManager(), this,getIntent().getStringExtra("name"),
                getIntent().getStringExtra("price"),getIntent().getStringExtra("productId"),getIntent().getStringExtra("type")));
        mStepperLayout.setListener(this);
        TextView title=(TextView)findViewById(R.id.right_icon);
        title.setText(R.string.buy);
        ImageView back=(ImageView)findViewById(R.id.left_icon);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        Typeface typeface = Typeface.createFromAsset(getAssets(),
                getString(R.string.fontName));
        FontHelper.addFont((ViewGroup) getWindow().getDecorView(), typeface);
        // The font is applied to the stepper layout as well as to the whole decor view.
        FontHelper.addFont(mStepperLayout, typeface);
    }

    /**
     * The completion, step-selection and return callbacks do nothing here.
     */
    @Override
    public void onCompleted(View completeButton) {

    }

    @Override
    public void onError(VerificationError verificationError) {
        // Every VerificationError shows this same message, whatever its content.
        MyToast.showToast(this,getString(R.string.inventoryNotEnough));
    }

    @Override
    public void onStepSelected(int newStepPosition) {

    }

    @Override
    public void onReturn() {

    }

    @Override
    public void onBackPressed() {
        // For example, at step 2 back selects step 1; at step 0 the normal back handling runs and
        // the screen closes.
        if (mStepperLayout.getCurrentStepPosition()==0)
        {
            super.onBackPressed();
        }else {
            int position=mStepperLayout.getCurrentStepPosition();
            mStepperLayout.setCurrentStepPosition(position-1);
        }
    }
}
