/*
 * Reports whether a string parses as a signed long; null, blank, decimal or overflowing input such
 * as "9223372036854775808" gives false.
 */
package app.rest;

public class NumericUtils {
    public static boolean isNumeric(String value) {
        try {
            Long.parseLong(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
