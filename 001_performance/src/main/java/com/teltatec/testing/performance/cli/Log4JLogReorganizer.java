/*
 * Command-line tool that reorders Log4J log files for one of two products. main reads the product,
 * the directory and an optional file name from the arguments. createReorderedLog gets the file
 * list from getLogs and hands each file to a PA parser when the product is "pa" in any case, or to
 * a PF parser for any other value. With no file argument, "*" makes getLogs list the directory
 * through a PerfLogFilter built on the product's base file name. A failure on one file prints its
 * stack trace, and the loop moves on to the next file.
 */
package com.teltatec.testing.performance.cli;

import com.teltatec.testing.performance.parsers.Log4JReorganizingParser;
import com.teltatec.testing.performance.parsers.PALog4JLogReorganizingParser;
import com.teltatec.testing.performance.parsers.PFLog4JLogReorganizingParser;
import com.teltatec.testing.performance.parsers.PerfLogFilter;

import java.io.File;

public class Log4JLogReorganizer
{
    private static final String PF = "pf";
    private static final String PA = "pa";
    private static final String PA_LOG_BASE_FILENAME = "pingaccess.log";
    private static final String PF_LOG_BASE_FILENAME = "server.log";
    private static final String ALL_FILES = "*";

    public static void main(final String args[])
    {
        // args[0] and args[1] must be present; with fewer than two arguments this throws
        // ArrayIndexOutOfBoundsException.
        final String product = args[0];
        final String logDir = args[1];
        String logFile = ALL_FILES;

        if (args.length > 2)
        {
            logFile = args[2];
        }

        final Log4JLogReorganizer reorganizer = new Log4JLogReorganizer();
        reorganizer.createReorderedLog(product, logDir, logFile);
    }

    public void createReorderedLog(final String product, final String logDir, final String logFile)
    {
        final String[] logs = this.getLogs(product, logDir, logFile);

        for (int i = 0; i < logs.length; i++)
        {
            Log4JReorganizingParser reorder;
            
            if (product.equalsIgnoreCase(PA))
            {
                // The parser gets the directory and file name in its constructor and again in
                // createReorderedLog below.
                reorder = new PALog4JLogReorganizingParser(logDir, logs[i]);                
            }
            else
            {
                reorder = new PFLog4JLogReorganizingParser(logDir, logs[i]);
            }
            try
            {                
                 reorder.createReorderedLog(logDir, logs[i]);
            } catch (final Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * The base name switches to the PA one only in the "*" case; a named file comes back as a
     * one-element array whatever the product.
     */
    private String[] getLogs(final String product, final String logDir, final String logFile)
    {
        String logBaseFileName = PF_LOG_BASE_FILENAME;
        String[] logFiles;
        if (logFile.equals(ALL_FILES))
        {
            if (product.equalsIgnoreCase(PA))
            {
                logBaseFileName = PA_LOG_BASE_FILENAME;
            }
            logFiles = getServerLogFileNames(logBaseFileName, logDir);
        } else
        {
            logFiles = new String[1];
            logFiles[0] = logFile;
        }

        return logFiles;
    }

    private String[] getServerLogFileNames(final String logBaseFileName, final String logDir)
    {
        final PerfLogFilter filter = new PerfLogFilter(logBaseFileName, false);
        final File perfLogDir = new File(logDir);
        // Only bare names are returned, not paths, which is why each parser is also given logDir.
        return perfLogDir.list(filter);
     }
}
