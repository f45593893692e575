/*
 * Supplies the settings for building an RFH2 header: the fixed header fields as strings, then
 * grouped getters for the mcd, psc, usr and jms folders, each folder with an enabled flag and its
 * attribute values.
 */
package com.ellelia.net.mq;

import java.util.Iterator;
import java.util.Vector;

public interface IMQRFH2SettingsProvider
{
	//types
	public static final int    DONT_INCLUDE = 0;
	/**
	 * These constants name value types as plain strings, one per Java wrapper type; DONT_INCLUDE
	 * above is an int and not one of them.
	 */
	public static final String STRING_TYPE  = "String";
	public static final String INTEGER_TYPE = "Integer";
	public static final String LONG_TYPE    = "Long";
	public static final String SHORT_TYPE   = "Short";
	public static final String BYTE_TYPE    = "Byte";
	public static final String FLOAT_TYPE   = "Float";
	public static final String DOUBLE_TYPE  = "Double";
	public static final String BOOLEAN_TYPE = "Boolean";


	//String
	public String getVersion();
	public String getEncoding();
	public String getCodedCharSetId();
	public String getFormat();
	public String getFlags();
	public String getNameValueCodedCharSetId();

	//MCD folder
	public boolean mcdEnabled();
	/**
	 * Kept apart from mcdEnabled; the same enabled and used pair repeats for the usr and jms
	 * folders, while psc has only an enabled flag.
	 */
	public boolean mcdUsed();
	public String getMsd();
	public String getSet();
	public String getType();
	public String getFmt();

	//PSC Folder
	//booleans
	public boolean pscEnabled();

	//attributes
	public Vector<String> getTopics();
	/**
	 * Command and join mode come back as int, the other psc attributes as strings, and the topics
	 * as a Vector of strings.
	 */
	public int getCommand();
	public int getJoinMode();
	public String getSubIdentity();
	public String getQName();
	public String getQMgrName();
	public String getSubPoint();
	public String getFilter();
	public String getSubName();
	public String getSubUserData();

	//booleans
	public boolean getAddName();
	public boolean getCorrelAsId();
	public boolean getFullResponse();
	public boolean getLocal();
	public boolean getInformIfRetained();
	public boolean getNewPubsOnly();
	public boolean getNoAlteration();
	public boolean getPubOnReqOnly();
	public boolean getVariableUserId();

	//usr Folder
	public boolean usrEnabled();
	public boolean usrUsed();
	/**
	 * Each element the iterator yields is a String array, not a single name-value object.
	 */
	public Iterator<String[]> getUsrProperties();

	//JMS Folder
	//booleans
	public boolean jmsEnabled();
	public boolean jmsUsed();

	//String attributes
	public String getDestination();
	/**
	 * All jms values here are strings, including timestamp, expiration, priority and delivery
	 * mode, which JmsAreaData holds as numbers.
	 */
	public String getReplyTo();
	public String getTimestamp();
	public String getExpiration();
	public String getCorrelationId();
	public String getPriority();
	public String getDeliveryMode();
}
