package webtool.app;

import com.ellelia.util.SortableVector;

/**
 * Keeps the list of recently used WSDL addresses, found through AppFeatureProvider.
 */
public interface WsdlVectorProvider
{
    /**
     * @return the addresses, most recent first
     */
    SortableVector getWsdlVector();

    /**
     * @return true if a newly entered address is to be added to the list at once
     */
    boolean directUpdate();
}
