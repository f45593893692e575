/*
 * Declares listing queue names from a URL and credentials, and rebuilding a JMS Message from a
 * byte array, for reflective access.
 */
package com.ellelia.net.jms;

import com.ellelia.util.DetailedMessageException;

import java.util.List;

import javax.jms.JMSException;
import javax.jms.Message;

/**
 * Interface used to access Tibco EMS reflectively.
 */
public interface ITibcoEMS {
    List<String> getQueueNames(String url, String username, String password) throws DetailedMessageException;

    Message createFromBytes(byte[] bytes) throws JMSException;
}
