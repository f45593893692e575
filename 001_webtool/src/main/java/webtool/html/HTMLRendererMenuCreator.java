/*
 * Builds the popup menu entries for a rendered HTML node and/or selected range: one to open a node
 * extraction dialog, one to add an image check for image-like elements, one to create a test from
 * the selection, one to extract a single selected value to a data source, and any extra items the
 * invoker supplies. Each entry wraps a Runnable that only runs when the item is chosen, so
 * building the menu changes nothing. The constructor stores the user, userControl and invoker
 * fields that those Runnables later read. Subclasses supply the two dialogs through the abstract
 * methods.
 */
package webtool.html;

import com.ellelia.file.FileUtil;
import com.ellelia.html.HTMLNode;
import com.ellelia.net.URLUtil;
import com.ellelia.util.AppLogger;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.ranges.Range;

import webtool.app.WebtoolConstants;
import webtool.html.extract.Extraction;
import webtool.html.extract.ExtractionOwner;
import webtool.html.extract.ExtractionUser;
import webtool.html.extract.ExtractionUserControlCreator;
import webtool.html.extract.ExtractionUtil;
import webtool.html.extract.HTMLExtractionUser;
import webtool.imagetest.ImageCriteria;
import webtool.imagetest.ImageVerifier;
import webtool.imagetest.ImageVerifierContainer;
import webtool.imagetest.ImageVerifierProvider;

/**
 *  A creator of menu items for a <code>HTMLRenderer</code>.  This 
 *  abstract class produces the menu items for an <code>HTMLRenderer</code>
 *  which are then assembled into a popup menu.
 *  @see HTMLRenderer
 */

public abstract class HTMLRendererMenuCreator 
{
	private static final String STR_CREATE_IMAGE_CHECK = WebtoolConstants.get("create.image.check");
	private static final String NL_ID = "id";
	private static final String NL_NAME = "name";
	private static final String NL_SRC = "src";
	private static final String NL_TYPE = "type";
	private static final String NL_IMAGE = "image";

	protected ExtractionUser user;				///< The object that extractions are applied to
	protected ExtractionOwner userControl;		///< The control used to edit extractions
	protected ExtractionUserControlCreator controlCreator;
  /**
   * Checked at menu time for RendererMenuItemProvider and, when an image check is added, for
   * ImageVerifierContainer; other kinds of invoker contribute nothing.
   */
  protected Object invoker;
  
   /**
    *  Creates a new HTMLRendererMenuCreator using the specified
    *  ExtractionUser and ExtractionOwner.
    *
    *  @param user The object that extractions are applied to
    */
	public HTMLRendererMenuCreator( 
		final ExtractionUser user, 
		ExtractionOwner userControl,
		ExtractionUserControlCreator controlCreator,
    final Object invoker)
	{
      this.user = user;
      this.userControl = userControl;
      this.controlCreator = controlCreator;
      this.invoker = invoker;
  }

	/**
	 * Called only from the menu Runnables, after the user picks an item, with the extractions
	 * computed when the menu was built.
	 */
	protected abstract void showNodeExtractionDialog(Node node, Vector<Extraction> v);
	protected abstract void showSelectionExtractionDialog(String st, Vector<Extraction> v);

	
	/**
	 *  Creates menuItems for the extraction of a particular HTML node
	 *  or selected range.
	 *
	 *  @param node The single node over which the mouse is hovering, or null if none
	 *  @param selection The selected range, or null if no range is selected
	 *  @return A list of possible menu extraction items for this selection
	 */
	public Iterator<HTMLRendererMenuItem> createMenuItems(final Node node, final Range selection)
	{
		List<HTMLRendererMenuItem> menuItems = new Vector<HTMLRendererMenuItem>();
		// A null or empty result means the node offers nothing to extract, and no node entry is
		// added.
		final Vector<Extraction> possibleExtractions = ExtractionUtil.createPossibleExtractions(node, user, null);
		String STR_CREATE_TEST_EXTRACT_VALUE;
		HTMLRendererMenuItem item;
		if (possibleExtractions != null && possibleExtractions.size() > 0)
		{
			Object[] obj = new Object[1];
			// The node name fills the single placeholder of the localized label.
			obj[0] = node.getNodeName();
			STR_CREATE_TEST_EXTRACT_VALUE = WebtoolConstants.get("create.test.extract.value", obj);
			item = new HTMLRendererMenuItem( 
				STR_CREATE_TEST_EXTRACT_VALUE, 
				new Runnable()
				{
					public void run()
					{
						showNodeExtractionDialog(node, possibleExtractions);
					}
				});
			menuItems.add(item);
		}
		if (node instanceof Element)
		{
			Element elem = (Element)node;
      // The image entry needs an HTMLExtractionUser because its action resolves the image source
      // against that user's page URL.
      if(isRenderedAsImage(elem) && user instanceof HTMLExtractionUser)
			{
				item = getImgTagMenuItem(elem);
				if(item != null)
				{
					menuItems.add(item);
				}
			}
		}
		String STR_CREATE_TEST, STR_EXTRACT_TO_DS;
		if (selection != null)
		{
			// Extractions for the selected range; the first one's expected value supplies the text
			// shown in the labels.
			Vector<Extraction> extractions = ExtractionUtil.createExtractions(user, selection, null);
			if (extractions != null)
			{
				final Vector<Extraction> vhandy = extractions;
				final int size = extractions.size();
				if (size > 0)
				{
					final Extraction firstExtraction = extractions.elementAt(0);
					String expectedValue = firstExtraction.getExpectedValue().getFixedValue();
          
          String selectionStart = expectedValue;
          boolean addEllipses = false;
          // Values longer than 25 characters are cut to their first 26 characters. "..." is also
          // added when more than one extraction exists: a 30-character value gives 26 characters
          // plus "...", while a 10-character value with two extractions gives the whole value plus
          // "...".
          if (selectionStart.length() > 25)
          {
               selectionStart = selectionStart.substring(0, 26);
               addEllipses = true;
          }
          else if (size > 1)
          {
               addEllipses = true;
          }
          if (addEllipses)
          {
               selectionStart += "...";
          }
					final Object[] selectionObj = new Object[1];
					selectionObj[0] = selectionStart;
					STR_CREATE_TEST = WebtoolConstants.get("create.test.for.selection", 
					  selectionObj);
					item = new HTMLRendererMenuItem(STR_CREATE_TEST, 
						new Runnable()
						{
							public void run()
							{
								// Validation is switched on for every extraction only when the
								// item is chosen, so opening the menu leaves the extractions
								// untouched.
								for (int i = 0; i < vhandy.size(); i++)
                       {
                           ((Extraction)vhandy.elementAt(i)).setValidate(true); 
                       }
								showSelectionExtractionDialog(STR_CREATE_TEST, vhandy);
							}
						});
					menuItems.add(item);
					// The data-source entry is offered only for exactly one extraction, since
					// addExtractExtraction handles a single extraction.
					if (size == 1)
					{
						STR_EXTRACT_TO_DS = WebtoolConstants.get("extract.to.ds2", 
						  selectionObj);
						item = new HTMLRendererMenuItem(STR_EXTRACT_TO_DS, 
							new Runnable()
							{
								public void run()
								{
									addExtractExtraction(firstExtraction);
								}
							});
						menuItems.add(item);
					}
				}
			}
		}
    // Items from the invoker are appended after the built-in entries, so they appear last.
    if (invoker instanceof RendererMenuItemProvider)
    {
      Iterator<HTMLRendererMenuItem> it = ((RendererMenuItemProvider)invoker).getMenuItems(node,
         selection);
      while(it.hasNext())
      {
        menuItems.add(it.next());
      }
    }
		return menuItems.iterator();
	}
	
	/*
	 * This method determines if an element needs to be rendered
	 * as an image. 
	 */
	private static boolean isRenderedAsImage(Element elem)
	{
		boolean ret = false;
		// Tag ID 76 always counts as an image; tag ID 77 counts only when its type attribute
		// equals "image", ignoring case. Any other ID returns false.
		int tagID = HTMLNode.getTagID(elem.getNodeName());
		switch(tagID)
		{
			case 76:
				ret = true;
				break;
			case 77:
				if(elem.getAttribute(NL_TYPE).equalsIgnoreCase(NL_IMAGE))
				{
					ret = true;
				}
				break;
			default:
				break;
		}
		return ret;
	}
	
	protected void addExtractExtraction(Extraction extraction)
	{
		// The expected value is read before syncWithExpectedValue runs and then becomes the custom
		// column name.
		String expectedValue = extraction.getExpectedValue().getFixedValue();
		extraction.setExtract(true);
		extraction.syncWithExpectedValue();
		extraction.getWritableColumn().setCustomName(expectedValue);
		extraction.getWritableColumn().setMode(1);
		// The extraction is added to the editing control first, if there is one, and then to the
		// user, but only when the user is an HTMLExtractionUser.
		if (userControl != null)
		{
			userControl.addExtraction(extraction, null);
		}
		if(user instanceof HTMLExtractionUser)
		{
			user.addExtraction(extraction, null);
		}
	}
	
	/*
	 * Creates the menu item that adds an image check for the given element.
	 */
	private HTMLRendererMenuItem getImgTagMenuItem(final Element element)
	{
		HTMLRendererMenuItem item = null;
		
		// Otherwise null is returned; createMenuItems checks for null before adding the item.
		if(user instanceof HTMLExtractionUser)
		{
			item = new HTMLRendererMenuItem(STR_CREATE_IMAGE_CHECK,
				new Runnable()
				{
					public void run()
					{
						String id = element.getAttribute(NL_ID);
						String name = element.getAttribute(NL_NAME);
						String src = element.getAttribute(NL_SRC);
						byte[] bytes = null;
						URL imageLoc = null;
						try
						{
							// The src attribute is resolved relative to the user's page URL and
							// the image bytes are read. On either exception a message is shown and
							// the action returns without adding a check.
							imageLoc = URLUtil.newURL(new URL(
                                  ((HTMLExtractionUser)user).getURL()), src);
							bytes = FileUtil.getBytes(URLUtil.openStream(imageLoc));
						}
						catch(MalformedURLException mue)
						{
							AppLogger.showMessage(WebtoolConstants.get("malformed.url.compound"),
								0);
							return;
						}
						catch(IOException ioe)
						{
							AppLogger.showMessage(WebtoolConstants.get("unable.to.access.compound1",
								(imageLoc == null ? "image" : imageLoc.toString())), 0);
							return;
						}
						if(user instanceof ImageVerifierProvider)
						{
							ImageVerifier verifyMe = ((ImageVerifierProvider)user).getImageVerifier();
							// The criteria are added only when the user provides a verifier and
							// the bytes were read.
							if(verifyMe != null && bytes != null)
							{
								ImageCriteria imageCrit = new ImageCriteria(-1, id, name, src, bytes);
								verifyMe.addImageControl(imageCrit);
								if (invoker instanceof ImageVerifierContainer)
								{
									ImageVerifierContainer panel = (ImageVerifierContainer)invoker;
									// The invoker's panel is refreshed with the verifier's full
									// list of image controls, so the newly added check is shown.
									panel.resetImageVerifierControl(verifyMe.getImageControls());
								}
							}
						}
					}
				});
		}
		return item;
	}
}
