/*
 * Hides a misspelling after its word has been added to one page's dictionary.
 */
package webtool.spelltool;

import webtool.app.WebtoolConstants;
import webtool.errview.ErrorContext;
import webtool.suppress.Suppression;

class PageDictSuppression extends Suppression {
	Misspelling error;

	PageDictSuppression(Misspelling e) {
		error = e;
	}

	public boolean _suppress(ErrorContext e) {
		// Pages are compared by identity, so only errors holding that same page object are hidden,
		// and each must also match the stored error.
		if (e.getReferringPage() == error.getReferringPage() && e.matches(error)) {
			return true;
		}
		return false;
	}

	public String getDescription ()
	{
		// An empty suffix is passed where MisspellingSuppression passes getSuffix().
		return WebtoolConstants.get ("suppress.misspelling.compound", error.getWord (), "");
	}

	public boolean equals (Object o) {
		if (o instanceof PageDictSuppression) {
			if (super.equals (o) && error.equals (((PageDictSuppression)o).error)) {
				return true;
			}
			else {
				return false;
			}
		}
		else {
			return false;
		}
	}
}
