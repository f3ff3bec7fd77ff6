package com.teltatec.testing.performance.error.rci;

/**
 * RCI: Reason Code Indicator
 *
 */
public enum RCI
{
	/**
	 * Each code's string equals its constant name, and toString returns it, so logs show e.g.
	 * "RCI_005".
	 */
	RCI_001("RCI_001"),
	RCI_002("RCI_002"),
	RCI_003("RCI_003"),
	RCI_004("RCI_004"),
	RCI_005("RCI_005"),
	RCI_006("RCI_006"),
	RCI_007("RCI_007"),
	RCI_008("RCI_008"),
	RCI_009("RCI_009"),
	RCI_010("RCI_010"),
	RCI_011("RCI_011"),
	RCI_012("RCI_012"),
	RCI_013("RCI_013"),
	RCI_014("RCI_014"),
	RCI_015("RCI_015"),
	RCI_016("RCI_016"),
	RCI_017("RCI_017"),
	RCI_018("RCI_018"),
	RCI_019("RCI_019"),
	RCI_020("RCI_020"),
	RCI_021("RCI_021"),
	RCI_022("RCI_022"),
	RCI_023("RCI_023"),
	RCI_024("RCI_024"),
	RCI_025("RCI_025"),
	RCI_026("RCI_026"),
	RCI_027("RCI_027"),
	RCI_028("RCI_028"),
	RCI_029("RCI_029"),
	RCI_030("RCI_030");

	
	private String m_id;
	

	
	RCI(String id)
	{
		m_id = id;
	}
	
	/**
	 * Get a string suitable for logging
	 * @return RCI in a format suitable for logs
	 */
	@Override
	public String toString()
	{
		return m_id;
	}
}
