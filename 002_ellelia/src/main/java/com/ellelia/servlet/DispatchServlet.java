package com.ellelia.servlet;

import com.ellelia.util.AppLogger;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** Dispatches the request to the method named by the METHOD parameter on the URL */
public abstract class DispatchServlet extends HttpServlet
{
  /** Name of the default method */
  private String defaultMethod;

  /** Parameter list */
  protected Class [] parms;

  /**
   * Creates the servlet
   *
   */
  public DispatchServlet()
  {
    this("");
  }

  /**
   * Constructor
   *
   */
  protected DispatchServlet( String defaultMethod )
  {
    this.defaultMethod = defaultMethod;
    parms = new Class[] { DispatchContext.class };
  }

  /** Create a servlet context object */
  public DispatchContext createContext( HttpServletRequest req, HttpServletResponse res ) throws ServletException
  {
    return new DispatchContext(req, res);
  }

  /** Called by the server to respond to the http GET method */
  public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
  {
    doInteraction( req, res );
  }

  /** Called by the server to respond to the http POST method */
  public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
  {
    doInteraction( req, res );
  }

  /** Do one interaction */
  void doInteraction(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
  {
    //  Set the content type for the response, in this case HTML
    DispatchContext context = null;
    res.setContentType("text/html");

    //  Invoke the method
    try
    {
      //  Invoke the method
      context = createContext( req, res );
      if ( context != null )
      {
        // Normal case
        String method = req.getParameter("METHOD");
        if ( method == null ) method = defaultMethod;
        method = context.validateMethod(method);
        Method m = this.getClass().getMethod( method, parms );
        Object [] passed_args = new Object [1];
        passed_args[0] = context;
        m.invoke(this, passed_args);
      }
      else
      {
        // create context failed
        return;
      }
    }
    catch ( InvocationTargetException e )
    {
      Throwable t = e.getTargetException();
      handleException( context, req, res, t );
    }
    catch ( Throwable t )
    {
      handleException( context, req, res, t );
    }
    finally
    {
      if ( context != null ) context.destroy();
    }
  }

  /** Handle an exception: it is logged, and the client is told only that the request failed */
  protected void handleException( DispatchContext context, HttpServletRequest req, HttpServletResponse res, Throwable t )
  {
    AppLogger.logException(t);
    try
    {
      res.setStatus( HttpServletResponse.SC_INTERNAL_SERVER_ERROR );
      PrintWriter out = res.getWriter();
        out.println( "<P>The request failed.</P>" );
        out.close();
    }
    catch ( IOException e )
    {
      AppLogger.logException(e);
    }
  }
}
