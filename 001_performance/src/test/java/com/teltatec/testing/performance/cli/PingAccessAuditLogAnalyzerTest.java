/*
 * Runs the audit log analyzer's main on a directory that holds one pipe-separated audit log of
 * four requests, then reads the report file it writes beside that log. The report is cut into its
 * three sections by their headings, so each assertion sees only the lines of its own section.
 */
package com.teltatec.testing.performance.cli;

import static org.junit.Assert.assertTrue;

import com.teltatec.testing.performance.TestLogs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PingAccessAuditLogAnalyzerTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void reportHoldsAveragesSlowestAndFailedRequests() throws Exception {
		// The two /portal/home requests take 12 and 20 ms, which average to the asserted 16. The
		// callback URI carries a query string. The admin request gets a 403 and is the only line
		// with two trailing fields filled in.
		TestLogs.write(dir.getRoot(), "pingaccess_engine_audit.log",
				"2014-08-18 07:54:18,765 GMT| ex1| alice| 12 ms| 8 ms| 2 ms| Portal| GET| 10.0.0.1| HTTP/1.1| x| /portal/home| 200| | ",
				"2014-08-18 07:54:19,100 GMT| ex2| bob| 20 ms| 15 ms| 3 ms| Portal| GET| 10.0.0.2| HTTP/1.1| x| /portal/home| 200| | ",
				"2014-08-18 07:54:19,500 GMT| ex3| carol| 40 ms| 30 ms| 5 ms| Portal| GET| 10.0.0.3| HTTP/1.1| x| /pa/oidc/cb?code=abc&state=1| 302| | ",
				"2014-08-18 07:54:20,000 GMT| ex4| dave| 150 ms| 0 ms| 0 ms| Admin| POST| 10.0.0.4| HTTP/1.1| x| /admin/save| 403| WebSessionRule| AdminsOnly");

		PingAccessAuditLogAnalyzer.main(new String[] { dir.getRoot().getPath() });

		String report = new String(Files.readAllBytes(new File(dir.getRoot(), "pingaccess_audit_log_report.log").toPath()),
				StandardCharsets.UTF_8);
		// indexOf returns -1 for a missing heading, and substring then throws, so the three
		// headings must appear in this order.
		String averages = report.substring(report.indexOf("Average Request Times by Request URI"), report.indexOf("10 Slowest"));
		String slowest = report.substring(report.indexOf("10 Slowest Response Times"), report.indexOf("Slow Failed Requests"));
		String failed = report.substring(report.indexOf("Slow Failed Requests"));
		assertTrue(report, report.startsWith("Performance Summary from: pingaccess_engine_audit.log"));
		assertTrue(report, averages.contains("Admin, /admin/save, 403, 150"));
		// The query string ?code=abc&state=1 is not part of the URI the averages are grouped by.
		assertTrue(report, averages.contains("Portal, /pa/oidc/cb, 302, 40"));
		assertTrue(report, averages.contains("Portal, /portal/home, 200, 16"));
		assertTrue(report, slowest.contains("ex4, 150, 0, 0, Admin, /admin/save, 403, WebSessionRule, AdminsOnly"));
		// The empty trailing fields of ex1 still show as empty entries after the commas.
		assertTrue(report, slowest.contains("ex1, 12, 8, 2, Portal, /portal/home, 200, , "));
		assertTrue(report, failed.contains("ex4, 150, 0, 0, Admin, /admin/save, 403, WebSessionRule, AdminsOnly"));
		// The 200 and 302 responses are kept out of the failed list.
		assertTrue(report, !failed.contains("ex1") && !failed.contains("ex3"));
	}
}
