/*
 * The steps of one transaction, keyed by name. Adding a name again replaces its earlier value
 * rather than adding to it, so each name counts once in a sum.
 */
package com.teltatec.testing.performance.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

class TransactionData
{
	HashMap<String, Double> m_keywords = new HashMap<String, Double>();

	public boolean isEmpty()
	{
		return m_keywords.isEmpty();
	}

	public void addTransactionStep(String keyword, Double value)
	{
		m_keywords.put(keyword, value);
	}

	public double getResponseTime()
	{
		double responseTime = 0;

		for (Iterator<Double> it = m_keywords.values().iterator(); it.hasNext();)
		{
			Double d = it.next();
			responseTime += d;
		}

		return responseTime;
	}
	
	/**
	 * Sums only the steps whose names appear in exclusiveKeys; for example, steps a=5 and b=7 with
	 * the list [b] give 7. An empty list gives 0.
	 */
	public double getResponseTime(ArrayList<String> exclusiveKeys)
	{
		double responseTime = 0;

	    Iterator<Entry<String, Double>> iter = m_keywords.entrySet().iterator();
	    while (iter.hasNext())
	    {
	        Map.Entry<String, Double> entry = iter.next();
	        String key = entry.getKey();
	        Double d = entry.getValue();
	        if (exclusiveKeys.contains(key))
	        {
	        	responseTime += d;
	        }
	    }

		return responseTime;
	}
}
