/* Stand-in for the host application's API: only what the plug-in calls, written from its callers. */
package org.jkiss.code;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@Retention(RetentionPolicy.CLASS)
public @interface NotNull {
}
