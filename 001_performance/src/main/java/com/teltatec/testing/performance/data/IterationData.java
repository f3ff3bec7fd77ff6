/*
 * Wraps the transaction of a single iteration and delegates its response time to it;
 * addTransactionData turns the Long into a Double by parsing its decimal text.
 */
package com.teltatec.testing.performance.data;

class IterationData
{
	private TransactionData m_transaction = null;

	public IterationData()
	{
		m_transaction = new TransactionData();
	}

	public TransactionData getTransaction()
	{
		return m_transaction;
	}
	
	public double getResponseTime()
	{
		return m_transaction.getResponseTime();
	}
	
	public void addTransactionData(Long statValue, String keyword)
	{
		Double d = Double.parseDouble(statValue.toString());
		m_transaction.addTransactionStep(keyword, d);
	}
}
