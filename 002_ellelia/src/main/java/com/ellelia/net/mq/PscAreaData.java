package com.ellelia.net.mq;

import com.ellelia.util.StringUtil;
import com.ellelia.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the data in the <code>psc</code> (publish/subscribe command) area of an
 * <code>RFH</code> 2.0 header.
 */
public class PscAreaData
{
	/** The command names, by command number. */
	public static final String[] NL_COMMANDS = {
		"RegSub", "DeregSub", "Publish", "DeletePub", "ReqUpdate", "RegPub", "DeregPub" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
	};

	/** Join modes: none, shared, exclusive. */
	public static final int JOIN_NONE = 0;
	public static final int JOIN_SHARED = 1;
	public static final int JOIN_EXCLUSIVE = 2;

	private static final String NL_JOIN_SHARED = "JoinShared"; //$NON-NLS-1$
	private static final String NL_JOIN_EXCLUSIVE = "JoinExcl"; //$NON-NLS-1$
	private static final String[][] NL_OPTION_NAMES = {
		{"addName", "AddName"}, {"correlAsId", "CorrelAsId"}, {"fullResponse", "FullResp"}, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		{"informIfRetained", "InformIfRet"}, {"local", "Local"}, {"newPubsOnly", "NewPubsOnly"}, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		{"noAlteration", "NoAlter"}, {"pubOnReqOnly", "PubOnReqOnly"}, {"variableUserId", "VariableUserId"} //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	};

	private int command;
	private List<String> topics = new ArrayList<String>();
	private int joinMode = JOIN_NONE;

	private String pscArea;
	private String subIdentity;
	private String subscriptionQueue;
	private String subscriptionQueueManager;
	private String subPoint;
	private String filter;
	private String subName;
	private String subUserData;
	private String regOpt;
	private boolean addName;
	private boolean correlAsId;
	private boolean fullResponse;
	private boolean informIfRetained;
	private boolean local;
	private boolean newPubsOnly;
	private boolean noAlteration;
	private boolean pubOnReqOnly;
	private boolean variableUserId;

	public int getCommand()
	{
		return command;
	}

	public void setCommand(int command)
	{
		this.command = command;
	}

	/**
	 * Sets the command by name (as saved by old versions); an unknown name leaves the
	 * command unchanged.
	 */
	public void setCommand(String name)
	{
		for (int i = 0; i < NL_COMMANDS.length; i++)
		{
			if (NL_COMMANDS[i].equalsIgnoreCase(name))
			{
				command = i;
				return;
			}
		}
	}

	/**
	 * The name of the command, for instance RegSub.
	 */
	public String getCommandName()
	{
		return command >= 0 && command < NL_COMMANDS.length ? NL_COMMANDS[command] : ""; //$NON-NLS-1$
	}

	public List<String> getTopics()
	{
		return topics;
	}

	public void addTopic(String topic)
	{
		if (topic != null)
		{
			topics.add(topic);
		}
	}

	public int getJoinMode()
	{
		return joinMode;
	}

	public void setJoinMode(int joinMode)
	{
		this.joinMode = joinMode;
	}

	public String getPscArea()
	{
		return pscArea;
	}

	public void setPscArea(String pscArea)
	{
		this.pscArea = pscArea;
	}

	public String getSubIdentity()
	{
		return subIdentity;
	}

	public void setSubIdentity(String subIdentity)
	{
		this.subIdentity = subIdentity;
	}

	public String getSubscriptionQueue()
	{
		return subscriptionQueue;
	}

	public void setSubscriptionQueue(String subscriptionQueue)
	{
		this.subscriptionQueue = subscriptionQueue;
	}

	public String getSubscriptionQueueManager()
	{
		return subscriptionQueueManager;
	}

	public void setSubscriptionQueueManager(String subscriptionQueueManager)
	{
		this.subscriptionQueueManager = subscriptionQueueManager;
	}

	public String getSubPoint()
	{
		return subPoint;
	}

	public void setSubPoint(String subPoint)
	{
		this.subPoint = subPoint;
	}

	public String getFilter()
	{
		return filter;
	}

	public void setFilter(String filter)
	{
		this.filter = filter;
	}

	public String getSubName()
	{
		return subName;
	}

	public void setSubName(String subName)
	{
		this.subName = subName;
	}

	public String getSubUserData()
	{
		return subUserData;
	}

	public void setSubUserData(String subUserData)
	{
		this.subUserData = subUserData;
	}

	public String getRegOpt()
	{
		return regOpt;
	}

	public void setRegOpt(String regOpt)
	{
		this.regOpt = regOpt;
	}

	public boolean getAddName()
	{
		return addName;
	}

	public void setAddName(boolean addName)
	{
		this.addName = addName;
	}

	public boolean getCorrelAsId()
	{
		return correlAsId;
	}

	public void setCorrelAsId(boolean correlAsId)
	{
		this.correlAsId = correlAsId;
	}

	public boolean getFullResponse()
	{
		return fullResponse;
	}

	public void setFullResponse(boolean fullResponse)
	{
		this.fullResponse = fullResponse;
	}

	public boolean getInformIfRetained()
	{
		return informIfRetained;
	}

	public void setInformIfRetained(boolean informIfRetained)
	{
		this.informIfRetained = informIfRetained;
	}

	public boolean getLocal()
	{
		return local;
	}

	public void setLocal(boolean local)
	{
		this.local = local;
	}

	public boolean getNewPubsOnly()
	{
		return newPubsOnly;
	}

	public void setNewPubsOnly(boolean newPubsOnly)
	{
		this.newPubsOnly = newPubsOnly;
	}

	public boolean getNoAlteration()
	{
		return noAlteration;
	}

	public void setNoAlteration(boolean noAlteration)
	{
		this.noAlteration = noAlteration;
	}

	public boolean getPubOnReqOnly()
	{
		return pubOnReqOnly;
	}

	public void setPubOnReqOnly(boolean pubOnReqOnly)
	{
		this.pubOnReqOnly = pubOnReqOnly;
	}

	public boolean getVariableUserId()
	{
		return variableUserId;
	}

	public void setVariableUserId(boolean variableUserId)
	{
		this.variableUserId = variableUserId;
	}

	/**
	 * The registration options: the names of the options set, and the join mode, separated by
	 * "+". Given registration options (from old versions) are used as they are.
	 */
	public String getRegistrationOptions()
	{
		if (StringUtil.hasContent(regOpt))
		{
			return regOpt;
		}
		boolean[] values = {addName, correlAsId, fullResponse, informIfRetained, local,
			newPubsOnly, noAlteration, pubOnReqOnly, variableUserId};
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.length; i++)
		{
			if (values[i])
			{
				if (sb.length() > 0)
				{
					sb.append('+');
				}
				sb.append(NL_OPTION_NAMES[i][1]);
			}
		}
		String join = joinMode == JOIN_SHARED ? NL_JOIN_SHARED : joinMode == JOIN_EXCLUSIVE ? NL_JOIN_EXCLUSIVE : null;
		if (join != null)
		{
			if (sb.length() > 0)
			{
				sb.append('+');
			}
			sb.append(join);
		}
		return sb.toString();
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof PscAreaData))
		{
			return false;
		}
		PscAreaData other = (PscAreaData)obj;
		return command == other.command && joinMode == other.joinMode && topics.equals(other.topics)
			&& toString().equals(other.toString()) && Util.equals(pscArea, other.pscArea);
	}

	@Override
	public int hashCode()
	{
		return toString().hashCode();
	}

	private static void append(StringBuilder buf, String start, String value, String end)
	{
		if (StringUtil.hasContent(value))
		{
			buf.append('\n').append(start).append(StringUtil.toXML(value, false, false)).append(end);
		}
	}

	/**
	 * The area as it is sent: a <code>psc</code> element with one child element for each
	 * field that has content.
	 */
	@Override
	public String toString()
	{
		StringBuilder buf = new StringBuilder();
		buf.append(MQConstants.NL_PSC_START_TAG);
		append(buf, MQConstants.NL_PSC_COMMAND_START_TAG, getCommandName(), MQConstants.NL_PSC_COMMAND_END_TAG);
		for (String topic : topics)
		{
			append(buf, MQConstants.NL_PSC_TOPIC_START_TAG, topic, MQConstants.NL_PSC_TOPIC_END_TAG);
		}
		append(buf, MQConstants.NL_PSC_SUBPOINT_START_TAG, subPoint, MQConstants.NL_PSC_SUBPOINT_END_TAG);
		append(buf, MQConstants.NL_PSC_FILTER_START_TAG, filter, MQConstants.NL_PSC_FILTER_END_TAG);
		append(buf, MQConstants.NL_PSC_QMGRNAME_START_TAG, subscriptionQueueManager, MQConstants.NL_PSC_QMGRNAME_END_TAG);
		append(buf, MQConstants.NL_PSC_QNAME_START_TAG, subscriptionQueue, MQConstants.NL_PSC_QNAME_END_TAG);
		append(buf, MQConstants.NL_PSC_SUBNAME_START_TAG, subName, MQConstants.NL_PSC_SUBNAME_END_TAG);
		append(buf, MQConstants.NL_PSC_SUBIDENTITY_START_TAG, subIdentity, MQConstants.NL_PSC_SUBIDENTITY_END_TAG);
		append(buf, MQConstants.NL_PSC_SUBUSERDATA_START_TAG, subUserData, MQConstants.NL_PSC_SUBUSERDATA_END_TAG);
		append(buf, MQConstants.NL_PSC_REGOPT_START_TAG, getRegistrationOptions(), MQConstants.NL_PSC_REGOPT_END_TAG);
		buf.append('\n').append(MQConstants.NL_PSC_END_TAG);
		return buf.toString();
	}
}
