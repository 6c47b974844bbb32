/* Stand-in for the host application's API: only what the plug-in calls, written from its callers. */
package org.jkiss.dbeaver.model;

import java.math.BigDecimal;
import java.text.ParseException;

import org.jkiss.dbeaver.model.data.DBDDataFormatter;
import org.jkiss.dbeaver.model.data.DBDDisplayFormat;
import org.jkiss.dbeaver.model.exec.DBCException;

public class DBValueFormatting {

    public static final String NULL_DISPLAY_TEXT = "[NULL]";

    /**
     * Null is shown as [NULL] in the UI and as empty text when edited or copied natively.
     */
    public static String getDefaultValueDisplayString(Object value, DBDDisplayFormat format) {
        if (value == null) {
            return format == DBDDisplayFormat.UI ? NULL_DISPLAY_TEXT : "";
        }
        return value.toString();
    }

    public static String convertNumberToNativeString(Number value, boolean scientificNotation) {
        if (value instanceof BigDecimal) {
            return scientificNotation ? value.toString() : ((BigDecimal) value).toPlainString();
        }
        if (value instanceof Double || value instanceof Float) {
            String text = value.toString();
            if (scientificNotation || Double.isNaN(value.doubleValue()) || Double.isInfinite(value.doubleValue())) {
                return text;
            }
            return new BigDecimal(text).toPlainString();
        }
        return value.toString();
    }

    /**
     * Parses through the formatter, then as a plain decimal. Text that is no number gives null, or
     * an error when the value is validated.
     */
    public static Number convertStringToNumber(String text, Class<? extends Number> hintType, DBDDataFormatter formatter, boolean validateValue) throws DBCException {
        if (text == null || text.isBlank()) {
            return null;
        }
        try {
            Object value = formatter.parseValue(text, hintType);
            if (value instanceof Number) {
                return (Number) value;
            }
        } catch (ParseException e) {
            // Try a plain number below
        }
        try {
            return Double.valueOf(text.trim());
        } catch (NumberFormatException e) {
            if (validateValue) {
                throw new DBCException("Bad numeric value '" + text + "'", e);
            }
            return null;
        }
    }
}
