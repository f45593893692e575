/*
 * Parses a recorded JMS traffic file into message pairs and exposes them either as raw pairs or as
 * generic invocations. One shared instance is obtained through getInstance, and getProtocol
 * reports JMS.
 */
package webtool.messaging;

import com.ellelia.net.jms.JMSVirtualizeMessagePair;
import com.ellelia.net.jms.JMSVirtualizeParserUtil;
import com.ellelia.net.traffic.IInvocation;
import com.ellelia.net.traffic.TrafficProvider;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

import webtool.messaging.jms.JMSInvocationAdapter;

public class JMSVirtualizeTrafficProvider implements TrafficProvider {
    private static JMSVirtualizeTrafficProvider _instance;
    
    private JMSVirtualizeTrafficProvider() {
    
    }
    
    /**
     * Creates the shared instance on the first call. The private constructor keeps other code from
     * making more.
     */
    public static JMSVirtualizeTrafficProvider getInstance() {
        if(_instance == null)
            _instance = new JMSVirtualizeTrafficProvider();
        
        return _instance;
    }

    public List<JMSVirtualizeMessagePair> getMessages(File trafficFile, String charEncoding) throws IOException {
        return JMSVirtualizeParserUtil.parse(trafficFile, charEncoding);
    }
    
    @Override
    public List<IInvocation> getInvocations(File trafficFile, String charEncoding) throws IOException {
        List<IInvocation> ret = new Vector<IInvocation>();
        // Each call parses the file again and wraps every pair in an adapter, in the parser's
        // order.
        List<JMSVirtualizeMessagePair> pairs = JMSVirtualizeParserUtil.parse(trafficFile, charEncoding);
        for(JMSVirtualizeMessagePair pair : pairs) 
            ret.add(new JMSInvocationAdapter(pair));
        
        return ret;
    }

    public TrafficProvider.Protocol getProtocol() {
        return TrafficProvider.Protocol.JMS;
    }

}
