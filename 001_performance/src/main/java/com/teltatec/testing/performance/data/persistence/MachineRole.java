package com.teltatec.testing.performance.data.persistence;

/**
 * Role of the Machine in the deployment
 *
 */
public enum MachineRole
{
	/**
	 * These strings are matched exactly against the role text from the machine info file.
	 */
	IDP("IdP"),
	SP("SP"),
	PA("PA"),
	AUTH("Auth"),
	JMETER("JMeter");
	
	private final String role;
	
	MachineRole(String role)
	{
		this.role = role;
	}
	
	public String role()
	{
		return role;
	}
}
