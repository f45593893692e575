package webtool.tool;

import com.ellelia.file.StrCacheWriter;
import com.ellelia.util.AppLogger;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnreachableCodeException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;

import webtool.app.WebtoolConstants;
import webtool.errview.ErrorContext;
import webtool.errview.ErrorContextLoader;
import webtool.errview.ErrorContextSourceRange;
import webtool.site.BooleanAuxData;
import webtool.site.StaticItem;
import webtool.site.WebItem;
import webtool.suppress.Suppression;
import webtool.tool.gui.DeleteOrphan;

/**
 * An <code>ErrorContext</code> which indicates that this <code>WebItem</code>
 * is unreachable from any <i>anchor or potential anchor</i>.
 */
public class Orphan extends ErrorContext
{

	private static final String STR_ITEM_UNREACHABLE =
			WebtoolConstants.get("item.is.unreachable");
	/** The label of this <code>ErrorContext</code>. */
	private static final String STR_ORPHANED_ITEMS =
			WebtoolConstants.get("orphaned.items");
	/** The menu item to delete this bad page. */
	private static final String STR_DELETE_PAGE = WebtoolConstants.get("delete.page");
	/** The menu item to set this page as an "anchor". */
	private static final String STR_MAKE_ANCHOR = WebtoolConstants.get("make.anchor");
	/** The prompt for "Show all orphans with no extension". */
	private static final String STR_ALL_ORPHANS_WITH = WebtoolConstants.get("all.orphans.with.no");
	/** Exception message. */
	private static final String STR_BAD_ARG_PASSED =
			WebtoolConstants.get("bad.arg.passed.to");

	/**
	 * A version byte to simplify future additions to this file format.
	 */
	private static final byte VERSION = 1;

	OrphanFinder finder;


	/**
	 * Zero-args constructor needed for reconstruction of this class.
	 */
	public Orphan() {
	}


	/**
	 * Constructs an <code>Orphan</code>.
	 */
	public Orphan(OrphanFinder of, StaticItem si) {
		super(si, new ErrorContextSourceRange(), 0L);
		// setAnchor calls back into finder. The zero-arg constructor leaves it null, and copyFrom
		// is the shown way a reconstructed Orphan gets one.
		finder = of;
	}


	public int getID() {
		return ORPHAN_ID;
	}


	public String getMessage() {
		return STR_ITEM_UNREACHABLE;
	}


	/**
	 * This is used when ordering the error tree.
	 * Two Orphans compare equal; otherwise the difference of the ids
	 * of <code>ctx</code> and this context is returned. */
	public int compareTo(ErrorContext ctx) {
		// Orphans sort together. Against any other context, the order follows the difference of
		// the IDs.
		if (!(ctx instanceof Orphan))
			return ctx.getID() - getID();
		return 0;
	}


	/**
	 * Returns the label associated with this <code>ErrorContext</code>, or
	 * <code>null</code> if there is none.
	 */
	public String getLabel() {
		return STR_ORPHANED_ITEMS;
	}


	/**
	 * Returns the relative path to an HTML document containing help for
	 * this type of orphan.
	 */
	public String getHelp() {
		return "orphan.htm";
	}


	/**
	 * Construts a popup menu from the <code>ErrorContext</code>.
	 */
	public boolean addMenu(JPopupMenu popup) {
		super.addMenu(popup);

		// Obsolete contexts keep only the superclass menu entries. True is returned either way.
		if (!isObsolete()) {
			JMenuItem item = new JMenuItem(STR_DELETE_PAGE);
			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ev) {
					deletePage();
				}
			});
			popup.add(item);

			item = new JMenuItem(STR_MAKE_ANCHOR + " " + page.getName());
			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ev) {
					try {
						setAnchor();
					}
					catch (InterruptedException ex) {
						// Thread.interrupted() clears the interrupt flag, so a cancelled rescan
						// ends inside the menu handler.
						Thread.interrupted();
					}
				}
			});
			popup.add(item);
		}

		return true;
	}


	void setAnchor() throws InterruptedException {
		WebItem wi = page.getWebItem();
		if (wi != null) {
			// OrphanFinder.isAnchor looks for this "anchor" data, so the page becomes a traversal
			// root on the next full check.
			wi.putData("anchor", new BooleanAuxData(true));
			wi.iconStateChanged();
		}
		// The entry leaves the window first. The finder then rescans from this page with
		// hideResults set on its marker.
		getErrorView().remove(this);
		finder.update(this);
	}


	void deletePage() {
		// Assumes the page's web item is a StaticItem; any other type makes the cast throw before
		// the dialog opens.
		final DeleteOrphan del =
				new DeleteOrphan((StaticItem)page.getWebItem());

		del.addOkAction(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				// The context is removed only when the dialog reports the problem fixed; otherwise
				// it stays listed.
				if (del.problemFixed()) {
					getErrorView().remove(Orphan.this);
				}
			}
		});

		del.setVisible(true);
	}


	/**
	 * @return A list of suppression radio buttons e.g. "Suppress all
	 * as-yet-undefined events reported in this file w/extension .xxx".
	 * Tools having a large number of specific problems can override this
	 * so that users may ignore specific problems more effectively.
	 * E.g. to ignore a set of links to known external resources.
	 */
	public JRadioButton[] getSpecificSuppressions() {
		JRadioButton[] btn = new JRadioButton[1];
		String ext = OrphanExtSuppression.getExtension(this);
		// A null extension falls back to the generic wording. createSuppression(0) builds the
		// extension suppression this button describes.
		if (ext == null)
			btn[0] = new JRadioButton(STR_ALL_ORPHANS_WITH);
		else {
			Object[] obj = { ext };
			String str = WebtoolConstants.get("all.orphans.with.compound",
			                                  obj);
			btn[0] = new JRadioButton(str);
		}
		btn[0].setMnemonic('e');
		return btn;
	}


	/**
	 * Creates a new suppression object: -1 suppresses this orphan,
	 * 0 suppresses orphans with its extension.
	 */
	public Suppression createSuppression(int suppressionID) {
		// Only -1 and 0 are valid. Any other id is logged through the firewall and then throws.
		switch (suppressionID) {
			case -1:
				return new OrphanSuppression(this);

			case 0:
				return new OrphanExtSuppression(this);

			default:
				AppLogger.firewall(STR_BAD_ARG_PASSED);
				throw new UnreachableCodeException();
		}
	}


	/**
	 * Custom ErrorContext deserialization.  This only has to read
	 * the ordinary Orphan members.
	 */
	protected void readExternal(ErrorContextLoader cl, SerializationInput in)
						throws IOException, ClassNotFoundException {
		// The version byte is read before the superclass data, mirroring writeExternal. A newer
		// format fails here before anything else is consumed.
		byte version = in.readByteVersion();
		if (version > VERSION)
			throw new IOException();

		super.readExternal(cl, in);

		switch (version) {
			case 1:/* most recent version */
				break;
			// Versions below 1 pass the first check and are only rejected here, after the
			// superclass data has been read.
			default:
				Object[] obj = { String.valueOf(version) };
				String errMsg = WebtoolConstants.get("unsupported.orphan.version.compound",
				                                     obj);
				throw new IOException(errMsg);
		}
	}


	/**
	 * Custom ErrorContext serialization.  This only has to write
	 * the ordinary Orphan members.
	 */
	protected void writeExternal(SerializationOutput out, StrCacheWriter scw)
						throws IOException {
		out.writeByteVersion(VERSION);
		super.writeExternal(out, scw);
	}


	/**
	 * Suppressing all errors from this page is not offered for orphans.
	 */
	public boolean showSuppressAllErrorsInFile() {
		return false;
	}


	public void copyFrom(ErrorContext inCtx) {
		// Throws ClassCastException for a non-Orphan context.
		Orphan of = (Orphan)inCtx;
		finder = of.finder;
	}


}
