package com.ellelia.stub.deployment;

import com.ellelia.net.mq.MQConnectionSettings;
import com.ellelia.net.mq.RFH2Headers;
import com.ellelia.stub.StubConstants;
import com.ellelia.stub.TransportConfiguration;
import com.ellelia.util.StringUtil;
import com.ellelia.xml.XMLUtil;

/**
 * The MQConfiguration object stores configuration information about WebSphereMQ transports.
 */
public class MQConfiguration implements TransportConfiguration {

    // Underlying settings for MQ connection
    private MQConnectionSettings settings;

    // RFH2 header fields
    private RFH2Headers rfh2Headers;

    // number of concurrent MQ connections and threads
    private int workerCount = 1;

    /**
     * Default constructor
     */
    public MQConfiguration() {
        // Starts from a fresh default MQConnectionSettings.
        this(new MQConnectionSettings());
    }

    /**
     * Constructs an MQConfiguration using the provided MQConnectionSettings
     * to configure the connection.
     *
     * @param mqConnectionSettings Settings used to connect to WebSphereMQ
     */
    public MQConfiguration(final MQConnectionSettings mqConnectionSettings) {
        // The reference is stored as given, so outside changes to that object show here and the
        // setters below modify it.
        settings = mqConnectionSettings;
    }

    /*
     * (non-Javadoc)
     * @see com.ellelia.stub.TransportConfiguration#isValidConfiguration()
     */
    @Override
    public boolean isValidConfiguration() {
        // Defaults to logging the put/get queue clash.
        return isValidConfiguration(true);
    }

    /**
     * Determines if this configuration is valid (i.e. has all necessary fields)
     *
     * @param showMessage Flag denoting if an error is logged when the put and get queues are the same.
     * @return True if the configuration is valid or false otherwise
     */
    public boolean isValidConfiguration(final boolean showMessage) {
        // Either a complete direct connection (host, queue manager, channel and a positive port)
        // or shared settings in use is enough; port 0 with no shared settings fails here.
        boolean ret = (StringUtil.hasContent(settings.getHost()) &&
                StringUtil.hasContent(settings.getQueueManager()) &&
                StringUtil.hasContent(settings.getChannel()) &&
                settings.getPort() > 0)
                || settings.isSharedInUse();

        // A get queue is required in both cases.
        ret = ret && StringUtil.hasContent(settings.getGetQueue());

        if (ret) {
            // Put and get queues must differ as judged by StringUtil.equals; both set to Q1 makes
            // the configuration invalid.
            ret = !StringUtil.equals(settings.getPutQueue(), settings.getGetQueue());

            if (!ret && showMessage) {
                // Formatted with the put queue name and logged only when showMessage is true; the
                // result is false either way.
                final String message = StubConstants.get("bad.mq.settings.compound", settings.getPutQueue());
                Logger.getLogger().error("\t" + message); //$NON-NLS-1$
            }
        }

        return ret;
    }

    public String getChannel() {
        return settings.getChannel();
    }

    public void setChannel(final String channel) {
        settings.setChannel(channel);
    }

    public String getGetQueue() {
        return settings.getGetQueue();
    }

    public void setGetQueue(final String getQueue) {
        settings.setGetQueue(getQueue);
    }

    public String getHost() {
        return settings.getHost();
    }

    public void setHost(final String host) {
        settings.setHost(host);
    }

    public int getPort() {
        return settings.getPort();
    }

    public void setPort(final int port) {
        settings.setPort(port);
    }

    public String getPutQueue() {
        return settings.getPutQueue();
    }

    public void setPutQueue(final String putQueue) {
        settings.setPutQueue(putQueue);
    }

    public String getQueueManager() {
        return settings.getQueueManager();
    }

    public void setQueueManager(final String queueManager) {
        settings.setQueueManager(queueManager);
    }

    public String getAppIdData() {
        return settings.getAppIdData();
    }

    public void setAppIdData(final String appIdData) {
        settings.setAppIdData(appIdData);
    }

    public void setUseReplyTo(final boolean useReplyTo) {
        settings.setUseReplyTo(useReplyTo);
    }

    public boolean useReplyTo() {
        return settings.useReplyTo();
    }

    public MQConnectionSettings getSettings() {
        return settings;
    }

    /*
     * (non-Javadoc)
     * @see com.ellelia.stub.TransportConfiguration#toXML()
     */
    @Override
    public String toXML() {
        // Output shape: <mq queueManager="QM" channel="CH" ... workerCount="1">, then the shared
        // settings XML and </mq>. Port, useReplyTo and workerCount are always written, even when
        // they are zero or false.
        final StringBuilder sb = new StringBuilder();

        sb.append("<mq ");
        sb.append(getAttribute("queueManager", settings.getQueueManager()));
        sb.append(" ");
        sb.append(getAttribute("channel", settings.getChannel()));
        sb.append(" ");
        sb.append(getAttribute("putQueue", settings.getPutQueue()));
        sb.append(" ");
        sb.append(getAttribute("getQueue", settings.getGetQueue()));
        sb.append(" ");
        sb.append(getAttribute("mq_host", settings.getHost()));
        sb.append(" ");
        sb.append(getAttribute("applicationIdData", settings.getAppIdData()));
        sb.append(" ");
        sb.append(getAttribute("mq_port", Integer.toString(settings.getPort())));
        sb.append(" ");
        sb.append(getAttribute("useReplyTo", Boolean.toString(settings.useReplyTo())));
        sb.append(" ");
        sb.append(getAttribute("workerCount", Integer.toString(getWorkerCount())));
        sb.append(">");
        sb.append(settings.getSharedSettings().toXML());
        sb.append("</mq>");
        return sb.toString();
    }

    private String getAttribute(final String name, final String value) {
        // A null value becomes an empty attribute; a non-null value is passed through
        // XMLUtil.toAttributeXML before quoting.
        return name + "=\"" + (value != null ? XMLUtil.toAttributeXML(value, true) : "") + "\"";
    }

    /**
     * Two configurations with different worker counts or RFH2 headers still compare equal when
     * their settings are equal.
     */
    @Override
    public boolean equals(final Object obj) {
        boolean ret = false;

        if (obj instanceof MQConfiguration) {
            final MQConfiguration other = (MQConfiguration)obj;
            ret = settings.equals(other.getSettings());
        }

        return ret;
    }

    public RFH2Headers getRfh2Headers() {
        return rfh2Headers;
    }

    public void setRfh2Headers(final RFH2Headers rfh2Headers) {
        this.rfh2Headers = rfh2Headers;
    }

    public String getRouterKey() {
        return "mq://" + settings.getHost() + ":" + settings.getPort() + "/" + settings.getQueueManager() + "/"
                + settings.getChannel() + "/" + settings.getGetQueue()
                + "?applicationIdData=" + settings.getAppIdData();
    }

    /**
     * Stored without a range check; MQDeploymentManager returns it unchanged.
     */
    public void setWorkerCount(final int count) {
        this.workerCount = count;
    }

    public int getWorkerCount() {
        return this.workerCount;
    }
}
