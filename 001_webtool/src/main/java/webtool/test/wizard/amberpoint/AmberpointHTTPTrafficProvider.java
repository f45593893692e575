/*
 * Lazily created singleton that reads an AmberPoint baseline file through SVSBaselineParser and
 * returns the parsed calls as IInvocation objects for the HTTP protocol. getInvocations and
 * getMessages give the same result, and a missing file or parser error is logged, shown to the
 * user and turned into a null return.
 */
package webtool.test.wizard.amberpoint;

import com.ellelia.net.traffic.HTTPTrafficProvider;
import com.ellelia.net.traffic.IInvocation;
import com.ellelia.net.traffic.TrafficProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.DetailedMessageException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.List;

import webtool.test.amberpoint.SVSBaselineParser;

/**
 * AmberPoint traffic provider for HTTP protocol.
 *
 */
public class AmberpointHTTPTrafficProvider implements HTTPTrafficProvider {

    /**
     * Instance.
     */
    private static AmberpointHTTPTrafficProvider _instance;

    /**
     * Private constructor.
     */
    private AmberpointHTTPTrafficProvider() {
    }

    @Override
    public List<IInvocation> getMessages(File trafficFile, String charEncoding)
            throws InterruptedException {
        // Stays null unless parsing succeeds, so callers must handle a null list.
        List<IInvocation> messages = null;
        try {
            SVSBaselineParser parser = new SVSBaselineParser(new FileInputStream(trafficFile));
            messages = parser.getMessages();
        } catch (FileNotFoundException fnfe) {
            AppLogger.logException(fnfe);
            AppLogger.showMessage(fnfe.getMessage());
        } catch (DetailedMessageException dme) {
            AppLogger.logException(dme);
            AppLogger.showMessage(dme.getMessage());
        }
        return messages;
    }

    @Override
    public List<IInvocation> getInvocations(File trafficFile, String charEncoding)
            throws InterruptedException {
        // Passes both arguments through unchanged, so both methods share the same error handling.
        return getMessages(trafficFile, charEncoding);
    }

    /**
     * Singleton pattern method.
     *
     * @return the instance
     */
    public static AmberpointHTTPTrafficProvider getInstance() {
        // The instance is created on the first call and reused on later calls.
        if (AmberpointHTTPTrafficProvider._instance == null) {
            AmberpointHTTPTrafficProvider._instance = new AmberpointHTTPTrafficProvider();
        }
        return AmberpointHTTPTrafficProvider._instance;
    }

    public TrafficProvider.Protocol getProtocol() {
        return TrafficProvider.Protocol.HTTP;
    }
}
