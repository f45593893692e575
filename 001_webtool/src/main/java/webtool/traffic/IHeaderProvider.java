/*
 * Supplies headers as an iterator over FixedNameValuePair entries.
 */
package webtool.traffic;

import java.util.Iterator;

import webtool.data.FixedNameValuePair;

public interface IHeaderProvider
{
    public Iterator<FixedNameValuePair> getHeaders();
}
