/*
 * Holds the settings for reaching a JMS provider through JNDI: a connection factory, an initial
 * context factory, a provider URL, extra initial context properties, authentication and a
 * keep-alive flag. The three named settings are NameValuePair objects that start with a label and
 * a default value. readFrom reads a class header, creates the class named in the stream, sets its
 * parent and lets readExternal fill the fields. writeOn writes the matching header and
 * writeExternal writes the newest body layout. Readiness, data-source column use and search fields
 * are built by combining the answers of the parts.
 */
package webtool.messaging;

import com.ellelia.gui.BranchControlFactory;
import com.ellelia.util.Branch;
import com.ellelia.util.NamedObject;
import com.ellelia.util.ReadyProvider;
import com.ellelia.util.SearchField;
import com.ellelia.util.Searchable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.awt.Component;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import webtool.app.WebtoolConstants;
import webtool.data.NameValuePair;
import webtool.security.Authentication;

public class JMSConnectionProperties implements ReadyProvider, Branch, BranchControlFactory, Searchable {
    /**
     * Newest body version: readExternal accepts 1 to this value, and writeExternal always writes
     * it. The header version written by writeOn is a separate number.
     */
    private static final int VERSION = 4;
    private static final String STR_CONNECTION_FACTORY = WebtoolConstants.get("connection.factory");
    private static final String STR_INITIAL_CONTEXT = WebtoolConstants.get("initial.context");
    private static final String STR_PROVIDER_URL = WebtoolConstants.get("provider.url");
    private static final String NL_NEW_CLASS_NAME = "webtool.messaging.JMSConnectionProperties";
    private static final String NL_FILE_C_JNDI = "file:/C:/JNDI-Directory";
    private static final String NL_COM_SUN_JNDI = "com.sun.jndi.fscontext.RefFSContextFactory";
    private static final String NL_MQ_JMS_MANAGER = "MQ_JMS_MANAGER";
    /**
     * Not written by writeExternal. readFrom restores it from its argument, and the no-argument
     * constructor leaves it null.
     */
    private transient Branch parent;
    private Authentication authentication = new Authentication();
    private NameValuePair jmsFactory = new NameValuePair(STR_CONNECTION_FACTORY, NL_MQ_JMS_MANAGER);
    private NameValuePair jndiFactory = new NameValuePair(STR_INITIAL_CONTEXT, NL_COM_SUN_JNDI);
    private NameValuePair providerURL = new NameValuePair(STR_PROVIDER_URL, NL_FILE_C_JNDI);
    private Vector<NameValuePair> initialContextProps = new Vector<NameValuePair>();
    private boolean keepAliveConnection = false;
    
    public JMSConnectionProperties() {
    }
    
    /**
     * The strings replace only the values of the default pairs, so their labels are kept. A null
     * auth becomes a fresh Authentication through setAuthentication.
     */
    public JMSConnectionProperties(Authentication auth, String jmsFactory, String jndiFactory, String providerURL, Branch parentBranch) {
        setAuthentication(auth);
        this.jmsFactory.setValue(jmsFactory);
        this.jndiFactory.setValue(jndiFactory);
        this.providerURL.setValue(providerURL);
        parent = parentBranch;
    }
    
    public boolean getKeepAliveConnection() {
        return keepAliveConnection;
    }
    
    public void setKeepAliveConnection(boolean bool) {
        keepAliveConnection = bool;
    }
    
    public Authentication getAuthentication() {
        return authentication;
    }
    
    /**
     * Replacing null with a fresh Authentication lets isUsingDataSource, writeExternal and
     * getSearchFields call authentication without a null check.
     */
    public void setAuthentication(Authentication auth) {
        authentication = auth;
        if (authentication == null) {
            authentication = new Authentication();
        }
    }
    
    public NameValuePair getJMSFactory() {
        return jmsFactory;
    }
    
    /**
     * Changes the value inside the current pair, so a pair obtained earlier from getJMSFactory
     * sees the change. setJMSFactory instead swaps the whole pair and ignores null.
     */
    public void setJMSFactoryStr(String fac) {
        jmsFactory.setValue(fac);
    }
    
    public void setJMSFactory(NameValuePair pair) {
        if (pair != null) {
            jmsFactory = pair;
        }
    }
    
    public NameValuePair getJNDIFactory() {
        return jndiFactory;
    }
    
    public void setJNDIFactoryStr(String fac) {
        jndiFactory.setValue(fac);
    }
    
    public void setJNDIFactory(NameValuePair pair) {
        if (pair != null) {
            jndiFactory = pair;
        }
    }
    
    public NameValuePair getProviderURL() {
        return providerURL;
    }
    
    /**
     * Returns the stored vector itself, so changes made by the caller change this object's state.
     */
    public Vector<NameValuePair> getInitialContextProperties() {
        return initialContextProps;
    }
    
    public void setInitialContextProperties(Vector<NameValuePair> jndiInitialContextProperties) {
        initialContextProps = jndiInitialContextProperties;
    }
    
    public void setProviderURLStr(String url) {
        providerURL.setValue(url);
    }
    
    public void setProviderURL(NameValuePair pair) {
        if (pair != null) {
            providerURL = pair;
        }
    }

    /**
     * True as soon as any of the four parts reports that it uses a column from the set. The
     * initial context properties are not consulted.
     */
    public boolean isUsingDataSource(Set<String> columns) {
        if (authentication.isUsingDataSource(columns) ||
            providerURL.isUsingDataSource(columns) ||
            jndiFactory.isUsingDataSource(columns) ||
            jmsFactory.isUsingDataSource(columns)) {
            return true;
        }
        return false;
    }
    
	//
	// ReadyProvider
	//
    public boolean isReady() {
        // Only the three pairs decide readiness; authentication is not checked.
        if (providerURL.isReady() &&
            jndiFactory.isReady() &&
            jmsFactory.isReady()) {
            return true;
        }
        return false;
    }
    
	public static JMSConnectionProperties readFrom(SerializationInput in, Branch parent) throws IOException, ClassNotFoundException {
        in.startClass();
        // Only header versions 1 and 2 are read; any other version throws UnsupportedVersion.
        int classVersion = in.readIntVersion();
        if (classVersion == 1 || classVersion == 2) {
            String name = in.readClassName();
            // The class name is read in both versions, but for version 1 it is replaced by this
            // class's name.
            if (classVersion == 1) { name = NL_NEW_CLASS_NAME; }
            JMSConnectionProperties jmsConnectionProperties;
            try {
                // The class is loaded without being initialized, and a name that is not this class
                // or a subclass of it fails with IOException before any instance is made.
                Class jmsConnectionPropertiesClass = Class.forName(name, false, JMSConnectionProperties.class.getClassLoader());
                if (!JMSConnectionProperties.class.isAssignableFrom(jmsConnectionPropertiesClass)) {
                    throw new IOException("Not a JMSConnectionProperties class: " + name);
                }
                // Needs an accessible no-argument constructor. Instantiation and access errors are
                // rethrown as IOException carrying only the message.
                jmsConnectionProperties = (JMSConnectionProperties)jmsConnectionPropertiesClass.newInstance();
            } catch (InstantiationException e) {
                throw new IOException(e.getMessage());
            } catch (IllegalAccessException e) {
                throw new IOException(e.getMessage());
            }
            // The parent is set before readExternal runs, so the object already has it while its
            // body is read.
            jmsConnectionProperties.parent = parent;
            jmsConnectionProperties.readExternal(in);
            in.endClass();
            return jmsConnectionProperties;
        }
        throw new UnsupportedVersion(classVersion);
	}

	protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
		int version = in.readByteVersion();
		if(version <= VERSION && version >= 1) {
			switch (version) {
				// Version 1 stores plain strings into the default pairs and reads authentication
				// first, unlike later versions.
				case 1:
					authentication = Authentication.readFrom(in);
					setJMSFactoryStr(in.readUTF("jmsFactory"));
					setJNDIFactoryStr(in.readUTF("jndiFactory"));
					setProviderURLStr(in.readUTF("providerURL"));
					break;
                // The cases fall through on purpose. Version 4 reads the flag, then the list as in
                // version 3, then the pairs as in version 2. For example, a version 3 stream reads
                // a size, that many pairs, then three pairs and authentication, and the flag keeps
                // its current value. A version 2 stream leaves the list untouched.
                case 4:
                    keepAliveConnection = in.readBoolean("keepAliveConnection");
                case 3:
                    int size = in.readInt("initialContextPropsSize");
                    // A size of zero gives an empty vector, and the loop reads nothing.
                    initialContextProps = new Vector<NameValuePair>(size);
                    for (int i = 0; i < size; i++) {
                        NameValuePair pair = NameValuePair.readFrom(in, this);
                        initialContextProps.add(pair);
                    }
				case 2:
					jmsFactory = NameValuePair.readFrom(in, this);
					jndiFactory = NameValuePair.readFrom(in, this);
					providerURL = NameValuePair.readFrom(in, this);
					authentication = Authentication.readFrom(in);
					break;
				default:
				throw new UnsupportedVersion(version);
			}
		} else throw new UnsupportedVersion(version);
	}

	/**
	 * The header carries version 2 and the class name, so readFrom can recreate a subclass; the
	 * body follows from writeExternal.
	 */
	public void writeOn(SerializationOutput out) throws IOException {
		out.startClass(this);
		out.writeIntVersion(2);
		out.writeClassName();
		writeExternal(out);
		out.endClass();
	}

	protected void writeExternal(SerializationOutput out) throws IOException {
		// The field order must match case 4 of readExternal: flag, count, list entries, the three
		// pairs, then authentication. A change here needs a matching case there and a new VERSION.
		out.writeByteVersion(VERSION);
        out.writeBoolean(keepAliveConnection, "keepAliveConnection");
        out.writeInt(initialContextProps.size(), "initialContextPropsSize");
        Iterator<NameValuePair> itr = initialContextProps.iterator();
        while (itr.hasNext()) {
            NameValuePair pair = itr.next();
            pair.writeOn(out);
        }
		jmsFactory.writeOn(out);
		jndiFactory.writeOn(out);
		providerURL.writeOn(out);
		authentication.writeOn(out);
	}

	//
	// Branch
	//
	/**
	 * Returns the branch's parent if it has one
	 *
	 * @return the branch's parent
	 */
	public Branch getParentBranch() {
		return parent;
	}

	//
	// BranchControlFactory
	//
	/**
	 * Creates the control to edit this JMSConnectionProperties.
	 *
	 * @return the edit control
	 */
	public Component createControl(Branch parentBranch) {
		return new JMSConnectionPropertiesControl(this, parentBranch);
	}

	public String getJMSConnectionPropertyObjectName() {
            String ret = "";
            // Gives the empty string when the parent is null or not a NamedObject, because
            // instanceof is false for null.
            if (parent instanceof NamedObject) {
		ret = ((NamedObject)parent).getName();
            }
            return ret;
	}

    public static List<String> getSearchFieldNames() {
        // Lists the three pair labels first, followed by the authentication field names.
        List<String> names = new ArrayList<String>(Arrays.asList(new String[] {STR_CONNECTION_FACTORY, STR_INITIAL_CONTEXT, STR_PROVIDER_URL}));
        names.addAll(Authentication.getSearchFieldNames());
        return names;
    }

    public List<SearchField> getSearchFields() {
        // Fields come in this order: JMS factory, JNDI factory, provider URL, authentication. The
        // initial context properties add no fields.
        List<SearchField> fields = new ArrayList<SearchField>();
        fields.addAll(jmsFactory.getSearchFields());
        fields.addAll(jndiFactory.getSearchFields());
        fields.addAll(providerURL.getSearchFields());
        fields.addAll(authentication.getSearchFields());
        return fields;
    }

}
