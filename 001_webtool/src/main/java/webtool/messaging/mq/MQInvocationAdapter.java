/*
 * Presents a captured MQ request/response pair through the IInvocation interface, wrapping each
 * side in an MQTracedMessageAdapter the first time it is asked for. Execution time, transport
 * version and WSDL are not tracked here, so those getters return fixed values.
 */
package webtool.messaging.mq;

import com.ellelia.net.mq.MQMessagePair;
import com.ellelia.net.traffic.IInvocation;
import com.ellelia.net.traffic.ITracedMessage;

/**
 * An adapter for MQ protocol that allows a message pair to look like an invocation.
 */
public
class MQInvocationAdapter implements IInvocation {
  public MQInvocationAdapter( MQMessagePair pair ) {
    _pair = pair;
  }

  public int getTransport() {
    return 3;
  }

  public float getTransportVersion() {
    return 0.0f;
  }

  /**
   * Synchronized so that concurrent first calls build a single adapter; a null request from the
   * pair still yields an adapter, which substitutes an empty MQMessageData.
   */
  public synchronized ITracedMessage getRequestMessage() {
    if ( _request == null ) {
      _request = new MQTracedMessageAdapter( _pair.getRequest() );
    }

    return _request;
  }

  /**
   * Any message that is not an MQTracedMessageAdapter is ignored and the current request stays in
   * place; setResponseMessage follows the same rule.
   */
  public void setRequestMessage( ITracedMessage message ) {
    if ( message instanceof MQTracedMessageAdapter ) {
      _request = (MQTracedMessageAdapter) message;
    }
  }

  public synchronized ITracedMessage getResponseMessage() {
    if ( _response == null ) {
      _response = new MQTracedMessageAdapter( _pair.getResponse() );
    }

    return _response;
  }

  public void setResponseMessage( ITracedMessage message ) {
    if ( message instanceof MQTracedMessageAdapter ) {
      _response = (MQTracedMessageAdapter) message;
    }
  }

  public long getExecutionTime() {
    return -1L;
  }

  public String getWsdlUrl() {
    return null;
  }

  private MQMessagePair            _pair;
  private MQTracedMessageAdapter   _request;
  private MQTracedMessageAdapter   _response;
}
