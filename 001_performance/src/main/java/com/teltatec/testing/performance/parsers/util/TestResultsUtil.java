/*
 * Turns a JMeter CSV log into summary TestResult rows through JMeterCSVLogParser. One overload
 * builds the parser from a directory and file name, then hands it to the parser overload, which
 * yields a single "Transaction" row from the combined stats. getKeywordStatistics yields one row
 * per keyword from the same kind of parser. Each method that takes a parser calls parse before
 * reading stats and reports any parse failure as a PNRResultsRCIException with RCI_003.
 */
package com.teltatec.testing.performance.parsers.util;

import com.teltatec.testing.performance.data.KeywordStats;
import com.teltatec.testing.performance.data.SSOTransactionStats;
import com.teltatec.testing.performance.data.TestResult;
import com.teltatec.testing.performance.data.TestResults;
import com.teltatec.testing.performance.error.rci.PNRResultsRCIException;
import com.teltatec.testing.performance.error.rci.RCI;
import com.teltatec.testing.performance.parsers.JMeterCSVLogParser;

import java.io.File;
import java.util.ArrayList;

public class TestResultsUtil {

    /**
     * The keywords go only to the parser constructor; this overload returns just the combined
     * transaction row, not per-keyword rows.
     */
    public static TestResult getTransactionStatistics(String jMeterLog, String logDir, ArrayList<String> keywords) throws PNRResultsRCIException {
        TestResult result = null;
        JMeterCSVLogParser parser = new JMeterCSVLogParser(logDir + File.separator + jMeterLog, keywords);

        try {
            result = getTransactionStatistics(parser);
        }
        catch (PNRResultsRCIException pnrex) {
            // The caught exception already carries RCI_003; it is wrapped again so the message
            // names the full log path, logDir plus separator plus jMeterLog.
            throw new PNRResultsRCIException(RCI.RCI_003, pnrex, " Exception Parsing: " + logDir + File.separator + jMeterLog);
        }

        return result;
    }

    public static TestResult getTransactionStatistics(JMeterCSVLogParser parser) throws PNRResultsRCIException {
        //Parse results file
        try {
            // A parser parses its file once; a later call returns at once.
            parser.parse();
        }
        catch (Exception ex) {
            throw new PNRResultsRCIException(RCI.RCI_003, ex);
        }

        //Out put averages
        SSOTransactionStats transactions = parser.getTransactionStats(false);

        // metric, users, through, min, max, mean, 90%line, stddev, error
        TestResult result = new TestResult("Transaction", transactions.getUserCount(), transactions.getThroughput(), transactions.getMinResponseTime(), transactions.getMaxResponseTime(),
                transactions.getAvgResponseTime(), transactions.get90thResponseTime(), transactions.getStdDevResponseTime(), parser.getFailedPercentage());

        return result;
    }

    public static TestResults getKeywordStatistics(JMeterCSVLogParser parser, ArrayList<String> keywords) throws PNRResultsRCIException {
        TestResult result;

        //Parse results file
        try {
            parser.parse();
        }
        catch (Exception ex) {
            throw new PNRResultsRCIException(RCI.RCI_003, ex);
        }

        //Gather results
        TestResults keywordResults = new TestResults();
        // An empty keyword list skips the loop and returns an empty TestResults.
        for (String keyword : keywords) {
            // Both the stats and the failed percentage are taken per keyword here, unlike the
            // overall percentage used for the transaction row.
            KeywordStats transactions = parser.getKeywordStats(keyword);

            // metric, users, through, min, max, mean, 90%line, stddev, error
            result = new TestResult(keyword, transactions.getUserCount(), transactions.getThroughput(), transactions.getMinResponseTime(), transactions.getMaxResponseTime(),
                    transactions.getAvgResponseTime(), transactions.get90thResponseTime(), transactions.getStdDevResponseTime(), parser.getFailedPercentage(keyword));

            keywordResults.addResults(result);
        }

        return keywordResults;
    }

}
