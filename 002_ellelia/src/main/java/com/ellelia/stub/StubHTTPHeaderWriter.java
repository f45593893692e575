/*
 * Copies header name/value entries from the inherited getHeaders iterator onto an
 * HttpServletResponse through writeTo, which checks the target type first and tolerates a null
 * iterator.
 */
package com.ellelia.stub;

import com.ellelia.util.StringUtil;

import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

/**
 * HTTP implementation of IStubHeaderWriter
 */
public class StubHTTPHeaderWriter extends AbstractStubHeaderWriter implements IStubHeaderConstants
{
    /**
     * Construct.
     * @param provider a stub header provider
     */
    public StubHTTPHeaderWriter(final IStubHeaderProvider provider)
    {
        super(provider);
    }

    /**
     * @inheritDoc
     */
    public void writeTo(final Object obj)
    {
        // Any other target, including null, falls through and nothing is written.
        if ( obj instanceof HttpServletResponse )
        {
            HttpServletResponse response = (HttpServletResponse)obj;

            Iterator<Map.Entry<String, String>> iter = this.getHeaders();
            if ( iter != null )
            {
                while ( iter.hasNext() )
                {
                    Map.Entry<String, String> entry = iter.next();
                    // Entries whose key fails StringUtil.hasContent are skipped; addHeader
                    // appends, so repeated names produce several headers rather than replacing
                    // earlier ones.
                    if ( StringUtil.hasContent( entry.getKey() ) )
                    {
                        String name = entry.getKey();
                        String value = entry.getValue();
                        response.addHeader( name, value );
                    }
                }
            }
        }
    }
}
