/*
 * Callbacks fired when an alert is confirmed or dismissed.
 */
package prisaro.artacomputer.com.childrenpark.interfaces;

public interface OnAlertClickListener {
    void onDoneClick();

    void onCancelClick();
}
