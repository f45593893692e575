/*
 * Pairs a link-check error type with a numeric code so that the error stored for a URL can be
 * reported again when the same link reappears.
 */
package webtool.linktool;

public class ReportedCheckLinksError 
{
    private int type    = -1;           //-- error type
    private int code    = -1;           //-- error code

    ReportedCheckLinksError(int type)
    {
        // The code defaults to 0 when only a type is given.
        this(type,0);
    }
    
    ReportedCheckLinksError(int type, int code)
    {
        this.type = type;
        this.code = code;
    }
    
    int getType()
    {
        return type;
    }
    int getCode()
    {
        return code;
    }
}
