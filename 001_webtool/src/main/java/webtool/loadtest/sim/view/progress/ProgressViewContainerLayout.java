/*
 * Names one of five tile arrangements by an int constant and serializes it with a version number.
 * equals and hashCode use only that int, which lets any two instances of the same kind act as one
 * key in the preset tables of ProgressViewContainerConfig.
 */
package webtool.loadtest.sim.view.progress;

import com.ellelia.simulator.util.ExceptionUtil;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

public class ProgressViewContainerLayout implements ParasoftExternalizable {

	private static final int VERSION = 1;

	public static final int SPLIT_SINGLE = 1;
	public static final int SPLIT_HORIZONTAL = 2;
	public static final int SPLIT_VERTICAL = 3;
	public static final int SPLIT_CROSS = 4;
	public static final int SPLIT_3X3 = 5;
	
	/**
	 * This is the value readFrom's no-argument instance holds until readExternal reads the stored
	 * one.
	 */
	protected int layout = SPLIT_CROSS;
	
	public ProgressViewContainerLayout() {
	}

	public ProgressViewContainerLayout(int layout) {
		setLayout(layout);
	}
	
	public int getLayout() {
		return layout;
	}

	/**
	 * Any int is accepted unchecked; values outside 1 to 5 find no preset.
	 */
	public void setLayout(int layout) {
		this.layout = layout;
	}
	
	@Override
	public boolean equals(Object other) {
		boolean equals = false;
		if (other instanceof ProgressViewContainerLayout){
			ProgressViewContainerLayout otherLayout = (ProgressViewContainerLayout) other;
			equals = (this.layout == otherLayout.layout);
		}
		return equals;
	}
	
	/**
	 * Returns the split number itself, consistent with equals; SPLIT_3X3, for example, hashes to
	 * 5.
	 */
	@Override
	public int hashCode() {
		return layout;
	}

	@Override
	public void writeExternal(SerializationOutput out) throws IOException {
		out.writeIntVersion(VERSION);
		out.writeInt(layout, "layout");
	}

	@Override
	public void readExternal(SerializationInput in) throws IOException {
		int v = in.readIntVersion();
		if(v < 1 || v > VERSION)
			throw new UnsupportedVersion(v);
		
		// Version 1 is the only case, and it reads the single int.
		switch (v){
			case 1: 
				layout = in.readInt("layout");
				break;
		}
	}

	/**
	 * Any failure to load, construct or cast the named class is converted to IOException, so only
	 * that exception is declared.
	 */
	public static ProgressViewContainerLayout readFrom(SerializationInput in) throws IOException {
		in.startClass();
		String className = in.readClassName();
		ProgressViewContainerLayout viewConfig = null;
		try {
			viewConfig = (ProgressViewContainerLayout) Class.forName(className).newInstance();
		} catch (Throwable t) {
			throw ExceptionUtil.convertToIOException(t);
		}
		viewConfig.readExternal(in);
		in.endClass();
		return viewConfig;
	}

	public void writeOn(SerializationOutput out) throws IOException {
		 out.startClass(this);
		 out.writeClassName();
		 writeExternal(out);
		 out.endClass();
	}



}
