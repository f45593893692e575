/*
 * Holds a named Vector of QOSMetric objects and moves it to and from a versioned serialization
 * format. writeOn writes the class name and then writeExternal's version, name, count and each
 * metric. readFrom reverses this by checking and instantiating the stored class, setting the
 * parent branch and calling readExternal. open and writeFile wrap these for a location and a file,
 * logging errors instead of throwing. The set also acts as a master file whose referenced files
 * are its metrics, each serialized separately.
 */
package com.ellelia.simulator.qos;

import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.tcm.MasterFile;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.Branch;
import com.ellelia.util.CopyUtil;
import com.ellelia.util.NamedByteArrayInputStream;
import com.ellelia.util.ObjectSerializationInputStream;
import com.ellelia.util.ObjectSerializationOutputStream;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Vector;

/**
 *
 * Container for holding a collection of qos metrics
 */
public class MetricSet implements MasterFile, RelocatableBranch {

    /**
     * writeExternal accepts null here and writes it as zero metrics, so such a set reads back with
     * an empty Vector.
     */
    private Vector<QOSMetric> metrics;
	private String name = "";
	
	private static final int VERSION = 1;
	
	private static final String STR_METRIC_SET = ResourceBundleManager.getString("metric.set");
	
	private Branch parentBranch;

	private static final String NL_METRIC_EXT = ".metric";
	
	/**
	 * Used by readFrom through reflection; the call is made from inside MetricSet, so the private
	 * access is allowed.
	 */
	private MetricSet() {
	}
	
    /**
     * Creates a <code>MetricSet</code> instance.
     * 
     */
    public MetricSet(Vector<QOSMetric> metrics) {
        this.metrics = metrics;
    }
    
	/**
	 * @see com.ellelia.util.RelocatableBranch#getParentBranch()
	 */
	public Branch getParentBranch() {
		return parentBranch;
	}

	/**
	 * @see com.ellelia.util.RelocatableBranch#setParentBranch(com.ellelia.util.Branch)
	 */
	public void setParentBranch(Branch parent) {
		parentBranch = parent;
	}
	
    /**
     * Returns each metric serialized as a named stream.
     */
    public Iterator getReferencedFiles() {
        // A metric that fails to serialize stops the loop, so the iterator holds only the streams
        // made before it; metrics whose smushed names match get the same stream name.
        Vector metricStreams = new Vector();
        try {
            for (Iterator iter = metrics.iterator(); iter.hasNext();) {
                QOSMetric metric = (QOSMetric) iter.next();
                metricStreams.add(new NamedByteArrayInputStream(CopyUtil.getBytesCopy(metric), 
                        StringUtil.smush(metric.getName()) + NL_METRIC_EXT));
            }
        } catch (IOException e) {
            AppLogger.logException(e);
        }
        return metricStreams.iterator();
    }
	/**
	 * @see com.ellelia.tcm.MasterFile#getStreamForTCM(String)
	 */
	public InputStream getStreamForTCM(String referencedFilesPath) {
		InputStream stream = null;
		try {
			// Serializes the whole set and ignores referencedFilesPath; on failure an empty stream
			// is returned instead of null.
			stream = new ByteArrayInputStream(CopyUtil.getBytesCopy(this));
		} catch (IOException e) {
			AppLogger.logException(e);
			stream = new ByteArrayInputStream(new byte[0]);
		}
		return stream;

	}
	
	/** @see com.ellelia.tcm.MasterFile#getTCMDisplayName() */
	public String getTCMDisplayName() {
		// A null or empty name falls back to the localized metric set label.
		return (name != null && !name.equals("") ? name : STR_METRIC_SET);
	}
	
    /**
     * Opens a metric set, returns null if there is a read error
     */
    public static MetricSet open(BaseLocation location, Branch parent) {
        MetricSet set = null;
        SerializationInput stream = null;
		InputStream in = null;
        try {
			in = location.openInputStream();
            stream = new ObjectSerializationInputStream(in);
            set = MetricSet.readFrom(stream, parent);
            // The name stored in the stream is replaced by the location's name.
            set.setName(location.getName());
        } catch (IOException e) {
            // On a read error set stays null and is returned as such; both the raw stream and its
            // wrapper are closed in finally.
            AppLogger.logException(e);
        } catch (ClassNotFoundException e) {
            AppLogger.logException(e);
        } finally {
			if (in != null) {
				try {
					in.close(); 
				} catch (IOException e) {
					AppLogger.logException(e);
				}
			}
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    AppLogger.logException(e);
                }
            }            
        }
        return set;
    }
    
    /**
     * 	Reads MetricSet from the stream
     */
	public static MetricSet readFrom(SerializationInput in, Branch parent) throws IOException, ClassNotFoundException {
		in.startClass();
		String className = in.readClassName();
		MetricSet set;
		try {
			// only instantiate classes that are metric sets
			Class<?> setClass = Class.forName(className, false, MetricSet.class.getClassLoader());
			if (!MetricSet.class.isAssignableFrom(setClass)) {
				throw new ClassCastException(className);
			}
			set = (MetricSet)setClass.newInstance();
		} catch (Exception e) {
			throw new IOException(e.getMessage());
		}
		// Must come before readExternal, which passes parentBranch to each QOSMetric.readFrom.
		set.setParentBranch(parent);
		set.readExternal(in);
		in.endClass();
		return set;
	}
	
    /**
     * Writes MetricSet to the stream.
     */
	public void writeOn(SerializationOutput out) throws IOException {
		out.startClass(this);
		out.writeClassName();
		writeExternal(out);
		out.endClass();
	}
    
    /**
     * Reads the name and the metrics of this set.
     */
    public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
        int version = in.readIntVersion();
		switch (version) {
			case 1: 
				name = in.readUTF("name");
				// Replaces any existing metrics; a negative count reads no metrics.
				metrics = new Vector();
				int size = in.readInt("metricsSize");
	            for (int i = 0; i < size; i++) {
					QOSMetric metric = QOSMetric.readFrom(in, parentBranch);
	                metrics.add(metric);
	            }
				return;
			default:
				throw new UnsupportedVersion(version);
		}
    }

    /**
     * Writes the name and the metrics of this set.
     */
    public void writeExternal(SerializationOutput out) throws IOException {
        // The order version, name, metricsSize, metrics must match readExternal; a null name is
        // written as an empty string.
        out.writeIntVersion(VERSION);
		out.writeUTF(name != null ? name : "", "name");
		out.writeInt(metrics != null ? metrics.size() : 0, "metricsSize");
        for (int i = 0; metrics != null && i < metrics.size(); i++) {
        	QOSMetric metric = metrics.get(i);
        	metric.writeOn(out);
        }
    }
    
    /**
     * @return metrics
     */
    public Vector<QOSMetric> getMetrics() {
        return metrics;
    }

    /**
     * @return success
     */
    public boolean writeFile(File file) {
        boolean success = false;
        SerializationOutput out = null;
        try {
            out = new ObjectSerializationOutputStream(new FileOutputStream(file));
            writeOn(out);
            out.flush();
            // Set only after the write and flush succeed; a later failure in close is logged but
            // leaves the result true.
            success = true;
        } catch (FileNotFoundException e) {
            AppLogger.logException(e);
        } catch (IOException e) {
            AppLogger.logException(e);
        } finally {
            if (out != null) {
                try {
					out.close();
                } catch (IOException e) {
                    AppLogger.logException(e);
                }
            }
        }
        return success;
    }

    /**
     * @return name
     */
    public String getName() {
        return name;
    }

    /**
     * set name
     */
    public void setName(String name) {
        this.name = name;
    }
}
