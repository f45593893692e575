/*
 * Singleton HTTP traffic provider, created lazily on the first getInstance call, that turns a
 * captured traffic file into a list of invocations through MessagingUtil.parse. getMessages and
 * getInvocations return the same result, and the character encoding argument is ignored.
 */
package webtool.messaging;

import com.ellelia.net.traffic.HTTPTrafficProvider;
import com.ellelia.net.traffic.IInvocation;
import com.ellelia.net.traffic.TrafficProvider;

import java.io.File;
import java.util.List;

public class WiresharkHTTPTrafficProvider implements HTTPTrafficProvider {

	private static WiresharkHTTPTrafficProvider _instance;
	
	private WiresharkHTTPTrafficProvider() {}

	public static WiresharkHTTPTrafficProvider getInstance() {
		if (_instance == null)
			_instance = new WiresharkHTTPTrafficProvider();
		return _instance;
	}

	@Override
	public List<IInvocation> getMessages(File trafficFile, String charEncoding) throws InterruptedException {
		// charEncoding is not passed on; parsing depends only on the file.
		return MessagingUtil.parse(trafficFile);
	}

	@Override
	public List<IInvocation> getInvocations(File trafficFile, String charEncoding) throws InterruptedException {
		// Delegates to getMessages, so both methods parse the file again on each call and return
		// the same content.
		return getMessages(trafficFile, charEncoding);
	}

	public TrafficProvider.Protocol getProtocol() {
		return TrafficProvider.Protocol.HTTP;
	}

}
