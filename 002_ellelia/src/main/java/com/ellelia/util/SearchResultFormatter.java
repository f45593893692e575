package com.ellelia.util;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * Collects search or replace hits, grouped by location and then by field name, and renders them as
 * one HTML string.
 */
public class SearchResultFormatter
{
   private static final String STR_SUMMARY_OF_CHANGES = UtilConstants.get("summary.of.changes"); //$NON-NLS-1$
   private static final String NL_B                   = "<b>"; //$NON-NLS-1$
   private static final String NL_B2                  = "</b>"; //$NON-NLS-1$
   private static final String NL_I                   = "<i>"; //$NON-NLS-1$
   private static final String NL_I2                  = "</i>"; //$NON-NLS-1$
   private static final String NL_BR                  = "<br>"; //$NON-NLS-1$
   private static final String NL_UL                  = "<ul type=\"disc\">"; //$NON-NLS-1$
   private static final String NL_UL2                 = "</ul>"; //$NON-NLS-1$
   private static final String NL_LI                  = "<li>"; //$NON-NLS-1$
   private static final String NL_LI2                 = "</li>"; //$NON-NLS-1$
   private static final String NL_DIV                 = "<div style='padding-left: 12px; padding-bottom: 12px;'>"; //$NON-NLS-1$
   private static final String NL_DIV2                = "</div>"; //$NON-NLS-1$
   private static final String NL_HTML                = "<html><body face=\"sans-serif\" style=\"font-size:4mm;\">"; //$NON-NLS-1$
   private static final String NL_HTML2               = "</body></html>"; //$NON-NLS-1$
   private static final String NL_YELLOW              = "<font bgcolor=\"yellow\">"; //$NON-NLS-1$
   private static final String NL_YELLOW2             = "</font>"; //$NON-NLS-1$
   private static final String NL_ERROR               = "ERROR: Expected matching sizes.";//$NON-NLS-1$
   private static final String NL_8                   = ": "; //$NON-NLS-1$

   private static final String B                      = "<b>"; //$NON-NLS-1$
   private static final String B2                     = "</b>"; //$NON-NLS-1$
   private static final String I                      = "<i>"; //$NON-NLS-1$
   private static final String I2                     = "</i>"; //$NON-NLS-1$
   private static final String BR                     = "<br>"; //$NON-NLS-1$
   private static final String UL                     = "<ul type=\"disc\">"; //$NON-NLS-1$
   private static final String UL2                    = "</ul>"; //$NON-NLS-1$
   private static final String LI                     = "<li>"; //$NON-NLS-1$
   private static final String LI2                    = "</li>"; //$NON-NLS-1$
   private static final String DIV                    = "<div style='padding-left: 12px; padding-bottom: 12px;'>"; //$NON-NLS-1$
   private static final String DIV2                   = "</div>"; //$NON-NLS-1$
   private static final String HTML                   = "<html><body face=\"sans-serif\" style=\"font-size:4mm;\">"; //$NON-NLS-1$
   private static final String HTML2                  = "</body></html>"; //$NON-NLS-1$
   private static final String YELLOW                 = "<font bgcolor=\"yellow\">"; //$NON-NLS-1$
   private static final String YELLOW2                = "</font>"; //$NON-NLS-1$

   /**
    * Maps location to field name to the values collected for that field.
    */
   private Hashtable<String, Hashtable<String, FieldSet>> matches  = new Hashtable<String, Hashtable<String, FieldSet>>();
   private String                                         name;
   private String                                         key;
   /**
    * Any replaced call sets this. It switches getDetails from listing values to counting changes.
    */
   private boolean                                        changes  = false;
   
   /**
    * Create a new result formatter that sets the name when replacing
    * @param name
    */
   public SearchResultFormatter(String name)
   {
      this.name = name;
      // An empty key means no highlighting until foundMatch or replaced sets one.
      this.key = ""; //$NON-NLS-1$
   }

   /**
    * Resets the results
    */
   public void reset()
   {
      // The last key is kept across a reset.
      matches.clear();
      changes = false;
   }

   /**
    * Collect a search match for the formatter to format.
    * @param location
    * @param field
    * @param key
    */
   public void foundMatch(String location, SearchField field, String key)
   {
      newValue(location, field);
      // Each call overwrites the key, so getDetails highlights every value with the key from the
      // last call only.
      this.key = key;
   }

   /**
    * Collect replace results for the formatter to format.
    * @param location
    * @param field
    * @param key
    */
   public void replaced(String location, SearchField field, String key)
   {
      newValue(location, field);
      changes = true;
      this.key = key;
   }

   /**
    * @param loc
    * @param field
    */
   private void newValue(String loc, SearchField field)
   {
      Hashtable<String, FieldSet> sets = (Hashtable<String, FieldSet>) matches.get(loc);
      // A location is recorded even with a null field, so it counts in the location total and
      // appears with no fields.
      if (sets == null)
      {
         sets = new Hashtable<String, FieldSet>();
         matches.put(loc, sets);
      }
      if (field != null)
      {
         // Group search fields
         // 1) A specific name
         FieldSet set = (FieldSet) sets.get(field.getName());
         if (set == null)
         {
            set = new FieldSet();
         }
         set.add(field);
         sets.put(field.getName(), set);
      }
   }

   /**
    * Return the results in some form of HTML.
    * @return HTML formatted data
    */
   public String getDetails()
   {
      String html = NL_HTML;
      if (changes)
      {
         // fieldCount is the number of values summed over all locations and field names.
         Integer fieldCount = new Integer(getFieldCount());
         Integer locationCount = new Integer(matches.size());
         String summary = UtilConstants.get("replaced.compound", fieldCount, locationCount, name);  //$NON-NLS-1$
         html += NL_I + STR_SUMMARY_OF_CHANGES + " " + summary + NL_I2 + NL_BR + NL_BR; //$NON-NLS-1$
      }

      // Hashtable enumeration does not follow insertion order, so locations and fields appear in
      // no fixed order.
      for (Enumeration<String> locs = matches.keys(); locs.hasMoreElements();)
      {
         String location = locs.nextElement();
         Hashtable<String, FieldSet> sets = matches.get(location);
         Enumeration<String> setNames = sets.keys();
         html += NL_B + location + NL_B2 + NL_BR + NL_DIV;
         while (setNames.hasMoreElements())
         {
            // This local hides the formatter's name, which is used only in the summary above.
            String name = setNames.nextElement().toString();
            html += name;
            FieldSet set = (FieldSet) sets.get(name);
            if (changes)
            {
               // search and replace results
               html += NL_8 + UtilConstants.get("changed.compound", new Integer(set.size())); //$NON-NLS-1$
               html += NL_BR;
            }
            else
            {
               // search results
               html += NL_UL + toHTML(set) + NL_UL2;
            }
         }
         html += NL_DIV2;
      }
      
      return html + NL_HTML2;
   }

   /**
    * Convert field sets into a single HTML table.
    * @param set
    * @return HTML formatted fields
    */
   private String toHTML(FieldSet set)
   {
      String html = ""; //$NON-NLS-1$
      for (int i = 0; i < set.size(); i++)
      {
         String valueName = set.getValueName(i);
         String value = set.getValue(i);
         html += toHTML(valueName, value, key);
      }
      return html;
   }
   
   /**
    * Convert a string key value pair into a single HTML but do not add a row number.
    * @param value
    * @return HTML formatted fields
    */
   private String toHTML(String name, String value, String key)
   {
      // value and key must be non-null, and the key is matched case-sensitively.
      StringBuilder buf = new StringBuilder(value);
      // an empty key would match at every position forever
      for (int index = key.length() > 0 ? buf.indexOf(key) : -1, offset; index >= 0; index = buf.indexOf(key, index + offset)) 
      {
         // offset becomes the whole replacement length, the key plus 30 characters for the two font tags.
         // The next search starts past the end of the replacement, beyond the closing font tag.
         offset = buf.length();
         buf.replace(index, index + key.length(), NL_YELLOW + key + NL_YELLOW2);
         offset = buf.length() - offset + key.length();
      }
      String html = NL_LI;
      if (StringUtil.hasContent(name))
      {
         html += NL_I + name + NL_8 + NL_I2 + buf.toString();
      }
      else
      {
         html += buf.toString();
      }
      return html + NL_LI2;
   }

   /**
    * Returns the number of fields affected
    * @return the number of fields
    */
   private int getFieldCount()
   {
      int size = 0;
      for (Enumeration<String> locations = matches.keys(); locations.hasMoreElements();)
      {
         String loc = locations.nextElement();
         Hashtable<String, FieldSet> sets = matches.get(loc);
         for (Enumeration<FieldSet> e = sets.elements(); e.hasMoreElements();)
         {
            FieldSet set = (FieldSet) e.nextElement();
            size += set.size();
         }
      }
      return size;
   }

   private class FieldSet
   {
      private List<String> values     = new ArrayList<String>();
      private List<String> valueNames = new ArrayList<String>();

      private void add(SearchField field)
      {
         values.add(field.getValue());
         valueNames.add(field.getValueName());
      }

      private int size()
      {
         // add always appends to both lists, so they stay the same length.
         if (values.size() != valueNames.size())
         {
            AppLogger.firewall(NL_ERROR);
         }
         return values.size();
      }

      private String getValue(int i)
      {
         return (String) values.get(i);
      }

      private String getValueName(int i)
      {
         return (String) valueNames.get(i);
      }
   }
}
