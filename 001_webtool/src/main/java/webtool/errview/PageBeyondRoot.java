/*
 * Represents one link-error record for a page URL past the root, as the error list shows it. It
 * sorts by URL, offers URL fixes from a popup menu or from a dropped site item, and turns the
 * chosen fix into a text replacement over the URL in the source. It persists itself in a versioned
 * format whose base part is delegated to the superclass.
 */
package webtool.errview;

import com.ellelia.app.App;
import com.ellelia.file.FileUtil;
import com.ellelia.file.StrCacheWriter;
import com.ellelia.gui.DropSite;
import com.ellelia.textedit.PartialTextEdit;
import com.ellelia.textedit.TextEdit;
import com.ellelia.tool.ToolUsable;
import com.ellelia.tool.Usable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;

import webtool.app.WebtoolConstants;
import webtool.site.StaticItem;
import webtool.site.WebDirectory;
import webtool.site.WebItem;
import webtool.site.WebItemReference;
import webtool.suppress.Suppression;

public class PageBeyondRoot extends LinkError implements DropSite
{
	private static final String	STR_CHANGE_URL			= WebtoolConstants.get("change.url");
	private static final String	STR_PAGES_BEYOND_ROOT	=
		WebtoolConstants.get("pages.beyond.root.of");

	/**
	 * Highest stream version this class writes and reads; readExternal rejects anything outside 1
	 * to 3.
	 */
	private static final byte	VERSION					= 3;

	protected String			url;

	public PageBeyondRoot()
	{
	}

	public PageBeyondRoot(WebItemReference handle, ErrorContextSourceRange range, long stamp,
		String url)
	{
		super(handle, range, stamp);
		this.url = url;
	}

	public String getPrimaryMessage()
	{
		return WebtoolConstants.get("page.beyond.root.compound", getURL());
	}

	public int getID()
	{
		return PAGEBEYONDROOT_ID;
	}

	public String getURL()
	{
		return url;
	}

	/**
	 * Records of another type are ordered by the difference of their IDs, so all of one type stay
	 * grouped; within this type the order is the plain String order of the URLs.
	 */
	public int compareTo(ErrorContext e)
	{
		if (!(e instanceof PageBeyondRoot))
			return getID() - e.getID();
		return getURL().compareTo(((PageBeyondRoot) e).getURL());
	}

	public String getHelp()
	{
		return "beyond2.htm";
	}

	public boolean addMenu(JPopupMenu menu)
	{
		super.addMenu(menu);

		// Obsolete or unfixable errors get only the base menu entries.
		if (!isObsolete() && isFixable())
		{
			JMenuItem item = new JMenuItem(STR_CHANGE_URL);
			item.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					new AutoFixDialog(PageBeyondRoot.this, new AutoFixOptions(url));
				}
			});
			item.setEnabled(!App.isAppLocked());
			menu.add(item);

			// A selected tool wrapper is unwrapped to what it holds, so a site item picked in a
			// tool counts too; with nothing selected the menu stops after the URL-change item.
			Usable t	= App.getApp().getSelectedUsable();
			if (t == null)
				return true;
			else if (t instanceof ToolUsable)
			{
				Object o = ((ToolUsable) t).getSpecific();
				if (o instanceof Usable)
					t = (Usable) o;
			}
			Object o	= t;
			// Directories are excluded, so the second fix is offered only for a plain item.
			if (o instanceof StaticItem && !(o instanceof WebDirectory))
			{
				item = new JMenuItem(WebtoolConstants.get("change.to.compound",
					((StaticItem) o).getRelativePath()));
				item.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						new AutoFixDialog(PageBeyondRoot.this, new AutoFixOptions(o, true));
					}
				});
				item.setEnabled(!App.isAppLocked());
				menu.add(item);
			}
		}
		return true;
	}

	/**
	 * Accepts only a tool wrapper holding a site item; acceptDrop then opens the fix dialog only
	 * if the error is still fixable.
	 */
	public boolean acceptsDrop(Point p, Object obj)
	{
		if (obj instanceof ToolUsable &&
			((ToolUsable) obj).getSpecific() instanceof StaticItem)
		{
			return true;
		}
		else
			return false;
	}

	public void acceptDrop(Point p, Object obj)
	{
		if (obj instanceof ToolUsable)
		{
			Object o	= ((ToolUsable) obj).getSpecific();
			if (o instanceof StaticItem)
			{
				if (isFixable())
					new AutoFixDialog(PageBeyondRoot.this, new AutoFixOptions(o, true));
			}
		}
	}
	
	public String getLabel()
	{
		return STR_PAGES_BEYOND_ROOT;
	}

	public JRadioButton[] getSpecificSuppressions()
	{
		// Index 0 suppresses just this URL, index 1 every error of this kind.
		JRadioButton[] b	= new JRadioButton[2];
		b[0] = new JRadioButton(WebtoolConstants.get("all.references.to.compound",
			getURL()));
		b[0].setMnemonic('r');
		b[1] = new JRadioButton(WebtoolConstants.get("all.compound", getLabel()));
		return b;
	}

	public Suppression createSuppression(int type)
	{
		return new PageBeyondRootSuppression(this, type);
	}

	public TextEdit createTextEdit(AutoFixOptions obj)
	{
		// The replacement is either the typed URL or a link to the chosen item: relative to this
		// page when asked and when the page resolves, else the item's own URL.
		String str = null;
		if (obj.askURL())
			str = obj.getNewURL();
		else
		{
			StaticItem o = (StaticItem) obj.getFix();
			if (obj.isRelative())
			{
				WebItem wi	= page.getWebItem();
				if (wi != null)
				{
					StaticItem myPage = wi.getItem();
					str	= myPage.getRelativeLink(o);
				}
				if (str == null)
					str = o.getURL(6);
			}
			else
				str = o.getURL(6);
		}
		// The edit covers exactly the old URL: with start 100, offset 5 and an old URL of 7
		// characters it replaces positions 104 to 111.
		return new PartialTextEdit(
			getStart() + getOffset() - 1, getStart() + getOffset() + url.length() - 1, str);
	}

	protected void readExternal(ErrorContextLoader loader, SerializationInput in)
		throws IOException, ClassNotFoundException
	{
		byte version	= in.readByteVersion();
		if (version < 1 || version > VERSION)
			throw new UnsupportedVersion(version);
		// Streams before version 3 used the old base layout, so the superclass reader must match
		// the version.
		if (version < 3)
			super.oldReadExternal(loader, in);
		else
			super.readExternal(loader, in);
		switch (version)
		{
		// Version 1 stored the URL as a plain UTF field; versions 2 and 3 use the loader's string
		// reader.
		case 1:
			url	= FileUtil.readUTF(in, "url");
			break;
		case 3:
		case 2:
			url	= loader.readUTF(in);
			break;
		default:
			throw new UnsupportedVersion(version);
		}
	}

	protected void writeExternal(SerializationOutput out, StrCacheWriter scw)
		throws IOException
	{
		// Write order (version, base state, URL) must match the version-3 branch of readExternal.
		out.writeByteVersion(VERSION);
		super.writeExternal(out, scw);
		scw.write(out, url);
	}


	public void copyFrom(ErrorContext error)
	{
		// Copies only the URL; the argument must be of this class or the cast throws.
		url		= ((PageBeyondRoot) error).url;
	}
}
