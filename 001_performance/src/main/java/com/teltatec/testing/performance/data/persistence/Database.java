package com.teltatec.testing.performance.data.persistence;

import com.teltatec.testing.performance.data.TestResult;
import com.teltatec.testing.performance.data.TestResults;
import com.teltatec.testing.performance.error.rci.PNRResultsRCIException;
import com.teltatec.testing.performance.error.rci.RCI;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/*
 * Class to manage connecting to the database and exchanging information
 * with the tas_pnr_results schema
 */
public class Database
{
	// defaults for the settings pnr.db.url, pnr.db.user and pnr.db.password (Java system properties)
	private static final String DBURL = "jdbc:mysql://203.0.113.10:3306/tas_pnr_results";
	private static final String DBUSER = "<db-user>";
	private static final String DBPWD = "<db-password>";
	/**
	 * Set only by dbConnection. Every query method uses it, so dbConnection must be called first.
	 */
	private Connection m_conn = null;
	
	/**
	 * Gets a database connection
	 * throws PNRResultsRCIException
	 */
	public void dbConnection() throws PNRResultsRCIException
	{
		try
		{
			// Loading the driver class registers it with DriverManager so the MySQL URL can be
			// resolved. Any failure here or while connecting is reported as RCI_005.
			Class.forName("com.mysql.jdbc.Driver").newInstance();
			m_conn = DriverManager.getConnection(System.getProperty("pnr.db.url", DBURL),
					System.getProperty("pnr.db.user", DBUSER), System.getProperty("pnr.db.password", DBPWD));
		}
		catch(Exception e)
		{
			throw new PNRResultsRCIException(RCI.RCI_005,e);
		}
	}

	/**
	 * Gets ID of a Row in pfinstance table based on MachineID, Role, JVMArgs, and Config
	 * @param role - IdP, SP... Auth Server
	 * @param jvmArgs - PingFederate JVM Arguments
	 * @param config - Configuration used (file) for PingFederate
	 * @param machineID - Machine Table ID
	 * @return pfinstance ID value
	 */
	public int getPFInstanceID(String role, String jvmArgs, String config, int machineID) throws PNRResultsRCIException
	{
		// Find-or-create: an exact match on all four columns returns the existing ID. Otherwise a
		// row is inserted and its ID is read back through this same select, so the inserted values
		// must match it.
		String selectstmt = "select ID from pfinstance where pfinstance.MachineID = ?" +
							" and pfinstance.Role = ? and pfinstance.JVM_Args = ?" +
							" and pfinstance.Configuration = ?";
		
		// closing the statement also closes its result set
		try (PreparedStatement s = m_conn.prepareStatement(selectstmt))
		{
			s.setInt(1, machineID);
			s.setString(2, role);
			s.setString(3, jvmArgs);
			s.setString(4, config);
			ResultSet pfid = s.executeQuery();
			if (pfid.next())
			{
				return pfid.getInt(1);
			}
			else
			{
				return insertPFInstance(role, jvmArgs, config, machineID);
			}

		}
		catch(Exception e)
		{
			// Failures from insertPFInstance are wrapped again here, so the outer code is RCI_013
			// and the inner code appears inside its message.
			throw new PNRResultsRCIException(RCI.RCI_013,e);
		}
	}

	/**
	 * Inserts Row for pfinstance table based on MachineID, Role, JVMArgs, and Config
	 * @param role - IdP, SP... Auth Server
	 * @param jvmArgs - PingFederate JVM Arguments
	 * @param config- Configuration used (file) for PingFederate
	 * @param machineID - Machine Table ID
	 * @return pfinstance table ID
	 * @throws PNRResultsRCIException
	 */
	public int insertPFInstance(String role, String jvmArgs, String config, int machineID) throws PNRResultsRCIException
	{
		int result = -1;
		//Insert
		String insertstmt = "INSERT INTO pfinstance (ID, MachineID, Role, JVM_Args, Configuration) VALUES(NULL," 
							+ " ?, ?, ?, ?)";
		
		try
		{
			// ID is bound as NULL so the database assigns it. The new value is then found by
			// re-selecting on the inserted columns, not read from the statement.
			PreparedStatement s = m_conn.prepareStatement(insertstmt);
			s.setInt(1, machineID);
			s.setString(2, role);
			s.setString(3, jvmArgs);
			s.setString(4, config);
			s.executeUpdate();
			s.close();
			result = getPFInstanceID(role, jvmArgs, config, machineID);
		}
		catch(Exception e)
		{
			throw new PNRResultsRCIException(RCI.RCI_024,e);
		}
		
		return result;
	}
	
	/*
	 * Gets ID of a Row in machine table based on Machine Parameters
	 */
	public int getMachineConfigID(String os, String jvmversion, String numcpus, String cpudescription, String memory) throws PNRResultsRCIException
	{
		// Same find-or-create pattern as pfinstance. All five values are compared as strings,
		// including CPU count and memory.
		String selectstmt = "select ID from machine where machine.OS = ? and machine.JVM_Version = ? and machine.Num_CPUs = ?  and machine.CPU_Description = ? and machine.Memory = ?";
		try (PreparedStatement s = m_conn.prepareStatement(selectstmt))
		{
			s.setString(1, os);
			s.setString(2, jvmversion);
			s.setString(3, numcpus);
			s.setString(4, cpudescription);
			s.setString(5, memory);
			ResultSet mcid = s.executeQuery();
			if (mcid.next())
			{
				return mcid.getInt(1);
			}
			else
			{
				return insertMachineConfig(os, jvmversion, numcpus, cpudescription, memory);
			}
		}
		catch(Exception e)
		{
			throw new PNRResultsRCIException(RCI.RCI_014,e);
		}
	}
	
	
	/*
	 * Inserts Row in machine table based on Machine Parameters
	 * Returns row ID for the Insertion
	 */
	public int insertMachineConfig(String os, String jvmversion, String numcpus, String cpudescription, String memory) throws PNRResultsRCIException
	{
		int result = -1;
		//Insert
		String insertstmt = "INSERT INTO machine (ID, OS, JVM_Version, Num_CPUs, CPU_Description, Memory) VALUES(NULL," 
		+ "?,?,?,?,?)";
		
		try
		{
			PreparedStatement s = m_conn.prepareStatement(insertstmt);
			s.setString(1, os);
			s.setString(2, jvmversion);
			s.setString(3, numcpus);
			s.setString(4, cpudescription);
			s.setString(5, memory);
			s.executeUpdate();
			s.close();
			result = getMachineConfigID(os, jvmversion, numcpus, cpudescription, memory);
		}
		catch(Exception e)
		{
			throw new PNRResultsRCIException(RCI.RCI_020,e);
		}
		
		return result;
	}
	
	/**
	 * Unused instance slots are stored as -1. For example, a PF test stores SP and IdP IDs with
	 * AuthServer and PA set to -1.
	 */
	public int insertPFTestDefinitionData(String description, String version, String build, int spid, int idpid) throws PNRResultsRCIException
	{
		return insertTestDefinitionData(description, version, build, spid, idpid, -1, -1);
	}
	public int insertAuthSvrTestDefinitionData(String description, String version, String build, int authsvrid) throws PNRResultsRCIException
	{
		return insertTestDefinitionData(description, version, build, -1, -1, authsvrid, -1);
	}
	public int insertPATestDefinitionData(String description, String version, String build, int paid) throws PNRResultsRCIException
	{
		return insertTestDefinitionData(description, version, build, -1, -1, -1, paid);
	}
	
	/**
	 * There is no lookup first, so every call inserts a new row even when an identical definition
	 * exists. Repeated runs create duplicates that differ only by ID.
	 */
	public int insertTestDefinitionData(String description, String version, String build, int spid, int idpid, int authsvrid, int pasvrid ) throws PNRResultsRCIException
	{
		int result = -1;
		String insertstmt = "INSERT INTO testdefinition (ID, SP_InstanceID, IDP_InstanceID, AuthServer_InstanceID, PA_InstanceID, Description, Version, Build) VALUES(NULL,"
							+ "?,?,?,?,?,?,?)";
		try
		{
			PreparedStatement s = m_conn.prepareStatement(insertstmt);
			s.setInt(1, spid);
			s.setInt(2, idpid);
			s.setInt(3, authsvrid);
			s.setInt(4, pasvrid);
			s.setString(5, description);
			s.setString(6, version);
			s.setString(7, build);
			s.executeUpdate();
			s.close();
			result = getTestDefinitionID(description, version, build, spid, idpid, authsvrid, pasvrid);
		}
		catch(Exception e)
		{
			throw new PNRResultsRCIException(RCI.RCI_012,e);
		}
		
		return result;
	}
	/*
	 * Helper function to get the TestDefinition ID of the last row matching the given values.
	 * This assumes that the calling function just added a new row with these values,
	 * so the last matching row is the test that was last inserted.
	 */
	public int getTestDefinitionID(String description, String version, String build, int spid, int idpid, int authsvrid, int pasvrid) throws PNRResultsRCIException
	{
		String selectstmt = "select ID from testdefinition where testdefinition.SP_InstanceID = ? and testdefinition.IDP_InstanceID = ?" +
							" and testdefinition.AuthServer_InstanceID = ? and testdefinition.PA_InstanceID = ?" +
							" and testdefinition.Description = ? and testdefinition.Version = ?" +
							" and testdefinition.Build = ?";
		
		try (PreparedStatement s = m_conn.prepareStatement(selectstmt))
		{
			s.setInt(1, spid);
			s.setInt(2, idpid);
			s.setInt(3, authsvrid);
			s.setInt(4, pasvrid);
			s.setString(5, description);
			s.setString(6, version);
			s.setString(7, build);
			ResultSet tid = s.executeQuery();
			// With no matching row, last() leaves no current row and getInt throws, which surfaces
			// as RCI_015.
			tid.last();
			return (tid.getInt(1));
		}
		catch(Exception e)
		{
			throw new PNRResultsRCIException(RCI.RCI_015,e);
		}		
	}
	
	
	/**
	 * Every value, including the test ID, is bound as a string, so conversion to the column types
	 * happens in the database.
	 */
	public int insertTestResultsRow(String tid, String numusers, String throughput, String min, String max, String average, String nintieth, String stddev, String failpercent) throws PNRResultsRCIException
	{
		int result = -1;
		String insertstmt = "INSERT INTO testresults (testresults.TestID, testresults.Users, testresults.Throughput, testresults.Min, testresults.Max, testresults.Average" +
							", testresults.90thPercentile, testresults.StandardDeviation, testresults.FailedPercentage) VALUES ("
							+ "?,?,?,?,?,?,?,?,?)";
		try
		{
			PreparedStatement s = m_conn.prepareStatement(insertstmt);
			s.setString(1, tid);
			s.setString(2, numusers);
			s.setString(3, throughput);
			s.setString(4, min);
			s.setString(5, max);
			s.setString(6, average);
			s.setString(7, nintieth);
			s.setString(8, stddev);
			s.setString(9, failpercent);
			s.executeUpdate();
			s.close();
		}
		catch(Exception e)
		{
			throw new PNRResultsRCIException(RCI.RCI_016,e);
		}
		
		return result;
	}
	
	/**
	 * One row per TestResult, all under the same test ID. If an insert fails part way, the rows
	 * already inserted remain, and the failure is reported as RCI_017 wrapping RCI_016.
	 */
	public void insertTestResultsRows(TestResults results, String tid) throws PNRResultsRCIException
	{
		try
		{
			// for each results in results, insert in db
			for(int i = 0; i < results.size(); i++ )
			{
				TestResult result = results.getResult(i);
				insertTestResultsRow(tid, result.getUsers(), result.getThroughput(), result.getMin(), result.getMax(), result.getAvg(), result.getNintieth(), result.getStdDev(), result.getFailedPercentage());
			}
		}
		catch(Exception e)
		{
			throw new PNRResultsRCIException(RCI.RCI_017,e);
		}
		
		return;
	}
	
	
	/*
	 * Disconnect from database
	 */
	public void dbDisconnect() throws PNRResultsRCIException
	{
		// Does nothing when no connection was ever opened.
		if (null != m_conn)
		{
			try
			{
				m_conn.close();
			}
			catch(Exception e)
			{
				throw new PNRResultsRCIException(RCI.RCI_011,e);
			}
		}//else nothing to do since not connected
	}
}
