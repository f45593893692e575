/*
 * Wraps one tool input that may be a web item reference (file, URL, environment URI or handle), a
 * browser item, a web project or nothing, with the `use` field recording which kind is active.
 * Readers, streams, MIME type, batch usable, readiness and display text are produced by switching
 * first on `use` and then on the concrete reference class. Each setter for one kind nulls the
 * fields of the other kinds, so callers can rely on the field named by `use`. Relocatable
 * references get this adaptor as their parent branch, so paths resolve relative to it. Persistence
 * writes version 8 through writeOn/writeExternal and reads versions 1 to 8 back through
 * readFrom/readExternal; data-source and visitor calls are forwarded to the wrapped web item or
 * browser item.
 */
package webtool.tool;

import com.ellelia.api.tool.IToolInput;
import com.ellelia.data.DataSourceUser;
import com.ellelia.data.DataSourceUserVisitor;
import com.ellelia.file.EncodingUtil;
import com.ellelia.gui.ControlFactory;
import com.ellelia.net.URLUtil;
import com.ellelia.preferences.PreferencesDependentUtil;
import com.ellelia.tool.BatchUsable;
import com.ellelia.tool.BatchUsableProvider;
import com.ellelia.tool.IBatchContext;
import com.ellelia.tool.RecursivelyProcessProvider;
import com.ellelia.tool.ToolInputWrapper;
import com.ellelia.tool.ToolUsable;
import com.ellelia.tool.TopBatchContext;
import com.ellelia.util.Branch;
import com.ellelia.util.DeserializationUtil;
import com.ellelia.util.ReadyProvider;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnreachableCodeException;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.resources.ResourceVisitor;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;
import java.util.Set;

import webtool.app.WebtoolConstants;
import webtool.file.FileAdaptor;
import webtool.mime.MIMEProvider;
import webtool.mime.MIMEType;
import webtool.path.BrowserItem;
import webtool.path.BrowserItemHandle;
import webtool.project.WebProject;
import webtool.project.WebProjectHandle;
import webtool.site.EnvironmentURIReference;
import webtool.site.FileReference;
import webtool.site.URLReference;
import webtool.site.WebItem;
import webtool.site.WebItemHandle;
import webtool.site.WebItemReference;
import webtool.site.WebRoot;

public class WebtoolInputAdaptor implements DataSourceUser, ToolUsable, 
	ControlFactory, BatchUsableProvider, RelocatableBranch,
	RecursivelyProcessProvider, ReadyProvider, MIMEProvider {

	/**
	 * Message for the IOException thrown by getInputStream and getReader when no web item
	 * reference is set.
	 */
	private static final String STR_MISSING_INPUT = WebtoolConstants
			.get("missing.input");
	/**
	 * Message for the IOException thrown when a reference cannot be resolved to a WebItem.
	 */
	private static final String STR_CANNOT_RESOLVE_WEB = WebtoolConstants
			.get("cannot.resolve.web.item");

	/**
	 * Written first by writeExternal; readExternal accepts 1 up to this value, so raising it needs
	 * a matching new top case in readExternal.
	 */
	private static final int version = 8;

	/**
	 * Values of `use`; USE_WEBITEMREFERENCE is 0, which is also the default of an unassigned int
	 * field.
	 */
	public static final int USE_WEBITEMREFERENCE = 0;
	public static final int USE_BROWSERITEM = 1;
	public static final int USE_WEBPROJECT = 2;
	public static final int USE_EMPTY = 3;
	
	/**
	 * Set only by constructors and readExternal (from version 7 on), and exposed through
	 * noPaths().
	 */
	private boolean noPaths;
	
	/**
	 * Selects which of webItem, projectHandle and browserItem holds the input; the switches throw
	 * UnreachableCodeException for any other value.
	 */
	private int use;
	private WebItemReference webItem;
	private WebProjectHandle projectHandle;
	private BrowserItemHandle browserItem;
	
	private boolean recursivelyProcess = false;
	/**
	 * Defaults to true and chooses between relative and absolute path in toString(); it is also
	 * pushed into a FileReference before writing and by setPersistAsRelativePath.
	 */
	private boolean persistAsRelativePath = true;
	
	/**
	 * Transient and never written by writeExternal; readFrom sets it from its caller before
	 * reading the rest.
	 */
	private transient Branch parentBranch;

	/**
	 * Only stored, exposed and persisted here; it is read back only from version 8 streams.
	 */
	private boolean _resolveVariables = false;

	/**
	 * readFrom creates instances through this no-argument constructor by reflection, so it must
	 * stay public; the input starts empty.
	 */
	public WebtoolInputAdaptor() {
		use = USE_EMPTY;
	}
	
	/**
	 * Wraps a FileReference to an empty path, keeping the given noPaths flag.
	 */
	public WebtoolInputAdaptor(final boolean noPaths) {
		this(new File(""), noPaths);
	}
	
	/**
	 * Creates a fresh project handle parented to this adaptor and clears the other two kinds.
	 */
	public WebtoolInputAdaptor(final WebProject proj) {
		projectHandle = new WebProjectHandle();
		projectHandle.setParentBranch(this);
		use = USE_WEBPROJECT;
		webItem = null;
		browserItem = null;
	}
	
	public WebtoolInputAdaptor(final File f) {
		this(f, false);
	}
	
	public WebtoolInputAdaptor(final FileAdaptor ad) {
		this(ad.getFile());
	}
	
	public WebtoolInputAdaptor(final File f, final boolean noPaths) {
		// The FileReference receives this adaptor as its parent branch, so relative paths resolve
		// against it.
		webItem = new FileReference(f, this);
		setUseToWebItemReference();
		this.noPaths = noPaths;
	}
	
	public WebtoolInputAdaptor(final BrowserItem i) {
		browserItem = new BrowserItemHandle(i);
		use = USE_BROWSERITEM;
	}
	
	public WebtoolInputAdaptor(final WebItem i) {
		webItem = WebItemHandle.create(i);
		setUseToWebItemReference();
	}
	
	public WebtoolInputAdaptor(final WebItemHandle i) {
		webItem = i;
		setUseToWebItemReference();
	}
	
	/**
	 * `use` is not assigned here, so it keeps the int default 0, which equals
	 * USE_WEBITEMREFERENCE.
	 */
	public WebtoolInputAdaptor(final URL url) {
		this.webItem = new URLReference(url);
	}
	
	private void setUseToWebItemReference() {
		use = USE_WEBITEMREFERENCE;
	}
	
	public Branch getParentBranch() {
		return parentBranch;
	}
	
	public void setParentBranch(final Branch parent) {
		parentBranch = parent;
	}
	
	/**
	 * Returns a File only for a FileReference, or for an environment URI reference that the
	 * context resolves to a file; URLs, handles, browser items and projects give null.
	 */
	public File getFile(final IBatchContext context) {
		File ret = null;
		if (this.webItem instanceof FileReference) {
			ret = ((FileReference) this.webItem).getFile();
		} else if (this.webItem instanceof EnvironmentURIReference) {
			final EnvironmentURIReference environmentUriRef = ((EnvironmentURIReference) this.webItem);
			if (environmentUriRef.isFile(context)) {
				ret = environmentUriRef.getFile(context);
			}
		}
		return ret;
	}

	public final WebItemReference getWebItemReference() {
		return this.webItem;
	}
	
	public final BrowserItem getBrowserItem() {
		if (browserItem != null) return browserItem.getBrowserItem();
		return null;
	}
	
	/**
	 * Switching to a browser item drops any web item or project so only the field matching `use`
	 * is set.
	 */
	public void setBrowserItem(final BrowserItem i) {
		browserItem = new BrowserItemHandle(i);
		webItem = null;
		projectHandle = null;
		use = USE_BROWSERITEM;
	}
	
	public final WebProject getWebProject() {
		if (projectHandle != null) return projectHandle.getWebProject();
		return null;
	}
	
	public void setWebProject(final WebProject proj) {
		projectHandle = new WebProjectHandle();
		projectHandle.setParentBranch(this);

		webItem = null;
		browserItem = null;
		use = USE_WEBPROJECT;
	}

	/**
	 * Relocatable references are re-parented to this adaptor so their relative locations resolve
	 * through it.
	 */
	public void setWebItemReference(final WebItemReference ref) {
		this.webItem = ref;
		if(webItem instanceof RelocatableBranch) {
			((RelocatableBranch) webItem).setParentBranch(this);
		}
		use = USE_WEBITEMREFERENCE;
		browserItem = null;
		projectHandle = null;
	}
	
    /**
     * Besides clearing all three kinds, this turns off relative-path persistence.
     */
    public void setEmpty() {
        use = USE_EMPTY;
        webItem = null;
        projectHandle = null;
        browserItem = null;
        persistAsRelativePath = false;
    }
	

    /**
     * Check to see if the name of the WebtoolInput can be edited.
     * Returns 'true' if the WebtoolInput is a file, url or
     * environment URI reference, or if it is empty.
     * @return true if the name of the WebtoolInput can be edited.
     */
	public boolean canEditName() {
		boolean ret = false;
		// For a web item reference only file, URL and environment URI references are editable; any
		// other reference class yields false.
		switch (use) {
			case USE_WEBITEMREFERENCE:
				ret = webItem instanceof FileReference || 
					webItem instanceof URLReference ||
					webItem instanceof EnvironmentURIReference;
				break;
			case USE_BROWSERITEM:
				ret = false;
				break;
			case USE_WEBPROJECT:
				ret = false;
				break;
			case USE_EMPTY:
				ret = true;
				break;
		}
		return ret;
	}
	
	/**
	 * Direct references are opened without resolving a WebItem; every other reference is resolved
	 * and opened through it. The missing-input error is thrown whenever webItem is null, which
	 * includes browser-item and project inputs.
	 */
	public InputStream getInputStream(final IBatchContext batchContext) throws IOException {
		if (webItem != null) {
			if (webItem instanceof FileReference) {
				return new FileInputStream(((FileReference) webItem).getFile());
			} else if (webItem instanceof URLReference) {
				return URLUtil.openStream(((URLReference) webItem).getURL());
			} else if (webItem instanceof EnvironmentURIReference) {
				final EnvironmentURIReference envRef = ((EnvironmentURIReference) webItem);
				if (envRef.isURL(batchContext)) {
					return URLUtil.openStream(envRef.getURL(batchContext));
				} else {
					return new FileInputStream(envRef.getFile(batchContext));
				}
			}
			try {
				final WebItem item = webItem.getWebItem();
				if (item == null) throw new IOException(STR_CANNOT_RESOLVE_WEB);
				return item.open().getStream();
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
		}
		throw new IOException(STR_MISSING_INPUT);
	}
	
	public int getUse() {
		return use;
	}
	
	/**
	 * Local files are decoded with the encoding from the preferences, while URLs go through
	 * URLUtil; other references fall back to the resolved WebItem's own reader.
	 */
	public Reader getReader(final IBatchContext batchContext) throws IOException {
		if (webItem != null) {
			try {
				if (webItem instanceof FileReference) {
					final File file = ((FileReference) webItem).getFile();
					final FileInputStream fis = new FileInputStream(file);
					return EncodingUtil.createReader(fis,
							PreferencesDependentUtil.getPreferencesEncoding(),
							true);
				} else if (webItem instanceof URLReference) {
					return URLUtil.createReader(((URLReference) webItem).getURL());
				} else if (webItem instanceof EnvironmentURIReference) {
					if (((EnvironmentURIReference) webItem).isURL(batchContext)) {
				 	 	return URLUtil.createReader(((EnvironmentURIReference) webItem).getURL(batchContext));
					} else {
						final File file = ((EnvironmentURIReference) webItem).getFile(batchContext);
						final FileInputStream fis = new FileInputStream(file);
						return EncodingUtil.createReader(fis,
							PreferencesDependentUtil.getPreferencesEncoding(),
							true);
					}
				}
				final WebItem item = webItem.getWebItem();
				if (item == null) throw new IOException(STR_CANNOT_RESOLVE_WEB);
				return item.getReader();
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
		}
		throw new IOException(STR_MISSING_INPUT);
	}

	/**
	 * Prefers the resolved WebItem's value; an unresolved FileReference answers for itself, and
	 * every other case gives null.
	 */
	public String getKeyValue(final char key) {
		String ret = null;
		if (webItem != null) {
			final WebItem item = webItem.getWebItem();
			if (item != null) {
				ret = item.getKeyValue(key);
			} else if (webItem instanceof FileReference) {
				ret = ((FileReference) webItem).getKeyValue(key);
			}
		}
		return ret;
	}
	
	/**
	 * Returns the most concrete object available: File or URL for direct references, the resolved
	 * WebItem for others, or the reference itself if it does not resolve. Precedence follows which
	 * field is non-null, not `use`.
	 */
	public Object getSpecific() {
		Object ret = null;
		if (webItem != null) {
			ret = webItem;
			if (webItem instanceof FileReference) ret = ((FileReference) webItem).getFile();
			else if (webItem instanceof URLReference) ret = ((URLReference) webItem).getURL();
			else if (webItem instanceof EnvironmentURIReference) {
				final EnvironmentURIReference envRef = ((EnvironmentURIReference) webItem);
				if (envRef.isURL()) {
					ret = envRef.getURL();
				} else {
					ret = envRef.getFile();
				}
			}
			else {
				WebItem item = webItem.getWebItem();
				if (item != null) ret = item;
			}
		}
		else if (browserItem != null) ret = browserItem.getBrowserItem();
		else if (projectHandle != null) ret = projectHandle.getWebProject();
		return ret;
	}
	
	/**
	 * Returns false when there is no web item reference or it does not resolve.
	 */
	public boolean setFileAliasing(final boolean arg) {
		boolean ret = false;
		if (webItem != null) {
			final WebItem item = webItem.getWebItem();
			if (item != null) ret = item.setFileAliasing(arg);
		}
		return ret;
	}
	
	public Component createControl() {
		return new WebtoolInputControl(this);
	}
	
	/**
	 * Uses the stored relative-path setting, so the display matches what will be persisted.
	 */
	public String toString() {
	    return toString(persistAsRelativePath);
	}
	
	/**
	 * For a FileReference an empty file gives "", otherwise relPath picks the form; for example a
	 * relative path "a/b.html" is returned when relPath is true and a relative path exists, while
	 * false gives the absolute path. A site root, direct or through a handle, shows the site name.
	 */
	public String toString(final boolean relPath) {
		String ret = null;
		switch (use) {
			case USE_WEBITEMREFERENCE:
				if (webItem != null) {
					ret = webItem.toString();
					if (webItem instanceof FileReference) {
						final FileReference fr = (FileReference) webItem;
						if (fr.isEmptyFile()) {
							ret = "";
						} else if (fr.getRelativePath() != null && relPath) {
							// When relPath is false,
							// make the input displayed as the absolute path
							ret = fr.getRelativePath();
						} else {
							ret = fr.getAbsolutePath();
						}
					} else if (webItem instanceof WebRoot || 
						(webItem instanceof WebItemHandle && webItem.getWebItem() instanceof WebRoot)) {
						WebRoot root = null;
						if (webItem instanceof WebRoot) root = (WebRoot) webItem;
						else root = (WebRoot) webItem.getWebItem();
						ret = root.getSite().getName();
					}
				}
				break;
			case USE_BROWSERITEM:
				ret = browserItem.toString();
				break;
			case USE_WEBPROJECT:
				// Stays null if no project handle is set.
				if (projectHandle != null) ret = projectHandle.toString();
				break;
			case USE_EMPTY:
			    ret = "";
				break;
		}
		return ret;
	}
	
	/**
	 * The stored class name is instantiated reflectively so subclasses round-trip as themselves.
	 * The parent is set before readExternal so references created while reading can attach to it;
	 * reflection failures are rethrown as IOException.
	 */
	public static WebtoolInputAdaptor readFrom(final SerializationInput in, final Branch parent) throws IOException, ClassNotFoundException {
		in.startClass();
		final String className = in.readClassName();
		try {
			final WebtoolInputAdaptor adaptor = (WebtoolInputAdaptor) Class.forName(className).newInstance();
			adaptor.setParentBranch(parent);
			adaptor.readExternal(in);
			in.endClass();
			return adaptor;
		} catch (InstantiationException e) {
			throw new IOException(e);
		} catch (IllegalAccessException e) {
			throw new IOException(e);
		}
	}
	
	/**
	 * Cases fall through on purpose: each newer version reads its extra field and then continues
	 * into the older layout. For example a version 6 stream reads persistAsRelativePath,
	 * recursivelyProcess, use and the handle, while resolveVariables and noPaths keep their
	 * current values.
	 */
	protected void readExternal(final SerializationInput in) throws IOException, ClassNotFoundException {
		final int ver = in.readByteVersion();
		switch (ver) {
			case 8:
				_resolveVariables = in.readBoolean("resolveVariables", false);
			case 7:
				noPaths = in.readBoolean("noPaths");
			case 6:
				persistAsRelativePath = in.readBoolean("persistAsRelativePath", 
						true);

			case 5:
			    recursivelyProcess = in.readBoolean("recursivelyProcess"); 
			case 4:
				use = in.readInt("use");
				// From version 4 on all four kinds are accepted; an unknown value aborts reading
				// with an IOException naming that value.
				switch(use) {
					case USE_WEBITEMREFERENCE:
						webItem = WebItemHandle.readFrom(in, null, this);
						browserItem = null;
						projectHandle = null;
						break;
					case USE_BROWSERITEM:
						browserItem = BrowserItemHandle.readFrom(in, this);
						webItem = null;
						projectHandle = null;
						break;
					case USE_WEBPROJECT:
						projectHandle = WebProjectHandle.readFrom(in, this);
						webItem = null;
						browserItem = null;
						break;
					case USE_EMPTY:
						break;
					default:
						throw new IOException(
								WebtoolConstants.get("unexpected.webtoolinputadaptor.type.compound",
										Integer.toString(use)));
				}
				DeserializationUtil.createdObject(in, this);
				break;
			// Version 3 streams can only hold a web item reference or a browser item.
			case 3:
				use = in.readInt("use");
				switch (use) {
					case USE_WEBITEMREFERENCE:
						webItem = WebItemHandle.readFrom(in, null, this);
						browserItem = null;
						projectHandle = null;
						break;
					case USE_BROWSERITEM:
						browserItem = BrowserItemHandle.readFrom(in, this);
						webItem = null;
						projectHandle = null;
						break;
					default:
						throw new IOException(
								WebtoolConstants.get("unexpected.webtoolinputadaptor.type.compound",
										Integer.toString(use)));
				}
				DeserializationUtil.createdObject(in, this);
				break;
			// Version 2 streams hold only a web item handle, with no use value.
			case 2:
				webItem = WebItemHandle.readFrom(in, null, this);
				DeserializationUtil.createdObject(in, this);
				break;
			// Version 1 streams store a flag choosing between a file adaptor, converted to a
			// FileReference, and a web item handle.
			case 1:
				final boolean useFile = in.readBoolean("useFile");
				if (useFile) {
					final FileAdaptor fa = FileAdaptor.readFrom(in, this);
					webItem = new FileReference(fa);
					DeserializationUtil.createdObject(in, this);
				} else {
					this.webItem = WebItemHandle.readFrom(in, null, this);
				}
				break;
			default:
				throw new UnsupportedVersion(ver);
		}
		// Done after every version so the reference read from any layout is attached to this
		// adaptor.
		if (webItem instanceof RelocatableBranch) {
			((RelocatableBranch) webItem).setParentBranch(this);
		}
	}

	/**
	 * Writes the class name ahead of the data so readFrom can instantiate the same class.
	 */
	public void writeOn(final SerializationOutput out) throws IOException {
		out.startClass(this);
		out.writeClassName();
		this.writeExternal(out);
		out.endClass();
	}
	
	/**
	 * Field order must match the version 8 reading path in readExternal: resolveVariables,
	 * noPaths, persistAsRelativePath, recursivelyProcess, use, then the kind-specific handle.
	 */
	protected void writeExternal(final SerializationOutput out) throws IOException {
		out.writeByteVersion(WebtoolInputAdaptor.version);

		out.writeBoolean(_resolveVariables, "resolveVariables", false);
		
		out.writeBoolean(noPaths, "noPaths");

		out.writeBoolean(persistAsRelativePath, "persistAsRelativePath", 
				true);
		
		out.writeBoolean(recursivelyProcess, "recursivelyProcess");
		out.writeInt(use, "use");
		switch (use) {
			case USE_WEBITEMREFERENCE:
				// The current relative-path setting is pushed into the FileReference right before
				// it writes its handle, so the stored path takes the chosen form.
				if(webItem instanceof FileReference) {
					((FileReference) webItem).setPersistAsRelativePath(persistAsRelativePath);
				}
				webItem.writeHandle(out, null);
				break;
			case USE_BROWSERITEM:
				browserItem.writeOn(out);
				break;
			case USE_WEBPROJECT:
				projectHandle.writeOn(out);
				break;
			case USE_EMPTY:
				break;
			default:
				throw new UnreachableCodeException();
		}
	}
	
	/**
	 * Compares all three reference fields, web items through matches(); use and the flags are not
	 * compared. hashCode depends only on webItem.
	 */
	public boolean equals(Object o) {
		if (!(o instanceof WebtoolInputAdaptor)) return false;
		WebtoolInputAdaptor adaptor = (WebtoolInputAdaptor) o;
		boolean isEqual = true;
		if (webItem == null) isEqual &= adaptor.webItem == null;
		else isEqual &= webItem.matches(adaptor.webItem);
		if (browserItem == null) isEqual &= adaptor.browserItem == null;
		else isEqual &= browserItem.equals(adaptor.browserItem);
		if (projectHandle == null) isEqual &= adaptor.projectHandle == null;
		else isEqual &= projectHandle.equals(adaptor.projectHandle);
		return isEqual;
	}
	
	public int hashCode() {
		return webItem != null ? webItem.hashCode() : 0;
	}
	
	/**
	 * Handles are resolved to their WebItem, and a FileReference to a directory is wrapped in a
	 * FileAdaptor; the result is returned only if it implements BatchUsable, otherwise null.
	 */
	public BatchUsable getBatchUsable() {
		BatchUsable ret = null;
		switch (use) {
			case USE_WEBITEMREFERENCE:
				Object item = webItem;
				if (webItem instanceof WebItemHandle) {
					item = ((WebItemHandle) webItem).getWebItem();
				}
				
				// Make sure directories go through the pipeline
				else if ((webItem instanceof FileReference)
						&& (((FileReference) webItem).getFile().isDirectory()))
				{
					final FileReference ref = (FileReference) webItem;
					item = new FileAdaptor(ref.getFile(), 
							ref.getParentBranch());
				}
				
				if (item instanceof BatchUsable) {
					ret = (BatchUsable) item;
				}
				
				break;
			case USE_BROWSERITEM:
				ret = this.getBrowserItem();
				break;
			case USE_WEBPROJECT:
				ret = projectHandle.getWebProject();
				break;
			case USE_EMPTY:
				break;
			default:
				throw new UnreachableCodeException();
		}
		return ret;
	}
	
    public boolean noPaths() {
        return noPaths;
    }

    /**
     * An empty input gives null.
     */
    public Object getSelectedInput() {
        Object ret = null;
        switch (this.getUse()) {
            case WebtoolInputAdaptor.USE_BROWSERITEM:
                ret = this.getBrowserItem();
                break;
            case WebtoolInputAdaptor.USE_WEBITEMREFERENCE:
                ret = this.getWebItemReference();
                break;
            case WebtoolInputAdaptor.USE_WEBPROJECT:
                ret = this.getWebProject();
                break;
            default:
                     
        }
        return ret;
    }
    
    /**
     * Returns true if this webtool input is selected
     * and its associated object(s) are available 
     * (in other words - it can be resolved to a file
     * and the file exists).
     */

    public boolean isSelectedInputAvailable() {
        boolean ret = false;
        switch (this.getUse()) {
            case WebtoolInputAdaptor.USE_BROWSERITEM:
                ret = this.getBrowserItem() != null;
                break;
            case WebtoolInputAdaptor.USE_WEBITEMREFERENCE:
                final WebItemReference ref = this.getWebItemReference();
                // A file reference counts only if the file exists and is not a directory; any
                // other reference must resolve to a WebItem.
                if (ref instanceof FileReference) {
                    File f = ((FileReference) ref).getFile();
                    ret = f != null && f.exists() && !f.isDirectory();
                } else {
                    ret = ref.getWebItem() != null;
                }
                break;
            case WebtoolInputAdaptor.USE_WEBPROJECT:
                ret = this.getWebProject() != null;
                break;
            default:
                     
        }
        return ret;
    }
    
    public void setRecursivelyProcess(boolean bool) {
    	recursivelyProcess = bool;
    }
    
    public boolean getRecursivelyProcess() {
    	return recursivelyProcess;
    }

	public ToolUsable getBatchUsableProvider() {
		return this;
	}

	/**
	 * References that do not report readiness count as ready; an empty input is never ready.
	 */
	public boolean isReady() {
		switch(use) {
		case USE_WEBITEMREFERENCE:
			if (webItem instanceof ReadyProvider)
				return ((ReadyProvider) webItem).isReady();
			else
				return true;
		case USE_BROWSERITEM:
			return browserItem.isReady();
		case USE_WEBPROJECT:
			return projectHandle.isReady();
		case USE_EMPTY:
			// 'Empty' is an invalid option
			return false;
		default:
			throw new UnreachableCodeException();
		}
	}
    
    public boolean persistAsRelativePath() {
        return this.persistAsRelativePath;
    }
    
    /**
     * Also forwards the setting to a FileReference so its own persistence matches.
     */
    public void setPersistAsRelativePath(boolean rel) {
        this.persistAsRelativePath = rel;
        if(webItem instanceof FileReference) {
        	((FileReference) webItem).setPersistAsRelativePath(rel);
        }
    }

	/**
	 * Forwarded to the resolved web item if it is a data-source user, or to the browser item;
	 * projects and empty inputs ignore the change.
	 */
	public void dataSourceNameChanged(final String oldName, final String newName) {
		switch(use) {
		case USE_WEBITEMREFERENCE:
			final WebItem wi = webItem.getWebItem();
			if(wi instanceof DataSourceUser) {
				((DataSourceUser) wi).dataSourceNameChanged(oldName, newName);
			}
			break;
		case USE_BROWSERITEM:
			final BrowserItem bi = this.getBrowserItem();
			if(bi != null) {
				bi.dataSourceNameChanged(oldName, newName);
			}
			break;
		case USE_WEBPROJECT:
			break;
		case USE_EMPTY:
			break;
		default:
			throw new UnreachableCodeException();
		}
	}

	/**
	 * Same dispatch as dataSourceNameChanged: only a resolved data-source web item or a browser
	 * item adds data sources.
	 */
	public void addDataSources(final TopBatchContext context) {
		switch(use) {
		case USE_WEBITEMREFERENCE:
			final WebItem wi = webItem.getWebItem();
			if(wi instanceof DataSourceUser) {
				((DataSourceUser) wi).addDataSources(context);
			}
			break;
		case USE_BROWSERITEM:
			final BrowserItem bi = this.getBrowserItem();
			if(bi != null) {
				bi.addDataSources(context);
			}
			break;
		case USE_WEBPROJECT:
			break;
		case USE_EMPTY:
			break;
		default:
			throw new UnreachableCodeException();
		}
	}

	public boolean directlyUsesDataSource(final String name) {
		return false;
	}

	/**
	 * This adaptor is visited first, then the visitor is passed on to the wrapped web item or
	 * browser item.
	 */
	public void acceptVisitor(final DataSourceUserVisitor visitor) {
		visitor.visit(this);
		switch(use) {
		case USE_WEBITEMREFERENCE:
			final WebItem wi = webItem.getWebItem();
			if(wi instanceof DataSourceUser) {
				((DataSourceUser) wi).acceptVisitor(visitor);
			}
			break;
		case USE_BROWSERITEM:
			final BrowserItem bi = this.getBrowserItem();
			if(bi != null) {
				bi.acceptVisitor(visitor);
			}
			break;
		case USE_WEBPROJECT:
			break;
		case USE_EMPTY:
			break;
		default:
			throw new UnreachableCodeException();
		}
	}

	public void addReferencedColumnNames(Set<String> columnNames) {
	}

	/**
	 * Direct references report their own MIME type, other references the resolved item's;
	 * CONTENT_UNKNOWN is returned when there is no reference or it does not resolve.
	 */
	public MIMEType getMIMEType() {
		MIMEType type = MIMEType.CONTENT_UNKNOWN;
		if (webItem != null) {
			if ((webItem instanceof FileReference) || (webItem instanceof URLReference) || (webItem instanceof EnvironmentURIReference)) {
				type = webItem.getMIMEType();
			} else {
				final WebItem item = webItem.getWebItem();
				if (item != null) type = item.getMIMEType();
			} 
		}
		return type;
	}

	public void setMIMEType(MIMEType type) {
	}

	public boolean getResolveVariables() {
		return _resolveVariables;
	}

	public void setResolveVariables(boolean resolveVariables) {
		_resolveVariables = resolveVariables;
	}

	/**
	 * Only a FileReference is visited, with its File; every other kind is skipped.
	 */
	public void accept(final ResourceVisitor visitor) {
		if (this.webItem != null) {
			if (this.webItem instanceof FileReference) {
				visitor.visit(((FileReference) this.webItem).getFile());
			}
		}
	}

	/**
	 * Each call returns a new ToolInputWrapper around this adaptor.
	 */
	public IToolInput getToolInput() {
		return new ToolInputWrapper(this);
	}
}
