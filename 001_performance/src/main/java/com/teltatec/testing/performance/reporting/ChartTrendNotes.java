package com.teltatec.testing.performance.reporting;

/**
 * trend notes for the different types of charts that will be generated for reports
 **/

public enum ChartTrendNotes {

    ResponseTime("The trend to look for is a constant increase in response time as user load increases.  A constant slope indicates that we are degrading predictably.  An increasing slope (i.e.: parabolic curve) indicates a problem."),
    Throughput("The trend to look for is throughput increasing as user load increases.  At some point throughput will level off, indicating the 'saturation point' of available resources, and decrease if we overload the system."),
    GenerationUtilization("The trend to look for is a steady 'saw tooth' pattern with the high and low points remaining fairly constant.  If the amount of memory garbage collected steadily decreases (low points of the 'teeth' climb higher) it is indicative of problem (potential a memory leak). "),
    PermGenUtilization("Perm Gen is where code lives.  The trend to look for is that this is constant at, or near, the value specified by: -XX:PermSize and -XX:MaxPermSize.  If this value fluctuates, it indicates that the Permanent Genration is not sized correctly."),
    GenerationGC("This is cumulative, so the trend to look for is the number of garbage collections steadily increasing over time.  Therefore we are looking for a constant slope.  A slope increasing over time (i.e.: parabolic curve) indicates a problem (such as a memory leak)."),
    CPUUsage("This should be high.  Peaks and valleys are typical ('saw tooth' pattern similar to generational memory usage).  Extended periods of low CPU activity indicate a bottlenck."),
    MemUsage("This is the operating system's view of the JVM process's memory usage.  The trend to look for is either flat, or increasing at first, leveling off to flat.  Continuous increase indicates a problem.");

    private String m_notes;

    private ChartTrendNotes(String notes) {
        m_notes = notes;
    }

    /**
     * get description of the enum
     * @return description text
     */
    public String description() {
        return m_notes;
    }

    /**
     * will find the matching Chart type and return the notes described in the enum, if a match is found.
     * @param desc is the chart type that we want to get notes for
     * @return descriptor
     */
    public static String getChartTrendNotes(String desc){
        // Matching is by substring, and the order of the checks decides the note. Any
        // "Utilization" text that contains "CPU" gets the CPU note, even if it also names a
        // generation. A null desc throws NullPointerException.
        if(desc.contains("Utilization")){
            if(desc.contains("CPU")){
                return CPUUsage.description();
            } else if(desc.contains("Space") || desc.contains("Generation")){
                // Perm is only tested inside the Space/Generation branch. A Perm utilization name
                // that contains neither word therefore falls through to the memory note.
                if(desc.contains("Perm")){
                    return PermGenUtilization.description();
                } else{
                    return GenerationUtilization.description();
                }
            } else{
                return MemUsage.description();
            }
        } else if(desc.contains("Collections")) {
            return GenerationGC.description();
        }
        // Returns a single space rather than null or empty, so callers can append the result to a
        // paragraph unchanged. ResponseTime and Throughput are never returned here; callers read
        // them directly.
        return " ";
    }
}
