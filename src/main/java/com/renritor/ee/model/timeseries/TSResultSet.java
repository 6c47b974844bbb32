/*
 * Declares an empty interface with no methods, usable only as a type marker.
 */
package com.renritor.ee.model.timeseries;

public interface TSResultSet {
}
