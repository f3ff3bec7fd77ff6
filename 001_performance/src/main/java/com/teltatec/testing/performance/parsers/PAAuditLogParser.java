package com.teltatec.testing.performance.parsers;

import java.util.ArrayList;

/**
 * Class that loads the PA audit log and extracts selected pipe separated columns.
 * Format is transaction oriented, not event oriented.
 *
 */
public class PAAuditLogParser extends CSVParser
{
	// Column Headings to be used in parsing output
	public static final String COL_DATE = "DATE";
	/**
	 * Each column name pairs by array index with the ordinal in the same position, so both arrays
	 * must be kept in step.
	 */
	public static final String COL_EXCID = "EXCID";
	public static final String COL_RTMS = "RTMS";
	public static final String COL_PRTMS = "PRTMS";
	public static final String COL_UIRTMS = "UIRTMS";
	public static final String COL_RESRC = "RESRC";
	public static final String COL_RURI = "RURI";
	public static final String COL_CODE = "CODE";
	public static final String COL_FRT = "FRT";
	public static final String COL_FRN = "FRN";
	// Column ordinals for data to retrieve
	public static final int DATE_ORDINAL = 0;
	public static final int EXCID_ORDINAL = 1;
	public static final int RTMS_ORDINAL = 3;
	public static final int PRTMS_ORDINAL = 4;
	public static final int UIRTMS_ORDINAL = 5;
	public static final int RESRC_ORDINAL = 6;
	public static final int RURI_ORDINAL = 11;
	public static final int CODE_ORDINAL = 12;
	public static final int FRT_ORDINAL = 13;
	public static final int FRN_ORDINAL = 14;
	// for data translation
	private static final String CALLBACK_URI = "/pa/oidc/cb";
	
	public PAAuditLogParser(String fileName)
	{
		super(fileName);
		m_hasColHeader = false;
		// TODO: make configurable
		m_columnNames = new String[] {COL_DATE, COL_EXCID, COL_RTMS, COL_PRTMS, COL_UIRTMS, COL_RESRC, COL_RURI, 
				COL_CODE, COL_FRT, COL_FRN};
		m_columnOrdinals = new int[] {DATE_ORDINAL, EXCID_ORDINAL, RTMS_ORDINAL, PRTMS_ORDINAL, UIRTMS_ORDINAL, RESRC_ORDINAL, RURI_ORDINAL, 
				CODE_ORDINAL, FRT_ORDINAL, FRN_ORDINAL};
		
		// Pipe-separated audit lines; split takes a regular expression, so the pipe is escaped.
		setDelimeters("\\|");
	}
	
	@Override
	protected int isLineExpectedFormat(String[] tokens)
	{
		// audit logs have no header to count columns from, so every line reaches populateValues
		return 0;
	}
	
	@Override
	protected void populateValues(String[] tokens)
	{
		// A line with fewer tokens than the largest ordinal throws ArrayIndexOutOfBoundsException
		// here.
		for(int i=0; i<m_columnOrdinals.length; i++) 
		{
			String colName = m_columnNames[i]; 
			ArrayList<String> colVals = m_parsedData.get(colName);
			// Lists are created lazily on the first row, so every getter returns null until at
			// least one line has been parsed.
			if(colVals == null)
			{
				m_parsedData.put(colName, new ArrayList<String>());
				colVals = m_parsedData.get(colName);
			}
			
			String value = tokens[m_columnOrdinals[i]];
			colVals.add(processData(value));
		}
	}
	
	/**
	 * Any value ending in " ms" is treated as a duration: " 12 ms" becomes "12". Any value
	 * containing the callback path, for example with a query string, becomes just the bare path so
	 * those requests group together.
	 */
	private String processData(String value)
	{
		String noLeadingSpace = stripLeadingSpace(value);
		if(noLeadingSpace.endsWith(" ms"))
		{
			return stripMS(noLeadingSpace);
		}
		else if(noLeadingSpace.contains(CALLBACK_URI))
		{
			return CALLBACK_URI;
		}
		else
		{
			return noLeadingSpace;
		}
	}
	
	private String stripMS(String data)
	{
		return data.replace(" ms", "");
	}
	
	/**
	 * Only one leading space is removed; "  5" becomes " 5".
	 */
	private String stripLeadingSpace(String value)
	{
		if(value.startsWith(" "))
		{
			return value.substring(1);
		}
		
		return value;
	}
	
	public ArrayList<String> getTimestamps()
	{
		return m_parsedData.get(COL_DATE);
	}
	
	public ArrayList<String> getExchangeIDs()
	{
		return m_parsedData.get(COL_EXCID);
	}
	
	public ArrayList<String> getRoundTripTimes()
	{
		return m_parsedData.get(COL_RTMS);
	}
	
	public ArrayList<String> getProxyRoundTripTimes()
	{
		return m_parsedData.get(COL_PRTMS);
	}
	
	public ArrayList<String> getUserInfoRoundTripTimes()
	{
		return m_parsedData.get(COL_UIRTMS);
	}
	
	public ArrayList<String> getResources()
	{
		return m_parsedData.get(COL_RESRC);
	}
	
	public ArrayList<String> getRequestedURIs()
	{
		return m_parsedData.get(COL_RURI);
	}
	
	public ArrayList<String> getResponseCodes()
	{
		return m_parsedData.get(COL_CODE);
	}
	
	public ArrayList<String> getFailedRuleTypes()
	{
		return m_parsedData.get(COL_FRT);
	}
	
	public ArrayList<String> getFailedRuleNames()
	{
		return m_parsedData.get(COL_FRN);
	}
}
