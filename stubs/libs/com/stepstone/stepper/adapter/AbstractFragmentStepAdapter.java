// Stand-in for com.stepstone.stepper.adapter.AbstractFragmentStepAdapter (material stepper): supplies a StepperLayout's steps, which are support Fragments.
package com.stepstone.stepper.adapter;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.stepstone.stepper.Step;
import com.stepstone.stepper.viewmodel.StepViewModel;

public abstract class AbstractFragmentStepAdapter {

    private final FragmentManager fragmentManager;
    protected final Context context;

    public AbstractFragmentStepAdapter(FragmentManager fm, Context context) {
        this.fragmentManager = fm;
        this.context = context;
    }

    /** Must return a support Fragment. */
    public abstract Step createStep(int position);

    public abstract int getCount();

    public abstract StepViewModel getViewModel(int position);

    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }
}
