/*
 * Accepts only file names beginning with the base name and, when date filtering is on, also
 * containing today's date as yyMMdd, so a directory listing keeps just matching logs.
 */
package com.teltatec.testing.performance.parsers;

import java.io.File;
import java.io.FilenameFilter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PerfLogFilter implements FilenameFilter
{
	String m_baseName = null;
	boolean m_includeDate = false;
	
	public PerfLogFilter(String baseName, boolean includeDate)
	{
		m_baseName = baseName;
		m_includeDate = includeDate;
	}
	
	@Override
	public boolean accept(File dir, String name)
	{
		boolean startsWith = name.startsWith(m_baseName);
		if(m_includeDate)
		{
			// Today's date is formatted anew on each call, so names checked on either side of
			// midnight are tested against different days.
			DateFormat fmt = new SimpleDateFormat("yyMMdd");
			boolean includeDate = name.contains(fmt.format(new Date()));
			return startsWith && includeDate;
		}
		
		return startsWith;
	}
}
