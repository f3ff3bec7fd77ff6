/*
 * Builds a landscape Letter-size PDF performance report with iText, one chapter at a time.
 * createNewPDF must run first, because it creates the shared m_document, opens it and writes the
 * title page. After that, callers add any mix of chapters: machine details, scalability tables and
 * charts, load summaries, per-keyword scatter plots, and resource utilization charts. closeNewPDF
 * finishes the file. Chart images come from the charting classes as file paths, and each chart is
 * followed by a trend note from ChartTrendNotes. Failures are rethrown as PNRResultsRCIException,
 * each method with its own RCI code.
 */
package com.teltatec.testing.performance.reporting;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chapter;
import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.Section;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.teltatec.testing.performance.charting.GCLogCharts;
import com.teltatec.testing.performance.charting.ScalabilityCharts;
import com.teltatec.testing.performance.charting.TimeSeriesChart;
import com.teltatec.testing.performance.data.MachineInfoBean;
import com.teltatec.testing.performance.data.TestResult;
import com.teltatec.testing.performance.data.TestResults;
import com.teltatec.testing.performance.error.rci.PNRResultsRCIException;
import com.teltatec.testing.performance.error.rci.RCI;
import com.teltatec.testing.performance.parsers.JMeterCSVLogParser;
import com.teltatec.testing.performance.parsers.util.FileSystemUtil;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

/**
 * PDF report creator.  Includes charts and content from other packages to add to PDF.
 * Individual sections can be added to the PDF, independently (i.e. load and scalability)
 *
 */
public class ResultReportPDF {

    // private static common fonts
    private static Font catFont = new Font(Font.FontFamily.TIMES_ROMAN, 18, Font.BOLD);
    /**
     * Fonts are static, so every report instance shares them. redFont is used only for the
     * title-page disclaimer, subFont for section headings, smallBold for title-page lines and
     * chart trend notes, and smallNormal for machine detail lines.
     */
    private static Font redFont = new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.NORMAL, BaseColor.RED);
    private static Font subFont = new Font(Font.FontFamily.TIMES_ROMAN, 16, Font.BOLD);
    private static Font smallBold = new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.BOLD);
    private static Font smallNormal = new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.NORMAL);

    // private static common labels
    private static final String DISCLAIMER = "This document is TeltaTec internal only and not intended for public consumption";
    /**
     * These header labels are shared by both summary tables. A PdfPTable fills its cells left to
     * right, row by row, so each header array must list its labels in the same order that the
     * matching add...ResultsToTable method adds its values.
     */
    private static final String USERS = "Users";
    private static final String TPLABEL = "Throughput (transactions per second)";
    private static final String KWLABEL = "Keyword";
    private static final String PTHLABEL = "90th Percentile Response Time";
    private static final String AVGLABEL = "Average Response Time";
    private static final String MINLABEL = "Minimum Response Time";
    private static final String MAXLABEL = "Maximum Response Time";
    private static final String STDDEVLABEL = "Standard Deviation";
    private static final String FAILEDLABEL = "Failed Percentage";

    /**
     * Stays null until createNewPDF runs, and every other method dereferences it. Calling any add
     * or close method first therefore fails.
     */
    private Document m_document = null;
    /**
     * The parser last parsed for scatter plots, so a later call parses only a parser it has not
     * seen yet.
     */
    private JMeterCSVLogParser m_parsedJMeterLog = null;

    /**
     * create basic report
     *
     * @param fileName        new PDF report name
     */
    public void createNewPDF(String fileName, String docTitle, String tester, String testDescription) throws PNRResultsRCIException{
        // A rotated Letter page gives landscape orientation, which leaves room for the
        // eight-column scalability table and the wide charts.
        Rectangle letter = PageSize.LETTER;
        Rectangle landscape = letter.rotate();
        m_document = new Document(landscape);
        try {
            // The writer is bound to the document before open() so that all content streams to
            // fileName. An unwritable path, or any failure in open or the title page, is rethrown
            // as RCI_001.
            PdfWriter.getInstance(m_document, new FileOutputStream(fileName));
            m_document.open();
            addTitlePage(docTitle, tester, testDescription);
        } catch(Exception e){
            throw new PNRResultsRCIException(RCI.RCI_001, e);
        }
    }

    /**
     * close report
     */
    public void closeNewPDF(){
        // Closing writes out the finished PDF, so this must be the last call on the report.
        m_document.close();
    }

    /**
     * add meta data
     *
     * @param metaTitle             name of meta title
     * @param subject               subject of meta
     * @param keywords              key words
     */
    public void addMetaData(String metaTitle, String subject, String []keywords) {
        // Sets the document info fields: the title and subject come from the caller, while the
        // author and creator are fixed strings.
        m_document.addTitle(metaTitle);
        m_document.addSubject(subject);
        // Keywords are joined with commas, for example {"load","jvm"} becomes "load,jvm," and then
        // "load,jvm" once trimmed. A null or empty array leaves an empty string.
        String keywordCSV = "";
        if(keywords!=null) {
            for (int i = 0; i < keywords.length; i++) {
                keywordCSV += keywords[i] + ",";
            }
        }
        // strip the trailing comma, if any keywords were given
        if(!keywordCSV.isEmpty()) {
            keywordCSV = keywordCSV.substring(0,keywordCSV.length()-1);
        }
        m_document.addKeywords(keywordCSV);
        m_document.addAuthor("Ping Identity");
        m_document.addCreator("P&RResultsParser");
    }

    /**
     * add the title page
     *
     * @param docTitle           name of test
     * @param tester             name of tester performing and creating report
     * @param testDescription    description of test
     */
    private void addTitlePage(String docTitle, String tester, String testDescription) throws PNRResultsRCIException {

        // Spacing on the title page comes only from blank-line paragraphs: one line before the
        // title, date and tester, three before the description and eight before the disclaimer.
        Paragraph preface = new Paragraph();
        insertBlankLines(preface, 1);
        preface.add(new Paragraph(docTitle, catFont));
        insertBlankLines(preface,1);
        // The timestamp is taken when the report is created and printed in Date's default toString
        // format.
        preface.add(new Paragraph("Report generated on: " + new Date(), smallBold));
        insertBlankLines(preface,1);
        preface.add(new Paragraph("by: " + tester, smallBold));
        insertBlankLines(preface, 3);
        preface.add(new Paragraph(testDescription, smallBold));
        insertBlankLines(preface, 8);
        preface.add(new Paragraph(DISCLAIMER, redFont));
        try {
            m_document.add(preface);
            // Starting a new page here keeps the first chapter off the title page.
            m_document.newPage();
        } catch (Exception e){
            throw new PNRResultsRCIException(RCI.RCI_002, e);
        }
    }

    /**
     * Writes a "Hardware Configuration" chapter with the caller's chapter number and one block per
     * machine: role, then OS, CPU, RAM, JVM version and JVM argument lines. An empty list gives a
     * chapter with only its heading.
     */
    public void addMachineDetails(ArrayList<MachineInfoBean> machines, int chapter) throws PNRResultsRCIException {
        m_document.newPage();

        Paragraph para = new Paragraph("Hardware Configuration", catFont);
        Chapter chap = new Chapter(para, chapter);

        // A blank paragraph before each machine separates the blocks. Only adding the chapter to
        // the document is inside the try block, so only that step maps to RCI_021.
        for(MachineInfoBean m : machines) {
            chap.add(new Paragraph(" "));
            chap.add(new Paragraph(m.getRole(),smallBold));
            chap.add(new Paragraph("  -  OS: " + m.getOs(), smallNormal));
            chap.add(new Paragraph("  -  CPU: " + m.getNumCPUs() + " Cores, " + m.getCpuDesc(), smallNormal));
            chap.add(new Paragraph("  -  RAM: " + m.getMem(), smallNormal));
            chap.add(new Paragraph("  -  JVM Version: " + m.getJvmVer(), smallNormal));
            chap.add(new Paragraph("  -  JVM Arguments: " + m.getJvmArgs(), smallNormal));
        }
        try {
            m_document.add(chap);
        } catch (Exception e) {
            throw new PNRResultsRCIException(RCI.RCI_021, e);
        }

    }

    /**
     * add scalability summary information
     *
     * @param testResults    scalability test results
     * @param chapter        chapter number
     */
    public void addScalabilitySection(TestResults testResults, int chapter) throws PNRResultsRCIException{

        m_document.newPage();

        // The table chapter and the chart chapter both get the same chapter number, so two
        // headings in the report carry that number.
        addScalabilityTable(testResults, chapter);

        addScalabilityCharts(testResults, chapter);
    }

    /**
     * add scalability table
     *
     * @param testResults    scalability test results
     * @param chapter        chapter number
     */
    private void addScalabilityTable(TestResults testResults, int chapter) throws PNRResultsRCIException {

        try {
            m_document.newPage();
            Chapter chap = new Chapter(new Paragraph("Scalability Data", catFont), chapter);

            Paragraph summary = new Paragraph("Response Time and Throughput Summary", subFont);
            insertBlankLines(summary, 2);
            // The section is numbered under the chapter. The heading paragraph already holds the
            // two blank lines, so the table starts below them.
            Section summarySection = chap.addSection(summary);
            PdfPTable table = createScalabilitySummaryTable(testResults);
            summarySection.add(table);
            Paragraph padding = new Paragraph(" ", subFont);
            summarySection.add(padding);

            // Marks the section as finished before the whole chapter is added to the document in
            // one step.
            summarySection.setComplete(true);
            m_document.add(chap);

        }catch(Exception e){
            throw new PNRResultsRCIException(RCI.RCI_022, e);
        }
    }

    /**
     * add performance summary to the report
     *
     * @param scalabilityResults       results of scalability test
     * @param keywordResults           results of load test by keyword
     * @param parser                   is the parser used to plot results; this will have all data
     * @param chapter                  is the stage index in the report
     */
    public void addLoadSummaryInfo(TestResults scalabilityResults, TestResults keywordResults, JMeterCSVLogParser parser, int chapter) throws PNRResultsRCIException {

        // Writes one "Performance Summary" chapter with two numbered sections. "Per Transaction"
        // uses the eight-column scalability layout, and "Per Request" uses the seven-column
        // keyword layout.
        m_document.newPage();

        Chapter catPart = new Chapter(new Paragraph("Performance Summary", catFont), chapter);
        Paragraph pertrans = new Paragraph("Per Transaction", subFont);
        insertBlankLines(pertrans, 2);
        Section transsection = catPart.addSection(pertrans);
        // The same builder as the Scalability Data table is used, so this section repeats that
        // table for whatever results are passed in.
        PdfPTable scalabilityTable = createScalabilitySummaryTable(scalabilityResults);
        transsection.add(scalabilityTable);

        Paragraph perkeyword = new Paragraph("Per Request", subFont);
        insertBlankLines(perkeyword, 2);
        Section keywordsection = catPart.addSection(perkeyword);
        PdfPTable loadTable = createLoadSummaryTable(keywordResults);
        keywordsection.add(loadTable);

        try {
            // The tables are built before this try block, so only adding the chapter maps to
            // RCI_004.
            m_document.add(catPart);
        } catch(Exception e){
            throw new PNRResultsRCIException(RCI.RCI_004, e);
        }
    }

    /**
     * add scalability charts to pdf report
     *
     * @param testResults    scalability test results
     * @param chapter        chapter number
     */
    private void addScalabilityCharts(TestResults testResults, int chapter) throws PNRResultsRCIException{

        try {
            m_document.newPage();

            // The chapter is added to the document before its sections exist. Each section is then
            // added on its own, followed by its trend note as a loose paragraph, so the notes sit
            // outside the sections.
            Chapter chap = new Chapter(new Paragraph("Scalability Charts", catFont), chapter);
            m_document.add(chap);

            Section rtime = chap.addSection(new Paragraph("Response Time", subFont));
            // The chart builder returns an image file path, which addImageSection loads into the
            // section.
            addImageSection(ScalabilityCharts.createResponseTimeChart(testResults), rtime);
            m_document.add(rtime);
            // The paragraph starts with a single space, so the appended note text follows it in
            // smallBold.
            Paragraph rtimeDesc = new Paragraph(" ", smallBold);
            rtimeDesc.add(ChartTrendNotes.ResponseTime.description());
            m_document.add(rtimeDesc);

            m_document.newPage();
            Section tput = chap.addSection(new Paragraph("Throughput", subFont));
            addImageSection(ScalabilityCharts.createThroughputChart(testResults), tput);
            m_document.add(tput);
            Paragraph tputDesc = new Paragraph(" ", smallBold);
            tputDesc.add(ChartTrendNotes.Throughput.description());
            m_document.add(tputDesc);

        }catch(Exception e){
            throw new PNRResultsRCIException(RCI.RCI_023, e);
        }
    }

    /**
     * for each keyword (request) add a response time scatter plot to the PDF report
     *
     * @param parser       is the transactions response times
     * @param chapter      is the stage chapter
     */
    public void addKeywordScatterPlots(JMeterCSVLogParser parser, int chapter) throws PNRResultsRCIException {

        // The check compares object identity. Passing the same parser object again, for example
        // for a second chapter, skips reparsing. The field is set only after parse() succeeds, so
        // a parser that failed is tried again on the next call.
        if(m_parsedJMeterLog != parser){
            try {
                parser.parse();
                m_parsedJMeterLog = parser;
            } catch (Exception e){
                throw new PNRResultsRCIException(RCI.RCI_007, e);
            }
        }

        // Each key yields one scatter-plot page, in the order the parser returns the keys.
        ArrayList <String> keys = parser.getExclusiveKeys();

        try {
            m_document.newPage();

            Chapter chap = new Chapter(new Paragraph("Response Time Results", catFont), chapter);
            m_document.add(chap);
            Paragraph para = new Paragraph("Request Response Times", subFont);
            insertBlankLines(para, 2);
            Section section = chap.addSection(para);
            m_document.add(section);

            // Any failure for one key ends the loop, and no pages are written for the remaining
            // keys. The error is reported as RCI_008 with a hint about keyword mismatches.
            for(int i=0;i<keys.size();i++){
                String key = keys.get(i);
                double[][] scatterPlotData = parser.getResultsForScatterPlot(keys.get(i));
                // A random UUID names each PNG in the image directory, so keys with the same name,
                // or repeated runs, do not overwrite each other's files.
                UUID uid = UUID.randomUUID();
                // Both labels are built from the key. For example, key "Login" gives "Login Time
                // (milliseconds)" and "Login Time by Timestamp".
                String imgFilename = TimeSeriesChart.createScatterPlot(scatterPlotData, key+" Time (milliseconds)", key+" Time by Timestamp", FileSystemUtil.getImgFilePath() + uid.toString() + ".png");
                Image image = Image.getInstance(imgFilename);
                m_document.add(image);
                // Starting a page after each image puts every scatter plot on its own page.
                m_document.newPage();
            }
        } catch (Exception e) {
            throw new PNRResultsRCIException(RCI.RCI_008, e, "Probably no data found for a transaction keyword, make sure transaction keywords match the script");
        }
    }

    /**
     * add charts of infrastructure utilization
     *
     * @param chartFilenames     mapping of chart name to filename
     * @param chapter            chapter in the report
     * @param serverDesc         description of the server charts are for
     */
    public void addGCStatsCharts(HashMap<String,String> chartFilenames, int chapter, String serverDesc) throws PNRResultsRCIException{

        try {
            // Unlike the other add methods, this one does not start a new page first. The heading
            // therefore follows whatever is already on the current page.
            Chapter chap = new Chapter(new Paragraph("Resource Utilization Metrics (" + serverDesc + ")", catFont), chapter);
            m_document.add(chap);

            // Charts appear in GCLogCharts declaration order, not in map order. The map is looked
            // up by each constant's description, so constants without an entry are skipped and map
            // entries that match no constant are ignored.
            for(GCLogCharts charts : GCLogCharts.values()){
                String desc = charts.description();
                String fileName = chartFilenames.get(desc);

                if(fileName!=null){
                    Section section = chap.addSection(new Paragraph(desc, subFont));
                    addImageSection(fileName, section);
                    m_document.add(section);
                    Paragraph p = new Paragraph(" ", smallBold);
                    // Trend notes are matched by substring on the description. For example, a
                    // description containing "Utilization" and "CPU" gets the CPU note, and one
                    // matching no rule gets " ".
                    p.add(ChartTrendNotes.getChartTrendNotes(desc));
                    m_document.add(p);
                    // Each chart, with its note, ends its own page.
                    m_document.newPage();
                }
            }
        } catch(Exception e){
            throw new PNRResultsRCIException(RCI.RCI_009, e);
        }
    }

    /**
     * build scalability summary table
     *
     * @param results   results for the scalability test
     * @return table to add to the report.
     */
    private PdfPTable createScalabilitySummaryTable(TestResults results){

        // The header row comes first, then one row per result in index order. Empty results give a
        // table with only the header.
        PdfPTable table = createScalabilitySummaryInfoTable();

        for(int i=0;i<results.size();i++){
            TestResult result = results.getResult(i);
            addScalabilityResultsToTable(table,
                    result.getUsers(),
                    result.getThroughput(),
                    result.getNintieth(),
                    result.getAvg(),
                    result.getMin(),
                    result.getMax(),
                    result.getStdDev(),
                    result.getFailedPercentage());
        }
        return table;
    }

    /**
     * create load summary per keyword table
     *
     * @param results    are the keywords results results
     * @return table to add to the report.
     */
    private PdfPTable createLoadSummaryTable(TestResults results){

        PdfPTable table = createLoadSummaryInfoTable();

        for(int i=0;i<results.size();i++){
            TestResult result = results.getResult(i);
            // The result getters supply Strings, which go into the cells unchanged; nothing here
            // formats or rounds the numbers.
            addLoadResultsToTable(table, result.getKeyword(),result.getNintieth(),result.getAvg(),result.getMin(),result.getMax(),result.getStdDev(),result.getFailedPercentage());
        }
        return table;
    }

    private PdfPTable createScalabilitySummaryInfoTable(){
        // The eight columns must equal both the eight header cells and the eight values added per
        // row. A mismatch shifts cells into the wrong columns.
        PdfPTable table = new PdfPTable(8);
        // The table spans 90% of the usable page width.
        table.setWidthPercentage(90);

        PdfPCell[]   cells = {new PdfPCell(new Phrase(USERS)),
                new PdfPCell(new Phrase(TPLABEL)),
                new PdfPCell(new Phrase(PTHLABEL)),
                new PdfPCell(new Phrase(AVGLABEL)),
                new PdfPCell(new Phrase(MINLABEL)),
                new PdfPCell(new Phrase(MAXLABEL)),
                new PdfPCell(new Phrase(STDDEVLABEL)),
                new PdfPCell(new Phrase(FAILEDLABEL))};

        for(int r=0;r<cells.length;r++){
            // header cells are centred; the data cells are right-aligned
            cells[r].setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(cells[r]);
        }

        return table;
    }

    private PdfPTable createLoadSummaryInfoTable(){
        // Seven columns: keyword first, then the same statistics as the scalability table, but
        // without users or throughput.
        PdfPTable table = new PdfPTable(7);
        table.setWidthPercentage(90);

        PdfPCell[] cells = {new PdfPCell(new Phrase(KWLABEL)),
                new PdfPCell(new Phrase(PTHLABEL)),
                new PdfPCell(new Phrase(AVGLABEL)),
                new PdfPCell(new Phrase(MINLABEL)),
                new PdfPCell(new Phrase(MAXLABEL)),
                new PdfPCell(new Phrase(STDDEVLABEL)),
                new PdfPCell(new Phrase(FAILEDLABEL))};

        for(int r=0;r<cells.length;r++){
            // Header cells are centred, while addLoadResultsToTable right-aligns the data cells.
            cells[r].setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(cells[r]);
        }

        return table;
    }

    /**
     * Adds one table row. The values must be added in the same order as the headers from
     * createScalabilitySummaryInfoTable: users, throughput, 90th percentile, average, minimum,
     * maximum, standard deviation, failed percentage.
     */
    private void addScalabilityResultsToTable(PdfPTable table, String numUsers, String throughput, String percentile, String avg, String min, String max, String stdDev, String failedPercentage){

        PdfPCell cValue = new PdfPCell(new Phrase(numUsers));
        cValue.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cValue);

        cValue = new PdfPCell(new Phrase(throughput));
        cValue.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cValue);

        cValue = new PdfPCell(new Phrase(percentile));
        cValue.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cValue);

        cValue = new PdfPCell(new Phrase(avg));
        cValue.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cValue);

        cValue = new PdfPCell(new Phrase(min));
        cValue.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cValue);

        cValue = new PdfPCell(new Phrase(max));
        cValue.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cValue);

        cValue = new PdfPCell(new Phrase(stdDev));
        cValue.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cValue);

        cValue = new PdfPCell(new Phrase(failedPercentage));
        cValue.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cValue);
    }

    /**
     * Adds one table row in the header order from createLoadSummaryInfoTable. The keyword cell is
     * right-aligned like the numeric cells.
     */
    private void addLoadResultsToTable(PdfPTable table, String keyword, String percentile, String avg, String min, String max, String stdDev, String failedPercentage){

        PdfPCell cValue = new PdfPCell(new Phrase(keyword));
        cValue.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cValue);

        cValue = new PdfPCell(new Phrase(percentile));
        cValue.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cValue);

        cValue = new PdfPCell(new Phrase(avg));
        cValue.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cValue);

        cValue = new PdfPCell(new Phrase(min));
        cValue.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cValue);

        cValue = new PdfPCell(new Phrase(max));
        cValue.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cValue);

        cValue = new PdfPCell(new Phrase(stdDev));
        cValue.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cValue);

        cValue = new PdfPCell(new Phrase(failedPercentage));
        cValue.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cValue);
    }

    /**
     * add image to the report; based on file name and its location
     *
     * @param imgFilename         from system for the image
     * @param sec                 section of the report
     */
    private void addImageSection(String imgFilename, Section sec) throws Exception {
        // The image is loaded from the given path. A missing or unreadable file throws, and the
        // calling method rethrows it as its own RCI error.
        Image image = Image.getInstance(imgFilename);
        sec.add(image);
    }

    /**
     * adds blank lines; simple formatting utility to add spaces to the report
     *
     * @param paragraph        artifact to add to the report
     * @param number           is the number of lines desired
     */
    private static void insertBlankLines(Paragraph paragraph, int number) {
        // A count of zero or less adds nothing. Each blank line is a nested paragraph holding a
        // single space.
        for (int i = 0; i < number; i++) {
            paragraph.add(new Paragraph(" "));
        }
    }
}
