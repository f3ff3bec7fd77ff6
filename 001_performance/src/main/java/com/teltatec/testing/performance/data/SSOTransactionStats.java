/*
 * Groups values into transactions per user thread. Each processData call adds a step to the
 * current iteration of that thread and records its time stamp. The step whose field equals
 * lastReqinTrans, ignoring case, closes the iteration. populateStatsEngine(boolean, list) then
 * adds one sample per non-empty iteration: its full total or, with runInclusive, only the sum of
 * the listed steps.
 */
package com.teltatec.testing.performance.data;

import java.util.ArrayList;

public class SSOTransactionStats extends Stats implements IStats
{
	public SSOTransactionStats()
	{

	}

	public void processData(Long timeStampValue, Long statValue,
			String lastStatField, Long lastUserThreadNumber, String lastReqinTrans)
	{
		boolean isLastReqInTrans = lastStatField.equalsIgnoreCase(lastReqinTrans);

		UserData u = m_users.get(lastUserThreadNumber);
		if (u == null)
		{
			u = new UserData();
			m_users.put(lastUserThreadNumber, u);
		}

		u.addTransactionData(statValue, lastStatField, isLastReqInTrans);
		m_timeStamps.addValue(Double.parseDouble(timeStampValue.toString()));
	}

	public void populateStatsEngine(boolean runInclusive, ArrayList<String> inclusiveTags)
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
					if (runInclusive)
					{
						m_transactionTimes.addValue(t.getResponseTime(inclusiveTags));
					}
					else
					{
						m_transactionTimes.addValue(t.getResponseTime());
					}					
				}
			}
		}
	}
}
