/*
 * Describes a change-impact problem as an error-view entry that carries a message, a descriptor
 * location, detail text, a type and a service name with its saved and current version names.
 * getDetails turns the detail and service fields into text lines and skips any field that is null.
 * compareTo orders it against other error kinds by ID and against its own kind by message. Its
 * fields travel through writeExternal and readExternal, which must keep the same field order, and
 * copyFrom fills one instance from another.
 */
package webtool.test;

import com.ellelia.file.StrCacheWriter;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

import webtool.errview.ErrorContext;
import webtool.errview.ErrorContextLoader;
import webtool.errview.ErrorContextSourceRange;

public class ChangeImpactError extends ErrorContext {
   private static final String CHANGE_IMPACT_LABEL = TestConstants.get( "change.impact" ); //$NON-NLS-1$
   private static final String COLON_SEPARATOR = ":  "; //$NON-NLS-1$
   private static final String NEWLINE = "\n"; //$NON-NLS-1$
   private static final String TAB = "\t"; //$NON-NLS-1$

   /**
    * readExternal accepts only version 1, which is the value writeExternal writes here.
    */
   private static final byte VERSION = 1;
   
   private String _message;
   private String _descriptorLocation;
   private String _detail;
   private String _type;
   private String _serviceName;
   private String _fromVersionName;
   private String _toVersionName;

   /**
    * Constructor for deserialization.
    */
   public ChangeImpactError() {
   }

   public ChangeImpactError( String message, String descriptorLocation, String detail, String type, String service, String fromVersion, String toVersion ) {
      super( null, new ErrorContextSourceRange( -1 ), 0L );
      _message = message;
      _descriptorLocation = descriptorLocation;
      _detail = detail;
      _type = type;
      _serviceName = service;
      _fromVersionName = fromVersion;
      _toVersionName = toVersion;
   }

   public String getMessage() {
      return _message;
   }

   protected String getDetails() {
      // Builds the text in three parts: a detail line, a service-details heading shown when any of
      // the three service fields is set, then one tab-indented line for each set field. For
      // example, detail "x", service "S" and both versions null give "x\n", then the heading
      // followed by ":\n", then "\t" plus the service-name label plus ":  S\n".
      StringBuilder sb = new StringBuilder();
      if( _detail != null ) {
         sb.append( _detail );
         sb.append( NEWLINE );
      }

      if( _serviceName != null || _fromVersionName != null || _toVersionName != null ) {
         sb.append( TestConstants.get( "service.details" ) ); //$NON-NLS-1$
         sb.append( ":" ); //$NON-NLS-1$
         sb.append( NEWLINE );
      }

      if( _serviceName != null ) {
         sb.append( TAB ).append( TestConstants.get( "service.name" ) ).append( COLON_SEPARATOR ).append( _serviceName ).append( NEWLINE ); //$NON-NLS-1$
      }
      if( _fromVersionName != null ) {
         sb.append( TAB ).append( TestConstants.get( "saved.service.version" ) ).append( COLON_SEPARATOR ).append( _fromVersionName ).append( NEWLINE ); //$NON-NLS-1$
      }
      if( _toVersionName != null ) {
         sb.append( TAB ).append( TestConstants.get( "current.service.version" ) ).append( COLON_SEPARATOR ).append( _toVersionName ).append( NEWLINE ); //$NON-NLS-1$
      }

      return sb.toString();
   }

   public int getID() {
      return CHANGEIMPACT_ID;
   }

   public int compareTo( ErrorContext e ) {
      // Errors of another kind are ordered by the difference of their IDs. Two change-impact
      // errors are ordered by their message text.
      if( !( e instanceof ChangeImpactError ) ) {
         return getID() - e.getID();
      }

      ChangeImpactError other = (ChangeImpactError)e;
      return this.getMessage().compareTo( other.getMessage() );
   }

   public String getHelp() {
      return null;
   }

   public String getLabel() {
      return CHANGE_IMPACT_LABEL;
   }

   public String getPageDescription() {
      return _descriptorLocation;
   }

   public String getType() {
      return _type;
   }

   public String getServiceName() {
      return _serviceName;
   }

   public String getFromVersionName() {
      return _fromVersionName;
   }

   public String getToVersionName() {
      return _toVersionName;
   }

   /**
    * Expects error to be a ChangeImpactError, since any other type fails the cast with a
    * ClassCastException. All seven fields are taken over, and no base-class state is copied here.
    */
   protected void copyFrom( ErrorContext error ) {
      _message = ( (ChangeImpactError)error )._message;
      _descriptorLocation = ( (ChangeImpactError)error )._descriptorLocation;
      _detail = ( (ChangeImpactError)error )._detail;
      _type = ( (ChangeImpactError)error )._type;
      _serviceName = ( (ChangeImpactError)error )._serviceName;
      _fromVersionName = ( (ChangeImpactError)error )._fromVersionName;
      _toVersionName = ( (ChangeImpactError)error )._toVersionName;
   }

   protected void readExternal( ErrorContextLoader loader, SerializationInput in ) throws IOException, ClassNotFoundException {
      final byte version = in.readByteVersion();
      // The version is checked before super.readExternal runs, so a stream with any version other
      // than 1 fails before any base state is read.
      if ( version < 1 || version > 1  ) {
          throw new UnsupportedVersion( version );
      }
      super.readExternal( loader, in );
      switch (version)
      {
      case 1:
         // Fields are read in the same order that writeExternal writes them. Reordering either
         // side would shift every later value into the wrong field.
         _message = loader.readUTF( in );
         _descriptorLocation = loader.readUTF( in );
         _detail = loader.readUTF( in );
         _type = loader.readUTF( in );
         _serviceName = loader.readUTF( in );
         _fromVersionName = loader.readUTF( in );
         _toVersionName = loader.readUTF( in );
         break;

      default:
         throw new UnsupportedVersion( version );
      }
   }

   /**
    * Writes the version byte, the base state and then this error's fields, and readExternal
    * expects them in this order.
    */
   protected void writeExternal( SerializationOutput out, StrCacheWriter scw ) throws IOException {
      out.writeByteVersion( VERSION );
      super.writeExternal( out, scw );
      scw.write( out, _message );
      scw.write( out, _descriptorLocation );
      scw.write( out, _detail );
      scw.write( out, _type );
      scw.write( out, _serviceName );
      scw.write( out, _fromVersionName );
      scw.write( out, _toVersionName );
   }
}
