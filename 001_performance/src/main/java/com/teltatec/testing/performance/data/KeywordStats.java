/*
 * Statistics for one keyword. processData ignores every call whose field differs from m_keyword,
 * ignoring case, and populateStatsEngine adds the summed time of each non-empty iteration as one
 * sample.
 */
package com.teltatec.testing.performance.data;

import java.util.ArrayList;

public class KeywordStats extends Stats implements IStats
{
	String m_keyword = null;
	
	public KeywordStats(String keyword)
	{
		m_keyword = keyword;
	}
	
	public void processData(Long timeStampValue, Long statValue, String lastStatField, Long lastUserThreadNumber, String lastReqinTrans)
	{
		if (lastStatField.equalsIgnoreCase(m_keyword))
		{
			UserData u = m_users.get(lastUserThreadNumber);
			if (u == null)
			{
				u = new UserData();
				m_users.put(lastUserThreadNumber, u);
			}

			// Passing true closes the iteration after each matching value, so every match becomes
			// its own iteration with a single step.
			u.addTransactionData(statValue, lastStatField, true);
			m_timeStamps.addValue(Double.parseDouble(timeStampValue.toString()));
		}
	}
	
	public void populateStatsEngine()
	{
		for (UserData u : m_users.values())
		{
			ArrayList<IterationData> iters = u.getIterations();
			for (int i = 0; i < iters.size(); i++)
			{
				IterationData iter = iters.get(i);
				TransactionData t = iter.getTransaction();
				if (!t.isEmpty())
				{
					m_transactionTimes.addValue(t.getResponseTime());
				}
			}
		}
	}
}
