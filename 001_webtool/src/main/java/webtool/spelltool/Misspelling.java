/*
 * Represents one misspelled word as an entry in the error view. Entries are ordered and grouped by
 * the word, case-insensitively when ignoreCase is set, and each entry builds the tree node and
 * suppression for its word. Its popup menu adds the word to the user, project or page dictionary,
 * then hides matching entries through a suppression. The word and flag are serialized after a
 * version byte, so errors saved in versions 1 and 2 can still be read.
 */
package webtool.spelltool;

import com.ellelia.file.FileUtil;
import com.ellelia.file.StrCacheWriter;
import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.preferences.WordDictionaryPreferenceProvider;
import com.ellelia.spellcheck.AppUserWordDictionaryProvider;
import com.ellelia.spellcheck.WordDictionary;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultTreeModel;

import webtool.app.WebtoolConstants;
import webtool.errview.ErrorContext;
import webtool.errview.ErrorContextLoader;
import webtool.errview.ErrorContextSourceRange;
import webtool.errview.ErrorNodeInserter;
import webtool.errview.ErrorTreeNode;
import webtool.errview.ErrorTreeNodeFactory;
import webtool.errview.ErrorView;
import webtool.errview.StaticAnalysisError;
import webtool.project.WebProject;
import webtool.site.WebItem;
import webtool.site.WebItemReference;
import webtool.suppress.Suppression;

public final class Misspelling extends ErrorContext implements ErrorNodeInserter, ErrorTreeNodeFactory,
		StaticAnalysisError {
	private static final String STR_USER = WebtoolConstants.get("user");
	private static final String STR_PROJECT = WebtoolConstants.get("project");
	private static final String STR_PAGE = WebtoolConstants.get("page2");
	private static final String STR_MISSPELLED_WORDS = WebtoolConstants.get("misspelled.words");
	protected static final String NL_MISSPELLINGPROJECT = "MisspellingProject";

	protected String badWord;

	// not stored before serialization version 3
	protected boolean ignoreCase;

	/**
	 * Written by writeExternal. readExternal accepts versions 1 through 3.
	 */
	private static final byte VERSION = 3;

	public Misspelling() {
	}

	public Misspelling(String word, boolean ignoreCase) {
		this(null, new ErrorContextSourceRange(), 0, word, ignoreCase);
	}

	public Misspelling(WebItemReference page, ErrorContextSourceRange range, long nanoStamp, String word,
			boolean ignoreCase) {
		super(page, range, nanoStamp);
		this.badWord = word;
		this.ignoreCase = ignoreCase;
	}

	public String getMessage() {
		return WebtoolConstants.get("misspelled.word.compound", badWord);
	}

	public int getID() {
		return MISSPELLING_ID;
	}

	public String getWord() {
		return badWord;
	}

	/**
	 * Errors of other kinds are ordered by the other ID minus this one. Misspellings compare by
	 * word using this entry's ignoreCase, so "Teh" and "teh" compare equal only when it is set.
	 */
	public int compareTo(ErrorContext e) {
		if (!(e instanceof Misspelling)) {
			return e.getID() - getID();
		}

		if (ignoreCase) {
			return badWord.compareToIgnoreCase(((Misspelling) e).getWord());
		} else {
			return badWord.compareTo(((Misspelling) e).getWord());
		}
	}
	
    /**
     * The suppression holds only the word, so entries with this word are hidden on every page, not
     * just this one.
     */
    private void addToUserDictionary () {
		WordDictionaryPreferenceProvider d = AppUserWordDictionaryProvider.getUserDictionary ();
		d.add (badWord, AppPreferenceProvider.getDictionaryPreferenceProvider().getAllowableChars ());
		win.hide (new MisspellingSuppression (badWord));
    }

    private void addToProjectDictionary (WebProject project) {
		WordDictionary d = project.getDictionary ();
		d.add (badWord, AppPreferenceProvider.getDictionaryPreferenceProvider().getAllowableChars ());
        win.hide (new MisspellingSuppression (badWord));
    }

    /**
     * Nothing happens when the page reference has no web item. Otherwise the word goes into that
     * page's dictionary, and only matching errors referring to the same page are hidden.
     */
    private void addToPageDictionary () {
		WebItem item = page.getWebItem();
		if (item != null) {
			WordDictionary d = item.getDictionary(true);
			d.add(badWord, AppPreferenceProvider.getDictionaryPreferenceProvider().getAllowableChars());
			win.hide(new PageDictSuppression(this));
		}
    }

	public boolean addMenu(JPopupMenu menu) {
		super.addMenu(menu);

        JMenu dictMenu = new JMenu(WebtoolConstants.get("add.to.dictionary.compound", badWord));
        JMenuItem item = new JMenuItem(STR_USER);
        item.addActionListener(new ActionListener() {
            public void actionPerformed (ActionEvent e) {
            	addToUserDictionary();
            }
        });
        dictMenu.add(item);
		
		WebProject project;
		// ErrorView.getProject can return null, for example for the helper entry built by
		// SpellErrorTreeNode, which stores its project under NL_MISSPELLINGPROJECT instead.
		WebProject projectCheck = ErrorView.getProject(this);
		if (projectCheck == null) {
			// fall back to a project stored in the error data
			project = (WebProject)getErrorData(NL_MISSPELLINGPROJECT);
		}
		else {
			project = projectCheck;
		}
		if (project != null) {
            item = new JMenuItem(STR_PROJECT);
            item.addActionListener(new ActionListener() {
                public void actionPerformed (ActionEvent e) {
                	addToProjectDictionary(project);
                }
            });
            dictMenu.add(item);
        }

		// The page item needs a page and a non-obsolete entry, so an entry with no page offers
		// only the user and project items.
		if (page != null && !isObsolete()) {
			item = new JMenuItem(STR_PAGE);
			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					addToPageDictionary();
				}
			});
			dictMenu.add(item);
		}

        menu.add(dictMenu);		
        return true;
	}

	public String getHelp() {
		return "checksp.htm";
	}

	public String getLabel() {
		return STR_MISSPELLED_WORDS;
	}

	/**
	 * The type argument is not used. An entry with no page yields a general suppression that is
	 * not tied to a page.
	 */
	public Suppression createSuppression(int type) {
		boolean general = page == null;
		return new MisspellingSuppression(this, general);
	}

	protected void readExternal (ErrorContextLoader loader, SerializationInput in) throws IOException, ClassNotFoundException {
	    byte version = in.readByteVersion();
		if (version < 1 || version > 3) {
			throw new UnsupportedVersion(version);
		}
		super.readExternal(loader, in);

		// Version 3 reads ignoreCase and then falls through to the version 2 read of the word
		// through the loader. Versions 1 and 2 leave ignoreCase false.
		switch (version) {
		case 1:
			badWord = FileUtil.readUTF(in, "badWord");
			break;
		case 3:
			ignoreCase = in.readBoolean("ignoreCase");
		case 2:
			badWord = loader.readUTF(in);
			break;
		default:
			throw new UnsupportedVersion(version);
		}
	}

	/**
	 * The write order (version, superclass data, ignoreCase, then the word through the string
	 * cache) must match the version 3 branch of readExternal.
	 */
	protected void writeExternal (SerializationOutput out, StrCacheWriter scw) throws IOException {
	    out.writeByteVersion(VERSION);
	    super.writeExternal (out, scw);
		out.writeBoolean(ignoreCase, "ignoreCase");
	    scw.write(out, badWord);
	}

	public ErrorTreeNode find(ErrorTreeNode category) {
		return category.findNode(badWord, this, null, ignoreCase);
	}

	/**
	 * obj is not used. The node carries the word and ignoreCase so that its popup can rebuild a
	 * Misspelling.
	 */
	public ErrorTreeNode createNode(ErrorView win, DefaultTreeModel model, Object obj) {
		ErrorTreeNode ret = null;
		ret = new SpellErrorTreeNode(win, model, badWord, ignoreCase);
		return ret;
	}

	public void copyFrom(ErrorContext error) {
		// Copies only the word and the case flag, and error must be a Misspelling or the cast
		// throws.
		this.badWord = ((Misspelling) error).badWord;
		this.ignoreCase = ((Misspelling) error).ignoreCase;
	}
}
