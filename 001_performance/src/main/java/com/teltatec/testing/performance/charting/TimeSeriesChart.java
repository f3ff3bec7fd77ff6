package com.teltatec.testing.performance.charting;

import com.teltatec.testing.performance.parsers.JMeterCSVLogParser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * create line charts and scatter plots for the time series data.
 * 
 */
public class TimeSeriesChart
{

    /**
     * create an XY line plot from the given parameters.
     * 
     * @param timeStamps
     *            series timestamps or x labels
     * @param values
     *            series values to plot
     * @param YLegend
     *            dependent variable legend
     * @param title
     *            chart title
     * @param outFileName
     *            chart image file write location
     * @return full path to the image file
     * @throws IOException
     *             if an issue occurs writing the PNG image file
     */
    public static String createLineChart(ArrayList<String> timeStamps, ArrayList<String> values, String YLegend,
            String title, String outFileName) throws IOException
    {

        // The series is keyed by the title, so the legend repeats the title while YLegend labels
        // only the y axis.
        final XYSeries series = new XYSeries(title);
        // The timestamp list sets the point count; values must have at least as many entries, and
        // both lists must hold numeric strings.
        for (int i = 0; i < timeStamps.size(); i++)
        {
            final double timeStamp = Double.parseDouble(timeStamps.get(i));
            final double value = Double.parseDouble(values.get(i));
            series.add(timeStamp, value);
        }

        final XYSeriesCollection data = new XYSeriesCollection(series);

        final JFreeChart chart =
                ChartFactory.createXYLineChart(title, "Time", YLegend, data, PlotOrientation.VERTICAL, true, false,
                        false);

        final File pngFile = new File(outFileName);
        ChartUtilities.saveChartAsPNG(pngFile, chart, LetterLandscapePageChartSize.width(),
                LetterLandscapePageChartSize.height());
        return pngFile.getAbsolutePath();
    }


    /**
     * create an XY scatter plot from the given parameters.
     * 
     * @param xyData
     *            x values in the first row and y values in the second row
     * @param YLegend
     *            dependent variable legend
     * @param title
     *            chart title
     * @param outFileName
     *            chart image file write location
     * @return full path to the image file
     * @throws IOException
     *             if an issue occurs writing the PNG image file
     */
    public static String createScatterPlot(double[][] xyData, String YLegend, String title, String outFileName)
        throws IOException
    {
        final XYSeries series = new XYSeries(title);
        // The first row sets the point count; the second row must be at least as long.
        for (int i = 0; i < xyData[0].length; i++)
        {
            final double timeStamp = xyData[0][i];
            final double value = xyData[1][i];
            series.add(timeStamp, value);
        }

        final XYSeriesCollection data = new XYSeriesCollection(series);

        final JFreeChart chart =
                ChartFactory.createScatterPlot(title, "Time Stamp", YLegend, data, PlotOrientation.VERTICAL, true,
                        false, false);
        final XYPlot plot = chart.getXYPlot();
        final ValueAxis axis = plot.getDomainAxis();
        // Auto range is off, so the x axis spans exactly the first to the last x value. This
        // relies on the first row being in ascending order; points outside that span are not
        // drawn.
        axis.setAutoRange(false);
        // For x values {1000, 1500, 4000} the axis runs from 1000 to 4000. An empty first row
        // throws ArrayIndexOutOfBoundsException here. A single x value spans nothing, so the axis
        // then keeps its automatic range.
        final double xstart = xyData[0][0];
        final double xend = xyData[0][xyData[0].length - 1];
        if (xend > xstart)
            axis.setRange(xstart, xend);
        else
            axis.setAutoRange(true);

        final File pngFile = new File(outFileName);
        ChartUtilities.saveChartAsPNG(pngFile, chart, LetterLandscapePageChartSize.width(),
                LetterLandscapePageChartSize.height());
        return pngFile.getAbsolutePath();
    }


    /**
     * create a scatter plot for the data matching the keyword and write it to a PNG image file.
     * 
     * @param parser
     *            the JMeterCSVLogParser
     * @param keyword
     *            data selection keyword
     * @param fileName
     *            the file write location
     * @throws Exception
     *             if an issue occurs writing the PNG image file
     */
    public static void createKeywordScatterPlot(JMeterCSVLogParser parser, String keyword, String fileName)
        throws Exception
    {
        // Row 0 holds the x values and row 1 the y values, as createScatterPlot expects.
        final double[][] scatterPlotData = parser.getResultsForScatterPlot(keyword);
        createScatterPlot(scatterPlotData, keyword + " Time (milliseconds)", keyword + " Time by Timestamp",
                fileName);
    }


    /**
     * create a series chart representing Jenkins build duration.
     * 
     * @param builds
     *            build numbers on the x axis
     * @param values
     *            series values to plot
     * @param YLegend
     *            dependent variable legend
     * @param title
     *            chart title
     * @param outFileName
     *            chart image file write location
     * @return full path to the image file
     * @throws IOException
     *             if an issue occurs writing the PNG image file
     */
    public static String createJenkinsBuildSeriesChart(ArrayList<String> builds, ArrayList<String> values,
            String YLegend, String title, String outFileName) throws IOException
    {

        // create XYSeries
        final XYSeries series = new XYSeries(title);
        // Build numbers are parsed as doubles, so "42" becomes 42.0; values must have at least as
        // many entries as builds.
        for (int i = 0; i < builds.size(); i++)
        {
            final double timeStamp = Double.parseDouble(builds.get(i));
            final double value = Double.parseDouble(values.get(i));
            series.add(timeStamp, value);
        }

        // create data series
        final XYSeriesCollection data = new XYSeriesCollection(series);

        // create chart
        final JFreeChart chart =
                ChartFactory.createXYLineChart(title, "Build", YLegend, data, PlotOrientation.VERTICAL, true, false,
                        false);

        // get the first and last builds
        final double firstBuild = Double.parseDouble(builds.get(0));
        // An empty builds list throws IndexOutOfBoundsException here. The range takes the first
        // and last entries, so builds must be in ascending order.
        final double lastBuild = Double.parseDouble(builds.get(builds.size() - 1));

        // create domain axis to prevent chart from treating build numbers as decimal values
        final NumberAxis xAxis = new NumberAxis();
        // A fixed unit of 1.0 turns off automatic tick selection and gives one tick per build
        // number. For builds 40 to 45 the ticks are 40, 41, …, 45, with no 40.5.
        xAxis.setTickUnit(new NumberTickUnit(1.0));
        // a single build spans nothing, so the axis then keeps its automatic range
        if (lastBuild > firstBuild)
            xAxis.setRange(firstBuild, lastBuild);

        // set domain axis
        final XYPlot plot = (XYPlot) chart.getPlot();
        // The new axis replaces the one created by createXYLineChart, so the tick unit and range
        // set above take effect.
        plot.setDomainAxis(xAxis);

        // write to file
        final File pngFile = new File(outFileName);
        ChartUtilities.saveChartAsPNG(pngFile, chart, LetterLandscapePageChartSize.width(),
                LetterLandscapePageChartSize.height());
        return pngFile.getAbsolutePath();
    }
}
