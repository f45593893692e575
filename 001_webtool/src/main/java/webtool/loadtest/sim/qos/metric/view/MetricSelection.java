/*
 * Wraps a Vector of QoS metrics as a Transferable with one flavor, created once when the class
 * loads; getTransferData returns the Vector given to the constructor, and only for that flavor.
 */
package webtool.loadtest.sim.qos.metric.view;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.Vector;

/**
 * The QoS metrics being dragged or copied in the metric tree, as a Vector.
 */
public class MetricSelection implements Transferable
{
  private static final String NL_MIME = DataFlavor.javaJVMLocalObjectMimeType + ";class=java.util.Vector"; //$NON-NLS-1$
  private static final String NL_NAME = "Metrics"; //$NON-NLS-1$

  public static final DataFlavor metricFlavor = createFlavor();

  private final Vector data;

  public MetricSelection(Vector data)
  {
    this.data = data;
  }

  private static DataFlavor createFlavor()
  {
    try {
      // The JVM-local MIME type passes the Vector as an object reference within this JVM.
      return new DataFlavor(NL_MIME, NL_NAME);
    } catch (IllegalArgumentException e) {
      // If that type string is rejected, the fallback flavor names the Vector class instead.
      return new DataFlavor(Vector.class, NL_NAME);
    }
  }

  public DataFlavor[] getTransferDataFlavors()
  {
    return new DataFlavor[] { metricFlavor };
  }

  public boolean isDataFlavorSupported(DataFlavor flavor)
  {
    return metricFlavor.equals(flavor);
  }

  public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
  {
    if (!isDataFlavorSupported(flavor)) {
      throw new UnsupportedFlavorException(flavor);
    }
    return data;
  }
}
