/*
 * Shows a purchase receipt as a step inside a stepper flow. onCreateView fills ten text views with
 * fixed text, passing the dates and amounts through NumberFormatHelper.toPersianNumber, and then
 * applies the asset font. As a BlockingStep it always passes verification, and pressing next
 * closes the host activity instead of advancing the stepper.
 */
package prisaro.artacomputer.com.childrenpark.view.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.stepstone.stepper.BlockingStep;
import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.VerificationError;

import prisaro.artacomputer.com.childrenpark.R;
import prisaro.artacomputer.com.childrenpark.utils.FontHelper;
import prisaro.artacomputer.com.childrenpark.utils.NumberFormatHelper;

public class ReceiptFragment extends Fragment implements BlockingStep {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_receipt, container, false);

        TextView productNameTextView = view.findViewById(R.id.productName);
        TextView sellerProductTextView = view.findViewById(R.id.sellerProduct);
        TextView buyerProductTextView = view.findViewById(R.id.buyerProduct);
        TextView dateTextView = view.findViewById(R.id.date);
        TextView receiveDateTextView = view.findViewById(R.id.receiveDate);
        TextView totalPriceTextView = view.findViewById(R.id.totalPrice);
        TextView numberTextView = view.findViewById(R.id.number);
        TextView priceTextView = view.findViewById(R.id.price);
        TextView discountTextView = view.findViewById(R.id.discount);
        TextView finalPriceTextView = view.findViewById(R.id.finalPrice);

        // The product name is set directly, without the number conversion used for the other
        // fields.
        productNameTextView.setText("6 فیلسوف بزرگ،راه حل هایی برای مشکلات روزمره ی ما ارائه کند.");
        sellerProductTextView.setText("علی رضایی");
        buyerProductTextView.setText("حسن کریمی");
        dateTextView.setText(NumberFormatHelper.toPersianNumber("1397/6/18"));
        receiveDateTextView.setText(NumberFormatHelper.toPersianNumber("1397/7/18"));
        totalPriceTextView.setText(NumberFormatHelper.toPersianNumber("68000"));
        numberTextView.setText(NumberFormatHelper.toPersianNumber("1"));
        // The unit figures agree with each other: a price of 6800 with a 10 percent discount gives
        // 6800 - 680 = 6120, which is the final price shown below.
        priceTextView.setText(NumberFormatHelper.toPersianNumber("6800"));
        discountTextView.setText(NumberFormatHelper.toPersianNumber("%10"));
        finalPriceTextView.setText(NumberFormatHelper.toPersianNumber("6120 تومان"));

        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.fontName));
        FontHelper.addFont((ViewGroup) view, typeface);
        return view;
    }

    @Nullable
    @Override
    public VerificationError verifyStep() {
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
        // Finishing the activity ends the whole flow. callback.goToNextStep is never called, so
        // the stepper itself does not move on. The null check covers a click that arrives after
        // the fragment has detached.
        if (getActivity() != null)
            getActivity().finish();
    }

    @Override
    public void onCompleteClicked(StepperLayout.OnCompleteClickedCallback callback) {

    }

    @Override
    public void onBackClicked(StepperLayout.OnBackClickedCallback callback) {
    }
}
