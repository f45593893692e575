/*
 * Keeps a SimRunnable only as serialized bytes. wrap writes the runnable through a
 * ContextSerializedOutput that carries the given context. unwrap rebuilds it on a helper thread
 * whose context class loader is the caller's loader. writeExternal and readExternal move just a
 * version, a presence flag and those bytes, so neither the runnable field nor the descriptor
 * travels with the wrapper. The SimRunnable methods are stubs, so the wrapper itself does no
 * simulation work.
 */
package com.ellelia.simulator.component.archive;

import com.ellelia.file.FileUtil;
import com.ellelia.simulator.api.DeploymentContext;
import com.ellelia.simulator.api.PrivateContext;
import com.ellelia.simulator.api.SimApiException;
import com.ellelia.simulator.api.SimEvent;
import com.ellelia.simulator.api.SimRunnable;
import com.ellelia.simulator.api.output.SimRunnableOutput;
import com.ellelia.simulator.remote.ContextSerializedOutput;
import com.ellelia.simulator.util.ExceptionUtil;
import com.ellelia.util.ObjectSerializationInputStream;
import com.ellelia.util.ObjectSerializationOutputStream;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * A wrapper around a SimRunnable that holds the runnable in serialized form.
 * <p>
 * Only the serialized bytes of the wrapped runnable are written and read by
 * this wrapper. The result of unwrap(ClassLoader) is the contained
 * SimRunnable, deserialized with the given class loader as the context
 * class loader.
 */
public class SimRunnableWrapper extends SimRunnable {

	/**
	 * Written first by writeExternal; readExternal rejects any other value with
	 * UnsupportedVersion.
	 */
	private static final int VERSION = 1;
	private static final String WRAPPER_MESSAGE =
			"Attempt to run with SimRunnable wrapper instead of SimRunnable";
	
	/**
	 * Set by wrap or readExternal; while null, unwrap returns null and writeExternal writes only a
	 * false flag.
	 */
	protected byte[] runnableBytes;
	protected SimRunnable runnable;  // transient / not serialized
	protected ComponentDescriptor cd;
	
	/**
	 * Key names label the flag and byte array fields in the serialization stream and must match
	 * between write and read.
	 */
	private static final String READ_BYTES_PRESENT_KEY = "readBytesPresent";
	
	private static final String RUNNABLE_BYTES_KEY = "runnableBytes";
	
	public void setComponentDescriptor(ComponentDescriptor cd) {
		this.cd = cd;
	}
	
	/**
	 * @return The component descriptor of the wrapped component.
	 */
	public ComponentDescriptor getComponentDescriptor() {
		return cd;
	}
	
	/**
	 * Serializes the given runnable, with the given context, into this wrapper.
	 */
	public void wrap(SimRunnable runnable, Hashtable context) throws SimApiException {
		ContextSerializedOutput outWrapper = null;
		ObjectSerializationOutputStream out = null;
		ByteArrayOutputStream byteOut = null;
		try {
			byteOut = new ByteArrayOutputStream();
			out = new ObjectSerializationOutputStream(byteOut);
			outWrapper = new ContextSerializedOutput(out);
			outWrapper.setContext(context);
			runnable.writeOn(outWrapper);
			// Flushing pushes any buffered output down into byteOut before its contents are
			// copied.
			outWrapper.flush();
			runnableBytes = byteOut.toByteArray();			
		}
		catch(IOException e) {
			throw new SimApiException(ExceptionUtil.getMessage(e), e);
		}
		finally {
			// Close failures are ignored because the bytes have already been captured, or an
			// exception is already on its way out.
			if(outWrapper != null) {
				try {
					outWrapper.close();
				} catch(IOException e) { }
			}
			if(out != null) {
				try {
					out.close();
				} catch(IOException e) { }
			}
			if(byteOut != null) {
				try {
					byteOut.close();
				} catch(IOException e) { }
			}
		}
	}

	/**
	 * Read the runnable, using the given class loader as the context
	 * class loader. This spawns a separate thread and waits for it.
	 */
	public SimRunnable unwrap(ClassLoader cl) throws SimApiException {
		// One-element arrays let the anonymous Runnable hand its result or exception back to this
		// thread, since captured locals must be effectively final.
		final SimRunnable[] runnableHolder = {null};
		final SimApiException[] exceptionHolder = {null};
		Thread unwrapThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					runnableHolder[0] = doUnwrap();
				} catch(SimApiException e) {
					exceptionHolder[0] = e;
				}
			}
		});
		// This must be set before start, because doUnwrap reads the current thread's context class
		// loader; the caller's own thread keeps its loader unchanged.
		unwrapThread.setContextClassLoader(cl);
		unwrapThread.start();
		try {
			// join makes the helper thread's writes to the holder arrays visible here once it
			// returns.
			unwrapThread.join();
		} catch(InterruptedException e) {
			// The interrupt flag is restored before reporting the interruption as a
			// SimApiException.
			Thread.currentThread().interrupt();
			throw new SimApiException(ExceptionUtil.getMessage(e), e);
		}
		if(exceptionHolder[0] != null) {
			throw exceptionHolder[0];
		}
		return runnableHolder[0];
	}
	
	private SimRunnable doUnwrap() throws SimApiException {
		SimRunnable runnable = null;
		if(runnableBytes != null) {
			ByteArrayInputStream byteIn = null;
			ObjectSerializationInputStream in = null;
			try {
				byteIn = new ByteArrayInputStream(runnableBytes);
				in = new ObjectSerializationInputStream(byteIn);
				// The loader passed here is the helper thread's context loader, that is, the cl
				// given to unwrap.
				runnable = SimRunnable.readFrom(in, Thread.currentThread().getContextClassLoader());
			}
			catch(IOException e) {
				throw new SimApiException(ExceptionUtil.getMessage(e), e);
			} catch (ClassNotFoundException e) {
				throw new SimApiException(ExceptionUtil.getMessage(e), e);
			}
			finally {
				if(in != null) {
					try {
						in.close();
					} catch(IOException e) { }
				}
				if(byteIn != null) {
					try {
						byteIn.close();
					} catch(IOException e) { }
				}
			}
		}
		return runnable;
	}
	
	// Begin SimRunnable methods

	@Override
	public String canRun(PrivateContext context) {
		// Returns the same fixed message for every context.
		return WRAPPER_MESSAGE;
	}

	@Override
	public boolean done() {
		return true;
	}

	@Override
	public void onDeploy(DeploymentContext context) {
	}

	@Override
	public void onRemotePrototype(SimRunnable remotePrototype) {
	}

	@Override
	public SimRunnable prototype() {
		return null;
	}

	@Override
	public SimRunnableOutput run(PrivateContext context)
			throws InterruptedException {
		return null;
	}

	@Override
	public void simCallback(SimEvent event) {
	}

	// End SimRunnable methods

	@Override
	public synchronized void writeExternal(SerializationOutput out)
			throws IOException {
		out.writeIntVersion(VERSION);
		// The flag precedes the array so the reader knows whether bytes follow; an empty wrapper
		// writes version 1, then false, and nothing else.
		if(runnableBytes != null) {
			out.writeBoolean(true, READ_BYTES_PRESENT_KEY);
			FileUtil.writeByteArray(out, runnableBytes, RUNNABLE_BYTES_KEY);
		} else {
			out.writeBoolean(false, READ_BYTES_PRESENT_KEY);
		}
	}

	@Override
	public synchronized void readExternal(SerializationInput in) throws IOException,
			ClassNotFoundException {
		int version = in.readIntVersion();
		switch(version) {
		case VERSION:
			boolean runnableBytesPresent = in.readBoolean(READ_BYTES_PRESENT_KEY);
			// When the flag is false, runnableBytes keeps whatever value it already had.
			if(runnableBytesPresent) {
				runnableBytes = FileUtil.readByteArray(in, RUNNABLE_BYTES_KEY);
			}
			break;
		default:
			throw new UnsupportedVersion(version);
		}
	}

}
