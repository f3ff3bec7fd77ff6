package com.teltatec.testing.performance.parsers;

import com.teltatec.testing.performance.error.rci.PNRResultsRCIException;
import com.teltatec.testing.performance.error.rci.RCI;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

/**
 * Regroups a PA log so that all lines for one exchange ID sit together, keeping their original
 * order within each group.
 */
public class PALog4JLogReorganizingParser extends CSVParser implements Log4JReorganizingParser
{
	private String m_orderedFileName = null;
	
	public PALog4JLogReorganizingParser(String logDir, String logFile)
	{
		// Transaction IDs are in column 2 of the CSV
		m_columnOrdinals = new int[] {1};
		m_dataDelim = " ";
		m_headerDelim = " ";
		m_logFileName = logDir + File.separator + logFile;
		// the name writeOrderedLog writes: "pa.audit.log" gives "pa.audit.log_ordered"
		m_orderedFileName = logDir + File.separator + logFile + "_ordered";
	}
	
	public String getOrderedFileName()
	{
		return m_orderedFileName;
	}

	public void createReorderedLog(String logDir, String logFile) throws Exception 
	{
		parse();
		writeOrderedLog(logDir, logFile);
	}
	
	public void writeOrderedLog(String logDir, String logFile) throws Exception
	{
		try
		{
			// Output goes to logFile + "_ordered", the name getOrderedFileName reports.
			File file = new File(logDir + File.separator + logFile + "_ordered");
			String lineSep = System.getProperty("line.separator");
			
			if (file.exists()) 
			{
				file.delete();
			}
	 
			file.createNewFile();
	 
			FileWriter fw = new FileWriter(file.getAbsoluteFile());
			BufferedWriter bw = new BufferedWriter(fw);
			// Groups are written in the map's iteration order, but the lines within one ID keep
			// their input order because they are only ever appended.
			for(Map.Entry<String, ArrayList<String>> entry : m_parsedData.entrySet())
			{
				ArrayList<String> lines = entry.getValue();
				for(String line : lines)
				{
					bw.write(line);
					bw.write(lineSep);
				}
			}
			
			bw.close();
		}
		catch(IOException e)
		{
			throw new PNRResultsRCIException(RCI.RCI_025, e);
		}
	}
	
	@Override
	protected int isLineExpectedFormat(String[] tokens)
	{
		// not a good method to throw away unreadable log lines
		// so just throw all of these in with whatever tid they might have
		// and throw the non-formatted ones away in post processing
		return 0;
	}

	@Override
	protected void populateValues(String[] tokens) 
	{
		String exchangeID = getExchangeID(tokens);
		ArrayList<String> exchangeEntries = m_parsedData.get(exchangeID);
		if(exchangeEntries == null)
		{
			m_parsedData.put(exchangeID, new ArrayList<String>());
			exchangeEntries = m_parsedData.get(exchangeID);
		}
		
		String newLine = reformatLogLine(tokens);
		exchangeEntries.add(newLine);
	}
	
	/**
	 * Lines with two or fewer tokens all share the empty-string key and end up written together as
	 * one group.
	 */
	private String getExchangeID(String[] tokens)
	{
		// TODO: convert to log4j rather than using the flatFile(DataSpecBased) approach
		if(tokens.length > 2)
		{
			return tokens[2];
		}
		
		return "";
	}
	
	/**
	 * Tokens are rejoined with spaces and no trailing space: ["a","b","c"] gives "a b c".
	 */
	private String reformatLogLine(String[] tokens)
	{
		StringBuilder concat = new StringBuilder();
		for(int i=0; i<tokens.length; i++)
		{
			concat.append(tokens[i]);
			
			if(i<(tokens.length-1))
			{
				concat.append(" ");
			}
		}
		
		return concat.toString();
	}
}
