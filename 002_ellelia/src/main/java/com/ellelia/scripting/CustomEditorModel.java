/*
 * Turns an XML form into an editable model: each "section" element becomes a group named through
 * the localization, and each "field" element inside it becomes a string setting keyed by its "id"
 * attribute. readFrom must run first to fill the section list. initialize then copies values from
 * the parent's value map into the fields, and store writes the field values back into that same
 * map. Both transfers work only when the parent branch is an AbstractCustomConfiguration;
 * otherwise they log an error and change nothing.
 */
package com.ellelia.scripting;

import com.ellelia.extension.AbstractCustomConfiguration;
import com.ellelia.extension.ExtensionLocalization;
import com.ellelia.gui.ApplyableConfiguration;
import com.ellelia.gui.ApplyableConfigurationGroup;
import com.ellelia.gui.ApplyableStringConfiguration;
import com.ellelia.util.Branch;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Visual editor for custom code execute forms.
 */
public class CustomEditorModel
  implements Branch
{
  private static final String NL_SECTION = "section";
  private static final String NL_ID = "id";
  private static final String NL_LABEL = "label";
  private static final String NL_FIELD = "field";
  
  private Branch _parent;
  private List<ApplyableConfiguration> _sections;
  
  public CustomEditorModel( Branch parent )
  {
    _parent = parent;
    
    _sections = new LinkedList<ApplyableConfiguration>();
  }
  
  public void readFrom( Element form, ExtensionLocalization localization )
  {
    // getElementsByTagName matches descendants at any depth, so a section nested inside another
    // section is also read as its own top-level section.
    NodeList sectionNodes = form.getElementsByTagName( NL_SECTION );
    for( int i = 0; i < sectionNodes.getLength(); i++ )
    {
      Node sectionNode = sectionNodes.item( i );
      if( sectionNode instanceof Element )
      {
        Section section = new Section( (Element) sectionNode, localization );
        _sections.add( section );
      }
      else
      {
        // The node is skipped and logged so the rest of the form still loads.
        Logger.getLogger().error( "Element.getElementsByTagName() returned a node" +
          " that is not an element: " + sectionNode );
      }
    }
  }
  
  public Branch getParentBranch()
  {
    return _parent;
  }
  
  public List<ApplyableConfiguration> getApplyableConfigurations()
  {
    // The live list is returned. The casts in getKeys, initialize and store assume every entry is
    // a group of string settings, so anything added through this list must be one.
    return _sections;
  }
  
  public Set<String> getKeys()
  {
    // A TreeSet sorts the keys and collapses duplicates: two fields that both have id "a" yield
    // the single key "a".
    Set<String> ret = new TreeSet<String>();
    for( ApplyableConfiguration section : _sections )
    {
      for( ApplyableConfiguration ac : ( (ApplyableConfigurationGroup) section ).getConfigs() )
      {
        ret.add( ac.getKey().toString() );
      }
    }
    return ret;
  }
  
  public void initialize()
  {
    if( _parent instanceof AbstractCustomConfiguration )
    {
      AbstractCustomConfiguration acc = (AbstractCustomConfiguration) _parent;
      Map<String, String> values = acc.getValues();
      for( ApplyableConfiguration section : _sections )
      {
        // A field whose key has no entry in the map gets null from values.get and is set to null.
        for( ApplyableConfiguration ac : ( (ApplyableConfigurationGroup) section ).getConfigs() )
        {
          ( (ApplyableStringConfiguration) ac ).setString( values.get( ac.getKey() ) );
        }
      }
    }
    else
    {
      Logger.getLogger().error( "Unexpected parent, initializing the values" +
        " will not work: " + _parent );
    }
  }
  
  public void store()
  {
    if( _parent instanceof AbstractCustomConfiguration )
    {
      AbstractCustomConfiguration acc = (AbstractCustomConfiguration) _parent;
      Map<String, String> values = acc.getValues();
      for( ApplyableConfiguration section : _sections )
      {
        for( ApplyableConfiguration ac : ( (ApplyableConfigurationGroup) section ).getConfigs() )
        {
          // Fields that share an id write to the same map entry, so the field that comes later in
          // document order wins.
          values.put( ac.getKey().toString(),
            ( (ApplyableStringConfiguration) ac ).getString() );
        }
      }
    }
    else
    {
      Logger.getLogger().error( "Unexpected parent, storing the values" +
        " will not work: " + _parent );
    }
  }
  
  private class Section
    extends ApplyableConfigurationGroup
  {
    public Section( Element section, ExtensionLocalization localization )
    {
      // The group starts with an empty list that the loop below fills through getConfigs(). The
      // section's label attribute is passed through the localization to give the group's display
      // name.
      super( new LinkedList<ApplyableConfiguration>(),
        localization.get( section.getAttribute( NL_LABEL ) ) );
      
      NodeList fieldNodes = section.getElementsByTagName( NL_FIELD );
      for( int i = 0; i < fieldNodes.getLength(); i++ )
      {
        Node fieldNode = fieldNodes.item( i );
        if( fieldNode instanceof Element )
        {
          Field field = new Field( (Element) fieldNode, localization );
          getConfigs().add( field );
        }
        else
        {
          Logger.getLogger().error( "Element.getElementsByTagName() returned a node" +
            " that is not an element: " + fieldNode );
        }
      }
    }
  }
  
  private class Field
    extends ApplyableStringConfiguration
  {
    public Field( Element field, ExtensionLocalization localization )
    {
      // The localized label is the display text. The raw id attribute is the key under which the
      // value is read from and stored into the parent's map.
      initWithKey( localization.get( field.getAttribute( NL_LABEL ) ),
        field.getAttribute( NL_ID ) );
    }
  }
}
