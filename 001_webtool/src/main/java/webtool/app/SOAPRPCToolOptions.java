/*
 * Holds the SOAP RPC tool's client preferences (timeout, SOAP version, attachment format,
 * transport, encoding, request-header constraint and cookie reset) as default-or-custom objects
 * tied to a parent branch. It serves them to callers through the SOAPClientPreferenceProvider
 * getters and through a lookup by class. writeOn and readFrom store and rebuild the whole set in a
 * versioned stream. readExternal also upgrades streams from older versions by reading what they
 * hold and giving each missing setting the constructor's object, set to use its default.
 */
package webtool.app;

import com.ellelia.preferences.AttachmentPreferenceProvider;
import com.ellelia.preferences.ConstrainPreferenceProvider;
import com.ellelia.preferences.EncodingPreferenceProvider;
import com.ellelia.preferences.SOAPClientPreferenceProvider;
import com.ellelia.preferences.SoapVersionPreferenceProvider;
import com.ellelia.preferences.TimeoutPreferenceProvider;
import com.ellelia.preferences.TransportPreferenceProvider;
import com.ellelia.util.Branch;
import com.ellelia.util.BranchUtil;
import com.ellelia.util.DefaultCustomObject;
import com.ellelia.util.DefaultCustomObjectOwner;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

import webtool.tool.DefaultCustomAttachment;
import webtool.tool.DefaultCustomConstrain;
import webtool.tool.DefaultCustomEncoding;
import webtool.tool.DefaultCustomSoapVersion;
import webtool.tool.DefaultCustomTimeout;
import webtool.tool.DefaultCustomTransport;
import webtool.tool.DefaultResetExistingCookies;
import webtool.tool.RequestHeaderConstrainProviderImpl;
import webtool.tool.ResetExistingCookiesPreferenceProviderImpl;

/**
 * Includes options settings for the SOAP RPC tool dialog
 */
public class SOAPRPCToolOptions implements SOAPConstantsInterface, RelocatableBranch, SOAPClientPreferenceProvider
    {
    /**
     * Body version that writeExternal writes. readExternal accepts any version from 1 up to this
     * value, so a new stored field needs this raised and a matching new case.
     */
    private static final int VERSION = 5;
    
    protected DefaultCustomTimeout timeout;
    protected DefaultCustomSoapVersion	soapVersion;
    protected DefaultCustomAttachment attachmentFormat;
    protected DefaultCustomTransport transport;
    protected DefaultCustomEncoding encoding;
    protected DefaultCustomConstrain constrain;
    protected RequestHeaderConstrainProviderImpl constrainProvider;
    protected DefaultResetExistingCookies resetExistingCookies;
    protected ResetExistingCookiesPreferenceProviderImpl resetExistingCookiesProvider;
    
    /**
     * The stream does not hold this branch. readFrom sets it from its argument before readExternal
     * runs, because every nested readFrom and setParentBranch call there uses it.
     */
    private transient Branch parentBranch;

    public SOAPRPCToolOptions()
	{
	this(null);
	}

    public SOAPRPCToolOptions(Branch branch)
	{
	this(branch, false);
	}

    /**
     * Each setting is built with the same default flag and branch. A provider is created before
     * the object that uses it, so setProvider never receives null. The no-argument constructor
     * runs this path with a null branch and false.
     */
    public SOAPRPCToolOptions(Branch branch, boolean initUseDefault)
	{
        parentBranch = branch;
	timeout=new DefaultCustomTimeout(initUseDefault, branch);
        soapVersion = new DefaultCustomSoapVersion(initUseDefault, branch);
	attachmentFormat = new DefaultCustomAttachment(initUseDefault, branch);
	transport = new DefaultCustomTransport(initUseDefault, branch);
	encoding = new DefaultCustomEncoding(initUseDefault, branch);
	constrainProvider = new RequestHeaderConstrainProviderImpl(branch);
	constrain = new DefaultCustomConstrain(initUseDefault, branch);
	constrain.setProvider(constrainProvider);
	resetExistingCookiesProvider = new ResetExistingCookiesPreferenceProviderImpl(branch);
	resetExistingCookies =  new DefaultResetExistingCookies(initUseDefault, branch);
	resetExistingCookies.setProvider(resetExistingCookiesProvider);
	}

    public Branch getParentBranch()
	{
	return parentBranch;
	}

    public void setParentBranch(Branch branch)
	{
	parentBranch = branch;
	}

    /**
     * Each provider getter returns the matching custom object itself, so callers read whatever
     * that object currently resolves to, not a copy.
     */
    public AttachmentPreferenceProvider getAttachmentPreferenceProvider()
	{
	return getDefaultCustomAttachment();
	}

    public EncodingPreferenceProvider getEncodingPreferenceProvider()
	{
	return getDefaultCustomEncoding();
	}

    public SoapVersionPreferenceProvider getSoapVersionPreferenceProvider()
	{
	return getDefaultCustomSoapVersion();
	}

    public TimeoutPreferenceProvider getTimeoutPreferenceProvider()
	{
	return getDefaultCustomTimeout();
	}

    public TransportPreferenceProvider getTransportPreferenceProvider() {
        return getDefaultCustomTransport();
    }

    public ConstrainPreferenceProvider getConstrainPreferenceProvider() {
    	return getDefaultCustomConstrain();
    }

    /*Implements SOAPClientPreferenceProvider */
    public void setTimeout(long time)
	{
	// The value goes to the custom timeout object, so it takes effect wherever that object is
	// shared.
	timeout.setValue(time);
	}

    /*Implements SOAPClientPreferenceProvider */
    public long getTimeout()
	{
	return timeout.getValue();
	}

    public DefaultCustomObject getDefaultCustomObject(Class theClass)
	{
	// The match uses Class.equals, not isAssignableFrom. A subclass's Class or any other class
	// therefore gives null, and the two provider objects cannot be reached this way.
	DefaultCustomObject ret=null;
	if(DefaultCustomTimeout.class.equals(theClass)) ret=timeout;
	else if(DefaultCustomSoapVersion.class.equals(theClass)) ret=soapVersion;
	else if(DefaultCustomAttachment.class.equals(theClass)) ret=attachmentFormat;
	else if(DefaultCustomTransport.class.equals(theClass)) ret=transport;
      else if(DefaultCustomEncoding.class.equals(theClass)) ret=encoding;
      else if(DefaultCustomConstrain.class.equals(theClass)) ret=constrain;
      else if(DefaultResetExistingCookies.class.equals(theClass)) ret=resetExistingCookies;
	return ret;
	}

    public DefaultCustomTimeout getDefaultCustomTimeout()
	{
	return timeout;
	}

    public DefaultCustomConstrain getDefaultCustomConstrain()
	{
	return constrain;
	}

     public DefaultResetExistingCookies getDefaultResetExistingCookies()
        {
        return resetExistingCookies;
        }

    public void setTransport(int transportType)
	{
	transport.setValue(transportType);
	}

    /*Implements SOAPClientPreferenceProvider */
    public int getTransport()
	{
	return transport.getValue();
	}

    public DefaultCustomTransport getDefaultCustomTransport()
	{
	return transport;
	}

    public void setAttachmentFormat(int format)
	{
	attachmentFormat.setValue(format);
	}

    public int getAttachmentFormat()
	{
	return attachmentFormat.getValue();
	}
    
    public DefaultCustomAttachment getDefaultCustomAttachment()
	{
	return attachmentFormat;
	}

    public void setSoapVersion(int version)
	{
	soapVersion.setValue(version);
	}
    
    public int getSoapVersion()
	{
	return soapVersion.getValue();
	}
    
    public DefaultCustomSoapVersion getDefaultCustomSoapVersion()
	{
	return soapVersion;
	}

    public DefaultCustomEncoding getDefaultCustomEncoding()
      {
      return encoding;
      }

    public DefaultCustomObjectOwner getOwner()
        {
        // Searches from the parent branch for an owner of the custom objects. The cast assumes
        // BranchUtil returns an object of the requested type.
        return (DefaultCustomObjectOwner)BranchUtil.getBranch(parentBranch,
                                                              DefaultCustomObjectOwner.class);
        }

    public static SOAPRPCToolOptions readFrom(SerializationInput in, Branch branch)
	throws IOException, ClassNotFoundException
	{
	in.startClass();
	// The outer header has its own version, which must be 1. It is separate from the body's byte
	// version checked in readExternal.
	int tver=in.readIntVersion();
	if(tver!=1) throw new UnsupportedVersion(tver);
	String name=in.readClassName();
	SOAPRPCToolOptions soapRPCToolOptions;
	try
	    {
	    // The stored class name is loaded by reflection, so a subclass written by writeOn comes
	    // back as that subclass. newInstance needs an accessible no-argument constructor, which
	    // builds every setting with a null branch before readExternal replaces or repairs them. An
	    // unknown class throws ClassNotFoundException to the caller. The other two reflection
	    // failures become an IOException that keeps only the message.
	    Class soapRPCToolOptionsClass=Class.forName(name);
	    soapRPCToolOptions=(SOAPRPCToolOptions)(soapRPCToolOptionsClass.newInstance());
	    } 
	catch(InstantiationException e)
	    {
	    throw new IOException(e.getMessage());
	    } 
	catch(IllegalAccessException e)
	    {
	    throw new IOException(e.getMessage());
	    }
	// This must be set before readExternal, which passes the branch into every nested read.
	soapRPCToolOptions.parentBranch=branch;
	soapRPCToolOptions.readExternal(in);
	in.endClass();
	return soapRPCToolOptions;
	}

    protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
        byte	version;

        version = in.readByteVersion();

        // Example: a body version of 0 or 6 throws UnsupportedVersion before anything else is
        // read.
        if ( version < 1 || version > VERSION ) {
            throw new UnsupportedVersion( version );
        }

        // Cases fall through on purpose: each reads the fields its version added, then the older
        // ones, matching the newest-first order of writeExternal. Example: version 3 reads
        // encoding, then the four version-2 objects, then only the version<4 and version<5
        // fixups below.
        switch (version) {
        case 5:
          resetExistingCookiesProvider = ResetExistingCookiesPreferenceProviderImpl.readFrom(in, parentBranch);
          resetExistingCookies = (DefaultResetExistingCookies)DefaultResetExistingCookies.readFrom(in, parentBranch);
          resetExistingCookies.setProvider(resetExistingCookiesProvider);
        case 4:
          constrainProvider = RequestHeaderConstrainProviderImpl.readFrom(in, parentBranch);
          constrain = (DefaultCustomConstrain)DefaultCustomObject.readFrom(in, parentBranch);
          constrain.setProvider(constrainProvider);
        case 3:
          encoding = (DefaultCustomEncoding)DefaultCustomObject.readFrom(in, parentBranch);
        case 2:
          timeout=(DefaultCustomTimeout)DefaultCustomObject.readFrom(in, parentBranch);
          soapVersion = (DefaultCustomSoapVersion)DefaultCustomObject.readFrom(in, parentBranch);
          attachmentFormat = (DefaultCustomAttachment)DefaultCustomObject.readFrom(in, parentBranch);
          transport = (DefaultCustomTransport)DefaultCustomObject.readFrom(in, parentBranch);
        case 1:
            if(version<2)
              {
              // Version 1 streams stored plain values under these keys, not whole objects. They go
              // into the objects the no-argument constructor made, in this order: timeout,
              // transport, attachment format, SOAP version. Example: a version 1 stream skips
              // cases 5 to 2 entirely and then runs all four upgrade blocks.
              timeout.setValue(in.readLong("timeout"));
              transport.setValue(in.readInt("transport"));
              attachmentFormat.setValue(in.readInt("attachmentFormat"));
              soapVersion.setValue(in.readInt("soapVersion"));
              }
            if(version<3)
              {
              // For versions 1 and 2, all five of these objects get the branch. Encoding did not
              // exist before version 3, so it keeps the constructor object and is set to use the
              // default.
              timeout.setParentBranch(parentBranch);
              transport.setParentBranch(parentBranch);
              attachmentFormat.setParentBranch(parentBranch);
              soapVersion.setParentBranch(parentBranch);
              encoding.setParentBranch(parentBranch);
              encoding.setUseDefault(true);
              }
            if(version<4)
              {
              // Before version 4, the constraint was not stored. It keeps the constructor object,
              // already linked to constrainProvider, and is set to use the default.
              constrain.setParentBranch(parentBranch);
              constrain.setUseDefault(true);              
              }            
            // Before version 5, reset-cookies was not stored. It keeps the constructor's object,
            // which already has its provider.
            if(version<5)
              {
              resetExistingCookies.setParentBranch(parentBranch);
              resetExistingCookies.setUseDefault(true);
              }
          // Only case 1 ends with break, so every accepted version finishes here after running the
          // upgrade checks that apply to it.
          break;
        }
    }

    public void writeOn(SerializationOutput out) throws IOException
	{
	// Mirrors readFrom: start marker, header version 1, class name, body, end marker. readFrom
	// rejects any other header version.
	out.startClass(this);
	out.writeIntVersion(1);
	out.writeClassName();
	writeExternal(out);
	out.endClass();
	}

    protected void writeExternal(SerializationOutput out) throws IOException {
      // The write order is newest field first: cookie provider and flag, constraint provider and
      // constraint, encoding, then the four version-2 objects. This order is exactly what
      // readExternal's fall-through from case 5 downward reads. Any new field must be written
      // first here and read in a new top case.
      out.writeByteVersion(VERSION);
      resetExistingCookiesProvider.writeOn(out);
      resetExistingCookies.writeOn(out);
      constrainProvider.writeOn(out);
      constrain.writeOn(out);
      encoding.writeOn(out);
	timeout.writeOn(out);
    	soapVersion.writeOn(out);
    	attachmentFormat.writeOn(out);
	transport.writeOn(out);
	}

}
