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
 * Regroups a PF log by transaction ID so that a transaction's events become adjacent lines for
 * later gap analysis.
 */
public class PFLog4JLogReorganizingParser extends CSVParser implements Log4JReorganizingParser
{
	/** the tid token*/
	private static final String TID = "tid:";
	
	/** the name of the tid ordered log file */
	private String m_orderedFileName = null;
	
	public PFLog4JLogReorganizingParser(String logDir, String logFile)
	{
		// Transaction IDs are in column 2 of the CSV
		m_columnOrdinals = new int[] {1};
		m_dataDelim = " ";
		m_headerDelim = " ";
		m_logFileName = logDir + File.separator + logFile;
		
		// the name writeOrderedLog writes: "server.log" gives "server.log_ordered"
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
			// Lines for one transaction stay in their input order, while the order of the groups
			// follows the map's iteration.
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
		String transactionID = getTransactionID(tokens);
		ArrayList<String> transactionEntries = m_parsedData.get(transactionID);
		if(transactionEntries == null)
		{
			m_parsedData.put(transactionID, new ArrayList<String>());
			transactionEntries = m_parsedData.get(transactionID);
		}
		
		String newLine = reformatLogLine(tokens);
		transactionEntries.add(newLine);
	}
	
	/**
	 * get the transaction id from the log entry
	 * @param tokens the tokens to interrogate
	 * @return the transaction id as a string
	 */
	private String getTransactionID(String[] tokens)
	{
		String tid = "";
		
		// The third token, without its "tid:" prefix, is taken as the ID. Short lines, and lines
		// whose third token lacks the prefix, all collect under the empty-string key.
		if(tokens.length > 2)
		{
			tid = tokens[2];
			if(tid.startsWith(TID))
			{
				tid = tid.substring(TID.length());
			}
			else
			{
				tid = "";
			}
		}

		return tid;
	}
	
	/**
	 * TODO: PingFederate uses log4j so probably better to use that for formatting
	 * convert log tokens back into a line, each token followed by a space
	 * @param tokens the tokens in this line
	 * @return a formatted log line
	 */
	private String reformatLogLine(String[] tokens)
	{
		// Every token gets a trailing space, including the last: ["a","b"] gives "a b ".
		StringBuilder concat = new StringBuilder();
		for(int i=0; i<tokens.length; i++)
		{
			concat.append(tokens[i]);
			concat.append(" ");
		}
		
		return concat.toString();
	}
}
