package webtool.monkey;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import webtool.form.FormProvider;
import webtool.path.BrowserItem;
import webtool.site.StaticItem;

/**
 * This class represents the set of actions that a page in a website
 * can exercise.
 * @see MonkeyItem
 */
public class MonkeyLinks implements FormProvider {
    MonkeyItem item;
    /**
     * Choices stay in insertion order. add does not check for duplicates or matching choices.
     */
    Vector choices;
    
    MonkeyLinks(MonkeyItem item) {
        this.item = item;
        choices = new Vector();
    }
    
    void add(MonkeyChoice choice) {
        choices.add(choice);
    }

    public Enumeration elements() {
        return choices.elements();
    }

    int size() {
        return choices.size();
    }
    
    ////////////////////////// Form provider methods /////////////////////////
    
    @Override
    public Iterator getFormIterator() {
        // The iterator walks the forms reachable from this set of choices.
        return new FormIterator(this);
    }
    
    @Override
    public StaticItem getProviderOrigin(BrowserItem bi) {
    	// With no item, a form has no origin.
    	if (item == null)
    		return null;
    	return item.getItem();
    }
    
    ///////////////////////// End form provider methods ///////////////////
}
