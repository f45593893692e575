/*
 * Writes captured HTTP transport messages to files as raw text, each message's header and content
 * followed by a blank line. It works in two ways. In spooling mode, beginWriting, writeMessages
 * and stopWriting share the out stream and the inherited count. The one-shot writeWithSetup opens
 * its own file and falls back to a backup file in the working directory when the first write
 * fails.
 */
package webtool.test.wizard.http;

import com.ellelia.net.ITrafficSerializer;
import com.ellelia.net.TransportMessage;
import com.ellelia.stub.ParaServlet;
import com.ellelia.util.AppLogger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;

import webtool.app.WebtoolConstants;
import webtool.test.wizard.AbstractSpoolingTrafficSerializer;

public class HTTPTrafficSerializer extends AbstractSpoolingTrafficSerializer implements ITrafficSerializer {
    
    private static final String STR_BACKUP_TRAFFIC_FILE = WebtoolConstants.get("http.traffic.txt");
    private static final String NL_CRLF = "\r\n";

    protected BufferedOutputStream out;

    /**
     * With append true, new messages are added to the end of an existing file instead of replacing
     * it.
     */
    public void beginWriting(String fileName, boolean append) throws IOException
    {
        out = new BufferedOutputStream(new FileOutputStream(getFile(fileName), append));
        super.beginWriting(fileName, append);
    }

    /**
     * Synchronized so that concurrent batches do not interleave on the shared stream. The count
     * grows by the batch size even if some messages fail inside write, because write catches those
     * errors per message.
     */
    protected synchronized void writeMessages(Collection<TransportMessage> messages) throws IOException
    {
        if ((messages==null) || messages.isEmpty()) {
            return;
        }
        write( messages, out);
        count += messages.size();
    }

    /**
     * The base class is stopped first, and only then is this stream flushed and closed.
     */
    public void stopWriting() throws IOException
    {
        super.stopWriting();
        out.flush();
        out.close();
    }

	/**
	 * On an IOException the same messages are written once more to the backup file with the same
	 * append flag. A second failure is shown and logged, not thrown.
	 */
	public void writeWithSetup(String file, boolean append, Collection<TransportMessage> messages) {
        try {
            writeHttpOutput(file, append, messages);
        } catch (IOException e) {
            file = getBackupFileJunit();
            AppLogger.showMessage(WebtoolConstants.get("attempting.to.write.traffic.to", e.getMessage(), file), 0);
            AppLogger.logException(e);
            try {
                writeHttpOutput(file, append, messages);
            } catch (IOException e2) {
            	AppLogger.showMessage(e2.getMessage(), 0);
            	AppLogger.logException(e2);
            }
        }
	}

    /**
     * Uses a fresh serializer, so this instance's out stream and count are untouched. The file
     * name is resolved through the stub deployment manager. Both streams are closed in finally,
     * and a failure while closing is only logged.
     */
    private void writeHttpOutput(String file, boolean append, Collection<TransportMessage> messages) throws IOException
    {
        OutputStream	out = null;
        BufferedOutputStream oStream = null;
        try {
            out = new FileOutputStream(ParaServlet.getStubDeploymentManager().getFile(file), append);
            oStream = new BufferedOutputStream(out);
            HTTPTrafficSerializer serializer = new HTTPTrafficSerializer();
            String msg = WebtoolConstants.get("writing.num.type.messages.to.file", messages.size(), WebtoolConstants.get("http"), file);
            AppLogger.showMessage("\t" + msg);
            serializer.write(messages, oStream);
            oStream.flush();
            out.flush();
        } finally {
            try {
                if(out != null) out.close();
                if(oStream != null) oStream.close();
            } catch (IOException e) {
            	AppLogger.logException(e);
            }
        }
    }

	/**
	 * Each message is written on its own: a failure on one is shown and logged, and the loop goes
	 * on to the next.
	 */
	public void write(Collection<TransportMessage> messages, BufferedOutputStream oStream) throws IOException {
		for (TransportMessage message : messages) {
			try {
				writeMessage(message, oStream);
			} catch (IOException e) {
				AppLogger.showMessage(e.getMessage(), 0);
				AppLogger.logException(e);
			}
		}
	}

    private void writeMessage(TransportMessage message, BufferedOutputStream oStream) throws IOException {
        // getBytes uses the platform default charset.
        oStream.write(message.getHeader().getBytes());
        oStream.write(message.getContent().getBytes());
        // Two CRLF pairs end the message with a blank line that separates it from the next one.
        oStream.write((NL_CRLF+NL_CRLF).getBytes());
        oStream.flush();
    }

	/**
	 * The relative name is resolved against the current working directory.
	 */
	public String getBackupFileJunit() {
		return new File(STR_BACKUP_TRAFFIC_FILE).getAbsolutePath();
	}
}
