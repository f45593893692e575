/*
 * Represents one out-of-sync finding between a site's source tree and a deployment target, and
 * offers popup-menu actions to resolve it. An instance takes one of two forms: skipped in 0..2
 * selects a fixed "occurs only on" text, while skipped of -1 carries a free message and an
 * optional diff. Menu actions resolve the target from its stored ID through getTarget, then delete
 * the item from the target, clear skip flags up the item's ancestors, or copy the item back into
 * the source tree. The copy action depends on getParent having filled lastParent and lastMatch
 * when the menu was built. It uses createDestItem to mirror missing directories and records the
 * first new node in firstAdded for rollback.
 */
package webtool.sync;

import com.ellelia.app.App;
import com.ellelia.file.FileUtil;
import com.ellelia.file.StrCacheWriter;
import com.ellelia.swing.ClipboardUtil;
import com.ellelia.util.AppLogger;
import com.ellelia.util.InputStreamConnection;
import com.ellelia.util.OutputStreamConnection;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnreachableCodeException;
import com.ellelia.util.UnsupportedVersion;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.errview.ErrorContext;
import webtool.errview.ErrorContextLoader;
import webtool.errview.ErrorContextSourceRange;
import webtool.errview.ErrorView;
import webtool.gui.WebtoolConsole;
import webtool.project.WebProject;
import webtool.site.Location;
import webtool.site.StaticItem;
import webtool.site.TargetInfo;
import webtool.site.TargetLocation;
import webtool.site.WebDirectory;
import webtool.site.WebItem;
import webtool.site.WebItemReference;
import webtool.site.WebRoot;
import webtool.site.WebSite;
import webtool.suppress.Suppression;

public class SyncError extends ErrorContext {
    private final static String STR_ITEM_OCCURS_ONLY = WebtoolConstants
            .get("item.occurs.only.on" );
    private final static String STR_ITEM_OCCURS_ONLY2 = WebtoolConstants
            .get("item.occurs.only.on2" );
    private final static String STR_ITEM_OCCURS_ONLY3 = WebtoolConstants
            .get("item.occurs.only.on3" );
    private final static String STR_OUT_SYNC_ITEMS = WebtoolConstants
            .get("out.of.sync.items" );
    private final static String STR_SHOW_DIFFERENCES = WebtoolConstants
            .get("show.differences" );
    private final static String STR_DELETE_FROM_TARGET = WebtoolConstants
            .get("delete.from.target" );
    private final static String STR_REMOVE_FROM_TARGET = WebtoolConstants
            .get("remove.from.target" );
    private final static String STR_REMOVE_SKIP = WebtoolConstants
            .get("remove.skip" );
    private final static String STR_TARGET_NO_LONGER = WebtoolConstants
            .get("target.no.longer.exists" );
    private final static String STR_ADD_SOURCE = WebtoolConstants
            .get("add.to.source" );
    private final static String NL_BAD_ARG_PASSED = "Bad arg passed to SyncError.createSuppression";
    /**
     * Stream format version written by writeExternal; readExternal accepts 1 and 2, and version 1
     * streams carry no diff or message.
     */
    private final static byte VERSION = 2;

    /**
     * -1 marks the message form that uses message and diff; 0, 1 and 2 select one of the three
     * fixed texts in getMessage. A value of 0 also makes addMenu offer adding to the source
     * instead of clearing skip flags.
     */
    int skipped = -1;
    /**
     * Holds the ID of the target location, not a reference; getTarget matches it against each
     * site's targets whenever it is needed, so a target that no longer exists yields null.
     */
    int target;
    String message = null;
    String diff = null;

    /**
     * Creates the fixed-text form; s must be 0, 1 or 2, or getMessage throws.
     */
    public SyncError(TargetLocation t, StaticItem page, int s) {
        super( page, new ErrorContextSourceRange(), 0 );

        this.skipped = s;
        this.target = t.getID();
    }

    /**
     * Creates the free-message form and leaves skipped at -1; if d is null, addMenu offers no
     * difference view.
     */
    public SyncError(TargetLocation t, StaticItem page, String m, String d) {
        super( page, new ErrorContextSourceRange(), 0 );

        this.target = t.getID();
        this.message = m;
        this.diff = d;
    }

    /**
     * Leaves all fields at their defaults, with skipped at -1, for readExternal or copyFrom to
     * fill.
     */
    public SyncError() {
    }

    public int getID() {
        return SYNC_ID;
    }

    /**
     * Picks the text by skipped: -1 gives the stored message, which may be null, and 0 to 2 give
     * the matching fixed text; any other value reaches the UnreachableCodeException.
     */
    public String getMessage() {
        switch (skipped)
        {
        case( -1 ): {
                return message;
            }
        case( 0 ): {
                return STR_ITEM_OCCURS_ONLY;
            }
        case( 1 ): {
                return STR_ITEM_OCCURS_ONLY2;
            }
        case( 2 ): {
                return STR_ITEM_OCCURS_ONLY3;
            }
        }

        throw new UnreachableCodeException();
    }

    /**
     * Orders errors of other kinds by the difference between their ID and SYNC_ID, and treats all
     * SyncErrors as equal.
     */
    public int compareTo(final ErrorContext e) {
        if (!( e instanceof SyncError )) {
            return e.getID() - this.getID();
        }

        return 0;
    }

    public String getLabel() {
        return STR_OUT_SYNC_ITEMS;
    }

    public String getHelp() {
        return "synch.htm";
    }

    WebItemReference getPage() {
        return this.page;
    }

    /**
     * Casts the referenced web item to StaticItem, so a page that resolves to another kind of item
     * throws ClassCastException.
     */
    StaticItem getItem() {
        return (StaticItem) this.page.getWebItem();
    }

    /**
     * Adds the base menu entries, then the sync actions that fit this form; returns true on every
     * path.
     */
    public boolean addMenu(final JPopupMenu menu) {

        super.addMenu( menu );

        // In the message form the only extra action is viewing the diff; the delete, skip and add
        // actions below do not apply.
        if (skipped < 0) {
            if (diff != null) {
                JMenuItem item = new JMenuItem( STR_SHOW_DIFFERENCES );

                item.addActionListener( new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        JTextArea ta = new JTextArea( diff ) {
                            // Caps the text area at 500 pixels wide and twelve rows high, so a
                            // long diff scrolls instead of enlarging the dialog.
                            public Dimension getPreferredScrollableViewportSize() {
                                Dimension d = super
                                        .getPreferredScrollableViewportSize();
                                d.width = Math.min( d.width, 500 );
                                d.height = 12 * getRowHeight();
                                return d;
                            }
                        };
                        ta.setEditable( false );
                        ClipboardUtil.addMenu( ta );

                        JOptionPane.showMessageDialog( App.getApp()
                                .getConsole(), new JScrollPane(ta), WebtoolConstants
                                .get("differences.compound",
                                     SyncError.this.page.displayString()),
                                                       JOptionPane.PLAIN_MESSAGE,
                                                       null );
                    }
                } );

                menu.add( item );
            }

            return true;
        }

        // Fixed-text actions are offered only while the error is not obsolete.
        if (!isObsolete()) {
	        final StaticItem webItem = getItem();
            JMenuItem item = new JMenuItem( STR_DELETE_FROM_TARGET );

            item.addActionListener( new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // OK_CANCEL_OPTION returns OK_OPTION, which has the same value as YES_OPTION,
                    // so this branch runs when the user presses OK.
                    if (JOptionPane.showConfirmDialog( App.getApp()
                            .getConsole(), WebtoolConstants.get( "this.will.delete.compound",
                            webItem.getName() ),
                            STR_REMOVE_FROM_TARGET,
                                                      JOptionPane.OK_CANCEL_OPTION )
                            == JOptionPane.YES_OPTION) {
                        // The target is looked up again at click time, because it may be gone
                        // since the menu was built.
                        Location loc = getTarget();

                        if (loc == null) {
                            AppLogger.showMessage(WebtoolConstants
                                    .get("unable.to.delete.compound",
                                            SyncError.this.page.displayString()),
                                                  0 );
                        }
                        else {
                            if (!SyncError.this.deleteWebItem(
                                    SyncError.this.getItem() )) {
                                AppLogger.showMessage(WebtoolConstants
                                        .get("unable.to.delete.compound2",
                                              SyncError.this.page.displayString(),
                                              loc.getName()),
                                                      0 );
                            }
                            else {
                                // Only after a successful delete does the error leave the view.
                                SyncError.this.getErrorView()
                                        .remove( SyncError.this );
                            }
                        }
                    }
                }
            } );

            menu.add( item );
            // A nonzero skipped code offers clearing skip flags; code 0 on a non-directory instead
            // offers copying the item into the source.
            if (skipped != 0) {
                item = new JMenuItem( STR_REMOVE_SKIP );

                item.addActionListener( new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        StaticItem it = SyncError.this.getItem();
                        TargetLocation t = SyncError.this.getTarget();

                        if (t == null) {
                            AppLogger.showMessage( STR_TARGET_NO_LONGER,
                                                   1 );

                            return;
                        }

                        int flag;

                        // Walks from the item toward the root while skip(t) is nonzero. On a
                        // result of 1, the item's TargetInfo skip flag is cleared if set and its
                        // icon refreshed; other nonzero results just move up. The walk stops at
                        // the first item whose skip returns 0.
                        while (it != null && (flag = it.skip( t )) != 0) {
                            if (flag == 1) {
                                TargetInfo info = it.getTargetInfo( t );

                                if (info != null && info.getSkip()) {
                                    info.setSkip( false );
                                    it.iconStateChanged();
                                }
                            }

                            it = it.getParent();
                        }

                        SyncError.this.getErrorView().hide(
                                                          new VerifySyncError() );
                    }
                } );

                menu.add( item );
            }
            else if (!(webItem instanceof WebDirectory)) {
                // getParent also fills lastParent and lastMatch, which the add action reads when
                // clicked. For example, a target page under a/b/c with only a present in the
                // source leaves lastParent as the source a and lastMatch as the target a.
                WebDirectory dir = getParent();
	            Location sloc = null;
	            if (dir != null) {
	                   sloc = dir.getSource();
	            }
                // Adding to the source needs somewhere to write, either a local directory or an
                // FTP connection.
                if (sloc != null
                        && (sloc.getLocalDirectory() != null
                            || sloc.hasFTPConnection())) {
                    item = new JMenuItem( STR_ADD_SOURCE );
                    item.addActionListener( new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            // Cleared so that rollback removes only nodes added by this click.
                            SyncError.this.firstAdded = null;

                            Location loc = SyncError.this.lastParent
                                    .getSource();
                            // In the a/b/c example, createDestItem creates b and c under the
                            // source a, puts the copy in c, and records b as firstAdded.
                            StaticItem dest = SyncError.this
                                    .createDestItem();

                            if (dest != null) {
                                // When new directories were mirrored, a local source gets the
                                // destination folder created on disk before the copy; FTP sources
                                // skip this step.
                                if (SyncError.this.lastMatch != SyncError.this
                                        .getItem().getParent()) {
                                    if (loc.getLocalDirectory() != null) {
	                                    File data = loc.getLocalDirectory(dest.getParent());
	                                    data.mkdirs();
                                    }
                                }

                                WebtoolConsole console = WebtoolApp
                                        .getWebtoolApp().getWebtoolConsole();
                                boolean success = false;
                                OutputStreamConnection outc = null;
	                            InputStreamConnection inc = null;
                                BufferedInputStream in = null;
                                BufferedOutputStream out = null;

                                try {
                                    outc = dest.openOutputStream();
	                                inc = SyncError.this.getItem().open();
	                                in = new BufferedInputStream(inc.getStream());
	                                out = new BufferedOutputStream(
                                            outc.getStream() );
                                    // Copies in 1024-byte chunks until read returns -1 at end of
                                    // stream.
                                    byte [] data = new byte[ 1024 ];
                                    int ct;

                                    while ((ct = in.read( data ))
                                              >= 0) {
                                        out.write( data, 0, ct );
                                    }

                                    in.close();
                                    out.close();
                                    success = true;
                                }
                                catch (IOException e1) {
                                    AppLogger.logException( e1 );
                                    AppLogger
                                            .showMessage(WebtoolConstants
                                                    .get("error.copying.file.compound",
                                                          e1));
                                }
                                catch (InterruptedException e2) {
                                    // Clears the thread's interrupt status; success stays false,
                                    // so the rollback below runs.
                                    Thread.interrupted();
                                }
                                finally {
                                    // Closes each connection and stream that was opened, whatever
                                    // the outcome; interrupts are cleared and close failures are
                                    // only logged.
                                    if (outc != null) {
                                        try {
                                            outc.close();
                                        }
                                        catch (InterruptedException e3) {
                                            Thread.interrupted();
                                        }
                                    }
	                                if (inc != null) {
	                                    try {
	                                        inc.close();
	                                    } catch (InterruptedException e4) {
	                                        Thread.interrupted();
	                                    }
	                                }
	                                if (in != null) {
                                        try {
                                            in.close();
                                        } catch (IOException e5) {
                                            AppLogger.logException(e5);
                                        }
                                    }
                                    if (out != null) {
                                        try {
                                            out.close();
                                        } catch (IOException e6) {
                                            AppLogger.logException(e6);
                                        }
                                    }
                                }

								// On success, errors matched by VerifySyncError2 are hidden and
								// the console connects to dest's project. Otherwise removing
								// firstAdded from its parent drops the whole mirrored branch, or
								// the lone copied item.
								if (success) {
                                    SyncError.this.getErrorView().hide(
                                            new VerifySyncError2(
                                                    SyncError.this.getItem() ) );

                                    if (console != null) {
                                        console.connectProject( dest
                                                .getProject() );
                                    }
                                }
								else {
									// roll back whatever was added to the source tree
									if (SyncError.this.firstAdded != null)
										SyncError.this.firstAdded.getParent().remove(SyncError.this.firstAdded);
								}
                            }
                        }
                    } );
                    menu.add( item );
                }
            }
        }

        return true;
    }

    /**
     * Only col -1 is expected, and any other value is reported through AppLogger.firewall; the
     * returned suppression covers the whole page.
     */
    public Suppression createSuppression(int col) {
        if (col != -1) {
            AppLogger.firewall( NL_BAD_ARG_PASSED );
        }

        return new SyncErrorSuppression( this );
    }

	/**
	 * Reads in the order writeExternal writes: version byte, superclass data, then for version 2
	 * the diff and message, and finally skipped with a default of -1.
	 */
	protected void readExternal(ErrorContextLoader loader, SerializationInput in)
		throws IOException, ClassNotFoundException {

		byte version = in.readByteVersion();
		if (version<1 || version> VERSION) {
			throw new UnsupportedVersion(version);
		}
		super.readExternal(loader, in);
		switch (version)
		{
		// Version 1 streams hold no diff or message, so both stay null.
		case 1:
			break;
		case 2:
				diff = FileUtil.readUTF(in, "diff");
				message = FileUtil.readUTF(in, "message");
			break;
		default:
			throw new UnsupportedVersion(version);
		}

		skipped = in.readInt("skipped", -1);
	}    

	protected void writeExternal(SerializationOutput out, StrCacheWriter scw) throws IOException {

		// Always writes the version 2 layout, so diff and message are written every time.
		out.writeByteVersion(VERSION);
		super.writeExternal(out, scw);
		FileUtil.writeUTF(out, diff, "diff");
		FileUtil.writeUTF(out, message, "message");
		out.writeInt(skipped, "skipped", -1);
	}

    /**
     * Searches every site of the current project for a target with the stored ID whose display
     * string equals the page's site name. Returns null when there is no project, no site name or
     * no match.
     */
    TargetLocation getTarget() {
        String targetName = page.getSiteName();
        WebProject proj = WebtoolApp.getWebtoolApp().getProject();

        if (targetName != null && proj != null) {
            Iterator<WebSite > it = proj.getSites();

            while (it.hasNext()) {
                WebSite site = it.next();
                TargetLocation t = site.getTarget( target );

                if (t != null && t.displayString().equals( targetName )) {
                    return t;
                }
            }
        }

        return null;
    }

    /**
     * Set by getParent: lastParent is the deepest source directory found for the item's ancestors,
     * and lastMatch is the target directory it corresponds to.
     */
    private WebDirectory lastParent;
    private WebDirectory lastMatch;

    /**
     * Recurses up to the WebRoot, where the site root pairs with the target root, then on the way
     * down looks up each target directory by name in the matched source directory. A missing name
     * returns null but keeps the deepest pair found so far; a name that matches a non-directory
     * clears both fields.
     */
    WebDirectory getParent(StaticItem item) {
        WebDirectory parent = item.getParent();

        if (parent instanceof WebRoot) {
            WebSite site = ErrorView.getSite( this );

            this.lastParent = (site == null ? null : site.getRoot());
            this.lastMatch = parent;

            return this.lastParent;
        }

        WebDirectory src = getParent( parent );

        if (src == null) {
            return null;
        }

        StaticItem it = src.lookup( getTarget(), parent.getName() );

        if (it == null) {
            return null;
        }

        if (it instanceof WebDirectory) {
            this.lastParent = (WebDirectory) it;
            this.lastMatch = parent;

            return this.lastParent;
        }
        else {
            this.lastMatch = this.lastParent = null;

            return null;
        }
    }

    /**
     * Resets both fields so that an earlier call's result cannot leak in. Returns the deepest
     * matched source directory rather than the direct result of the recursion.
     */
    WebDirectory getParent() {
        this.lastMatch = this.lastParent = null;

        getParent( getItem() );

        return this.lastParent;
    }

    /**
     * First node that createDestDir or createDestItem creates during one add action; the add
     * action removes it when the copy fails.
     */
    private StaticItem firstAdded;

    /**
     * Walks up from dir until it reaches lastMatch, then creates each missing directory by name on
     * the way back down under lastParent. dir must lie below lastMatch, which holds for the item's
     * parent after getParent.
     */
    WebDirectory createDestDir(WebDirectory dir) {
        if (dir == this.lastMatch) {
            return this.lastParent;
        }

        WebDirectory sMatch = createDestDir( dir.getParent() );
        WebDirectory ret = WebDirectory.create( sMatch, dir.getName() );

        if (this.firstAdded == null) {
            this.firstAdded = ret;
        }

        return ret;
    }

    /**
     * Uses lastParent directly when the item's parent already has a source match, and otherwise
     * mirrors the missing directories first; returns null when the page no longer resolves to an
     * item.
     */
    StaticItem createDestItem() {
        StaticItem myPage = (StaticItem) this.page.getWebItem();

        if (myPage != null) {
            WebDirectory parent = null;

            if (this.lastMatch == myPage.getParent()) {
                parent = this.lastParent;
            }
            else {
                parent = createDestDir( myPage.getParent() );
            }

            StaticItem item = myPage.duplicate( parent );

            // The copy itself becomes firstAdded only when no directory was created.
            if (this.firstAdded == null) {
                this.firstAdded = item;
            }

            return item;
        }

        return null;
    }

    /**
     * Deletes directories depth-first through the target and stops at the first child that fails.
     * After each child, the first related error that refers to it is removed from the view.
     * Returns false when the target cannot be resolved or the item is neither a directory nor a
     * static item.
     */
    protected boolean deleteWebItem(final WebItem item) {
        if (item instanceof WebDirectory) {
            WebDirectory dir = (WebDirectory) item;
            Vector vec = dir.getChildren();

            for (int i = 0; i < vec.size(); i++ ) {
                if (!deleteWebItem( (WebItem) vec.elementAt( i ) )) {
                    return false;
                }

                Vector errors = getErrorView().getRelatedErrors( this );

                for (int j = 0; j < errors.size(); j++ ) {
                    if (((ErrorContext) errors.elementAt( j ))
                            .getReferringPage() == vec.elementAt( i )) {
                        getErrorView().remove(
                                (ErrorContext) errors.elementAt( j ) );

                        break;
                    }
                }
            }

            boolean ret = false;
            TargetLocation targetLocation = getTarget();
            if (targetLocation != null) {
                ret = targetLocation.delete(dir);
            }

            return ret;
        }
        else if (item instanceof StaticItem) {
            boolean ret = false;

            TargetLocation targetLocation = getTarget();
            if (targetLocation != null) {
                ret = targetLocation.delete((StaticItem)item);
            }

            return ret;
        }

        return false;
    }

    public boolean showSuppressAllErrorsInFile() {
        return false;
    }

	/**
	 * Copies only the sync-specific fields; error must be a SyncError, or the cast throws
	 * ClassCastException.
	 */
	public void copyFrom(ErrorContext error) {
		skipped = ((SyncError)error).skipped;
		target = ((SyncError)error).target;
		message = ((SyncError)error).message;
		diff = ((SyncError)error).diff;
	}
}
