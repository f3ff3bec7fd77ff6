package com.teltatec.testing.performance.integration.JMeter;

import com.teltatec.testing.performance.data.MachineInfoBean;
import com.teltatec.testing.performance.data.MachinesInfo;
import com.teltatec.testing.performance.data.TestResult;
import com.teltatec.testing.performance.data.TestResults;
import com.teltatec.testing.performance.data.persistence.Database;
import com.teltatec.testing.performance.data.persistence.MachineRole;
import com.teltatec.testing.performance.error.rci.PNRResultsRCIException;
import com.teltatec.testing.performance.error.rci.RCI;
import com.teltatec.testing.performance.parsers.JMeterCSVLogParser;
import com.teltatec.testing.performance.parsers.PerfLogFilter;
import com.teltatec.testing.performance.parsers.util.TestResultsUtil;
import com.teltatec.testing.performance.reporting.PDFReportUtils;
import com.teltatec.testing.performance.reporting.ResultReportPDF;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.jmeter.config.Arguments;
import org.apache.jmeter.protocol.java.sampler.AbstractJavaSamplerClient;
import org.apache.jmeter.protocol.java.sampler.JavaSamplerContext;
import org.apache.jmeter.samplers.SampleResult;

/**
 * JMeter plugin to process the raw JMeter perf logs and the Resmon logs and merging them with the user supplied
 * information for the test to create a nice PDF report.
 *
 */
public class PDFResultsReport extends AbstractJavaSamplerClient implements Serializable
{
	private static final long serialVersionUID = -4940961172893048540L;
	String m_outFile = null;
	String m_build = null;
	String m_product = null;
	String m_testConfig = null;
	String m_tester = null;
	String m_testDescription = null;
	String m_logDirectory = null;
	String m_perfLogBaseName = null;
	String m_resourceLogs = null;
	String m_resourceLogsFor = null;
	String m_machineInfo = null;
	boolean m_uploadToDB = false;
	boolean m_runInTAS = false;
	/**
	 * Next chapter number. Each added section takes the current value and advances it, so chapters
	 * are numbered in the order runTest adds them.
	 */
	int m_chapter = 1;
	/**
	 * Filled by parseTestResults in the several-log case and by createLoadSection for a single
	 * log. populateDatabase uploads whatever this holds.
	 */
	TestResults m_testResults = new TestResults();

	ResultReportPDF m_pdfReport = new ResultReportPDF();
	ArrayList<String> m_keywords = null;

	public void setupTest(JavaSamplerContext context)
	{
		m_outFile = context.getParameter("PDF Report Filename");
		m_product = context.getParameter("Product And Version");
		m_build = context.getParameter("Build");
		m_testConfig = context.getParameter("Configuration");
		m_tester = context.getParameter("Tester");
		m_testDescription = context.getParameter("Test Description");
		m_logDirectory = context.getParameter("Log Directory");
		m_perfLogBaseName = context.getParameter("Performance Log Base Filename");
		m_resourceLogs = context.getParameter("Resource Logs");
		m_resourceLogsFor = context.getParameter("Resource Logs From");
		m_machineInfo = context.getParameter("Machine Info File");
		// An empty parameter yields a one-element list holding "", not an empty list.
		// "Home,Login,Order" yields three entries.
		m_keywords = getArrayList(context.getParameter("Transaction Keywords"));
		// Anything other than "true" (case-insensitive), including a missing value, gives false.
		m_uploadToDB = Boolean.parseBoolean(context.getParameter("Upload Results to Database"));
	}

	public SampleResult runTest(JavaSamplerContext context) 
	{
		String responseData = "";
		SampleResult results = new SampleResult();
		results.sampleStart(); // start timing
		ArrayList<String> resmonLogs = null;
		ArrayList<String> resmonFor = null;

		try 
		{
			// generate title page and table of contents
			createBoilerPlate();

			// generate machine specs
			if (!m_machineInfo.isEmpty())
			{
				// An empty Machine Info File skips this chapter. populateDatabase reads the same
				// file, so uploading needs it set.
				MachinesInfo info = new MachinesInfo();
				ArrayList<MachineInfoBean> machines = info.getMachinesInfo(m_machineInfo);
				PDFReportUtils.addMachineDetails(m_pdfReport, machines, m_chapter++);
			}

			// Process the log files with the standard stuff
			if (!"".equals(m_perfLogBaseName))
			{
				// An empty base filename skips the performance chapters and also the database
				// upload.
				processPerformanceData();
			}

			// Process the Resmon Logs if we have resmon logs and a log description
			if (!"".equals(m_resourceLogs))
			{
				// Logs and descriptions are paired by position. This list needs at least as many
				// entries as Resource Logs, or get(i) throws and the run fails as a general
				// exception.
				String logDesc = context.getParameter("Resource Logs From");
				resmonLogs = getArrayList(m_resourceLogs);
				resmonFor = getArrayList(logDesc);
				for (int i = 0; i < resmonLogs.size(); i++)
				{
					createEnduranceSection(resmonLogs.get(i),resmonFor.get(i));
				}
			} 

			results.setSuccessful(true);
			results.setResponseCodeOK();
			responseData = m_outFile + " created successfully";
		} 
		catch (PNRResultsRCIException rciex)
		{
			responseData = "Generating Results Report failed: " + rciex.getMessage();
			results.setSuccessful(false);
			results.setResponseCode("500");
			getLogger().error(responseData);
			// Returning here still runs the finally block, so the message, data and end time are
			// also set on failure.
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

	public void teardownTest(JavaSamplerContext context) 
	{
		//Clean up and flush results to the output file
		m_pdfReport.closeNewPDF();
	}

	public Arguments getDefaultParameters()
	{
		Arguments params = new Arguments();

		// These names must match the keys read in setupTest exactly, or the parameters come back
		// empty.
		params.addArgument("PDF Report Filename","");
		params.addArgument("Product And Version","");
		params.addArgument("Build","");
		params.addArgument("Configuration","");
		params.addArgument("Tester","Alex Example");
		params.addArgument("Test Description","");
		params.addArgument("Transaction Keywords","");//Comma-Seperated List of transactions in a flow i.e. 'Home,Login,Order'
		params.addArgument("Log Directory","");
		params.addArgument("Performance Log Base Filename","");
		params.addArgument("Resource Logs","");
		params.addArgument("Resource Logs From","");
		params.addArgument("Machine Info File",""); // Full path to the file containing the machine info for this test
		params.addArgument("Upload Results to Database","false"); // Whether this test should communicate with the results database
		return params;
	}
	/**
	 * Processes the performance data. Determines if this is a load or a scalability style test
	 * @throws PNRResultsRCIException
	 */
	private void processPerformanceData() throws PNRResultsRCIException
	{				
		// File.list returns null when the directory does not exist or cannot be read. In that case
		// nothing is processed and no error is raised.
		String[] jMeterLogs = getJmeterLogFileNames();

		if (null != jMeterLogs) 
		{
			if( jMeterLogs.length < 1)
			{
				// did not find any log
				throw new PNRResultsRCIException(RCI.RCI_006, new FileNotFoundException("No logs with the base filename " + m_perfLogBaseName + " found in log directory " + m_logDirectory));
			}
			else if (jMeterLogs.length > 1)
			{
				// parse results and create scalability section
				parseTestResults(jMeterLogs);
				createScalabilitySection();
			}
			else 
			{
				// single results file, get stats for transactions in jmeter log
				createLoadSection(jMeterLogs[0]);
			}

			// The upload runs after the section has been added to the report. If the upload fails,
			// the whole sample is still marked failed.
			if (m_uploadToDB )
			{
				// populate the database
				populateDatabase();
			}
		}
	}

	/**
	 * Handles obtaining the performance results from the specified log files. 
	 * @param jMeterLogs
	 * @throws PNRResultsRCIException
	 */
	private void parseTestResults(String[] jMeterLogs) throws PNRResultsRCIException
	{
		// for each jmeter log file, get the stats
		for(int i = 0; i < jMeterLogs.length; i++ )
		{
			TestResult result = TestResultsUtil.getTransactionStatistics(jMeterLogs[i], m_logDirectory, m_keywords);
			m_testResults.addResults(result);
		}
	}

	/**
	 * Creates boilerplate sections for the report
	 * @throws PNRResultsRCIException
	 */
	public void createBoilerPlate() throws PNRResultsRCIException
	{
		// Title page
		PDFReportUtils.createBoilerPlate(m_pdfReport, m_outFile, m_product,m_tester,m_testDescription);
	}

	/**
	 * Creates the scalability section for the case where multiple performance logs were found
	 * @throws PNRResultsRCIException
	 */
	public void createScalabilitySection() throws PNRResultsRCIException
	{
		// Scalability section
		PDFReportUtils.createScalabilitySection(m_pdfReport, m_testResults, m_chapter++);
	}

	/**
	 * Creates the load section from a single performance log. 
	 * @throws PNRResultsRCIException
	 */
	public void createLoadSection(String jMeterLog) throws PNRResultsRCIException
	{
		// One parser feeds the overall statistics, the keyword statistics and the section. The
		// path is the directory, the separator and the name, e.g. "logs/run1.csv".
		JMeterCSVLogParser parser = new JMeterCSVLogParser(m_logDirectory + File.separator + jMeterLog, m_keywords);

		// need to get stats for log
		TestResult result = TestResultsUtil.getTransactionStatistics(parser);
		TestResults scalabilityResults = new TestResults();
		scalabilityResults.addResults(result);
		m_testResults.addResults(result);

		TestResults loadResults = TestResultsUtil.getKeywordStatistics(parser, m_keywords);

		PDFReportUtils.createLoadSection(m_pdfReport, parser, scalabilityResults, loadResults, m_chapter++);
	}

	public void createEnduranceSection(String resmonFile, String resmonFor) throws PNRResultsRCIException
	{	
		PDFReportUtils.createResmonChartsSection(m_pdfReport, m_logDirectory + File.separator + resmonFile, false, resmonFor, m_chapter++);
	}

	/**
	 * split drops trailing empty entries and does no trimming. For example, "a,b," gives [a, b],
	 * and "a, b" gives [a, " b"].
	 */
	private static ArrayList<String> getArrayList(String arrayStr)
	{
		String[] split = arrayStr.split(",");
		ArrayList<String> arrayList = new ArrayList<String>(split.length);
		for (int i = 0 ; i < split.length; i++)
		{
			arrayList.add(split[i]);
		}  	
		return arrayList;
	}

	// return the names of the performance logs in the log directory
	private String[] getJmeterLogFileNames()
	{
		// Get the list of files in the specified directory
		PerfLogFilter filter = new PerfLogFilter(m_perfLogBaseName, m_runInTAS);
		File perfLogDir = new File(m_logDirectory);
		return perfLogDir.list(filter);
	}

	public void populateDatabase() throws PNRResultsRCIException
	{
		Database database = new Database();
		database.dbConnection();

		HashMap<String,Integer> machinesInTest = new HashMap<String,Integer>();
		// Get Machines involved
		MachinesInfo machinesInfo = new MachinesInfo();
		ArrayList<MachineInfoBean> machines = machinesInfo.getMachinesInfo(m_machineInfo);
		for (int i = 0; i < machines.size(); i++)
		{
			int machineID = 0;
			int instanceID = 0;
			MachineInfoBean machineInfo = machines.get(i);
			String role = machineInfo.getRole();
			// The machine row and then the instance row are found or created per machine. The
			// instance row needs the machine ID.
			machineID = database.getMachineConfigID(
					machineInfo.getOs(), 
					machineInfo.getJvmVer(), 
					machineInfo.getNumCPUs(), 
					machineInfo.getCpuDesc(), 
					machineInfo.getMem());
			instanceID = database.getPFInstanceID(
					role, 
					machineInfo.getJvmArgs(), 
					m_testConfig,
					machineID);
			// Keyed by role, so when two machines share a role the later one replaces the earlier.
			machinesInTest.put(role, instanceID);
		}

		// Create Row in TestDefinition
		int tid = -1;
		// Checked in order: IdP plus SP together first, then PA, then Auth. A file with several of
		// these roles takes the first matching branch.
		if (machinesInTest.containsKey(MachineRole.IDP.role()) && machinesInTest.containsKey(MachineRole.SP.role()))//PF TEST
		{
			tid = database.insertPFTestDefinitionData(m_testDescription, m_product, m_build, machinesInTest.get(MachineRole.SP.role()), machinesInTest.get(MachineRole.IDP.role()));    	
		}
		else if (machinesInTest.containsKey(MachineRole.PA.role()))// PA TEST
		{
			tid = database.insertPATestDefinitionData(m_testDescription, m_product, m_build, machinesInTest.get(MachineRole.PA.role()));
		}
		else if (machinesInTest.containsKey(MachineRole.AUTH.role()))// PA ALONE TEST
		{
			tid = database.insertPATestDefinitionData(m_testDescription, m_product, m_build, machinesInTest.get(MachineRole.AUTH.role()));
		}
		else
		{
			// If we get here the machine definition file is wrong
			throw new PNRResultsRCIException(RCI.RCI_025, "Type of test unknown based on Machine Definition in: " + m_machineInfo);
		}

		// Create result row for each performance log based on tid from testdefinition inserted correctly
		database.insertTestResultsRows(m_testResults, Integer.toString(tid));
	}
}
