/*
 * Keeps one user's iterations in order. The last iteration is the open one that addTransactionData
 * writes to, and a true flag appends a fresh empty iteration after it.
 */
package com.teltatec.testing.performance.data;

import java.util.ArrayList;

class UserData
{
	ArrayList<IterationData> m_iterations = new ArrayList<IterationData>();

	public void addReqDataToIteration(String keyword, String value)
	{
		// Unlike getCurrentIteration, this creates no iteration, so at least one must already
		// exist; value is parsed as a double.
		IterationData i = m_iterations.get(m_iterations.size() - 1);
		TransactionData t = i.getTransaction();
		Double d = Double.parseDouble(value);
		t.addTransactionStep(keyword, d);
	}
	
	/**
	 * Creates the first iteration on demand, so after this call the list always holds at least
	 * one.
	 */
	public IterationData getCurrentIteration()
	{
		int index = m_iterations.size() - 1;
		if (index == -1)
		{
			m_iterations.add(new IterationData());
			index = m_iterations.size() - 1;
		}

		return m_iterations.get(index);
	}
	
	public ArrayList<IterationData> getIterations()
	{
		return m_iterations;
	}

	public double getIterationResponseTime(int i)
	{
		return m_iterations.get(i).getResponseTime();
	}
	
	public void addTransactionData(Long statValue, String keyword, boolean lastReqinTrans)
	{
		IterationData i = getCurrentIteration();
		i.addTransactionData(statValue, keyword);

		if (lastReqinTrans)
		{
			// The trailing empty iteration stays in the list until the next value arrives; the
			// statistics classes skip it because isEmpty is true.
			m_iterations.add(new IterationData());
		}
	}
}
