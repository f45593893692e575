/*
 * Serves the HTTP endpoint for database recording. A GET returns a fixed banner. A POST is
 * recorded only when the "type" header or the request parameter equals "record", ignoring case;
 * any other POST gets an invalid-request message. A record POST hands the body reader to one
 * VDBRecorder shared by all requests to this servlet instance, then replies "OK". Each reply is
 * written as a plain string, and the writer is closed afterwards.
 */
package com.ellelia.stub.db.record;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This servlet is the main endpoint for database data recording.
 */
public class RecorderServlet extends HttpServlet {
	private static final long serialVersionUID = -2070510619779996538L;

	// ------------------------------------------------------------------------
	// Constants
	// ------------------------------------------------------------------------

	private static final String INVALID_RECORD_REQUEST = "Parasoft Virtualize Database Recording Endpoint:\r\nInvalid record request";
	private static final String RECORDING_ENDPOINT = "Parasoft Virtualize Database Recording Endpoint";
	private static final String COMMAND = "type";
	private static final String RECORD = "record";
	private static final String QUERY_SAVED = "OK";

	// ------------------------------------------------------------------------
	// Fields
	// ------------------------------------------------------------------------

	private VDBRecorder recorder = new VDBRecorder();

	// ------------------------------------------------------------------------
	// Servlet Methods
	// ------------------------------------------------------------------------

	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		writeResponse(RECORDING_ENDPOINT, resp);
	}

	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		// Either source is enough: with no header, a request to ?type=Record is still recorded.
		if (isRecordRequest(req)) {
			doRecordRequest(req, resp);
		} else {
			writeResponse(INVALID_RECORD_REQUEST, resp);
		}
	}

	// ------------------------------------------------------------------------
	// RecorderServlet Methods
	// ------------------------------------------------------------------------

	public boolean isRecordRequest(HttpServletRequest req) {
		String command = req.getHeader(COMMAND);
		String commandOther = req.getParameter(COMMAND);
		// Calling equalsIgnoreCase on the constant returns false for a missing header or parameter
		// instead of throwing.
		if (!RECORD.equalsIgnoreCase(command) && !RECORD.equalsIgnoreCase(commandOther)) {
			return false;
		}

		return true;
	}

	private void doRecordRequest(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		// The body must be consumed before the reply is written. "OK" is sent once storeData
		// returns, whether or not anything was stored.
		recorder.storeData(req.getReader());
		writeResponse(QUERY_SAVED, resp);
	}

	private void writeResponse(String response, HttpServletResponse resp) {
		try {
			PrintWriter writer = resp.getWriter();
			writer.write(response);
			writer.close();
		} catch (IOException e) {
			// A failure to get the writer is only logged, so the container sees no exception from
			// doGet or doPost.
			Logger.getLogger().error(e);
		}
	}

}
