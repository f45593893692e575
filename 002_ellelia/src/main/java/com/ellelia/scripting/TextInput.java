/*
 * Stores a piece of user-entered text under a parent branch and reads and writes it through the
 * serialization streams. writeOn records the class name and then the versioned fields, and
 * readFrom reverses that order. It creates the instance by reflection, attaches the parent, and
 * then reads the fields. createControl gives a default Swing editor for the text. Equality and
 * hashing depend only on the text.
 */
package com.ellelia.scripting;

import com.ellelia.file.FileUtil;
import com.ellelia.util.Branch;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.awt.Component;
import java.io.IOException;

public class TextInput implements RelocatableBranch {
	/**
	 * readFrom swaps this old class name for NL_NEW, so streams that name the older class still
	 * load.
	 */
	private static final String NL_OLD = "webtool.scripting.ScriptedTextUsable"; //$NON-NLS-1$
	private static final String NL_NEW = "com.ellelia.scripting.ScriptingTextInput"; //$NON-NLS-1$

	/**
	 * writeExternal always writes this version, while readExternal also accepts versions 1 and 2.
	 */
	private static final int version = 3;

	private String text;
	private Branch parent;

	/**
	 * Class.newInstance in readFrom needs this public no-arg constructor; the parent stays null
	 * and the text "" until readFrom sets them.
	 */
	public TextInput() {
		this(null);
	}

	public TextInput(Branch parents) {
		this(parents, ""); //$NON-NLS-1$
	}

	public TextInput(Branch parent, String text) {
		setText(text);
		this.parent = parent;
	}

	public Branch getParentBranch() {
		return parent;
	}

	public void setParentBranch(Branch parents) {
		parent = parents;
	}

	public Component createControl() {
		return new DefaultTextInputControl(this);
	}

	public String toString() {
		return ScriptingConstants.get("text"); //$NON-NLS-1$
	}

	public String getText() {
		return text;
	}

	protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
		int version = in.readByteVersion();
		switch (version) {
		case 1:
			text = in.readString("text", ""); //$NON-NLS-1$ //$NON-NLS-2$
			// Version 1 also stored a mime type string, which is read and thrown away so the
			// stream stays aligned.
			FileUtil.readUTF(in, "mimeType"); //$NON-NLS-1$
			break;
		case 2:
			text = in.readString("text", ""); //$NON-NLS-1$ //$NON-NLS-2$
			break;
		case 3:
			// Version 3 uses the long-string form, which matches what writeExternal writes.
			text = in.readLongString("text", ""); //$NON-NLS-1$ //$NON-NLS-2$
			break;
		default:
			throw new UnsupportedVersion(version);
		}
	}

	public static TextInput readFrom(SerializationInput in, Branch parent) throws IOException, ClassNotFoundException {
		in.startClass();
		String className = in.readClassName();
		if (className.equals(NL_OLD)) {
			className = NL_NEW;
		}
		try {
			// The class named in the stream must have a public no-arg constructor and be a
			// TextInput; a missing class surfaces as ClassNotFoundException.
			TextInput input = (TextInput)Class.forName(className).newInstance();
			input.setParentBranch(parent);
			input.readExternal(in);
			in.endClass();
			return input;
		} catch (InstantiationException e) {
			throw new IOException(e);
		} catch (IllegalAccessException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Null is stored as "", so getText, equals and hashCode never meet a null text.
	 */
	public void setText(String text) {
		if (text == null) {
			this.text = ""; //$NON-NLS-1$
		} else {
			this.text = text;
		}
	}

	protected void writeExternal(SerializationOutput out) throws IOException {
		out.writeByteVersion(version);
		out.writeLongString(text, "text", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}
	public void writeOn(SerializationOutput out) throws IOException {
		out.startClass(this);
		out.writeClassName();
		writeExternal(out);
		out.endClass();
	}

	/**
	 * The parent is ignored, so two inputs with the same text under different parents are equal.
	 */
	public boolean equals(Object o) {
		if (!(o instanceof TextInput)) {
			return false;
		}
		TextInput input = (TextInput)o;
		return text.equals(input.text);
	}

	public int hashCode() {
		return text.hashCode();
	}
}
