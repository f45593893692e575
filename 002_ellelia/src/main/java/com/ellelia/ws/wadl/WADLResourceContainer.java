/*
 * Holds the resources element that sits under the application: its base attribute, its top-level
 * resources and its docs, each built with this container as parent. It has no params of its own,
 * so params are looked up from its parent. Checking passes on to each top-level resource.
 */
package com.ellelia.ws.wadl;

import com.ellelia.util.Branch;
import com.ellelia.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WADLResourceContainer implements WADLBranch {
 
	private List<WADLDoc> _docs;
	private List<WADLResource> _resources;
	private String _base;
	private WADLBranch _parentBranch;
	
	public WADLResourceContainer(Element e, WADLBranch parentBranch, WADLErrorHandler handler) {
	
		_parentBranch = parentBranch;
		_resources = new ArrayList<WADLResource>();
		_docs = new ArrayList<WADLDoc>();
		_base = e.getAttribute("base"); //$NON-NLS-1$
		
		NodeList list = e.getChildNodes();
		for ( int i = 0; i < list.getLength(); i++ ) {
			Node n = list.item(i);
			if ( n.getNodeType() == Node.ELEMENT_NODE ) {
				String name = n.getLocalName();
				if ( name.equals("resource") ) { //$NON-NLS-1$
					_resources.add(new WADLResource((Element)n, this, handler));
				} else if ( name.equals("doc") ) { //$NON-NLS-1$
					_docs.add(new WADLDoc((Element)n, this));
				}
			}
		}
	}
	
	public String getBase() {
		return _base;
	}
	
	public List<WADLResource> getAllResources() {
		return _resources;
	}
	
	/**
	 * Looks only at top-level resources and returns the first one with a matching path, or null.
	 */
	public WADLResource getResourceByPath(String path) {
		for ( WADLResource resource : _resources ) {
			if ( StringUtil.equals(resource.getPath(), path) ) {
				return resource;
			}
		}
		return null;
	}
	
	public List<WADLDoc> getDoc() {
		return _docs;
	}
	
	public Branch getParentBranch() {
		return _parentBranch;
	}
	
	/**
	 * Resources under this container reach the application's params through this call.
	 */
	public List<WADLParam> getParams() {
		return _parentBranch.getParams();
	}
	
	public void check(WADLErrorHandler handler) {
		for ( WADLResource resource : _resources ) {
			resource.check(handler);
		}
	}
}
