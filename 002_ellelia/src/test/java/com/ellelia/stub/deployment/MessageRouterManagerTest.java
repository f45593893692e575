package com.ellelia.stub.deployment;

import static org.junit.Assert.assertTrue;

import com.ellelia.stub.message.AbstractMessageRouter;
import org.junit.Test;

/**
 * Removing a router from one group leaves the routers of the other groups on its path reachable.
 */
public class MessageRouterManagerTest {

  @Test
  public void removingARouterKeepsTheGroupsAboveAndBelowIt() throws Exception {
    AbstractMessageRouter outer = new AbstractMessageRouter("outer", "k") {};
    AbstractMessageRouter inner = new AbstractMessageRouter("inner", "k") {};
    MessageRouterManager manager = new MessageRouterManager();
    manager.addMessageRouter("a", "k", outer);
    manager.addMessageRouter("a/b", "k", inner);
    manager.removeMessageRouter("a", "k", "outer");
    assertTrue(manager.selectRouter("a/b/c", "k").contains(inner));

    manager.addMessageRouter("a", "k", outer);
    manager.removeMessageRouter(inner);
    assertTrue(manager.selectRouter("a/c", "k").contains(outer));

    manager.addMessageRouter("a/b", "k", inner);
    manager.removeMessageRouter(outer);
    assertTrue(manager.selectRouter("a/b/c", "k").contains(inner));
  }
}
