/*
 * Builds one node of a WADL resource tree from a DOM resource element, recursively creating child
 * resources along with their methods, docs and params. Each node keeps its parent branch, so path
 * identifiers and inherited params are worked out by walking up the parent chain. populateFrom
 * merges a referenced resource's content into this one. check and checkResourceType report
 * problems to a WADLErrorHandler rather than throwing.
 */
package com.ellelia.ws.wadl;

import com.ellelia.util.Branch;
import com.ellelia.util.StringUtil;
import com.ellelia.util.Util;
import com.ellelia.ws.WSConstants;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WADLResource implements WADLBranch {

	public static final String NL_FORM_URL_ENCODED = "application/x-www-form-urlencoded"; //$NON-NLS-1$
	
	private List<WADLDoc> _docs;
	private List<WADLMethod> _methods;
	private List<WADLResource> _resources;
	private List<WADLParam> _params;
	
	private String _path;
	private String _id;
	private String _queryType = NL_FORM_URL_ENCODED;
	private String[] _resourceTypes;
	
	private WADLBranch _parentBranch;
	
	public WADLResource(Element e, WADLBranch parentBranch, WADLErrorHandler handler) {
		
		_parentBranch = parentBranch;
		
		String resourceType = e.getAttribute("type"); //$NON-NLS-1$
		if ( resourceType != null && resourceType.length() > 0 ) {
			// Each whitespace character is a split point, so the type attribute becomes a list of
			// resource type references.
			_resourceTypes = resourceType.split("\\s"); //$NON-NLS-1$
		}
		
		_methods = new ArrayList<WADLMethod>();
		_docs = new ArrayList<WADLDoc>();
		_resources = new ArrayList<WADLResource>();
		_params = new ArrayList<WADLParam>();
		
		_path = e.getAttribute("path"); //$NON-NLS-1$
		_id = e.getAttribute("id"); //$NON-NLS-1$
		
		String queryType = e.getAttribute("queryType"); //$NON-NLS-1$
		// An absent attribute yields an empty string, which populateFrom treats as having no query
		// type and getQueryType as the default.
		if ( queryType != null ) {
			// This replaces the field's default whenever the attribute is present or absent, so
			// getQueryType must supply the default itself.
			_queryType = queryType;
		}
		
		NodeList list = e.getChildNodes();
		// Child elements are sorted by local name into the four lists, keeping document order;
		// other element names and non-element nodes are skipped. Nested resources get this node as
		// parent, which getPathIdentifier and getParams rely on.
		for ( int i = 0; i < list.getLength(); i++ ) {
			Node n = list.item(i);
			if ( n.getNodeType() == Node.ELEMENT_NODE ) {
				String name = n.getLocalName();
				if ( name.equals("method") ) { //$NON-NLS-1$
					_methods.add(new WADLMethod((Element) n, this, handler));
				} else if ( name.equals("doc") ) { //$NON-NLS-1$
					_docs.add(new WADLDoc((Element) n, this));
				} else if ( name.equals("resource") ) { //$NON-NLS-1$
					_resources.add(new WADLResource((Element) n, this, handler));
				} else if ( name.equals("param")) { //$NON-NLS-1$
					_params.add(new WADLParam((Element)n, this, handler));
				}
			}
		}
	}
	
	/**
	 * Adds the resource types, methods, docs, params, and child resources
	 * of the given resource into this resource.
	 * 
	 * Path and Query Type will be used from the referrer if possible.
	 */
	public void populateFrom(WADLResource resource) {
		if ( this._resourceTypes == null ) {
			// This may share the referenced resource's array rather than copy it.
			this._resourceTypes = resource._resourceTypes;
		} else if ( resource._resourceTypes != null ) {
			// Must combine the two arrays of Strings.
			this._resourceTypes = Util.concatenate(this._resourceTypes, 
					resource._resourceTypes, String.class);
		}
		
		// The same child objects are added by reference, after this resource's own, and duplicates
		// are not removed.
		this._methods.addAll(resource._methods);
		this._docs.addAll(resource._docs);
		this._resources.addAll(resource._resources);
		this._params.addAll(resource._params);
		
		// The referrer's own path or query type wins, and the referenced one is used only as a
		// fallback. Because the constructor stores an absent queryType as an empty string, a
		// referrer without one takes the referenced value.
		if ( StringUtil.hasContent(resource._path) && 
				!StringUtil.hasContent(this._path) ) {
			this._path = resource._path;
		}		
		
		if ( StringUtil.hasContent(resource._queryType) && 
				!StringUtil.hasContent(this._queryType) ) {
			this._queryType = resource._queryType;
		}
	}
	
	public String getPath() {
		return _path;
	}
	
	/**
	 * The result is the parent resource's identifier, plus one slash, plus this path without its
	 * leading slash. With a parent identifier of "/orders", a child path of "{id}" or "/{id}" both
	 * give "/orders/{id}". The recursion stops at the first parent that is not a WADLResource.
	 */
	public String getPathIdentifier() {
		String ret = StringUtil.getNotNullString(_path);
		String parent = null;
		if ( this._parentBranch instanceof WADLResource ) {
			parent = ((WADLResource)_parentBranch).getPathIdentifier();
		}
		parent = StringUtil.getNotNullString(parent);
		if ( ret.startsWith("/") ) { //$NON-NLS-1$
			ret = ret.length() > 1 ? ret.substring(1) : ""; //$NON-NLS-1$
		}
		if ( !parent.endsWith("/") ) { //$NON-NLS-1$
			parent += "/"; //$NON-NLS-1$
		}
		ret = parent + ret;
		return ret;
	}
	
	public String getId() {
		return _id;
	}
	
	public String getQueryType() {
		return StringUtil.hasContent(_queryType) ? _queryType : NL_FORM_URL_ENCODED;
	}
	
	public String[] getResourceTypes() {
		return _resourceTypes;
	}
	
	public List<WADLMethod> getMethods() {
		return _methods;
	}
	
	public WADLMethod getMethodByName(String name ) {
		for ( WADLMethod method : _methods ) {
			if ( StringUtil.equals(method.getName(), name) ) {
				return method;
			}
		}
		return null;
	}
	
	public List<WADLDoc> getDocs() {
		return _docs;
	}

	public List<WADLResource> getChildResources() {
		return _resources;
	}
	
	/**
	 * Returns a new list with this resource's params first, followed by every ancestor's. The
	 * parent chain ends at the wrapper, which returns the application's params.
	 */
	public List<WADLParam> getParams() {
		List<WADLParam> params = new ArrayList<WADLParam>();
		params.addAll(this._params);
		params.addAll(this._parentBranch.getParams());
		return params;
	}

	public Branch getParentBranch() {
		return _parentBranch;
	}
	
	/**
	 * Only direct children are searched, and the match is on the raw path attribute. The first
	 * match wins, and null is returned when nothing matches.
	 */
	public WADLResource getResourceByPath(String path) {
		WADLResource ret = null;
		if ( _resources != null ) {
			for ( WADLResource r : _resources ) {
				if ( StringUtil.equals(r.getPath(), path) ) {
					ret = r;
					break;
				}
			}
		}
		return ret;
	}
	
	public void check(WADLErrorHandler handler) {
		
		// Template parameters are checked first, then methods, own params and child resources. The
		// recursion means the whole subtree reports to the same handler.
		checkForMissingTemplateParameters(handler);
		
		for ( WADLMethod m : _methods ) {
			m.check(handler);
		}
		for ( WADLParam p : _params ) {
			p.check(handler);
		}
		for ( WADLResource r : _resources ) {
			r.check(handler);
		}
		
	}
	
	private void checkForMissingTemplateParameters(WADLErrorHandler handler) {
		
		String path = StringUtil.getNotNullString(this.getPath());
		// For path "orders/{id}", the segment "{id}" is reduced to "id" and looked up among this
		// resource's params and inherited ones. If it is missing, the error names the whole path.
		String[] segments = path.split("/"); //$NON-NLS-1$
		// A segment surrounded by curlies should have
		// a corresponding parameter, if not emit an error.
		for ( String segment : segments ) {
			String seg = StringUtil.getNotNullString(segment);
			if ( StringUtil.startsWith(seg, "{") && //$NON-NLS-1$
					StringUtil.endsWith(seg, "}") ) { //$NON-NLS-1$
				
				seg = seg.substring(1, seg.length()-1);
				
				boolean found = false;
				for ( WADLParam param : this.getParams() ) {
					if ( StringUtil.equals(param.getName(), seg) ) {
						found = true;
						break;
					}
				}
				
				if ( !found ) {
					handler.error(new WADLError(path,
							WSConstants.get("wadl.resource.no.child.template.parameter.compound", //$NON-NLS-1$
									new Object[] {path})));
				}
			}
		}
	}

	/**
	 * Make sure there is an id and that parameters use only the query or
	 * header style; only relevant to resources directly under the application.
	 */
	public void checkResourceType(WADLErrorHandler handler) {
		
		// Nested resources are skipped entirely, and only a resource whose parent is the
		// application is checked.
		if ( !(this._parentBranch instanceof WADLApplication) ) {
			return;
		}
		
		String id = StringUtil.getNotNullString(this.getId());
		if ( id.equals("") ) { //$NON-NLS-1$
			handler.error(new WADLError("", //$NON-NLS-1$
					WSConstants.get("wadl.resource.type.missing.id"))); //$NON-NLS-1$
		}
		
		// Only params declared directly on this resource are checked, not inherited ones. Each
		// param whose style is neither QUERY nor HEADER gets its own error.
		for ( WADLParam param : this._params ) {
			WADLStyle paramStyle = param.getStyle();
			switch (paramStyle) {
			case QUERY:
			case HEADER:
				break;
			default:
				handler.error(new WADLError(
						StringUtil.getNotNullString(param.getName()), 
						WSConstants.get("wadl.param.illegal.style.attribute.compound", //$NON-NLS-1$
								new Object[] {StringUtil.getNotNullString(param.getName())})));
			}
		}
		
		
	}
}
