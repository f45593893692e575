package com.ellelia.xtest.insure.client;

import com.ellelia.xtest.insure.client.event.InsureEventType;

import java.io.IOException;

/**
 * A client of the runtime monitoring agent running in a program under test.
 */
public interface IInsureClient
{
  /** Connects to the agent. */
  void connectToRuntime() throws IOException;

  void addListener(IInsureClientListener listener);

  /** Asks the agent to send only events of these kinds. */
  void setTransmitOnly(InsureEventType[] types);

  /** Receives events, handing them to the listeners, for the given number of seconds. */
  void runAndWait(int seconds) throws IOException;

  /** Disconnects. */
  void close();
}
