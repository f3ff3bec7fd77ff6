/*
 * Plain holder for seven string attributes of one machine, each null until set. MachinesInfo fills
 * them from XML text, and nothing here checks or converts the values.
 */
package com.teltatec.testing.performance.data;

public class MachineInfoBean
{
	private String m_role = null;
	private String m_os = null;
	private String m_jvmVer = null;
	private String m_jvmArgs = null;
	/**
	 * The CPU count is kept as the text read from the file, not as a number.
	 */
	private String m_numCPUs = null;
	private String m_cpuDesc = null;
	private String m_mem = null;

	public MachineInfoBean()
	{

	}

	public void setRole(String role)
	{
		m_role = role;
	}

	public String getRole()
	{
		return m_role;
	}

	public void setOs(String os)
	{
		m_os = os;
	}

	public String getOs()
	{
		return m_os;
	}

	public void setJvmVer(String jvmVer)
	{
		m_jvmVer = jvmVer;
	}

	public String getJvmVer()
	{
		return m_jvmVer;
	}

	public void setJvmArgs(String jvmArgs)
	{
		m_jvmArgs = jvmArgs;
	}

	public String getJvmArgs()
	{
		return m_jvmArgs;
	}

	public void setNumCPUs(String cpus)
	{
		m_numCPUs = cpus;
	}

	public String getNumCPUs()
	{
		return m_numCPUs;
	}

	public void setCpuDesc(String cpuDesc)
	{
		m_cpuDesc = cpuDesc;
	}

	public String getCpuDesc()
	{
		return m_cpuDesc;
	}

	public void setMem(String mem)
	{
		m_mem = mem;
	}

	public String getMem()
	{
		return m_mem;
	}
}
