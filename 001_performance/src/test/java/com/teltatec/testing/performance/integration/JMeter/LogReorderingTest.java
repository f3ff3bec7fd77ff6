package com.teltatec.testing.performance.integration.JMeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.teltatec.testing.performance.TestLogs;
import com.teltatec.testing.performance.cli.Log4JLogReorganizer;
import com.teltatec.testing.performance.parsers.ServerLogTimestampGapFinder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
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
		for (String id : ids) {
			List<Integer> at = new ArrayList<Integer>();
			List<String> steps = new ArrayList<String>();
			for (int i = 0; i < ordered.size(); i++) {
				if (ordered.get(i).contains(id)) {
					at.add(i);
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
		args.removeAllArguments();
		args.addArgument("Ping Access Log Dir", dir.getRoot().getPath());
		args.addArgument("Ping Access Log", "pingaccess.log");
		JavaSamplerContext context = new JavaSamplerContext(args);
		sampler.setupTest(context);
		SampleResult result = sampler.runTest(context);

		assertTrue(result.getResponseMessage(), result.isSuccessful());
		File ordered = new File(dir.getRoot(), "pingaccess.log_ordered");
		assertEquals(ordered.getPath() + " created successfully", result.getResponseDataAsString());
		List<String> lines = Files.readAllLines(ordered.toPath());
		assertEquals(6, lines.size());
		assertGrouped(lines, "[0KOP1]", "[9XYZ2]");
	}

	@Test
	public void pingFederateLogsReorderedThenGapsFound() throws Exception {
		TestLogs.write(dir.getRoot(), "server.log",
				"2016-09-08 09:48:14,000 tid:AAA DEBUG step1", "2016-09-08 09:48:14,050 tid:BBB DEBUG step1",
				"2016-09-08 09:48:14,100 tid:AAA DEBUG step2", "2016-09-08 09:48:14,150 tid:BBB DEBUG step2",
				"2016-09-08 09:48:14,560 tid:AAA DEBUG step3", "2016-09-08 09:48:14,650 tid:BBB DEBUG slow step3",
				"2016-09-08 09:48:15,300 INFO no transaction");

		Log4JLogReorganizer.main(new String[] { "pf", dir.getRoot().getPath() });

		List<String> ordered = Files.readAllLines(new File(dir.getRoot(), "server.log_ordered").toPath());
		assertEquals(7, ordered.size());
		assertGrouped(ordered, "tid:AAA", "tid:BBB");

		// gaps of at least 500 ms within one ID: BBB 150 -> 650 only
		ServerLogTimestampGapFinder.main(new String[] { "pf", dir.getRoot().getPath(), "500" });

		int slow = 0;
		while (!ordered.get(slow).contains("slow")) {
			slow++;
		}
		List<String> tids = Files.readAllLines(new File(dir.getRoot(), "tids.log").toPath());
		assertEquals(Arrays.asList("server.log_ordered", String.valueOf(slow + 1)), tids);
	}
}
