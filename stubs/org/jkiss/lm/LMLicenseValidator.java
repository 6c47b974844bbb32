/* Stand-in for the host application's API: only what the plug-in calls, written from its callers. */
package org.jkiss.lm;

/**
 * Handed to the licence manager to validate the licences it reads.
 */
public interface LMLicenseValidator {
}
