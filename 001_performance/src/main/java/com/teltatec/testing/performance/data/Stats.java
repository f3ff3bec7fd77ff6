/*
 * Shared state and summary getters for the statistics collectors. Subclasses fill m_users and
 * m_timeStamps in processData and m_transactionTimes in populateStatsEngine; the base versions of
 * both do nothing. The response-time getters read m_transactionTimes as it is at call time, so
 * they return NaN until a sample is added.
 */
package com.teltatec.testing.performance.data;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.math.stat.descriptive.DescriptiveStatistics;

public abstract class Stats implements IStats
{
	protected HashMap<Long, UserData> m_users = new HashMap<Long, UserData>();
	protected DescriptiveStatistics m_timeStamps = new DescriptiveStatistics();
	protected DescriptiveStatistics m_transactionTimes = new DescriptiveStatistics();
	
	public Stats()
	{	
	}
	
	public double[] getTimeStampsForScatterPlot()
	{
		return m_timeStamps.getValues();
	}
	
	public double[] getTransactionTimesForScatterPlot()
	{
		return m_transactionTimes.getValues();
	}

	/**
	 * An existing user stored under the same thread id is replaced.
	 */
	public void addUser(Long threadID, UserData user)
	{
		m_users.put(threadID, user);
	}
	
	public int getUserCount()
	{
		return m_users.size();
	}
	
	public double get90thResponseTime()
	{
		return m_transactionTimes.getPercentile(90);
	}
	
	public double getMinResponseTime()
	{
		return m_transactionTimes.getMin();
	}
	
	public double getMaxResponseTime()
	{
		return m_transactionTimes.getMax();
	}
	
	public double getAvgResponseTime()
	{
		return m_transactionTimes.getMean();
	}
	
	public double getStdDevResponseTime()
	{
		return m_transactionTimes.getStandardDeviation();
	}
	
	/**
	 * Transactions per second over the span between the first and last time stamp (milliseconds).
	 */
	public double getThroughput()
	{
		double startTime = m_timeStamps.getMin();
		double endTime = m_timeStamps.getMax();
		double totalTime = endTime - startTime;
		
		// The count is of transaction samples, while the span comes from all recorded time stamps.
		// Example: 500 samples over stamps spanning 20000 ms give 500 / 20 = 25. A zero span gives
		// Infinity, or NaN when there are no samples.
		return m_transactionTimes.getN() / (totalTime / 1000);
	}

	public void processData(Long timeStampValue, Long statValue,
			String lastStatField, Long lastUserThreadNumber, String lastReqinTrans)
	{	
	}
	
	public void populateStatsEngine()
	{
		
	}
	
	public void populateStatsEngine(boolean runInclusive, ArrayList<String> inclusiveTags)
	{
		
	}
}
