package com.teltatec.testing.performance.parsers;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Parses server logs and reports line numbers where the timestamp between 
 * consecutive log events for the same transaction id has a gap of at least
 * a millisecond threshold. At this time there is no smart logic to determine 
 * which gaps are 'good' and which are 'bad'
 * e.g.
 * 2016-09-08T09:48:14,602 INFO  (PF) [0KOP1] - SP adapter 'sp-adapter' looking up user with userKey 'user-1'
 * 2016-09-08 21:58:44,688 INFO  [PID:30357, TID:30479] &lt;<all>&gt; [SPSAMLP-104001] 2-way SSL enabled for Outbound SSO Protocol. 
 */
public class ServerLogTimestampGapFinder
{
	private static final String PF = "pf";
	private static final String PA = "pa";
	private static final String TID = "tid";
	private static final String ALL_FILES = "*";

	/**
	 * Static, so results collect across every file parsed in this JVM and are written to tids.log
	 * in one pass.
	 */
	private static HashMap<String, ArrayList<String>> idsByFile = new HashMap<>();
	
	/**
	 * Script entry point
	 * @param args command line args
	 */
	public static void main(String[] args)
	{
		// Arguments: product, log directory, then either a threshold, or a file name followed by a
		// threshold. For example "pf /logs server_ordered.log 250".
		String product = args[0];
		String logDir = args[1];
		String logFile = ALL_FILES;
		long threshold = 500; // default to 0.5 seconds
		
		if(args.length > 2)
		{
			try
			{
				// A non-numeric third argument is taken as the file name, and then args[3] must be
				// present.
				threshold = Integer.parseInt(args[2]);
			}
			catch(NumberFormatException nfe)
			{
				logFile = args[2];
				threshold = Long.parseLong(args[3]);
			}
		}
		
		ServerLogTimestampGapFinder finder = new ServerLogTimestampGapFinder();
		finder.findTimestampGaps(product, logDir, logFile, threshold);
		
		// be boring with the output
		try
		{
			// Each file name is followed by its reported line numbers, one per line.
			FileWriter results = new FileWriter(logDir + "/tids.log");
			BufferedWriter buff = new BufferedWriter(results);
			for(Map.Entry<String, ArrayList<String>> entry : idsByFile.entrySet())
			{
				buff.write(entry.getKey());
				buff.newLine();
				ArrayList<String> tids = entry.getValue();
				for(int i=0; i<tids.size(); i++)
				{
					buff.write(tids.get(i));
					buff.newLine();
				}
			}
			
			buff.close();
			results.close();
		}
		catch(Exception e)
		{
			System.out.println(e.getMessage());
		}
	}

	/**
	 * find log entries over a threshold
	 * @param product which product - pf or pa
	 * @param logDir directory of the logs
	 * @param logFile the name of the log file, or '*' for all
	 * @param threshold the amount of time between log file events over which to report the line
	 */
	public void findTimestampGaps(String product, String logDir, String logFile, long threshold)
	{
		String[] logs = getLogs(product, logDir, logFile);
		
		for(int i=0; i<logs.length; i++)
		{
			String log = logs[i];

			try
			{
				parse(product, logDir, log, threshold);
			}
			catch(Exception e)
			{
				// A failing file is logged and skipped; because idsByFile is only filled after a
				// successful parse, no partial results are kept for it.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Get the logs to check
	 * @param product one of pa of pf
	 * @param logDir location on disk
	 * @param logFile the name of the log file, or '*' for all ordered logs in the directory
	 * @return the array of files to check
	 */
	private String[] getLogs(String product, String logDir, String logFile)
	{
		String[] logFiles;
		if(logFile.equals(ALL_FILES))
		{
			logFiles = getServerLogFileNames(logDir);
		}
		else
		{
			logFiles = new String[1];
			logFiles[0] = logFile;
		}
		
		return logFiles;
	}
	
	/**
	 * Get the list of ordered log files to process
	 * @param logDir the directory to look for logs in
	 * @return an array of file names
	 */
	private String[] getServerLogFileNames(String logDir)
	{
		OrderedLogFilter filter = new OrderedLogFilter();
		File dir = new File(logDir);
		return dir.list(filter);
	}
	
	/**
	 * Parse the passed log
	 * @param product pa or pf
	 * @param logDir the log directory
	 * @param fileName the name of the log file
	 * @param threshold the max time between events over which to report the line
	 * @throws Exception if anything goes wrong
	 */
	public void parse(String product, String logDir, String fileName, long threshold) throws Exception
	{
		// Compares only adjacent lines that share an ID, so the input should already be grouped by
		// transaction, as the ordered logs are.
		ArrayList<String> lines = new ArrayList<>();
				
		// the reader is closed also when a line fails to parse
		try (FileReader logFile = new FileReader(logDir + "/" + fileName);
				BufferedReader buff = new BufferedReader(logFile))
		{
			String thisLine = buff.readLine();
			String nextLine = buff.readLine();
			// The reported number is the 1-based line of the later line in each pair: comparing
			// lines 1 and 2 reports "2".
			int line = 2;
			
			// A file with fewer than two lines reports nothing but still records an empty list.
			while(nextLine != null)
			{
				String[] thisLineTokens = tokenizeData(thisLine);
				String thisTID = getTransactionID(product, thisLineTokens);
				
				if(thisTID != null)
				{
					String[] nextLineTokens = tokenizeData(nextLine);
					String nextTID = getTransactionID(product, nextLineTokens);

					if(nextTID != null && nextTID.equals(thisTID))
					{
						long diff = compareTimeStamps(product, thisLine, nextLine);
						// The threshold is inclusive, and a negative gap, where time goes
						// backwards, is never reported.
						if(diff >= threshold)
						{
							lines.add(String.valueOf(line));
						}
					}
				}
				
				thisLine = nextLine;
				nextLine = buff.readLine();
				line++;
			}

			idsByFile.put(fileName, lines);
		}
		catch(Exception e)
		{
			throw e;
		}
	}

	/**
	 * get the transaction id for  the line based on the product
	 * @param product which product
	 * @param tokens the tokens in the line already split by 'space'
	 * @return the tid, or null if no tid in the line
	 */
	private String getTransactionID(String product, String[] tokens)
	{
		if(product.equalsIgnoreCase(PA))
		{
			return getPATransactionID(tokens);
		}
		else
		{
			return getPFTransactionID(tokens);
		}
	}
	
	/**
	 * simple tokenisation return just the parts between 'space'
	 * @param line the line to split
	 * @return the parts of the line
	 */
	private String[] tokenizeData(String line)
	{
	   return line.split(" ");
	}

	/**
	 * get PA transaction id
	 * @param tokens from the log line split by spaces
	 * @return null if it is wrong
	 */
	private String getPATransactionID(String[] tokens)
	{
		try
		{
			String tid = null;
			// The third token counts as a PA ID only when it is bracketed, for example "[0KOP1]".
			// Lines with too few tokens give null.
			if(tokens[2].startsWith("[") && tokens[2].endsWith("]"))
			{
				tid = tokens[2];
			}
			return tid;
		}
		catch(ArrayIndexOutOfBoundsException e)
		{
			return null;
		}
	}
	
	/**
	 * get PF transaction id
	 * @param tokens from the log line split by spaces
	 * @return null if it is wrong
	 */
	private String getPFTransactionID(String[] tokens)
	{
		try
		{
			String tid = null;
			// The prefix match is case-sensitive.
			if(tokens[2].startsWith(TID))
			{
				tid = tokens[2];
			}
			return tid;
		}
		catch(ArrayIndexOutOfBoundsException e)
		{
			return null;
		}
	}
	
	/**
	 * compare timestamps on different entries in the log
	 * @param product which product
	 * @param thisLine this line in the file
	 * @param nextLine the next line in the file
	 * @return the difference in millis between this line and the second
	 * @throws Exception 
	 */
	private long compareTimeStamps(String product, String thisLine, String nextLine) throws Exception
	{
		String[] thisLineTokens = tokenizeData(thisLine);
		String[] nextLineTokens = tokenizeData(nextLine);
		
		// PA timestamps are one token with a 'T'. PF timestamps span two tokens, date and time,
		// which are rejoined. From 09:48:14,602 to 09:48:15,102 the gap is 500, which meets the
		// default threshold.
		if(product.equalsIgnoreCase(PA))
		{
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss,SSS");
			Date date1 = format.parse(thisLineTokens[0]);
			Date date2 = format.parse(nextLineTokens[0]);
			return date2.getTime() - date1.getTime();
		}
		// PF
		else
		{
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS");
			Date date1 = format.parse(thisLineTokens[0] + " " + thisLineTokens[1]);
			Date date2 = format.parse(nextLineTokens[0] + " " + nextLineTokens[1]);
			return date2.getTime() - date1.getTime();
		}
	}
}
