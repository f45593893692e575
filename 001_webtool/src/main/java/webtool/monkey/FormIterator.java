/*
 * Iterates over the forms behind the form choices of a MonkeyLinks, skipping every other kind of
 * choice. It looks one element ahead, so the form to return is found before each call to next.
 */
package webtool.monkey;

import java.util.Iterator;

import webtool.form.Form;

public class FormIterator implements Iterator {
    Iterator it;
    /**
     * next() returns null, rather than throwing, when called after the last form.
     */
    Form next; //null if none to go
    
    public FormIterator(MonkeyLinks links) {
        it = links.choices.iterator ();
        get ();
    }
    
    private void get () {
        next = null;
        while (it.hasNext ()) {
            Object o = it.next ();
            if (o instanceof MonkeyFormChoice) {
                next = ((MonkeyFormChoice)o).form;
                break;
            }
        }
    }
    public boolean hasNext() {
        if (next != null) return true;
        else return false;
    }
    
    public Object next() {
        Object ret = next;
        get ();
        return ret;
    }
    
    /**
     * Removal is not supported.
     */
    public void remove () {
        throw new UnsupportedOperationException();
    }
}
