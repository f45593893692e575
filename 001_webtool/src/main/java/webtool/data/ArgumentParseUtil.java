package webtool.data;

import com.ellelia.api.UserMethodException;
import com.ellelia.app.App;
import com.ellelia.util.AppLogger;
import com.ellelia.util.SortableVector;
import com.ellelia.util.Sorter;
import com.ellelia.util.Util;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Internal utility for parsing name-value pairs (query strings, post data and
 * path parameters) into instances of a given {@link NameValueProvider} class.
 */
public class ArgumentParseUtil {

    private static final String NL_CONTENT_TYPE = "Content-Type: ";

/**
     * Parses name=value arguments from a String, using & as the delimeter.
     * Handles null and empty String appropriately.  Optionally sorts results
     * by name.
     */
    public static <T extends NameValueProvider> List<T> parseArgs(String s,
    		boolean sort, Class<T> cls) {
        // Null or empty input yields null, not an empty list, so callers must check for null.
        if (s==null || s.length() == 0) return null;
        // add args to a vector, sorting as we go
        SortableVector<T> v = new SortableVector<T>();
        Sorter<T> sorter = null;
        if (sort) {
            sorter = createSorter();
        }
        // ignore everything starting with '#'
        int delim=s.indexOf('#');
        // Everything from '#' onward is dropped; input that begins with '#' yields null.
        if (delim>0) s=s.substring(0,delim);
        else if (delim==0) return null;

        // if there is a compound data hook, then use it.
        if (!ArgumentVariable.parseHook.isEmpty()) {
            // With a hook installed, a leading '?' is removed and the first Collection or Object[]
            // it returns becomes the result. Default '&' parsing runs only if the hook returns
            // neither or fails.
            try {
                if (s.startsWith("?")) {
                    s = s.substring(1);
                }
                Object[] ret = ArgumentVariable.parseHook.collect(new Object[] {s},
                        App.getAppContext());
                for (int i = 0; i < ret.length; i++) {
                    Object o = ret[i];

                    // we should only have gotten collections or arrays of
                    // ArgumentVariable's back, so convert them to a Vector.
                    try {
                        if (o instanceof Collection) {
                            for (Iterator<?> it = ((Collection<?>) o).iterator();
                                 it.hasNext(); ) {
                                Object obj = it.next();
                                // Elements of any other class are silently left out.
                                if (cls.isAssignableFrom(obj.getClass())) {
                                	v.add((T)obj);
                                }
                            }
                            if(sort){
                                v.sort(sorter);
                            }
                            // Returns on the first collection, so any later hook results are
                            // ignored.
                            return v;
                        } else if (o instanceof Object[]) {
                        	Object[] arr = (Object[]) o;
                            for (int j = 0; j < arr.length; j++) {
                                if (cls.isAssignableFrom(arr[j].getClass())) {
                                	v.add((T)arr[j]);
                                }
                            }
                            if(sort){
                               v.sort(sorter);
                            }
                            return v;
                        } else if (o != null) {
                            // unexpected result type
                            AppLogger.firewall(Util.debugString(o));
                        }
                    }
                    catch (ClassCastException e) {
                        AppLogger.logException(e);
                    }
                }
            }
            catch (UserMethodException e) {
                // A failing hook is reported and parsing falls through to the default '&' split.
                e.showMessage(DataConstants.get("hook.failed.on.compound",
                    ArgumentVariable.parseHook.getName(), s),
                    0);
            }

        }

        // start parsing
        int start=0;
        // ignore initial question mark (doesn't hurt if it's not there)
        if (s.startsWith("?")) start=1;
        // Example: "?a=1&b&c=" gives a="1", b with null value, c="". An empty segment, as in
        // "a&&b", still yields an entry with an empty name.
        while (start<s.length()) {
            delim=s.indexOf('&', start);
            String text;
            if (delim<0) {
                // no delimiter, just use the whole String
                text=s.substring(start);
                start=s.length();
            }
            else {
                // use the substring up to but not including delim
                text=s.substring(start,delim);
                start=delim+1; // consume the delimiter
            }
            if (text.length()>=0) {
                String name, value;
                // Only the first '=' splits, so "a=b=c" gives name "a" and value "b=c".
                int x=text.indexOf('=');
                if (x<0) {
                    // no equal sign
                    name=text;
                    value=null;
                }
                else {
                    // typical case
                    name=text.substring(0,x);
                    value=text.substring(x+1);
                }
                try {
                	// cls needs a no-arg constructor reachable from here; if creation fails, the
                	// failure is logged and the pair skipped.
                	T var = cls.newInstance();
                	var.setName(name);
                	var.setValue(value);
                    // insert keeps the vector ordered by name as pairs arrive.
                    if (sort) v.insert(sorter, var);
                    else v.add(var);
                }
                catch (IllegalAccessException e) {
                    AppLogger.logException(e);
                }
                catch (InstantiationException e) {
                    AppLogger.logException(e);
                }
            }
        }
        return v;
    }

    /**
     * @return list of name-value pairs
     */
    public static <T extends NameValueProvider> List<T> parsePostData(String post,
      boolean sort, Class<T> cls) {
        if (isMultiPartFormData(post)) {
            return parseMultiPartFormData(post, sort, cls);
        } else {
            return parseArgs(post, sort, cls);
        }
    }

    /**
     * Based on simple heuristic determine whether the passed string represents
     * MIME multipart form data.
     * The data is assumed to be multipart form data when it contains a line break
     * and some line matches the regular expression: ^--\S+\s*$
     */
    public static boolean isMultiPartFormData(String post) {
        if (post == null || post.indexOf('\n') < 0) {
            return false;
        }
        // Matches a boundary line such as "--xyz123"; data without any line break is never treated
        // as multipart.
        Pattern p = Pattern.compile("^--\\S+\\s*$", Pattern.MULTILINE);
        if (p.matcher(post).find()) {
            return true;
        }
        return false;
    }

    /**
     * @param url to find path parameters for.
     * @param sort whether to sort or not
     * @return list of name-value pairs for the path parameters in the url
     */
    public static <T extends NameValueProvider> List<T> parsePathParameters(String url, boolean sort,
    		Class<T> pmtClass) {
        SortableVector<T> ret = new SortableVector<T>();
        Sorter<T> sorter = null;
        if (sort) {
            sorter = createSorter();
        }
        // Example: "/a;x=1/b;y=2" gives x=1 then y=2. Each ';' segment is cut out of url up to the
        // next '/', so the loop ends once no ';' remains.
        int start = url.indexOf(';');
        while (start >=0) {
        	String pathParam = null;
            int end = url.indexOf('/', start);
            if (end < 0) {
            	pathParam = url.substring(start + 1);
            	url = url.substring(0, start);
            	start = -1;
            } else {
                String pre = url.substring(0, start);
                String post = url.substring(end);
                pathParam = url.substring(start + 1, end);
                url = pre + post;
                start = url.indexOf(';');
            }
            // Each segment is parsed unsorted; the combined list is re-sorted after each addition
            // so the order is by name across segments.
            List<T>args = parseArgs(pathParam, false, pmtClass);
            if (args != null) {
                ret.addAll(args);
                if (sort) {
                    ret.sort(sorter);
                }
            }
        }
        return ret;
    }

    private static <T extends NameValueProvider> List<T> parseMultiPartFormData(String post,
    		boolean sort, Class<T> cls) {
        if (post==null || post.length()==0) return null;
        SortableVector<T> v = new SortableVector<T>();
        Sorter<T> sorter = null;
        if (sort) {
            sorter = createSorter();
        }
        String prefix = "Content-Disposition: form-data; name=\"";
        String eol = "\r\n";
        // CRLF line ends are used if any CRLF is present, otherwise LF. The first line is taken as
        // the boundary.
        int idx = post.indexOf(eol);
        if(idx == -1){
            eol = "\n";
            idx = post.indexOf(eol);
        }
        if (idx >= 0) {
            String boundary = post.substring(0, idx);
            // idx now has to be adjusted for end of line characters
            idx = idx-boundary.length();
            do {
                idx += eol.length() ;
                // go past boundary
                idx = post.indexOf(prefix, idx + boundary.length());
                if (idx < 0){
                    break; // done
                }
                int quoteIdx = post.indexOf('"', idx + prefix.length());
                if(quoteIdx < 0){
                    break; // done
                }
                String name = post.substring(idx + prefix.length(),quoteIdx);
                String value = null;
                boolean isInputFile = false;
                // A ';' right after the name's closing quote means a filename attribute. The
                // filename becomes the value and the part is marked as an input file.
                if(post.charAt(quoteIdx+1) == ';'){
                    isInputFile = true;
                    // the file name starts directly after '; filename="'
                    int beg = quoteIdx + 1 + "; filename=\"".length();
                    if (beg >= post.length()) {
                        break;    // done
                    }
                    int end = post.indexOf('"', beg);
                    if (end < 0) break; // done
                    value = post.substring(beg, end);
                }      
                // step past the line end following the name, if any
                int typeStart = quoteIdx + 1;
                if(post.indexOf(eol, quoteIdx)>-1){
                   typeStart = typeStart + eol.length();
                }
                // If a "Content-Type: " line follows, quoteIdx moves to just before that line's
                // end, so the value offset below also skips the header line.
                int typeEnd = typeStart+NL_CONTENT_TYPE.length();
                if(typeEnd <  post.length()){
                    String contentType = post.substring(typeStart,typeEnd);
                    if(contentType.equals(NL_CONTENT_TYPE)){
                        idx = post.indexOf(eol,typeEnd);
                        if(idx > -1){
                            quoteIdx = idx - 1;
                        }
                    }
                }
                // The value starts two line ends after quoteIdx: the header line end, then the
                // blank separator line. With CRLF that is quoteIdx + 5.
                int valueBegin = quoteIdx+ 1 + 2*eol.length(); 
                // The value ends just before the next eol+boundary. This idx also drives the next
                // pass and ends the loop when it is negative.
                idx = post.indexOf(eol + boundary, valueBegin);
                // stop if no closing boundary follows, unless the value is a file name
                if (idx < 0 && value == null){ break; // done
                }
                if(value == null){
                    value = post.substring(valueBegin, idx);
                }
                try {
                	T var = cls.newInstance();
                	var.setName(name);
                	var.setValue(value);
                	// Only providers that support it receive the input-file flag.
                	if (var instanceof NameValueInputFileProvider){
                	    ((NameValueInputFileProvider)var).setIsInputFile(isInputFile);
                	}
                    if (sort) v.insert(sorter, var);
                    else v.add(var);
                }
                catch (IllegalAccessException e) {
                    AppLogger.logException(e);
                }
                catch (InstantiationException e) {
                    AppLogger.logException(e);
                }
            }
            while (idx >= 0); //done
        }
        return v;
	}
    
	private static <T extends NameValueProvider> Sorter<T> createSorter() {
		return new Sorter<T>() {
			public int compare(T a, T b) {
				// String.compareTo is case-sensitive, so "B" sorts before "a".
				return a.getName().compareTo(b.getName());
			}
		};
	}

}
