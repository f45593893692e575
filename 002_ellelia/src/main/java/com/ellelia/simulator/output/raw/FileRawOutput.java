package com.ellelia.simulator.output.raw;

import com.ellelia.app.App;
import com.ellelia.file.FileUtil;
import com.ellelia.gui.Console;
import com.ellelia.monitor.output.CounterValue;
import com.ellelia.monitor.output.MonitorGroupOutput;
import com.ellelia.monitor.output.MonitorOutput;
import com.ellelia.monitor.output.WrongValueTypeException;
import com.ellelia.simulator.api.output.OutputTrimSettings;
import com.ellelia.simulator.api.output.SimRunnableOutput;
import com.ellelia.simulator.api.output.SingleOutput;
import com.ellelia.simulator.graph.Key;
import com.ellelia.simulator.logger.Log;
import com.ellelia.simulator.monitor.InstanceSnapshot;
import com.ellelia.simulator.monitor.ProfileSnapshot;
import com.ellelia.simulator.output.ClusterOutput;
import com.ellelia.simulator.output.FileSimulationOutput;
import com.ellelia.simulator.output.InstanceOutput;
import com.ellelia.simulator.output.KeyExtractor;
import com.ellelia.simulator.output.OutputFilter;
import com.ellelia.simulator.output.OutputListener;
import com.ellelia.simulator.output.OutputSnapshot;
import com.ellelia.simulator.output.OutputSnapshotFactory;
import com.ellelia.simulator.output.SimulationOutput;
import com.ellelia.simulator.remote.ContextSerializedInput;
import com.ellelia.starter.view.ObjectRunnable;
import com.ellelia.starter.view.ProgressAction;
import com.ellelia.starter.view.ProgressListener;
import com.ellelia.util.AppLogger;
import com.ellelia.util.GraphPoint;
import com.ellelia.util.ObjectSerializationInputStream;
import com.ellelia.util.ObjectSerializationOutputStream;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.SortableVector;
import com.ellelia.util.Sorter;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * This RawOutput implementation caches simulation results to disk
 * instead of storing them in memory.
 */
public class FileRawOutput extends ExternalizableRawOutput
{
	/**
	 * Written first by writeExternal. readExternal accepts 1 (no progressCount) and 2, so a new
	 * value needs a matching case there.
	 */
	private final static int version = 2;
	
	/**
	 * Controls how often the VM attempts to reclaim unused memory.
	 */
	private static final int GC_MAGIC_NUMBER = 1000;
	
	/**
	 * Static, so it applies to every instance. When false, outputSnapshots stays empty and queries
	 * re-read the cache file.
	 */
	private static boolean keepCache = false;
	
	/**
	 * Allows disabling the OutputSnapshot cache when loading
	 * this particular RawOutput implementation.
	 * 
	 * @param state
	 */
	public static void setKeepCache(boolean state) {
		keepCache = state;
	}
	/**
	 * Shared by all instances. removeAllProgressListeners reports 100/100 to each listener and
	 * then clears the list.
	 */
	protected static Vector progressListeners = new Vector();
	
	protected int progressCount;
	protected int clusterCount;
	
	/**
	 * Input stream used to navigate the untrimmed results file.
	 */
	protected SerializationInput untrimmedInput;
	
	/**
	 * Stream where unmodified results are written
	 */
	protected SerializationOutput untrimmedOutput;
	
	/**
	 * Indicates whether the input result cache has been filled.
	 */
	protected boolean cacheFilled = false;
	
	/**
	 * Stores simulation results.
	 */
	protected SortableVector singleOutputs;
	
	/**
	 * Stores OutputSnapshot's that are created for each output cluster
	 */
	protected Vector outputSnapshots;
	
	/**
	 * Maps instance IDs to an internal index.
	 */
	protected Hashtable instanceMap;
	
	/**
	 * Maps profile IDs to an internal index.
	 */
	protected Hashtable profileMap;
	
	protected FileSimulationOutput parentOutput;
	
	public FileRawOutput() {
		singleOutputs = new SortableVector();
		outputSnapshots = new Vector();
		instanceMap = new Hashtable();
		profileMap = new Hashtable();
	}
	
	/**
	 * Initializes this object by opening a writable stream to the
	 * cache file.
	 * 
	 * @throws RawOutputException
	 */
	public void init(SimulationOutput output) throws RawOutputException {
		if(output instanceof FileSimulationOutput) {
			parentOutput = (FileSimulationOutput)output;
			
			FileOutputStream untrimmedOutputFileStream = null;
			
			try {
				File untrimmedFile = parentOutput.getDiskCache().getRawOutputCacheFile();
				untrimmedOutputFileStream = new FileOutputStream(untrimmedFile);
				untrimmedOutput = new ObjectSerializationOutputStream(
						new BufferedOutputStream(untrimmedOutputFileStream, 1024*8));
			}
			catch(IOException e) {
				// Closes the raw file stream if wrapping it failed, so the file handle is not left
				// open.
				if(untrimmedOutputFileStream != null) {
					try { untrimmedOutputFileStream.close(); }
					catch(IOException e2) {
						AppLogger.logException(e2);
					}
				}
				throw new RawOutputException(e.getMessage());
			}
		}
		else {
			// Only FileSimulationOutput supplies the disk cache that holds the file.
			throw new RawOutputException("Unexpected type");
		}
		
		// Reset only after the cache file was opened.
		clusterCount = 0;
	}
	
	/**
	 * Closes the serialization output and input streams, if open.
	 * 
	 * @throws RawOutputException
	 */
	public void cleanup() throws RawOutputException {
		if(untrimmedOutput != null) {
			try { untrimmedOutput.close(); }
			catch(IOException e) {}
		}
		
		if(untrimmedInput != null) {
			try { untrimmedInput.close(); }
			catch(IOException e) {}
		}
	}
	
	public boolean requiresSaveOnClose() {
		return true;
	}
	
	/**
	 * Adds a cluster output to this object.
	 */
	public void addOutput(ClusterOutput clout)
	{
		// Counted before writing, so the terminator and clusters whose write failed are included.
		clusterCount++;
		try {
			// Agent snapshots are left out only while writing. The finally block turns them back
			// on even if the write fails.
			adjustForSerialization(clout, false);
			clout.writeOn(untrimmedOutput);
			untrimmedOutput.flush();
		}
		catch(IOException e) {
			Log.general().error(e.getMessage(), e);
		}
		finally {
			adjustForSerialization(clout, true);
			// The terminator marks the end of the cache file, so the stream is closed after it is
			// written.
			if(clout instanceof FileRawOutputTerminator) {
				try { untrimmedOutput.close(); }
				catch(IOException e) {
					AppLogger.logException(e);
				}
			}
		}
	}
	
	/**
	 * Returns an Iterator that contains all cluster outputs managed
	 * by this readable format.
	 */
	public Iterator getClusterOutputIterator(int type)
	{
		// Each call opens a new stream from the start of the file. The returned iterator keeps the
		// stream it was given, so a later call does not move an earlier iterator.
		resetFilePtr(type);
		return getIterator(untrimmedInput);
	}	

	/**
	 * Returns the instance ID for the given SingleOutput.
	 * 
	 * @param so
	 * @return the instance ID, or null if none has been written
	 */
	public String resolveInstanceID(SingleOutput so) {
		Object o = instanceMap.get(new Short(so.getInstanceID()));
		return (o != null) ? (String)o : null;
	}
	
	/**
	 * Returns all SingleOutputs managed by this readable format; the
	 * type is ignored.
	 */
	public Collection getAllSingleOutputs(int type)
	{
		return singleOutputs;
	}
	
	/**
	 * Returns all SingleOutputs managed by this readable format that are
	 * accepted by the given filter.
	 */
	public Collection getSingleOutputs(RawOutputFilter filter, int type)
	{
		Vector filtered = new Vector();
		Iterator iter = singleOutputs.iterator();
		
		while(iter.hasNext())
		{
			SingleOutput sout = (SingleOutput)iter.next();
			// Every SingleOutput here was registered by analyseOutput, so both lookups are
			// expected to find an entry.
			String instID = instanceMap.get(new Short(sout.getInstanceID())).toString();
			String profID = profileMap.get(new Short(sout.getProfileID())).toString(); 
			if(filter.accept(sout, instID, profID)) {
				filtered.add(sout);
			}
		}
		
		return filtered;
	}
	
	/**
	 * Returns an indicator of the size of this output.
	 * 
	 * @return the number of cached snapshots, or the number of output clusters if none are cached
	 */
	public int getSnapshotCount() {
		int cachedSize = outputSnapshots.size();
		return (cachedSize > 0) ? cachedSize : clusterCount;
	}
	
	/**
	 * Gets all monitor values with the specified title.
	 * 
	 * @param monitorTitle - the title of the value to collect
	 * @return all values for monitors with the given title.
	 * Each value is a Double object.
	 */
	public Vector getMonitorOutputs(String monitorTitle) {
		Vector values = new Vector();
		Iterator iter = null;
		
		if(outputSnapshots.size() > 0) {
			iter = outputSnapshots.iterator();
		}
		else {
			iter = getClusterOutputIterator(1);
		}
		
		while(iter.hasNext()) 
		{
			OutputSnapshot snap = null;
			Object o = iter.next();
			// Cached snapshots and clusters read from the file both arrive here. Clusters are
			// analysed into a temporary snapshot first.
			if(o instanceof ClusterOutput) {
				ClusterOutput clout = (ClusterOutput)o;
				
				snap = OutputSnapshotFactory.getFactoryInstance().createSnapshot();
				snap.setMonitorsOutput(clout.getMonitorsOutput());
				snap.analyzeOutput(clout);
			}
			else {
				snap = (OutputSnapshot)o;
			}
			
			MonitorGroupOutput monitorsOutput = snap.getMonitorsOutput();
			
			if(monitorsOutput != null)
			{
				Iterator monIter = monitorsOutput.getOutputs();
				while(monIter.hasNext())
				{
					MonitorOutput monOut = (MonitorOutput)monIter.next();
					Iterator valIter = monOut.getValues();
					while(valIter.hasNext())
					{
						CounterValue cVal = (CounterValue)valIter.next();
						if(Util.equals(cVal.getTitle(), monitorTitle))
						{
							// Only value types 0 (double) and 1 (long) are read. Any other type,
							// or a type mismatch, still adds 0, so each matching counter adds
							// exactly one entry.
							double value = 0;
							try {
								int valueType = cVal.getValueType();
								switch(valueType) {
									case 0: {
										value = cVal.getDoubleValue();
										break;
									}
									case 1: {
										value = cVal.getLongValue();
										break;
									}
								}
							}
							catch(com.ellelia.monitor.output.WrongValueTypeException e) {
								AppLogger.logException(e);
							}
							values.add(new Double(value));
						}
					}
				}
			}
		}
		
		return values;
	}
	
	/**
	 * Gets the set of Sortable Vectors needed for the graph
	 * 
	 * @return one vector of graph points per output name (including monitor values),
	 * each sorted by x value
	 */
	public SortableVector[] getGraphPoints(String xLabel, Vector outputNames, OutputFilter filter, KeyExtractor keyExtractor) {
		SortableVector[] pointArray = null;
		int progress = 0;
		
		// Store all the non-monitor labels provided.
		// All point mapping is dependent on the array ordering defined by this list,
		// thus, monitors will be added as points are discovered
		int defaultOutputCount = outputNames.size();
		
		Iterator iter = null;
		
		if(outputSnapshots.size() > 0) {
			iter = outputSnapshots.iterator();
		}
		else {
			iter = getClusterOutputIterator(1);
		}
		
		while(iter.hasNext()) 
		{
			keyExtractor.setProgress(progress++, clusterCount);
			
			OutputSnapshot snap = null;
			Object o = iter.next();
			if(o instanceof ClusterOutput) {
				ClusterOutput clout = (ClusterOutput)o;
				
				snap = OutputSnapshotFactory.getFactoryInstance().createSnapshot();
				snap.setMonitorsOutput(clout.getMonitorsOutput());
				snap.analyzeOutput(clout);
			}
			else {
				snap = (OutputSnapshot)o;
			}
			
			// Initialize the point vectors
			if(pointArray == null) {
				MonitorGroupOutput monitorsOut = snap.getMonitorsOutput();

				// Add all monitor labels
				if(monitorsOut != null) {
					Iterator monIter = monitorsOut.getOutputs();
					while(monIter.hasNext()) {
						MonitorOutput monitorOutput = (MonitorOutput)monIter.next();
						Iterator valIter = monitorOutput.getValues();
						while(valIter.hasNext()) {
							CounterValue cVal = (CounterValue)valIter.next();
							outputNames.add(monitorOutput.getID() + " " + cVal.getTitle());
						}
					}
				}
				
				pointArray = new SortableVector[outputNames.size()];
				for(int i = 0; i < pointArray.length; i++) {
					pointArray[i] = new SortableVector();
				}
			}
			
			snap.setFilter(filter);
			
			// Extract the x-independent variable
			Key xKey = keyExtractor.getKey(xLabel, snap);
			
			// After this loop i equals defaultOutputCount, so monitor value j goes to column j+i.
			// With 3 named outputs and 2 monitor values, the monitor points land in columns 3 and
			// 4.
			int i = 0;
			for(i = 0; i < defaultOutputCount; i++) {
				Key yKey = keyExtractor.getKey((String)outputNames.elementAt(i), snap);
				GraphPoint gp = new GraphPoint(xKey.getValue(), yKey.getValue());
				pointArray[i].add(gp);
			}
			
			// Extract Monitor values
			Vector values = new Vector();
			MonitorGroupOutput monitorsOutput = snap.getMonitorsOutput();
			
			if(monitorsOutput != null) {
				Iterator monIter = monitorsOutput.getOutputs();
				while(monIter.hasNext()) {
					MonitorOutput monOut = (MonitorOutput)monIter.next();
					Iterator valIter = monOut.getValues();
					while(valIter.hasNext()) {
						values.add(valIter.next());
					}
				}
			}
			
			double yValue = 0;
			
			for(int j = 0; j < values.size(); j++) {
				CounterValue cVal = (CounterValue)values.elementAt(j);
				yValue = 0;
				try {
					int valueType = cVal.getValueType();
					switch(valueType) {
						case 0: {
							yValue = cVal.getDoubleValue();
							break;
						}
						case 1:
							yValue = cVal.getLongValue();
							break;
					}
				}
				catch(com.ellelia.monitor.output.WrongValueTypeException e) {
					AppLogger.logException(e);
				}
				GraphPoint gp = new GraphPoint(xKey.getValue(), yValue);
				pointArray[j+i].add(gp);
			}
		}

		Sorter sorter = new Sorter() {
			public int compare(Object first, Object second) {
				double diff = ((GraphPoint)first).x - ((GraphPoint)second).x;
				if(diff > 0) return 1;
				else if(diff < 0) return -1;
				else return 0;
			}
		};

		// pointArray stays null when there are no clusters, and null is returned.
		if(pointArray != null) {
			for(int i = 0; i < pointArray.length; i++) {
				pointArray[i].sort(sorter);
				
				Iterator pIter = pointArray[i].iterator();
				double prev = 0;
				while(pIter.hasNext()) {
					GraphPoint pp = (GraphPoint)pIter.next();
					// NaN or infinite values take the previous finite y in x order, or 0 if none
					// came before. For example, y values 2, NaN, 5 become 2, 2, 5.
					if(Double.isNaN(pp.y) || Double.isInfinite(pp.y)) {
						AppLogger.firewall(String.valueOf(pp.y));
						pp.y = prev;
					}
					else {
						prev = pp.y;
					}
				}
			}
		}
		
		return pointArray;
	}
	
	/**
	 * Returns the profile ID for the given SingleOutput.
	 * 
	 * @param so
	 * @return the profile ID, or null if one has not been assigned
	 */
	public String resolveProfileID(SingleOutput so) {
		Object o = profileMap.get(new Short(so.getProfileID())); 
		return (o != null) ? (String)o : null;
	}
	

	// -------- HELPER METHODS -------------------
	
	
	
	/**
	 * Turns serialization of agent snapshots off for every profile snapshot
	 * of the ClusterOutput, or back on when restoring.
	 * 
	 * @param clout
	 * @param restore
	 */
	protected void adjustForSerialization(ClusterOutput clout, boolean restore) {
		Enumeration enumr = clout.getOutputs();
		
		while(enumr.hasMoreElements()) {
			InstanceOutput io = (InstanceOutput)enumr.nextElement();
			InstanceSnapshot iSnap = io.getSnapshot();
			
			Iterator iter = iSnap.getProfileSnapshots().iterator();
			while(iter.hasNext()) {
				ProfileSnapshot ps = (ProfileSnapshot)iter.next();
				if(!restore) {
					ps.setSerializeAgentSnapshots(false);
				}
				else {
					ps.setSerializeAgentSnapshots(true);
				}
			}
		}
	}
	
	/**
	 * Trims every SimRunnableOutput held by the ClusterOutput.
	 * 
	 * @param clOut
	 */
	protected void trim(ClusterOutput clOut) {
		Enumeration iOuts = clOut.getOutputs();
		while(iOuts.hasMoreElements()) {
			InstanceOutput iOut = (InstanceOutput)iOuts.nextElement();
			Iterator iter = iOut.getRawOutput().getAll().iterator();
			while(iter.hasNext()) {
				SimRunnableOutput srOut = (SimRunnableOutput)iter.next();
				srOut.trim(new OutputTrimSettings(false, 0));
			}
		}
	}
	
	/**
	 * Gets an iterator for the given input stream.
	 * 
	 * @param input
	 */
	protected Iterator getIterator(final SerializationInput input) {
		return new Iterator() {
			// Up to this many clusters are read from the file per refill.
			int cacheFactor = 10;
			Vector outputs = new Vector();
			int cacheCursor = 0;
			int iterCursor = 0;
			
			protected boolean hasNextInCache() {
				if(cacheCursor < outputs.size()) {
					return true;
				}
				return false;
			}
			
			public boolean hasNext() {
				if(!hasNextInCache())
				{
					fillCache();
					if(!hasNextInCache()) {
						return false;
					}
				}

				// The terminator is read into the cache but never returned. It stays at the
				// cursor, so hasNext keeps returning false once it is reached.
				if(outputs.elementAt(cacheCursor) instanceof FileRawOutputTerminator) {
					return false;
				}
			
				return true;
			}
			
			public Object next() {
				Object ret = null;
				// Returns null instead of throwing once the sequence is exhausted.
				if(hasNext()) {
					ret = outputs.elementAt(cacheCursor);
					cacheCursor++;
				}
				
				return ret;
			}
			
			protected void fillCache() {
				outputs.removeAllElements();
				cacheCursor = 0;
				for(int i = 0; i < cacheFactor; i++) {
					ClusterOutput next = null;
					try {
						next = ClusterOutput.readFrom(input);
						outputs.add(next);
						// progressCount is the number of clusters analysed when the cache was
						// filled.
						notifyProgressListeners(++iterCursor, progressCount);
					}
					catch(IOException e) {
						Log.general().error(e.getMessage(), e);
						FileUtil.close(input);
						return;
					}
					catch(ClassNotFoundException e) {
						Log.general().error(e.getMessage(), e);
						return;
					}
					if(next instanceof FileRawOutputTerminator) {
						FileUtil.close(input);
						break;
					}
				}
				
			}
			
			// Removal is not supported and is silently ignored.
			public void remove() {}
		};
	}
	
	/**
	 * Reopens the input stream on the cache file so that reading starts
	 * again from its beginning.
	 * 
	 * @param type - not used
	 */
	protected void resetFilePtr(int type) {
		try {
			File untrimmedFile = parentOutput.getDiskCache().getRawOutputCacheFile();
			FileInputStream untrimmedInputFileStream = new FileInputStream(untrimmedFile);
			untrimmedInput = new ObjectSerializationInputStream(
					new BufferedInputStream(untrimmedInputFileStream, 1024*4));
		}
		catch(IOException e) {
			Log.general().error(e.getMessage(), e);
		}
	}
	
	/**
	 * Indicates whether each ClusterOutput object has been analyzed and
	 * the results stored.
	 */
	public boolean isCacheFilled() {
		return cacheFilled;
	}
	
	/**
	 * Reads each ClusterOutput from the cache file and analyzes it
	 * for use with various query methods.
	 * 
	 * @param progressTitle
	 * @param progressMessage
	 * @return the thread doing the work, or null if it ran on the calling thread
	 */
	public Thread fillCache(final String progressTitle, final String progressMessage) {
		final ObjectRunnable runnable = new ObjectRunnable() {
			public void run(Object obj) {
				try {
					doDeserializeClusters(progressMessage);
					// doDeserializeClusters handles its own I/O and class errors, so the cache is
					// marked filled even after a failed read. Only an unchecked exception leaves
					// it unset.
					cacheFilled = true;
				}
				finally {
					// Listeners are always completed and removed, even if deserializing throws.
					removeAllProgressListeners();
				}
			}
		};
		
		String progressTitle2 = progressTitle;
		
		if(progressTitle == null) {
			progressTitle2 = "";
		}
		
		Thread actionThread = null;
		Console console = App.getApp().getConsole();
		if(console != null) {
			ProgressAction reportLoad = new ProgressAction(runnable, progressTitle2, "");
			addProgressListener(reportLoad);
			if(progressListeners.size() > 0) {
				reportLoad.start();
			}
			else {
				reportLoad.start(console);
			}
			
			actionThread = reportLoad.getActionThread();
		}
		else {
			try {
				// Without a console the work runs on the calling thread, and null is returned.
				runnable.run(null);
			}
			catch(Exception e) {
				Log.general().error(e.getMessage(), e);
			}
		}
		
		return actionThread;
	}
	
	/**
	 * Reads the cache file and analyzes its contents.
	 */
	protected void doDeserializeClusters(String progressMessage)
	{
		SerializationInput input = null;
		try {
			resetFilePtr(1);
			input = untrimmedInput;
			// The first read happens before the loop. A file holding only the terminator still
			// reaches processOutputs.
			ClusterOutput clOut = ClusterOutput.readFrom(input);
			int cur = 0;
			int gcCounter = 0;
			
			if(progressMessage != null) {
				notifyProgressListeners(progressMessage);
			}
			
			while(!(clOut instanceof FileRawOutputTerminator)) {
				analyseOutput(clOut);
				clOut = ClusterOutput.readFrom(input);
				cur++;
				notifyProgressListeners(cur, clusterCount);
				
				// The post-increment compares the old value, so a collection is requested on the
				// 1002nd cluster and then every 1002 clusters after it.
				if(gcCounter++ > GC_MAGIC_NUMBER) {
					System.gc();
					gcCounter = 0;
				}
			}
			
			processOutputs();
		}
		catch(IOException e) {
			AppLogger.logException(e);
		}
		catch(ClassNotFoundException e) {
			AppLogger.logException(e);
		}
		finally {
			FileUtil.close(input);
		}
	}

	/**
	 * Updates local state.
	 * 
	 * @param clout
	 */
	public void analyseOutput(ClusterOutput clout) {
		// Counts analysed clusters. writeExternal stores this value, and the file iterator uses it
		// as the progress total.
		progressCount++;
		
		Enumeration e = clout.getInstanceOutputs();
		while(e.hasMoreElements())
		{
			RawInstanceOutput rio = ((InstanceOutput)e.nextElement()).getRawOutput();

			// Find the instance ID for the InstanceOutput
			short thisIVal = -1;
			boolean found = false;
			for(Iterator iVals = instanceMap.entrySet().iterator(); iVals.hasNext();)
			{
				Map.Entry entry = (Map.Entry)iVals.next();
				short curKey = ((Short)entry.getKey()).shortValue();
				if(entry.getValue().equals(rio.getInstanceID())) {
					found = true;
					thisIVal = curKey;
					break;
				}
				// Track the highest index in use
				thisIVal = (curKey > thisIVal) ? curKey : thisIVal;
			}
			if(!found) {
				thisIVal++;
				instanceMap.put(new Short(thisIVal), rio.getInstanceID());
			}
			
			// Retrieve the SingleOutputs
			Iterator profIter = rio.getProfileOutputs().iterator();
			while(profIter.hasNext())
			{
				RawProfileOutput rpo = (RawProfileOutput)profIter.next();

				// Find the profile ID for the RawProfileOutput
				short thisPVal = -1;
				found = false;
				for(Iterator pVals = profileMap.entrySet().iterator(); pVals.hasNext();) 
				{
					Map.Entry entry = (Map.Entry)pVals.next();
					short curKey = ((Short)entry.getKey()).shortValue();
					if(entry.getValue().equals(rpo.getProfileID()))
					{
						found = true;
						thisPVal = curKey;
						break;
					}
					// Track the highest index in use
					thisPVal = (curKey > thisPVal) ? curKey : thisPVal;
				}
				if(!found) {
					thisPVal++;
					profileMap.put(new Short(thisPVal), rpo.getProfileID());
				}
				
				// Register the instance and profile IDs for the single output
				Iterator iter = rpo.getAllSingleOutputs().iterator();
				while(iter.hasNext()) {
					SingleOutput so = (SingleOutput)iter.next();
					// SingleOutputs are changed in place: their IDs now hold the internal index,
					// which resolveInstanceID and resolveProfileID turn back into strings.
					so.setInstanceID(thisIVal);
					so.setProfileID(thisPVal);
					singleOutputs.add(so);
				}
			}
		}
		
		if(keepCache) {
			OutputSnapshot snap = OutputSnapshotFactory.getFactoryInstance().createSnapshot();
			snap.setMonitorsOutput(clout.getMonitorsOutput());
			snap.analyzeOutput(clout);
			outputSnapshots.add(snap);
		}
	}
	
	protected void processOutputs() {
		// Make sure all the single outputs are sorted by start time
		singleOutputs.sort(new Sorter() {
			public int compare(Object first, Object second) {
				return ((SingleOutput)first).getStartTime() -
					((SingleOutput)second).getStartTime();
			}
		});
		
		// Calculate inter-invocation time
		for(int i = 0; i < singleOutputs.size(); i++) {
			if(i > 0) {
				SingleOutput cur = (SingleOutput)singleOutputs.elementAt(i);
				SingleOutput prev = (SingleOutput)singleOutputs.elementAt(i-1);
				cur.setInterInvocationTime(
					cur.getStartTime() - prev.getStartTime());
			}
		}
	}
	
	public synchronized void writeExternal(SerializationOutput out) throws IOException
	{
		// Order written: version, progressCount, clusters, terminator. readExternal reads them in
		// the same order.
		out.writeIntVersion(version);
		out.writeInt(progressCount, "progressCount");
		Iterator iter = getClusterOutputIterator(1);
		ClusterOutput clOut = null;
		while(iter.hasNext()) {
			clOut = (ClusterOutput)iter.next();
			clOut.writeOn(out);
			// Thread.interrupted clears the flag. The interruption is reported by aborting the
			// write with an IOException.
			if(Thread.interrupted()) {
				throw new IOException(new InterruptedException());
			}
		}
		
		// The iterator never returns the terminator, so it is written here explicitly.
		FileRawOutputTerminator term = new FileRawOutputTerminator();
		term.writeOn(out);
		
		removeAllProgressListeners();
	}
	
	public synchronized void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
	{
		try {
			SimulationOutput output = null;
			if(in instanceof ContextSerializedInput) {
				Hashtable context =	((ContextSerializedInput)in).getContext();
				if(context != null) {
					output = (com.ellelia.simulator.output.SimulationOutput)
						context.get(ContextSerializedInput.KEY_SIMULATION_OUTPUT);
				}
			}
			if(output == null) {
				String NL_ERR = "No context in input.";
				throw new RawOutputException(NL_ERR);
			}
			
			// init opens the cache file for writing, and every cluster read below is copied into
			// it through addOutput.
			init(output);
		}
		catch(RawOutputException e) {
			throw new IOException(e.getMessage());
		}
		int version = in.readIntVersion();
		int total = 0;
		switch(version) {
			case 1:
				break;
			case 2:
				// Version 1 streams carry no progressCount, so total stays 0 and is used only for
				// progress reporting.
				total = in.readInt("progressCount");
				break;
			default:
				throw new UnsupportedVersion(version);
		}		
		// The first cluster is read before the loop. If it is already the terminator, the loop is
		// skipped, but it is still passed to addOutput so the cache file is closed.
		ClusterOutput clOut = ClusterOutput.readFrom(in);
		notifyProgressListeners(progressCount, total);
		// The cluster is written to the cache file before analyseOutput rewrites its instance and
		// profile IDs, so the file keeps the IDs as they were read from the input.
		addOutput(clOut);
		analyseOutput(clOut);
		
		int gcCounter = 0;

		while(!(clOut instanceof FileRawOutputTerminator)) {
			clOut = ClusterOutput.readFrom(in);
			notifyProgressListeners(progressCount, total);
			addOutput(clOut);
			analyseOutput(clOut);
			
			// Notify any OutputListener objects present in the remote
			// input stream.
			if(in instanceof ContextSerializedInput) {
				Hashtable context = ((ContextSerializedInput)in).getContext();
				Object o = context.get(ContextSerializedInput.KEY_OUTPUT_LISTENER);
				if(o instanceof OutputListener) {
					((OutputListener)o).clusterOutputRead(clOut);
				}
			}
			
			if(Thread.interrupted()) {
				throw new IOException(new InterruptedException());
			}
			
			if(gcCounter++ > GC_MAGIC_NUMBER) {
				System.gc();
				gcCounter = 0;
			}
		}
		
		// Set before processOutputs, so it is already true while sorting runs.
		cacheFilled = true;
		processOutputs();
		removeAllProgressListeners();
	}
	
	public static void addProgressListener(ProgressListener listener) {
		progressListeners.add(listener);
	}
	
	public static void removeProgressListener(ProgressListener listener) {
		progressListeners.remove(listener);
	}
	
	public static void removeAllProgressListeners() {
		Iterator iter = progressListeners.iterator();
		while(iter.hasNext()) {
			ProgressListener pl = (ProgressListener)iter.next();
			// Reports completion before clearing, so no progress display is left partly done.
			pl.currentProgress(100, 100);
		}
		progressListeners.removeAllElements();
	}
	
	protected static void notifyProgressListeners(int part, int whole) {
		Iterator iter = progressListeners.iterator();								
		while(iter.hasNext()) {
			ProgressListener pl = (ProgressListener)iter.next();
			pl.currentProgress(part, whole);
		}
	}
	
	protected static void notifyProgressListeners(String details) {
		Iterator iter = progressListeners.iterator();								
		while(iter.hasNext()) {
			ProgressListener pl = (ProgressListener)iter.next();
			pl.setProgressDetails(details);
		}
	}
}
