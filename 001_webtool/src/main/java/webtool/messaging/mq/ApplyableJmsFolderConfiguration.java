/*
 * Holds seven JMS header settings as NameValuePair children: destination, reply-to, timestamp,
 * expiration, correlation ID, priority and delivery mode. It also holds an enabled flag. Every
 * pair is parented to this configuration when it is created, set or read back. isUsed and
 * isUsingDataSource ask each pair in turn, and getSearchFields concatenates their fields.
 * Serialization writes a version byte, the parent's data, the flag and then the seven pairs, in
 * one fixed order that readExternal repeats.
 */
package webtool.messaging.mq;

import com.ellelia.gui.AbstractApplyableConfiguration;
import com.ellelia.tool.IBatchContext;
import com.ellelia.util.Branch;
import com.ellelia.util.SearchField;
import com.ellelia.util.Searchable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;

import java.awt.Component;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import webtool.data.NameValuePair;
import webtool.messaging.MessagingConstants;

public class ApplyableJmsFolderConfiguration extends AbstractApplyableConfiguration implements Searchable{
	
    /**
     * Leaves all seven pairs null. readExternal, or every setter, must run before isUsed,
     * isUsingDataSource, writeExternal or getSearchFields, because those dereference the pairs.
     */
    @Deprecated
	public ApplyableJmsFolderConfiguration() {
		init(STR_LABEL);
	}
    public ApplyableJmsFolderConfiguration(Branch parentBranch) {
		super(parentBranch);
		init(STR_LABEL);
		// Each pair starts with an empty value under its localized field label.
		this._destination = new NameValuePair(STR_DESTINATION,"");
		this._replyTo = new NameValuePair(STR_REPLY_TO,"");
		this._timestamp = new NameValuePair(STR_TIMESTAMP,"");
		this._expiration = new NameValuePair(STR_EXPIRATION,"");
		this._correlationId = new NameValuePair(STR_CORRELATION_ID,"");
		this._priority = new NameValuePair(STR_PRIORITY,"");
		this._deliveryMode = new NameValuePair(STR_DELIVERY_MODE,"");
		
		// Each pair gets this configuration as its parent branch, and the setters and readExternal
		// do the same for replacement pairs.
		this._destination.setParentBranch(this);
		this._replyTo.setParentBranch(this);
		this._timestamp.setParentBranch(this);
		this._expiration.setParentBranch(this);
		this._correlationId.setParentBranch(this);
		this._priority.setParentBranch(this);
		this._deliveryMode.setParentBranch(this);
	}
    public NameValuePair getDestination() {
        return _destination;
    }
	
	/**
	 * Replaces the destination pair and reparents it to this configuration. A null argument throws
	 * NullPointerException at the setParentBranch call. Each setter below follows the same
	 * pattern.
	 */
	public void setDestionation(NameValuePair destination) {
		this._destination = destination;
		this._destination.setParentBranch(this);
	}

	public NameValuePair getReplyTo() {
        return _replyTo;
    }
	public void setReplyTo(NameValuePair replyTo) {
		this._replyTo = replyTo;
		this._replyTo.setParentBranch(this);
	}
    public NameValuePair getTimestamp() {
        return _timestamp;
    }
	public void setTimestamp(NameValuePair timestamp) {
		this._timestamp = timestamp;
		this._timestamp.setParentBranch(this);
	}
    public NameValuePair getExpiration() {
        return _expiration;
    }
	public void setExpiration(NameValuePair expiration) {
		this._expiration = expiration;
		this._expiration.setParentBranch(this);
	}
    public NameValuePair getCorrelationId() {
        return _correlationId;
    }

	public void setCorrelationId(NameValuePair correlationId) {
		this._correlationId = correlationId;
		this._correlationId.setParentBranch(this);
	}

    public NameValuePair getPriority() {
        return _priority;
    }
	public void setPriority(NameValuePair priority) {
		this._priority = priority;
		this._priority.setParentBranch(this);
	}
    public NameValuePair getDeliveryMode() {
        return _deliveryMode;
    }
	public void setDeliveryMode(NameValuePair deliveryMode) {
		this._deliveryMode = deliveryMode;
		this._deliveryMode.setParentBranch(this);
	}
	/**
	 * The flag is only stored and serialized here, and isUsed does not consult it.
	 */
	public boolean getIsEnabled() {
        return _isEnabled;
    }

    public void setIsEnabled(boolean isEnabled) {
        this._isEnabled = isEnabled;
    }

    /**
     * Checks if this folder will be used. A folder is considered to be used if it has non-empty settings.
     * 
     * @param ctx the batch context for the value to test
     * @return true if folder is used
     */
    public boolean isUsed(IBatchContext ctx)
    {
    	// Becomes true as soon as any one of the seven values resolved for the given batch context
    	// has content, for example when only priority is set to 4 and the rest are blank. The ||
    	// chain stops at the first match.
    	if(StringUtil.hasContent(_destination.getValue(ctx)) || StringUtil.hasContent(_replyTo.getValue(ctx))
    			|| StringUtil.hasContent(_timestamp.getValue(ctx)) || StringUtil.hasContent(_expiration.getValue(ctx))
    			|| StringUtil.hasContent(_correlationId.getValue(ctx)) || StringUtil.hasContent(_priority.getValue(ctx))
    			|| StringUtil.hasContent(_deliveryMode.getValue(ctx))){
    		return true;
    	}else{
    		return false;
    	}    		
    }

    /**
     * Test if this configuration uses the data source
     *
     * @param allTags all the tags included in the current data source
     * @return true if the data source was used
     */
    public boolean isUsingDataSource(Set<String> allTags)
    {
        // Returns true if any pair's own isUsingDataSource check returns true for the given tags.
        // The pairs are checked in field order, stopping at the first hit.
        if(_destination.isUsingDataSource(allTags) || _replyTo.isUsingDataSource(allTags) 
        		|| _timestamp.isUsingDataSource(allTags) || _expiration.isUsingDataSource(allTags) 
        		|| _correlationId.isUsingDataSource(allTags) || _priority.isUsingDataSource(allTags) 
        		|| _deliveryMode.isUsingDataSource(allTags)){
        	return true;
        }else{
        	return false;
        }    		
    }

	@Override
    public void writeExternal(SerializationOutput out) throws IOException
    {
        // The layout is the version byte, the parent data, the isEnabled flag, then destination,
        // reply-to, timestamp, expiration, correlation ID, priority and delivery mode.
        // readExternal reads in exactly this order, so the two methods must change together.
        out.writeByteVersion(VERSION);
        super.writeExternal(out);
		out.writeBoolean(_isEnabled,"isEnabled");
		_destination.writeOn(out);
		_replyTo.writeOn(out);
		_timestamp.writeOn(out);
		_expiration.writeOn(out);
		_correlationId.writeOn(out);
		_priority.writeOn(out);
		_deliveryMode.writeOn(out);
	}
    
	@Override
    public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
    {
        int version = in.readByteVersion();
        // Accepts only versions 1 through VERSION, and with VERSION at 1 that means only 1.
        if(version > VERSION || version < 1)
        {
            throw new UnsupportedVersion(version);
        }

        // The parent's data sits right after the version byte, so it must be read before the flag
        // and the pairs.
        super.readExternal(in);

        switch (version)
        {
            case VERSION:
                _isEnabled = in.readBoolean("isEnabled");
                // readFrom receives this configuration as the parent, so restored pairs are
                // attached just as the constructor attaches new ones.
                _destination = NameValuePair.readFrom(in, this);
                _replyTo = NameValuePair.readFrom(in, this);
                _timestamp = NameValuePair.readFrom(in, this);
                _expiration = NameValuePair.readFrom(in, this);
                _correlationId = NameValuePair.readFrom(in, this);
                _priority = NameValuePair.readFrom(in, this);
                _deliveryMode = NameValuePair.readFrom(in, this);
                break;
            
            default:
                throw new UnsupportedVersion(version);
        }
    }
	public Component createControl(Branch parent) {
		return null;
	}
	
	    /** name of field for destination */
	private static final String STR_DESTINATION = MessagingConstants.get("destination");

	/**
	 * Resolved per batch context in isUsed, and created empty by the Branch constructor.
	 */
	private NameValuePair _destination;
	
    /** name of field for reply-to */
	private static final String STR_REPLY_TO = MessagingConstants.get("reply.to");
	
	private NameValuePair _replyTo;

    /** name of field for timestamp setting */
	private static final String STR_TIMESTAMP = MessagingConstants.get("timestamp");
	
	private NameValuePair _timestamp;

    /** name of field for expiration setting */
	private static final String STR_EXPIRATION = MessagingConstants.get("expiration");
	
	private NameValuePair _expiration;
	
    /** name of field for correlation id */
	private static final String STR_CORRELATION_ID = MessagingConstants.get("correlation.id");

	private NameValuePair _correlationId;

    /** name of field for priority */
	private static final String STR_PRIORITY = MessagingConstants.get("priority");

	private NameValuePair _priority;

    /** name of field for delivery mode */
	private static final String STR_DELIVERY_MODE = MessagingConstants.get("delivery.mode");
	
	private NameValuePair _deliveryMode; 

	/**
	 * Localized caption passed to init by both constructors.
	 */
	private static final String STR_LABEL = MessagingConstants.get("java.messaging.service");
	
    private boolean _isEnabled = false; 
    
    public static List<String>  getSearchFieldNames()
    {
        // The labels are listed in the same order in which getSearchFields visits the pairs.
        return Arrays.asList(new String[] { STR_DESTINATION, STR_REPLY_TO, STR_TIMESTAMP, STR_EXPIRATION,
                	STR_CORRELATION_ID, STR_PRIORITY, STR_DELIVERY_MODE });
    }
    @Override
    public List<SearchField>  getSearchFields()
    {
    	// Collects each pair's search fields into a new list, in field order, so every call
    	// returns a fresh list holding the fields of all seven pairs.
    	List<SearchField> list = new ArrayList<SearchField>();
	    list.addAll(_destination.getSearchFields());
	    list.addAll(_replyTo.getSearchFields());
	    list.addAll(_timestamp.getSearchFields());
	    list.addAll(_expiration.getSearchFields());
	    list.addAll(_correlationId.getSearchFields());
	    list.addAll(_priority.getSearchFields());
	    list.addAll(_deliveryMode.getSearchFields());
        return list;
    }
    /**
	 * version constant for the serialization of this class
	 */
	private static final int VERSION = 1;
}
