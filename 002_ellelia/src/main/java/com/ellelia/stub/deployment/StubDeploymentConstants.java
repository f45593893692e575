/*
 * Collects the string names used for stub deployment settings as plain compile-time constants.
 * Classes that implement the interface can use them unqualified, and StubPerformanceConfiguration
 * does so: it uses NL_PERFORMANCE_CONFIGURATION as the root element name when it writes itself to
 * XML. The values are the literal names that appear in serialized text, so changing one changes
 * what any code using it writes or looks for.
 */
package com.ellelia.stub.deployment;

public interface StubDeploymentConstants
{
    public static final String NL_STUBS = "stubs";
    public static final String NL_STUB = "stub";
    public static final String NL_ID = "id";
    public static final String NL_NAME = "name";
    public static final String NL_LOCATION = "location";
    public static final String NL_PATH = "path";
    public static final String NL_ASSET = "asset";
    public static final String NL_ASSET_RESOURCE = "assetResource";
    public static final String NL_DESCRIPTION = "description";
    public static final String NL_ENABLED = "enabled";
    public static final String NL_VERSION = "version";
    public static final String NL_USE_REPLY_TO = "useReplyTo";
    public static final String NL_WORKER_COUNT = "workerCount";
    public static final String NL_JMS = "jms";
    public static final String NL_PROVIDER_URL = "providerURL";
    public static final String NL_INITIAL_CONTEXT = "initialContext";
    public static final String NL_TYPE = "type";
    public static final String NL_QUEUE_CONNECTION_FACTORY = "queueConnectionFactory";
    public static final String NL_TOPIC_CONNECTION_FACTORY = "topicConnectionFactory";
    public static final String NL_DESTINATION_QUEUE = "destinationQueue";
    public static final String NL_REPLY_TO_QUEUE = "replyToQueue";
    public static final String NL_SUBSCRIBE_TOPIC = "subscribeTopic";
    public static final String NL_PUBLISH_TOPIC = "publishTopic";
    public static final String NL_USERNAME = "username";
    public static final String NL_PASSWORD = "password";
    public static final String NL_MESSAGE_SELECTOR = "messageSelector";
    public static final String NL_MQ = "mq";
    /**
     * These two values use an underscore, unlike the camel-case values around them. Keep the exact
     * text, since a value that differs by case or separator is a different name.
     */
    public static final String NL_MQ_HOST = "mq_host";
    public static final String NL_MQ_PORT = "mq_port";
    public static final String NL_QUEUE_MANAGER = "queueManager";
    public static final String NL_CHANNEL = "channel";
    public static final String NL_PUT_QUEUE = "putQueue";
    public static final String NL_GET_QUEUE = "getQueue";
    public static final String NL_APP_ID_DATA = "applicationIdData";
    public static final String NL_CUSTOM = "custom";
    public static final String NL_SELECTED = "selected";
    public static final String NL_CLASS_NAME = "className";
    public static final String NL_LISTENER = "listener";
    public static final String NL_FIELD = "field";
    public static final String NL_VALUE = "value";
    /**
     * The constant's name and its value differ: code refers to NL_STUB_REPORTING, but the text
     * written or matched is "reporting".
     */
    public static final String NL_STUB_REPORTING = "reporting";
    public static final String NL_PROXY_CONFIGURATIONS = "proxyConfigurations";
    public static final String NL_JDBC_PROXY_CONFIGURATIONS = "jdbcProxyConfigurations";
    /**
     * StubPerformanceConfiguration.toXML uses this value as the serialization context name and
     * appends its closing element after the written output. It also returns an empty element of
     * this name when writing fails.
     */
    public static final String NL_PERFORMANCE_CONFIGURATION = "performanceConfiguration";
    public static final String NL_DATA_GROUPS_CONFIG = "dataGroupsConfigurations";
    public static final String NL_DATA_GROUPS_COUNT = "dataGroupsCount";
    public static final String NL_CONNECTION_CONFIGURATIONS = "connectionConfigurations";
}
