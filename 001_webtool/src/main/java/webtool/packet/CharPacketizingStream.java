/*
 * Turns a byte stream into character packets and fans each completed packet out to a list of
 * consumers. Subclasses supply add, isPacketComplete and getPacket. write feeds each byte through
 * add, and when the subclass reports completion it sends the packet to every consumer, then reset
 * advances the packet counter. The consumer list also serves as the stream's output list for the
 * tool framework. It is saved, together with the MIME type name, through versioned serialization.
 */
package webtool.packet;

import com.ellelia.file.FileUtil;
import com.ellelia.gui.ControlFactory;
import com.ellelia.tool.OutputProvider;
import com.ellelia.util.NamedObject;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.awt.Component;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import webtool.mime.MIMEType;
import webtool.stream.UpstreamNameHoldingSerializedOutputStream;

public abstract class CharPacketizingStream extends UpstreamNameHoldingSerializedOutputStream
	implements OutputProvider, NamedObject, ControlFactory
{
	/**
	 * Kept in registration order, and sendPacket delivers to consumers in that order.
	 */
	private Vector<CharPacketConsumer> packetConsumers;
	private String mimeTypeName;
	private String name;
	/**
	 * Transient, so it restarts at 0 after deserialization; reset increments it once per sent
	 * packet.
	 */
	private transient int packetNumber = 0;
public CharPacketizingStream(String theName)
{
	super();
	
	packetConsumers = new Vector<CharPacketConsumer>();
	mimeTypeName = MIMEType.TEXT_PLAIN.toString();
	name = theName;
}
protected abstract void add(char c) throws IOException;

public boolean isValidOutput(Object output)
{
	return (CharPacketConsumerManager.canGetCharPacketConsumer(output));
}
protected String getMimeTypeName()
{
	return (mimeTypeName);
}
protected void setMimeTypeName(String newName)
{
	mimeTypeName = newName;
}
protected int getPacketNumber()
{
	return (packetNumber);
}
public String getName()
{
	return (name);
}
public void setName(String theName)
{
	name = theName;
}
/**
 * Each int is cast straight to char with no charset decoding, so byte 0xE9 becomes char U+00E9.
 * sendPacket runs before reset because subclasses replace their buffer in reset. An
 * InterruptedException from a consumer is rethrown as an IOException carrying only its message.
 */
public void write(int b) throws IOException
{
	add((char)b);
	
	if (isPacketComplete())
	{
		try
		{
			sendPacket();
			reset();
		}
		catch (InterruptedException e)
		{
			throw new IOException(e.getMessage());
		}
	}
}
/**
 * Unlike addOutput, this does not reject duplicates, so a consumer added twice receives each
 * packet twice.
 */
public void addPacketConsumer(CharPacketConsumer consumer)
{
	packetConsumers.add(consumer);
}
public void removePacketConsumer(CharPacketConsumer consumer)
{
	packetConsumers.remove(consumer);
}
protected void reset()
{
	packetNumber++;
}
/**
 * getPacket is called once per consumer, not once per send, so each consumer gets whatever object
 * the subclass returns on that call.
 */
public void sendPacket() throws InterruptedException
{
	Enumeration<CharPacketConsumer> consumers = packetConsumers.elements();
	
	while (consumers.hasMoreElements())
	{
		CharPacketConsumer c = consumers.nextElement();
		
		c.consumeCharPacket(getPacket());
	}
}
protected abstract boolean isPacketComplete();
protected abstract CharPacket getPacket();

public Iterator<CharPacketConsumer> getOutputs()
{
	return (packetConsumers.iterator());
}
public Iterator<?> getPossibleOutputs(Vector<?> currentOutputs)
{
	return (CharPacketConsumerManager.getPossibleCharPacketConsumers());
}
/**
 * Ignores outputs that are not CharPacketConsumers and any that are already in the list.
 */
public void addOutput(RelocatableBranch output)
{
	if ((output instanceof CharPacketConsumer) && !packetConsumers.contains(output))
	{
		packetConsumers.add((CharPacketConsumer)output);
	}
}
public void addOutput(RelocatableBranch output, int index)
{
	if ((output instanceof CharPacketConsumer) && !packetConsumers.contains(output))
	{
		packetConsumers.insertElementAt((CharPacketConsumer)output,index);
	}
}
public RelocatableBranch createOutput(Object output)
{
	return (CharPacketConsumerManager.getCharPacketConsumer(output));
}
public void removeOutput(RelocatableBranch output)
{
	packetConsumers.remove(output);
}
public void removeOutputs()
{
	packetConsumers.clear();
}
public Component createControl()
{
	return (new CharPacketizingStreamControl(this));
}
/**
 * Only version 2 is read: newer versions fail the first check and older ones hit the default case.
 * Read consumers are appended to the existing list rather than replacing it.
 */
protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
{
	int ver = in.readByteVersion();
		
	if (ver > version) throw new UnsupportedVersion(ver);

	super.readExternal(in);
	
	switch (ver)
	{
		case 2:
			mimeTypeName = in.readString("mimeTypeName");
			int size = in.readInt("packetConsumersSize");
			for (int i=0; i<size; i++)
			{
				CharPacketConsumer consumer = (CharPacketConsumer)FileUtil.readObject(in,this);
				packetConsumers.add(consumer);
			}
			break;
		default:
			throw new UnsupportedVersion(ver);
	}
}
/**
 * The layout is the version byte, superclass data, MIME type name, consumer count, then each
 * consumer. readExternal must read them back in this same order.
 */
public void writeExternal(SerializationOutput out) throws IOException 
{
	out.writeByteVersion(version);
	super.writeExternal(out);
	out.writeString(mimeTypeName,"mimeTypeName");
	int size = packetConsumers.size();
	out.writeInt(size,"packetConsumersSize");
	for (int i=0; i<size; i++)
	{
		FileUtil.writeObject(out,packetConsumers.elementAt(i));
	}
}
public String getStreamTypeName()
{
	return getName();
}
private final static int version = 2;
}
