package com.teltatec.testing.performance.charting;

import com.teltatec.testing.performance.error.rci.PNRResultsRCIException;
import com.teltatec.testing.performance.error.rci.RCI;
import com.teltatec.testing.performance.parsers.ResmonCSVParser;
import com.teltatec.testing.performance.parsers.util.FileSystemUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * creates GC log chart image files for full test report.
 * 
 */
public final class CreateGCLogCharts
{

    /**
     * create line charts for GC log metrics and write them to PNG image files. Parses the output from JStat to
     * retrieve the data. Return a map of chart descriptions to full paths of the image files of the charts
     * 
     * @param String
     *            jstatLog the location of the JStat output log
     * @param boolean gStatDataOnly only return GC log data and no resmon data
     * @return map of chart description to full path of chart
     * @throws PNRResultsRCIException
     *             indicating fatal error occurred during image creation
     */
    public static HashMap<String, String> createCharts(String jstatLog, boolean gStatDataOnly)
            throws PNRResultsRCIException
    {
        // Sized for the seven GC charts; the CPU chart added when resmon data is present makes
        // eight entries, so the map may grow once.
        final HashMap<String, String> charts = new HashMap<String, String>(7);
        // File names are appended directly to this path, so it must end with a separator for the
        // images to land inside the directory.
        final String tempDir = FileSystemUtil.getImgFilePath();
        ResmonCSVParser jstatparser = null;

        // if only garbage collection data collected
        if (gStatDataOnly)
        {
            jstatparser = new ResmonCSVParser(jstatLog, gStatDataOnly);
        }
        else
        {
            // parse resmon with garbage collection data
            jstatparser = new ResmonCSVParser(jstatLog);
        }

        // Any exception from parsing, number conversion or writing an image is rethrown as RCI_010
        // with the same message, so a partial map is never returned.
        try
        {
            jstatparser.parse();
            // These timestamps are the shared x values for every chart. Each metric list must have
            // at least as many entries as this list, or the chart code throws and the catch below
            // reports it.
            final ArrayList<String> timeStamps = jstatparser.getTimeStamps();
            String edenChart = null;
            String survivor0Chart = null;
            String survivor1Chart = null;
            String youngChart = null;
            String oldGenChart = null;
            String fullCGCChart = null;
            String permGenChart = null;
            ArrayList<String> edenUsage = jstatparser.getEdenUtilization();

            // Image names are fixed, so a later call writing to the same directory overwrites the
            // images from an earlier one.
            edenChart =
                    TimeSeriesChart.createLineChart(timeStamps, edenUsage, "Eden Space (kb)",
                            "Eden Space Usage Over Time", tempDir + "eden.png");

            ArrayList<String> s0Usage = jstatparser.getSurvivor0Utilization();

            survivor0Chart =
                    TimeSeriesChart.createLineChart(timeStamps, s0Usage, "Survivor Space 0 (kb)",
                            "Survivor 0 Space Usage Over Time", tempDir + "survivor0.png");

            ArrayList<String> s1Usage = jstatparser.getSurvivor1Utilization();

            survivor1Chart =
                    TimeSeriesChart.createLineChart(timeStamps, s1Usage, "Survivor Space 1 (kb)",
                            "Survivor 1 Space Usage Over Time", tempDir + "survivor1.png");

            final ArrayList<String> youngCollections = jstatparser.getYoungGenCollections();
            final ArrayList<String> youngCollTime = jstatparser.getYoungGenCollectionTime();

            // Collection count and collection time share one y axis, which is labelled only with
            // the count legend.
            youngChart =
                    MultiSeriesChart.createChart(timeStamps, youngCollections, youngCollTime,
                            "Young Generation Collections", "Young Generation Collection Time (seconds)",
                            "Young Generation Collection Metrics", tempDir + "ygcoll.png");

            ArrayList<String> oldGenUsage = jstatparser.getOldGenUtilization();

            oldGenChart =
                    TimeSeriesChart.createLineChart(timeStamps, oldGenUsage, "Old Generation (kb)",
                            "Old Generation Usage Over Time", tempDir + "oldgen.png");

            final ArrayList<String> fullCollections = jstatparser.getFullGCCollections();
            final ArrayList<String> fullCollTime = jstatparser.getFullGCCollectionTime();

            fullCGCChart =
                    MultiSeriesChart.createChart(timeStamps, fullCollections, fullCollTime, "Full Collections",
                            "Full Collection Time (seconds)", "Full Collection Metrics", tempDir
                                    + "fullcoll.png");

            ArrayList<String> permGenUsage = jstatparser.getPermGenUtilization();

            permGenChart =
                    TimeSeriesChart.createLineChart(timeStamps, permGenUsage, "Permanent Generation (kb)",
                            "Permanent Generation Usage Over Time", tempDir + "permgen.png");

            // Keys come from the enum descriptions and values are absolute paths returned by the
            // chart writers.
            charts.put(GCLogCharts.EDEN.description(), edenChart);
            charts.put(GCLogCharts.SURVIVOR0.description(), survivor0Chart);
            charts.put(GCLogCharts.SURVIVOR1.description(), survivor1Chart);
            charts.put(GCLogCharts.YOUNGGC.description(), youngChart);
            charts.put(GCLogCharts.OLDGEN.description(), oldGenChart);
            charts.put(GCLogCharts.FULLGC.description(), fullCGCChart);
            charts.put(GCLogCharts.PERMGEN.description(), permGenChart);

            // if resmon data collected add another chart
            if (!gStatDataOnly)
            {
                // CPU is read only when the parser was built for full resmon data; in GC-only mode
                // this chart and its key are absent.
                ArrayList<String> cpuUtilizaton = jstatparser.getCPU();
                String cpuChart =
                        TimeSeriesChart.createLineChart(timeStamps, cpuUtilizaton, "CPU Utilization",
                                "CPU Utilization Over Time", tempDir + "cpu.png");
                charts.put(GCLogCharts.CPU.description(), cpuChart);
            }
            return charts;
        }
        catch (final Exception e)
        {
            throw new PNRResultsRCIException(RCI.RCI_010, e, "Resmon Parser returned no data from resmon log");
        }
    }
}
