package webtool.browsercontroller;

import com.ellelia.file.FileUtil;
import com.ellelia.net.URLUtil;
import com.ellelia.util.Branch;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

import webtool.browser.BrowserContainer;
import webtool.browser.BrowserContext;
import webtool.browser.BrowserFrame;
import webtool.browser.BrowserWindow;

/**
 * Information and control of the contents of a browser, such a file use
 * it is associated with a browser. This class maintains information
 * on the windows in a given browser, facilitates finding the relevant
 * windows, and stores contents, such as the file and corresponding HTML
 * contents from those windows.
 * 
 * @see com.ellelia.api.tool.IBrowserContentsInput
 * @see IBrowserContentsToolUsable
 */
public class BrowserContents implements RelocatableBranch {

	/**
	 * Serialization format version. writeOn and writeExternal both write it, and both readers
	 * accept only 1; any other value throws UnsupportedVersion.
	 */
	private static final int VERSION = 1;

	/**
	 * Keys into each container's data map. putData writes them and the static getters read them,
	 * so both sides must use the same key strings.
	 */
	private static final String NL_WINDOW_CHARSET= "WindowCharset"; //$NON-NLS-1$
	private static final String NL_WINDOW_URL= "WindowURL"; //$NON-NLS-1$
	private static final String NL_WINDOW_PARENT_URL= "WindowParentURL"; //$NON-NLS-1$

	private BrowserContext browserContext = new BrowserContext(); ///< container for all browser info

	/**
	 * Parent of this branch. It is transient and not written by Java
	 * serialization.
	 */
	private transient Branch parentBranch;

	/**
	 * Construct a new browser contents object.
	 */
	public BrowserContents() {
		this.browserContext.setMaxWindows(-1);	// unlimited windows

	}

	/**
	 * Equality rests only on the browser context. The parent branch plays no part.
	 */
	@Override
	public boolean equals(final Object obj) {
		boolean result = false;
		if (obj instanceof BrowserContents) {
			final BrowserContents other = (BrowserContents) obj;
			result = this.browserContext.equals(other.browserContext);
		}
		return result;
	}

	/**
	 * Hash code rests only on the browser context, matching equals.
	 */
	@Override
	public int hashCode() {
		return this.browserContext.hashCode();
	}

	/**
	 * Get underlying browser context object.
	 * 
	 * @return browser context.
	 */
	public BrowserContext getBrowserContext() {
		return this.browserContext;
	}

	/**
	 * Get a list of the windows that are top-level windows. This list will
	 * not include windows that are embedded into other containers.
	 * 
	 * @return list of top-level windows.
	 */
	public List<BrowserWindow> getWindows() {
		// Only top-level windows are listed. The index a window has in this list is the index used
		// by WindowIdentifier and createWindowIdentifier.
		return this.browserContext.elementsList();
	}

	/**
	 * Get a list of the containers that are attached to windows.
	 * 
	 * @return attached container list.
	 */
	public List<BrowserContainer> getBrowserContainers() {
		return this.browserContext.getContainerList();
	}

	/**
	 * Get the index for a WindowIdentifer. The idea is to find the window
	 * index for a particular window name. If no window is found for the name
	 * specified in the identifier, then the returned index will not be
	 * based on the name, but will be whatever was specified in the identifier.
	 * 
	 * @param windowIdentifier
	 *            window identifer to get index for.
	 * @return Window index or anything specified in the window identifer
	 *         if that window name could not be found.
	 */
	public int getWindowIndex(final WindowIdentifier windowIdentifier) {
		// get by administered window name first, if not found, then get by index
		int index = this.browserContext.getTopIndex(windowIdentifier.getWindowName());
		// A negative index means no top window has that name, so the caller's own index is used,
		// even if it is negative too.
		if (index < 0) {
			index = windowIdentifier.getWindowIndex();
		}
		return index;
	}

	/**
	 * Return a particular window
	 * 
	 * @param windowIdentifier
	 *            Identification of window name to return
	 * @return Window container.
	 */
	public BrowserWindow getWindow(WindowIdentifier windowIdentifier) {
		if (windowIdentifier == null) {
			windowIdentifier = WindowIdentifier.createDefault();
		}
		
		final String windowName = windowIdentifier.getWindowName();
		final int index = windowIdentifier.getWindowIndex();
		
		// Get by administered window name first. Also try window index for old replay
		BrowserWindow window = this.browserContext.getTop(windowName);
		// The index fallback is tried only for a non-negative index.
		if (window == null && index >= 0) {
			window = this.browserContext.getTop(index);
		}
		
		// Return the default window no matter what (if available).
		if (window == null) {
			window = this.browserContext.getTop();
		}
		
		return window;
	}

	/**
	 * Return the default top window.
	 * 
	 * @return Window container.
	 */
	public BrowserWindow getWindow() {
		return this.getWindow(WindowIdentifier.createDefault());
	}

	/**
	 * Get the contents frame corresponding to a particular frame.
	 * 
	 * @param windowIdentifier
	 *            Main window identifier.
	 * @param frameName
	 *            Sub-frame in browser
	 * @return Contents frame that was found.
	 */
	public BrowserFrame getFrame(final WindowIdentifier windowIdentifier,
			final String frameName) {
		final BrowserWindow window = getWindow(windowIdentifier);
		return getFrame(window, frameName);
	}

	/**
	 * Get the contents frame corresponding to a particular frame.
	 * 
	 * @param window
	 *            Main window.
	 * @param frameName
	 *            Sub-frame in browser
	 * @return Contents frame that was found.
	 */
	public BrowserFrame getFrame(BrowserWindow window, final String frameName) {
		BrowserFrame frame = null;
		BrowserContainer frameContainer = null;

		// A null window or null frame name gives null. A container that is found but is not a
		// frame is logged at debug level, and null is returned.
		if (window != null && frameName != null) {
			frameContainer = window.lookup(frameName);
            if (frameContainer instanceof BrowserFrame) {
                frame = (BrowserFrame)frameContainer;
            } else if (frameContainer != null) {
                final StringBuilder sb = new StringBuilder("Frame (");
                sb.append(window.getName()).append(", ");
                sb.append(frameName).append(")");
                sb.append(" returned an object of type ");
                sb.append(frameContainer.getClass().getName());
                Logger.getLogger().debug(sb.toString());
			}
		}

		return frame;
	}

	/**
	 * Create a Window Identifier object from a browser window. The window
	 * is matched to an index based on what's in the window contents.
	 * 
	 * @param window
	 *            Window to use as a basis.
	 * @return Window identifier for it.
	 */
	public WindowIdentifier createWindowIdentifier(final BrowserWindow window) {
		// indexOf gives -1 when the window is not a top-level window of this context.
		// getDisplayName uses that -1 to detect a window that is not listed. The window must not
		// be null.
		final int windowIndex = getWindows().indexOf(window);
		return new WindowIdentifier(window.getName(), windowIndex);
	}

	/**
	 * Get the display name for a particular browser container. This will be
	 * the container window/frame along with any parent windows/frames
	 * that it may contain.
	 * 
	 * @param container
	 *            Container to get display name for.
	 * @return The display name.
	 */
	public String getDisplayName(BrowserContainer container) {
		boolean containerFound = false;
		String displayName;
		List<String> containerLabels = new ArrayList<String>();
		// Walks from the given container up through its parents, collecting labels bottom-up. For
		// frame1_1 inside frame1 inside anonymous window 2, it collects "Frame: frame1_1", "Frame:
		// frame1", "Window 2: (anonymous)", and these are reversed below.
		while (container != null) {
			String containerName = container.getName();
            if (StringUtil.isWhitespace(containerName)) {
				containerName = BrowserControllerConstants
						.get("browser.contents.anonymous.container.name");
			}
			if (container instanceof BrowserWindow) {
				final BrowserWindow window = (BrowserWindow) container;
				final WindowIdentifier windowId = this.createWindowIdentifier(window);
				// Breaking out here leaves container non-null, so the debug message below can name
				// it.
				if (windowId.getWindowIndex() < 0) {
					// Not found in the contents list.
					break;
				}
				containerFound = true;
				String windowLabel = windowId.getDisplayName();
				containerLabels.add(windowLabel);
			} else {
				String frameLabel = BrowserControllerConstants.get(
						"browser.contents.frame.label",
						containerName);
				containerLabels.add(frameLabel);
			}
			final BrowserContainer nextContainer = container.getParent();
			// A container that reports itself as its parent ends the walk; without this check the
			// loop would never stop.
			container = (nextContainer == container) ? null : nextContainer;
		}
		// A display name is built only if the walk reached a listed top window. Frame labels
		// collected from a chain that never reaches one are thrown away, and the result is "".
		if (containerFound) {
			// Iterate from top down.
			Collections.reverse(containerLabels);
			displayName = StringUtil.join(", ", containerLabels);
		} else {
			// Not found in contents list.
			displayName = ""; //$NON-NLS-1$
			// container is null here when the parent chain ran out without reaching a listed
			// window.
			if (container != null) {
				Logger.getLogger().debug(
						container.getClass().getSimpleName() + " "
								+ container.getName() + " does not exist in the "
								+ getClass().getSimpleName());
			} else {
                Logger.getLogger().debug("Container is null");
			}
		}
		return displayName;
	}

	/**
	 * Get the browser container that was associated with a temporary file
	 * Expected format is file:<filename>.
	 * 
	 * @param tempUrl
	 *            Temporary file URL of associated item.
	 * @return Browser container that was found.
	 */
	public BrowserContainer getBrowserContainerFromTempFile(String tempUrl) {
		Iterator it = this.browserContext.getContainerList().iterator();
		BrowserContainer window;

		// Linear scan in container-list order; the first container whose temp file matches wins.
		// Returns null when the list is empty or nothing matches.
		while (true) {
			if (!it.hasNext()) {
				// didn't find
				return null;
			}
			window = (BrowserContainer) it.next();
			if (this.matchesURL(window, tempUrl)) {
				return window;
			}
		}
	}

	/**
	 * Does temporary file from a BrowserContainer match a particular URL?
	 * 
	 * @param container
	 *            Container to test
	 * @param url
	 *            URL string of temporary file to test.
	 * @return Match flag.
	 */
	private boolean matchesURL(final BrowserContainer container, final String url) {
		boolean matches = false;
		if (url != null) {
			// Get temp file and convert it to a String URL.
			final File tempFile = container.getTempFile();
			// Containers without a temp file never match.
			if (tempFile != null) {
				String tempFileURL = null;
				tempFileURL = FileUtil.toURLString(tempFile);
				if (tempFileURL != null) {
					// Comparison ignores case only on Windows, where file paths are
					// case-insensitive.
					final boolean ignoreCase = FileUtil.usingWindows();
					// Matches whether the URL is given with raw non-ASCII characters or in
					// percent-encoded form, as the tests check.
					matches = URLUtil.equalsAsciiEncoded(url, tempFileURL, ignoreCase);
				}
			}
		}
		return matches;
	}

	/**
	 * Get the attached contents for all windows.
	 * 
	 * @return all contents in a single vector.
	 */
	private List<WindowContents> getAllWindowContents() {
		// One entry per container, frames included, in the order of the context's container list.
		// writeExternal writes them in this order.
		final List<WindowContents> contents = new Vector<WindowContents>();
		final Vector<BrowserContainer> containers = this.browserContext
				.getContainerList();
		for (final BrowserContainer container : containers) {
			contents.add(createWindowContents(container));
		}
		return contents;
	}

	/**
	 * Get the WindowContents corresponding to a browser container (either
	 * frame or window).
	 * 
	 * @param container
	 *            the browser container
	 * @return the window contents
	 */
	private WindowContents createWindowContents(BrowserContainer container) {
		final String url = (String) container.getData(NL_WINDOW_URL);
		final String windowName = container.getName();
		final String html = container.getHTMLData();
		final String charSet = (String) container.getData(NL_WINDOW_CHARSET);
		final boolean isTopLevelWindow = container instanceof BrowserWindow;
		String topWindowName = null;
		String parentWindowName = null;
		final String parentUrl = (String) container.getData(NL_WINDOW_PARENT_URL);

		// Frames record the name of their top window and of their immediate parent. For a
		// top-level window both stay null.
		if (!isTopLevelWindow) {
			BrowserFrame frame = (BrowserFrame) container;
			final BrowserWindow window = frame.getParentWindow();
			topWindowName = window.getName();
			// For a nested frame the immediate parent is itself a frame, so this name can differ
			// from topWindowName.
			parentWindowName = frame.getParent().getName();
		}

		return new WindowContents(url, windowName, topWindowName, parentWindowName, 
				parentUrl, html, charSet, isTopLevelWindow);
	}

	/**
	 * Get parent branch of this class. Note it returns the value passed into
	 * setParentBranch() if this is a normal branch object. If it is not, then
	 * the return value may end up being null.
	 * 
	 * @return Parent object.
	 */
	@Override
	public Branch getParentBranch() {
		return this.parentBranch;
	}

	/**
	 * Set parent branch instance.
	 * If this is not used, the value returned by getParentBranch() is undefined.
	 * 
	 * @param branch
	 *            instance of related branch that might be relocated.
	 */
	@Override
	public void setParentBranch(final Branch branch) {
		this.parentBranch = branch;
	}

	/**
	 * Add contents for a particular window.
	 * 
	 * @param windowContents
	 *            Contents corresponding to a particular window (or frame).
	 */
	public void addWindowContents(final WindowContents windowContents) {
		BrowserContainer container = null;
		BrowserContainer parentContainer = null;
		final String name = windowContents.getWindowName();

		if (windowContents.getIsTopLevelWindow()) {
			container = this.browserContext.createWindow(name);
			this.putData(container, windowContents);
		} else {
			String parentWindowName = windowContents.getParentWindowName();
			// An empty parent name is treated as no name before the lookup.
			if (parentWindowName != null && parentWindowName.length() == 0) {
				// Don't use an empty string for parentName.
				parentWindowName = null;
			}
			// Try to be more specific with the name or URL to find a deep frame.
			final String parentUrl = windowContents.getParentUrl();
			// A frame whose parent cannot be found is dropped with only a warning. When reading,
			// this means a frame is restored only if its parent was added earlier.
			parentContainer = this.lookupParent(parentWindowName, parentUrl);
			if (parentContainer != null) {
				container = parentContainer.createFrame(name, false);
				this.putData(container, windowContents);
			} else {
				Logger.getLogger().warn("Unable to find parent frame for: " + name);
			}
		}
	}
	
	/**
	 * Lookup the parent window or frame.
	 * An attempt is made to get more specific with the names.
	 * 
	 * @param targetWindowName
	 * 			Navigation window name
	 * @param targetUrl
	 * 			Navigation window URL
	 * @return Container for the parent window or frame.
	 */
	private BrowserContainer lookupParent(final String targetWindowName, final String targetUrl) {
		BrowserContainer parent = null;
		final List<BrowserWindow> windows = this.getWindows();
		final List<BrowserContainer> matches = new ArrayList<BrowserContainer>();

		// Look through windows and child frames for an exact URL and window name match.
		for (final BrowserWindow window : windows) {
			this.findWindowMatches(window, matches, targetWindowName, targetUrl);
		}
		
		// Use the last match found.
		if (!matches.isEmpty()) {
			final int lastIndex = matches.size() - 1;
			parent = matches.get(lastIndex);
		} else {
			// No matches. Find a window with the same name.
			// Iterate in reverse order and get the last one found.
			BrowserWindow topWindow = null;
			
			// Find the window using the target window name.
			final ListIterator<BrowserWindow> it = windows.listIterator(windows.size());
			// Stops at the first hit from the end, which is the last window whose name matches.
			while (it.hasPrevious() && topWindow == null) {
				final BrowserWindow w = it.previous();
				if (w.nameMatches(targetWindowName)) {
					topWindow = w;
				}
			}
			
			// If top window wasn't found yet, use the first one.
			if (topWindow == null && !windows.isEmpty()) {
				topWindow = windows.get(0);
			}
			
			// If top window was found, then try to get the frame from there.
			if (topWindow != null) {
				// May still return null if the first window has no container with that name.
				parent = topWindow.lookup(targetWindowName);
			}
		}
		return parent;
	}
	
	/**
	 * Collect the BrowserContainers with a given URL and window name,
	 * recursing down through the window and its child frames.
	 * 
	 * @param window
	 * 			Window or frame browser container.
	 * @param matches
	 * 			List of matches.
	 * @param targetWindowName
	 * 			Navigation window name
	 * @param targetUrl
	 * 			Navigation window URL
	 */
	private void findWindowMatches(final BrowserContainer window, 
			final List<BrowserContainer> matches, 
			final String targetWindowName, final String targetUrl) {
		
		final String storedUrl = (String) window.getData(NL_WINDOW_URL);
		// A container matches only when both its stored URL and its name match the target.
		if (StringUtil.equals(storedUrl, targetUrl)
				&& window.nameMatches(targetWindowName)) {
			matches.add(window);
		}
		
		// Recurse into the child frames.
		final Enumeration<BrowserFrame> children = window.getChildren();
		while (children.hasMoreElements()) {
			final BrowserFrame c = children.nextElement();
			// Skips a child that is the container itself, which would otherwise recurse forever.
			if (c == window) {
				continue;
			}
			this.findWindowMatches(c, matches, targetWindowName, targetUrl);
		}
	}
	
	/**
	 * Put the contents elements into a browser container.
	 *
	 * @param container
	 *            Browser container
	 * @param contents
	 *            Contents data for a particular window.
	 */
	private void putData(final BrowserContainer container,
			final WindowContents contents) {
		// The URL and parent URL are always overwritten, even with null.
		container.putData(NL_WINDOW_URL, contents.getURL());
		container.putData(NL_WINDOW_PARENT_URL, contents.getParentUrl());
		String charset = contents.getCharSet();
		// A null charset leaves any charset already stored on the container unchanged.
		if (charset != null) {
			container.putData(NL_WINDOW_CHARSET, charset);
		}
		container.setHTMLData(contents.getHTML());
	}

	public static String getURL(final BrowserContainer container) {
		return (String) container.getData(NL_WINDOW_URL);
	}

	public static String getHTML(final BrowserContainer container) {
		return container.getHTMLData();
	}

	public static String getCharset(final BrowserContainer container) {
		return (String) container.getData(NL_WINDOW_CHARSET);
	}

	/**
	 * Read this object from a serialization input stream.
	 * 
	 * @param in
	 *            Input stream from which to serialize.
	 * @throws IOException
	 *             Error in stream
	 */
	protected void readExternal(final SerializationInput in) throws IOException,
			ClassNotFoundException {
		int i, num, version;
		WindowContents contents;

		version = in.readByteVersion();
		switch (version) {
		case 1:
			// Read all windows and capure their contents into container vector.
			num = in.readInt("windowContentsSize");
			// Runs num times; the counter only counts, and entries are processed in stream order.
			// Frames depend on parents read before them.
			for (i = num - 1; i >= 0; --i) {
				contents = WindowContents.readFrom(in);
				// Process the contents.
				addWindowContents(contents);
			}
			break;
		default:
			throw new UnsupportedVersion(version);
		}
	}

	/**
	 * Write this object to a SerializationOutput.
	 * 
	 * @param out
	 *            Stream where the information is written
	 * @exception IOException
	 *                Thrown if there is a problem writing the underlying stream.
	 */
	protected void writeExternal(final SerializationOutput out) throws IOException {
		out.writeByteVersion(VERSION);

		// Written in container-list order, which readExternal replays through addWindowContents.
		final List<WindowContents> allWindowContents = getAllWindowContents();
		out.writeInt(allWindowContents.size(), "windowContentsSize");
		for (WindowContents contents : allWindowContents) {
			contents.writeOn(out);
		}
	}

	/**
	 * Read <code>BrowserContents</code> from an InputStream.
	 * 
	 * @param in
	 *            Input stream from which reading is performed.
	 * @param parentBranch
	 *            Parent branch of the item to read
	 * @return The new BrowserContents object.
	 */
	public static BrowserContents readFrom(final SerializationInput in,
			final Branch parentBranch) throws IOException, ClassNotFoundException {
		BrowserContents contents;
		String className;
		int v;
		// Stream layout mirrors writeOn: class start, version, class name, then readExternal's own
		// version, count and entries, then class end.
		in.startClass();
		v = in.readByteVersion();
		// simple version format
		switch (v) {
		case 1: {
			// The runtime class name is written and instantiated reflectively, so subclasses
			// round-trip. Such a class needs an accessible no-argument constructor.
			className = in.readClassName();
			try {
				contents = (BrowserContents) Class.forName(className)
						.newInstance();
			} catch (InstantiationException e) {
				throw new IOException(e);
			} catch (IllegalAccessException e) {
				throw new IOException(e);
			}
			// The parent is set before readExternal runs.
			contents.setParentBranch(parentBranch);
			contents.readExternal(in);
			in.endClass();
			break;
		}
		default:
			throw new UnsupportedVersion(v);
		}
		return contents;
	}

	/**
	 * Write this object to a SerializationOutput.
	 * 
	 * @param out
	 *            SerializationOutput into which to write contents.
	 * @throws IOException
	 *             Thrown if problems occur during writing.
	 */
	public final void writeOn(final SerializationOutput out) throws IOException {
		// The method is final so the envelope layout stays fixed. Subclasses change only
		// writeExternal.
		out.startClass(this);

		out.writeByteVersion(VERSION);
		out.writeClassName();

		writeExternal(out);

		out.endClass();
	}
}
