/*
 * Lists queue names through a JMS connection; ActiveMQFactory creates the implementation
 * reflectively.
 */
package com.ellelia.net.jms;

import com.ellelia.util.DetailedMessageException;

import java.util.List;

import javax.jms.Connection;

public interface IActiveMQ {

    List<String> getQueueNames(Connection connection) throws DetailedMessageException;

}
