// Stand-in for com.stepstone.stepper.VerificationError (material stepper): a step's answer that it can't be left.
package com.stepstone.stepper;

public class VerificationError {

    /** The message is not read by any caller, so it is not kept. */
    public VerificationError(String errorMessage) {
    }
}
