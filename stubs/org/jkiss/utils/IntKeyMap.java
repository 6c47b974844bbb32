/* Stand-in for the host application's API: only what the plug-in calls, written from its callers. */
package org.jkiss.utils;

import java.util.HashMap;

/**
 * Map keyed by int.
 */
public class IntKeyMap<VALUE> extends HashMap<Integer, VALUE> {
}
