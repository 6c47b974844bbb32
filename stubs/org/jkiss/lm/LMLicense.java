/* Stand-in for the host application's API: only what the plug-in calls, written from its callers. */
package org.jkiss.lm;

/**
 * A product licence. The stand-in licence manager never gives one.
 */
public class LMLicense {
}
