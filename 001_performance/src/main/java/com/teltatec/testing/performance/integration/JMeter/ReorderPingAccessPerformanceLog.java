/*
 * A JMeter Java sampler that rebuilds a Ping Access log in a new order and reports the result as
 * one timed sample. setupTest reads the directory and file name parameters. runTest then hands
 * them to PALog4JLogReorganizingParser. It succeeds with the ordered file's name and fails with
 * code 500 and a logged error.
 */
package com.teltatec.testing.performance.integration.JMeter;

import com.teltatec.testing.performance.error.rci.PNRResultsRCIException;
import com.teltatec.testing.performance.parsers.PALog4JLogReorganizingParser;

import org.apache.jmeter.config.Arguments;
import org.apache.jmeter.protocol.java.sampler.AbstractJavaSamplerClient;
import org.apache.jmeter.protocol.java.sampler.JavaSamplerContext;
import org.apache.jmeter.samplers.SampleResult;

/**
 * JMeter plugin to reorder the Ping Access performance log entries
 *
 */
public class ReorderPingAccessPerformanceLog extends AbstractJavaSamplerClient 
{
	private String m_logFileName = null;
	private String m_logDir = null;

	public void setupTest(JavaSamplerContext context)
	{
		// Parameter keys must match the names declared in getDefaultParameters, or the defaults
		// will not be picked up.
		m_logFileName = context.getParameter("Ping Access Log");
		m_logDir = context.getParameter("Ping Access Log Dir");
	}

	public SampleResult runTest(JavaSamplerContext context) 
	{
		String responseData = "";
		SampleResult results = new SampleResult();
		results.sampleStart(); // start timing

		try 
		{
			PALog4JLogReorganizingParser reorder = new PALog4JLogReorganizingParser(m_logDir, m_logFileName);
			// The same directory and name are given both to the constructor and to
			// createReorderedLog.
			reorder.createReorderedLog(m_logDir, m_logFileName);

			results.setSuccessful(true);
			results.setResponseCodeOK();
			responseData = reorder.getOrderedFileName() + " created successfully";
		} 
		catch (PNRResultsRCIException rciex)
		{
			responseData = "Generating Reordered Log failed: " + rciex.getMessage();
			results.setSuccessful(false);
			results.setResponseCode("500");
			getLogger().error(responseData);
			// The finally block still runs after this return, so the message, the response data
			// and the sample end time are set on failures too.
			return results;
		} 
		catch (Exception e)
		{
			responseData = "General Exception: " + e.getMessage();
			results.setSuccessful(false);
			results.setResponseCode("500");
			getLogger().error(responseData);
			return results;
		} 
		finally 
		{
			results.setResponseMessage(responseData);
			results.setResponseData(responseData, null);
			results.sampleEnd();
		}
		return results;
	}

	/**
	 * Nothing is held between runs, so there is nothing to release.
	 */
	public void teardownTest(JavaSamplerContext context) 
	{
	}

	public Arguments getDefaultParameters()
	{
		Arguments params = new Arguments();
		// Both default to empty strings and must be filled in the test plan.
		params.addArgument("Ping Access Log Dir","");
		params.addArgument("Ping Access Log","");
		return params;

	}
}
