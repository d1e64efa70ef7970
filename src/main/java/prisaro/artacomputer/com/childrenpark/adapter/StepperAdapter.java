/*
 * Supplies steps to a stepstone stepper. Position 0 is AddProductNumberFragment, which receives
 * the product's name, price, id and type in its arguments. Position 1 is ReceiptFragment.
 * getViewModel supplies each step's title. Because getCount reports 1, the stepper shows only
 * position 0.
 */
package prisaro.artacomputer.com.childrenpark.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;

import com.stepstone.stepper.Step;
import com.stepstone.stepper.adapter.AbstractFragmentStepAdapter;
import com.stepstone.stepper.viewmodel.StepViewModel;

import prisaro.artacomputer.com.childrenpark.view.fragment.AddProductNumberFragment;
import prisaro.artacomputer.com.childrenpark.view.fragment.ReceiptFragment;

public class StepperAdapter extends AbstractFragmentStepAdapter {

    /**
     * Stored from the constructor and copied unchanged into the first step's arguments.
     */
    private String name, price, productId, type;

    public StepperAdapter(@NonNull FragmentManager fm, @NonNull Context context, String name, String price, String productId, String type) {
        super(fm, context);
        this.name = name;
        this.price = price;
        this.productId = productId;
        this.type = type;
    }

    @Override
    public Step createStep(int position) {

        switch (position) {
            case 0:
                AddProductNumberFragment addProductNumberFragment = new AddProductNumberFragment();
                // These bundle keys must match the ones AddProductNumberFragment reads from its
                // arguments.
                Bundle bundle = new Bundle();
                bundle.putString("name", name);
                bundle.putString("price", price);
                bundle.putString("productId", productId);
                bundle.putString("type", type);
                addProductNumberFragment.setArguments(bundle);
                return addProductNumberFragment;

            case 1:
                return new ReceiptFragment();
        }

        return null;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @NonNull
    @Override
    public StepViewModel getViewModel(int position) {

        switch (position) {
            case 0:
                // context is the field inherited from AbstractFragmentStepAdapter, set by the
                // super constructor.
                return new StepViewModel.Builder(context)
                        .setTitle("تعداد")
                        .create();

            case 1:
                return new StepViewModel.Builder(context)
                        .setTitle("پیش فاکتور")
                        .create();
        }

        return null;
    }
}
