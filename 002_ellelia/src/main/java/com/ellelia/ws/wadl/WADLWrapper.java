/*
 * Wraps a parsed WADLApplication and becomes its root branch. It loads the schemas the application
 * refers to and resolves references between WADL elements. It then indexes every resource by path
 * identifier and runs validation. After construction it answers lookups: which resources match a
 * path identifier, which schema elements a method's request accepts, and how endpoints and path
 * identifiers convert to and from each other.
 */
package com.ellelia.ws.wadl;

import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;
import com.ellelia.util.StringUtil;
import com.ellelia.ws.WSConstants;
import com.ellelia.xml.SchemaWrapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import javax.xml.namespace.QName;

import org.apache.xerces.impl.xs.XMLSchemaLoader;
import org.apache.xerces.xs.XSObject;

public class WADLWrapper implements WADLBranch {
	
	private static final String NL_SLASH = "/"; //$NON-NLS-1$
	
	private WADLApplication _application;
	protected Map<String, SchemaWrapper> _schemas;
	protected XMLSchemaLoader _loader;
	private Map<String, List<WADLResource>> _resourceIndex = null;
	private WADLErrorHandler _handler;
	
	public WADLWrapper(WADLApplication application, WADLErrorHandler handler, IWADLInputProvider inputProvider) {
		
		_application = application;
		// This must come before the index is built, because resource path identifiers and params
		// are computed by walking up to this wrapper.
		_application.setParentBranch(this);
		_loader = new XMLSchemaLoader();
		_schemas = new HashMap<String, SchemaWrapper>();
		_handler = handler;
		
		addSchemas(UWADL.loadSchemas(_application, inputProvider));
		
		// Resolve references between WADL elements.
		UWADL.resolveReferences(_application, inputProvider);

		// The index is built after references are resolved, so it reflects the tree as resolution
		// leaves it. The uniqueness check below needs the index to already exist.
		populateResourceIndex();
		
		// Start the check.
		application.check(handler);
		
		checkForNonUniqueResourceIdentifiers(handler);
	}

	public WADLApplication getApplication() {
		return _application;
	}
	
	public void addSchemas(Map<String, SchemaWrapper> schemas) {
		this._schemas.putAll(schemas);
	}
	
	public String getDocumentation() {
		String ret = ""; //$NON-NLS-1$
		if ( _application != null ) {
			if ( _application.getDocs().size() > 0 ) {
				// Only the first doc's text is used, and an empty string is returned when there is
				// none.
				ret = _application.getDocs().get(0).getText();
			}
		}
		return ret;
	}
	
	/**
	 * Returns the file path of the schema for the given namespace, or null if none is found.
	 */
	public String findSchemaFilePath(String namespace) {
		
		// When two schemas share a target namespace, HashMap iteration order decides which one is
		// returned.
		for ( Map.Entry<String, SchemaWrapper> entry : _schemas.entrySet() ) {
			String ns = entry.getValue().getTargetNamespace();
			if ( StringUtil.equals(namespace, ns)) {
				return entry.getKey();
			}
		}
		return null;
	}
	
	public SchemaWrapper getSchemaWrapper(String namespace) {
		
		for ( Map.Entry<String, SchemaWrapper> entry : _schemas.entrySet() ) {
			String ns = entry.getValue().getTargetNamespace();
			if ( StringUtil.equals(namespace, ns)) {
				return entry.getValue();
			}
		}
		
		return null;
	}
	
	public Collection<SchemaWrapper> getSchemaWrappers() {
		return this._schemas.values();
	}
	
	/**
	 * Request elements from every resource indexed under pathId that has a method with this name
	 * are combined into one list. An unknown pathId is logged and gives an empty list.
	 */
	public List<XSObject> getRequestElements(String pathId, String method, String mediaType) {
		List<XSObject> ret = new ArrayList<XSObject>();
		List<WADLResource> resources = getResourcesByPathIdentifier(pathId);
		if ( resources != null ) {
			for ( WADLResource resource : resources ) {
				WADLMethod m = resource.getMethodByName(method);
				if ( m != null ) {
					ret.addAll(getRequestElements(m, mediaType));
				}
			}
		} else {
			AppLogger.firewall("Resource not found for " + pathId); //$NON-NLS-1$
		}
		return ret;
	}
	
	@SuppressWarnings("unchecked")
	public List<XSObject> getRequestElements(WADLMethod m, String mediaType) {
		List<XSObject> ret = new ArrayList<XSObject>();
		WADLRequest wadlRequest = m.getRequest();
		if ( wadlRequest != null ) {
			// A null media type matches every representation; otherwise the match is an exact
			// string comparison.
			boolean anyMediaType = mediaType == null;
			List<WADLRepresentation> representations = wadlRequest.getRepresentations();
			for ( WADLRepresentation representation : representations ) {
				if ( anyMediaType || mediaType.equals(representation.getMediaType()) ) {
					// Find root element in the schema 
					if ( StringUtil.hasContent(representation.getRootElement()) ) {
						String ns = representation.getRootElementNS();
						if ( ns != null ) {
							SchemaWrapper sw = getSchemaWrapper(ns);
							QName qName = new QName(ns, 
									representation.getRootElementName());
							if ( sw != null ) {
								XSObject obj = sw.getElement(qName);
								if ( obj != null ) {
									ret.add(obj);
								} else {
									AppLogger.firewall("Unable to find element " + qName); //$NON-NLS-1$
								}
							} else {
								AppLogger.firewall("Unable to find schema for namespace " + ns); //$NON-NLS-1$
							}
						} else {
							AppLogger.firewall("Qualified name expected: " + representation.getRootElement()); //$NON-NLS-1$
						}
					}
				}
			}
		}
		return ret;
	}
	
	public String getEndpoint(String pathId) {
		String base = _application.getResources().getBase();
		if ( !base.endsWith(NL_SLASH) ) {
			base += NL_SLASH;
		}
		if ( pathId.startsWith(NL_SLASH) ) {
			pathId = pathId.length() > 1 ? pathId.substring(1) : ""; //$NON-NLS-1$
		}
		return base + pathId;
	}
	
	/**
	 * This reverses the path-to-identifier mapping. If UWADL.getPath yields "api", the base
	 * becomes "/api/", and "api/orders" becomes "/orders"; the leading slash is kept, matching
	 * getPathIdentifier's form. A path outside the base, including "/api" itself, gives null.
	 */
	public String getResourcePathId(String path) {
		String base = _application.getResources().getBase();
		base = UWADL.getPath(base);
		if ( !path.startsWith(NL_SLASH) ) {
			path = NL_SLASH + path;
		}
		if ( !base.startsWith(NL_SLASH) ) {
			base = NL_SLASH + base;
		}
		if ( !base.endsWith(NL_SLASH) ) {
			base += NL_SLASH;
		}
		
		if ( !path.startsWith(base) ) {
			return null;
		}
				
		path = path.substring(base.length()-1);
		
		return path;
	}
	
	/**
	 * If UWADL.getPath yields "api", the pathId "/orders" becomes "/api/orders".
	 */
	public String getResourcePath(String pathId) {
		String base = _application.getResources().getBase();
		base = UWADL.getPath(base);
		if ( !base.startsWith(NL_SLASH) ) {
			base = NL_SLASH + base;
		}
		if ( !base.endsWith(NL_SLASH) ) {
			base += NL_SLASH;
		}
		String path = StringUtil.getNotNullString(pathId);
		if ( path.startsWith(NL_SLASH) ) {
			path = path.length() > 1 ? path.substring(1, path.length()) : ""; //$NON-NLS-1$
		}
		return base + path;
	}
	
	/**
	 * Walks the resource tree depth-first using a stack, adding each resource under its path
	 * identifier. Resources that share an identifier are collected in the same list. The index is
	 * built only once.
	 */
	private void populateResourceIndex() {
		if ( _resourceIndex == null ) {
			_resourceIndex = new HashMap<String, List<WADLResource>>();
			
			Stack<WADLResource> stack = new Stack<WADLResource>();
			if ( _application.getResources() != null ) {
				stack.addAll(_application.getResources().getAllResources());
			}
			
			while ( !stack.empty() ) {
				WADLResource resource = stack.pop();
				String pId = resource.getPathIdentifier();
				List<WADLResource> res = _resourceIndex.get(pId);
				if ( res == null ) {
					res = new ArrayList<WADLResource>();
					_resourceIndex.put(pId, res);
				}
				res.add(resource);
				for ( WADLResource child : resource.getChildResources() ) {
					stack.push(child);
				}
			}
		}
	}
	
	/**
	 * Returns null, not an empty list, for an unknown identifier, and callers test for that.
	 */
	public List<WADLResource> getResourcesByPathIdentifier(String pathId) {
		if ( _resourceIndex == null ) {
			populateResourceIndex();
		}
		return this._resourceIndex.get(pathId);
	}
	
	public Branch getParentBranch() {
		// A null parent marks this wrapper as the root of the branch chain.
		return null;
	}

	public List<WADLParam> getParams() {
		return _application.getParams();
	}

	public WADLErrorHandler getErrorHandler() {
		return _handler;
	}
	
	private void checkForNonUniqueResourceIdentifiers(WADLErrorHandler handler) {
		if ( _resourceIndex != null ) {
			for ( List<WADLResource> list : _resourceIndex.values() ) {
				// One error is reported per identifier shared by more than one resource, citing
				// the first resource's path.
				if ( list.size() > 1 ) {
					handler.error(new WADLError(list.get(0).getPath(), 
							WSConstants.get("wadl.resource.not.unique.compound", //$NON-NLS-1$
									new Object[] {list.get(0).getPath()})));
				}
			}
		}
	}
}
