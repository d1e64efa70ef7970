/*
 * Shows a toast whose custom view is inflated from text_view_layout, with the given text and the
 * app font from assets applied.
 */
package prisaro.artacomputer.com.childrenpark.utils;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import prisaro.artacomputer.com.childrenpark.R;

public class MyToast {
    public static void showToast(Activity mcContext, String text) {
        LayoutInflater inflater = mcContext.getLayoutInflater();
        View layout = inflater.inflate(R.layout.text_view_layout,
                (ViewGroup) mcContext.findViewById(R.id.textViewLayout));

        // The font is loaded from assets again on every call, and its file name comes from the
        // fontName string resource.
        Typeface font = Typeface.createFromAsset(mcContext.getAssets(),
                mcContext.getString(R.string.fontName));

        TextView textView = layout.findViewById(R.id.textView);
        textView.setText(text);
        textView.setTypeface(font);

        // No duration is set, so the toast uses the default one.
        Toast toast = new Toast(mcContext);
        toast.setView(layout);
        toast.show();
    }
}
