/*
 * Reads a recorded MQ traffic file through MQMessagingUtil and offers it either as the raw parsed
 * list or as invocations, through one lazily created shared instance.
 */
package webtool.messaging.mq;

import com.ellelia.net.mq.MQMessagePair;
import com.ellelia.net.mq.MQMessagingUtil;
import com.ellelia.net.traffic.IInvocation;
import com.ellelia.net.traffic.TrafficProvider;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

/**
 * Traffic provider for MQ integration.
 */
public class
MQTrafficProvider implements TrafficProvider {
  public static MQTrafficProvider getInstance() {
    if ( _instance == null ) {
      _instance = new MQTrafficProvider();
    }

    return _instance;
  }

  public List<?> getMessages( File trafficFile, String charEncoding ) throws IOException {
    return MQMessagingUtil.parse( trafficFile, charEncoding );
  }

  /**
   * The file is parsed again on each call; only MQMessagePair entries become MQInvocationAdapter
   * objects and any other parsed object is dropped, so a file with no pairs gives an empty list.
   */
  public List<IInvocation> getInvocations( File trafficFile, String charEncoding )
      throws IOException {
    List<?> messages = MQMessagingUtil.parse( trafficFile, charEncoding );
    List<IInvocation> ret = new Vector<IInvocation>();

    for ( Object obj : messages ) {
      if ( obj instanceof MQMessagePair ) {
        ret.add( new MQInvocationAdapter( (MQMessagePair) obj ) );
      }
    }

    return ret;
  }

  public Protocol getProtocol() {
    return Protocol.MQ;
  }

  private MQTrafficProvider() {
  }

//#########################
//  Ivars
//#########################
  private static MQTrafficProvider           _instance;
}
