/*
 * Records a link whose target could not be found, along with the HTTP response code when one is
 * known, and offers ways to repair it. Repairs start either from the popup menu or from dropping a
 * site item onto the error, and both open an AutoFixDialog. createTextEdit later turns the chosen
 * AutoFixOptions into a replacement of the link text in the page. The URL and code are persisted
 * by readExternal and writeExternal, whose field order must stay in step, and copyFrom takes both
 * fields from another MissingPage.
 */
package webtool.errview;

import com.ellelia.app.App;
import com.ellelia.file.FileUtil;
import com.ellelia.file.StrCacheWriter;
import com.ellelia.gui.DropSite;
import com.ellelia.net.HttpUtil;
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

public class MissingPage extends LinkError implements DropSite
{
	static private final String STR_ALL_BROKEN_LINKS	=
		WebtoolConstants.get("all.broken.links");	

	static private final String STR_CHANGE_URL			= WebtoolConstants.get("change.url");

	private static final byte	VERSION		= 4;

	/** Error Code for bad external links. **/
	public static final int		BADLINK		= 600;
	
	/**
	 * Marks that no response code is known; it is also the default handed to the serialization
	 * calls for the code field.
	 */
	private static final int	UNKNOWN_CODE= -1;

	/**
	 * The link text exactly as found in the page; its length sets how many characters
	 * createTextEdit replaces.
	 */
	protected String	url;
	protected int		code		= UNKNOWN_CODE;
	
	public MissingPage()
	{
	}

	public MissingPage(WebItemReference handle, ErrorContextSourceRange range, long stamp, String url)
	{
		this(handle, range, stamp, url, UNKNOWN_CODE);
	}

	public MissingPage(WebItemReference handle, ErrorContextSourceRange range, long stamp, String url, int code)
	{
		super(handle, range, stamp);
		this.url	= url;
		this.code	= code;
	}
	
	public String getPrimaryMessage()
	{
		// A null URL leaves only the label, so no dangling ": " is appended.
		return getLabel() + (getMissingURL() == null ? "" : ": " + getMissingURL());
	}

	public int getID()
	{
		return MISSINGPAGE_ID;
	}

	public String getMissingURL()
	{
		return url;
	}

	public int getCode()
	{
		return code;
	}
	
	/**
	 * Other error kinds are ordered by ID difference; missing pages are ordered by message, with
	 * ties broken by code difference. For equal messages with codes 404 and 500 the result is -96,
	 * so 404 sorts first.
	 */
	public int compareTo(ErrorContext e)
	{
		if (!(e instanceof MissingPage))
			return getID() - e.getID();
		int ret = getMessage().compareTo(((MissingPage) e).getMessage());
		if (ret == 0)
			return code - ((MissingPage) e).getCode();
		else
			return ret;
	}

	public String getHelp()
	{
		return "misslink.htm";
	}

	public boolean addMenu(JPopupMenu menu)
	{
		super.addMenu(menu);

		// The fix entries are offered only for an error that is still current and fixable, while
		// the inherited entries are added in every case.
		if (!isObsolete() && isFixable())
		{
			JMenuItem item = new JMenuItem(STR_CHANGE_URL);
			item.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					new AutoFixDialog(MissingPage.this, new AutoFixOptions(url));
				}
			});
			// The entry is disabled if the application is locked at the moment the menu is built.
			item.setEnabled(!App.isAppLocked());
			menu.add(item);

			// A ToolUsable selection is unwrapped when its specific object is itself a Usable.
			// Only a StaticItem that is not a WebDirectory gets a "change to" entry naming its
			// relative path.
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
			if (o instanceof StaticItem && !(o instanceof WebDirectory))
			{
				item = new JMenuItem(WebtoolConstants.get("change.to.compound",
					((StaticItem) o).getRelativePath()));
				item.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						new AutoFixDialog(MissingPage.this, new AutoFixOptions(o, true));
					}
				});
				item.setEnabled(!App.isAppLocked());
				menu.add(item);
			}
		}
		return true;
	}

	/**
	 * Any ToolUsable wrapping a StaticItem is accepted here; acceptDrop opens the dialog only when
	 * the error is fixable.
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
					new AutoFixDialog(MissingPage.this, new AutoFixOptions(o, true));
			}
		}
	}

	public JRadioButton[] getSpecificSuppressions()
	{
		// Index 0 targets every reference to this URL, and index 1 targets every broken link.
		JRadioButton[] b	= new JRadioButton[2];
		b[0] = new JRadioButton(WebtoolConstants.get("all.references.to.compound",
			getMissingURL()));
		b[0].setMnemonic('r');
		b[1] = new JRadioButton(STR_ALL_BROKEN_LINKS);
		return b;
	}

	public Suppression createSuppression(int type)
	{
		return new MissingPageSuppression(this, type);
	}

	/**
	 * A typed URL is used when the options ask for one. Otherwise the chosen item is linked
	 * relative to this page when requested and possible, falling back to the item's URL when no
	 * relative link results.
	 */
	public TextEdit createTextEdit(AutoFixOptions obj)
	{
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
			}
			if (str == null)
				str = o.getURL(6);
		}
		// The range covers url.length() characters and starts one before start plus offset; start
		// 100, offset 4 and a 12-character URL give 103 to 115.
		return new PartialTextEdit(
			getStart() + getOffset() - 1, getStart() + getOffset() + url.length() - 1, str);
	}

	protected void readExternal(ErrorContextLoader loader, SerializationInput in)
		throws IOException, ClassNotFoundException
	{
		// Versions below 4 carry the older base-class layout, so their parent fields go through
		// oldReadExternal.
		byte version	= in.readByteVersion();
		if (version < 1 || version > VERSION)
			throw new UnsupportedVersion(version);
		if (version < 4)
			super.oldReadExternal(loader, in);
		else
			super.readExternal(loader, in);
		switch (version)
		{
		case 1:
			url	= FileUtil.readUTF(in, "url");
			break;
		// Versions 3 and 4 read the code and continue into the version 2 branch for the URL.
		// Version 1 has no code and read its URL with FileUtil instead of the loader.
		case 4:	// fall through;
		case 3:
			code= in.readInt("code", UNKNOWN_CODE);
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
		// Version, parent fields, code, then URL: this is the order the version 4 branch of
		// readExternal expects.
		out.writeByteVersion(VERSION);
		super.writeExternal(out, scw);
		out.writeInt(code, "code", UNKNOWN_CODE);
		scw.write(out, url);
	}

	public String getLabel()
	{
		// Turns the stored response code into the text used as label and message prefix.
		return HttpUtil.getLabelByResponseErrorCode(code);
	}

	public void copyFrom(ErrorContext error)
	{
		// The argument must be a MissingPage, or the cast throws ClassCastException.
		url		= ((MissingPage) error).url;
		code	= ((MissingPage) error).code;
	}
}
