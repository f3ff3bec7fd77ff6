/*
 * Wraps a failure as a reason code plus a message; getMessage builds the text in the form "RCI:
 * exception type: message", with an extended message added when one was given.
 */
package com.teltatec.testing.performance.error.rci;

/**
 * Exception for the Performance and Resiliency Results Processing
 *
 */
public class PNRResultsRCIException extends Exception 
{
	private static final long serialVersionUID = -7614932386850181831L;
	private RCI m_rci;
	private String m_msg;
	private String m_exType;
	private String m_extendedMsg;


	public PNRResultsRCIException(RCI rci, Exception e)
	{
		m_rci = rci;
		// Class.toString gives the form "class java.sql.SQLException", so that prefix appears in
		// the message.
		m_exType = e.getClass().toString();
		m_msg = e.getMessage();
		m_extendedMsg = null;
	}
	
	public PNRResultsRCIException(RCI rci, String msg)
	{
		m_rci = rci;
		m_exType = PNRResultsRCIException.class.toString();
		m_msg = msg;
		m_extendedMsg = null;
	}

	public PNRResultsRCIException(RCI rci, Exception e, String extendedMsg)
	{
		m_rci = rci;
		m_exType = e.getClass().toString();
		m_msg = e.getMessage();
		m_extendedMsg = extendedMsg;
	}

	/**
	 * Retrieve the formatted exception message.
	 * Format: RCI: Exception Type: Message
	 */
	@Override
	public String getMessage()
	{
		// With no extended message, or with the String-only constructor, the short three-part
		// format is used; a null m_msg shows as "null".
		if (m_extendedMsg == null)
		{
			return m_rci.toString() + ": " + m_exType + ": " + m_msg;
		}
		else
		{
			return m_rci.toString() + ": " + m_exType + ": " + m_msg + "Extended Msg: " + m_extendedMsg;
		}
	}
}
