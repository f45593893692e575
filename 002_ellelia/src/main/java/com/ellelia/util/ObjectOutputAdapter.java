/*
 * Adapts a SerializationOutput to the standard ObjectOutput interface, so it can be passed to code
 * that writes through ObjectOutput. Each call forwards to the matching SerializationOutput method.
 * Calls whose target takes an extra string argument receive an empty string there.
 */
package com.ellelia.util;

import java.io.IOException;
import java.io.ObjectOutput;

public class ObjectOutputAdapter implements ObjectOutput {

	private SerializationOutput out;
	
	public ObjectOutputAdapter(SerializationOutput out){
		this.out = out;
	}
	
	public void close() throws IOException {
		out.close();
	}

	public void flush() throws IOException {
		out.flush();
	}

	/**
	 * Only close, flush and this single-byte write are forwarded without the extra empty-string
	 * argument.
	 */
	public void write(int b) throws IOException {
		out.write(b);		
	}

	public void write(byte[] b) throws IOException {
		out.write(b, "");
	}

	public void write(byte[] b, int off, int len) throws IOException {
		out.write(b, off, len, "");		
	}

	public void writeObject(Object obj) throws IOException {
		out.writeObject(obj, "");
	}

	public void writeBoolean(boolean v) throws IOException {
		out.writeBoolean(v, "");		
	}

	public void writeByte(int v) throws IOException {
		out.writeByte(v, "");
	}

	public void writeBytes(String s) throws IOException {
		out.writeBytes(s, "");		
	}

	public void writeChar(int v) throws IOException {
		out.writeChar(v, "");		
	}

	public void writeChars(String s) throws IOException {
		out.writeChars(s, "");		
	}

	public void writeDouble(double v) throws IOException {
		out.writeDouble(v, "");
	}

	public void writeFloat(float v) throws IOException {
		out.writeFloat(v, "");
	}

	public void writeInt(int v) throws IOException {
		out.writeInt(v, "");
	}

	public void writeLong(long v) throws IOException {
		out.writeLong(v, "");
	}

	public void writeShort(int v) throws IOException {
		out.writeShort(v, "");		
	}

	public void writeUTF(String str) throws IOException {
		out.writeUTF(str, "");		
	}

}
