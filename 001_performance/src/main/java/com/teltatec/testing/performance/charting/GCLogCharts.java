package com.teltatec.testing.performance.charting;

/**
 * charts that can be created and displayed in the test report.
 * 
 */
public enum GCLogCharts
{

    /**
     * The descriptions are used as map keys by CreateGCLogCharts, so each must stay distinct; a
     * duplicate would make one chart replace another in that map.
     */
    EDEN("Eden Space Utilization"),
    SURVIVOR0("Survivor 0 Space Utilization"),
    SURVIVOR1("Survivor 1 Space Utilization"),
    YOUNGGC("Young Generation Collections"),
    OLDGEN("Old Generation Utilization"),
    FULLGC("Full Garbage Collections"),
    PERMGEN("Permanent Generation Utilization"),
    CPU("CPU Utilization"),
    PRIVATE("Private Bytes Utilization"),
    WORKING("Working Set Utilization"),
    VIRTUAL("Virtual Bytes Utilization");

    /**
     * a description of the chart.
     */
    private final String description;


    /**
     * private constructor.
     * 
     * @param desc
     *            a description of the chart.
     */
    private GCLogCharts(String desc)
    {
        description = desc;
    }


    /**
     * the description of the chart.
     * 
     * @return a description of the chart
     */
    public String description()
    {
        return description;
    }
}
