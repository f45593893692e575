/*
 * Compares an input document with a control XML held by this differ's control source, either
 * through the inherited XMLDiffer algorithm or by running an external ExamXML executable and
 * reporting the differences it writes. On the ExamXML path, doDiff gets the control as a file and
 * makes sure the input also exists as a file, copying it to a temp file if needed. It then builds
 * a command line from the two configured locations, runs the process and parses the output file
 * with OutputFileProcessor. The ExamXML flag and both locations are shared by doDiff, the
 * accessors and the serialization pair, and readExternal must read fields in the same order
 * writeExternal writes them.
 */
package webtool.diff;

import com.ellelia.api.Context;
import com.ellelia.data.ControlKey;
import com.ellelia.file.FileUtil;
import com.ellelia.tool.BatchVariableResolver;
import com.ellelia.tool.ToolUsable;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;
import com.ellelia.util.DetailedMessageException;
import com.ellelia.util.RelativeLocation;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.VariableResolver;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.util.Set;
import java.util.Vector;

import org.jdom.Element;
import org.jdom.JDOMException;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.diff.examxml.ExamXMLRegression;
import webtool.diff.examxml.OutputFileProcessor;
import webtool.errview.MiscError;
import webtool.tfm.TempFile;
import webtool.tool.WebTool;

/**
 * The LiteralXMLDiffer compares XML stored inline.
 */
public class LiteralXMLDiffer extends XMLDiffer
{
   /**
    * Serialization format version written by writeExternal; readExternal accepts values from 1 up
    * to this one and rejects the rest with UnsupportedVersion.
    */
   private static final byte VERSION = 3;

   //
   // STRINGS
   //
   private static final String STR_FAILED_PARSE_DIFF =
         WebtoolConstants.get( "failed.to.parse.the");
   private static final String STR_LITERAL_XML =
         WebtoolConstants.get("literal.xml");
   /**
    * Joined with the next constant and the rejected object's class name to build the firewall
    * message in updateControl.
    */
   private static final String NL_ATTEMPTED_SET_CONTROL =
      "Attempted to set control content for";
   private static final String NL_LITERAL_XMLDIFFER_WITH =
      " LiteralXMLDiffer with a ";
   private static final String NL_FAILED_WRITE_TEMP =
         WebtoolConstants.get("failed.to.write.temp");

   /**
    * Chooses the ExamXML path in doDiff; every constructor starts it as false, and it is
    * serialized last.
    */
   protected boolean                   useExamXML;
   /**
    * Location of the executable; null means unset, and doDiff then fails with an IOException
    * before running anything.
    */
   protected RelativeLocation          examXMLExecLoc;
   /**
    * Location of the options file passed after the /D switch; null is treated the same way as for
    * the executable location.
    */
   protected RelativeLocation          examXMLOptLoc;

   /***************************************************************************/
   /*  LiteralXMLDiffer METHODS                                               */
   /***************************************************************************/

   public LiteralXMLDiffer()
   {
      super();
      useExamXML     = false;
   }

   public LiteralXMLDiffer( ControlSource controlSource )
   {
      super( controlSource );
      useExamXML     = false;
   }

   public LiteralXMLDiffer( Branch parent,
			    RelativeLocation file)
   {
      super( parent,
             file );
      useExamXML     = false;
   }

   /**
    *  Diffs the input against the control, either with the external ExamXML
    *  tool or with the inherited algorithm.
    */
   protected boolean doDiff( ToolUsable input,
			     DiffContext dc,
                             Context context,
			     XMLDiffer differ )
      throws InterruptedException, IOException, DetailedMessageException
   {
      // The external tool is used only when the flag is set; otherwise the inherited diff runs
      // unchanged.
      if( getUseExamXML() )
      {
         boolean result = false;

         // Only regression-option source 2 is accepted here; any other value is reported as a
         // MiscError, and false is returned before any file or process work.
         if( source.getRegressionOptions().getSource() != 2 )
         {
            dc.report( MiscError.create( null,
                                         -1,
                                         WebtoolConstants.get
                                         ( "cannot.use.examxml" ),
                                         WebtoolConstants.get
                                         ( "use.external.controls" ),
                                         null ),
                       true );
            return false;
         }

         // Shared extension for both the input copy and the output temp file.
         final String NL_EXTENSION = ".xml";

         // get the original and compared files
         
         File controlFile = source.getAsFile( dc );
         
         // Without a control file there is nothing to pass to the tool, so the failure is an
         // IOException wrapping a FileNotFoundException.
         if( controlFile == null )
         {
            throw new IOException
               (WebtoolConstants.get("failed.to.retrieve.control.file"),
                new FileNotFoundException(WebtoolConstants.
                                          get("file.not.found")));
         }
         
         File inputFile = WebTool.getFile( input, dc );

         // Input with no backing file is copied line by line into a temp file so the external tool
         // can open it by path.
         if( inputFile == null )
         {
            Reader reader = null;

            try
            {
               reader = WebTool.getReader( input, dc );
            }
            catch( IOException e )
            {
               AppLogger.logException( e );
               throw new IOException
                  (WebtoolConstants.get( "failed.to.get.reader"), e );
            }

            BufferedWriter writer = null;
            BufferedReader bufReader = new BufferedReader( reader );

            try
            {
               final String NL_EXAMXML_INPUT = "Exam XML Differ Input";

               TempFile tempFile =
                  WebtoolApp.getWebtoolApp().getTempFilename
                  ( NL_EXAMXML_INPUT, NL_EXTENSION );
               inputFile = tempFile.getFile();
               writer = new BufferedWriter( new FileWriter( inputFile ) );
               // The copy ends every line, including the last, with the platform line separator
               // written by newLine, so line endings may differ from the original stream.
               String line = bufReader.readLine();
               while( line != null )
               {
                  writer.write( line );
                  writer.newLine();
                  line = bufReader.readLine();
               }
            }
            catch( IOException e )
            {
               throw new IOException
                  (NL_FAILED_WRITE_TEMP, e );
            }
            finally
            {
               // A close failure is logged and rethrown with the temp-write message; the reader is
               // closed before the writer.
               if( bufReader != null )
               {
                  try
                  {
                     bufReader.close();
                  }
                  catch( IOException e )
                  {
                     AppLogger.logException( e );
                     throw new IOException( NL_FAILED_WRITE_TEMP, e );
                  }
               }
               if( writer != null )
               {
                  try
                  {
                     writer.close();
                  }
                  catch( IOException e )
                  {
                     AppLogger.logException( e );
                     throw new IOException( NL_FAILED_WRITE_TEMP, e );
                  }
               }
            }
         }
         // The output file is allocated before the run; the tool writes its report to this path,
         // and it is read back afterwards.
         File outputFile = null;

         try
         {
            final String NL_EXAMXML_OUTPUT = "Exam XML Differ Output";

            TempFile tempFile =
               WebtoolApp.getWebtoolApp().getTempFilename
               ( NL_EXAMXML_OUTPUT, NL_EXTENSION );
            outputFile = tempFile.getFile();
         }
         catch( IOException e )
         {
            AppLogger.logException( e );
            throw new IOException( NL_FAILED_WRITE_TEMP, e );
         }

         // now execute mdcxml.exe
         // mdcxml.exe "control.xml" "result.xml" "output.xml" /D "options.xml"

         final String NL_D = "/D";

         String[] cmd;
         // The local copies shadow the fields and are read through the getters; both must be
         // non-null for the command to be built.
         RelativeLocation examXMLExecLoc = getExamXMLExecLoc();

         if( examXMLExecLoc == null )
         {
            throw new IOException(WebtoolConstants.get("failed.to.execute.mdcxml"),
                                  new FileNotFoundException
                                  (WebtoolConstants.get("file.not.found")));
         }

         RelativeLocation examXMLOptLoc = getExamXMLOptLoc();

         if( examXMLOptLoc == null )
         {
            throw new IOException(WebtoolConstants.get("failed.to.execute.mdcxml"),
                                  new FileNotFoundException
                                  (WebtoolConstants.get( "file.not.found")));
         }
         // Resolves variables in the relative locations against the diff context before they
         // become file paths.
         VariableResolver resolver = new BatchVariableResolver( dc );
         // Argument order is executable, control, input, output, /D, options; every element except
         // the executable path and /D carries literal double quotes inside its own string.
         cmd = new String[]
         { 
        	 String.valueOf(examXMLExecLoc.getFile( resolver )), 
        	 "\"" + controlFile.getAbsolutePath() + "\"", 
        	 "\"" + inputFile.getAbsolutePath() + "\"", 
        	 "\"" + outputFile.getAbsolutePath() + "\"", 
        	 NL_D,  
        	 "\"" + examXMLOptLoc.getFile( resolver ) + "\"" };

         // Every argument is logged before execution so the exact command can be traced.
         for( String element : cmd )
         {
            AppLogger.showMessage( element );
         }

         try
         {
            // The standard output is read before the process is waited for. The exit status does
            // not decide the outcome; the parsed output file does.
            Process p = Runtime.getRuntime().exec( cmd );
            String sysout = FileUtil.getContents( p.getInputStream() );
            p.waitFor();
            if( p.exitValue() != 0 )
            {
               result = false;
            }
            final String NL_MDCXML = "mdcxml.exe:\n";
            // The tool's captured standard output is logged after it exits, prefixed with the
            // executable name.
            AppLogger.showMessage( NL_MDCXML + sysout );
         }
         catch( IOException ioe )
         {
            result = false;
            throw new IOException(WebtoolConstants.get("failed.to.execute.mdcxml"), ioe);
         }

         try
         {
            // now process the output.xml

            OutputFileProcessor processor
               = new OutputFileProcessor( new FileInputStream
                                          ( outputFile ) );

            // Each element is cast to ExamXMLRegression below; the result is true only when the
            // tool reported no differences.
            Vector diffs = processor.getDifferences();

            result = diffs.isEmpty();

            // At most MAX_DIFF_COUNT regressions are reported individually; with 70 differences
            // and a limit of 50, the first 50 are reported and the summary below carries 20.
            for( int i = 0;
                 (i < diffs.size() &&
                  i < OutputFileProcessor.MAX_DIFF_COUNT);
                 ++i )
            {
               ExamXMLRegression r =
                  (ExamXMLRegression)diffs.get( i );

               dc.report( r );
            }

            // The overflow summary is attached to inputFile, which is the temp copy when the input
            // had no file of its own.
            if( diffs.size() > OutputFileProcessor.MAX_DIFF_COUNT )
            {
               dc.report
                  ( MiscError.create
                    ( inputFile,
                      -1,
                      WebtoolConstants.get
                      ("more.regressions.compound",
                       new Integer( diffs.size() -
                                    OutputFileProcessor.MAX_DIFF_COUNT ) ),
                      WebtoolConstants.get
                      ("too.many.regressions.compound",
                       new Integer( OutputFileProcessor.MAX_DIFF_COUNT ) ),
                      null ) );
            }
         }
         catch( FileNotFoundException e )
         {
            // A missing output file means the tool wrote no report; the exception names the
            // expected path.
            throw new IOException
               (WebtoolConstants.get("failed.to.find.examxml.output.compound",
                                     outputFile.getAbsolutePath()),
                e );
         }
         catch( DetailedMessageException e )
         {
            // A report that cannot be parsed is likewise turned into an IOException naming the
            // output path.
            throw new IOException
               (WebtoolConstants.get
                ("failed.to.parse.examxml.output.compound",
                 outputFile.getAbsolutePath()),
                e );
         }

         return result;
      }
      else
      {
	 // The non-ExamXML path hands all arguments to the inherited algorithm.
	 return super.doDiff( input, dc, context, differ );
      }
   }

   public boolean isUsingDataSource( Set<String> dataAliases )
   {
      // True if either the inherited settings or the control source refer to any of the given
      // aliases.
      return ( (super.isUsingDataSource( dataAliases )) ||
               (source.isUsingDataSource( dataAliases )) );
   }

   /**
    * Builds the control tree through the control source; a JDOM parse failure is rethrown as an
    * IOException carrying the localized parse-failure message.
    */
   public Element getControlElement( ToolUsable reference,
				     DiffContext dc )
      throws IOException
   {
      Element elem = null;

      try
      {
	 elem = source.getAsElement( reference, dc );
      }
      catch( JDOMException e )
      {
	 String msg = STR_FAILED_PARSE_DIFF;
	 throw new IOException( msg, e );
      }

      return elem;
   }

   /**
    * Only String content is accepted; true is returned only when the control source stores it.
    * Storage failures are shown and logged, and any other type, null included, goes to the
    * firewall with its class name (empty for null).
    */
   public boolean updateControl(ControlKey key, Object compareContent)
   {
      if(compareContent instanceof String)
      {
         String content = (String)compareContent;
         try
         {
            source.setControlContent( key, content );
            return true;
         }
         catch(DetailedMessageException exc)
         {
            AppLogger.showMessage
               (WebtoolConstants.get
                ("failed.to.update.control.see"),
                0);
            AppLogger.showMessage(exc.getMessage());
            AppLogger.showMessage(exc.getDetailedMessage());
            AppLogger.logException(exc);
         }
      }
      else
      {
         String classString  = "";

         if( compareContent!=null )
         {
            classString = compareContent.getClass().toString();
         }

         AppLogger.firewall
            (NL_ATTEMPTED_SET_CONTROL +
             NL_LITERAL_XMLDIFFER_WITH +
             classString );
      }
      return false;
   }

   public Component createControl(DiffToolControl diffToolControl)
   {
      // Creates the editing component bound to this differ and the given tool control.
      return new LiteralXMLDifferControl(diffToolControl, this);
   }

   public String toString()
   {
      // Uses the inherited NAME constant, while getName returns the localized label.
      return NAME;
   }

   public String getName()
   {
      return STR_LITERAL_XML;
   }

   /**
    * Reads the version byte before the inherited state, mirroring writeExternal, then reads the
    * fields that version carries.
    */
   public void readExternal( SerializationInput in )
      throws IOException, ClassNotFoundException
   {
      int version = in.readByteVersion();
      if (version > VERSION || version < 1)
         throw new UnsupportedVersion( version );
      super.readExternal(in);
      switch( version )
      {
         // Version 1 streams hold no ExamXML fields, so the flag and locations keep their
         // constructor values.
         case 1:
         {
            break;
         }
         // Version 3 writes a presence flag before each location, then falls through to read the
         // ExamXML flag shared with version 2.
         case 3:
         {
            if (in.readBoolean( "examXMLExecLoc" ))
            {
               examXMLExecLoc = RelativeLocation.readFrom( in, this );
            }
            if (in.readBoolean( "examXMLOptLoc" ))
            {
               examXMLOptLoc = RelativeLocation.readFrom( in, this );
            }
         }
         // Intentional fall-through.
         case 2:
         {
            useExamXML     = in.readBoolean( "useExamXML" );
            // Version 2 always wrote both locations without flags; an empty path or "." is turned
            // into null to match the version 3 meaning of unset.
            if (version < 3)
            {
               examXMLExecLoc = RelativeLocation.readFrom( in, this );
               examXMLOptLoc = RelativeLocation.readFrom( in, this );
               
               // Transform any properties not having an value to have a value of null.

               String path = examXMLExecLoc.getPath();
               if (! StringUtil.hasContent( path ) || ".".equals( path ))
               {
                  examXMLExecLoc = null;
               }
               path = examXMLOptLoc.getPath();
               if (! StringUtil.hasContent( path ) || ".".equals( path ))
               {
                  examXMLOptLoc = null;
               }
            }
            break;
         }
         // The range check above already limits the version to 1 through 3, so this branch only
         // guards against new versions being added without a case.
         default:
         {
            throw new UnsupportedVersion( version );
         }
      }
   }

   /**
    * Write order is version, inherited state, flag and executable location, flag and options
    * location, then the ExamXML flag, which is the order readExternal expects for version 3.
    */
   public void writeExternal( SerializationOutput out )
      throws IOException
   {
      out.writeByteVersion( LiteralXMLDiffer.VERSION );
      super.writeExternal(out);
      out.writeBoolean( examXMLExecLoc != null, "examXMLExecLoc" );
      if( examXMLExecLoc != null )
      {
         examXMLExecLoc.writeOn( out );
      }
      out.writeBoolean( examXMLOptLoc != null, "examXMLOptLoc" );
      if( examXMLOptLoc != null )
      {
         examXMLOptLoc.writeOn( out );
      }
      out.writeBoolean( useExamXML, "useExamXML" );
   }

   public RelativeLocation getExamXMLExecLoc()
   {
      return examXMLExecLoc;
   }

   /**
    * A non-null location is attached to this differ as its parent branch, just as readFrom does
    * when the location is deserialized.
    */
   public void setExamXMLExecLoc(RelativeLocation loc)
   {
      this.examXMLExecLoc = loc;
      if (this.examXMLExecLoc != null)
      {
         this.examXMLExecLoc.setParentBranch(this);
      }
   }

   public RelativeLocation getExamXMLOptLoc()
   {
      return examXMLOptLoc;
   }

   /**
    * Same rule as the executable setter: null clears the location, and a non-null one gets this
    * differ as its parent branch.
    */
   public void setExamXMLOptLoc(RelativeLocation loc)
   {
      this.examXMLOptLoc = loc;
      if (this.examXMLOptLoc != null)
      {
         this.examXMLOptLoc.setParentBranch(this);
      }
   }

   public boolean getUseExamXML()
   {
      return useExamXML;
   }

   /**
    * Sets the flag that doDiff checks to choose the external tool.
    */
   public void setUseExamXML( boolean largeContent )
   {
      useExamXML = largeContent;
   }

   /**
    * Always true for this differ, which has the ExamXML path in doDiff.
    */
   public boolean supportsExamXML()
   {
      return true;
   }
}
