/*
 * Tree node for one misspelled word, whose children hold the individual errors. Its popup builds a
 * helper Misspelling from the node's word, so the dictionary items act on the word as a whole. The
 * base node's own menu items are appended after them.
 */
package webtool.spelltool;

import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultTreeModel;

import webtool.errview.ErrorContext;
import webtool.errview.ErrorNode;
import webtool.errview.ErrorTreeNode;
import webtool.errview.ErrorView;
import webtool.project.WebProject;

class SpellErrorTreeNode extends ErrorTreeNode {
	boolean ignoreCase;

	SpellErrorTreeNode(ErrorView win, DefaultTreeModel model, String item, boolean ignoreCase) {
		super(win, model, item, 2);
		this.ignoreCase = ignoreCase;
	}

	protected void fillPopupMenu (JPopupMenu menu)
	{
		// Dictionary items appear only when the first child is an ErrorNode holding an
		// ErrorContext, whose error view the helper borrows.
		if (children != null && children.size () > 0) {
	  		Object first = children.elementAt (0);
	  		if (first instanceof ErrorNode) {
		  		Object firstObject = ((ErrorNode)first).getUserObject ();
		  		if (firstObject instanceof ErrorContext) {
		  			ErrorContext ec = (ErrorContext)firstObject;
		  			// The helper has no page, so its menu offers the user and project items but
		  			// never the page item.
		  			Misspelling helper = new Misspelling ((String)userObject, ignoreCase);
		  			helper.setErrorView (ec.getErrorView ());
		  			// store the project of the first child error that has one
		  			for (int i = 0; i < children.size (); i++) {
		  				Object child = children.elementAt (i);
		  				if (child instanceof ErrorNode) {
		  					Object childObject = ((ErrorNode)child).getUserObject ();
		  					if (childObject instanceof ErrorContext) {
		  						WebProject project = ErrorView.getProject ((ErrorContext)childObject);
		  						if (project != null) {
		  							helper.putDisposableErrorData (Misspelling.NL_MISSPELLINGPROJECT, project);
		  							break;
		  						}
		  					}
		  				}
		  			}
		  			helper.addMenu (menu);
		  			// A separator divides the dictionary items from the base node's items added
		  			// below.
		  			menu.addSeparator ();
		  		}
	  		}
		}
		super.fillPopupMenu (menu);
	}
}
