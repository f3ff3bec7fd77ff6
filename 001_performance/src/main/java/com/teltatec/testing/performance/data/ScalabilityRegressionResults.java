/*
 * Summarises a series of load-test results. The constructor computes all five figures once from
 * testResults.getResults(), which returns them sorted by user count. Four SimpleRegression fits
 * put the 90th-percentile or average response time on x and the user count on y, each with an
 * extra (0, 0) point, and keep either the slope or R squared. The fifth figure is the mean
 * throughput. The getters return only the stored values, so results added to testResults later are
 * not reflected.
 */
package com.teltatec.testing.performance.data;

import java.io.Serializable;

import org.apache.commons.math.stat.descriptive.DescriptiveStatistics;
import org.apache.commons.math.stat.regression.SimpleRegression;

public class ScalabilityRegressionResults implements Serializable{

		private static final long serialVersionUID = 3509634570264245172L;
		private TestResults testResults;
		private double nintiethResponseTimeRegressionSlope;
		private double avgResponseTimeRegressionSlope;
		private double nintiethResponseTimeCoefficientOfDetermination;
		private double avgResponseTimeCoefficientOfDetermination;
		private double avgThroughput;
		
		public ScalabilityRegressionResults(TestResults testResults){
			this.testResults = testResults;
			this.calculateRegressionResults();
		}
		
		private void calculateRegressionResults(){
			
			this.nintiethResponseTimeRegressionSlope = this.calcNintiethResponseTimeLinearRegression();
			this.avgResponseTimeRegressionSlope = this.calcAverageResponseTimeLinearRegression();
			this.nintiethResponseTimeCoefficientOfDetermination = this.calcNintiethResponseTimeCoefficientOfDetermination();
			this.avgResponseTimeCoefficientOfDetermination = this.calcAverageResponseTimeCoefficientOfDetermination();
			this.avgThroughput = this.calcAverageThroughput();
			
		}

		/**
		 * Example: rows with a 90th percentile of 100 at 10 users and 200 at 20 users give the
		 * points (0,0), (100,10) and (200,20), so the slope is 0.1 users per unit of response
		 * time.
		 */
		private double calcNintiethResponseTimeLinearRegression(){
			SimpleRegression responseTimes = new SimpleRegression();
			// The origin point means one result still gives two points and a slope. With no
			// results only this point remains, and getSlope returns NaN.
			responseTimes.addData(0.0, 0.0);
			
			for (TestResult result : testResults.getResults())
				responseTimes.addData(Double.parseDouble(result.getNintieth()), Double.parseDouble(result.getUsers()));
			return responseTimes.getSlope();
		}
		
		private double calcAverageResponseTimeLinearRegression(){
			SimpleRegression responseTimes = new SimpleRegression();
			responseTimes.addData(0.0, 0.0);
					
			for (TestResult result : testResults.getResults())
				responseTimes.addData(Double.parseDouble(result.getAvg()), Double.parseDouble(result.getUsers()));
			return responseTimes.getSlope();
		}

		/**
		 * R squared of the same fit as the 90th-percentile slope; values near 1 mean the user
		 * count rises almost linearly with that response time.
		 */
		private double calcNintiethResponseTimeCoefficientOfDetermination() {
			SimpleRegression responseTimes = new SimpleRegression();
			responseTimes.addData(0.0, 0.0);
					
			for (TestResult result : testResults.getResults())
				responseTimes.addData(Double.parseDouble(result.getNintieth()), Double.parseDouble(result.getUsers()));
			return responseTimes.getRSquare();
		}
		
		private double calcAverageResponseTimeCoefficientOfDetermination() {
			SimpleRegression responseTimes = new SimpleRegression();
			responseTimes.addData(0.0, 0.0);
					
			for (TestResult result : testResults.getResults())
				responseTimes.addData(Double.parseDouble(result.getAvg()), Double.parseDouble(result.getUsers()));
			return responseTimes.getRSquare();
		}
		
		/**
		 * No origin point is added here; with no results, getMean returns NaN.
		 */
		private double calcAverageThroughput() {
			DescriptiveStatistics throughputs = new DescriptiveStatistics();
						
			for (TestResult result : testResults.getResults())
				throughputs.addValue(Double.parseDouble(result.getThroughput()));
			
			return throughputs.getMean();
		}

		public double getNintiethResponseTimeRegressionSlope() {
			return nintiethResponseTimeRegressionSlope;
		}

		public double getAvgResponseTimeRegressionSlope() {
			return avgResponseTimeRegressionSlope;
		}

		public double getNintiethResponseTimeCoefficientOfDetermination() {
			return nintiethResponseTimeCoefficientOfDetermination;
		}

		public double getAvgResponseTimeCoefficientOfDetermination() {
			return avgResponseTimeCoefficientOfDetermination;
		}

		public double getAvgThroughput() {
			return avgThroughput;
		}

		

}
