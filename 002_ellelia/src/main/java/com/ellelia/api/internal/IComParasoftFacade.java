/*
 * Declares the application services that the public script API delegates to. Application's static
 * methods fetch the installed facade from ComParasoftFacadeManager on every call. When none is
 * installed they fall back: showMessage prints to standard output, execute does nothing, and
 * getContext and getHook return null. The methods fall into groups: database access, byte and text
 * conversion in a named encoding, content wrappers that hold bytes or text and XML as DOM or text,
 * event reporting, and load-test quality-of-service checks.
 */
package com.ellelia.api.internal;

import com.ellelia.api.Action;
import com.ellelia.api.Context;
import com.ellelia.api.Hook;
import com.ellelia.api.IEvent;
import com.ellelia.api.ScriptingContext;
import com.ellelia.api.loadtest.output.LoadTestOutput;
import com.ellelia.api.transport.ICustomTransportConfiguration;
import com.ellelia.simulator.qos.QOSMetric;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The services of the application that the public script API (com.ellelia.api) hands its calls
 * to; the application installs one through ComParasoftFacadeManager.
 */
public interface IComParasoftFacade
{
  Action getAction(String actionName);
  Connection getConnection(String driver, String url, String user, String password) throws SQLException;
  ScriptingContext getContext();
  Driver getDriver(String name) throws SQLException;
  /**
   * Paired with getEncodedString: the first turns text into bytes, the second turns bytes into
   * text, each in the named character encoding.
   */
  byte[] getEncodedBytes(String s, String encoding);
  String getEncodedString(byte[] b, String encoding);
  Hook getHook(String name);
  String getMessageReporterError();
  String getMessageReporterInfo();
  IEvent getNewEvent(Object source);
  void setProfileRampUpTimes(String profileName, long[] rampupTimes) throws Exception;
  void addHttpHeader(String headerName, String headerValue, Context context);
  /**
   * The bytes and text overloads build the same kind of wrapper from either form, tagged with the
   * charset used to turn one form into the other.
   */
  IByteStringWrapper createByteStringWrapper(byte[] bytes, String charset);
  IByteStringWrapper createByteStringWrapper(String str, String charset);
  IDOMStringWrapper createDOMStringWrapper(String xml, String charset);
  IDOMStringWrapper createDOMStringWrapper(Document xml, String charset);
  /**
   * Unlike the string and document overloads, this one parses its input, so it can fail with I/O,
   * parser setup or SAX errors.
   */
  IDOMStringWrapper createDOMStringWrapper(InputSource xml) throws IOException, ParserConfigurationException, SAXException;
  InputStreamReader createReader(InputStream in, String fallBackEncoding);
  void execute(String cmd);
  ICustomTransportConfiguration newCustomTransportConfigurationImpl();
  QOSMetric newMetric(String name, String status, String description, String notes);
  /**
   * Passes an event recorded while a test runs on to the given producer object.
   */
  void onEvent(Object producerObj, IEvent evt);
  void popupMessage(String message);
  byte[] readBinaryFile(File file);
  String readTextFile(File file) throws IOException;
  /**
   * Reports a message at the given level, built from a format and its arguments, with an error
   * number and category.
   */
  void report(String level, String messageFormat, Object messageArguments, int errorNumber, String errorCategory);
  String serialize(Document d);
  void showMessage(String msg, int messageId, boolean useEventQueue);
  void showMessage(String msg);
  /**
   * The four test methods each judge a LoadTestOutput against one threshold (latency, loss
   * percentage, server time or hits per second) and return the outcome as a QOSMetric.
   */
  QOSMetric testLatency(LoadTestOutput loadTestOutput, double maxAvgExeTime, long minThresholdPct);
  QOSMetric testLoss(LoadTestOutput loadTestOutput, int percentLost);
  QOSMetric testServerTime(LoadTestOutput loadTestOutput, double maxAvgServerTime);
  QOSMetric testThroughput(LoadTestOutput loadTestOutput, float minHps);
  void warn(Throwable t);
}

