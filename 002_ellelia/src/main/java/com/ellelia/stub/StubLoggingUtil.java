package com.ellelia.stub;

import java.util.LinkedList;
import java.util.List;

/**
 * Utility methods to help with startup and shutdown logging.
 */
public class StubLoggingUtil {

    /**
     * Disable construction.
     */
    private StubLoggingUtil() {}


    /**
     * Reports the done with the workers. If only one worker, then it singular message,
     * otherwise, plural. There is a calculation only being worker pairs to handle.
     * @param type the type of worker
     * @param workers the stopping workers
     */
    public static void reportProxiesShuttingDown( String type, AbstractMessageHandlerWorker... workers ) 
    {
        // Workers are counted in pairs. 4 or 5 workers give 2 and the plural message. 2 or 3
        // workers give 1, and 0 or 1 give 0; both of those log the singular message.
        int length = workers.length / 2;
        if ( length > 1 ) 
        {
            Logger.getLogger().info( StubConstants.get( "removing.workers.plural", length, type ) ); //$NON-NLS-1$                 
        }
        else
        {
            Logger.getLogger().info( StubConstants.get( "removing.worker.single", type ) ); //$NON-NLS-1$               
        }        
    }    
    
    /**
     * Reports the starting up with the workers. If only one worker, then it singular message,
     * otherwise, plural. The counting is the actual worker calculation.
     * @param type the type of worker
     * @param workerCount the number of worker that are starting
     */
    public static void reportProxiesStartingUp( String type, int workerCount ) 
    {
        // Zero and one both take the singular message.
        if ( workerCount > 1 ) 
        {
            Logger.getLogger().info( StubConstants.get( "starting.workers.plural", workerCount, type ) ); //$NON-NLS-1$                 
        }
        else
        {
            Logger.getLogger().info( StubConstants.get( "starting.worker.single", type ) ); //$NON-NLS-1$               
        }        
    }

    /**
     * Reports the shutdown or sleep info returned by the given workers. We loop through the worker sleep/shutdown info,
     * and report shutdown info. This method is independent of which worker is shutting down as the workers report 
     * the name of the worker that is going down in the info.
     * 
     * We report shutdown and sleep info rather than startup info on shutdown because of the information 
     * that some types include, i.e., JMS, MQ, including information about what other proxies are still running 
     * and will be impacted by a plug-in or stub being shutdown. We loop through the workers to build the list to get
     * the uniques and do some fault tolerance of non-worker null values.
     * @param workers the stopping workers
     */
    public static void reportProxiesShutdown( AbstractMessageHandlerWorker... workers ) 
    {
        List<String> shutdownInfo = new LinkedList<String>();
        // Null entries are skipped. Equal info strings from several workers are logged once, in
        // first-seen order.
        for ( AbstractMessageHandlerWorker worker: workers ) 
        {
            // fault tolerance
            if ( worker != null ) 
            {           
                String info = worker.getShutdownInfo();
                if ( info != null && !shutdownInfo.contains( info ) )
                {
                    shutdownInfo.add( info );
                }
            }
        }
        for ( String info : shutdownInfo ) 
        {
            Logger.getLogger().info( info );
        }
    }

    /**
     * Reports the startup info for a single worker, but appends it to the current list,
     * if this is a unique info string for this plugin.
     * @param worker the starting up worker
     * @param reported the current set of reported info
     */
    public static void reportProxyStartedUp( AbstractMessageHandlerWorker worker, List<String> reported ) 
    {
        // worker and reported must be non-null. reported is changed in place, so passing the same
        // list across calls logs each distinct startup string only once.
        String startupInfo = worker.getStartupInfo();
        if ( startupInfo != null && !reported.contains( startupInfo ) ) 
        {
            Logger.getLogger().info( startupInfo );
            reported.add( startupInfo );
        }
    }    
}
