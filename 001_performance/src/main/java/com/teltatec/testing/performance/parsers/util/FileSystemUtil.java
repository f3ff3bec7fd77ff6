package com.teltatec.testing.performance.parsers.util;

import java.io.File;

/**
 * Utility for locating the directory where image files are written.
 */
public class FileSystemUtil {

    public static final String DIR_SEPARATOR = new String(File.separator);

    public static String getImgFilePath() {
        // Use the temp directory, making sure the path ends with a separator
        String tmpDir = System.getProperty("java.io.tmpdir");
        // Append only when missing, so callers can concatenate a file name without getting a
        // doubled separator.
        if (tmpDir.endsWith(DIR_SEPARATOR) == false) {
            tmpDir = tmpDir + DIR_SEPARATOR;
        }

        return tmpDir;
    }

}
