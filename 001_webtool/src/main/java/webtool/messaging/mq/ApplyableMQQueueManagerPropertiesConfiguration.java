/*
 * Holds the single CCSID setting for MQ queue manager properties as a NameValuePair parented to
 * this configuration. It is edited through an MQQueueManagerPropertiesControl. It is serialized as
 * a version byte, the parent's data and then the pair. Search and data-source checks both delegate
 * to that one pair.
 */
package webtool.messaging.mq;

import com.ellelia.gui.AbstractApplyableConfiguration;
import com.ellelia.util.Branch;
import com.ellelia.util.SearchField;
import com.ellelia.util.Searchable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.awt.Component;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import webtool.data.NameValuePair;
import webtool.messaging.MessagingConstants;

/**
 * Configuration for MQ Queue Manager Properties.
 *
 */
public class ApplyableMQQueueManagerPropertiesConfiguration extends AbstractApplyableConfiguration implements Searchable  
{

	/**
	 * Leaves _ccsid null, so readExternal or setCCSID must run before any method that uses it.
	 */
	@Deprecated
	public ApplyableMQQueueManagerPropertiesConfiguration() {
		init(STR_MQ_QUEUE_MANANGER_PROPERTIES);
	}
	public ApplyableMQQueueManagerPropertiesConfiguration(Branch parentBranch) {
		super(parentBranch);
		init(STR_MQ_QUEUE_MANANGER_PROPERTIES);
		
		//initialize the member variables
		this._ccsid = new NameValuePair(NL_CCSID, "");
		// Makes this configuration the pair's parent branch, and setCCSID and readExternal do the
		// same for a replacement pair.
		this._ccsid.setParentBranch(this);
	}
	public NameValuePair getCCSID() {
        return _ccsid;
    }
	public void setCCSID(NameValuePair nameValuePair) {
		this._ccsid = nameValuePair;
		this._ccsid.setParentBranch(this);
	}
    /**
     * Test if this configuration uses the data source
     *
     * @param allTags all the tags included in the current data source
     * @return true if the data source was used
     */
    public boolean isUsingDataSource(Set<String> allTags)
    {
        return _ccsid.isUsingDataSource(allTags);
    }
    /** {@inheritDoc} */
	public Component createControl(Branch parent)
    {
        return new MQQueueManagerPropertiesControl(this, parent);
    }

    /** {@inheritDoc} */
    public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
    {
        int version = in.readByteVersion();
        // Versions outside 1 through VERSION are refused before the parent data is read.
        if(version > VERSION || version < 1)
        {
            throw new UnsupportedVersion(version);
        }

        super.readExternal(in);

        switch (version)
        {
            case VERSION:
                _ccsid = NameValuePair.readFrom(in, this);
                // The label is reset to "CCSID" after reading, so a restored pair carries this
                // label regardless of the name stored in the stream.
                _ccsid.setName(NL_CCSID);
                break;
            
            default:
                throw new UnsupportedVersion(version);
        }
    }

    /** {@inheritDoc} */
    public void writeExternal(SerializationOutput out) throws IOException
    {
        // The order must match readExternal: the version byte, the parent data, then the CCSID
        // pair.
        out.writeByteVersion(VERSION);
        super.writeExternal(out);
        _ccsid.writeOn(out);
    }
    
	/**
	 * version constant for the serialization of this class
	 */
	private static final int VERSION = 1;

	/**Label for caption*/
    private static final String STR_MQ_QUEUE_MANANGER_PROPERTIES = MessagingConstants.get("mq.queue.mananger.properties");
    
    /*name label of CCSID */
    private static final String NL_CCSID = "CCSID";
	
    private NameValuePair _ccsid;
    
    public static List<String>  getSearchFieldNames()
    {
        // A single-entry list with the same label the pair is created and restored under.
        return Arrays.asList(new String[] { NL_CCSID });
    }
    @Override
    public List<SearchField>  getSearchFields()
    {
    	// Copies the pair's search fields into a new list, so callers can change the result
    	// without altering the pair's own list.
    	List<SearchField> list = new ArrayList<SearchField>();
	    list.addAll(_ccsid.getSearchFields());
        return list;
    }
}
