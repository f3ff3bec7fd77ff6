package com.teltatec.testing.performance.reporting;

import com.teltatec.testing.performance.charting.CreateGCLogCharts;
import com.teltatec.testing.performance.data.MachineInfoBean;
import com.teltatec.testing.performance.data.TestResults;
import com.teltatec.testing.performance.error.rci.PNRResultsRCIException;
import com.teltatec.testing.performance.parsers.JMeterCSVLogParser;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * util class to help with initializing the pdf report and writing stage chapters
 */
public class PDFReportUtils {

    /**
     * create a boilerplate for the PDF report
     *
     * @param pdfReport   is the base report
     * @param outFileName will be the resulting PDF report
     * @param product     product tested
     * @param tester      name of tester
     * @param title       name of test
     * @throws PNRResultsRCIException if an error occurs create the basic report
     */
    public static void createBoilerPlate(ResultReportPDF pdfReport, String outFileName, String product, String tester, String title) throws PNRResultsRCIException {
        // Must run before any other method here, because it creates the report's document and
        // every later call writes to it.
        pdfReport.createNewPDF(outFileName, product, tester, title);
    }

    /**
     * add machine information to the reports
     *
     * @param pdfReport is the report needing information
     * @param machines  is a list of all machines in test
     * @param chapter   is the chapter in the report
     * @throws PNRResultsRCIException if an error occurs create machine information
     */
    public static void addMachineDetails(ResultReportPDF pdfReport, ArrayList<MachineInfoBean> machines, int chapter) throws PNRResultsRCIException {
        // An empty machine list still adds the hardware chapter heading.
        pdfReport.addMachineDetails(machines, chapter);
    }

    /**
     * create a information for scalability information including load details and charts
     *
     * @param pdfReport       is the report needing information
     * @param testResults     are the scalability test results
     * @param chapter         is the chapter in the report
     * @throws PNRResultsRCIException if an error occurs create scalability information
     */
    public static void createScalabilitySection(ResultReportPDF pdfReport, TestResults testResults, int chapter) throws PNRResultsRCIException {

        // Writes the summary table and the charts as two chapters that share this chapter number.
        pdfReport.addScalabilitySection(testResults, chapter);

    }

    /**
     * create a information for the load information including a summary of information,
     * a breakdown by requests, and charts for all requests
     *
     * @param pdfReport       is the report needing information
     * @param parser          is the results parser used to parse JMeter error and result CSV files
     * @param scalabilityResults     are the response times and throughputs
     * @param keywordResults         are the keywords results used for charts and summary information
     * @param chapter         is the chapter in the report
     * @throws PNRResultsRCIException if an error occurs create load information
     */
    public static void createLoadSection(ResultReportPDF pdfReport,
                                         JMeterCSVLogParser parser,
                                         TestResults scalabilityResults,
                                         TestResults keywordResults,
                                         int chapter) throws PNRResultsRCIException {

        // The summary tables come before the scatter plots, which fixes their page order. The
        // scatter plots parse the log unless the report has already parsed this parser.
        pdfReport.addLoadSummaryInfo(scalabilityResults, keywordResults, parser, chapter);
        pdfReport.addKeywordScatterPlots(parser, chapter);
    }

    /**
     * create charts used for infrastructure information
     *
     * @param pdfReport     is the report needing information
     * @param resmonLog     file of resource utilization starts
     * @param jstatDataOnly creates charts for JSTAT data only
     * @param sectionTitle  name of stage
     * @param chapter       is the chapter in the report
     * @throws PNRResultsRCIException if an error occurs create charts
     */
    public static void createResmonChartsSection(ResultReportPDF pdfReport,
                                                 String resmonLog,
                                                 boolean jstatDataOnly,
                                                 String sectionTitle,
                                                 int chapter) throws PNRResultsRCIException {

        // The map is keyed by chart description. Only keys that match a GCLogCharts description
        // reach the report, in that enum's order, and charts missing from the map are skipped.
        HashMap<String,String> charts = CreateGCLogCharts.createCharts(resmonLog, jstatDataOnly);
        // sectionTitle goes into the chapter heading in parentheses, e.g. "Resource Utilization
        // Metrics (server1)".
        pdfReport.addGCStatsCharts(charts, chapter, sectionTitle);
    }
}
