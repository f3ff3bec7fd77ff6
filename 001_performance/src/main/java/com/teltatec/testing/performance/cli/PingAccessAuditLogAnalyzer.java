/*
 * Command-line tool that passes a directory to PAAuditLogParserUtil.parseAuditLog, with either the
 * named file or "*" when the second argument is absent.
 */
package com.teltatec.testing.performance.cli;

import com.teltatec.testing.performance.error.rci.PNRResultsRCIException;
import com.teltatec.testing.performance.parsers.util.PAAuditLogParserUtil;

public class PingAccessAuditLogAnalyzer
{
    private static final String ALL_FILES = "*";

    public static void main(final String args[])
    {
        final String logDir = args[0];
        String logFile = ALL_FILES;

        if (args.length > 1)
        {
            logFile = args[1];
        }

        final PingAccessAuditLogAnalyzer analyzer = new PingAccessAuditLogAnalyzer();
        analyzer.generateReport(logDir, logFile);
    }

    public void generateReport(final String logDir, final String auditLog)
    {
        try
        {
            final PAAuditLogParserUtil persistence = new PAAuditLogParserUtil();

            persistence.parseAuditLog(logDir, auditLog);
        } catch (final PNRResultsRCIException e)
        {
            e.printStackTrace();
        }
    }
}
