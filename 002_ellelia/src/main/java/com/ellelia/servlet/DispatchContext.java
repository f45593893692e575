package com.ellelia.servlet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/** Context passed to dispatched servlet methods, wrapping the request and response */
public class DispatchContext
{
  /** Request passed in from the servlet */
  protected HttpServletRequest req;

  /** Response passed in from the servlet */
  protected HttpServletResponse res;

  /** Explicit Constructor */
  public DispatchContext( HttpServletRequest req, HttpServletResponse res )
  {
    this.req = req;
    this.res = res;
  }

  /** Return a PrintWriter */
  public PrintWriter getWriter() throws IOException
  {
    return res.getWriter();
  }

  /** Return a parameter from the request */
  public String getParameter( String name )
  {
    return req.getParameter(name);
  }

  /** Return a parameter from the request */
  public String getRequiredParameter( String name ) throws ServletException
  {
    String value = req.getParameter(name);
    if ( value == null ) throw new ServletException( "Parameter " + name + " missing" );
    return value;
  }

  /** Return a parameter from the request */
  public int getRequiredInteger( String name ) throws ServletException
  {
    String value = req.getParameter(name);
    if ( value == null ) throw new ServletException( "Parameter " + name + " missing" );
    try
    {
      return Integer.parseInt(value);
    }
    catch ( NumberFormatException e )
    {
      throw new ServletException( "Paramenter " + name + " is not a number" );
    }
  }

  /** Return true if a parameter is present */
  public boolean isParameterPresent( String name )
  {
    if ( req.getParameter(name) != null )
    {
      return true;
    }
    return false;
  }

  /** Return an array of parameter values */
  public String [] getParameterValues( String name )
  {
    return req.getParameterValues(name);
  }

  /** Return an Enumeration of parameter names */
  public Enumeration getParameterNames()
  {
    return req.getParameterNames();
  }

  /** Returns an integer parameter */
  public int getInteger( String parameterName, int defaultValue ) throws NumberFormatException
  {
    String value = req.getParameter( parameterName );
    if ( value == null || value.length() == 0 )
    {
      return defaultValue;
    }
    else
    {
      return Integer.parseInt(value);
    }
  }

  /** Returns a float parameter */
  public float getFloat( String parameterName, float defaultValue ) throws NumberFormatException
  {
    String value = req.getParameter( parameterName );
    if ( value == null || value.length() == 0 )
    {
      return defaultValue;
    }
    else
    {
      return (new Float(value)).floatValue();
    }
  }

  /** Send a redirect to the named location */
  public void sendRedirect(String location) throws IOException
  {
    res.sendRedirect(location);
  }

  /** Return the session, creating it if requested */
  public HttpSession getSession(boolean create)
  {
    return req.getSession(create);
  }

  /** Destroy the context */
  public void destroy()
  {
  }

  /** Return an InputStream object from the Request */
  public InputStream getInputStream() throws IOException
  {
    return req.getInputStream();
  }

  /** Return an OutputStream object from the Response */
  public OutputStream getOutputStream() throws IOException
  {
    return res.getOutputStream();
  }

  /** Set the response content type */
  public void setContentType( String contentType )
  {
    res.setContentType(contentType);
  }

  /** Set a response header */
  public void setHeader( String name, String value )
  {
    res.setHeader( name, value );
  }

  /** Set the response status */
  public void setStatus( int sc )
  {
    res.setStatus(sc);
  }

  /** Return true if a checkbox was checked */
  public boolean isChecked(String name)
  {
    if ( req.getParameter(name) != null )
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  /** Return the URL of the request */
  public StringBuffer getRequestURL()
  {
    return req.getRequestURL();
  }

  /** Add a cookie to the response */
  public void addCookie( Cookie cookie )
  {
    res.addCookie(cookie);
  }

  /** Get a cookie from the request */
  public Cookie getCookie( String name )
  {
    Cookie cookie = null;
    Cookie [] cookies = this.req.getCookies();
    if ( cookies != null )
    {
      for ( int i = 0; i < cookies.length; i++ )
      {
        cookie = cookies[i];
        if ( cookie.getName().equals(name) )
        {
          return cookie;
        }
      }
      return null;
    }
    else
    {
      return null;
    }
  }
  
  /** Validate a passed method name and return the validated value. The passed name is returned unchanged by default */
  public String validateMethod( String method )
  {
    return method;
  }
}
