package com.ellelia.stub.report.events;

/**
 * Callbacks run while ReportingHandler holds its class lock during init and shutdown.
 */
public interface IReportingHandlerListener
{
    /**
     * called when the ReportingHandler is initialized, with the port of the event monitoring broker.
     */
    void handlerStarted(int brokerPort);

    /**
     * called when the ReportingHandler is shut down.
     */
    void handlerShutdown();

}
