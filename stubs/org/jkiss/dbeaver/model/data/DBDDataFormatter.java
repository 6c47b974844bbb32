/* Stand-in for the host application's API: only what the plug-in calls, written from its callers. */
package org.jkiss.dbeaver.model.data;

import java.text.ParseException;

public interface DBDDataFormatter {

    String TYPE_NAME_NUMBER = "number";
    String TYPE_NAME_TIMESTAMP = "timestamp";

    String formatValue(Object value);

    Object parseValue(String value, Class<?> typeHint) throws ParseException;
}
