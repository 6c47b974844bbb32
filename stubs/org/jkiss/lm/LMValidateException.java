/* Stand-in for the host application's API: only what the plug-in calls, written from its callers. */
package org.jkiss.lm;

public class LMValidateException extends Exception {

    public LMValidateException(String message) {
        super(message);
    }
}
