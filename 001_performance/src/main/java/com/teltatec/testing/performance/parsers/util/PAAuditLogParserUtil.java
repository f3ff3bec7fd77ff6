package com.teltatec.testing.performance.parsers.util;

import com.teltatec.testing.performance.error.rci.PNRResultsRCIException;
import com.teltatec.testing.performance.error.rci.RCI;
import com.teltatec.testing.performance.parsers.PAAuditLogParser;
import com.teltatec.testing.performance.parsers.PerfLogFilter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Summarises PingAccess audit logs by loading each one into a throwaway H2 in-memory table and
 * running fixed report queries.
 */
public class PAAuditLogParserUtil {

    private static final String PA_AUDIT_BASE_FILENAME = "pingaccess_engine_audit";
    private static final String PA_AUDIT_REPORT = "pingaccess_audit_log_report.log";
    private static final String ALL_FILES = "*";
    private static final String LINE_SEPERATOR = System.getProperty("line.separator");
    private static final String EQUALS_HEADER = "=======================================================";
    private static final String ASTERIX_HEADER = "*******************************************************";
    private static final String DB_DRIVER = "org.h2.Driver";
    private static final String DB_CONNECTION = "jdbc:h2:mem:test";
    private static final String DB_USER = "";
    private static final String DB_PASSWORD = "";

    /**
     * Parse the given PA audit log in logDir, or all PA audit logs in logDir when auditLog is "*".
     * Summaries are stored in a report file in logDir.
     *
     * @param logDir - directory containing PA audit logs.
     * @throws PNRResultsRCIException
     */
    public void parseAuditLog(String logDir, String auditLog) throws PNRResultsRCIException {
        String[] logFiles;

        // Only the exact string "*" selects every audit log; any other value is taken as a single
        // file name relative to logDir.
        if (auditLog.equals(ALL_FILES)) {
            // File.list returns null when logDir is not a readable directory. The loop then throws
            // inside the try, and the error is reported as RCI_028.
            logFiles = getPAAuditLogFileNames(logDir);
        }
        else {
            logFiles = new String[1];
            logFiles[0] = auditLog;
        }

        try {
            PAAuditLogParser parser;
            StringBuilder auditLogSummary = new StringBuilder();

            for (int i = 0; i < logFiles.length; i++) {
                // A new parser is made for each file, so no parsed rows carry over from one log to
                // the next.
                parser = new PAAuditLogParser(logDir + File.separator + logFiles[i]);
                parser.parse();
                auditLogSummary.append(getAuditLogSummary(parser, logFiles[i]));
            }

            // The report is written once, after all logs are summarised, so it holds only this
            // run's logs.
            writeResultsToReport(logDir, auditLogSummary);

        }
        catch (Exception pnrex) {
            // When auditLog is "*", the message names the directory followed by a literal "*", not
            // the file that failed.
            throw new PNRResultsRCIException(RCI.RCI_028, pnrex, " Exception Parsing: " + logDir + File.separator + auditLog);
        }
    }

    /**
     * Loop through the audit log directory and gather a list of logs to parse.
     *
     * @param logDir
     * @return
     */
    private String[] getPAAuditLogFileNames(String logDir) {
        // The filter matches names built from PA_AUDIT_BASE_FILENAME, so the report file is never
        // picked up as a log.
        PerfLogFilter filter = new PerfLogFilter(PA_AUDIT_BASE_FILENAME, false);
        File perfLogDir = new File(logDir);
        return perfLogDir.list(filter);
    }

    /**
     * Load the parsed audit log into memory, execute summary reports.
     *
     * @param parser
     * @param auditLogFileName name of log file in use. Used for report headers
     * @return
     */
    private StringBuilder getAuditLogSummary(PAAuditLogParser parser, String auditLogFileName) {
        //make DB connection once per log. temporary in-memory database
        Connection cxn = getDBConnection();

        //populate tables
        try {
            // Load failures are only printed, so the reports still run and may show partial or
            // empty tables.
            populateDatabase(cxn, parser);
        }
        catch (SQLException e) {
            System.out.println("Exception Message " + e.getLocalizedMessage());
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        StringBuilder output = new StringBuilder();
        output.append("Performance Summary from: ");
        output.append(auditLogFileName);
        output.append(LINE_SEPERATOR);
        output.append(ASTERIX_HEADER);

        //prepare reports
        output.append(selectAverageResponseTimeByReqURI(cxn));
        output.append(selectTopTenWorstResponseTimes(cxn));
        output.append(selectTopTenErrorURIs(cxn));
        output.append(LINE_SEPERATOR);
        output.append(EQUALS_HEADER);
        output.append(LINE_SEPERATOR);

        //clean up DB connection
        closeDB(cxn);

        return output;
    }

    /**
     * Write out results into report file, overwriting any existing report file.
     *
     * @param logDir
     * @param output
     * @throws PNRResultsRCIException
     */
    private void writeResultsToReport(String logDir, StringBuilder output) throws PNRResultsRCIException {
        try {
            File file = new File(logDir + File.separator + PA_AUDIT_REPORT);

            // Deleting first means the report never keeps text from an earlier run.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            FileWriter fw = new FileWriter(file.getAbsoluteFile());
            BufferedWriter bw = new BufferedWriter(fw);
            bw.write(output.toString());
            bw.close();
        }
        catch (IOException e) {
            throw new PNRResultsRCIException(RCI.RCI_025, e);
        }

    }

    //database methods
    public void populateDatabase(Connection cxn, PAAuditLogParser parser) throws Exception {

        try {
            createTable(cxn);
            insertWithPreparedStatement(parser, cxn);

        }
        catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * establishes connection with in memory testing database
     *
     * @return
     */
    private static Connection getDBConnection() {
        Connection cxn = null;

        try {
            Class.forName(DB_DRIVER);
        }
        catch (ClassNotFoundException e) {
            System.out.println(e.getMessage());
        }

        try {
            cxn = DriverManager.getConnection(DB_CONNECTION, DB_USER, DB_PASSWORD);
            // Auto-commit is off, so the inserts become visible together at the commit after the
            // insert loop.
            cxn.setAutoCommit(false);
        }
        catch (SQLException e) {
            System.out.println(e.getMessage());
        }
        return cxn;

    }

    /**
     * closes connection with in memory test database
     *
     * @param cxn
     */
    private static void closeDB(Connection cxn) {
        try {
            cxn.close();
        }
        catch (SQLException e) {
            System.out.println(e.getMessage());
        }

    }

    /**
     * create the table with the appropriate schema
     *
     * @param cxn DB connection
     * @throws SQLException
     */
    private void createTable(Connection cxn) throws SQLException {
        //Note for DB creation: allocate for worst case length tolerated - time spent on DB manipulation is dominated by other factors
        String CreateQuery = "CREATE TABLE " + "PA_AUDIT_LOGS"
                + "(dateTime timestamp,"
                + "exchangeID varchar(22),"
                + "roundTripMS int,"
                + "proxyRoundTripMS int,"
                + "userInfoRoundTripMS int,"
                + "resource varchar(50),"
                + "requestUri varchar(400),"
                + "responseCode int,"
                + "failedRuleType varchar(35),"
                + "failedRuleName varchar(35))";
        PreparedStatement createPreparedStatement = cxn.prepareStatement(CreateQuery);
        createPreparedStatement.executeUpdate();
        createPreparedStatement.close();
    }

    /***
     * Insert the values contained in the parser as a database of complete rows.
     *
     * @param parser
     * @param cxn
     * @throws SQLException
     */
    private void insertWithPreparedStatement(PAAuditLogParser parser, Connection cxn) throws SQLException {
        PreparedStatement insertPreparedStatement = null;
        String InsertQuery = "INSERT INTO " + "PA_AUDIT_LOGS"
                + "(dateTime,exchangeID,roundTripMS,proxyRoundTripMS,userInfoRoundTripMS,resource,requestUri,responseCode,failedRuleType,failedRuleName)"
                + "values(?,?,?,?,?,?,?,?,?,?)";

        ArrayList<String> timeStamps = parser.getTimestamps();
        ArrayList<String> exchangeIDs = parser.getExchangeIDs();
        ArrayList<String> roundTripTimes = parser.getRoundTripTimes();
        ArrayList<String> proxyTripTimes = parser.getProxyRoundTripTimes();
        ArrayList<String> userInfoTimes = parser.getUserInfoRoundTripTimes();
        ArrayList<String> resources = parser.getResources();
        ArrayList<String> requestUris = parser.getRequestedURIs();
        ArrayList<String> responseCodes = parser.getResponseCodes();
        ArrayList<String> failRuleTypes = parser.getFailedRuleTypes();
        ArrayList<String> failRuleNames = parser.getFailedRuleNames();

        try {
            insertPreparedStatement = cxn.prepareStatement(InsertQuery);

            // The first malformed row ends the loop through the catch blocks. Rows batched but not
            // yet executed are then lost, and commit is skipped.
            for (int i = 0; i < timeStamps.size(); i++) {

                // getDate returns null for an unparseable timestamp, so getTime() throws here for
                // that row.
                Timestamp sqlTimestamp = new Timestamp(getDate(timeStamps.get(i)).getTime());
                insertPreparedStatement.setTimestamp(1, sqlTimestamp);
                insertPreparedStatement.setString(2, exchangeIDs.get(i));
                // Time and response-code fields must be plain integers; an empty or decimal value
                // throws NumberFormatException.
                insertPreparedStatement.setInt(3, Integer.parseInt(roundTripTimes.get(i)));
                insertPreparedStatement.setInt(4, Integer.parseInt(proxyTripTimes.get(i)));
                insertPreparedStatement.setInt(5, Integer.parseInt(userInfoTimes.get(i)));
                insertPreparedStatement.setString(6, resources.get(i));
                insertPreparedStatement.setString(7, requestUris.get(i));
                insertPreparedStatement.setInt(8, Integer.parseInt(responseCodes.get(i)));
                insertPreparedStatement.setString(9, failRuleTypes.get(i));
                insertPreparedStatement.setString(10, failRuleNames.get(i));

                //push every 5000 items and at the last row
                insertPreparedStatement.addBatch();
                // The first flush happens at i = 0, then at every multiple of 5000, and finally at
                // the last row. For example, 12001 rows are flushed at i = 0, 5000, 10000 and
                // 12000.
                if (i % 5000 == 0 || i == timeStamps.size() - 1) {
                    insertPreparedStatement.executeBatch();
                }

            }//for close bracket

            insertPreparedStatement.close();
            // Commit runs only if every row was inserted without an exception.
            cxn.commit();

        }
        catch (SQLException e) {
            System.out.println("Exception Message " + e.getLocalizedMessage());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Print out the 10 longest response times.
     *
     * @param cxn
     */
    private StringBuilder selectTopTenWorstResponseTimes(Connection cxn) {
        StringBuilder out = new StringBuilder("10 Slowest Response Times");
        out.append(LINE_SEPERATOR);
        out.append(EQUALS_HEADER);
        out.append(LINE_SEPERATOR);

        // Rows with equal roundTripMS have no secondary sort key, so which of them appear at the
        // cut-off is not fixed.
        String sql = "SELECT TOP 10 * FROM PA_AUDIT_LOGS ORDER BY roundTripMS DESC";
        executeSelectStatement(cxn, sql, out);

        out.append(EQUALS_HEADER);
        out.append(LINE_SEPERATOR);
        return out;
    }

    /**
     * Print out the top 10 URIs that have the longest response times and are failing.
     *
     * @param cxn
     */
    private StringBuilder selectTopTenErrorURIs(Connection cxn) {
        StringBuilder out = new StringBuilder("Slow Failed Requests");
        out.append(LINE_SEPERATOR);
        out.append(EQUALS_HEADER);
        out.append(LINE_SEPERATOR);

        // A response code above 399 means a 4xx or 5xx response.
        String sql = "SELECT TOP 10 * FROM PA_AUDIT_LOGS WHERE responseCode > 399 ORDER BY roundTripMS DESC";
        executeSelectStatement(cxn, sql, out);

        out.append(EQUALS_HEADER);
        out.append(LINE_SEPERATOR);
        return out;
    }

    /**
     * Query to return the time average response times by request uri
     *
     * @param cxn
     */
    private StringBuilder selectAverageResponseTimeByReqURI(Connection cxn) {
        StringBuilder out = new StringBuilder("Average Request Times by Request URI");
        out.append(LINE_SEPERATOR);
        out.append(EQUALS_HEADER);
        out.append(LINE_SEPERATOR);

        PreparedStatement selectPreparedStatement;
        try {
            // Groups by both requestUri and responseCode, so one URI with different codes gives
            // several lines.
            String sql = "SELECT AVG(roundTripMS) as average, resource, requestUri, responseCode FROM PA_AUDIT_LOGS GROUP BY requestUri, responseCode ORDER BY average DESC";
            selectPreparedStatement = cxn.prepareStatement(sql);
            ResultSet rs = selectPreparedStatement.executeQuery();
            out.append("resource, requestUri, responseCode, Average Response Time (millis)");
            out.append(LINE_SEPERATOR);
            while (rs.next()) {
                out.append(rs.getString("resource"));
                out.append(", ");
                out.append(rs.getString("requestUri"));
                out.append(", ");
                out.append(rs.getInt("responseCode"));
                out.append(", ");
                // The average is read with getInt, so any fractional part is not shown.
                out.append(rs.getInt("average"));
                out.append(LINE_SEPERATOR);
            }

            out.append(LINE_SEPERATOR);
            out.append(EQUALS_HEADER);
            out.append(LINE_SEPERATOR);
        }
        catch (SQLException e) {
            //log the error
            System.out.println("Exception Message " + e.getLocalizedMessage());
        }
        catch (Exception e) {
            //log the error
            e.printStackTrace();
        }
        // On an SQL error the section keeps its heading but has no closing separator.
        return out;
    }

    /**
     * Run select statement and write results to the passed buffer.
     *
     * @param cxn
     * @param sql
     * @param out
     */
    private StringBuilder executeSelectStatement(Connection cxn, String sql, StringBuilder out) {
        try {
            PreparedStatement selectPreparedStatement = cxn.prepareStatement(sql);
            ResultSet rs = selectPreparedStatement.executeQuery();
            writeResultsToStringBuilder(rs, out);
            rs.close();
            selectPreparedStatement.close();
        }
        catch (SQLException e) {
            //log the error
            System.out.println("Exception Message " + e.getLocalizedMessage());
        }
        catch (Exception e) {
            //log the error
            e.printStackTrace();
        }
        return new StringBuilder("No results available");
    }

    /**
     * Write the passed resultset to the passed stringbuilder
     *
     * @param rs
     * @param out
     */
    private void writeResultsToStringBuilder(ResultSet rs, StringBuilder out) {

        // The heading order must match the column order appended for each row below.
        out.append(printColumnHeadings());
        out.append(LINE_SEPERATOR);

        try {
            while (rs.next()) {
                // dateTime must be non-null here; every inserted row sets it from a parsed date.
                out.append(rs.getTimestamp("dateTime").toString());
                out.append(", ");
                out.append(rs.getString("exchangeID"));
                out.append(", ");
                out.append(rs.getInt("roundTripMS"));
                out.append(", ");
                out.append(rs.getInt("proxyRoundTripMS"));
                out.append(", ");
                out.append(rs.getInt("userInfoRoundTripMS"));
                out.append(", ");
                out.append(rs.getString("resource"));
                out.append(", ");
                out.append(rs.getString("requestUri"));
                out.append(", ");
                out.append(rs.getInt("responseCode"));
                out.append(", ");
                out.append(rs.getString("failedRuleType"));
                out.append(", ");
                out.append(rs.getString("failedRuleName"));
                out.append(LINE_SEPERATOR);
            }
        }
        catch (SQLException e) {
            //log the error
            System.out.println("Exception Message " + e.getLocalizedMessage());
        }
        catch (Exception e) {
            //log the error
            e.printStackTrace();
        }
    }

    /**
     * Returns a string representing the headers of the DB table
     *
     * @return
     */
    public String printColumnHeadings() {
        String columnHeadings = "dateTime, exchangeID, roundTripMS, proxyRoundTripMS, userInfoRoundTripMS, resource, requestUri, responseCode, failedRuleType, failedRuleName";
        return columnHeadings;
    }

    //get date time
    public Date getDate(String dateString) {
        // input string 2014-08-18 07:54:18,765 GMT
        // coerce into proper format by replacing the character between date and time with a space
        String dateTime = dateString.substring(0, 10) + " " + dateString.substring(11, dateString.length());
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS");
        try {
            // parse(String) ignores trailing text, so " GMT" is skipped and the time is read in
            // the JVM default time zone.
            Date date = formatter.parse(dateTime);
            return date;
        }
        catch (ParseException e) {

        }

        return null; //if all else fails
    }
}
