package webtool.ecmascript.json;

import FESI.Data.ArrayPrototype;
import FESI.Data.ESBoolean;
import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.ellelia.util.Util;

import java.util.Enumeration;

/**
 * Create JSONValue.
 * 
 */
public class JSONValueFactory
{
  /**
   * Create JSONValue. The content will be converted to JSONValue.
   * 
   * @param content String
   * @return AbstractJSONValue the JSONValue
   * @throws EcmaScriptException if the specified string is not a valid JSON
   */
  public static AbstractJSONValue createValue(
    String content ) throws EcmaScriptException
  {
    content = JSONUtil.getWrappedJSONStatement( content );
    Evaluator evaluator = new Evaluator();

    ESValue value = null;
    value = evaluator.evaluate( content );

    // Get the json value
    return JSONValueFactory.resolve( null, value, false );
  }

  /**
   * Resolve ESValue as JSONValue.
   * 
   * @param name JSONValue name
   * @param value ESValue
   * @param isArray indicate the isArray attribute for the JSONValue
   * @return JSONValue
   */
  public static AbstractJSONValue resolve(
    String name,
    ESValue value,
    boolean isArray )
  {
    AbstractJSONValue ret = null;

    try {
      if( value instanceof ArrayPrototype ) {
        ret = new JSONArrayValue( name, isArray );
        ArrayPrototype array = ( ArrayPrototype )value;

        for( int i = 0; i < array.size(); i++ ) {
          ESValue v = ( ESValue )array.getProperty( i );
          ( ( JSONArrayValue )ret ).add( resolve( 
            ( ( JSONArrayValue )ret ).generateArrayItemName(), v, true ) );
        }
      }
      else if( value instanceof ESObject ) {
        ret = new JSONObjectValue( name, isArray );
        ESObject obj = ( ESObject )value;
        Enumeration< ? > props = obj.getProperties( false );

        while( props.hasMoreElements() ) {
          String key = props.nextElement().toString();
          int hashCode = key.hashCode();

          if( obj.hasProperty( key, hashCode ) ) {
            ESValue v = obj.getProperty( key, hashCode );
            ( ( JSONObjectValue )ret ).add( resolve( key, v, false ) );
          }
        }
      }
      else if( value instanceof ESString ) {
        ret = new JSONStringValue( name, value.toString(), isArray );
      }
      else if( value instanceof ESNumber ) {
        ret = new JSONNumberValue( name, value.toString(), isArray );
      }
      else if( value instanceof ESBoolean ) {
        ret = new JSONBooleanValue( name, value.toString(), isArray );
      }
      else if( value instanceof ESNull ) {
        ret = new JSONNullValue( name, value.toString(), isArray );
      }
      else if( value == null ) {
        ret = new JSONObjectValue( name, isArray );
      }
      else {
        // Fall back to primitive string type
        Logger.getLogger().debug(
          "Unknown ESValue: " + Util.debug( value ) + ". "
          + "Creating generic JSONStringValue instead" );
        ret = new JSONStringValue( name, value.toString(), isArray );
      }
    }
    catch( EcmaScriptException e ) {
      Logger.getLogger().error( e.getMessage(), e );
    }

    return ret;
  }

  /**
   * Create JSONValue. The JSONParameter will be converted to JSONValue.
   * 
   * @param name JSONValue name
   * @param type the JSONValue type
   * @param isArray indicate the isArray attribute for the JSONValue
   * @return JSONValue
   */
  public static AbstractJSONValue createValue(
    String name,
    JSONType type,
    boolean isArray )
  {
    AbstractJSONValue ret = null;
    if( type == JSONType.STRING ) {
      ret = new JSONStringValue( name, "", isArray );
    }
    else if( type == JSONType.NUMBER ) {
      ret = new JSONNumberValue( name, "0", isArray );
    }
    else if( type == JSONType.BOOLEAN ) {
      ret = new JSONBooleanValue( name, "true", isArray );
    }
    else if( type == JSONType.NULL ) {
      ret = new JSONNullValue( name, "null", isArray );
    }
    else if( type == JSONType.ARRAY ) {
      ret = new JSONArrayValue( name, isArray );
    }
    else if( type == JSONType.OBJECT ) {
      ret = new JSONObjectValue( name, isArray );
    }
    else {
      Logger.getLogger().error( "Unknown type: " + type.toString() );
      // Fall back to primitive string type
      ret = new JSONStringValue( name, "" , isArray);
    }

    return ret;
  }
}
