package com.teltatec.testing.performance.charting;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * create line charts containing more than two dimensional datasets
 * 
 */
public class MultiSeriesChart
{

    /**
     * create an XY line plot from the given parameters.
     * 
     * @param timeStamps
     *            series timestamps or x labels
     * @param values0
     *            series values to plot as data series 1
     * @param values1
     *            series values to plot as data series 2
     * @param YLegend1
     *            data series 1 legend
     * @param YLegend2
     *            data series 2 legend
     * @param title
     *            chart title
     * @param outFileName
     *            chart image file write location
     * @return full path to the image file
     * @throws IOException
     *             if an issue occurs writing the PNG image file
     */
    public static String createChart(ArrayList<String> timeStamps, ArrayList<String> values0,
            ArrayList<String> values1, String YLegend1, String YLegend2, String title, String outFileName)
        throws IOException
    {

        // create data series 1
        final XYSeries series0 = new XYSeries(YLegend1);
        // The timestamp list sets the point count: extra values are ignored, while fewer values
        // than timestamps throws IndexOutOfBoundsException. Non-numeric strings throw
        // NumberFormatException.
        for (int i = 0; i < timeStamps.size(); i++)
        {
            final double timeStamp = Double.parseDouble(timeStamps.get(i));
            final double value = Double.parseDouble(values0.get(i));
            series0.add(timeStamp, value);
        }

        // create data series 2
        final XYSeries series1 = new XYSeries(YLegend2);
        for (int i = 0; i < timeStamps.size(); i++)
        {
            final double timeStamp = Double.parseDouble(timeStamps.get(i));
            final double value = Double.parseDouble(values1.get(i));
            series1.add(timeStamp, value);
        }

        final XYSeriesCollection data = new XYSeriesCollection();
        data.addSeries(series0);
        data.addSeries(series1);

        // The y axis is labelled with YLegend1 only; both series share it, and YLegend2 appears
        // only in the legend. The flags turn on the legend and leave tooltips and URLs off.
        final JFreeChart chart =
                ChartFactory.createXYLineChart(title, "Time", YLegend1, data, PlotOrientation.VERTICAL, true, false,
                        false);
        final File pngFile = new File(outFileName);
        ChartUtilities.saveChartAsPNG(pngFile, chart, LetterLandscapePageChartSize.width(),
                LetterLandscapePageChartSize.height());
        // A relative file name is resolved against the working directory.
        return pngFile.getAbsolutePath();
    }
}
