/*
 * Represents one link-error record for a page URL outside the site tree, as the error list shows
 * it. It sorts by URL, offers URL fixes from a popup menu or from a dropped site item, and builds
 * a text replacement spanning the old URL in the source. It saves and loads itself in a versioned
 * layout, with the shared error state handled by the superclass first.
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

public class PageBeyondSiteTree extends LinkError implements DropSite
{
	private static final String	STR_CHANGE_URL				= WebtoolConstants.get("change.url");
	private static final String	STR_PAGES_BEYOND_SITE	=
		WebtoolConstants.get("pages.beyond.site.tree");

	/**
	 * Current stream version; readExternal accepts versions 1 through 3 and rejects others.
	 */
	private static final byte	VERSION						= 3;

	protected String			url;

	public PageBeyondSiteTree()
	{
	}

	public PageBeyondSiteTree(WebItemReference handle, ErrorContextSourceRange range, long stamp,
		String url)
	{
		super(handle, range, stamp);
		this.url = url;
	}

	public String getPrimaryMessage()
	{
		return WebtoolConstants.get("page.beyond.site.compound", getURL());
	}

	public int getID()
	{
		return PAGEBEYONDSITETREE_ID;
	}

	public String getURL()
	{
		return url;
	}

	/**
	 * Different error types compare by ID difference so each type stays together; same-type
	 * records compare by URL text.
	 */
	public int compareTo(ErrorContext e)
	{
		if (!(e instanceof PageBeyondSiteTree))
			return getID() - e.getID();
		return getURL().compareTo(((PageBeyondSiteTree) e).getURL());
	}

	public String getHelp()
	{
		return "beyond.htm";
	}

	public boolean addMenu(JPopupMenu menu)
	{
		super.addMenu(menu);

		// The fix items appear only while the error is neither obsolete nor unfixable.
		if (!isObsolete() && isFixable())
		{
			JMenuItem item = new JMenuItem(STR_CHANGE_URL);
			item.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					new AutoFixDialog(PageBeyondSiteTree.this, new AutoFixOptions(url));
				}
			});
			// Fix actions are disabled while the application is locked.
			item.setEnabled(!App.isAppLocked());
			menu.add(item);

			// An item chosen inside a tool arrives wrapped, so it is unwrapped before the type
			// test; no selection leaves only the URL-change item.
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
			// Only a non-directory site item can become a fix target.
			if (o instanceof StaticItem && !(o instanceof WebDirectory))
			{
				item = new JMenuItem(WebtoolConstants.get("change.to.compound",
					((StaticItem) o).getRelativePath()));
				item.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						new AutoFixDialog(PageBeyondSiteTree.this, new AutoFixOptions(o, true));
					}
				});
				item.setEnabled(!App.isAppLocked());
				menu.add(item);
			}
		}
		return true;
	}

	/**
	 * A drop is accepted only when a tool wrapper carries a site item.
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
				// Drops on an error that is no longer fixable are ignored.
				if (isFixable())
					new AutoFixDialog(PageBeyondSiteTree.this, new AutoFixOptions(o, true));
			}
		}
	}
	
	public String getLabel()
	{
		return STR_PAGES_BEYOND_SITE;
	}

	public JRadioButton[] getSpecificSuppressions()
	{
		// First button limits suppression to this URL, second to every error with this label.
		JRadioButton[] b	= new JRadioButton[2];
		b[0] = new JRadioButton(WebtoolConstants.get("all.references.to.compound",
			getURL()));
		b[0].setMnemonic('r');
		b[1] = new JRadioButton(WebtoolConstants.get("all.compound", getLabel()));
		return b;
	}

	public Suppression createSuppression(int type)
	{
		return new PageBeyondSiteTreeSuppression(this, type);
	}

	public TextEdit createTextEdit(AutoFixOptions obj)
	{
		// Uses the typed URL if the options ask for one; otherwise a relative link from this page
		// to the target, falling back to the target's own URL when no link results.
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
		// The span starts one before start plus offset and runs for the length of the old URL, so
		// only that URL text is replaced.
		return new PartialTextEdit(
			getStart() + getOffset() - 1, getStart() + getOffset() + url.length() - 1, str);
	}

	protected void readExternal(ErrorContextLoader loader, SerializationInput in)
		throws IOException, ClassNotFoundException
	{
		byte version	= in.readByteVersion();
		if (version < 1 || version > VERSION)
			throw new UnsupportedVersion(version);
		// Before version 3 the base state used the older layout and must be read with the old
		// reader.
		if (version < 3)
			super.oldReadExternal(loader, in);
		else
			super.readExternal(loader, in);
		switch (version)
		{
		case 1:
			url	= FileUtil.readUTF(in, "url");
			break;
		case 3:
		// Versions 2 and 3 store the URL through the loader's string reader; version 1 used a
		// plain UTF field.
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
		// Writes the version first, then base state, then the URL, the order readExternal expects
		// for version 3.
		out.writeByteVersion(VERSION);
		super.writeExternal(out, scw);
		scw.write(out, url);
	}


	public void copyFrom(ErrorContext error)
	{
		// Copies just the URL; passing another error class throws on the cast.
		url		= ((PageBeyondSiteTree) error).url;
	}
}
