/*
 * Runs the JMeter CSV log parser on the log file named by the first argument, with "STS" as its
 * only keyword, and prints any failure instead of rethrowing it.
 */
package com.teltatec.testing.performance.unittesting;

import com.teltatec.testing.performance.parsers.JMeterCSVLogParser;

import java.util.ArrayList;

public class TestJMeterLogParser {

	public static void main(String[] args) {
		
		ArrayList<String> includedKeywords = new ArrayList<String>(1);
		includedKeywords.add("STS");
		
		// Reading args[0] happens outside the try block, so running with no arguments ends with an
		// uncaught ArrayIndexOutOfBoundsException.
		JMeterCSVLogParser jMeterCSVLogParser = new JMeterCSVLogParser(args[0],
				includedKeywords);
		
		try {
			jMeterCSVLogParser.parse();
		} catch (Exception e) {
			System.out.println("ResultsReport: " + e.getClass().toString()
					+ " occured: " + e.getMessage());
		}
		
	}

}
