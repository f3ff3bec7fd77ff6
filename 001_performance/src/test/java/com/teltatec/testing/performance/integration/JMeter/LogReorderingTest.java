/*
 * Tests the log reorganizers and the gap finder. A reorganizer rewrites an interleaved log into a
 * file with _ordered added to its name, keeping the lines of each request ID together, and the gap
 * finder then reads those ordered files. One test runs the reorder through its JMeter Java
 * sampler. The other two run it through the Log4JLogReorganizer command line, with a product code
 * of pf or pa, and pass the result on to assertGapsFound. assertGrouped checks the grouping
 * without caring which ID's block comes first.
 */
package com.teltatec.testing.performance.integration.JMeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.teltatec.testing.performance.TestLogs;
import com.teltatec.testing.performance.cli.Log4JLogReorganizer;
import com.teltatec.testing.performance.parsers.PFLog4JLogReorganizingParser;
import com.teltatec.testing.performance.parsers.ServerLogTimestampGapFinder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.jmeter.config.Arguments;
import org.apache.jmeter.protocol.java.sampler.JavaSamplerContext;
import org.apache.jmeter.samplers.SampleResult;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LogReorderingTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/** Asserts that the lines of each ID stand together, in their original order. */
	private static void assertGrouped(List<String> ordered, String... ids) {
		// For each ID, the lines that contain it must read exactly step1, step2, step3 in that
		// order and sit at three consecutive indexes; a foreign line in between would push the
		// last index past first + 2.
		for (String id : ids) {
			List<Integer> at = new ArrayList<Integer>();
			List<String> steps = new ArrayList<String>();
			for (int i = 0; i < ordered.size(); i++) {
				if (ordered.get(i).contains(id)) {
					at.add(i);
					// The greedy .* removes everything up to the last occurrence of step, so a
					// line ending in slow step3 also yields step3.
					steps.add(ordered.get(i).replaceAll(".*step", "step").trim());
				}
			}
			assertEquals(ordered.toString(), Arrays.asList("step1", "step2", "step3"), steps);
			assertEquals(ordered.toString(), at.get(0) + 2, (int) at.get(2));
		}
	}

	@Test
	public void pingAccessSamplerWritesTheFileItNames() throws Exception {
		TestLogs.write(dir.getRoot(), "pingaccess.log",
				"2016-09-08T09:48:14,602 INFO [0KOP1] - step1", "2016-09-08T09:48:14,610 INFO [9XYZ2] - step1",
				"2016-09-08T09:48:14,700 INFO [0KOP1] - step2", "2016-09-08T09:48:14,705 INFO [9XYZ2] - step2",
				"2016-09-08T09:48:14,800 INFO [9XYZ2] - step3", "2016-09-08T09:48:15,900 INFO [0KOP1] - step3");
		ReorderPingAccessPerformanceLog sampler = new ReorderPingAccessPerformanceLog();
		Arguments args = sampler.getDefaultParameters();
		// The default arguments are dropped so the sampler sees only the directory and file name
		// set below.
		args.removeAllArguments();
		args.addArgument("Ping Access Log Dir", dir.getRoot().getPath());
		args.addArgument("Ping Access Log", "pingaccess.log");
		JavaSamplerContext context = new JavaSamplerContext(args);
		sampler.setupTest(context);
		SampleResult result = sampler.runTest(context);

		assertTrue(result.getResponseMessage(), result.isSuccessful());
		File ordered = new File(dir.getRoot(), "pingaccess.log_ordered");
		// The response data names the full path of the file that was written.
		assertEquals(ordered.getPath() + " created successfully", result.getResponseDataAsString());
		List<String> lines = Files.readAllLines(ordered.toPath());
		assertEquals(6, lines.size());
		assertGrouped(lines, "[0KOP1]", "[9XYZ2]");
	}

	@Test
	public void pingFederateLogsReorderedThenGapsFound() throws Exception {
		// The last line carries no tid, yet the ordered file still has all seven lines, so lines
		// without an ID are kept.
		TestLogs.write(dir.getRoot(), "server.log",
				"2016-09-08 09:48:14,000 tid:AAA DEBUG step1", "2016-09-08 09:48:14,050 tid:BBB DEBUG step1",
				"2016-09-08 09:48:14,100 tid:AAA DEBUG step2", "2016-09-08 09:48:14,150 tid:BBB DEBUG step2",
				"2016-09-08 09:48:14,560 tid:AAA DEBUG step3", "2016-09-08 09:48:14,650 tid:BBB DEBUG slow step3",
				"2016-09-08 09:48:15,300 INFO no transaction");

		// Only the product code and directory are passed; the output still lands in
		// server.log_ordered, the same name the parser reports.
		Log4JLogReorganizer.main(new String[] { "pf", dir.getRoot().getPath() });

		File orderedFile = new File(dir.getRoot(), "server.log_ordered");
		assertEquals(orderedFile.getPath(), new PFLog4JLogReorganizingParser(dir.getRoot().getPath(), "server.log").getOrderedFileName());
		List<String> ordered = Files.readAllLines(orderedFile.toPath());
		assertEquals(7, ordered.size());
		assertGrouped(ordered, "tid:AAA", "tid:BBB");

		// gaps of at least 500 ms within one ID: BBB 150 -> 650 only
		assertGapsFound("pf", "server.log_ordered", ordered);
	}

	@Test
	public void pingAccessLogsReorderedThenGapsFound() throws Exception {
		TestLogs.write(dir.getRoot(), "pingaccess.log",
				"2016-09-08T09:48:14,000 DEBUG [EX1] step1", "2016-09-08T09:48:14,050 DEBUG [EX2] step1",
				"2016-09-08T09:48:14,100 DEBUG [EX1] step2", "2016-09-08T09:48:14,900 DEBUG [EX2] slow step2",
				"2016-09-08T09:48:15,700 DEBUG [EX1] slow step3");

		// For pa the log file name is passed as a third argument.
		Log4JLogReorganizer.main(new String[] { "pa", dir.getRoot().getPath(), "pingaccess.log" });

		List<String> ordered = Files.readAllLines(new File(dir.getRoot(), "pingaccess.log_ordered").toPath());
		// EX2 has only two lines, so assertGrouped is not applied to this log.
		assertEquals(5, ordered.size());
		// EX1 waits 1,600 ms before step3, EX2 850 ms before step2
		assertGapsFound("pa", "pingaccess.log_ordered", ordered);
	}

	/**
	 * Runs the gap finder with a 500 ms threshold and asserts that tids.log lists the file with the
	 * line numbers of its "slow" lines. The finder keeps its results for the whole JVM, so other
	 * files may be listed too.
	 */
	private void assertGapsFound(String product, String file, List<String> ordered) throws Exception {
		ServerLogTimestampGapFinder.main(new String[] { product, dir.getRoot().getPath(), "500" });
		// The expected block is the file name followed by the 1-based numbers of the lines marked
		// slow. It is worked out from the ordered file as written, so the order of the ID blocks
		// does not matter.
		List<String> expected = new ArrayList<String>(Arrays.asList(file));
		for (int i = 0; i < ordered.size(); i++) {
			if (ordered.get(i).contains("slow")) {
				expected.add(String.valueOf(i + 1));
			}
		}
		List<String> tids = Files.readAllLines(new File(dir.getRoot(), "tids.log").toPath());
		// indexOfSubList requires the name and its line numbers to appear back to back in
		// tids.log, not just somewhere in it.
		assertTrue(tids.toString(), Collections.indexOfSubList(tids, expected) >= 0);
	}
}
