/*
 * Collects transport messages in a queue and hands them one at a time to the subclass's
 * writeMessages on a background daemon thread, which beginWriting creates along with the file name
 * and the queue. The write methods only add to that shared queue, so beginWriting must run first.
 * stopWriting ends the thread, then writes whatever is still queued in one batch on the caller's
 * thread. modifyListSize then reuses the file name and the count field to patch a size placeholder
 * in the file's header.
 */
package webtool.test.wizard;

import com.ellelia.net.ISpoolingTrafficSerializer;
import com.ellelia.net.TransportMessage;
import com.ellelia.stub.ParaServlet;
import com.ellelia.util.AppLogger;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import webtool.app.WebtoolConstants;

public abstract class AbstractSpoolingTrafficSerializer
	implements ISpoolingTrafficSerializer {

	protected String fileName;
	protected BlockingQueue<TransportMessage> queue;
	protected Thread writingThread;
	/**
	 * Volatile so the worker loop sees the false set by stopWriting and leaves the loop.
	 */
	private transient volatile boolean writing;
	protected int count;


	public void beginWriting(final String fileName, boolean append) throws IOException {
		this.fileName = fileName;
		this.queue = new LinkedBlockingQueue<TransportMessage>();
		this.writing = true;
		this.writingThread = new Thread() {
			@Override
			public void run() {
				while( writing ) {
					try {
						// poll does not block and returns null on an empty queue; writeMessage
						// skips null, so the loop just yields and polls again.
						writeMessage(queue.poll());
					} catch (IOException e) {
						// A failed message is logged and dropped, not requeued, and the loop keeps
						// running.
						Logger.getLogger().error(e);
					}
					Thread.yield();
				}
			}
		};
		// As a daemon, the worker does not keep the JVM alive if stopWriting is never called.
		this.writingThread.setDaemon(true);
		this.writingThread.start();
	}


	/**
	 * Gets a one-element set from the worker thread, and from stopWriting the drained remainder,
	 * which may be empty.
	 */
	protected abstract void writeMessages(final Collection<TransportMessage> messages) throws IOException;


	public static File getFile(String name) {
		return ParaServlet.getStubDeploymentManager().getFile(name);
	}


	public void write(final TransportMessage message) throws IOException {
		queue.add(message);
	}


	public void write(final Collection<TransportMessage> messages) throws IOException {
		queue.addAll(messages);
	}

	protected void writeMessage(TransportMessage message) throws IOException {
		if( message != null ) {
			writeMessages(Collections.singleton(message));
		}
	}


	/**
	 * Clears the flag, interrupts the thread and waits for it to end. It then drains everything still queued and writes
	 * it on the calling thread before logging the count.
	 */
	public void stopWriting() throws IOException {
		this.writing = false;
		this.writingThread.interrupt();
		try {
			this.writingThread.join();
		} catch (InterruptedException e) {
			// Restores the interrupt status but still goes on to drain and write the queue.
			Thread.currentThread().interrupt();
		}
		List<TransportMessage> messages = new ArrayList<TransportMessage>();
		// Draining only after join means no message is taken by both threads.
		queue.drainTo(messages);
		writeMessages(messages);
		String msg = WebtoolConstants.get("writing.num.type.messages.to.file", count, WebtoolConstants.get("http"), fileName);
		AppLogger.showMessage("\t" + msg);
	}

	
	/**
	 * Reads the first 200 bytes of the file, swaps the placeholder size for count, and writes them
	 * back over the start of the file.
	 */
	protected void modifyListSize(String listName) throws IOException {
		
		int bufferSize = 200;
		File sourceFile = getFile(fileName);
		RandomAccessFile rand = new RandomAccessFile(sourceFile, "rw");

		FileChannel channel = rand.getChannel();

		try {
			ByteBuffer buff = ByteBuffer.allocate(bufferSize);
			channel.read(buff);
			
			// The placeholder is "2147483647", ten characters long.
			String oldSize = String.valueOf(Integer.MAX_VALUE);
			String newSize = String.valueOf(count);
			
			// Pad the new size so the header keeps its original length
			int paddingToAdd = oldSize.length() - newSize.length();
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < paddingToAdd; i++) {
				sb.append("0");
			}
			sb.append(newSize);
			
			String contents = new String(buff.array(), 0, buff.position());
			final String oldListSize = listName + "s size=\"" + oldSize + "\"";
			final String newListSize = listName + "s size=\"" + sb.toString() + "\"";
			// With listName "message" and count 42, messages size="2147483647" becomes messages
			// size="0000000042", keeping the bytes that follow in place; the placeholder must lie
			// within the bytes read.
			contents = contents.replace(oldListSize, newListSize);

			channel.position(0);
			channel.write(ByteBuffer.wrap(contents.getBytes()));

		} finally {
			channel.close();
		}
		
	}
	
}
