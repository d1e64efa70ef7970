package prisaro.artacomputer.com.childrenpark.utils;

public class NumberFormatHelper {
    /**
     * Swaps ASCII digits for Persian digits and leaves every other character as it is.
     */
    public static String toPersianNumber(String text) {
        StringBuilder builder = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            if (c >= '0' && c <= '9')
                builder.append((char) ('۰' + (c - '0')));
            else
                builder.append(c);
        }
        return builder.toString();
    }
}
