// Stand-in for ir.hamsaa.persiandatepicker.util.PersianCalendar: a GregorianCalendar that also reads and sets its date in the Persian (solar hijri) calendar.
package ir.hamsaa.persiandatepicker.util;

import java.util.GregorianCalendar;

public class PersianCalendar extends GregorianCalendar {

    /** 1 Farvardin 1400 was 21 March 2021. */
    private static final long FARVARDIN_1400 = daysFromCivil(2021, 3, 21);

    public int getPersianYear() {
        return persianDate()[0];
    }

    public int getPersianMonth() {
        return persianDate()[1];
    }

    public int getPersianDay() {
        return persianDate()[2];
    }

    /** Month 1-12; keeps the time of day. */
    public void setPersianDate(int year, int month, int day) {
        long epochDay = yearStart(year) + (month <= 6 ? (month - 1) * 31 : 186 + (month - 7) * 30) + day - 1;
        set(1970, JANUARY, 1);
        add(DAY_OF_MONTH, (int) epochDay);
    }

    /** The 33-year rule, which matches the calendar's leap years for 1178-1633. */
    public static boolean isPersianLeapYear(int year) {
        return (25 * year + 11) % 33 < 8;
    }

    private int[] persianDate() {
        long day = daysFromCivil(get(YEAR), get(MONTH) + 1, get(DAY_OF_MONTH));
        int year = 1400 + (int) Math.floor((day - FARVARDIN_1400) / 365.2422);
        while (yearStart(year) > day) year--;
        while (yearStart(year + 1) <= day) year++;
        int d = (int) (day - yearStart(year));
        return d < 186 ? new int[]{year, d / 31 + 1, d % 31 + 1} : new int[]{year, (d - 186) / 30 + 7, (d - 186) % 30 + 1};
    }

    /** Days since 1970-01-01 of 1 Farvardin of the year. */
    private static long yearStart(int year) {
        long start = FARVARDIN_1400;
        for (int y = 1400; y > year; ) start -= isPersianLeapYear(--y) ? 366 : 365;
        for (int y = 1400; y < year; y++) start += isPersianLeapYear(y) ? 366 : 365;
        return start;
    }

    /** Days since 1970-01-01 of a Gregorian date (year > 0, month 1-12). */
    private static long daysFromCivil(int year, int month, int day) {
        if (month <= 2) year--;
        int era = year / 400, yearOfEra = year - era * 400;
        int dayOfYear = (153 * (month + (month > 2 ? -3 : 9)) + 2) / 5 + day - 1;
        return era * 146097L + yearOfEra * 365 + yearOfEra / 4 - yearOfEra / 100 + dayOfYear - 719468;
    }
}
