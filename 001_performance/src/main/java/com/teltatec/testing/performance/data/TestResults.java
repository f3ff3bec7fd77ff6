/*
 * List of TestResult rows, sorted by ascending user count on the first call to getResults or
 * getResult. m_sorted is never cleared, so sorting happens only once per instance.
 */
package com.teltatec.testing.performance.data;

import java.io.Serializable;
import java.util.ArrayList;

public class TestResults implements Serializable
{
	private static final long serialVersionUID = 1493802138031984527L;
	private ArrayList<TestResult> m_testResults = new ArrayList<TestResult>();
	private boolean m_sorted = false;

	public void addResults(TestResult result)
	{
		m_testResults.add(result);
	}

	public ArrayList<TestResult> getResults()
	{
		if (!m_sorted)
		{
			this.sort();
		}
		return m_testResults;
	}

	public TestResult getResult(int i)
	{
		if (!m_sorted)
		{
			this.sort();
		}
		return m_testResults.get(i);
	}

	public int size()
	{
		return m_testResults.size();
	}
	
	// selection sort by ascending user count
	private void sort()
	{
		int lowest = Integer.MAX_VALUE;
		boolean changed = false;
		ArrayList<TestResult> m_temp = new ArrayList<TestResult>();
		int element = -1;

		while (!m_sorted)
		{
			changed = false;
			for (int i = 0; i < m_testResults.size(); i++)
			{
				// parseInt can read this because the constructor stored users with
				// Integer.toString.
				int u1 = Integer.parseInt(m_testResults.get(i).getUsers());
				// Strict less-than keeps the first of equal counts, so ties keep insertion order:
				// rows A(50), B(10), C(10) come out as B, C, A.
				if (u1 < lowest)
				{
					lowest = u1;
					changed = true;
					element = i;
				}
			}
			
			if (changed)
			{
				lowest = Integer.MAX_VALUE;
				m_temp.add(m_testResults.get(element));
				m_testResults.remove(element);
			}
			else
			{
				// The loop ends on the first pass that picks no row; the rows picked so far are in
				// m_temp, which becomes the list.
				m_sorted = true;
			}
		}
		
		m_testResults = m_temp;
	}
}
