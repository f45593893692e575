/*
 * Configures a custom transport extension and adds one boolean keep-alive setting, false by
 * default, shown in a connection management group after the inherited GUI entries. The setting and
 * its wrapping group are rebuilt together whenever the setting is read from a stream. They are
 * shared by reference when initializing from another instance of this class. Serialization writes
 * a version byte, the inherited fields and then the setting, and reading follows the same order.
 */
package com.ellelia.extension;

import com.ellelia.api.internal.IInternalCustomConfiguration;
import com.ellelia.api.transport.ICustomTransport;
import com.ellelia.api.transport.ICustomTransportConfiguration;
import com.ellelia.gui.AbstractApplyableConfiguration;
import com.ellelia.gui.ApplyableBooleanConfiguration;
import com.ellelia.gui.ApplyableConfiguration;
import com.ellelia.gui.ApplyableConfigurationGroup;
import com.ellelia.gui.GuiConstants;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class CustomTransportConfigurationImpl extends AbstractCustomConfiguration
		implements ICustomTransportConfiguration {
	private final static int VERSION = 1;

	private ApplyableBooleanConfiguration keepAlive = new ApplyableBooleanConfiguration(false);
	/**
	 * Built from keepAlive, which is declared and initialized just above; the group holds that
	 * same setting object.
	 */
	private List<ApplyableConfiguration> additionalFields = getAdditionalFields(keepAlive);

	@Override
	public List<ApplyableConfiguration> getApplyableConfigurations() {
		List<ApplyableConfiguration> ret = super.getApplyableConfigurations();
		// The connection management group is appended after the inherited entries.
		ret.addAll(additionalFields);
		return ret;
	}

	@Override
	public void initialize(IInternalCustomConfiguration saved) {
		super.initialize(saved);
		if (saved instanceof CustomTransportConfigurationImpl) {
			CustomTransportConfigurationImpl savedTransport = (CustomTransportConfigurationImpl) saved;
			// Both references come from the saved object, so the group keeps wrapping the
			// keepAlive it reports; other configuration types leave the defaults in place.
			additionalFields = savedTransport.additionalFields;
			keepAlive = savedTransport.keepAlive;
		}
	}

	@Override
	public boolean isConnectionKeepAlive() {
		return keepAlive.getValue();
	}

	@Override
	protected final void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
		int version = in.readByteVersion();
		if (version > VERSION || version < 1) 
			throw new UnsupportedVersion(version);
		super.readExternal(in);
		switch (version) {
		case 1:
			keepAlive = (ApplyableBooleanConfiguration) AbstractApplyableConfiguration
					.readFrom(in, this.getParentBranch());
			// The group is rebuilt so it wraps the newly read setting rather than the one created
			// at construction.
			additionalFields = getAdditionalFields(keepAlive);
			break;

		default:
			throw new UnsupportedVersion(version);
		}
	}

	@Override
	protected final void writeExternal(SerializationOutput out) throws IOException {
		out.writeByteVersion(VERSION);
		super.writeExternal(out);
		// Written after the inherited fields to mirror readExternal.
		keepAlive.writeOn(out);
	}

	// //////////////////// Extension type-specific information ///////////////////////////////

	@Override
	protected String getExtensionInterfaceName() {
		return ICustomTransport.class.getName();
	}

	private List<ApplyableConfiguration> getAdditionalFields(ApplyableBooleanConfiguration keepAlive) {
		List<ApplyableConfiguration> additionalFields = new LinkedList<ApplyableConfiguration>();

		List<ApplyableConfiguration> connectionManagement = new LinkedList<ApplyableConfiguration>();

		// A null argument gets a fresh false-valued setting for the group; the caller's field is
		// not updated.
		if (keepAlive == null) {
			keepAlive = new ApplyableBooleanConfiguration(false);
		}

		keepAlive.setFirstDescription(GuiConstants.get("keep.connection.alive"));
		keepAlive.setSecondDescription(GuiConstants.get("close.connection"));
		connectionManagement.add(keepAlive);

		ApplyableConfigurationGroup section = new ApplyableConfigurationGroup(connectionManagement,
				GuiConstants.get("connection.management"));
		additionalFields.add(section);

		return additionalFields;
	}
}
