/*
 * Stores dictionary preferences (an allowable-characters string setting, a list of extra
 * dictionary file names and a user word dictionary) and reads and writes them as versioned
 * serialized data. readFrom checks an outer int version and reads a class name. It builds that
 * class through its no-argument constructor and then calls readExternal to fill in the fields.
 * writeOn writes the same envelope and delegates to writeExternal. Inner versions 1 and 2 differ
 * only in where the extra dictionary list sits in the stream.
 */
package webtool.app;

import com.ellelia.app.StringSetting;
import com.ellelia.preferences.DictionaryPreferenceProvider;
import com.ellelia.preferences.WordDictionaryPreferenceProvider;
import com.ellelia.spellcheck.WordDictionary;
import com.ellelia.util.Branch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

public class DictionaryPreferences implements DictionaryPreferenceProvider
{
   private final static String GET_ALLOWABLE_CHARS_SETTING = "getAllowableCharsSetting";
   /**
    * Leaves allowableChars unassigned. readFrom builds objects through this constructor, and
    * readExternal then assigns the setting, so the allowable-character accessors depend on that
    * step having run.
    */
   public DictionaryPreferences()
   {
   }
   
   public DictionaryPreferences( WebtoolPreferences webtoolPrefs )
   {
      allowableChars = webtoolPrefs.createStringSetting( GET_ALLOWABLE_CHARS_SETTING, "" ); //$NON-NLS-1$
   }
   
   public StringSetting getAllowableCharsSetting() { return allowableChars; }
   
   public String getAllowableChars() { return allowableChars.getValue(); }
   public void setAllowableChars( String s ) { allowableChars.setValue( s ); }
   public void forceAllowableChars( String s ) { allowableChars.forceValue( s ); }
   
   public void addExtraDictionary( String file ) 
   { 
      extraDictionaries.add( file );
   }
      
   public void clearExtraDictionaries() { extraDictionaries.clear(); }
   public Iterator<String> getExtraDictionaries() { return extraDictionaries.iterator(); }
   
   public WordDictionary getUserWordDictionary()
   {
      return userDictionary;
   }   
   public void setUserWordDictionary( WordDictionary dict )
   {
      userDictionary = dict;
   }
   
   /**
    * Returns the same object as getUserWordDictionary, exposed through the provider interface.
    */
   public WordDictionaryPreferenceProvider getUserDictionary()
   {
      return userDictionary;
   }
   
   public static DictionaryPreferences readFrom( SerializationInput in, Branch parent ) 
      throws java.io.IOException, ClassNotFoundException
   {
      in.startClass();
      
      int tver = in.readIntVersion();
      // Only outer version 1 is accepted, and writeOn writes exactly that.
      if ( tver != 1 )
      {
         throw new UnsupportedVersion( tver );
      }
      
      String name = in.readClassName();
      
      DictionaryPreferences d;
      try
      {
         // The stored class name picks the concrete subclass. An unknown name propagates
         // ClassNotFoundException, while instantiation and access failures are rethrown as
         // IOException carrying only the message.
         Class<?> dictionary = Class.forName( name );
         d = (DictionaryPreferences)( dictionary.newInstance() );
      }
      catch ( InstantiationException ex )
      {
         throw new IOException( ex.getMessage() );
      }
      catch ( IllegalAccessException ex )
      {
         throw new IOException( ex.getMessage() );
      }
      
      d.readExternal( in, parent );
      
      in.endClass();
      
      return d;
   }
   
   protected void readExternal( SerializationInput in, Branch parent ) throws IOException, ClassNotFoundException
   {
      // Inner versions 1 and 2 are readable; writeExternal writes VERSION, which is 2.
      byte version = in.readByteVersion();
      if ( version < 1 || version > 2 )
      {
         throw new UnsupportedVersion( version );
      }

      switch ( version )
      {
         case 1:
            break;
         case 2:
            // Version 2 stores the extra dictionary list before the user dictionary, so it is read
            // here.
            in.readUTF( "extraDictionary", extraDictionaries );
         default :
            break;
      }

      // The new setting's current value is handed to WordDictionary.readFrom. Parents other than
      // WebtoolPreferences get an empty string instead, and a setting with no provider.
      if ( parent instanceof WebtoolPreferences )
      {
         WebtoolPreferences webtoolPrefs = (WebtoolPreferences)parent;
         allowableChars = webtoolPrefs.createStringSetting( GET_ALLOWABLE_CHARS_SETTING, "" ); //$NON-NLS-1$
         userDictionary = WordDictionary.readFrom(in, allowableChars.getImmediateValue());
      }
      else
      {
         allowableChars = new StringSetting( null );
         userDictionary = WordDictionary.readFrom(in, "");
      }
      
      // Version 1 stores a count followed by that many names after the user dictionary. For
      // example, a count of 2 reads two entries, and zero or a negative count reads none.
      if ( version < 2 )
      {
         int count = in.readInt( "extraDictionariesSize" );
         while ( count > 0 ) 
         {
            extraDictionaries.add( in.readUTF( "dictionary" ) );
            count--;
         }
      }
      
      // The stored value comes last in both versions, and readValue's result replaces the setting
      // created above.
      allowableChars = allowableChars.readValue(in);
   }
   
   public void writeOn( SerializationOutput out ) throws IOException
   {
      out.startClass( this );
      
      out.writeIntVersion( 1 );
      out.writeClassName();
      writeExternal( out );
      
      out.endClass();
   }
   
   protected void writeExternal( SerializationOutput out ) throws IOException
   {
      // The write order must match readExternal's version-2 path: version byte, extra list, user
      // dictionary, then allowable characters.
      out.writeByteVersion( VERSION );
      out.writeUTF( extraDictionaries, "extraDictionary" );
      userDictionary.writeOn( out );
      allowableChars.writeOn(out);
   }

   private StringSetting allowableChars;
   private final Vector<String> extraDictionaries = new Vector<String>();

   private WordDictionary userDictionary = new WordDictionary();

   private static final int VERSION = 2;
}
