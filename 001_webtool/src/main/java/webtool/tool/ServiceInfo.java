package webtool.tool;

import com.ellelia.service.catalog.IService;
import com.ellelia.service.catalog.IServiceCatalog;
import com.ellelia.service.catalog.IServiceDescriptor;
import com.ellelia.service.catalog.IServiceVersion;
import com.ellelia.service.catalog.ServiceCatalogProvider;
import com.ellelia.service.catalog.impl.EmptyServiceDescriptor;
import com.ellelia.service.catalog.impl.StandardServiceDescriptor;
import com.ellelia.util.ParasoftExternalizableUtil;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Iterator;

/**
 * <code>ServiceInfo</code> is a container of information describing a service.
 */
public class ServiceInfo {

    /**
     * Version for serialization.
     */
    private static final int VERSION = 2;

    /**
     * Former class name, mapped to this class when reading serialized data.
     */
    private static final String NL_WEBTOOL_SOAP_SERVICEINFO = "webtool.soap.ServiceInfo"; //$NON-NLS-1$

	/**
	 * The service descriptor.
	 */
	private IServiceDescriptor serviceDescriptor;

    /**
     * The name of the service.
     */
    private String serviceName;

	/**
	 * The name of the version of the service descriptor.
	 */
	private String versionName;

	/**
	 * Constructs a <code>ServiceInfo</code> with empty settings.
	 */
	public ServiceInfo() {
		this((String) null);
	}

	/**
	 * Constructs a <code>ServiceInfo</code> with the given settings.
	 * @param serviceDescriptorLocation the location of the service descriptor document; a <code>null</code> value means there is no service descriptor location
	 */
	public ServiceInfo(String serviceDescriptorLocation) {
		// A null location becomes an EmptyServiceDescriptor, so this path never leaves
		// serviceDescriptor null. The cast gives both branches the common IServiceDescriptor type.
		this(serviceDescriptorLocation != null ? new StandardServiceDescriptor(serviceDescriptorLocation)
											   : (IServiceDescriptor)new EmptyServiceDescriptor());
	}

	/**
	 * Constructs a <code>ServiceInfo</code> with the given settings.
	 * @param serviceDescriptor the service descriptor document representing the location of the service
	 */
	public ServiceInfo(IServiceDescriptor serviceDescriptor) {
		this.serviceDescriptor = serviceDescriptor;
		// The names come from the catalog. If no catalog version has a descriptor equal to this
		// one, both names stay null.
		this.setServiceNameAndVersion();
	}

	/**
	 * Returns the service descriptor document specifying the location of this service.
	 * @return can be <code>null</code> if there is no descriptor
	 */
	public IServiceDescriptor getServiceDescriptor() {
		return serviceDescriptor;
	}

    /**
     * Returns the name of the service.
     * @return the name of the service
     */
    public String getServiceName() {
        return serviceName;
    }

	/**
	 * Returns the name of the version descriptor document.
	 * @return the name of the version of the descriptor document
	 */
	public String getVersionName() {
		return versionName;
	}

    /**
     * Sets the service name and the version name of this ServiceInfo based on the service descriptor.
     */
    private void setServiceNameAndVersion() {
        if (serviceDescriptor != null) {
            // Get the service catalog (a collection of services)
            IServiceCatalog catalog = ServiceCatalogProvider.getServiceCatalog();
            // For each service in the catalog
            boolean set = false;
            // The !set test stops both loops at the first match. When several services or versions
            // share an equal descriptor, the first one in catalog order wins.
            for (Iterator<IService> iter = catalog.getServices().iterator(); !set && iter.hasNext();) {
                IService service = (IService) iter.next();
                // For each version of the service
                for (Iterator<IServiceVersion> iter2 = service.getVersions().iterator(); !set && iter2.hasNext();) {
                    IServiceVersion version = (IServiceVersion) iter2.next();
                    // If we found the version that matches our current serviceDescriptor
                    if (serviceDescriptor.equals(version.getDescriptor())) {
                        // Set the names
                        serviceName = service.getName();
                        versionName = version.getName();
                        set = true;
                    }
                }
            }
        }
    }

	/**
	 * Method used by Serializable.
	 * @param in stream to read from
	 * @throws IOException thrown if problems reading from stream happen
	 * @throws ClassNotFoundException thrown if problems reading from stream happen
	 */
	public void readExternal( final SerializationInput in ) throws IOException, ClassNotFoundException {
        final byte version = in.readByteVersion();
		if (version < 1 || version > VERSION) {
			throw new UnsupportedVersion(version);
		}
		switch (version) {
		case 1:
			break;
		case 2:
			// The version 2 layout is descriptor, then serviceName, then versionName. This order
			// must stay the same as in writeExternal.
			this.serviceDescriptor = (IServiceDescriptor) ParasoftExternalizableUtil.readFrom(in);
			break;
		default:
			throw new UnsupportedVersion(version);
		}
        // before version 2 serviceInfo contained just descriptor location (String),
        // catch up service descriptor
        if (version < 2) {
            // A version 1 stream holds the descriptor location string here, after the version byte
            // and before the names.
            String serviceDescriptorLocation = in.readUTF("serviceDescriptorLocation"); //$NON-NLS-1$
            this.serviceDescriptor = new StandardServiceDescriptor(serviceDescriptorLocation);
        }
        // The names are taken from the stream as written and are not looked up again in the
        // catalog. They can differ from what the current catalog would give.
        this.serviceName = in.readUTF("serviceName"); //$NON-NLS-1$
        this.versionName = in.readUTF("versionName"); //$NON-NLS-1$
	}

	/**
	 * Method used by Serializable.
	 * @param out stream to write to
	 * @throws IOException thrown if problems writing to stream happen
	 */
	public void writeExternal( final SerializationOutput out ) throws IOException {
        // This always writes VERSION, so the data always has the version 2 layout. This is the
        // inner version; the wrapper version written by writeOn is separate.
        out.writeByteVersion(VERSION);
        ParasoftExternalizableUtil.writeOn(out, this.serviceDescriptor);
        out.writeUTF(this.serviceName, "serviceName"); //$NON-NLS-1$
        out.writeUTF(this.versionName, "versionName"); //$NON-NLS-1$
	}

	/**
     * Reads a <code>ServiceInfo</code> from the
     * <code>SerializationInput</code> in. This call to
     * {@link #readFrom(SerializationInput)} assumes that the
     * class of the object that was written was at this exact version
     * when it was written.
     *
     * @param in The SerializationInput to read from.
     *
	 * @throws IOException If problems reading from stream happen.
	 * @throws ClassNotFoundException If problems reading from stream happen.
	 */
	public static ServiceInfo readFrom( final SerializationInput in ) throws IOException, ClassNotFoundException {
		in.startClass();

        final int version = in.readByteVersion();

		// This stream should never contain different versions...
		if ( ( version != 1 ) ) {
			throw new UnsupportedVersion( version);
		}

		String cname = in.readClassName();
		ServiceInfo serviceInfo;

        // Recover from class renaming...
        if (NL_WEBTOOL_SOAP_SERVICEINFO.equals( cname)) {
            cname = ServiceInfo.class.getName();
        }

		try {
			// The named class needs an accessible no-arg constructor. A ClassNotFoundException
			// from forName is passed to the caller.
			serviceInfo = (ServiceInfo)Class.forName(cname).newInstance();
		}
		catch( InstantiationException e ) {
			throw new IOException( e);
		}
		catch( IllegalAccessException e ) {
			throw new IOException( e);
		}

		serviceInfo.readExternal( in );
		in.endClass();

		return serviceInfo;
	}

	/**
	 * Writes this <code>ServiceInfo</code> to the <code>SerializationOutput</code> out.
	 *
     * @param out The SerializationOutput to write to.
     *
	 * @throws IOException if problems writing to stream happen.
	 */
	public final void writeOn( final SerializationOutput out ) throws IOException {
		out.startClass( this);

		// This wrapper version must stay 1 to match the check in readFrom.
		out.writeByteVersion( 1);
		out.writeClassName();
		this.writeExternal( out );

		out.endClass();
	}

}
