package prisaro.artacomputer.com.childrenpark.utils;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class FontHelper {
    /**
     * Sets the typeface on every TextView (buttons and fields included) in the tree.
     */
    public static void addFont(ViewGroup root, Typeface typeface) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof TextView)
                ((TextView) child).setTypeface(typeface);
            else if (child instanceof ViewGroup)
                addFont((ViewGroup) child, typeface);
        }
    }
}
