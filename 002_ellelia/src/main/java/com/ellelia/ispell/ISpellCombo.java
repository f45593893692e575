/*
 * Combines several ISpell dictionaries and queries them in the order they were added. A word
 * passes if any dictionary accepts it, and alternatives from all dictionaries are merged. The
 * combo counts as empty only when every member is empty, which includes having no members at all.
 */
package com.ellelia.ispell;

import com.ellelia.spellcheck.MasterDictionary;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultListModel;

public class ISpellCombo implements MasterDictionary {

	Vector dictionaries=new Vector();

	public void addDictionary(ISpell dict) {
		dictionaries.addElement(dict);
	}

	public synchronized boolean checkWord(StringBuffer word) {
		Iterator it=dictionaries.iterator();
		while (it.hasNext()) {
			ISpell dict=(ISpell)it.next();
			if (dict.checkWord(word)) return true;
		}
		return false;
	}

	public synchronized DefaultListModel getAlternatives(
		String word) {
		// return null instead of an empty DefaultListModel
		DefaultListModel ret=null;
		Iterator it=dictionaries.iterator();
		while (it.hasNext()) {
			ISpell dict=(ISpell)it.next();
			DefaultListModel found=dict.getAlternatives(word);
			// The first result, even if null, becomes ret. Later non-null lists are appended into
			// that same model, so null, then [a], then [b] yields [a, b].
			if (ret==null) ret=found;
			else if (found!=null) {
				Enumeration items=found.elements();
				while (items.hasMoreElements())
					ret.addElement(items.nextElement());
			}
		}
		return ret;
	}

	public boolean isEmpty() {
		Iterator it=dictionaries.iterator();
		while (it.hasNext()) {
			ISpell dict=(ISpell)it.next();
			if (!dict.isEmpty()) return false;
		}
		return true;
	}

	public void setIgnoreCase(boolean b) {
		Iterator it = dictionaries.iterator();
		while(it.hasNext()) {
			((ISpell)it.next()).setIgnoreCase(b);
		}
	}
}
