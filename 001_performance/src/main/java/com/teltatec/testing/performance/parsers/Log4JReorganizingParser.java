package com.teltatec.testing.performance.parsers;

// note this interface should define the rules for ordering some
// format of log being used

public interface Log4JReorganizingParser {
  /**
   * Implementations read logFile in logDir and write the reordered lines beside it; any failure
   * surfaces as Exception.
   */
  public void createReorderedLog(String logDir, String logFile) throws Exception;

  public void writeOrderedLog(String logDir, String logFile) throws Exception;
}
