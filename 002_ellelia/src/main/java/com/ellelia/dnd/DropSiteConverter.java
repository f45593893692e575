package com.ellelia.dnd;

import com.ellelia.gui.DropSite;
import com.ellelia.html.BeginAnchor;
import com.ellelia.html.HTMLData;
import com.ellelia.html.HTMLDataReader;
import com.ellelia.tool.AssortedBatch;
import com.ellelia.tool.FileUsable;
import com.ellelia.tool.ToolUsable;
import com.ellelia.tool.URLUsable;
import com.ellelia.util.AppLogger;
import com.ellelia.util.UnreachableCodeException;

import java.awt.dnd.DropTarget;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.TooManyListenersException;

import javax.swing.JComponent;

/**
 * Converts dropped objects for a DropSite into ToolUsable objects.
 *
 */
public class DropSiteConverter extends GenericDropTarget {
	
	/**
	 * Tag and attribute that give the link when dropped text is HTML.
	 */
	private static final String ANCHOR_TAG = "a";
	private static final String HREF_ATTRIBUTE = "href";
	
	DropSite site;
	
	DropSiteConverter(DropSite aSite) {
		this.site = aSite;
	}

	/**
	 * A String was dropped. Do any necessary conversion.
	 */
	@Override
	protected void dropString(String string) {
		URL url = null;
		// Dropped text is a plain URL:
		try {
			// The whole dropped string must parse as a URL; otherwise it is treated as HTML.
			url = new URL(string);
		} catch (MalformedURLException e) {
			// Dropped text is HTML, take the URL from its anchor:
			try {
				HTMLDataReader reader = HTMLDataReader.getReader(null);
				HTMLData data = reader.parse(new StringReader(string), null);
				BeginAnchor aTag = data.tag(ANCHOR_TAG);
				if (aTag != null) {
					String attr = aTag.getAttribute(HREF_ATTRIBUTE);
					if (attr != null) {
						// MalformedURLException is an IOException, so a bad href is logged below
						// and url stays null.
						url = new URL(attr);
					}
				}
			} catch (IOException ioe) {
				AppLogger.logException(ioe);
			} catch (InterruptedException e1) {
				//Should never happen.
			}
		}
		
		if (url != null) {
			final URLUsable urlUse = new URLUsable(url);
			
			// Offered only if the site accepts it; otherwise the drop is ignored without notice.
			if (site.acceptsDrop(null, urlUse)) {
				site.acceptDrop(null, urlUse);
			}
		}
	}

	/**
	 * List of File objects was dropped. Do any necessary conversion.
	 */
	@Override
	protected void dropFiles(List files) {
		
		final AssortedBatch batch = new AssortedBatch();
		for (Iterator iterator = files.iterator(); iterator.hasNext();) {
			// Every element must be a File, or ClassCastException escapes to drop(), which rejects
			// the drop.
			File f = (File) iterator.next();
			
			batch.add((ToolUsable) new FileUsable(f));
		}
		
		if (batch.size() == 0) {
			return;
		}

		// A single file is offered on its own, not as a one-element batch.
		if (batch.size() == 1) {
			if (site.acceptsDrop(null, batch.elementAt(0))) {
				site.acceptDrop(null, batch.elementAt(0));
			}
		} else if (site.acceptsDrop(null, batch)) {
			site.acceptDrop(null, batch);
		}
	}
	
	
	/**
	 * Attaches the corresponding dropsite type's converter to a JComponent as a drop listener.
	 * 
	 * @param component - the component which will be associated to the dropsite's converter; must not be null 
	 * @param site - the dropsite; must not be null.
	 * @return true if the component was succesfully adapted for DnD;
	 * 		   false otherwise.
	 */
    public static boolean capture(JComponent component, DropSite site) {
        try {
			DropTarget dropTarget = new DropTarget();
			dropTarget.addDropTargetListener(new DropSiteConverter(site));
			// Replaces any drop target the component already had.
			component.setDropTarget(dropTarget);
		} catch (TooManyListenersException e) {
			//Should never happen;
			//we're creating a new DropTarget so
			//there isn't any other DropTargetListener associated to it.
			AppLogger.logException(e);
			return false;
		}

		return true;
    }

    
	/**
	 * Creates a DnD receiving point.
	 * 
	 * @param dropSite the dropsite
	 * @return DropTarget instance
	 */
    public static DropTarget makeTarget(DropSite dropSite) {
        try {
            DropTarget dropTarget = new DropTarget();
            dropTarget.addDropTargetListener(new DropSiteConverter(dropSite));
            return dropTarget;
        } catch (TooManyListenersException e) {
            //Should never happen;
            //we're creating a new DropTarget so
            //there isn't any other DropTargetListener associated to it.
            AppLogger.logException(e);
        }
        // Reached only after the catch above has run.
        throw new UnreachableCodeException();
    }
}
