/*
 * One load-test result kept as text. The constructor formats every number once: the user count as
 * a plain integer, the failure percentage with up to four decimals and the rest with up to two.
 * The getters return these strings.
 */
package com.teltatec.testing.performance.data;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class TestResult implements Serializable
{
	private static final long serialVersionUID = -4873250400918771416L;
	
	private String m_keyword = null;
	private String m_users = null;
	private String m_throughput = null;
	private String m_min = null;
	private String m_max = null;
	private String m_avg = null;
	private String m_nintieth = null;
	private String m_stddev = null;
	private String m_failpctg = null;
	
	/**
	 * "#.##" keeps at most two decimals and drops trailing zeros, e.g. 3.14159 gives "3.14" and
	 * 7.0 gives "7". The decimal point is a dot whatever the default locale.
	 */
	DecimalFormat twoPlaces = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
	/**
	 * Same pattern with up to four decimals; under the default HALF_EVEN rounding, 0.123456 gives
	 * "0.1235".
	 */
	DecimalFormat fourPlaces = new DecimalFormat("#.####", DecimalFormatSymbols.getInstance(Locale.US));
	
	
	/**
	 * The numbers themselves are not kept, so any reader such as ScalabilityRegressionResults
	 * parses back the rounded text.
	 */
	public TestResult(String keyword, int users, double throughput, double min, double max, double avg, double nintieth, double stddev, double failpctg)
	{
		m_keyword = keyword;
		m_users = Integer.toString(users);
		m_throughput = twoPlaces.format(throughput);
		m_min = twoPlaces.format(min);
		m_max = twoPlaces.format(max);
		m_avg = twoPlaces.format(avg);
		m_nintieth = twoPlaces.format(nintieth);
		m_stddev = twoPlaces.format(stddev);
		m_failpctg = fourPlaces.format(failpctg);
	}
	
	public String getKeyword()
	{
		return m_keyword;
	}
	
	public String getUsers()
	{
		return m_users;
	}
	
	
	public String getThroughput()
	{
		return m_throughput;
	}
	
	
	public String getMin()
	{
		return m_min;
	}
	
	
	public String getMax()
	{
		return m_max;
	}
	
	
	public String getAvg()
	{
		return m_avg;
	}
	
	
	public String getNintieth()
	{
		return m_nintieth;
	}
	
	
	public String getStdDev()
	{
		return m_stddev;
	}
	
	
	public String getFailedPercentage()
	{
		return m_failpctg;
	}	
}
