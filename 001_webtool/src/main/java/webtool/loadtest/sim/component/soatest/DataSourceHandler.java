package webtool.loadtest.sim.component.soatest;

import com.ellelia.data.Data;
import com.ellelia.data.DataSource;
import com.ellelia.data.DataSourceException;
import com.ellelia.simulator.api.ProfileRunnable;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import webtool.test.TestSuite;

/**
 * Splits the data sources of enabled suites into partitions, and remembers which sources were
 * switched to their first partition so reset() can undo it.
 */
public class DataSourceHandler
{
    private static final String NL_LOCALHOST = "localhost"; //$NON-NLS-1$
    
    /**
     * Maps each source to the partition count passed to useFirstPartition. It is read by reset()
     * and exposed directly through getPartitions().
     */
    private Map dsPartitions = new HashMap();
    
    public void replaceDataSource(SoatestTestSuiteWrapper rootSuiteWrapper, String testPath, DataSource ds, int kount, int index, String computerName)
        throws DataSourceException
    {
    	SoatestTestWrapper testWrapper = rootSuiteWrapper.getByPath(testPath);
    	if (testWrapper instanceof SoatestTestSuiteWrapper)
    	{
            ((SoatestTestSuiteWrapper)testWrapper).getTestSuite().replaceDataSource(ds);
    	}
    }
    
    /**
     * A disabled suite returns before any map entry is made, and its children are not visited.
     */
    public void extractDataSources(SoatestTestSuiteWrapper rootSuiteWrapper, Map dsMap, int kount, int index, String computerName) throws IOException, DataSourceException
    {
    	if (!rootSuiteWrapper.getTestSuite().isEnabled())
    	{
    		return;
    	}
    	
        // This function extracts expected partitions for all the data sources
        // associated with the suite wrapper argument.  The extracted partitions are then
    	// placed in the map argument, and keyed by suite path.  Once all the partitions
    	// have been found for a suite, the suite is then searched for children suites.  
    	// If any child suites are found, then they are searched for DataSources as well.
    	// Enabled suites are searched; suites that are disabled and any children of a
    	// disabled suite are not searched.

        extractPartitions(rootSuiteWrapper, dsMap, kount, index, computerName);

        Vector profileRunnables = rootSuiteWrapper.getProfileRunnables();
        // Only children that are suite wrappers are followed, and a parent's entry is put before
        // its children's.
        for (Iterator iter = profileRunnables.iterator(); iter.hasNext(); )
        {
            ProfileRunnable pr = (ProfileRunnable)iter.next();
            if (pr instanceof SoatestTestSuiteWrapper)
            {
                extractDataSources((SoatestTestSuiteWrapper)pr, dsMap, kount, index, computerName);
            }
        }
    }
    
    protected void extractPartitions(SoatestTestSuiteWrapper suiteWrapper, 
                                     Map dsMap, 
                                     int kount, int index, String computerName) throws IOException, DataSourceException
    {
    	// This function finds all the expected partitions for all the 
    	// data sources associated with the suite wrapper, and adds them
    	// to a vector, which is then keyed in the
    	// map via the suite's path string.
    	
        Vector replacements = new Vector();
        // The vector is stored under the suite path even when it is empty, for example when kount
        // is 0 or every partition has no rows.
        TestSuite suite = suiteWrapper.getTestSuite();
    
        for (Iterator it = suite.getDataSources(); it.hasNext();)
        {
        	DataSource source = (DataSource) it.next();

            // Skip concurrent data sources, or when kount <= 0
            // or index < 0
            if (source.isConcurrent() || kount <= 0 || index < 0)
            {
                continue;
            }
            
            DataSource partition = source.createPartition(kount, index, computerName);
            
            // Add this partition if it is not empty
            if (partition.getRowCount() > 0)
            {
                replacements.add(partition);
                     
                // For partition index 1 the source itself keeps the first
                // partition; remember the partition count so reset() can undo it
                if (index == 1)
                {
                    // The source's own first partition is always taken for localhost, not for
                    // computerName.
                    String computerNameLocal = NL_LOCALHOST;
                    source.useFirstPartition(kount, computerNameLocal);
                    // If a source is met again, its stored count is replaced, so reset() clears it
                    // once with the last kount.
                    dsPartitions.put(source, new Integer(kount));
                }
            }
        }
        
        // Add back the DS to the map
        dsMap.put(suiteWrapper.getPathString(), replacements);
    }
    
    public void reset()
    {
        // Each remembered source is given back the count it was partitioned with.
        for (Iterator it = dsPartitions.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry entry = (Map.Entry) it.next();
            DataSource ds = (DataSource) entry.getKey();
            int nPartitions = ((Integer) entry.getValue()).intValue();
            ds.clearFirstPartition(nPartitions);
        }
    }
    
    public Map getPartitions()
    {
        // Returns the internal map itself, not a copy.
        return dsPartitions;
    }
    
    public void debugPrint(DataSource ds)
    {
        // Any Throwable, including errors from the data source, is printed rather than thrown.
        try
        {
            System.out.println("-----------------------------------"); //$NON-NLS-1$
            System.out.println(ds.getName());
            System.out.println("-----------------------------------"); //$NON-NLS-1$
    
            System.out.println("First row=" + ds.getFirstRow()); //$NON-NLS-1$
            System.out.println("Last row=" + ds.getLastRow()); //$NON-NLS-1$
            System.out.println("Row count=" + ds.getRowCount()); //$NON-NLS-1$
            
            Data data = ds.getData();
            data.dump();
        }
        catch (Throwable t)
        {
            System.out.println(t.getClass().getName() + " " + t.getMessage()); //$NON-NLS-1$
        }
    }    
}
