/*
 * Splits a captured text stream of HTTP traffic into request and response pairs. A reader that
 * keeps line endings feeds lines to a state machine: the ParseStateProvider picks each line's
 * state, and text is gathered until the state changes. It then becomes headers or a payload on the
 * current message. Request headers open a new pair, and response headers are attached to the
 * newest pair unless they are a 100 Continue.
 */
package com.ellelia.net;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;
import java.util.Vector;

public class HTTPParserUtil
{

	/**
	 * Uses the shared HTTP state provider; encoding is both the file's charset and the one given
	 * to headers and payloads.
	 */
	public static List<HTTPMessagePair> parse(final File file, final String encoding) throws InterruptedException,
			FileNotFoundException, IOException
	{
		return parse(file, encoding, HTTPParseStateProvider.getInstance());
	}

	public static List<HTTPMessagePair> parse(final File file, final String encoding, final ParseStateProvider parseStateProvider)
			throws InterruptedException, FileNotFoundException, IOException
	{
		InputStream in = null;
		try
		{
			in = new FileInputStream(file);
			return parse(new InputStreamReader(in, encoding), encoding, parseStateProvider);
		}
		finally
		{
			if (in != null)
			{
				in.close();
			}
		}
	}

	public static List<HTTPMessagePair> parse(final Reader reader, final String encoding, final ParseStateProvider parseStateProvider)
			throws InterruptedException, FileNotFoundException, IOException
	{
		final List<HTTPMessagePair> messagePairs = new Vector<HTTPMessagePair>();

		final NewLineReader bufferedReader = new NewLineReader(reader);

		try
		{
			String line = bufferedReader.readLine();
			StringBuilder sb = new StringBuilder();
			HTTPMessagePair currentMessagePair = null;
			HTTPMessage currentMessage = null;
			ParseState state = ParseState.BEGIN;
			String lineRemainder = null;

			while (!ParseState.END.equals(state))
			{
				ParseState newState = null;

				if (lineRemainder == null)
				{
					newState = parseStateProvider.getParseState(line, state);

					// A line holding a body tail followed by a new start line is split: the tail
					// stays in the current state now, and the rest is handled on the next pass
					// without reading a new line.
					if (newState.isPayloadAndHeader())
					{
						String[] parts = HTTPParseStateProvider.splitPayloadFromHeader(line);
						line = parts[0];
						lineRemainder = parts[1];
						newState = state;
					}
				}
				else
				{
					line = lineRemainder;
					
					// The remainder starts the opposite side: a response header follows a request,
					// and a request header follows a response.
					if (state.isRequest())
					{
						newState = ParseState.RESPONSE_HEADER;
					}
					else
					{
						newState = ParseState.REQUEST_HEADER;
					}
					lineRemainder = null;
				}

				// if this is a header and a request then beginning a new
				// MessagePair
				if (!newState.equals(state))
				{
					if (state.isHeader())
					{
						HTTPHeaders header = new HTTPHeaders(sb.toString(), encoding);
						currentMessage = new HTTPMessage(header);

						if (state.isRequest())
						{
							currentMessagePair = new HTTPMessagePair(currentMessage);
							messagePairs.add(currentMessagePair);
						}
						else // if we're in a response
						{
							// A second response header for a pair that already has a response
							// starts a new pair with no request, so unmatched responses are still
							// kept.
							if (currentMessagePair != null && currentMessagePair.getResponse() != null
									&& header.isResponse())
							{
								currentMessagePair = new HTTPMessagePair(null);
								messagePairs.add(currentMessagePair);
							}

							if (currentMessagePair != null)
							{
								if (currentMessage != null && currentMessage.getHeaders() != null)
								{
									// A 100 Continue is not stored, which leaves the pair open for
									// the final response.
									if (!currentMessage.getHeaders().is100Continue())
									{
										currentMessagePair.setResponse(currentMessage);
									}
								}
							}
						}
					}
					else if (state.isPayload())
					{
						// The trailing blank-line separator is stripped before the body is stored.
						MessagePayload payload = new MessagePayload(removeMessageSeparator(sb), encoding);
						if (currentMessage != null)
						{
							currentMessage.setPayload(payload);
						}
					}
					sb = new StringBuilder();

					// The line that caused the change starts the next section, except after a
					// header, where it is dropped.
					if (!state.isHeader())
					{
						sb.append(line);
					}
				}
				else if (!ParseState.BEGIN.equals(newState))
				{
					// While the state is unchanged, each line is gathered, unless the parser is
					// still in BEGIN.
					sb.append(line);
				}

				state = newState;

				if (lineRemainder == null)
				{
					line = bufferedReader.readLine(); 
				}
			}
		}
		finally
		{
			if (bufferedReader != null)
			{
				bufferedReader.close();
			}
		}

		return messagePairs;
	}
	
	/**
	 * Strips one trailing separator: abc followed by two LF characters, or by CR LF CR LF, becomes
	 * abc, while a single trailing newline is kept.
	 */
	private final static String removeMessageSeparator(StringBuilder sb)
	{
		int len = sb.length();
		int cut = 0;
		if (len >= 1 && sb.charAt(len - 1) == '\n')
		{
			if (len >= 2 && sb.charAt(len - 2) == '\n')
			{
				cut = 2;
			}
			else if (len >= 4 && sb.charAt(len - 2) == '\r' && sb.charAt(len - 3) == '\n' && sb.charAt(len - 4) == '\r')
			{
				cut = 4;
			}
		}
		
		return cut != 0 ? sb.substring(0, len - cut) : sb.toString();
	}

	private static class NewLineReader extends BufferedReader
	{
		public NewLineReader(Reader in)
		{
			super(in);
		}

		/**
		 * Unlike BufferedReader.readLine, keeps the trailing newline in the returned line, so
		 * bodies keep their exact characters and separators can be detected; returns null only at
		 * end of stream.
		 */
		public String readLine() throws IOException
		{
			StringBuilder sb = new StringBuilder();
			int c;
			while ((c = read()) != -1)
			{
				sb.append((char) c);
				if (c == '\n')
				{
					break;
				}
			}

			return sb.length() != 0 ? sb.toString() : null;
		}
	}
}
