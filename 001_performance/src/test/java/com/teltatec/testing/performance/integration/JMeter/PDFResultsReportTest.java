/*
 * Drives the PDF report JMeter sampler end to end on generated logs and checks three things: the
 * text of the PDF it writes, the rows it stores in a results database, and the RCI codes of its
 * failures. report fills every sampler argument, runs the three JMeter phases, and leaves the
 * output path in pdf for the test to read back. The upload tests connect using the pnr.db.url,
 * pnr.db.user and pnr.db.password system properties, so they need a reachable database holding the
 * testdefinition, pfinstance, machine and testresults tables. One test calls the report and chart
 * classes directly instead of going through the sampler.
 */
package com.teltatec.testing.performance.integration.JMeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.teltatec.testing.performance.TestLogs;
import com.teltatec.testing.performance.charting.TimeSeriesChart;
import com.teltatec.testing.performance.parsers.JMeterCSVLogParser;
import com.teltatec.testing.performance.reporting.ResultReportPDF;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import org.apache.jmeter.config.Arguments;
import org.apache.jmeter.protocol.java.sampler.JavaSamplerContext;
import org.apache.jmeter.samplers.SampleResult;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PDFResultsReportTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/**
	 * Set by each call to report, and by the chart test, to the PDF that TestLogs.pdfText later
	 * reads.
	 */
	private File pdf;

	/** Runs the sampler as JMeter does: setupTest, runTest, teardownTest. */
	private SampleResult report(String keywords, String baseName, String resourceLogs, String machineFile, boolean upload,
			String description) {
		pdf = new File(dir.getRoot(), "report.pdf");
		PDFResultsReport sampler = new PDFResultsReport();
		Arguments args = sampler.getDefaultParameters();
		// The defaults are dropped so a run sees only the values below; tests with no resource
		// logs or machine file pass empty strings for them.
		args.removeAllArguments();
		args.addArgument("PDF Report Filename", pdf.getPath());
		args.addArgument("Product And Version", "PingFederate 10.1");
		args.addArgument("Build", "b42");
		args.addArgument("Configuration", "cluster.conf");
		args.addArgument("Tester", "Alex Example");
		args.addArgument("Test Description", description);
		args.addArgument("Transaction Keywords", keywords);
		args.addArgument("Log Directory", dir.getRoot().getPath());
		// The base filename picks logs by prefix: load_run matches load_run.csv, and scale_
		// matches scale_1users.csv through scale_3users.csv.
		args.addArgument("Performance Log Base Filename", baseName);
		args.addArgument("Resource Logs", resourceLogs);
		args.addArgument("Resource Logs From", "idp1");
		args.addArgument("Machine Info File", machineFile);
		args.addArgument("Upload Results to Database", Boolean.toString(upload));
		JavaSamplerContext context = new JavaSamplerContext(args);
		sampler.setupTest(context);
		SampleResult result = sampler.runTest(context);
		sampler.teardownTest(context);
		return result;
	}

	private static Connection resultsDatabase() throws Exception {
		// The URL and credentials come only from system properties, so the upload tests depend on
		// how the JVM was started.
		return DriverManager.getConnection(System.getProperty("pnr.db.url"), System.getProperty("pnr.db.user"),
				System.getProperty("pnr.db.password"));
	}

	@Test
	public void loadReportFromOneLog() throws Exception {
		// Two users, with the last Order of user 1 failing: 18 samples, one of them failed, and
		// each transaction takes 200 + 400 + 600 = 1200 ms.
		TestLogs.jmeterLog(dir.getRoot(), "load_run.csv", 2, true);
		TestLogs.resmonLog(dir.getRoot(), "resmon.log");
		File machines = TestLogs.machines(dir.getRoot(), "IdP", "SP");

		SampleResult result = report("Home,Login,Order", "load_run", "resmon.log", machines.getPath(), false, "Load test");

		assertTrue(result.getResponseMessage(), result.isSuccessful());
		assertEquals(pdf.getPath() + " created successfully", result.getResponseDataAsString());
		String text = TestLogs.pdfText(pdf);
		assertTrue(text, text.contains("Hardware Configuration"));
		assertTrue(text, text.contains("OS: Linux 5.10"));
		assertTrue(text, text.contains("CPU: 4 Cores, Xeon 2.4GHz"));
		assertTrue(text, text.contains("JVM Arguments: -Xmx2g"));
		assertTrue(text, text.contains("Performance Summary"));
		// users, throughput, 90th percentile, average, min, max, std dev, failed percentage:
		// 6 transactions of 1200 ms in 4.25 s, 1 failure in 18 samples
		assertTrue(text, text.contains("\n2 1.41 1200 1200 1200 1200 0 5.5556\n"));
		// per keyword: 90th percentile, average, min, max, std dev, failed percentage
		assertTrue(text, text.contains("Home 200 200 200 200 0 0"));
		// Order takes 300 × 2 = 600 ms. Its expected failed percentage is also 5.5556, the single
		// failure counted over all 18 samples rather than over the 6 Order samples.
		assertTrue(text, text.contains("Order 600 600 600 600 0 5.5556"));
		assertTrue(text, text.contains("Response Time Results"));
		// The heading carries the host given in Resource Logs From.
		assertTrue(text, text.contains("Resource Utilization Metrics (idp1)"));
		assertTrue(text, text.contains("CPU Utilization"));
	}

	@Test
	public void scalabilityReportFromLogsSharingTheBaseName() throws Exception {
		for (int users = 1; users <= 3; users++) {
			// One log per user count, with every sample succeeding.
			TestLogs.jmeterLog(dir.getRoot(), "scale_" + users + "users.csv", users, false);
		}

		SampleResult result = report("Home,Login,Order", "scale_", "", "", false, "Scalability test");

		assertTrue(result.getResponseMessage(), result.isSuccessful());
		String text = TestLogs.pdfText(pdf);
		assertTrue(text, text.contains("Scalability Data"));
		// users, throughput, 90th percentile, average, min, max, std dev, failed percentage
		assertTrue(text, text.contains("\n1 1.5 600 600 600 600 0 0\n"));
		assertTrue(text, text.contains("\n2 1.41 1200 1200 1200 1200 0 0\n"));
		assertTrue(text, text.contains("\n3 1.38 1800 1800 1800 1800 0 0\n"));
		assertTrue(text, text.contains("Scalability Charts"));
		assertTrue(text, text.contains("Throughput"));
	}

	@Test
	public void uploadWritesTheRunToTheResultsDatabase() throws Exception {
		for (int users = 1; users <= 2; users++) {
			TestLogs.jmeterLog(dir.getRoot(), "db_" + users + "users.csv", users, false);
		}
		File machines = TestLogs.machines(dir.getRoot(), "IdP", "SP");
		// A random description lets the queries find only this run's rows in a database that may
		// already hold earlier runs.
		String description = "Upload " + UUID.randomUUID();

		SampleResult result = report("Home,Login,Order", "db_", "", machines.getPath(), true, description);

		assertTrue(result.getResponseMessage(), result.isSuccessful());
		try (Connection db = resultsDatabase()) {
			// The SP and IdP instances are told apart by the roles in machines.xml, and the
			// machine row is reached through the SP instance; the query also requires
			// PA_InstanceID to be -1.
			PreparedStatement s = db.prepareStatement("select t.ID, sp.Role, idp.Role, m.OS, t.Build from testdefinition t"
					+ " join pfinstance sp on sp.ID = t.SP_InstanceID join pfinstance idp on idp.ID = t.IDP_InstanceID"
					+ " join machine m on m.ID = sp.MachineID where t.Description = ? and t.PA_InstanceID = -1");
			s.setString(1, description);
			ResultSet definition = s.executeQuery();
			assertTrue(definition.next());
			assertEquals("SP", definition.getString(2));
			assertEquals("IdP", definition.getString(3));
			assertEquals("Linux 5.10", definition.getString(4));
			assertEquals("b42", definition.getString(5));
			int testID = definition.getInt(1);
			// Exactly one test definition may carry this description.
			assertFalse(definition.next());

			// One results row is expected per log, read in order of user count.
			s = db.prepareStatement("select Users, Average, 90thPercentile, FailedPercentage from testresults where TestID = ? order by Users");
			s.setInt(1, testID);
			ResultSet rows = s.executeQuery();
			for (int users = 1; users <= 2; users++) {
				assertTrue(rows.next());
				assertEquals(users, rows.getInt(1));
				// Every sample for a keyword takes the same time, so the average and the 90th
				// percentile are both 600 ms per user, and nothing fails.
				assertEquals(600.0 * users, rows.getDouble(2), 0.001);
				assertEquals(600.0 * users, rows.getDouble(3), 0.001);
				assertEquals(0.0, rows.getDouble(4), 0.001);
			}
			assertFalse(rows.next());
		}
	}

	@Test
	public void uploadOfOneLogStoresItsResultsRow() throws Exception {
		TestLogs.jmeterLog(dir.getRoot(), "single_run.csv", 2, false);
		String description = "Upload " + UUID.randomUUID();

		SampleResult result = report("Home,Login,Order", "single_run", "", TestLogs.machines(dir.getRoot(), "IdP", "SP").getPath(),
				true, description);

		assertTrue(result.getResponseMessage(), result.isSuccessful());
		try (Connection db = resultsDatabase()) {
			PreparedStatement s = db.prepareStatement("select r.Users, r.Average from testresults r join testdefinition t"
					+ " on t.ID = r.TestID where t.Description = ?");
			s.setString(1, description);
			ResultSet rows = s.executeQuery();
			assertTrue(rows.next());
			assertEquals(2, rows.getInt(1));
			// Two users give a 1200 ms transaction, stored as a single row because only one log
			// matches the base name.
			assertEquals(1200.0, rows.getDouble(2), 0.001);
			assertFalse(rows.next());
		}
	}

	@Test
	public void chartsOfASingleValueAndScatterPlotsOfEachParser() throws Exception {
		// A log of one sample gives each chart a single value.
		File single = TestLogs.write(dir.getRoot(), "single.csv", TestLogs.HEADER, TestLogs.sample(1000, 100, "Home", 1, true));
		File full = TestLogs.jmeterLog(dir.getRoot(), "full.csv", 1, false);
		ResultReportPDF pdfReport = new ResultReportPDF();
		pdf = new File(dir.getRoot(), "plots.pdf");
		pdfReport.createNewPDF(pdf.getPath(), "Plots", "Alex Example", "Scatter plots");

		// The second argument is a section number; the check below finds the prefix 2. produced by
		// the second call.
		pdfReport.addKeywordScatterPlots(new JMeterCSVLogParser(single.getPath(), new ArrayList<String>(Arrays.asList("Home"))), 1);
		pdfReport.addKeywordScatterPlots(new JMeterCSVLogParser(full.getPath(), new ArrayList<String>(TestLogs.KEYWORDS)), 2);
		pdfReport.closeNewPDF();
		assertTrue(TestLogs.pdfText(pdf).contains("2. Response Time Results"));

		File chart = new File(dir.getRoot(), "builds.png");
		// One build, 42, with a duration of 310 seconds; the test only checks that a non-empty PNG
		// file is written.
		TimeSeriesChart.createJenkinsBuildSeriesChart(new ArrayList<String>(Arrays.asList("42")),
				new ArrayList<String>(Arrays.asList("310")), "Seconds", "Build Duration", chart.getPath());
		assertTrue(chart.length() > 0);
	}

	@Test
	public void unknownKeywordOrMissingLogFailsTheSample() throws Exception {
		TestLogs.jmeterLog(dir.getRoot(), "load_run.csv", 1, false);

		// No sample is labelled Checkout, so the sampler fails with code 500 and an RCI_027
		// message.
		SampleResult noMatch = report("Checkout", "load_run", "", "", false, "No match");
		assertFalse(noMatch.isSuccessful());
		assertEquals("500", noMatch.getResponseCode());
		assertTrue(noMatch.getResponseMessage(), noMatch.getResponseMessage().contains("RCI_027"));

		// No file starts with missing_, which gives RCI_006.
		SampleResult noLog = report("Home", "missing_", "", "", false, "No log");
		assertFalse(noLog.isSuccessful());
		assertTrue(noLog.getResponseMessage(), noLog.getResponseMessage().contains("RCI_006"));
	}
}
