package com.teltatec.testing.performance.unittesting;

import com.teltatec.testing.performance.data.MachineInfoBean;
import com.teltatec.testing.performance.data.MachinesInfo;
import com.teltatec.testing.performance.data.TestResult;
import com.teltatec.testing.performance.data.TestResults;
import com.teltatec.testing.performance.error.rci.PNRResultsRCIException;
import com.teltatec.testing.performance.parsers.JMeterCSVLogParser;
import com.teltatec.testing.performance.parsers.PerfLogFilter;
import com.teltatec.testing.performance.parsers.util.TestResultsUtil;
import com.teltatec.testing.performance.reporting.PDFReportUtils;
import com.teltatec.testing.performance.reporting.ResultReportPDF;

import java.io.File;
import java.util.ArrayList;

public class TestResmonLogParser {
	
	/**
	 * Next chapter number. Each section added post-increments it, so chapters are numbered in the
	 * order sections are written.
	 */
	static int m_chapter = 1;

	static ResultReportPDF m_pdfReport = new ResultReportPDF();
	static String m_outFileName = "";
	static String m_logDir = "";
	static String[] m_jMeterLogs = null;
	static ArrayList<String> m_resmonLogs = new ArrayList<String>();
	static TestResults m_testResults = new TestResults();

	
	/**
	 * Run a local parser and report.
	 */
	public static void main(String[] args) {
		
		ArrayList<String> pc4SaaSKeywords = new ArrayList<String>(5);
		pc4SaaSKeywords.add("initsso");
		pc4SaaSKeywords.add("idp SSO");
		pc4SaaSKeywords.add("Basic Credentials to IDP");
		pc4SaaSKeywords.add("SP ACS");
		pc4SaaSKeywords.add("Token Pickup");

		//The Keywords to check for PDF categorization
		ArrayList<String> pingFedKeywords = new ArrayList<String>(4);
		pingFedKeywords.add("IdP Start SSO");
		
		ArrayList<String> OAuthKeywords = new ArrayList<String>(5);
		OAuthKeywords.add("/as/authorization.oauth2");
		OAuthKeywords.add("allow consent");
		OAuthKeywords.add("use authcode");
		OAuthKeywords.add("validate_bearer");

		processCommandLine(args);
		
		try {
			uploadDataToDb();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Process command line arguments.
	 * 
	 * @param args
	 */
	public static void processCommandLine(String[] args) {
		
		String perfRunDir = null;
		String perfLogBaseFileName = null;
		
		// Flags match case-insensitively and take the next argument as their value, so each flag
		// must be followed by one. Values are scanned as flags too. Repeated resmonlog flags
		// collect every value, while other repeated flags keep the last.
		for (int i = 0; i < args.length; i++) {

            String arg = args[i];

            if (arg.equalsIgnoreCase("outfilename")) {
            	m_outFileName = args[i + 1];
            } else if (arg.equalsIgnoreCase("resmonlog")) {
            	m_resmonLogs.add(args[i + 1]);
            } else if (arg.equalsIgnoreCase("perfLogDir")) {
            	perfRunDir = args[i + 1];
            } else if (arg.equalsIgnoreCase("perfLogBase")) {
            	perfLogBaseFileName = args[i + 1];
            } 
        }
		
		// Set even when perfLogBase is missing, and stays null without perfLogDir.
		m_logDir = perfRunDir;
		
		//Only set perf result file info if both are specified together.
		if (perfRunDir != null && perfLogBaseFileName != null) {
			getJmeterLogs(perfRunDir, perfLogBaseFileName);
		}
	}
	
	
	/**
	 * Retrieve the list of JMeter logs for processing.
	 * 
	 * @param logDir
	 * @param logBaseName
	 */
	public static void getJmeterLogs(String logDir, String logBaseName) {
		
		PerfLogFilter perfLogFilter = new PerfLogFilter(logBaseName, true);
		
		File perfLogDirFile = new File(logDir);
		
		// File.list returns null when logDir is not a readable directory, and the report then
		// leaves out the results section.
		m_jMeterLogs = perfLogDirFile.list(perfLogFilter);
	}
	
	
	/**
	 * Collect the transaction statistics of each JMeter log into the test results.
	 * 
	 * @param jMeterLogs
	 * @param keywords
	 * @throws PNRResultsRCIException 
	 */
	public static void parseTestResults(String[] jMeterLogs, ArrayList<String> keywords) throws PNRResultsRCIException {
		
		// Results are appended in array order, and a null array adds nothing.
		if (jMeterLogs != null) {
			for (int i = 0; i < jMeterLogs.length; i++) {
				
				TestResult testResult = TestResultsUtil.getTransactionStatistics(jMeterLogs[i], m_logDir, keywords);
				m_testResults.addResults(testResult); 
			}	
		}
	}
	
	
	/**
	 * Load the machine info of the SP machines.
	 * 
	 * @throws PNRResultsRCIException 
	 */	
	public static void uploadDataToDb() throws PNRResultsRCIException {

		MachinesInfo machinesBean = new MachinesInfo();
		machinesBean.getSpecifiedMachineInfo("/Users/tester/workspaces/p4/perf_workspace/SQE/AutomationTests/pf-pnr-servercomponent/src/main/resources/jmeter/scripts/Machines.xml", "SP");
	}
	
	
	/**
	 * Create the PDF report.
	 * 
	 * @param keywords
	 * @param machinesFile
	 * @throws PNRResultsRCIException
	 */
	public static void uploadDataToPdf(ArrayList<String> keywords, String machinesFile) throws PNRResultsRCIException {
		
        // Set up the Cover
       PDFReportUtils.createBoilerPlate(m_pdfReport, m_outFileName, "PingFederate 6.5", "Jane Tester", "Example Memory Analysis");
       
        //Retrieve machine info
        MachinesInfo machinesInfo = new MachinesInfo();
        
        // Only an empty string skips the machine section and its chapter number.
        if (!"".equals(machinesFile)) {
        	ArrayList<MachineInfoBean> machinesList = machinesInfo.getMachinesInfo(machinesFile);
        	PDFReportUtils.addMachineDetails(m_pdfReport, machinesList, m_chapter++);
        }
        
        // Generate the results Section.
		if (m_jMeterLogs != null) {
			
			// More than one log gives a scalability chapter built from m_testResults, which holds
			// data only if parseTestResults ran first. One log gives a load chapter parsed
			// straight from that log.
			if (m_jMeterLogs.length > 1) {
				PDFReportUtils.createScalabilitySection(m_pdfReport, m_testResults, m_chapter++);
			} else {
				JMeterCSVLogParser jMeterLog = new JMeterCSVLogParser(m_logDir + File.separator + m_jMeterLogs[0], keywords);

				//Retrieve all TRX
				TestResult overallTRXStats = TestResultsUtil.getTransactionStatistics(jMeterLog);
				TestResults scalability = new TestResults();
				scalability.addResults(overallTRXStats);
	
				//Retrieve All specified keywords
				TestResults specifiedTRXStats = TestResultsUtil.getKeywordStatistics(jMeterLog, keywords);
	
				//Create the load section.
				PDFReportUtils.createLoadSection(m_pdfReport, jMeterLog, scalability, specifiedTRXStats, m_chapter++);
			}
        }
        
        //Create the Resmon section on the PDF from the first resmon log.
        if (m_resmonLogs.size() > 0) {
             // Only the first resmon log is charted.
             PDFReportUtils.createResmonChartsSection(m_pdfReport, m_resmonLogs.get(0),
            		 true, "IDP", m_chapter++);
        }
        
        // Runs last, after every section has been added.
        m_pdfReport.closeNewPDF();
	}
}
