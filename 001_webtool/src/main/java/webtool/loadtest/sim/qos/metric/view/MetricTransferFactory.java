/*
 * Connects metric data to Swing data transfer by reporting MetricSelection's flavor and wrapping a
 * given vector in a new MetricSelection.
 */
package webtool.loadtest.sim.qos.metric.view;

import com.ellelia.gui.datatransfer.TransferFactory;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.Vector;

/**
 * MetricTransferFactory.
 */
public class MetricTransferFactory implements TransferFactory {
    
    //------------------------------------------
    //
    // PUBLIC METHODS
    //
    //------------------------------------------
    
    // TransferFactory methods --------------------
    
    public DataFlavor getFlavor() {
        return MetricSelection.metricFlavor;
    }
    
    public Transferable create( Vector data ) {
        return new MetricSelection( data );
    }
}
