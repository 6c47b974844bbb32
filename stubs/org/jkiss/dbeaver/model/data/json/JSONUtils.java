/* Stand-in for the host application's API: only what the plug-in calls, written from its callers. */
package org.jkiss.dbeaver.model.data.json;

import java.time.format.DateTimeFormatter;
import java.util.Date;

public class JSONUtils {

    /**
     * ISO-8601 in UTC, e.g. 2024-05-01T10:15:30Z.
     */
    public static String formatISODate(Date date) {
        return DateTimeFormatter.ISO_INSTANT.format(date.toInstant());
    }
}
