/*
 * Builds the small fixture files the tests read (JMeter result logs, resmon logs and a machines
 * XML file) and reads the text back out of a generated PDF. jmeterLog builds each row with sample,
 * so every generated result log shares the 17-column layout named in HEADER. jmeterLog, resmonLog
 * and machines all end in write, which puts the file into the given directory. pdfText works the
 * other way, pulling the text of each page so report tests can assert on plain strings.
 */
package com.teltatec.testing.performance;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

/**
 * Writes the small logs the tests run on, in the formats their producers write.
 */
public class TestLogs {
	/**
	 * Seventeen tab-separated names, one for each field that sample writes, in the same order.
	 */
	public static final String HEADER = "timeStamp\telapsed\tlabel\tresponseCode\tresponseMessage\tthreadName\tdataType\tsuccess"
			+ "\tfailureMessage\tbytes\tsentBytes\tgrpThreads\tallThreads\tURL\tLatency\tIdleTime\tConnect";
	/**
	 * Labels used as transaction keywords; jmeterLog writes them in this order, so each
	 * transaction runs Home, then Login, then Order.
	 */
	public static final List<String> KEYWORDS = Arrays.asList("Home", "Login", "Order");

	public static File write(File dir, String name, String... lines) throws IOException {
		File file = new File(dir, name);
		// Each argument becomes one UTF-8 line followed by a line separator, and a file of the
		// same name is replaced.
		Files.write(file.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
		return file;
	}

	/** One JMeter sample line in JMeter's default tab-delimited column order. */
	public static String sample(long timeStamp, long elapsed, String label, int thread, boolean success) {
		// The failure message column is left empty, which makes the double tab after the success
		// field; latency repeats elapsed, and the thread name is Thread Group 1- followed by the
		// thread number.
		return timeStamp + "\t" + elapsed + "\t" + label + "\t" + (success ? "200\tOK" : "500\tError") + "\tThread Group 1-"
				+ thread + "\ttext\t" + success + "\t\t100\t50\t1\t1\thttp://localhost/" + label + "\t" + elapsed + "\t0\t1";
	}

	/**
	 * A results log of the given users, each running Home, Login, Order three times; Home takes
	 * 100 ms, Login 200, Order 300 times the user count, so a transaction takes 600 per user.
	 */
	public static File jmeterLog(File dir, String name, int users, boolean lastOrderFails) throws IOException {
		StringBuilder log = new StringBuilder(HEADER).append('\n');
		// Each sample is stamped 250 ms after the one before, so with 2 users the 18 samples fall
		// 4250 ms apart from first to last.
		long time = 1500000000000L;
		for (int iteration = 0; iteration < 3; iteration++) {
			for (int user = 1; user <= users; user++) {
				for (int k = 0; k < KEYWORDS.size(); k++) {
					time += 250;
					// Only the Order sample of user 1 in the third pass fails, which is one sample
					// out of 9 times the user count.
					boolean fails = lastOrderFails && iteration == 2 && user == 1 && k == 2;
					log.append(sample(time, 100L * (k + 1) * users, KEYWORDS.get(k), user, !fails)).append('\n');
				}
			}
		}
		// trim drops the final newline, so the file does not end in an empty line once write adds
		// its own separator.
		return write(dir, name, log.toString().trim());
	}

	/** A resmon log: a header line, then rows of 21 whitespace-separated numbers. */
	public static File resmonLog(File dir, String name) throws IOException {
		String[] lines = new String[6];
		lines[0] = "Timestamp S0C S1C S0U S1U EC EU OC OU MC MU CCSC CCSU YGC YGCT FGC FGCT CGC CGCT GCT CPU";
		for (int i = 1; i < lines.length; i++) {
			// Row i, from 1 to 5, holds EU = 300·i and CPU = 15·i, so the rows give EU 300 to 1500
			// and CPU 15 to 75; the header and each row both have 21 fields.
			lines[i] = (1000 + i * 10) + " 512 512 " + (i * 10) + " 0 4096 " + (i * 300) + " 8192 " + (i * 500)
					+ " 2048 1900 256 200 " + (i * 100) + " " + i + " 0 0 1 0.5 " + (i * 2) + " " + (i * 15);
		}
		return write(dir, name, lines);
	}

	public static File machines(File dir, String... roles) throws IOException {
		StringBuilder xml = new StringBuilder("<Machines>");
		for (String role : roles) {
			xml.append("<Machine><Role>").append(role).append("</Role><OS>Linux 5.10</OS><NumCPUs>4</NumCPUs>")
					.append("<CPUDesc>Xeon 2.4GHz</CPUDesc><Memory>16GB</Memory><JVMVersion>1.8.0_292</JVMVersion>")
					.append("<JVMArgs>-Xmx2g</JVMArgs></Machine>");
		}
		// The file is always named machines.xml, and every machine gets the same hardware,
		// differing only in Role.
		return write(dir, "machines.xml", xml.append("</Machines>").toString());
	}

	public static String pdfText(File pdf) throws IOException {
		PdfReader reader = new PdfReader(pdf.getPath());
		StringBuilder text = new StringBuilder();
		// iText numbers pages from 1; a newline follows each page's text.
		for (int page = 1; page <= reader.getNumberOfPages(); page++) {
			text.append(PdfTextExtractor.getTextFromPage(reader, page)).append('\n');
		}
		reader.close();
		return text.toString();
	}
}
