package com.teltatec.testing.performance.parsers;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * Reads a delimited log into one list of strings per selected column, keyed by column name. The
 * delimiters must be set before parse(): the header is split with m_headerDelim and data lines with
 * m_dataDelim.
 */
public class CSVParser {
    // log file handle/control variables
    BufferedReader m_buf = null;
    /**
     * Sole column name given by the constructors that take no column list.
     */
    static protected final String ALL_COLUMNS = "all";
    protected String[] m_columnNames = null;
    protected int[] m_columnOrdinals = null;
    protected String m_logFileName = null;
    protected String m_columnHeadings = null;
    // whether or not the log file has a column header
    protected boolean m_hasColHeader = false;
    // delimiter used to tokenize column names/headings
    protected String m_headerDelim = null;
    // delimiter used to tokenize data values
    protected String m_dataDelim = null;
    /*
     * default is not opened -- change to true if opened by parse process --
     * parse process will set to false once file is closed (expect parse
     * process to close)
     */
    boolean m_opened = false;
    boolean m_doneReading = false;
    Object m_monitor = new Object();

    /*
     * HashMap of parsed data keyed by column name. The values are the column
     * values in the order in which they were read.
     */
    protected HashMap<String, ArrayList<String>> m_parsedData = null;

    /**
     * Stays -1 until isColumnHeader accepts a line. While it is -1, isLineExpectedFormat never
     * returns 0.
     */
    protected int expectedNumColumns = -1;

    /**
     * m_columnOrdinals is left null here, so it must be assigned before parse() sizes the result
     * map from it.
     */
    public CSVParser() {
        m_logFileName = "results.csv";
        m_columnNames = new String[1];
        m_columnNames[0] = ALL_COLUMNS;
    }

    public CSVParser(String fileName) {
        m_logFileName = fileName;
        m_columnNames = new String[1];
        m_columnNames[0] = ALL_COLUMNS;
    }

    // the delimiter splits both the header and the data
    public CSVParser(String fileName, String delimitor) {
        m_logFileName = fileName;
        m_columnNames = new String[1];
        m_columnNames[0] = ALL_COLUMNS;
        setDelimeters(delimitor);
    }

    /**
     * Ordinals start as all zeros and are filled from the header line. A name missing from the
     * header keeps ordinal 0, the first column.
     */
    public CSVParser(String fileName, String[] columnNames) {
        m_logFileName = fileName;
        m_columnNames = columnNames;
        m_columnOrdinals = new int[columnNames.length];
    }

    /**
     * Each column is named, and keyed in the parsed data, by its ordinal: ordinal 3 gives "3".
     */
    public CSVParser(String fileName, int[] columnOrdinals) {
        m_logFileName = fileName;
        m_columnOrdinals = columnOrdinals;
        m_columnNames = new String[columnOrdinals.length];
        for (int i = 0; i < columnOrdinals.length; i++) {
            m_columnNames[i] = String.valueOf(columnOrdinals[i]);
        }
    }

    public void setColumnHeadingDelimeter(String delim) {
        m_headerDelim = delim;
    }

    public void setDataDelimeter(String delim) {
        m_dataDelim = delim;
    }

    /**
     * Sets both delimiters to the same value.
     */
    public void setDelimeters(String delim) {
        m_headerDelim = delim;
        m_dataDelim = delim;
    }

    public void setHasColumnHeader(boolean hasColHeader) {
        m_hasColHeader = hasColHeader;
    }

    public HashMap<String, ArrayList<String>> getParsedData() {
        return m_parsedData;
    }

    /**
     * Returns false when no character is ready yet, for example on an empty file. m_buf is
     * assigned either way.
     */
    public boolean openLog() throws Exception {
        FileReader logFile = new FileReader(m_logFileName);
        m_buf = new BufferedReader(logFile);
        if (!m_buf.ready()) {
            return false;
        }

        return true;
    }

    /**
     * Closes the reader that openLog opened, also when it found no data. Clearing both fields lets
     * a later parse() reopen the file.
     */
    public void closeLog() throws Exception {
        if (m_buf != null) {
            m_buf.close();
            // reset for reuse
            m_opened = false;
            m_buf = null;
        }
    }

    public void parse() throws Exception {
        try {
            if (!m_opened)
            // should only set to true at this point
            {
                // Records whether openLog found data.
                m_opened = openLog();
            }

            String nextLine = m_buf.readLine();
            // we currently don't enforce column header being present or being
            // consistent
            // an empty log has no first line
            if (nextLine != null && isColumnHeader(nextLine)) {
                // The line counts as a header when the log has one and its first token is not all
                // digits. Its tokens fix the column positions, and data starts at the next line;
                // otherwise the first line is data.
                getColumnOrdinals(nextLine);
                // get next line!
                nextLine = m_buf.readLine();
            }

            // One map entry per selected column, with load factor .9.
            m_parsedData = new HashMap<String, ArrayList<String>>(m_columnOrdinals.length, .9f);
            String[] tokens;

            while (nextLine != null) {
                // tokenize based on delimeter
                tokens = tokenizeData(nextLine);
                // only lines with the expected number of tokens are kept
                if (isLineExpectedFormat(tokens) == 0) {
                    // Only lines whose token count equals the header's reach populateValues.
                    populateValues(tokens);
                }

                nextLine = m_buf.readLine();
            }

            // trim all of our candidate key values -- once we're
            // done we should be done appending values
            for (ArrayList<String> value : m_parsedData.values()) {
                // Releases spare capacity; nothing is appended after this loop.
                value.trimToSize();
            }

        } catch (Exception e) {
            // Rethrown unchanged so the caller sees the original failure after finally has run.
            throw e;
        } finally {
            // Runs on success and on failure, so the file is closed either way.
            closeLog();
        }

    }

    public boolean doneReading() {
        return m_doneReading;
    }

    public void processData() {

    }

    /**
     * Appends one value per selected column. The i-th entry of every list therefore comes from the
     * same line. Each ordinal must be below tokens.length.
     */
    protected void populateValues(String[] tokens) {
        for (int i = 0; i < m_columnOrdinals.length; i++) {
            String colName = m_columnNames[i];
            ArrayList<String> colVals = m_parsedData.get(colName);
            if (colVals == null) {
                m_parsedData.put(colName, new ArrayList<String>());
                colVals = m_parsedData.get(colName);
            }
            colVals.add(tokens[m_columnOrdinals[i]]);
        }
    }

    // note that this requires that the column data be identical!
    // so for weird cases - we might have issues!

    protected void getColumnOrdinals(String logHeader) {
        // Matching ignores case. If a name appears twice in the header, the last position wins.
        // Unmatched names keep their earlier ordinal.
        String[] tokens = logHeader.split(m_headerDelim);
        for (int i = 0; i < m_columnNames.length; i++) {
            String colToFind = m_columnNames[i];
            for (int j = 0; j < tokens.length; j++) {
                String colName = tokens[j];
                if (colToFind.equalsIgnoreCase(colName)) {
                    m_columnOrdinals[i] = j;
                }
            }
        }
    }

    protected String[] tokenizeData(String line) {
        // The delimiter is a regular expression for String.split, so "|" or "." must be escaped.
        // Trailing empty fields are dropped, so "a,b,," gives 2 tokens.
        return line.split(m_dataDelim);
    }

    // keeping in best interest of making it overrideable so we don't have to
    // keep adding ever increasing conditionals/parameters to the method
    protected boolean isColumnHeader(String line) {
        String[] tokens = line.split(m_headerDelim);
        // isNumeric accepts digits only: "12" is data, while "Timestamp" is a header.
        if (m_hasColHeader && !StringUtils.isNumeric(tokens[0])) {
            expectedNumColumns = tokens.length;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns 0 when counts match, -1 when there are fewer tokens, 1 when there are more. With 5
     * expected, 4 tokens give -1.
     */
    protected int isLineExpectedFormat(String[] tokens) {
        if (tokens.length == expectedNumColumns) {
            return 0;
        } else {
            return (tokens.length < expectedNumColumns) ? -1 : 1;
        }
    }
}
