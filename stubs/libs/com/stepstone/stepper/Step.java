// Stand-in for com.stepstone.stepper.Step (material stepper): a page of a StepperLayout.
package com.stepstone.stepper;

public interface Step {

    /** null when the step may be left, else the reason it may not. */
    VerificationError verifyStep();

    void onSelected();

    void onError(VerificationError error);
}
