// Stand-in for ir.hamsaa.persiandatepicker.PersianDatePickerDialog: a dialog picking a Persian (solar hijri) year, month and day.
package ir.hamsaa.persiandatepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import ir.hamsaa.persiandatepicker.util.PersianCalendar;

/**
 * Collects options until show(), which builds year, month and day NumberPickers, years running
 * from minYear to maxYear or, for -1, to the current Persian year, and sets them to today.
 * Changing year or month refits the day range: 31 for months 1-6, 30 for 7-11, 30 or 29 for month
 * 12 by whether the picked year is leap. Positive reports the picked date to the listener,
 * negative a dismissal.
 */
public class PersianDatePickerDialog {

    private final Context context;
    private String positiveText = "تایید", negativeText = "انصراف";
    private boolean todayButtonVisible;
    private int maxYear = -1, minYear = 1300;
    private Integer actionTextColor;
    private Typeface typeface;
    private Listener listener;
    private NumberPicker yearPicker, monthPicker, dayPicker;

    public PersianDatePickerDialog(Context context) {
        this.context = context;
    }

    public PersianDatePickerDialog setPositiveButtonString(String text) {
        positiveText = text;
        return this;
    }

    public PersianDatePickerDialog setNegativeButton(String text) {
        negativeText = text;
        return this;
    }

    public PersianDatePickerDialog setTodayButtonVisible(boolean visible) {
        todayButtonVisible = visible;
        return this;
    }

    /** -1 means the current year. */
    public PersianDatePickerDialog setMaxYear(int year) {
        maxYear = year;
        return this;
    }

    public PersianDatePickerDialog setMinYear(int year) {
        minYear = year;
        return this;
    }

    public PersianDatePickerDialog setActionTextColor(int color) {
        actionTextColor = color;
        return this;
    }

    public PersianDatePickerDialog setTypeFace(Typeface typeface) {
        this.typeface = typeface;
        return this;
    }

    public PersianDatePickerDialog setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        PersianCalendar today = new PersianCalendar();
        yearPicker = picker(minYear, maxYear == -1 ? today.getPersianYear() : maxYear);
        monthPicker = picker(1, 12);
        dayPicker = picker(1, 31);
        yearPicker.setOnValueChangedListener((p, oldValue, newValue) -> fitDays());
        monthPicker.setOnValueChangedListener((p, oldValue, newValue) -> fitDays());
        showToday();
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER);
        layout.addView(yearPicker);
        layout.addView(monthPicker);
        layout.addView(dayPicker);
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(layout)
                .setPositiveButton(positiveText, (dialog, which) -> {
                    PersianCalendar date = new PersianCalendar();
                    date.setPersianDate(yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue());
                    if (listener != null) listener.onDateSelected(date);
                })
                .setNegativeButton(negativeText, (dialog, which) -> {
                    if (listener != null) listener.onDismissed();
                });
        if (todayButtonVisible) builder.setNeutralButton("امروز", null);
        AlertDialog dialog = builder.show();
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(v -> showToday());
        for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
            Button button = dialog.getButton(which);
            if (actionTextColor != null) button.setTextColor(actionTextColor);
            if (typeface != null) button.setTypeface(typeface);
        }
    }

    private NumberPicker picker(int min, int max) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        return picker;
    }

    private void showToday() {
        PersianCalendar today = new PersianCalendar();
        yearPicker.setValue(today.getPersianYear());
        monthPicker.setValue(today.getPersianMonth());
        fitDays();
        dayPicker.setValue(today.getPersianDay());
    }

    private void fitDays() {
        int month = monthPicker.getValue();
        dayPicker.setMaxValue(month <= 6 ? 31 : month < 12 || PersianCalendar.isPersianLeapYear(yearPicker.getValue()) ? 30 : 29);
    }
}
