// Stand-in for ir.hamsaa.persiandatepicker.Listener: what a PersianDatePickerDialog reports.
package ir.hamsaa.persiandatepicker;

import ir.hamsaa.persiandatepicker.util.PersianCalendar;

public interface Listener {

    void onDateSelected(PersianCalendar persianCalendar);

    void onDismissed();
}
