package com.teltatec.testing.performance.charting;

/**
 * the height/width dimensions of PNG image files to be used within a PDF landscape document.
 * 
 */
public final class LetterLandscapePageChartSize
{
    /**
     * this represents a dimension that won't cause the chart to fall off the edge of a page
     */
    private static final int width = 720;

    /**
     * this represents a dimension that won't cause the chart to fall off the edge of a page
     */
    private static final int height = 400;


    /**
     * return the width.
     * 
     * @return int for chart width
     */
    public static int width()
    {
        // Pixel sizes passed to every PNG write in this package; 720 by 400 gives a 9:5 aspect
        // ratio.
        return width;
    }


    /**
     * return the height.
     * 
     * @return int for chart height
     */
    public static int height()
    {
        return height;
    }
}
