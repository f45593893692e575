package com.ellelia.dnd;

import com.ellelia.file.FileUtil;
import com.ellelia.util.AppLogger;
import com.ellelia.util.UnreachableCodeException;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetContext;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.List;
import java.util.TooManyListenersException;

import javax.swing.JComponent;

/**
 * Try to be generous in what we accept and quite in what we reject.
 * <br><br>
 * Handles the extreme variation in drag and drop information
 * across platforms.
 */
public class GenericDropTarget
implements DropTargetListener {
    //--------------------------------------

	/**
	 * Contains a {@link DataFlavor} and its associated encoding (if
	 * any) whose purpose is to wrap a "text-flavor" data.
	 */
	private static class DropFlavor {

		/**
		 * Constructor.
		 *
		 * @param theDataFlavor
		 *            the "text-flavor" data
		 * @param theEncoding
		 *            the {@link DataFlavor}'s associated encoding if any; otherwise
		 *            <tt>null</tt>
		 */
		DropFlavor(DataFlavor theDataFlavor, String theEncoding) {
			super();
			this.flavor = theDataFlavor;
			this.encoding = theEncoding;
		}

		/**
		 * The "text-flavor" data.
		 */
		DataFlavor flavor;

		/**
		 * The the {@link DataFlavor}'s associated encoding if any; otherwise
		 * <tt>null</tt>.
		 */
		String encoding;
	}

	/**
	 * <code>true</code> if we should debug logging.
	 */
    public static boolean debug = false;

    /**
     * Holds the current event only while handleDrop runs; null at all other times.
     */
    protected DropTargetDropEvent event = null;

    @Override
	public void dragEnter(DropTargetDragEvent e) {
        //do nothing
    }

    @Override
	public void dragOver(DropTargetDragEvent e) {
        //do nothing
    }

    @Override
	public void dragExit(DropTargetEvent e) {
        //do nothing
    }

    /**
     * This is the action: extract the drop data and do something with it.
     */
    @Override
	public void drop(DropTargetDropEvent e) {
        //-- 1 --
        //entry point, just catch runtime exceptions
        try {
            // False means no handler took the drop, so it is rejected here.
            if (!handleDrop(e)) {
                e.rejectDrop();
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
            // Errors from rejectDrop are swallowed so that nothing escapes back to the AWT drop
            // machinery.
            try {
                e.rejectDrop();
            } catch (Exception e1) {
                // ignored
            }
        }
    }

    /**
     * Somehow, we have to know if the data stream
     *   has to be passed through a reader.
     * And if so, what the encoding is.
     */
    boolean encodingIsSupported(String encoding) {
        try {
            // This is a quick way to determine if the encoding
            //   is supported by this JVM. This implementation,
            //   which I hope someday can be improved, makes it
            //   so we can ask for *any* encoding name. The names
            //   are different between different platforms.
        	final String sample = "abc"; //$NON-NLS-1$
            sample.getBytes(encoding);
            return true;
        } catch (UnsupportedEncodingException e) {
            return false;
        }
    }

	/**
	 * Selects the best text "flavor" from the list flavors of a
	 * {@link DropTargetDropEvent}.
	 *
	 * @param theDataFlavors the flavors associated with a
	 *            {@link DropTargetDropEvent}
	 * @return {@link DropFlavor} instance wrapping the best text data
	 *         encountered; otherwise <tt>null</tt>.
	 */
	DropFlavor selectBestTextFlavor(DataFlavor theDataFlavors[]) {
        //null: do nothing
    	if (theDataFlavors == null) {
    		return null;
    	}

    	// The first text flavor in the source's order wins. A flavor whose charset cannot be used
    	// under either spelling is skipped.
    	for (int i=0; i<theDataFlavors.length; i++) {
    		final DataFlavor flavor = theDataFlavors[i];

    		final String type = flavor.getPrimaryType();
    		final String textType = "text"; //$NON-NLS-1$ // not MIME
            if (type != null && type.equals(textType)) {
                //we have a eligible type?
            	//then get its encoding if any
                final String charsetParam = "charset"; //$NON-NLS-1$
            	// A missing charset parameter gives null, which passes the raw stream to a
            	// default-charset reader.
            	String theEncoding = flavor.getParameter(charsetParam);
            	if (theEncoding == null) {
            		//text/plain without a charset param.
            		//It would probably be a safe bet to assume US-ASCII...
            		//but I'll just pass the raw bytes on through and hope for the best.
                    return new DropFlavor(flavor, null);
                }

            	if (encodingIsSupported(theEncoding)) {
            		//check with exactly what was passed in
                    return new DropFlavor(flavor, theEncoding);
                }

            	//try the uppercase encoding name
            	if (encodingIsSupported(theEncoding.toUpperCase())) {
            		// The upper-cased name is retried, e.g. "utf-8" becomes "UTF-8".
            		return new DropFlavor(flavor, theEncoding.toUpperCase());
            	}
            }
        }

    	//nothing?
		return null;
	}

    /**
     * This should iterate over flavors and try to find
     *   something <strong>good</strong>
     */
    protected boolean handleDrop(DropTargetDropEvent e) {
        // Debug output only; it has no effect on the result.
        if (debug) {
        	final String dropLabel = "Drop: "; //$NON-NLS-1$
            System.out.print(dropLabel);

            final int actions = e.getSourceActions();
            if ((actions & DnDConstants.ACTION_COPY) != 0) {
            	final String copyTag = "[COPY] "; //$NON-NLS-1$
            	System.out.print(copyTag);
            }
            if ((actions & DnDConstants.ACTION_LINK) != 0) {
            	final String linkTag = "[LINK] "; //$NON-NLS-1$
            	System.out.print(linkTag);
            }
            if ((actions & DnDConstants.ACTION_MOVE) != 0) {
            	final String moveTag = "[MOVE] "; //$NON-NLS-1$
            	System.out.print(moveTag);
            }
            System.out.println(""); //$NON-NLS-1$
        }

        // Do we accept COPYing?
        if ((e.getSourceActions() & DnDConstants.ACTION_COPY) == 0) {
            // Drops without COPY are refused before any data is read; both handlers accept only as
            // COPY.
            return false;
        }

        //-- 1 --
        //get the data
        event = e;
        try {
        	final DataFlavor flavors[] = e.getCurrentDataFlavors();

        	if (debug) {
	            final Transferable t = e.getTransferable();

	            final String transferableLabel = "Transferable: "; //$NON-NLS-1$
	            System.out.println(transferableLabel+ t.getClass().getName());
	            for (int i=0; i<flavors.length; i++) {
	                System.err.println(i+": "+flavors[i].getMimeType()); //$NON-NLS-1$
	            }
            }

            //-- 2 --
            //-- 2.1 --
            //file list
        	final String pickedPrefix = "  - picked "; //$NON-NLS-1$
            // File lists are tried before text. handleFileList always returns true, so the first
            // matching flavor ends the search.
            for (int i=0; i<flavors.length; i++) {
                if (DataFlavor.javaFileListFlavor.equals(flavors[i])) {
                    //TODO data format sniffing is not at all robust. Strategy?
                    if (debug) {
                        System.out.println(pickedPrefix +i);
                    }
                    if (handleFileList(e, flavors[i])) {
                        return true;
                    }
                }
            }

            //-- 2.2 --
            //text
            final DropFlavor dropFlavor = selectBestTextFlavor(flavors);
            // Text is reached only when no file-list flavor was offered.
            if (dropFlavor != null) {
                if (debug) {
                    System.out.println(pickedPrefix+dropFlavor.flavor.getMimeType());
                }
                if (handlePlainText(e, dropFlavor.flavor, dropFlavor.encoding)) {
                    return true;
                }
            }
            
            // add any other custom type feature sniffing here
            
        } finally {
            // Cleared even when a handler throws, so no stale event outlives the drop.
            event = null;
        }

        // False makes drop() reject the drop.
        return false;
    }

    /**
     * A String was dropped. Do something with it.
     */
    protected void dropString(String string) {
        if (debug) {
        	final String dropStringLabel = "dropString("; //$NON-NLS-1$
            System.out.println(dropStringLabel+string+")"); //$NON-NLS-1$
        }
    }

    /**
     * List of File objects was dropped. Do something with them.
     */
    protected void dropFiles(List files) {
        // Every element must be a File.
        for (Iterator iterator = files.iterator(); iterator.hasNext();) {
            File f = (File) iterator.next();

            dropFile(f);
        }
    }

    /**
     * A File was dropped. Do something with it.
     */
    protected void dropFile(File file) {
        if (debug) {
        	final String dropFileLabel = "dropString("; //$NON-NLS-1$
            System.out.println(dropFileLabel+file+")"); //$NON-NLS-1$
        }
    }

    /**
     * Accepts the drop as a copy and passes the dropped file list to dropFiles.
     */
    protected boolean handleFileList(DropTargetDropEvent e, DataFlavor dataFlavor) {
        final DropTargetContext targetContext = e.getDropTargetContext();
        // The drop is accepted before its data is read. Every path after this must call
        // dropComplete.
        e.acceptDrop(DnDConstants.ACTION_COPY);

        try {
        	// With javaFileListFlavor the transfer data is a List of File.
        	final List files = (List) e.getTransferable().getTransferData(dataFlavor);
            dropFiles(files);
            targetContext.dropComplete(true);
        } catch (IOException ioe) {
            AppLogger.logException(ioe);
            targetContext.dropComplete(false);
        } catch (UnsupportedFlavorException ufe) {
            AppLogger.logException(ufe);
            targetContext.dropComplete(false);
        }

        //true means we resolved it OK -- it does not mean the contents
        //  were 'understood'
        return true;
    }

    /**
     * Accepts the drop as a copy, reads the dropped text with the given
     *   encoding (if any) and passes it trimmed to dropString.
     */
    protected boolean handlePlainText(DropTargetDropEvent e, DataFlavor dataFlavor, String encoding) {
        final DropTargetContext targetContext = e.getDropTargetContext();
        e.acceptDrop(DnDConstants.ACTION_COPY);

        final Transferable t = e.getTransferable();

        // After the first try, exactly one of is and converter is set.
        InputStream is = null;
        Reader converter = null;

        try {
            final Object o = t.getTransferData(dataFlavor);

            if (o instanceof InputStream) {
                is = (InputStream) o;
            } else if (o instanceof Reader) {
                converter = (Reader) o;
            } else { // not what we expect
                throw new IOException("Unsupported type: " + o.getClass().getName()); //$NON-NLS-1$
            }
        } catch (IOException ioe) {
            AppLogger.logException(ioe);
            targetContext.dropComplete(false);
            // The drop is already accepted, so true is returned even on failure; this keeps
            // handleDrop from also rejecting it.
            return true;
        } catch (UnsupportedFlavorException ufe) {
            AppLogger.logException(ufe);
            targetContext.dropComplete(false);
            return true;
        }

        try {
            if (is != null) {
                if (encoding == null) {
                    // No charset given: bytes are decoded with the platform default.
                    converter = new InputStreamReader(is);
                } else {
                    // The encoding name was already checked by selectBestTextFlavor.
                    converter = new InputStreamReader(is, encoding);
                }
            }

            final StringWriter sWriter = new StringWriter();

            // read until end of stream or a NUL character
            boolean more = true;
            while (more) {
                final int c = converter.read();
                // c > 0 stops on both -1 and NUL. For example, "ab\0cd" yields "ab".
                if (c > 0) {
                    sWriter.write(c);
                } else {
                    more = false;
                }
            }

            //Enable trimming of all dropped text.
            final String s = sWriter.toString().trim();
            // The trimmed string may be empty; it is passed on anyway.
            dropString(s);

            targetContext.dropComplete(true);
            return true;
        } catch (Exception ex) {
        	AppLogger.logException(ex);
            targetContext.dropComplete(false);
            return true;
        } finally {
            FileUtil.close(converter != null ? converter : is);
        }
    }

	public void dragScroll(DropTargetDragEvent e) {
        //do nothing
    }

    @Override
	public void dropActionChanged(DropTargetDragEvent e) {
        //do nothing
    }

    /**
     * Capture drop events for the given handler. Returns
     *   true if we were able to accept the drop handler
     *   without trouble.
     */
    public static boolean capture(JComponent component, DropTargetListener dse) {
        try {
            DropTarget dropTarget = new DropTarget();
            dropTarget.addDropTargetListener(dse);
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
	 * Creates a receiving point for DnD.
	 *
	 * @param dropTargetListener the listener to attach
	 * @return DropTarget instance
	 */
    public static DropTarget makeTarget(DropTargetListener dropTargetListener) {
        try {
            DropTarget dropTarget = new DropTarget();
            dropTarget.addDropTargetListener(dropTargetListener);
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
