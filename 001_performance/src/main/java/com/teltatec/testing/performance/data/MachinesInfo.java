/*
 * Reads machine descriptions from an XML file into MachineInfoBean objects. Both public methods
 * call parse first. parse replaces the list with a new one and builds a DOM with external entities
 * and external DTD loading switched off. It then makes one bean per "Machine" element from the
 * text of the seven child tags named by the tag enum. Any failure, including a missing child tag
 * or an empty one, reaches the caller as PNRResultsRCIException with RCI_019.
 */
package com.teltatec.testing.performance.data;

import com.teltatec.testing.performance.error.rci.PNRResultsRCIException;
import com.teltatec.testing.performance.error.rci.RCI;

import java.io.File;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MachinesInfo
{
	/**
	 * toString returns the element name that is looked up, which can differ from the constant
	 * name; for example, ROLE looks up "Role".
	 */
	private static enum tag
	{
		ROLE("Role"), OS("OS"), NumCPUs("NumCPUs"), CPUDesc("CPUDesc"), Memory(
				"Memory"), JVMVersion("JVMVersion"), JVMArgs("JVMArgs");

		private String m_id;

		private tag(String id)
		{
			m_id = id;
		}

		public String toString()
		{
			return m_id;
		}
	}

	ArrayList<MachineInfoBean> m_machinesInfo = new ArrayList<MachineInfoBean>();

	public MachinesInfo()
	{

	}

	/**
	 * Each call parses again into a new list, so a second call on one instance returns every
	 * machine once.
	 */
	public ArrayList<MachineInfoBean> getMachinesInfo(String fileName)
			throws PNRResultsRCIException
	{
		parse(fileName);
		return m_machinesInfo;
	}

	/**
	 * Returns the first machine whose Role equals specifiedMachine, ignoring case, or null when
	 * none matches.
	 */
	public MachineInfoBean getSpecifiedMachineInfo(String fileName,
			String specifiedMachine) throws PNRResultsRCIException
	{
		parse(fileName);
		for (int i = 0; i < m_machinesInfo.size(); i++)
		{
			MachineInfoBean info = m_machinesInfo.get(i);
			if (info.getRole().equalsIgnoreCase(specifiedMachine))
				return info;
		}
		return null;
	}

	private void parse(String fileName) throws PNRResultsRCIException
	{
		// The list is replaced on every call, so beans from an earlier parse never mix with this
		// one.
		m_machinesInfo = new ArrayList<MachineInfoBean>();
		try
		{
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
					.newInstance();
			// do not resolve external entities or DTDs
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			Document doc = docBuilder.parse(new File(fileName));

			// normalize text representation
			doc.getDocumentElement().normalize();

			NodeList listOfMachines = doc.getElementsByTagName("Machine");
			int totalMachines = listOfMachines.getLength();

			for (int i = 0; i < totalMachines; i++)
			{
				MachineInfoBean info = new MachineInfoBean();
				Node machineNode = listOfMachines.item(i);
				if (machineNode.getNodeType() == Node.ELEMENT_NODE)
				{
					info.setRole(getStringVal(machineNode, tag.ROLE));
					info.setOs(getStringVal(machineNode, tag.OS));
					info.setNumCPUs(getStringVal(machineNode, tag.NumCPUs));
					info.setCpuDesc(getStringVal(machineNode, tag.CPUDesc));
					info.setMem(getStringVal(machineNode, tag.Memory));
					info.setJvmVer(getStringVal(machineNode, tag.JVMVersion));
					info.setJvmArgs(getStringVal(machineNode, tag.JVMArgs));
				}
				m_machinesInfo.add(info);
			}
		} catch (Exception e)
		{
			throw new PNRResultsRCIException(RCI.RCI_019, e);
		}
	}

	/**
	 * Takes the first descendant with the tag's name at any depth and returns its first child's
	 * value, trimmed. A missing tag or a tag with no child node causes a NullPointerException,
	 * which parse wraps.
	 */
	private String getStringVal(Node machineNode, tag currentTag)
	{
		Element machineElement = (Element) machineNode;
		NodeList tagList = machineElement.getElementsByTagName(currentTag
				.toString());
		Element tagElement = (Element) tagList.item(0);
		NodeList tagChildren = tagElement.getChildNodes();
		return tagChildren.item(0).getNodeValue().trim();
	}
}
