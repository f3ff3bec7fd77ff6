package com.teltatec.testing.performance.parsers;

// note this interface should define the rules for ordering some
// format of log being used

public interface Log4JReorganizingParser {
  /**
   * Implementations read inputFile and write the result to outputFile; any failure surfaces as
   * Exception.
   */
  public void createReorderedLog(String inputFile, String outputFile) throws Exception;

  public void writeOrderedLog(String inputFile, String outputFile) throws Exception;
}
