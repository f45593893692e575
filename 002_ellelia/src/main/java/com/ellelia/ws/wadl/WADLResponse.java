/*
 * Builds a response node from its element: status codes from the status attribute, plus docs,
 * params, representations and faults from the child elements, each with this response as parent.
 * Params are seen as the response's own params followed by those of the parent chain. Checking
 * covers the params and representations.
 */
package com.ellelia.ws.wadl;

import com.ellelia.util.Branch;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WADLResponse implements WADLBranch {
	
	private List<WADLDoc> _docs;
	private List<WADLParam> _params;
	private List<WADLRepresentation> _representations;
	private List<WADLFault> _faults;
	private int[] _status; 
	private WADLBranch _parentBranch;
		
	public WADLResponse(Element e, WADLBranch parentBranch, WADLErrorHandler handler) {
		
		_parentBranch = parentBranch;
		_docs = new ArrayList<WADLDoc>();
		_params = new ArrayList<WADLParam>();
		_representations = new ArrayList<WADLRepresentation>();
		_faults = new ArrayList<WADLFault>();
		
		String status = e.getAttribute("status"); //$NON-NLS-1$
		// Example: "200 404" gives [200, 404], and "200 x" gives [200, -1], because a token that
		// is not a number becomes -1. Without the attribute, _status stays null.
		if ( status != null && status.length() > 0 ) {
			String[] arr = status.split("\\s"); //$NON-NLS-1$
			_status = new int[arr.length];
			for ( int i = 0 ; i < arr.length; i++ ) {
				try {
					_status[i] = Integer.parseInt(arr[i]);
				} catch (NumberFormatException e1) {
					_status[i] = -1;
				}
			}
		}
		
		NodeList list = e.getChildNodes();
		for ( int i = 0; i < list.getLength(); i++ ) {
			Node n = list.item(i);
			if ( n.getNodeType() == Node.ELEMENT_NODE ) {
				String name = n.getLocalName();
				if ( name.equals("doc") ) { //$NON-NLS-1$
					_docs.add(new WADLDoc((Element)n, this));
				} else if ( name.equals("param") ) { //$NON-NLS-1$
					_params.add(new WADLParam((Element)n, this, handler));
				} else if ( name.equals("representation") ) { //$NON-NLS-1$
					_representations.add(new WADLRepresentation((Element)n, this, handler));
				} else if ( name.equals("fault") ) { //$NON-NLS-1$
					_faults.add(new WADLFault((Element)n, this, handler));
				}
			}
		}
	}

	public int[] getStatus() {
		return _status;
	}
	
	public List<WADLDoc> getDoc() {
		return _docs;
	}
	
	/**
	 * A fresh list on each call, with this response's params first and then the parent chain's.
	 */
	public List<WADLParam> getParams() {
		List<WADLParam> params = new ArrayList<WADLParam>();
		params.addAll(this._params);
		params.addAll(this._parentBranch.getParams());
		return params;
	}
	
	public List<WADLRepresentation> getRepresentations() {
		return _representations;
	}
	
	public List<WADLFault> getFaults() {
		return _faults;
	}

	public Branch getParentBranch() {
		return _parentBranch;
	}

	/**
	 * Docs and faults are built but not checked here.
	 */
	public void check(WADLErrorHandler handler) {
		for ( WADLParam p : _params ) {
			p.check(handler);
		}
		for ( WADLRepresentation r : _representations ) {
			r.check(handler);
		}
	}
}
