/*
 * Concrete message router built on AbstractMessageRouter; the no-argument constructor uses an
 * empty name and id, and init appends one correlation mechanism paired with its responder to the
 * inherited correlationMechanismMap.
 */
package com.ellelia.stub;

import com.ellelia.stub.message.AbstractMessageRouter;
import com.ellelia.stub.message.CorrelResponderCombo;
import com.ellelia.stub.message.Responder;

/**
 * Message Router
 */
public class MessageRouter extends AbstractMessageRouter
{

    public MessageRouter() throws StubException
    {
        this("", "");
    }
    
    public MessageRouter(String name, String id) throws StubException
    {
        super(name, id);
    }
    
    public void init(CorrelationMechanism correlationMechanism, Responder responder)
    {
        correlationMechanismMap.add(new CorrelResponderCombo(correlationMechanism, responder));
    }
}
