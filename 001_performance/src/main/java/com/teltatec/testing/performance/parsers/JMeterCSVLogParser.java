package com.teltatec.testing.performance.parsers;

import com.teltatec.testing.performance.data.KeywordStats;
import com.teltatec.testing.performance.data.SSOTransactionStats;
import com.teltatec.testing.performance.data.Stats;
import com.teltatec.testing.performance.error.rci.PNRResultsRCIException;
import com.teltatec.testing.performance.error.rci.RCI;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * Parses tab-delimited JMeter results into Long lists keyed by column. Labels are stored as
 * indexes into m_keys, thread names as counters, and success as PASS or FAIL. Only samples whose
 * label is one of m_keys are kept.
 */
public class JMeterCSVLogParser extends CSVParser {
  public enum STAT_TYPE {
    transaction, keyword
  }

  public static final String ALL_KEYS = "all";
  public static final String SSO_KEY = "sso";

  /**
   * convertDataToLong always returns these exact instances, which lets getFailedPercentage(String)
   * compare with ==.
   */
  public static final Long PASS = new Long(0);
  public static final Long FAIL = new Long(1);

  public static final String COL_TIMESTAMP = "timeStamp";
  public static final String COL_ELAPSED = "elapsed";
  public static final String COL_LABEL = "label";
  public static final String COL_SUCCESS = "success";
  public static final String THREAD_NAME = "threadName";

  /**
   * Fixed token positions in a JMeter row. They pair index by index with m_columns, so both must
   * keep the same order.
   */
  private static final int TIMESTAMP_ORDINAL = 0;
  private static final int ELAPSED_ORDINAL = 1;
  private static final int LABEL_ORDINAL = 2;
  private static final int THREAD_ORDINAL = 5;
  private static final int SUCCESS_ORDINAL = 7;

  // String representations of values we read in
  private static final String JMETER_SUCCESS = "true";
  private static final String JMETER_FAIL = "false";

  private static final String[] m_columns = { COL_TIMESTAMP, COL_ELAPSED, COL_LABEL, THREAD_NAME, COL_SUCCESS };

  // log file handle/control variables
  String m_logFileName = null;
  String m_columnHeadings = null;

  // stats values
  SSOTransactionStats m_ssoStats = new SSOTransactionStats();
  /**
   * Cache filled by getKeywordStats, one entry per keyword.
   */
  HashMap<String, KeywordStats> m_keywordStats = new HashMap<String, KeywordStats>();

  // keys that define the entire set of keywords to match against
  // this is maintained in the order in which transaction keys are expected to
  // appear
  ArrayList<String> m_keys = null;
  // hashmap to map thread names to integers (prevent long strings for labels)
  HashMap<String, Long> m_threadNames = new HashMap<String, Long>();
  /**
   * Pre-incremented, so the first thread seen gets 1.
   */
  int m_threadCounter = 0;
  /**
   * Last element of m_keys, passed with every sample to Stats.processData.
   */
  String m_lastKeyInTransaction = null;
  boolean m_SSOStatsPopulated = false;
  boolean m_parsed = false;

  // HashMap containing the parsed data keyed by column name
  protected HashMap<String, ArrayList<Long>> m_parsedData = null;

  /**
   * Keys must be set here or through setKeywords before parse(), because the label check reads
   * m_keys. A non-null list must not be empty. The ordinals are replaced after super(), which only
   * allocated a zero-filled array.
   */
  public JMeterCSVLogParser(String logFilename, ArrayList<String> keys) {
    super(logFilename, m_columns);
    m_keys = keys;
    setDelimeters("\t");
    m_hasColHeader = false;
    if (keys != null) {
      m_lastKeyInTransaction = m_keys.get(m_keys.size() - 1);
    }
    // need to define ordinals for m_columns as we read them in
    m_columnOrdinals = new int[] { TIMESTAMP_ORDINAL, ELAPSED_ORDINAL, LABEL_ORDINAL, THREAD_ORDINAL, SUCCESS_ORDINAL };
  }

  @Override
  public void parse() throws Exception {
    if (!m_parsed) {
      if (!m_opened)
      // should only set to true at this point
      {
        m_opened = openLog();
      }

      String nextLine = m_buf.readLine();
      // we currently don't enforce column header being present or being
      // consistent
      // an empty log has no first line
      if (nextLine != null && isColumnHeader(nextLine)) {
        // A header is detected when its first token is "timeStamp", ignoring case. Without one,
        // expectedNumColumns stays -1, so every row compares as longer than expected and is
        // handled by processMoreThanExpectedNumberOfTokens.
        getColumnOrdinals(nextLine);
        // get next line!
        nextLine = m_buf.readLine();
      }

      m_parsedData = new HashMap<String, ArrayList<Long>>(m_columnOrdinals.length, .9f);
      String[] tokens;

      while (nextLine != null) {
        // a JMeter sample may break across lines, so lines with too few
        // tokens get the following lines appended to them
        if (!nextLine.isEmpty()) {
          // tokenize based on delimeter
          tokens = tokenizeData(nextLine);
          // Following lines are joined with a space until the count is no longer short or the
          // log ends. With 10 expected, 6 tokens plus a 4-token line give 9, because the joint
          // fuses two tokens, so another line is appended.
          if (isLineExpectedFormat(tokens) < 0) {
            // then the transaction broke across lines
            // mash the next line onto the current
            String reformatted = nextLine;
            String following;

            while (isLineExpectedFormat(tokens) < 0 && (following = m_buf.readLine()) != null) {
              reformatted = reformatLogOutput(reformatted, following);
              tokens = tokenizeData(reformatted);
            }
          }
          // populateValues checks the count again and routes the row.
          populateValues(tokens);
        }
        nextLine = m_buf.readLine();
      }

      // trim all of our candidate key values -- once we're
      // done we should be done appending values
      for (ArrayList<Long> value : m_parsedData.values()) {
        value.trimToSize();
      }

      // Closed only on the normal path; there is no finally here.
      closeLog();

      // Set before the emptiness check, so an empty result throws once and later calls return
      // quietly.
      m_parsed = true;

      // Columns are created only for rows that pass the label check, so an empty map means no row
      // had a known label.
      if (m_parsedData.size() == 0) {
        throw new PNRResultsRCIException(RCI.RCI_027, "No data was parsed, check that Transaction Keywords are correct");
      }
    }
  }

  /*
   * Appends the next line to the current line, separated by a space.
   * 
   * @param currentLine - the current line of string
   * 
   * @param nextLine - the next line of string
   */
  String reformatLogOutput(String currentLine, String nextLine) {
    // for JMeter we append the next line to the current line
    // that way we won't have a phantom entry with no transaction tags
    // that would mess up stats

    StringBuilder concat = new StringBuilder(currentLine);
    // The space joins the tail of one line to the head of the next within a single token.
    concat.append(" ");
    concat.append(nextLine);

    return concat.toString();
  }

  @Override
  protected void populateValues(String[] tokens) {
    // Code 0 takes fixed positions, code 1 searches for misplaced columns, and -1 drops the row.
    switch (isLineExpectedFormat(tokens)) {
      case 0:
        processExpectedNumberOfTokens(tokens);
        break;
      case 1:
        processMoreThanExpectedNumberOfTokens(tokens);
        break;
      default:
        // lines with fewer tokens than expected are skipped
        break;
    }
  }

  private void processExpectedNumberOfTokens(String[] tokens) {

    // The label must equal one of m_keys exactly, since List.contains is case-sensitive.
    if (dataLooksCorrect(COL_LABEL, tokens[LABEL_ORDINAL])) {
      for (int i = 0; i < m_columnOrdinals.length; i++) {
        String colName = m_columnNames[i];
        ArrayList<Long> colVals = m_parsedData.get(colName);
        if (colVals == null) {
          m_parsedData.put(colName, new ArrayList<Long>());
          colVals = m_parsedData.get(colName);
        }

        String data = tokens[m_columnOrdinals[i]];

        if (data != null) {
          // Label, thread and success become Longs by lookup. Timestamp and elapsed go through
          // Long.parseLong, whose NumberFormatException propagates out of parse().
          if (colName.equals(COL_LABEL) || colName.equals(THREAD_NAME) || colName.equals(COL_SUCCESS)) {
            colVals.add(convertDataToLong(data, colName));
          } else {
            colVals.add(Long.parseLong(data));
          }
        }
      }
    }
  }

  /**
   * The label is still read at its fixed position. A column whose value fails its check is
   * searched for from token index i, its place in m_columns, not its ordinal. If no token
   * qualifies, the token at the column's ordinal is kept, so every column gets a value for the row.
   */
  private void processMoreThanExpectedNumberOfTokens(String[] tokens) {

    if (dataLooksCorrect(COL_LABEL, tokens[LABEL_ORDINAL])) {
      for (int i = 0; i < m_columnOrdinals.length; i++) {

        String colName = m_columnNames[i];
        ArrayList<Long> colVals = m_parsedData.get(colName);
        if (colVals == null) {
          m_parsedData.put(colName, new ArrayList<Long>());
          colVals = m_parsedData.get(colName);
        }

        String data = tokens[m_columnOrdinals[i]];
        if (!dataLooksCorrect(colName, data)) {// need to figure out if the
                                               // column data is there
          String found = findDataInRemaining(colName, tokens, i);
          data = (found != null) ? found : data;
        }

        if (data != null) {
          if (colName.equals(COL_LABEL) || colName.equals(THREAD_NAME) || colName.equals(COL_SUCCESS)) {
            colVals.add(convertDataToLong(data, colName));
          } else {
            colVals.add(Long.parseLong(data));
          }
        }
      }
    }
  }

  /**
   * Returns the first token from startPosition onward that passes the column's check, or null.
   */
  private String findDataInRemaining(String colName, String[] tokens, int startPosition) {
    String data = null;
    for (int i = startPosition; i < tokens.length; i++) {
      data = tokens[i];
      if (dataLooksCorrect(colName, data)) {
        return data;
      }
    }
    return null;
  }

  /**
   * Unknown column names never pass.
   */
  private boolean dataLooksCorrect(String colName, String colData) {
    if (colName.equals(COL_TIMESTAMP)) {
      return timestampLooksCorrect(colData);
    } else if (colName.equals(COL_ELAPSED)) {
      return elapsedLooksCorrect(colData);
    } else if (colName.equals(COL_LABEL)) {
      return labelLooksCorrect(colData);
    } else if (colName.equals(COL_SUCCESS)) {
      return successLooksCorrect(colData);
    } else if (colName.equals(THREAD_NAME)) {
      return threadNameLooksCorrect(colData);
    }
    return false;
  }

  /**
   * Digits only, so negative or decimal values fail.
   */
  private boolean timestampLooksCorrect(String colData) {
    // just test for being numeric
    return StringUtils.isNumeric(colData);
  }

  private boolean elapsedLooksCorrect(String colData) {
    // just test for being numeric
    return StringUtils.isNumeric(colData);
  }

  /**
   * Exact, case-sensitive membership in m_keys.
   */
  private boolean labelLooksCorrect(String colData) {
    return (m_keys.contains(colData)) ? true : false;
  }

  /**
   * Accepts "true" or "false" in any case.
   */
  private boolean successLooksCorrect(String colData) {
    return (colData.equalsIgnoreCase(JMETER_SUCCESS) || colData.equalsIgnoreCase(JMETER_FAIL)) ? true : false;
  }

  /**
   * Case-sensitive substring test.
   */
  private boolean threadNameLooksCorrect(String colData) {
    return (colData.contains("Thread Group")) ? true : false;
  }

  // we use this call when adding entries to the main data structure that
  // holds our columns of values (essentially information for each sample in the
  // jmeter log)
  private Long convertDataToLong(String data, String colName) {
    // A label becomes its index in m_keys, and the first case-insensitive match wins. With keys
    // [login, sso, logout], "SSO" gives 1. It stays null when nothing matches.
    Long r = null;

    if (colName.equals(THREAD_NAME)) {
      return mapThreadnameToLong(data);
    } else if (colName.equals(COL_SUCCESS)) {
      if (data.equalsIgnoreCase(JMETER_SUCCESS)) {
        return PASS;
      } else {
        return FAIL;
      }
    } else {
      // else it's one of our labels -- first we make sure there is a match
      // but also we are converting the string label found in the csv file
      // to the new long value we can use to create our important stats structs
      // - this value is the ordinal value that corresponds to the label
      for (int i = 0; i < m_keys.size(); i++) {
        if (data.equalsIgnoreCase(m_keys.get(i))) {
          r = new Long(i);
          break;
        }
      }
    }

    return r;
  }

  /**
   * The same name always maps to the same number, and numbers follow first-seen order: 1, 2, 3, …
   */
  Long mapThreadnameToLong(String threadName) {
    if (m_threadNames.containsKey(threadName)) {
      return m_threadNames.get(threadName);
    } else {
      Long newThreadName = new Long(++m_threadCounter);
      m_threadNames.put(threadName, newThreadName);
      return newThreadName;
    }
  }

  // keeping in best interest of making it overrideable so we don't have to
  // keep adding ever increasing conditionals/parameters to the method
  @Override
  protected boolean isColumnHeader(String line) {
    String[] tokens = tokenizeData(line);
    // First token equal to "timeStamp", ignoring case.
    if (tokens[0].equalsIgnoreCase(COL_TIMESTAMP)) {
      expectedNumColumns = tokens.length;
      return true;
    } else {
      return false;
    }
  }

  /**
   * The list must be non-empty. Stored labels are indexes into m_keys, so replacing it after
   * parse() changes which names they resolve to.
   */
  public void setKeywords(ArrayList<String> keys) {
    m_keys = keys;
    m_lastKeyInTransaction = m_keys.get(m_keys.size() - 1);
  }

  /**
   * Returns the same live list as getKeys().
   */
  public ArrayList<String> getExclusiveKeys() {
    return m_keys;
  }

  public ArrayList<String> getKeys() {
    return m_keys;
  }

  /**
   * Built once per keyword from every parsed sample and cached. If any step throws, the error is
   * printed and an uncached KeywordStats is returned, so the next call retries. Requires parse()
   * to have run.
   */
  public KeywordStats getKeywordStats(String keyword) {

    KeywordStats keywordStats = m_keywordStats.get(keyword);

    if (keywordStats == null) {
      keywordStats = new KeywordStats(keyword);
      try {
        ArrayList<Long> timeStamps = m_parsedData.get(COL_TIMESTAMP);
        ArrayList<Long> labels = m_parsedData.get(COL_LABEL);
        ArrayList<Long> elapsed = m_parsedData.get(COL_ELAPSED);
        ArrayList<Long> threadNames = m_parsedData.get(THREAD_NAME);
        // just go through entire array each time

        // need to get number of entries from each ArrayList<Long>
        // we will then get timeStamp index value, elapsed index value, and
        // threadName index value
        for (int i = 0; i < timeStamps.size(); i++) {
          process(keywordStats, timeStamps.get(i), elapsed.get(i), labels.get(i), threadNames.get(i));
        }

        keywordStats.populateStatsEngine();
        m_keywordStats.put(keyword, keywordStats);
      } catch (Exception e) {
        System.out.println(e.getClass().toString() + ": " + e.getMessage());
      }
    }

    return keywordStats;
  }

  // force caller to acknowledge the holding of exclusive keys -- they should
  // set false if they don't care
  public SSOTransactionStats getTransactionStats(boolean exclusive) {

    try {
      if (!m_SSOStatsPopulated) {
        // a failed earlier attempt leaves partial stats behind, so each attempt starts afresh
        m_ssoStats = new SSOTransactionStats();
        ArrayList<Long> timeStamps = m_parsedData.get(COL_TIMESTAMP);
        ArrayList<Long> labels = m_parsedData.get(COL_LABEL);
        ArrayList<Long> elapsed = m_parsedData.get(COL_ELAPSED);
        ArrayList<Long> threadNames = m_parsedData.get(THREAD_NAME);
        // just go through entire array each time

        // need to get number of entries from each ArrayList<Long>
        // we will then get timeStamp index value, elapsed index value, and
        // threadName index value
        for (int i = 0; i < timeStamps.size(); i++) {
          process(m_ssoStats, timeStamps.get(i), elapsed.get(i), labels.get(i), threadNames.get(i));
        }

        m_ssoStats.populateStatsEngine(exclusive, m_keys);
        m_SSOStatsPopulated = true;
      }
    } catch (Exception e) {
      System.out.println(e.getClass().toString() + ": " + e.getMessage());
    }

    return m_ssoStats;
  }

  /**
   * Failures as a percentage of all samples: 3 FAIL among 200 gives 1.5. Returns 0 without
   * dividing when there is no FAIL.
   */
  public double getFailedPercentage() {
    ArrayList<Long> successes = m_parsedData.get(COL_SUCCESS);
    double failedPercentage = 0.00;
    if (successes.contains(FAIL)) {
      double numFails = 0;
      // get num failures
      for (int i = 0; i < successes.size(); i++) {
        if (successes.get(i).equals(FAIL)) {
          numFails++;
        }
      }
      // calculate percentage
      failedPercentage = numFails / successes.size() * 100;
    }

    return failedPercentage;
  }
  
  /**
   * <p>Finds and returns the percentage failure of the specified keyword from parsed data.
   * @param keyword - the String indicating the keyword (transaction name)
   * @return the failures of the keyword as a percentage of all parsed samples
   */
  public double getFailedPercentage(String keyword) {
    // The denominator is every parsed sample, not just this keyword's: 2 failures among 400
    // samples give 0.5. With no samples the result is 0/0, which is NaN.
    ArrayList<Long> successes = m_parsedData.get(COL_SUCCESS);
    ArrayList<Long> labels = m_parsedData.get(COL_LABEL);

    double numFails = 0;

    // Find the number of failures from the given parameter 'keyword'
    for (int i = 0; i < successes.size(); i++) {
      String label = convertLabelOrdinalToString(labels.get(i));
      if (label.equalsIgnoreCase(keyword) && FAIL == successes.get(i)) {
        numFails++;
      }
    }

    return numFails / successes.size() * 100;

  }

  public void releaseSSOTransactionStats() {
    m_ssoStats = null;
  }

  private void process(Stats stats, Long timeStampValue, Long statValue, Long keyword, Long threadName) {
    processForTransaction(stats, timeStampValue, statValue, keyword, threadName);
  }

  private void processForTransaction(Stats stats, Long timeStampValue, Long statValue, Long keyword, Long threadName) {

    // The label ordinal is turned back into its key name before being handed to Stats.
    stats.processData(timeStampValue, statValue, convertLabelOrdinalToString(keyword), threadName, m_lastKeyInTransaction);
  }

  public double[] getResponseTimesForKeyword(String keyword) {
    ArrayList<Long> elapsed = m_parsedData.get(COL_ELAPSED);
    ArrayList<Long> labels = m_parsedData.get(COL_LABEL);
    // Initial capacity assumes samples spread evenly over keys, plus 5: 1000 samples over 4 keys
    // gives 255. An empty key list makes the division throw ArithmeticException.
    int approxSize = elapsed.size() / getExclusiveKeys().size() + 5;

    ArrayList<Double> vals = new ArrayList<Double>(approxSize);

    for (int i = 0; i < elapsed.size(); i++) {
      String label = convertLabelOrdinalToString(labels.get(i));
      // Keyword matching ignores case.
      if (label.equalsIgnoreCase(keyword)) {
        vals.add(new Double(elapsed.get(i)));
      }
    }
    // make space used match actual data size
    vals.trimToSize();

    int realSize = vals.size();
    double[] results = new double[realSize];
    for (int j = 0; j < vals.size(); j++) {
      results[j] = vals.get(j).doubleValue();
    }
    return results;
  }

  public double[][] getResultsForScatterPlot(String keyword) throws PNRResultsRCIException {
    ArrayList<Long> timeStamps = m_parsedData.get(COL_TIMESTAMP);
    ArrayList<Long> elapsed = m_parsedData.get(COL_ELAPSED);
    ArrayList<Long> labels = m_parsedData.get(COL_LABEL);
    // Same capacity estimate as getResponseTimesForKeyword.
    int approxSize = timeStamps.size() / getExclusiveKeys().size() + 5;

    ArrayList<Double> x = new ArrayList<Double>(approxSize);
    ArrayList<Double> y = new ArrayList<Double>(approxSize);

    for (int i = 0; i < timeStamps.size(); i++) {
      String label = convertLabelOrdinalToString(labels.get(i));
      if (label.equalsIgnoreCase(keyword)) {
        x.add(new Double(timeStamps.get(i)));
        y.add(new Double(elapsed.get(i)));
      }
    }
    // make space used match actual data size
    x.trimToSize();
    y.trimToSize();

    int realSize = x.size();
    // Row 0 holds timestamps (x) and row 1 holds elapsed times (y), paired by index.
    double[][] results = new double[2][realSize];
    for (int j = 0; j < x.size(); j++) {
      results[0][j] = x.get(j).doubleValue();
      results[1][j] = y.get(j).doubleValue();
    }
    return results;
  }

  /**
   * The ordinal is an index into the current m_keys.
   */
  private String convertLabelOrdinalToString(Long ordinal) {
    int i = ordinal.intValue();
    return m_keys.get(i);
  }
}
