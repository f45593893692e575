/*
 * Writes parsed HTML nodes back out as text, squeezing horizontal whitespace in tags and text
 * while leaving comments, special nodes and text inside a PRE ancestor as they are. Begin tags are
 * collapsed first and then rebuilt from their own parsed attribute list. Line breaks survive
 * because each line is processed on its own and the lines are rejoined with "\n". Every visit
 * flushes, and the static helper drives HTMLData.reconstruct with this visitor over a
 * StringWriter.
 */
package com.ellelia.html;

import com.ellelia.api.html.Attribute;
import com.ellelia.util.AppLogger;
import com.ellelia.util.StringUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.List;

public class CollapsingHTMLReconstructor implements HTMLVisitor
{
    /**
     * Shared by every visit method, each of which prints and then flushes; the no-argument
     * constructor wraps System.out.
     */
    protected PrintWriter pw;

    public CollapsingHTMLReconstructor()
    {
        this(new PrintWriter(System.out));
    }

    public CollapsingHTMLReconstructor(PrintWriter pw)
    {
        this.pw = pw;
    }

    public void visit(BeginAnchor b)
    {
        String value = b.toString();

        // The attributes are read before the tag text is rewritten, so they come from the original
        // parse.
        List attributes = b.getAttributes(true);

        value = removeHorizontalWhitespaceOnly(value, false);
        // The collapsed text only gives the tag's shape; each original attribute is then set again
        // onto a tag parsed from it.
        value = handleAttributeValues(value, attributes);
        
        pw.print(value);
        pw.flush();
    }

    private String handleAttributeValues(String value, List attributes)
    {
        BeginAnchor newTag = new BeginAnchor(null, value, -1, -1);
        
        Iterator it = attributes.iterator();
        while (it.hasNext())
        {
            Attribute attr = (Attribute) it.next();
            
            String attrValue = attr.getValue();

            // Attributes with a null value go through the one-argument setAttribute overload.
            if (attrValue != null)
                newTag.setAttribute(attr.getName(), attr.getValue());
            else
                newTag.setAttribute(attr.getName());
        }
        
        return newTag.toString();
    }

    public void visit(EndAnchor e)
    {
        // End tags use smush mode instead of collapse-and-trim.
        pw.print(removeHorizontalWhitespaceOnly(e.toString(), true));
        pw.flush();
    }

    public void visit(HTMLComment c)
    {
        pw.print(c);
        pw.flush();
    }

    public void visit(HTMLText t)
    {
        String text = null;

        // Any PRE ancestor, however far up, keeps the text byte for byte.
        if (isChildOfPreTag(t))
        {
            text = t.toString();
        }
        else
        {
            text = removeHorizontalWhitespaceOnly(t.toString(), false);
        }
        
        pw.print(text);
        pw.flush();
    }

    public void visit(HTMLSpecial s)
    {
        pw.print(s);
        pw.flush();
    }

    private boolean isChildOfPreTag(HTMLText t)
    {
        HTMLNode parent = t.getParent();
        
        while(parent != null)
        {
            // 128 is the ID of the PRE tag
            if (parent.getID() == 128)
            {
                return true;
            }
            
            parent = parent.getParent();
        }
        
        return false;
    }    

    /**
     * readLine accepts \n, \r and \r\n and drops them, so every line ending comes out as "\n"; for
     * example "x\r\ny\n" gives lines "x" and "y", joined as "x\ny", plus the trailing "\n"
     * restored below.
     */
    private String removeHorizontalWhitespaceOnly(String text, boolean smush)
    {
        BufferedReader br = new BufferedReader(new StringReader(text));
        StringBuffer sb = new StringBuffer();

        try
        {
            String line = br.readLine();

            while (line != null)
            {
                if (smush)
                {
                    line = StringUtil.smush(line);
                }
                else
                {
                    line = StringUtil.collapseWhitespace(line).trim();
                }

                sb.append(line);
                
                line = br.readLine();

                // The separator goes only between lines, because readLine cannot tell whether the
                // last line had a terminator.
                if (line != null)
                {
                    sb.append("\n");
                }
            }
        }
        catch (IOException ioe)
        {
            // should never happen
            AppLogger.logException(ioe);
        }
        finally
        {
            try
            {
                br.close();
            }
            catch (IOException ioe)
            {
                AppLogger.logException(ioe);
            }
        }

        // Puts back the final line break that readLine dropped, as a single "\n".
        if (text.endsWith("\n") || 
            text.endsWith("\r"))
        {
            sb.append("\n");
        }

        return sb.toString();
    }
    
    public static String reconstructHTMLCollapsingWhitespace(HTMLData data)
    {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        
        HTMLVisitor visitor = new CollapsingHTMLReconstructor(pw);   
        
        data.reconstruct(pw, visitor);
        
        // No final flush is needed here, because each visit already flushed into the StringWriter.
        return sw.toString();
    }
}
