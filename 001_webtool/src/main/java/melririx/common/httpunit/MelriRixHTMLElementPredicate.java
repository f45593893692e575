/*
 * Matches an HttpUnit HTML element when the string returned by a named no-argument method equals a
 * criteria string. The method is looked up once, at construction. On each match both strings go
 * through HttpUnitUtil.collapseWhitespace and, if HttpUnit's ignore-case option is set, are
 * lowercased before comparison. If invoking the method throws, the element does not match.
 */
package melririx.common.httpunit;

import com.meterware.httpunit.HTMLElementPredicate;
import com.meterware.httpunit.HttpUnitOptions;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class MelriRixHTMLElementPredicate implements HTMLElementPredicate {

    private Method method;

    MelriRixHTMLElementPredicate(Class theClass, String methodName) {
        try {
            // getDeclaredMethod with null parameter types finds only a no-argument method declared
            // on theClass itself, not an inherited one.
            method = theClass.getDeclaredMethod(methodName, (Class[])null);
        } catch (NoSuchMethodException nsme) {
            // A bad method name fails here, when the predicate is built, rather than on every
            // match attempt.
            throw new IllegalArgumentException("Unknown method name: " + methodName);
        }
    }

    /**
     * Returns true if the specified object matches the supplied criteria.
     * This method implements HttpUnit's standard comparison for these methods.
     **/
    public boolean matchesCriteria(Object htmlElement, Object criteria) {
        String linkText = null;
        try {
          linkText = HttpUnitUtil.collapseWhitespace((String)method.invoke(htmlElement, (Object[])null));
        } catch (InvocationTargetException ite) {
          // An exception thrown inside the element's own method counts as no match instead of
          // propagating to the search.
          return false;
        } catch (IllegalAccessException iae) {
          return false;
        }
        
        String searchText = HttpUnitUtil.collapseWhitespace((String)criteria);
        if (HttpUnitOptions.getMatchesIgnoreCase()) {
            linkText = linkText.toLowerCase();
            searchText = searchText.toLowerCase();
        }
        return linkText.equals( searchText );
    }

}
