/*
 * Reads jstat garbage-collection output into one list of strings per name in m_columns, and each
 * getter returns one of those columns. The header line, which m_hasColHeader makes mandatory, maps
 * each name to its position without regard to case and fixes how many tokens a data row must have;
 * rows with any other count are dropped.
 */
package com.teltatec.testing.performance.parsers;

import java.util.ArrayList;

public class JStatGCCSVParser extends CSVParser {
	
	public static final String COL_S0U = "S0U";
	public static final String COL_S1U = "S1U";
	public static final String COL_EU = "EU";
	public static final String COL_OU = "OU";
	public static final String COL_PU = "PU";
	public static final String COL_YGC = "YGC";
	public static final String COL_YGCT = "YGCT";
	public static final String COL_FGC = "FGC";
	public static final String COL_FGCT = "FGCT";
	public static final String COL_GCT = "GCT";
	public static final String COL_TS = "Timestamp";
	private static final String[] m_columns = {COL_S0U,COL_S1U,COL_EU,
		                                       COL_OU,COL_PU,COL_YGC,
		                                       COL_YGCT,COL_FGC,COL_FGCT,
		                                       COL_GCT,COL_TS};

	
	
	public JStatGCCSVParser(String logFilename){
		super(logFilename, m_columns);
		// No delimiter is set here, so setDelimeters must be called before parse(), since
		// String.split fails on a null delimiter.
		m_hasColHeader = true;
	}
	
	/**
	 * Call only after parse(). A column gets a list only once a row is kept, so a header-only log
	 * gives null.
	 */
	public ArrayList<String> getTimeStamps(){
		return m_parsedData.get(COL_TS);
	}

	public ArrayList<String> getEdenUtilization(){
		return m_parsedData.get(COL_EU);
	}

	public ArrayList<String> getSurvivor0Utilization(){
		return m_parsedData.get(COL_S0U);
	}

	public ArrayList<String> getSurvivor1Utilization(){
		return m_parsedData.get(COL_S1U);
	}

	public ArrayList<String> getOldGenUtilization(){
		return m_parsedData.get(COL_OU);
	}

	public ArrayList<String> getPermGenUtilization(){
		return m_parsedData.get(COL_PU);
	}

	public ArrayList<String> getYoungGenCollections(){
		return m_parsedData.get(COL_YGC);
	}

	public ArrayList<String> getYoungGenCollectionTime(){
		return m_parsedData.get(COL_YGCT);
	}

	public ArrayList<String> getFullGCCollections(){
		return m_parsedData.get(COL_FGC);
	}

	public ArrayList<String> getFullGCCollectionTime(){
		return m_parsedData.get(COL_FGCT);
	}
}
