package webtool.messaging;

import com.ellelia.net.ConnectionPoolCompositeManager;
import com.ellelia.net.IConnectionPoolManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Pools are held in a static map keyed by name. The instance registers itself with
 * ConnectionPoolCompositeManager when it is first created.
 */
public final class JMSConnectionPoolManager implements IConnectionPoolManager {
	
	private static final String NL_CLEAR_THREAD_NAME_INITIAL = "Closing JMS Pooled connections for "; //$NON-NLS-1$
	private static final Map<String, JMSConnectionPool> poolMap = Collections.synchronizedMap((Map<String, JMSConnectionPool>)new HashMap<String, JMSConnectionPool>());
	private static JMSConnectionPoolManager _instance;
	
	private JMSConnectionPoolManager()
	{
		
	}
	
	/**
	 * @return the JMSConnectionPoolManager instance
	 */
	public static synchronized JMSConnectionPoolManager instance(){
		if (_instance == null){
			_instance = new JMSConnectionPoolManager();
			ConnectionPoolCompositeManager.addConnectionPoolManager(_instance);
		}
		return _instance;
		
	}
		
	/**
	 * Registers a JMSConnectionPool with the JMSConnectionPoolManager
	 * @param name the key of the Map
	 * @param pool JMSConnectionPool
	 */
	public void registerPool(String name, JMSConnectionPool pool) {
		// The first pool registered under a name is kept; a later pool under the same name is
		// ignored and is not cleared.
		synchronized (poolMap) {
			if (!poolMap.containsKey(name)){
				poolMap.put(name, pool);
			}
		}
	}
	
	/**
	 * Disables and clears the JMSConnectionPool registered under the given name
	 * @param name the key of the Map
	 */
	public void removePool(String name) {
		// The pool stays in the map, disabled and emptied, so getPool still returns it.
		JMSConnectionPool pool = getPool(name);
		if (pool != null) {
			pool.setPoolEnabled(false);
			pool.clear();
		}
	}
	
	/**
	 * Returns a JMSConnectionPool for a given name
	 * @param name the key of the Map
	 * @return a JMSConnectionPool
	 */
	public JMSConnectionPool getPool(String name) {
		return (poolMap.get(name));
	}

	/**
	 * Disables and clears all registered pools and empties the pool map
	 */
	public void purgeConnectionPool(){  
		synchronized (poolMap) {
			
			Iterator<Map.Entry<String, JMSConnectionPool>> itr = poolMap.entrySet().iterator();
			while (itr.hasNext()) {
				Map.Entry<String, JMSConnectionPool> entry = (Map.Entry<String, JMSConnectionPool>) itr.next();
				final JMSConnectionPool pool = entry.getValue();
				// Closing runs off this thread, so slow closes do not hold poolMap's lock. Entries
				// are removed at once, before their pools finish closing.
				if (pool != null) {
					// each pool is cleared in its own thread
					new Thread(NL_CLEAR_THREAD_NAME_INITIAL + pool) {
						public void run() {
							pool.setPoolEnabled(false);
							pool.clear();
						}
					}.start();
				}
				itr.remove();
			}
			poolMap.clear();
		}
	}
	
	
	public int getCurrentNumberOfPools() {
		return poolMap.size();
	}
	
	@Override
	public void finalize() throws Throwable {
		try {
			purgeConnectionPool();
		}
		finally {
			super.finalize(); 
		}
	}
	

}
