/*
 * Creates MQ transport handlers through MQMessageHandlerFactory and supplies the MQ worker count
 * and its property key to the base DeploymentManager.
 */
package com.ellelia.stub.deployment;

import com.ellelia.stub.StubException;
import com.ellelia.stub.TransportConfiguration;
import com.ellelia.stub.TransportHandler;

/**
 * The MQDeploymentManager is used to manage MQ deployments running in the stubbing
 * environment.
 */
public class MQDeploymentManager extends DeploymentManager {

    private final static String WORKER_COUNT_PROPERTY = "com.ellelia.stub.mq.threadCount";

    /**
     * Null comes back for non-MQ configurations and also, via the factory, for MQ configurations
     * that fail isValidConfiguration.
     */
    @Override
    protected TransportHandler createTransportHandler(final TransportConfiguration config, final boolean quiet) throws StubException {
        TransportHandler handler = null;
        if (config instanceof MQConfiguration) {
            handler = MQMessageHandlerFactory.createMQMessageHandler((MQConfiguration) config, quiet);
        }
        return handler;
    }

    @Override
    protected int getConfiguredWorkerCount(final TransportConfiguration config) {
        // Non-MQ configurations report one worker.
        int workerCount = 1;
        if (config instanceof MQConfiguration) {
            final MQConfiguration mqConfig = (MQConfiguration) config;
            workerCount = mqConfig.getWorkerCount();
        }
        return workerCount;
    }

    @Override
    protected String getWorkerCountPropertyName() {
        return WORKER_COUNT_PROPERTY;
    }
}
