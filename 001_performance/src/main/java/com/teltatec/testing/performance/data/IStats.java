/*
 * Contract for a statistics collector. processData takes one time stamp and one measured value per
 * call, a populateStatsEngine overload then turns the per-user data it gathered into response-time
 * samples, and the getters summarise those samples.
 */
package com.teltatec.testing.performance.data;

import java.util.ArrayList;

public interface IStats
{
	public double[] getTimeStampsForScatterPlot();
	public double[] getTransactionTimesForScatterPlot();
	public void addUser(Long threadNumber, UserData user);
	public int getUserCount();
	public double get90thResponseTime();
	public double getMinResponseTime();
	public double getMaxResponseTime();
	public double getAvgResponseTime();
	public double getStdDevResponseTime();
	public double getThroughput();
	public void processData(Long timeStampValue, Long statValue, String lastStatField, Long lastUserThreadNumber, String lastReqinTrans);
	public void populateStatsEngine();
	public void populateStatsEngine(boolean runInclusive, ArrayList<String> inclusiveTags);
}
