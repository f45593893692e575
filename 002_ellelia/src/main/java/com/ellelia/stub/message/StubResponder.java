/*
 * Picks a canned reply for an incoming message by testing assign conditions in order, then sends
 * back the bytes of the response file paired with the first condition that matches. The
 * constructor builds the conditions from the XPath and header hooks and pairs them by position
 * with the file names from getResponseFiles, in insertion order. getResponse resolves the chosen
 * file against getRootPath, reads it, passes it through getPreparedResponse and stores it on the
 * message context. Subclasses supply the files and may override the hooks.
 */
package com.ellelia.stub.message;

import com.ellelia.file.FileUtil;
import com.ellelia.net.ByteStringWrapper;
import com.ellelia.net.StubMessageContext;
import com.ellelia.stub.AssignCondition;
import com.ellelia.stub.AssignConditionSet;
import com.ellelia.stub.HeaderCorrelationCondition;
import com.ellelia.stub.IStubHeaderProvider;
import com.ellelia.stub.MatchingCondition;
import com.ellelia.stub.MessageSession;
import com.ellelia.stub.MessageSessionCorrelationPayload;
import com.ellelia.stub.StubException;
import com.ellelia.stub.XMLMessageCorrelationCondition;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public abstract class StubResponder implements Responder, StubMessageCorrelator
{
	private static final String NL_ERROR = "ERROR! Number of xpaths and assign conditions should match!";
	private static final String NL_FILES = " Files=";
	private static final String NL_CONDITIONS = " Conditions=";
	
	// maps each assign condition to the response file it selects
	protected HashMap<AssignCondition, String> assignConditions = new LinkedHashMap<AssignCondition, String>();
	
	/**
	 * Names of the response files, relative to the root path; entry i is paired with the i-th
	 * assign condition.
	 */
	protected abstract String[] getResponseFiles() throws StubException;
	
	public StubResponder() throws StubException
	{
		initAssignConditions();
	}
	
	private void initAssignConditions() throws StubException
	{
		AssignConditionSet set = getAssignConditionSet();
		String[] files = getResponseFiles();
		int i = 0;
		Vector<AssignCondition> conditions = set.getAssignConditions();
		
		// Pairs entries by index and stops at the end of the shorter list.
		for (; i < files.length && i < conditions.size(); i++ )
			assignConditions.put(conditions.get(i), files[i]);
		
		// Any entry left on either side means the counts differ; with 3 files and 2 conditions, i
		// ends at 2 and the message reports Files=3 Conditions=2.
		if (i < files.length || i < conditions.size())
			throw new StubException(NL_ERROR + NL_FILES + files.length + NL_CONDITIONS + conditions.size());
	}

	public boolean getResponse(MessageSession messageSession, MessageSessionCorrelationPayload messageCorrelation,
				StubMessageContext<IStubHeaderProvider> messageContext) throws StubException
	{  			
		Object result = null;
		// The map is a LinkedHashMap, so conditions are tried in the order they were built.
		Iterator<Map.Entry<AssignCondition, String>> iter = assignConditions.entrySet().iterator();
		
		// The first matching condition wins; if none match, result stays null and an empty reply
		// is sent.
		while (result == null && iter.hasNext())
		{
			Map.Entry<AssignCondition, String> entry = iter.next();
			AssignCondition cc = entry.getKey();
			if( cc.matches(messageCorrelation, null) )
				result = entry.getValue();			
		}
		
		byte[] response = getResponse(result);
		
	 	// The reply is labelled with the JVM default charset name, and true is returned whether or
	 	// not any condition matched.
	 	messageContext.setResponse(new ByteStringWrapper( getPreparedResponse(response),
								Charset.defaultCharset().name()));	 
	 	
		return true;
	}

	private byte[] getResponse(Object result) throws StubException
	{
	  	byte[] response = new byte[0];
  		if(result != null)
  		{
  			try {
  				String root = this.getRootPath();
  				// The stored file name is appended to the root directory to form the full path.
  				String rootPath = (FileUtil.appendRelativePath(root, result.toString()));
  								 
  				response =  toBytes(new File(rootPath));
  			}
  			catch (IOException e) {
  				throw new StubException(e);
			}
  		}
  		return response;
	}
	
	protected String getRootPath() throws StubException
	{
		String rootPath = "";
		// By default the root is the directory holding this class's class file; if that file is
		// not found, the root stays an empty string.
		File thisClassFile = FileUtil.findClassFile2(getClass());
		if (thisClassFile != null)
			rootPath = thisClassFile.getParent();
		return rootPath;
	}

	/**
	 * Identity hook; subclasses can rewrite the file bytes before they are sent.
	 */
	protected byte[] getPreparedResponse(byte[] response)
	{
		return response;
	}

	/**
	 * No delay by default.
	 */
	public long getDelay() throws StubException { return 0; }
	
	protected byte[] toBytes(File file)	throws StubException
	{
		byte[] bytes = null;
		FileInputStream is = null;
		try
		{	
			is = new FileInputStream(file);
			// The buffer is sized from available() and filled with a single read call.
			bytes = new byte[is.available()];
	        is.read(bytes);
		} catch (IOException e)
		{
			throw new StubException(e);
		} finally
		{
			// Errors raised while closing the stream are ignored.
			if (is != null)
               try
               {
                   is.close();
               }
			   catch (IOException e1)
               {}      
		}

		return bytes;
	}
	
	/*
	 * Builds one assign condition per XML path and header; falls back to a
	 * single matching condition when none are defined.
	 */
	protected AssignConditionSet getAssignConditionSet() throws StubException
	{
		AssignConditionSet set = new AssignConditionSet();
		
		// Each XPath gets its own condition, added before the header conditions, so XPaths are
		// tried first.
		String[] xpaths = getXMLPaths();
		
		for (int i=0; i<xpaths.length; i++)
		{
			XMLMessageCorrelationCondition xmlCorrel = new XMLMessageCorrelationCondition();
			xmlCorrel.setXPathExpression(xpaths[i]);
			
			set.addAssignCondition(new AssignCondition(xmlCorrel, null));	
		}
		
		String[] names = getHeaderNames();
		String[] values = getHeaderValues();
		
		for (int i=0; i<names.length; i++)
		{	
			HeaderCorrelationCondition headerCorrel = new HeaderCorrelationCondition();
			// values is indexed in step with names, so it needs at least as many entries as names.
			headerCorrel.addCondition(names[i], values[i]);
			set.addAssignCondition(new AssignCondition(headerCorrel, null));	
		}
		
		// With no XPaths and no headers, a single default condition is used, so getResponseFiles
		// must then return exactly one file.
		if (set.size() == 0)
		{
			MatchingCondition defaultCorrel = new MatchingCondition();
			set.addAssignCondition(new AssignCondition(defaultCorrel, null));
		}	
			
		return set;
	}
	
	/**
	 * These defaults are empty, so a subclass that overrides none of them gets only the default
	 * condition.
	 */
	public String[] getXMLPaths() throws StubException { return new String[0]; }
	public String[] getHeaderNames() throws StubException { return new String[0]; }
	public String[] getHeaderValues() throws StubException  { return new String[0]; }
	
	/**
	 * Iterates the live condition-to-file map in matching order.
	 */
	public Iterator<Map.Entry<AssignCondition, String>> assignmentIterator()
	{
		return assignConditions.entrySet().iterator();
	}
	
	/**
	 * Returns true unless a subclass overrides it.
	 */
	public boolean countHit() { return true; /* default */ }
}
