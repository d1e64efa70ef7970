/*
 * Shows a title-less dialog with a title, a content text and done/cancel buttons, and forwards
 * button clicks to an optional OnAlertClickListener. Title and content are stored by their setters
 * and applied when the view is created. The done and cancel texts are written straight to the
 * views, so those setters depend on onCreateView having run first.
 */
package prisaro.artacomputer.com.childrenpark.view.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import prisaro.artacomputer.com.childrenpark.R;
import prisaro.artacomputer.com.childrenpark.interfaces.OnAlertClickListener;
import prisaro.artacomputer.com.childrenpark.utils.FontHelper;

public class AlertDialogFragment extends DialogFragment {

    /**
     * Applied in onCreateView, so setTitle and setContent take effect only when called before the
     * view is created.
     */
    private String titleText = "";
    private String contentText = "";
    private TextView titleTextView;
    private TextView contentTextView;
    private TextView doneTextView;
    private TextView cancelTextView;
    private OnAlertClickListener onAlertClickListener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_alert, container, false);

        // Removes the dialog's own title bar, since the layout supplies its own title view.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        doneTextView = view.findViewById(R.id.done);
        doneTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set, clicking does nothing. The dialog does not dismiss itself
                // here, so closing it is left to the listener.
                if(onAlertClickListener !=null)
                    onAlertClickListener.onDoneClick();
            }
        });
        cancelTextView = view.findViewById(R.id.cancel);
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onAlertClickListener !=null)
                    onAlertClickListener.onCancelClick();
            }
        });

        titleTextView = view.findViewById(R.id.title);
        titleTextView.setText(titleText);

        contentTextView = view.findViewById(R.id.content);
        contentTextView.setText(contentText);

        Typeface face = Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.fontName));
        FontHelper.addFont((ViewGroup) view, face);
        return view;
    }

    public void setOnAlertClickListener(OnAlertClickListener onAlertClickListener) {
        this.onAlertClickListener = onAlertClickListener;
    }

    public void setTitle(String title) {
        this.titleText = title;
    }

    public void setContent(String content) {
        this.contentText = content;
    }

    /**
     * Writes directly to the view, so call this only after onCreateView has assigned doneTextView;
     * the same holds for setCancelText.
     */
    public void setDoneText(String doneText) {
        doneTextView.setText(doneText);
    }

    public void setCancelText(String cancelText) {
        cancelTextView.setText(cancelText);
    }

}
