package webtool.diff;

import com.ellelia.data.ControlKey;
import com.ellelia.tool.ToolUsable;
import com.ellelia.util.AppLogger;
import com.ellelia.util.SearchField;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.awt.Component;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jdom.Element;
import org.jdom.JDOMException;

import webtool.app.WebtoolConstants;
import webtool.xml.JDOMUtil;
import webtool.xml.builder.XMLBuilder;
import webtool.xml.builder.XMLBuilderControl;

/**
 * <p>Title: FormXMLDiffer</p>
 *
 * <p>Description: XML differ whose control content is held by an XMLBuilder.</p>
 */

public class FormXMLDiffer extends XMLDiffer {

    /**
     * Determines whether the data bindings on form XML should be kept
     * or ignored at compare time.
     * Note: At this time it makes no sense
     * to set this property externally, but even if this condition changes with a new
     * feature, one should be aware of the fact that this will be only a <b>run time</b>
     * property. That is, this property is not persisted in the workspace at serialization
     * time.
     */
    public static boolean KEEP_PARAMETERIZATION = true;

    private static final String STR_FORM_XML = WebtoolConstants.get("form.xml");

    /** Literal for XMLBuilder returned bad XML. */
    private static final String NL_XMLBUILDER_RETURNED_BAD = "XMLBuilder returned bad XML";

    /**
     * Literal for internal error.
     */
    private static final String NL_INTERNAL_ERROR = "internal error";

    /** Literal for element name that is created by default at FormXMLDiffer creation. */
    private static final String NL_NEW_ELEMENT = "<NewElement/>";

    /** Literal for attempt to set content for FormXMLDiffer. */
    private static final String NL_ATTEMPTED_SET_CONTROL =
        "Attempted to set control content for";

    /** Literal for FormXMLDiffer with a. */
    private static final String NL_FORM_XMLDIFFER_WITH =
        " FormXMLDiffer with a ";

    /**
     * Literal for do not call: "Do not call this method on FormXMLDiffer".
     */
    private static final String NL_DO_NOT_CALL =
        "Do not call this method on FormXMLDiffer";

    /**
     * writeExternal writes this byte first. readExternal rejects any value outside 1..VERSION.
     */
    private static final byte VERSION = 1;

    /**
     * xmlBuilder has the content of this FormXMLDiffer.
     */
    private XMLBuilder xmlBuilder;

    /**
     * Default constructor.
     */
    public FormXMLDiffer() {
        super();
    }

    /**
     * Constructor setting content.
     *
     * @param initialContent initial content
     */
    public FormXMLDiffer(final String initialContent) {
        super();
        // Routing through updateControl means a String first creates a builder with the default
        // element and then sets its content.
        updateControl(ControlKey.CURRENT_CONTROL_KEY, initialContent);
    }

    public boolean isUsingDataSource(final Set<String> columns) {
        // This needs xmlBuilder set. The default constructor leaves it null until updateControl,
        // setXMLBuilder or readExternal assigns it.
        return super.isUsingDataSource(columns)
                || xmlBuilder.isUsingDataSource(columns);
    }

   public Element getControlElement(final ToolUsable input, final DiffContext dc)
       throws IOException {
       try {
           // Builder output that fails to parse is logged and rethrown as an IOException that
           // carries the cause.
           return JDOMUtil.getElement(xmlBuilder.serialize(dc));
       } catch (JDOMException jdme) {
           AppLogger.firewall(NL_XMLBUILDER_RETURNED_BAD);
           throw new IOException(NL_INTERNAL_ERROR, jdme);
       }

   }

     public boolean updateControl(
        final ControlKey key,
        final Object compareContent) {
        String content;
        boolean ret = false;
        // The key is ignored. A String sets content and returns setContent's result. An XMLBuilder
        // replaces the builder and returns true. Null only makes sure a builder exists and returns
        // false. Any other type is logged, leaves the builder unchanged and returns false.
        if (compareContent instanceof String) {
            content = (String)compareContent;
            if (xmlBuilder == null) {

                //This should be invoked only by designer.
               xmlBuilder = new XMLBuilder(NL_NEW_ELEMENT, this);
            }
            // This static flag is read at call time, so changing it affects every instance.
            ret = xmlBuilder.setContent(content, KEEP_PARAMETERIZATION);
        } else if (compareContent instanceof XMLBuilder) {
            xmlBuilder = (XMLBuilder) compareContent;
            ret = true;
        } else if (compareContent == null) {
            if (xmlBuilder == null) {

                //This should be invoked only by designer.
               xmlBuilder = new XMLBuilder(NL_NEW_ELEMENT, this);
            }
            ret = false;
        } else {
            AppLogger.firewall(
                    NL_ATTEMPTED_SET_CONTROL
                        + NL_FORM_XMLDIFFER_WITH
                        + compareContent.getClass());
            ret = false;
        }
        return ret;
    }

    public Component createControl(final DiffToolControl diffToolControl) {
        return new FormXMLDifferControl(diffToolControl, this);
    }

    /**
     * package access to xmlBuilderControl.
     * @return returns the XMLBuilderControl for this FormXmlDiffer.
     */
    XMLBuilderControl getBuilderControl(
            final DiffToolControl diffToolControl) {
        return xmlBuilder.createControl(diffToolControl);
    }

    /**
     * This method should never be called, existence of the call is
     * unacceptable, yet needed by external APIs.
     * Return value is irrelevant.
     * @return an empty String
     */
    public String getColumnName() {
        AppLogger.firewall(NL_DO_NOT_CALL);
        return "";
    }

    /**
     * This method should never be called, existence of the call is
     * unacceptable, yet needed by external APIs.
     * @param columnName dummy param.
     */
    public void setColumnName(final String columnName) {
        AppLogger.firewall(NL_DO_NOT_CALL);
    }

    /**
     * Returns the text contents of this differ, as serialized by its XMLBuilder.
     *
     * @param key the ControlKey for the text contents we wish to retrieve. For instances
     *      of FormXMLDiffer, the key is irrelevant and this method returns the content of
     *      this differ. That is, there is no "current" version of this differ as opposed
     *      to the "expected".
     *
     * @return text contents for this differ.
     */
    public String getTextControlContent(final ControlKey key) {
        // The key is ignored, and there is no separate current and expected content.
        return xmlBuilder.serialize();
    }


    public boolean isReady() {
        return true;
    }

    public String toString() {
        // DiffToolControl uses toString as the CardLayout card name, so it must differ from the
        // other differs' names.
        return NAME;
    }

  public String getName() {
    return STR_FORM_XML;
  }

  /**
   * Deserialization of contents of this instance of FormXMLDiffer.
   *
   * @param in the serialization input stream.
   * @throws IOException If there is an error reading the serialization input
   *      stream.
   */
  public void readExternal(final SerializationInput in) throws IOException, ClassNotFoundException {
      int version = in.readByteVersion();
      // The version is checked before super.readExternal, so no further bytes are read for an
      // unsupported version. The read order of version, inherited fields and builder must match
      // writeExternal.
      if (version > VERSION || version < 1) {
          throw new UnsupportedVersion(version);
      }
      super.readExternal(in);
      switch (version) {
          case 1:
              xmlBuilder = XMLBuilder.readFrom(in, this);
              break;
          default:
              throw new UnsupportedVersion(version);
      }
  }

  /**
   * Serializes this instance of FormXMLDiffer. @see #readExternal method.
   *
   * @param out serialization output stream to write to.
   * @throws IOException if there is an error writing to serialization output stream.
   */
  public void writeExternal(final SerializationOutput out) throws IOException {
      // Keep this order in step with readExternal.
      out.writeByteVersion(VERSION);
      super.writeExternal(out);
      xmlBuilder.writeOn(out);
  }

    /**
     * Retrieves a reference to the XMLBuilder held by this FormXMLDiffer.
     *
     * @return reference to the XMLBuilder that holds the contents of this
     * FormXMLDiffer.
     */
    public XMLBuilder getXMLBuilder() {
        return xmlBuilder;
    }

    /**
     * Sets the XMLBuilder this FormXMLDiffer uses.
     * @param builder the XMLBuilder to be set.
     */
    public void setXMLBuilder(final XMLBuilder builder) {
        xmlBuilder = builder;
    }


    public List<SearchField> getSearchFields() {
        List<SearchField> fields = new ArrayList<SearchField>();
        // The builder's fields come before the inherited ones.
        fields.addAll(xmlBuilder.getSearchFields());
        fields.addAll(super.getSearchFields());
        return fields;
    }

    /**
     * The search fields expressed in string form of this FormXMLDiffer.
     * @return returns distinct search fields defined by this FormXMLDiffer.
     */
    public static List<String> getFormXMLDifferSearchFieldNames() {
        return XMLBuilder.getSearchFieldNames();
    }
}
