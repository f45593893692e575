/*
 * Ties one form input's identity (name, type, index) to its FormMultiValue test value and stores
 * it in a versioned binary format. writeOn writes a version byte and the runtime class name and
 * then calls writeExternal. readFrom reads the same header, instantiates the named class by
 * reflection and calls readExternal on it, so a subclass reads back as itself. readExternal must
 * read the fields in the same order that writeExternal writes them.
 */
package webtool.form;

import com.ellelia.file.FileUtil;
import com.ellelia.util.Branch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

import webtool.data.MultiValue;

public class InputTestValue {

	private static final int VERSION = 1;

	private String inputType;
	private String inputName;
	private int inputIndex;
	private FormMultiValue value;

	/**
	 * Needed by readFrom, which creates instances through newInstance before filling their fields.
	 */
	public InputTestValue() {
	}

	public InputTestValue(Input input, FormMultiValue value) {
		this(input.getName(), input.getType(), input.getIndex(), value);
	}

	public InputTestValue(String inputName, String inputType, int inputIndex, FormMultiValue value) {
		this.inputName = inputName;
		this.inputType = inputType;
		this.inputIndex = inputIndex;

		this.value = value;
	}

	/**
	 * Refreshes the identity from the current input but keeps the stored test value.
	 */
	public void update(Input input) {
		inputName	= input.getName();
		inputType	= input.getType();
		inputIndex	= input.getIndex();
	}
	
	/**
	 * The index is ignored, so any input with the same name and type matches.
	 */
	public boolean matchesNameAndType(Input input) {
		if(StringUtil.equals(inputName, input.getName()) && StringUtil.equals(inputType, input.getType())) {
			return true;
		}
		return false;
	}

	public String getInputName() {
		return inputName;
	}

	public String getInputType() {
		return inputType;
	}

	public int getInputIndex() {
		return inputIndex;
	}

	public FormMultiValue getValue() {
		return value;
	}
	
	protected void readExternal(SerializationInput in, Branch parent) throws IOException, ClassNotFoundException {

		int version = in.readByteVersion();
		if (version < 1 || version > VERSION) {
			throw new UnsupportedVersion(version);
		}

		switch (version) {
			case 1			:inputName = FileUtil.readUTF(in, "inputName");
							 inputType = FileUtil.readUTF(in, "inputType");
							 inputIndex = in.readInt("inputIndex");
							 // The stored value must be a FormMultiValue, because any other
							 // MultiValue read back here fails the cast.
							 value = (FormMultiValue)MultiValue.readFrom(in, parent);
							 break;
			default			:throw new UnsupportedVersion(version);
		}
	}

	protected void writeExternal(SerializationOutput out) throws IOException {

		out.writeByteVersion(VERSION);
		FileUtil.writeUTF(out, inputName, "inputName");
		FileUtil.writeUTF(out, inputType, "inputType");
		out.writeInt(inputIndex, "inputIndex");
		// Requires a non-null value, since its own writeOn is called directly.
		value.writeOn(out);
	}

	public static InputTestValue readFrom(SerializationInput in, Branch parent) throws IOException, ClassNotFoundException {

		in.startClass();

		int version = in.readByteVersion();
		if (version != VERSION) {
			throw new UnsupportedVersion(version);
		}
		
		InputTestValue value;
		try {
			// Recreates the class written by writeClassName. An unknown class name propagates as
			// ClassNotFoundException.
			Class toolClass = Class.forName(in.readClassName());
			value = (InputTestValue)toolClass.newInstance();
		} catch(IllegalAccessException e1) {
			throw new IOException(e1);
		} catch(InstantiationException e2) {
			throw new IOException(e2);
		}

		value.readExternal(in, parent);

		in.endClass();
		return value;
	}

	/**
	 * Final so that the header layout always matches readFrom; subclasses change only
	 * writeExternal and readExternal.
	 */
	public final void writeOn(SerializationOutput out) throws IOException {

		out.startClass(this);
		out.writeByteVersion(VERSION);
		out.writeClassName();

		writeExternal(out);

		out.endClass();
	}

}
