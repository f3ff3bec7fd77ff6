/*
 * Pins down how the parsers and result types read their input. This covers JMeter CSV logs with
 * broken or missing parts, generic and jstat CSV files, resmon logs of two widths and a machines
 * XML file, as well as how results sort and how chart notes are chosen. Each test writes a small
 * file with TestLogs, parses it and compares what the public getters return, mostly as strings.
 */
package com.teltatec.testing.performance.parsers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.teltatec.testing.performance.TestLogs;
import com.teltatec.testing.performance.data.MachinesInfo;
import com.teltatec.testing.performance.data.TestResult;
import com.teltatec.testing.performance.data.TestResults;
import com.teltatec.testing.performance.error.rci.PNRResultsRCIException;
import com.teltatec.testing.performance.parsers.util.TestResultsUtil;
import com.teltatec.testing.performance.reporting.ChartTrendNotes;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ParserRulesTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/**
	 * The timeout caps the parse of the broken log at 60 seconds.
	 */
	@Test(timeout = 60000)
	public void sampleBrokenAcrossLinesIsJoinedAndCountsInTheStatistics() throws Exception {
		String login = TestLogs.sample(1000, 300, "Login", 1, false);
		// The cut falls just after the tab that ends the success column, so the Login sample is
		// split inside its empty failure message, which now holds text spread over two lines.
		int cut = login.indexOf("\t\t") + 1;
		File log = TestLogs.write(dir.getRoot(), "broken.csv", TestLogs.HEADER,
				TestLogs.sample(500, 100, "Home", 1, true),
				login.substring(0, cut) + "Assertion failed:", "expected 200" + login.substring(cut),
				TestLogs.sample(2500, 150, "Home", 1, true),
				TestLogs.sample(3000, 350, "Login", 1, true),
				// a last line cut short is left out
				"3500\t120\tHome");
		ArrayList<String> keys = new ArrayList<String>(Arrays.asList("Home", "Login"));
		JMeterCSVLogParser parser = new JMeterCSVLogParser(log.getPath(), keys);

		// a transaction runs from the first keyword to the last: 100 + 300 and 150 + 350
		TestResult transaction = TestResultsUtil.getTransactionStatistics(parser);
		assertEquals("1", transaction.getUsers());
		// 450 is the mean of the two transactions of 400 and 500 ms; the failed percentage is 1
		// failed sample out of 4.
		assertEquals("450", transaction.getAvg());
		assertEquals("25", transaction.getFailedPercentage());

		TestResults perKeyword = TestResultsUtil.getKeywordStatistics(parser, keys);
		// Home averages only 100 and 150, so the cut-short last line adds no sample. Login
		// averages 300 and 350, and its one failure is counted against all 4 samples, which gives
		// 25 rather than 50.
		assertEquals("125", perKeyword.getResult(0).getAvg());
		assertEquals("0", perKeyword.getResult(0).getFailedPercentage());
		assertEquals("325", perKeyword.getResult(1).getAvg());
		assertEquals("25", perKeyword.getResult(1).getFailedPercentage());
		// The rejoined failed sample still contributes its 300 ms to Login.
		assertArrayEquals(new double[] { 300, 350 }, parser.getResponseTimesForKeyword("Login"), 0);
	}

	@Test
	public void headerlessLogWithARenamedThreadGroupKeepsItsColumnsInStep() throws Exception {
		// There is no header, and Users replaces Thread Group in the thread names, so the columns
		// are taken in the default order; threads 1 and 2 count as 2 users.
		File log = TestLogs.write(dir.getRoot(), "renamed.csv",
				TestLogs.sample(500, 100, "Home", 1, true).replace("Thread Group", "Users"),
				TestLogs.sample(600, 200, "Home", 2, true).replace("Thread Group", "Users"),
				TestLogs.sample(900, 300, "Login", 1, true).replace("Thread Group", "Users"),
				TestLogs.sample(1000, 400, "Login", 2, true).replace("Thread Group", "Users"));
		JMeterCSVLogParser parser = new JMeterCSVLogParser(log.getPath(), new ArrayList<String>(Arrays.asList("Home", "Login")));

		TestResult transaction = TestResultsUtil.getTransactionStatistics(parser);
		assertEquals("2", transaction.getUsers());
		// User 1 takes 100 + 300 = 400 ms and user 2 takes 200 + 400 = 600 ms, which average to
		// 500.
		assertEquals("500", transaction.getAvg());
	}

	@Test
	public void csvColumnsByHeaderNameByOrdinalOrWithTheGivenDelimiter() throws Exception {
		File gc = TestLogs.write(dir.getRoot(), "gc.log", "Timestamp\tS0U\tEU", "10\t5\t300", "20\t6\t600");
		// Columns are chosen by the header names Timestamp and EU once the tab delimiter is set.
		JStatGCCSVParser byName = new JStatGCCSVParser(gc.getPath());
		byName.setDelimeters("\t");
		byName.parse();
		assertEquals(Arrays.asList("10", "20"), byName.getTimeStamps());
		assertEquals(Arrays.asList("300", "600"), byName.getEdenUtilization());

		File csv = TestLogs.write(dir.getRoot(), "plain.csv", "name,number,code", "a,1,x", "b,2,y");
		// Ordinals 0 and 2 pick the name and code columns; values are keyed by the ordinal as a
		// string, and the header row is skipped.
		CSVParser byOrdinal = new CSVParser(csv.getPath(), new int[] { 0, 2 });
		byOrdinal.setDelimeters(",");
		byOrdinal.setHasColumnHeader(true);
		byOrdinal.parse();
		assertEquals(Arrays.asList("a", "b"), byOrdinal.getParsedData().get("0"));
		assertEquals(Arrays.asList("x", "y"), byOrdinal.getParsedData().get("2"));

		// The instance initializer runs after the superclass constructor, so the ordinals set here
		// replace any set there; the values of column 1 come back under the key all.
		CSVParser withDelimiter = new CSVParser(csv.getPath(), ",") {
			{
				m_columnOrdinals = new int[] { 1 };
			}
		};
		withDelimiter.setHasColumnHeader(true);
		withDelimiter.parse();
		assertEquals(Arrays.asList("1", "2"), withDelimiter.getParsedData().get("all"));
	}

	@Test
	public void resultsSortByUsers() {
		TestResults results = new TestResults();
		for (int users : new int[] { 50, 10, 20 }) {
			// Added out of order as 50, 10 and 20; the assertions read them back in ascending
			// order of users.
			results.addResults(new TestResult("Transaction", users, 1, 1, 1, 1, 1, 0, 0));
		}
		assertEquals("10", results.getResult(0).getUsers());
		assertEquals("20", results.getResult(1).getUsers());
		assertEquals("50", results.getResult(2).getUsers());
	}

	@Test
	public void resmonLayoutFollowsTheColumnCount() throws Exception {
		// 19 columns: jstat without the concurrent collection columns, GCT and CPU last
		File short19 = TestLogs.write(dir.getRoot(), "resmon19.log",
				"Timestamp S0C S1C S0U S1U EC EU OC OU MC MU CCSC CCSU YGC YGCT FGC FGCT GCT CPU",
				"1 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0",
				"10 512 512 5 0 4096 300 8192 500 2048 1900 256 200 100 1 0 0 2 40",
				"20 512 512 6 0 4096 600 8192 900 2048 1900 256 200 200 2 0 0 4 45");
		// The all-zero first row is kept, so the timestamps start at 1 and CPU at 0; CPU is the
		// last of the 19 columns.
		ResmonCSVParser parser19 = new ResmonCSVParser(short19.getPath());
		parser19.parse();
		assertEquals(Arrays.asList("1", "10", "20"), parser19.getTimeStamps());
		assertEquals(Arrays.asList("0", "40", "45"), parser19.getCPU());

		File full21 = TestLogs.resmonLog(dir.getRoot(), "resmon21.log");
		ResmonCSVParser parser21 = new ResmonCSVParser(full21.getPath());
		parser21.parse();
		// Row i of this log holds CPU 15·i and EU 300·i.
		assertEquals(Arrays.asList("15", "30", "45", "60", "75"), parser21.getCPU());
		assertEquals(Arrays.asList("300", "600", "900", "1200", "1500"), parser21.getEdenUtilization());
	}

	@Test
	public void machineWithoutAnElementFailsWithRCI019() throws Exception {
		// The machine has nothing after OS, which the test expects to raise
		// PNRResultsRCIException.
		File machines = TestLogs.write(dir.getRoot(), "machines.xml",
				"<Machines><Machine><Role>SP</Role><OS>Linux</OS></Machine></Machines>");
		try {
			new MachinesInfo().getMachinesInfo(machines.getPath());
			// fail() throws an AssertionError, which this catch does not take, so a parse that
			// throws nothing fails the test.
			fail();
		} catch (PNRResultsRCIException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("RCI_019"));
		}
	}

	@Test
	public void chartNotesFollowTheChartName() {
		// The note is chosen from the chart name; for example, Eden Space Utilization gets the
		// generation utilization note and Full Garbage Collections the generation GC note.
		assertEquals(ChartTrendNotes.CPUUsage.description(), ChartTrendNotes.getChartTrendNotes("CPU Utilization"));
		assertEquals(ChartTrendNotes.PermGenUtilization.description(),
				ChartTrendNotes.getChartTrendNotes("Permanent Generation Utilization"));
		assertEquals(ChartTrendNotes.GenerationUtilization.description(),
				ChartTrendNotes.getChartTrendNotes("Eden Space Utilization"));
		assertEquals(ChartTrendNotes.MemUsage.description(), ChartTrendNotes.getChartTrendNotes("Working Set Utilization"));
		assertEquals(ChartTrendNotes.GenerationGC.description(), ChartTrendNotes.getChartTrendNotes("Full Garbage Collections"));
		// A chart name with no note gets a single space.
		assertEquals(" ", ChartTrendNotes.getChartTrendNotes("Response Time"));
	}
}
