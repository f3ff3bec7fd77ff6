/*
 * Accepts only names ending in "_ordered", such as "app.log_ordered"; "x_ordered.log" is rejected.
 */
package com.teltatec.testing.performance.parsers;

import java.io.File;
import java.io.FilenameFilter;

public class OrderedLogFilter implements FilenameFilter {
	private static final String ordered = "_ordered";
	
	public boolean accept(File dir, String name) {
		boolean endsWith = name.endsWith(ordered);
	    return endsWith;
	}
}
