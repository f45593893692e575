/*
 * Holds the UDDI registry endpoint and saves it through a versioned format. The location list is
 * not stored here: it is read from and written to the UDDIArrayProvider app feature when one is
 * registered. writeOn writes the class marker, the class name, a version byte and the endpoint
 * string, and readFrom reads them back in the same order.
 */
package webtool.test.wizard;

import com.ellelia.app.App;
import com.ellelia.util.Branch;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

import webtool.gui.LocationProvider;

public class UDDIEndpointProperties implements LocationProvider, RelocatableBranch {

	private static final int VERSION = 1;

	private String registryEndpoint;
	/**
	 * Transient, so it is not saved; readFrom sets it again after creating the object.
	 */
	private transient Branch parentBranch;

	public UDDIEndpointProperties() {
		this(null);
	}
	
	public UDDIEndpointProperties(Branch parent) {
		registryEndpoint = "";
		parentBranch = parent;
	}

	/**
	 * Get the endpoint.
	 * 
	 * @return the endpoint
	 */
	public String getRegistryEndpoint() {
		return registryEndpoint;
	}
	
	/**
	 * Set the endpoint.
	 * 
	 * @param registryEndpoint the endpoint
	 */
	public void setRegistryEndpoint(String registryEndpoint) {
		this.registryEndpoint = registryEndpoint;
	}
	
	public String[] getLocations() {
		// Returns an empty array when no provider is registered. setLocations likewise drops its
		// input in that case.
		String[] endpoints = new String[0];
		UDDIArrayProvider uddiProvider = (UDDIArrayProvider)App.getAppFeature(UDDIArrayProvider.class);
		if (uddiProvider != null) {
			endpoints = uddiProvider.getUDDIArray();
		}
		return endpoints;
	}
	
	public void setLocations(String[] locations) {
		UDDIArrayProvider uddiProvider = (UDDIArrayProvider)App.getAppFeature(UDDIArrayProvider.class);
		if (uddiProvider != null) {
			uddiProvider.setUDDIArray(locations);
		}
	}
	
	public Branch getParentBranch() {
		return parentBranch;
	}
	
	public void setParentBranch(Branch parent) {
		this.parentBranch = parent;
	}
	
	/**
	 * Creates the object from the saved class name through its no-argument constructor. Reflection
	 * failures are turned into an IOException that keeps only the message.
	 */
	public static UDDIEndpointProperties readFrom(SerializationInput sis, Branch parent) throws IOException, ClassNotFoundException {
		sis.startClass();
		
		String className = sis.readClassName();
		try {
			UDDIEndpointProperties o = (UDDIEndpointProperties)Class.forName(className).newInstance();
			o.setParentBranch(parent);
			o.readExternal(sis);
			
			sis.endClass();
			return o;
		} catch (InstantiationException e) {
			throw new IOException(e.getMessage());
		} catch (IllegalAccessException e) {
			throw new IOException(e.getMessage());
		}		
	}

	public void writeOn(SerializationOutput sos) throws IOException {
		sos.startClass(this);
		
		sos.writeClassName();
		writeExternal(sos);
		
		sos.endClass();
	}
	
	protected void readExternal(SerializationInput sis) throws IOException, ClassNotFoundException {
		int v = sis.readByteVersion();
		// Only version 1 is accepted: 0 or 2 raise UnsupportedVersion before any field is read.
		if (v > VERSION || v < VERSION) {
			throw new UnsupportedVersion(v);
		}
		
		switch (v) {
			case 1:
				this.registryEndpoint = sis.readUTF("registryEndpoint");
				break;
			default:
				throw new UnsupportedVersion(v);
		}
	}

	protected void writeExternal(SerializationOutput sos) throws IOException {
		// The field order here must match readExternal.
		sos.writeByteVersion(VERSION);

		sos.writeUTF(registryEndpoint, "registryEndpoint");
	}
}
