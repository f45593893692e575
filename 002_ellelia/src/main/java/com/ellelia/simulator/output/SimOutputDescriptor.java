/*
 * Records what one simulation run was set up with and how it ended, and saves or restores that
 * record in a versioned binary form. The scenario-facing methods fill it. addToDescription adds
 * scenario properties, available and unavailable instances, one agent schedule per instance,
 * profile properties and the project name. addMetricsToDescription adds copies of the scenario's
 * QOS metrics. writeOn/writeExternal and readFrom/readExternal must stay field-for-field in step:
 * the writer always emits the version 8 layout, and the reader also accepts versions 1 to 7 by
 * skipping fields those versions lack.
 */
package com.ellelia.simulator.output;

import com.ellelia.scripting.UserMethod;
import com.ellelia.simulator.AgentCreator;
import com.ellelia.simulator.AgentGroup;
import com.ellelia.simulator.AgentScheduler;
import com.ellelia.simulator.Instance;
import com.ellelia.simulator.InstanceInfo;
import com.ellelia.simulator.InstanceScenario;
import com.ellelia.simulator.RealTimeAgentCreator;
import com.ellelia.simulator.Scenario;
import com.ellelia.simulator.SimpleStaticAgentScheduler;
import com.ellelia.simulator.SimpleStaticProfileScheduler;
import com.ellelia.simulator.SimulatorConfiguration;
import com.ellelia.simulator.graph.Interpolator;
import com.ellelia.simulator.graph.KeySet;
import com.ellelia.simulator.graph.LinearInterpolator;
import com.ellelia.simulator.logger.Log;
import com.ellelia.simulator.qos.DeprecatedCustomMetric;
import com.ellelia.simulator.qos.MemberProvider;
import com.ellelia.simulator.qos.QOSMetric;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;
import com.ellelia.util.CopyFailedException;
import com.ellelia.util.CopyUtil;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.SerializationUtil;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.VectorObservable;

import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

public class SimOutputDescriptor implements ParasoftExternalizable, RelocatableBranch
{
    /**
     * Format version written by writeExternal; readExternal accepts 1 through this value and
     * rejects anything else with UnsupportedVersion.
     */
    private static final int VERSION = 8;
    
    /**
     * All but the last label are looked up in the resource bundle when the class loads and are
     * then used as property keys, so the keys stored in saved properties are those localized
     * strings; the invocation-mode key is fixed text.
     */
    private static final String
        NL_SCENARIO_NAME                = ResourceBundleManager.getString("scenario.name"),
        NL_SCENARIO_DURATION            = ResourceBundleManager.getString("scenario.duration"),
        NL_SCENARIO_PARAM               = ResourceBundleManager.getString("scenario.parameter"),
        NL_PROFILE_DELAY_MS             = ResourceBundleManager.getString("profile.delay.ms"),
        NL_PROFILE_NAME                 = ResourceBundleManager.getString("profile.name"),
        NL_OUTPUT_PROJECT               = ResourceBundleManager.getString("project"),
        NL_SCENARIO_INVOCATION_MODE     = "scenario-invocation-mode";
    
    
    public static final String
        SCENARIO_NAME                   = NL_SCENARIO_NAME,
        SCENARIO_DURATION               = NL_SCENARIO_DURATION,
        SCENARIO_PARAM                  = NL_SCENARIO_PARAM,
        PROFILE_DELAY_MS                = NL_PROFILE_DELAY_MS,
        PROFILE_NAME                    = NL_PROFILE_NAME,
        OUTPUT_PROJECT                  = NL_OUTPUT_PROJECT,
        SCENARIO_INVOCATION_MODE        = NL_SCENARIO_INVOCATION_MODE;


    /**
     * The epoch date means "not set": isEmpty treats a descriptor whose times both equal new
     * Date(0) as having no times.
     */
    protected Date                          startTime           = new Date(0),
                                            stopTime            = new Date(0);
                                            
    protected Properties                    scenarioProperties  = new Properties();

    /**
     * One key set per scenario instance, in the order the scenario lists them, added only for
     * profile types 0 and 1.
     */
    protected Vector<KeySet>           agentSchedules      = new Vector<>();

    
    /**
     * One Properties object per agent group of the scenario's configuration, holding the
     * prototype's properties plus name and, for real-time creators, delay.
     */
    protected Vector<Properties>            profileProperties   = new Vector<>();
            
    protected Properties                    outputProperties    = new Properties();
        
    /**
     * Instances that had an active instance when described, split by whether its state was 0
     * (unavailable) or not.
     */
    protected Vector<InstanceInfo> availInstances      = new Vector<>();
    protected Vector<InstanceInfo> unavailInstances    = new Vector<>();
    
    /**
     * Marked transient, but writeExternal and readExternal write and read the metrics explicitly;
     * isEmpty counts them.
     */
    protected transient Vector<QOSMetric> metrics         = new VectorObservable<>();
    
    /**
     * Keyed by data source name; each inner map goes from instance name to row size, as the
     * serialized labels show.
     */
    protected Map<String,Map<String,Long>> tuningData  = new Hashtable<>();
    
    /**
     * Data source name to row count; the map below holds data source name to unused row count.
     */
    Map<String,Long> rowCounts     = new Hashtable<>();
    Map<String,Integer> unusedRowCounts    = new Hashtable<>();
    
    /**
     * Null means no custom stop text; the serialized form writes a boolean flag first and the text
     * only when it is non-null.
     */
    protected String customStopDescription = null;

    /**
     * Not serialized; readFrom sets it before reading so it is already in place while the fields
     * are read.
     */
    protected Branch            parent;

    
    /**
     * Takes milliseconds since the epoch; passing 0 brings back the "not set" value that isEmpty
     * looks for.
     */
    public void setStartTime(long date)
    {
        startTime = new Date(date);
    }    
    
    public void setStopTime(long date)
    {
        stopTime = new Date(date);
    } 
    
    public Date getStartTime()
    {
        return startTime;
    }
    
    public Date getStopTime()
    {
        return stopTime;
    }    
    
    /**
     * These getters return the stored objects themselves, so a caller that changes them changes
     * this descriptor.
     */
    public Properties getScenarioProperties()
    {
        return scenarioProperties;
    }
    
    public Properties getOutputProperties()
    {
        return outputProperties;
    } 
    
    public Vector<KeySet> getAgentSchedules()
    {
        return agentSchedules;
    }
    
    
    public Vector<InstanceInfo> getAvailableInstances()
    {
        return availInstances;
    }
    
    public Vector<InstanceInfo> getUnavailableInstances()
    {
        return unavailInstances;
    }
    
    
    public Vector<Properties> getProfileProperties()
    {
        return profileProperties;
    }
    
    public String getCustomStopDescription()
    {
        return customStopDescription;
    }
    
    public void setCustomStopDescription(String s)
    {
        customStopDescription = s;
    }
    
    public Vector<QOSMetric> getMetrics()
    {
    	return metrics;
    }
    
    
    /**
     * Replaces the vector reference; later reads, writes and reapplyMetrics use the new vector.
     */
    public void setMetrics(Vector<QOSMetric> metrics)
    {
    	this.metrics = metrics;
    }

    public Map<String,Map<String,Long>> getTuningData()
    {
        return tuningData;
    }
        
    public void setTuningData(Map<String,Map<String,Long>> tuningData)
    {
        this.tuningData = tuningData;
    }
    
    public Map<String,Long> getRowCounts() {
    	return rowCounts;
    }
    
    public void setRowCounts(Map<String,Long> rowCounts) {
    	this.rowCounts = rowCounts;
    }
    
    public Map<String,Integer> getUnusedRowCounts() {
    	return unusedRowCounts;
    }   
    
    public void setUnusedRowCounts(Map<String,Integer> unusedRowCounts) {
    	this.unusedRowCounts = unusedRowCounts;
    }
    
    /**
     * Adds to what is already held rather than replacing it: the lists get more entries on each
     * call, while the scenario and output property keys are overwritten.
     */
    public void addToDescription(Scenario scenario, 
    		                     SimulatorConfiguration config)
    {
        // Both arguments are required; no field changes if either is null.
        if (scenario == null || config == null)
        {
            throw new IllegalArgumentException();
        } 
        
        // String.valueOf turns a null getter result into the text "null" instead of failing.
        scenarioProperties.setProperty(SCENARIO_NAME, String.valueOf(scenario.getName()));
        scenarioProperties.setProperty(SCENARIO_DURATION, String.valueOf(scenario.getDurationSec()));
        scenarioProperties.setProperty(SCENARIO_PARAM, String.valueOf(scenario.getControlledParameter()));
        scenarioProperties.setProperty(SCENARIO_INVOCATION_MODE, String.valueOf(scenario.getInvocationMode()));

        Enumeration<InstanceInfo> enumr = scenario.getInstances();  
        
        while (enumr.hasMoreElements())
        {
            InstanceInfo ii = enumr.nextElement();
            
            // The active instance decides availability; the scenario's InstanceInfo, not the
            // Instance, is what gets stored.
            Instance inst = config.getActiveInstance(ii);
            
            if (inst != null)
            {
                // state 0: instance is unavailable
                if (inst.getState() == 0)
                {
                    unavailInstances.add(ii);
                }  
                else 
                {
                    availInstances.add(ii);
                }
            }
            else
            {
                // The missing instance goes in neither list, but the loop still goes on to record
                // its agent schedule below.
                String NL_ERR = new StringBuilder(
                        "Instance not found ")
                    .append(ii)
                    .toString();
                    
                Log.general().error(NL_ERR);
            }   
            
            InstanceScenario is = scenario.getInstanceScenario(ii);
            
            // profile type 0: simple static schedule
            if (scenario.getProfileType() == 0)
            {
                AgentScheduler ash = is.getProfileScheduler()
                                       .getAgentScheduler();
                // Any other kind of scheduler adds no key set, so agentSchedules can then hold
                // fewer entries than there are instances.
                if (ash instanceof SimpleStaticAgentScheduler)
                {
                    SimpleStaticAgentScheduler ssash = 
                        (SimpleStaticAgentScheduler)ash;
                        
                    KeySet keySet = ssash.getInterpolator().getKeySet();
                    
                    try
                    {
                        // Stores a copy of the scheduler's key set; if copying fails the error is
                        // logged and the key set as returned by the interpolator is added instead.
                        keySet = CopyUtil.copy(keySet);
                    }
                    catch (CopyFailedException e)
                    {
                        AppLogger.logException(e);
                    }
                    
                    agentSchedules.add(keySet);
                }
            }
            // profile type 1: merge the interpolators of all profiles
            else if (scenario.getProfileType() == 1)
            {
                // Builds a single interpolator from all profiles of this instance.
                Interpolator merged = null;
                SimpleStaticProfileScheduler ps = 
                    (SimpleStaticProfileScheduler)is.getProfileScheduler();
                Enumeration<?> pfofids = ps.getProfileIDs();
                int i = 0;
                while(pfofids.hasMoreElements())
                {
                    Interpolator interpol =  ps.getInterpolator(pfofids.nextElement().toString());
                    // The first interpolator is taken as is and each later one is merged into the
                    // running result, so for profile IDs a, b, c the result is merge(c, merge(b,
                    // a)).
                    if(i++ == 0) merged = interpol;
                    else
                        merged = LinearInterpolator.merge(interpol, merged);
                }
                
                agentSchedules.add(merged.getKeySet());     
            }
            else
            {
                // For any other profile type nothing is added to agentSchedules for this instance.
                String NL_ERR = new String("Could not handle profile type.");
                Log.general().error(NL_ERR);
            }
        }
        
        // Profiles are read from the scenario's configuration, independent of the instance loop
        // above.
        Enumeration<?> enumr2 = scenario.getConfiguration()
                                      .getProfiles()
                                      .elements();
        
        while(enumr2.hasMoreElements())
        {
            AgentGroup ag           = (AgentGroup)enumr2.nextElement();

            Properties profileProps = ag.getAgentCreator()
                                        .getPrototype()
                                        .getProperties();
                        
            AgentCreator ac         = ag.getAgentCreator();
            // The delay key is set only for real-time creators; every group gets the name key.
            if (ac instanceof RealTimeAgentCreator)
            {

                RealTimeAgentCreator rtac =
                    (RealTimeAgentCreator)ac;
                    
                profileProps.setProperty(PROFILE_DELAY_MS, 
                    String.valueOf(rtac.getInvocationPeriodMs()));
            }
            
            profileProps.setProperty(PROFILE_NAME, 
                ag.getName());
            
            profileProperties.add(profileProps);
        }     
            
        // The project name comes from the scenario's configuration.
        outputProperties.setProperty(OUTPUT_PROJECT, 
            scenario.getConfiguration().getName());        
    }
    
    /**
     * Replaces the held metrics with copies of the scenario's metrics, each one reloaded against
     * the simulator's current output.
     */
    public void addMetricsToDescription(Scenario scenario, 
    		SimulatorConfiguration config) 
    {
    	try {
    		// Cleared first, so repeated calls do not pile up metrics.
    		metrics.removeAllElements();
	        Vector<QOSMetric> mets = scenario.getMetrics();
	        SimulationOutput output = config.getSimulator().getOutput();
	        for(int i = 0; i < mets.size(); i++)
	        {
	            // If a copy fails, the exception is logged and the loop stops: metrics copied
	            // before it stay and the rest are left out.
	            QOSMetric metric = CopyUtil.copy(mets.elementAt(i));
	            reloadIfNecessary(metric, output);
				metrics.addElement(metric);
	        }
		} catch (CopyFailedException e) {
			Log.exception().error(e);
		}    	
    }
    
    /**
     * Runs apply on every held metric, each with its own LoadTestOutputImpl wrapper around the
     * given output.
     */
    public void reapplyMetrics(SimulationOutput output) 
    {
    	for (QOSMetric metric : metrics) {
			metric.apply(new LoadTestOutputImpl(output));
		}
    }
    
    /**
     * Only metrics that are MemberProviders are reloaded; all others are left untouched.
     */
    private void reloadIfNecessary(QOSMetric metric, SimulationOutput output) {
    	if (metric instanceof MemberProvider) {
    		((MemberProvider)metric).reloadMembers(new LoadTestOutputImpl(output));
    	}
    	
    }
    
    /**
     * True only when times, scenario and output properties, schedules, both instance lists,
     * profile properties and metrics are all empty. Tuning data, row counts, unused row counts and
     * the custom stop text are not checked, so a descriptor holding only those still counts as
     * empty.
     */
    public boolean isEmpty()
    {
        if (startTime.equals(new Date(0)) &&
            stopTime.equals(new Date(0))  &&
            scenarioProperties.isEmpty()            &&
            outputProperties.isEmpty()              &&
            agentSchedules.size() == 0              &&
            availInstances.size() == 0         &&
            unavailInstances.size() == 0       &&
            profileProperties.size() == 0           &&
            metrics.size() == 0
        )
        {
            return true;
        }
        
        return false;
    }
    
    /**
     * Writes the version 8 layout. The newest fields come first, then progressively older ones,
     * which lets readExternal stop reading at each version's boundary; any change here needs the
     * same change in readExternal.
     */
    public void writeExternal(SerializationOutput out)
        throws IOException
    {
        out.writeIntVersion(VERSION);
        
        // Row-count maps go through SerializationUtil's list helpers; readExternal's version 8
        // case reads them back with the same labels.
        SerializationUtil.writeStringIntegerMap(out, unusedRowCounts, "unusedRowCount", "dataSourceName", "unusedRowCount");
        
        SerializationUtil.writeStringLongMap(out, rowCounts, "rowCount", "dataSourceName", "rowCount");
        
        int size = tuningData.size();
        // Each tuning entry writes its data source name and then its inner map as a nested list.
        out.startList("tuningData",size);
        
        Iterator<Map.Entry<String,Map<String,Long>>> tuneEntries = tuningData.entrySet().iterator();
        
        while(tuneEntries.hasNext())
        {
            Map.Entry<String,Map<String,Long>> entry = tuneEntries.next();
            out.prepareForListItem();
            out.writeString(entry.getKey(), "dataSourceName");
            Map<String,Long> values = entry.getValue();
            
            SerializationUtil.writeStringLongMap(out, values, "dsPartition", "instanceName", "rowSize");
        }
        
        out.endList();
        
        
        size = metrics.size();
        out.writeInt(size, "metricsSize");
        
        for(int i = 0; i < size; i++)
        {
        	QOSMetric metric = metrics.elementAt(i);
        	// Each metric's parent is set to this descriptor before it is written, matching
        	// readExternal, which passes this as the parent to QOSMetric.readFrom.
        	metric.setParentBranch(this);
            metric.writeOn(out);
        }
        
        // A boolean flag precedes the optional text so the reader knows whether to read a string.
        if (customStopDescription != null)
        {
            out.writeBoolean(true, "writeCustomStopDescription");
            out.writeUTF(customStopDescription, "customStopDescription");
        }
        else
        {
            out.writeBoolean(false, "writeCustomStopDescription");
        }
        
        size = unavailInstances.size();
        out.writeInt(size, "unavailInstancesSize");
        
        for(int i = 0; i < size; i++)
        {
            InstanceInfo ii = unavailInstances.elementAt(i);         
            ii.writeOn(out);
        }
        
        // Output properties, then the start and stop times as epoch milliseconds, then the
        // scenario properties: this is the order readExternal expects.
        writeProperties(outputProperties, out);
        
        out.writeLong(startTime.getTime(), "startTime");
        out.writeLong(stopTime.getTime(),  "stopTime");
       
        writeProperties(scenarioProperties, out);
        
        size = agentSchedules.size();
        out.writeInt(size, "agentSchedulesSize");
        
        for(int i = 0; i < size; i++)
        {
            KeySet keySet = agentSchedules.elementAt(i);
            keySet.writeOn(out);
        }
        
        size = availInstances.size();
        out.writeInt(size, "availInstancesSize");
        
        for(int i = 0; i < size; i++)
        {
            InstanceInfo ii = availInstances.elementAt(i);         
            ii.writeOn(out);
        }
        
        size = profileProperties.size();
        out.writeInt(size, "profilePropertiesSize");
        
        for(int i = 0; i < size; i++)
        {
            Properties pps = profileProperties.elementAt(i);  
            writeProperties(pps, out);
        } 
        
    }
    
    /**
     * Writes a count and then key/value string pairs; readProperties reverses this.
     */
    protected void writeProperties(Properties props, 
                                    SerializationOutput out)
        throws IOException
    {
        // The count has to be written before the pairs, so the names are enumerated once only to
        // count them.
        int propCount = 0;
        Enumeration<?> enumr = props.propertyNames();
        while(enumr.hasMoreElements())
        {
            enumr.nextElement();
            propCount++;
        }
            
        out.writeInt(propCount, "propCount");
        // A second enumeration over the same names writes the pairs; it must give the same number
        // of entries as the count written above.
        enumr = props.propertyNames();
        while(enumr.hasMoreElements())
        {
            String key = enumr.nextElement().toString();
            String value = props.getProperty(key);

            out.writeUTF(key, "key");
            out.writeUTF(value, "value"); 
        }
    }
    
    
    /**
     * Builds a fresh Properties from a count and that many key/value pairs; a count of 0 gives an
     * empty object.
     */
    protected Properties readProperties(SerializationInput in)
        throws IOException
    {
        Properties props = new Properties();
        int propCount = in.readInt("propCount");
        for(int i = 0; i < propCount; i++)
        {
            String key = in.readUTF("key");
            String value = in.readUTF("value");
            props.setProperty(key, value);
        }
        
        return props;
    }

    
    /**
     * Reads the fields in the order writeExternal emits them, skipping blocks the stream's version
     * lacks. For example, a version 6 stream starts at metrics, then the stop flag, unavailable
     * instances, output properties, times, scenario properties, schedules, available instances and
     * profile properties.
     */
    public void readExternal(SerializationInput in) 
        throws IOException, ClassNotFoundException
    {
        int version = in.readIntVersion();
        
        // Cleared before the version check, so a stream older than version 7 leaves these maps
        // empty, and a rejected version has already emptied them.
        unusedRowCounts.clear();
        rowCounts.clear();
        tuningData.clear();
        
        // Versions 1 to 7 only pass validation here; version 7's maps are read further down in
        // their older layout.
        switch(version)
        {
            case 1:
                break;
            case 2:
                break;
            case 3:
                break;
            case 4:
                break;
            case 5:
                break;
            case 6:
                break;
            case 7:
                break;
            // Version 8 stores these maps with list markers, matching writeExternal.
            case 8:
                SerializationUtil.readStringIntegerMap(in, "unusedRowCount", "dataSourceName", "unusedRowCount", unusedRowCounts);
                
                SerializationUtil.readStringLongMap(in, "rowCount", "dataSourceName", "rowCount", rowCounts);
                
                int size = in.startList("tuningData");
                
                for(int i = 0; i < size; i++)
                {
                    in.prepareForListItem();
                    String dsName = in.readString("dataSourceName");
                    
                    Map<String, Long> dsMap = new Hashtable<>();
                    
                    tuningData.put(dsName, dsMap);
                    
                    SerializationUtil.readStringLongMap(in, "dsPartition", "instanceName", "rowSize", dsMap);
                }
                
                in.endList();

                break;                
            default:
                // Any version outside 1 to 8, such as 0 or 9, stops reading here.
                throw new UnsupportedVersion(version);
        }
        
        // older versions stored fewer fields; each one is read only from the version that added it
        if (version == 7) {
	        // Version 7 stores plain counts followed by entries, without list markers.
	        int size = in.readInt("unusedRowCountsSize");
	        
	        for(int i = 0; i < size; i++)
	        {
	            String dsName = in.readString("dataSourceName");
	            Integer unusedRowCount = in.readInt("unusedRowCount");
	            unusedRowCounts.put(dsName, unusedRowCount);
	        }
	        
	        size = in.readInt("rowCountsSize");
	        
	        for(int i = 0; i < size; i++)
	        {
	            String dsName = in.readString("dataSourceName");
	            Long rowCount = in.readLong("rowCount");
	            rowCounts.put(dsName, rowCount);
	        }
	        
	        size = in.readInt("tuningDataSize");
	        
	        for(int i = 0; i < size; i++)
	        {
	            String dsName = in.readString("dataSourceName");
	            
	            Map<String, Long> dsMap = new Hashtable<>();
	            
	            tuningData.put(dsName, dsMap);
	            
	            int partsSize = in.readInt("dsPartitionSize");
	            
	            for(int j = 0; j < partsSize; j++)
	            {
	                String instanceName = in.readString("instanceName");
	                Long rowSize = in.readLong("rowSize");
	                dsMap.put(instanceName, rowSize);
	            }
	        }
        }
        
        int size;
        
        // Metrics are cleared only when the stream holds them; for versions below 6 the vector
        // keeps what it held.
        if (version >= 6)
        {
            metrics.removeAllElements();
            size = in.readInt("metricsSize");
            
            for(int i = 0; i < size; i++)
            {
                QOSMetric metric = QOSMetric.readFrom(in, this);
                metrics.addElement(metric);
            }
        }
        
        // Version 5 instead holds a single user method, converted to a metric; a null conversion
        // adds nothing.
        if (version == 5)
        {
        	DeprecatedCustomMetric deprecatedQos = DeprecatedCustomMetric
        				.extractDeprecatedMetric(
        						UserMethod.readFrom(in));
        	if (deprecatedQos != null) {
        		metrics.addElement(deprecatedQos);
        	}
        }
        
        // The flag is read only for version 4 and up; when it is false or absent, the current
        // customStopDescription is kept.
        if (version >= 4 && in.readBoolean("writeCustomStopDescription"))
        {
            customStopDescription = in.readUTF("customStopDescription");
        }
        
        // Unavailable instances are replaced only for version 3 and up; older streams leave the
        // current list as it is.
        if (version >= 3)
        {
            unavailInstances.removeAllElements();
            
            size = in.readInt("unavailInstancesSize");
            
            for(int i = 0; i < size; i++)
            {
                InstanceInfo ii = InstanceInfo.readFrom(in);         
                unavailInstances.add(ii);
            }
        }
        
        // Output properties are replaced only for version 2 and up.
        if (version >= 2)
        {
            outputProperties = readProperties(in);
        }
        
        // Every version from 1 on holds the times, scenario properties, schedules, available
        // instances and profile properties.
        startTime = new Date(in.readLong("startTime"));
        stopTime = new Date(in.readLong("stopTime"));
        
        scenarioProperties = readProperties(in);
        
        // These lists are cleared before reading, so each one ends up holding exactly what the
        // stream holds.
        agentSchedules.removeAllElements();
        size = in.readInt("agentSchedulesSize");

        for(int i = 0; i < size; i++)
        {
            KeySet keySet = KeySet.readFrom(in);
            agentSchedules.add(keySet);
        }

        availInstances.removeAllElements();
        size = in.readInt("availInstancesSize");
        
        for(int i = 0; i < size; i++)
        {
            InstanceInfo ii = InstanceInfo.readFrom(in);         
            availInstances.add(ii);
        }
        
        profileProperties.removeAllElements();
        size = in.readInt("profilePropertiesSize");
        for(int i = 0; i < size; i++)
        {
            Properties pps = readProperties(in);
            profileProperties.add(pps);
        }        
    }
    
    
    /**
     * Creates a descriptor from a class block; the class name stored in the stream must equal this
     * class's name or ClassNotFoundException is thrown.
     */
    public static SimOutputDescriptor readFrom(SerializationInput in,
                                               Branch parent)
        throws IOException, ClassNotFoundException
    {
        in.startClass();
           
        String className = in.readClassName();
        
        SimOutputDescriptor outputDescriptor = new SimOutputDescriptor();
        
        // A subclass name does not match, because the descriptor created here is always a plain
        // SimOutputDescriptor.
        if (className.equals(outputDescriptor.getClass()
                                             .getName()))
        {
            outputDescriptor.parent = parent;
            outputDescriptor.readExternal(in);
        }
        else
        {
            throw new ClassNotFoundException(className);
        }
        
        in.endClass();
        
        return outputDescriptor;
    }
    
    /**
     * Wraps writeExternal in the class block and name that readFrom checks.
     */
    public void writeOn(SerializationOutput out)
        throws IOException
    {
        out.startClass(this);  
        out.writeClassName();
        writeExternal(out);
        out.endClass();
    }
    
    /**
     * Unlike reapplyMetrics, this only reloads members of MemberProvider metrics and does not run
     * apply on any of them.
     */
    public void apply(SimulationOutput output) {
    	for (QOSMetric metric : metrics) {
    		reloadIfNecessary(metric, output);			
		}
    }
    
	public Branch getParentBranch() {
		return parent;
	}
	
	public void setParentBranch(Branch parent) {
		this.parent = parent;
	}
}
