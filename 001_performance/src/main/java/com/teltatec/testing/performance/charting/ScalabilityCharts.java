package com.teltatec.testing.performance.charting;

import com.teltatec.testing.performance.data.TestResults;
import com.teltatec.testing.performance.parsers.util.FileSystemUtil;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * create the test report charts for response time and throughput
 * 
 */
public class ScalabilityCharts
{

    /**
     * Default Constructor.
     */
    public ScalabilityCharts()
    {
    }


    /**
     * create line charts for response time and write them to PNG image files.
     * 
     * @param testResults
     *            the test results object
     * @return full path to image file
     * @throws IOException
     *             if an issue occurs writing the PNG image file
     */
    public static String createResponseTimeChart(TestResults testResults) throws IOException
    {
        // A random UUID name keeps repeated calls from overwriting each other's images, unlike
        // fixed file names.
        final UUID uid = UUID.randomUUID();
        // The name is appended directly, so the image path must end with a separator.
        final String imgFilename = FileSystemUtil.getImgFilePath() + uid.toString() + ".png";
        return createResponseTimeChart(testResults, imgFilename);
    }


    /**
     * create an XY line chart for response time data and write it to a PNG image file.
     * 
     * @param testResults
     *            the test results object
     * @param imgFilename
     *            the chart output PNG file location
     * @return full path to image file
     * @throws IOException
     *             if an issue occurs writing the PNG image file
     */
    public static String createResponseTimeChart(TestResults testResults, String imgFilename) throws IOException
    {
        final XYSeries nintieth = new XYSeries("90th Percentile");

        // Users and timings arrive as strings; a non-numeric value throws NumberFormatException.
        // With no results an empty chart is still written.
        for (int i = 0; i < testResults.size(); i++)
        {
            // The user count is the x value. XYSeries keeps points sorted by x by default, so the
            // line follows user load rather than result order, and duplicate user counts are both
            // kept.
            final double users = Double.parseDouble(testResults.getResult(i).getUsers());
            final double rtime = Double.parseDouble(testResults.getResult(i).getNintieth());
            nintieth.add(users, rtime);
        }

        final XYSeries avg = new XYSeries("Average");
        for (int i = 0; i < testResults.size(); i++)
        {
            final double users = Double.parseDouble(testResults.getResult(i).getUsers());
            final double rtime = Double.parseDouble(testResults.getResult(i).getAvg());
            avg.add(users, rtime);
        }

        // The order in which series are added sets the legend order and series colours: 90th
        // percentile first, then average.
        final XYSeriesCollection data = new XYSeriesCollection();
        data.addSeries(nintieth);
        data.addSeries(avg);

        final JFreeChart chart =
                ChartFactory.createXYLineChart("Response Time by User Load", "Users", "Response Time (milliseconds)",
                        data, PlotOrientation.VERTICAL, true, false, false);
        final File pngFile = new File(imgFilename);
        ChartUtilities.saveChartAsPNG(pngFile, chart, LetterLandscapePageChartSize.width(),
                LetterLandscapePageChartSize.height());
        return pngFile.getAbsolutePath();
    }


    /**
     * create line charts for throughput and write them to PNG image files.
     * 
     * @param testResults
     *            the test results object
     * @return full path to image
     * @throws IOException
     *             if an issue occurs writing the PNG image file
     */

    public static String createThroughputChart(TestResults testResults) throws IOException
    {
        // A random UUID name keeps repeated calls from overwriting each other's images.
        final UUID uid = UUID.randomUUID();
        final String imgFilename = FileSystemUtil.getImgFilePath() + uid.toString() + ".png";
        return createThroughputChart(testResults, imgFilename);
    }


    /**
     * create an XY line chart for throughput data and write it to a PNG image file.
     * 
     * @param testResults
     *            the test results object
     * @param imgFilename
     *            the chart output PNG file location
     * @return full path to image file
     * @throws IOException
     *             if an issue occurs writing the PNG image file
     */
    public static String createThroughputChart(TestResults testResults, String imgFilename) throws IOException
    {

        final XYSeries throughput = new XYSeries("Transactions per second");
        // Same parsing rules as the response time chart: one point per result, x is the user
        // count.
        for (int i = 0; i < testResults.size(); i++)
        {
            final double users = Double.parseDouble(testResults.getResult(i).getUsers());
            final double rtime = Double.parseDouble(testResults.getResult(i).getThroughput());
            throughput.add(users, rtime);
        }

        final XYSeriesCollection data = new XYSeriesCollection();
        data.addSeries(throughput);

        // The legend is shown even though this chart has a single series.
        final JFreeChart chart =
                ChartFactory.createXYLineChart("Throughput by User Load", "Users",
                        "Throughput (transactions/second)", data, PlotOrientation.VERTICAL, true, false, false);
        final File pngFile = new File(imgFilename);
        ChartUtilities.saveChartAsPNG(pngFile, chart, LetterLandscapePageChartSize.width(),
                LetterLandscapePageChartSize.height());
        return pngFile.getAbsolutePath();
    }
}
