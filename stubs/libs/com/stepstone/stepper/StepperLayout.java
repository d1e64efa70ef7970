// Stand-in for com.stepstone.stepper.StepperLayout (material stepper): hosts the adapter's step fragments under a title, with back and next/complete buttons.
package com.stepstone.stepper;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.stepstone.stepper.adapter.AbstractFragmentStepAdapter;

/**
 * Shows one step fragment at a time. setAdapter must come first: it sizes the step array and opens
 * step 0; steps are created on first visit, then reused. Next has the step verify; an error goes
 * to step and listener and nothing moves, else a BlockingStep gets a callback to advance or
 * complete when it likes, other steps advance at once. Back's callback at step 0 calls onReturn.
 */
public class StepperLayout extends LinearLayout {

    public interface StepperListener {
        void onCompleted(View completeButton);

        void onError(VerificationError verificationError);

        void onStepSelected(int newStepPosition);

        void onReturn();
    }

    public class OnNextClickedCallback {
        public void goToNextStep() {
            setCurrentStepPosition(position + 1);
        }
    }

    public class OnCompleteClickedCallback {
        public void complete() {
            if (listener != null) listener.onCompleted(nextButton);
        }
    }

    public class OnBackClickedCallback {
        public void goToPrevStep() {
            if (position > 0) setCurrentStepPosition(position - 1);
            else if (listener != null) listener.onReturn();
        }
    }

    private final TextView title;
    private final FrameLayout container;
    private final Button nextButton;
    private AbstractFragmentStepAdapter adapter;
    private Step[] steps;
    private StepperListener listener;
    private int position;

    public StepperLayout(Context context) {
        this(context, null);
    }

    public StepperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setPadding(pad, pad, pad, pad);
        addView(title, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        container = new FrameLayout(context);
        container.setId(View.generateViewId());
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout bar = new LinearLayout(context);
        Button backButton = new Button(context);
        backButton.setText("قبلی");
        backButton.setOnClickListener(v -> onBack());
        nextButton = new Button(context);
        nextButton.setOnClickListener(v -> onNext());
        bar.addView(backButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        bar.addView(nextButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(bar, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setAdapter(AbstractFragmentStepAdapter adapter) {
        this.adapter = adapter;
        steps = new Step[adapter.getCount()];
        setCurrentStepPosition(0);
    }

    public void setListener(StepperListener listener) {
        this.listener = listener;
    }

    public int getCurrentStepPosition() {
        return position;
    }

    public void setCurrentStepPosition(int position) {
        this.position = position;
        if (steps[position] == null) steps[position] = adapter.createStep(position);
        adapter.getFragmentManager().beginTransaction().replace(container.getId(), (Fragment) steps[position]).commit();
        title.setText(adapter.getViewModel(position).getTitle());
        nextButton.setText(position == steps.length - 1 ? "تکمیل" : "بعدی");
        steps[position].onSelected();
        if (listener != null) listener.onStepSelected(position);
    }

    private void onNext() {
        Step step = steps[position];
        VerificationError error = step.verifyStep();
        if (error != null) {
            step.onError(error);
            if (listener != null) listener.onError(error);
            return;
        }
        boolean last = position == steps.length - 1;
        if (!(step instanceof BlockingStep)) {
            if (last) new OnCompleteClickedCallback().complete();
            else new OnNextClickedCallback().goToNextStep();
        } else if (last) {
            ((BlockingStep) step).onCompleteClicked(new OnCompleteClickedCallback());
        } else {
            ((BlockingStep) step).onNextClicked(new OnNextClickedCallback());
        }
    }

    private void onBack() {
        OnBackClickedCallback callback = new OnBackClickedCallback();
        if (steps[position] instanceof BlockingStep) ((BlockingStep) steps[position]).onBackClicked(callback);
        else callback.goToPrevStep();
    }
}
