package com.ellelia.xtest.insure.module;

import com.ellelia.xtest.insure.client.IInsureClient;

/**
 * The installed runtime monitoring module, which makes clients for its agents.
 */
public interface IInsureModule
{
  /** A client for the agent listening on the host and port. */
  IInsureClient createInsureClient(String host, int port);
}
