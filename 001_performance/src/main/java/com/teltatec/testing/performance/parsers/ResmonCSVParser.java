package com.teltatec.testing.performance.parsers;

import com.teltatec.testing.performance.error.rci.PNRResultsRCIException;
import com.teltatec.testing.performance.error.rci.RCI;

import java.util.ArrayList;

public class ResmonCSVParser extends CSVParser
{
	// Column Headings to be used in parsing output
	public static final String COL_S0U = "S0U";
	public static final String COL_S1U = "S1U";
	public static final String COL_EU = "EU"; // EdenUtilization
	public static final String COL_OU = "OU"; // Old Gen Utilization
	public static final String COL_PU = "PU"; // Perm Gen Utilization
	public static final String COL_YGC = "YGC"; // Young Gen Collections
	public static final String COL_YGCT = "YGCT"; // Young Gen Collection Time
	public static final String COL_FGC = "FGC"; // Full GC Collections
	public static final String COL_FGCT = "FGCT"; // Full GC Collection Time
	public static final String COL_GCT = "GCT";
	public static final String COL_TS = "Timestamp"; // When the data was collected
	public static final String COL_CPU = "CPU"; // Server CPU Utilization

	// Column ordinals for data to retrieve
	public static final int TS_ORDINAL = 0;
	public static final int S0U_ORDINAL = 3;
	public static final int S1U_ORDINAL = 4;
	public static final int EU_ORDINAL = 6;
	public static final int OU_ORDINAL = 8;
	public static int PU_ORDINAL = 12;
	public static int YGC_ORDINAL = 13;// Young Gen GC Collections
	public static int YGCT_ORDINAL = 14;// Young Gen GC Collection Time
	public static int FGC_ORDINAL = 15;// Full Gen GC Collections
	public static int FGCT_ORDINAL = 16;// Full GC Collection Time
	public static int GCT_ORDINAL = 19; // Total GC time
	public static int CPU_ORDINAL = 20;

	// all columns in CSV file.
	// Note that we need to share this between members and the member ctor
	private static final String[] m_allcolumns = new String[] { COL_TS, COL_S0U, COL_S1U, COL_EU, COL_OU, COL_PU, COL_YGC,
		COL_YGCT, COL_FGC, COL_FGCT, COL_GCT, COL_CPU };
	
	private static final String[] m_jstatcolumns = new String[] { COL_TS, COL_S0U, COL_S1U, COL_EU, COL_OU, COL_PU, 
		COL_YGC, COL_YGCT, COL_FGC, COL_FGCT, COL_GCT };

	public ResmonCSVParser(String logFilename) throws PNRResultsRCIException
	{
		// Whitespace-run delimiters let padded columns split as single separators.
		super(logFilename, m_allcolumns);

		setColumnHeadingDelimeter("\\s+");
		setDataDelimeter("\\s+");

		// Must run before m_columnOrdinals is built, because in the 19-column case it changes
		// GCT_ORDINAL to 17 and CPU_ORDINAL to 18.
		setColumnOrdinals();

		m_columnOrdinals = new int[] { TS_ORDINAL, S0U_ORDINAL, S1U_ORDINAL, EU_ORDINAL, OU_ORDINAL, PU_ORDINAL,
				YGC_ORDINAL, YGCT_ORDINAL, FGC_ORDINAL, FGCT_ORDINAL, GCT_ORDINAL, CPU_ORDINAL };

		m_hasColHeader = false;
	}
	
	/**
	 * Tab-separated jstat-only variant; the CPU column is left out, so there is no CPU data for
	 * getCPU.
	 */
	public ResmonCSVParser(String logFilename, boolean jstatDataOnly) throws PNRResultsRCIException
	{
		super(logFilename, m_jstatcolumns);

		setColumnHeadingDelimeter("\t");
		setDataDelimeter("\t");

		setColumnOrdinals();

		m_columnOrdinals = new int[] { TS_ORDINAL, S0U_ORDINAL, S1U_ORDINAL, EU_ORDINAL, OU_ORDINAL, PU_ORDINAL,
				YGC_ORDINAL, YGCT_ORDINAL, FGC_ORDINAL, FGCT_ORDINAL, GCT_ORDINAL };

		m_hasColHeader = false;
	}

	/**
	 * Determine if we're dealing with a resmon JSTAT log with the CPU column in it
	 * 
	 * @throws PNRResultsRCIException
	 */
	public void setColumnOrdinals() throws PNRResultsRCIException
	{
		// Opens the log only if the superclass has not already done so; any failure is reported as
		// RCI_026.
		if (!m_opened) {
			try {
				m_opened = openLog();
			} catch (Exception ex)
			{
				throw new PNRResultsRCIException(RCI.RCI_026, ex);
			}
		}
	
		// read the first line
		String nextLine = null;
		
		try {
			// Only the first line decides the layout, and reading it here advances m_buf.
			nextLine = m_buf.readLine();

			// for a Resmon report with the CPU column, there will be 21 columns,
			// while without,
			// there will be 19 columns
			// We will use the tokenizeData() method to split the string
			String[] tokens = tokenizeData(nextLine);

			// Any count other than 19, such as 20, is treated as the 21-column layout.
			if (tokens.length == 19) {
				// Adjust the expectedNumColumns to 19 instead
				this.expectedNumColumns = 19;
				this.GCT_ORDINAL = 17;
				this.CPU_ORDINAL = 18;
			} else 
			{
				// assume the count is 21; the ordinals are shared, so undo an earlier 19-column log
				this.expectedNumColumns = 21;
				this.GCT_ORDINAL = 19;
				this.CPU_ORDINAL = 20;
			}
		} catch (Exception ex) {
			throw new PNRResultsRCIException(RCI.RCI_026, ex);
		}
	}

	public ArrayList<String> getTimeStamps()
	{
		return m_parsedData.get(COL_TS);
	}

	public ArrayList<String> getEdenUtilization()
	{
		return m_parsedData.get(COL_EU);
	}

	public ArrayList<String> getSurvivor0Utilization()
	{
		return m_parsedData.get(COL_S0U);
	}

	public ArrayList<String> getSurvivor1Utilization()
	{
		return m_parsedData.get(COL_S1U);
	}

	public ArrayList<String> getOldGenUtilization()
	{
		return m_parsedData.get(COL_OU);
	}

	public ArrayList<String> getPermGenUtilization()
	{
		return m_parsedData.get(COL_PU);
	}

	public ArrayList<String> getYoungGenCollections()
	{
		return m_parsedData.get(COL_YGC);
	}

	public ArrayList<String> getYoungGenCollectionTime()
	{
		return m_parsedData.get(COL_YGCT);
	}

	public ArrayList<String> getFullGCCollections()
	{
		return m_parsedData.get(COL_FGC);
	}

	public ArrayList<String> getFullGCCollectionTime()
	{
		return m_parsedData.get(COL_FGCT);
	}

	public ArrayList<String> getCPU()
	{
		return m_parsedData.get(COL_CPU);
	}
}
