/*
 * Models one HTML form found on a page, along with the named tests recorded against it.
 * update(tag, action, signature) and update(tag) read the form tag's attributes into transient
 * state and classify the action. update(site, form, parent) walks the parsed nodes between the
 * form's begin and end anchors, builds one Input per control, and carries old test data over
 * through merge. formTests and every Input's per-test slots are kept in step, so test id i refers
 * to position i in both. The rest of the class handles serialization, the heuristics that match
 * argument lists or other forms against this one, and signature, copy and action helpers; the
 * public static flags change matching and display behavior for every form.
 */
package webtool.form;

import com.ellelia.app.ObsoleteVersion;
import com.ellelia.file.FileUtil;
import com.ellelia.html.BeginAnchor;
import com.ellelia.html.HTMLConstants;
import com.ellelia.html.HTMLNode;
import com.ellelia.html.HTMLText;
import com.ellelia.html.HTMLUtil;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;
import com.ellelia.util.CopyFailedException;
import com.ellelia.util.CopyUtil;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnreachableCodeException;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.browser.BrowserContext;
import webtool.data.MultiValue;
import webtool.path.BrowserItem;
import webtool.project.WebProject;
import webtool.site.CreateListener;
import webtool.site.DynamicItem;
import webtool.site.SiteLookupResult;
import webtool.site.SiteUtil;
import webtool.site.StaticItem;
import webtool.site.WebItem;
import webtool.site.WebSite;

/**
 * Test ids are positions in formTests. createUniqueTest, removeSingleTest, merge and
 * copyWithoutTests each add or remove the matching slot on every Input, so the per-input test data
 * stays aligned with formTests.
 */
public final class Form implements FormDescriptor, HTMLConstants 
{
    //--------------------------------------------------------
    //          CONSTANTS

    // form tags
    private static final String
        ONSUBMIT_ATTR           = "onsubmit",
        TARGET_ATTR             = "target",
        METHOD_ATTR             = "method",
        POST_VALUE              = "post",
        ACCEPT_CHARSET_ATTR     = "accept-charset",
        UNKNOWN_VALUE           = "unknown",
        ENCTYPE_ATTR            = "enctype",
        APPLICATION_X_WWW_VALUE = "application/x-www-form-urlencoded",
        TEXT_PLAIN_VALUE        = "text/plain",
        MULTIPART_FORM_DATA_VALUE = "multipart/form-data",
        TYPE_ATTR               = "type",
        SUBMIT_VALUE            = "submit",
        DISABLED_ATTR           = "disabled",
        NAME_ATTR               = "name";

    // strings
    private static final String 
        TEST_PREFIX             = "Test-",
        JAVASCRIPT_PREFIX       = "javascript:",
        MAILTO_PREFIX           = "mailto:",
        NUMBER_OF_INPUTS_PREFIX = "Number of inputs: ";

    // image usage constants and module data
    private static final String
        X_VALUE                 = "x",
        Y_VALUE                 = "y",
        X_SUFFIX                = ".x",
        Y_SUFFIX                = ".y";

    private static final String
        // default string values
        ON_VALUE               = "on",

        // input types (for lookupInput)

        BUTTON_VALUE           = "button",
        CHECKBOX_VALUE         = "checkbox",
        FILE_VALUE             = "file",
        HIDDEN_VALUE           = "hidden",
        IMAGE_VALUE            = "image",
        PASSWORD_VALUE         = "password",
        RADIO_VALUE            = "radio",
        RESET_VALUE            = "reset",
        SELECT_VALUE           = "select",
        TEXT_VALUE             = "text",
        TEXTAREA_VALUE       = "textarea",

        // reuseable attributes (for getJavaScript)
        ONCLICK_CAMEL_ATTR      = "onClick",
        ONCHANGE_CAMEL_ATTR     = "onChange",
        ONCLICK_ATTR            = "onclick",
        ONBLUR_ATTR             = "onblur",
        ONBLUR_CAMEL_ATTR       = "onBlur",
        ONFOCUS_ATTR            = "onfocus",
        ONFOCUS_CAMEL_ATTR      = "onFocus";

	/**
	 * updateType uses these case-sensitive prefixes to decide whether the action is an absolute
	 * web URL worth looking up in the project; a relative action keeps its ONSITE classification.
	 */
	private static final String HTTPS_PREFIX =
		"https://", HTTP_PREFIX = "http://";

    /**
     * Serialization version.
     * <pre>
     * 1-10: obsolete
     * 13:   Add page encoding
     * </pre>
     */
    private static final int VERSION = 13;

    //--------------------------------------------------------
    //          TYPES

    /**
     * FormType defines action types.
     */
    public final static int
        ONSITE = 0,
        EXTERNAL = 1,
        OTHER = 2,
        MAILTO = 3;

    /**
     * Set to true to support mailto posts.
     */
    public static boolean supportMailTo = false;

    /**
     * Set to true to verify input values as well as names
     * when matching inputs.
     */
    public static boolean verifyValues = false;

    /**
     * Set to false when there is no reason to show forms
     * which don't really require any user input.
     */
    public static boolean showFormWithOnlyHiddenInputs = true;

    //--------------------------------------------------------
    //          FIELDS

    /**
     * HTML source where form is located. All inputs are within this
     * form. Form members/inputs may take into account this tag.
     */
    String tag;

    /**
     * Form name.
     */
    String name;

    /**
     * The encoding of the page holding the form.
     */
    String pageEncoding;

	/**
	 * Originating site's browser signature
	 */
	String browserSignature;

    /**
     * Form action.
     */
    String action;

    /**
     * The tests of this form.
     */
    Vector<FormTest> formTests;
    
    /**
     * Whether random input is allowed.
     */
    boolean allowRandomInput = false;

    /**
     * A list of form inputs.
     */
    Vector<Input> elements;

    /**
     * A flag to avoid duplicate processing.
     */
    transient boolean seen;

    //--------------------------------------------------------
    //          STATE VARIABLES

    transient boolean flagDontAddTests = false;

    /**
     * The target attribute.
     */
    transient String target;

    /**
     * The onSubmit method.
     */
    transient String onsubmit;

    /**
     * The method is post.
     */
    transient boolean isPost;
    
    /**
     * The default encoding relies on this flag.
     */
    transient boolean urlencoded;
    
    /**
     * Approved character encodings. If no encodings are given,
     * the page encoding is used.
     */
    transient String acceptCharset;

    /**
     * The action type (ONSITE, EXTERNAL, OTHER or MAILTO).
     */
    transient int type = ONSITE;

    //--------------------------------------------------------
    //          PUBLIC INTERFACE 

    public Form() 
    {
        // Used by readFrom and copyWithoutTests. name, tag and action stay null and seen stays
        // false until readExternal or the copying code fills them in.
        elements = new Vector<Input>();  
        formTests = new Vector<FormTest>();
    }

    /**
     * Only the tag-derived state is set here; the inputs are filled in later by update(site, form,
     * parent).
     */
    public Form(
        String name, String tag, String action, String browserSignature)
    {
        this.name = name;
        elements  = new Vector<Input>();
        formTests     = new Vector<FormTest>();

        // A newly parsed form starts out marked as processed, while forms from readFrom or
        // copyWithoutTests start unmarked unless copied.
        seen  = true;

        // Must run after name is set; it assigns action and then derives isPost, target, encoding
        // and type from the tag.
        update(tag, action, browserSignature);
    }

    public boolean getFlagDontAddTests() {
        return flagDontAddTests;
    }

    public boolean getIsPost() {
        return isPost;
    }

    /**
     * accept-charset wins unless it is absent or equals "unknown" in any case. For example,
     * accept-charset="UNKNOWN" falls back to the page encoding, which stays null when
     * setPageEncoding was never called, as after reading a version 11 or 12 stream.
     */
    public String getEncoding() {
        if (acceptCharset != null && 
            !StringUtil.equalsIgnoreCase(acceptCharset, UNKNOWN_VALUE))
        {
            return acceptCharset;
        }
        return pageEncoding;
    }
    
    public void setPageEncoding(String encoding) {
        pageEncoding = encoding;
    }

    /**
     * Sets the form's action.
     * @param tag   the HTML tag
     * @param action the form action; null if unspecified
     */
    void update(
        String tag, String action, String browserSignature)
    {
        // A blank or whitespace-only action becomes null, so updateType and getActionItem treat
        // action="  " exactly like a missing attribute.
        if (action != null) {
            action = action.trim();
            if (action.length() == 0) {
                action = null;
            }
        }
        this.action = action;
        this.browserSignature = browserSignature;
        // Has to come after this.action is assigned, because update(tag) ends in updateType, which
        // reads action.
        update(tag);
    }
    
    /**
     * Set the HTML tag of this form and the attributes
     * derived from it.
     */
    void update(String aTag) 
    {
        // Every getTokenValue call below reads this field, so it is set first.
        tag = aTag;

        // get default javascript
        onsubmit = BeginAnchor.getTokenValue(tag, ONSUBMIT_ATTR);
        if (onsubmit  != null) {
            // Character entities in the handler are decoded, so an escaped quote inside an
            // onsubmit attribute becomes a real quote before any script use.
            onsubmit = HTMLUtil.processCharacterEntities(onsubmit);
        }

        // get the target attribute
        target = BeginAnchor.getTokenValue(tag, TARGET_ATTR);

        // get the method from the HTML
        String method = BeginAnchor.getTokenValue(tag, METHOD_ATTR);
        // Only method="post" in any case makes the form a POST; a missing method or any other
        // value leaves isPost false.
        if (method != null && method.equalsIgnoreCase(POST_VALUE)) {
            isPost = true;
        } else {
            isPost = false;
        }
        
        // get the accepted character sets
        acceptCharset = BeginAnchor.getTokenValue(tag, ACCEPT_CHARSET_ATTR);
        
        // A missing enctype counts as URL-encoded. Only text/plain and multipart/form-data,
        // compared without case, clear urlencoded; any other value keeps it set.
        String enctype = BeginAnchor.getTokenValue(tag, ENCTYPE_ATTR);
        if (enctype == null) {
            enctype = APPLICATION_X_WWW_VALUE;
        }
        if (enctype.equalsIgnoreCase(TEXT_PLAIN_VALUE) ||
            enctype.equalsIgnoreCase(MULTIPART_FORM_DATA_VALUE))
            {
            urlencoded = false;
            }
        else {
            urlencoded = true;
        }
        
        // update type
        type = ONSITE;
        // type and the flag are reset before updateType because updateType assigns them only in
        // some branches. A relative or null action keeps ONSITE, and a form re-tagged from a
        // mailto action would otherwise keep a stale MAILTO and flag.
        flagDontAddTests = false;
        updateType();
    }  

    /**
     * Create the form members from a buffer. This preserves any
     * existing form data if the form members match.
     *
     * @param site          the originating item, if any
     * @param   form        the buffer
     * @param   parent      the parent, if any
     */
    void update(StaticItem site,
                BeginAnchor form, Branch parent)
    {   
        // With no originating item the previous page encoding is kept.
        if (site != null) {
            setPageEncoding(site.getEncoding());
        }
        
        Vector<Input> old;
        // Old inputs are kept for merging only when there are both inputs and tests; with no tests
        // there is no per-input data to carry over, so merge is skipped.
        if (elements.size() > 0 && formTests.size() > 0) {
            old = elements;
        } else {
            old = null;
        }

        // Stays true until the first enabled submit is seen; that submit becomes the form's
        // default submit. If it stays true, the image fallback after the loop applies.
        boolean firstSubmit = true;
        InputImage firstImage = null;
        // A fresh vector replaces the old one, so lookupRadio below groups radios only among the
        // inputs found in this parse.
        elements = new Vector<Input>();

        HTMLNode node = form.getNext();
        // The walk runs from the node after the form's begin anchor up to its end anchor. Only
        // begin anchors whose ID appears in the switch produce inputs; text and all other nodes
        // are passed over.
        while (node != form.getEnd()) {
            if (node instanceof BeginAnchor) {
                BeginAnchor ba = (BeginAnchor)node;
                Input input = null;

                // tag IDs as defined by HTMLConstants
                switch (ba.getID()) {
                    case 31:
                        {
                            // For this tag ID, type="submit" in any case produces an InputSubmit,
                            // and any other or missing type produces an InputButton.
                            String type = ba.tokenValue(TYPE_ATTR);
                            if (type != null &&
                                type.equalsIgnoreCase(SUBMIT_VALUE))
                            {
                                boolean isDefault;
                                // A disabled submit is never the default and does not use up
                                // firstSubmit. For example, given a disabled submit followed by an
                                // enabled one, the second becomes the default.
                                if (!ba.booleanTokenValue(DISABLED_ATTR)) {
                                    isDefault = firstSubmit;
                                    firstSubmit=false;
                                } else {
                                    isDefault = false;
                                }
                                
                                input = new InputSubmit(ba, isDefault);
                            } else {
                                input = new InputButton(ba);
                            }
                        }
                        break;
                    case 78:
                        input = new InputButton(ba);
                        break;
                    case 77:
                    case 87:
                        input = new InputText(ba);
                        break;
                    case 83:
                        input = new InputPassword(ba);
                        break;
                    case 79:
                        input = new InputCheckBox(ba);
                        break;
                    case 84:
                        {
                            // A radio with no name is dropped. The first radio with a given name
                            // creates the InputRadio; each later one adds its tag to that group,
                            // and input is set to null so the group is not added to elements a
                            // second time.
                            String sname = ba.tokenValue(NAME_ATTR);
                            if (sname != null) {
                                input = lookupRadio(sname);
                                if (input == null) {
                                    input = new InputRadio(ba);
                                } else {
                                    ((InputRadio)input).add(ba);
                                    input = null;
                                }
                            }
                        }
                        break;
                    case 86:
                        {
                            boolean isDefault;
                            if (!ba.booleanTokenValue(DISABLED_ATTR)) {
                                isDefault = firstSubmit;
                                firstSubmit=false;
                            } else {
                                isDefault = false;
                            }
                            
                            input = new InputSubmit(ba, isDefault);
                        }
                        break;
                    case 82:
                        input = new InputImage(ba, site);
                        // Remembers the first enabled image, which becomes the default submit when
                        // the form has no enabled submit.
                        if (firstImage == null &&
                            !ba.booleanTokenValue(DISABLED_ATTR))
                        {
                            firstImage = ((InputImage)input);
                        }
                        break;
                    case 80:
                        input = new InputFile(ba);
                        break;
                    case 81:
                        input = new InputHidden(ba);
                        break;
                    case 156:
                        input = new TextArea(ba);
                        {
                            // The default text is the concatenation of every text node between the
                            // textarea's begin and end anchors; other nodes inside are ignored.
                            StringBuffer buffer = new StringBuffer();
                            HTMLNode n = ba.getNext();
                            while (n != ba.getEnd()) {
                                if (n instanceof HTMLText) {
                                    buffer.append(n.getBody());
                                }
                                n = n.getNext();
                            }

                            if (buffer.length() > 0) {
                                String value = buffer.toString();
                                // see if there's a leading newline sequence
                                if (value.length() > 1 &&
                                    value.startsWith("\r\n"))
                                {
                                    value = value.substring(2); // skip \r\n
                                } else if (value.length() > 1 &&
                                           value.startsWith("\n\r"))
                                {
                                    value = value.substring(2); // skip \n\r
                                } else if (value.startsWith("\n")) {
                                    value = value.substring(1); // skip \n
                                } else if (value.startsWith("\r")) {
                                    value = value.substring(1); // skip \r
                                }
                                // Entities are decoded after the break is stripped, so an encoded
                                // newline at the start survives as content.
                                value = HTMLUtil.processCharacterEntities(
                                    value);
                                ((TextArea)input).setDefault(value);
                            }
                        }
                        break;
                    // Text is gathered into a buffer until the next option tag, and then assigned
                    // to the previous option. For example, <option>A<option>B gives "A" to the
                    // first option here and "B" to the second after the loop. Text before the
                    // first option is discarded, because the buffer is cleared while opt is still
                    // null.
                    case 138:
                        {
                            input = new Select(ba);
                            Option opt = null;
                            StringBuffer buffer = new StringBuffer();
                            HTMLNode n = ba.getNext();
                            while (n != ba.getEnd()) {
                                if (n instanceof BeginAnchor) {
                                    BeginAnchor option = (BeginAnchor)n;
                                    if (option.getID() == 122)
                                    {
                                        if (buffer.length() > 0) {
                                            if (opt != null) {
                                                opt.setDisplay(buffer.toString());
                                            }
                                            buffer.setLength(0);
                                        }

                                        // create a new option structure
                                        opt = ((Select)input).add(option);
                                    }
                                } else if (n instanceof HTMLText) {
                                    buffer.append(n.getBody());
                                }
                                n = n.getNext();
                            }
                            // The last option receives whatever text remains, which can be an
                            // empty string.
                            if (opt != null) {
                                opt.setDisplay(buffer.toString());
                            }
                        }
                        break;
                            
                    default:
                        break;
                }

                if (input != null) {
                    // Each new input gets its owning form and parent branch before the next node
                    // is read; grouped radios and unknown tags reach here with input null.
                    input.setForm(this);
                    elements.addElement(input);
                    input.setParentBranch(parent);
                }
            }

			node = node.getNext();
        }

        // with no enabled submit button, the first enabled image
        // is the default submit
        if (firstSubmit && firstImage != null) {
            // An image becomes the default only when no enabled submit was found at all.
            firstImage.setDefaultSubmit();
        }

        if (old != null) {
            // Runs before updateIndices; merge only looks up positions inside the vectors and does
            // not rely on the Input indices.
            merge(old);
        }
		// Assigns the positions 0..n-1 that the non-strict branch of inputsMatch uses to check
		// argument order.
		updateIndices();
    }

    /**
     * Locates a unique ID for a test.
     * @throws IllegalArgumentException if not found.
     */
    public int getId(String testname) 
    {
        // Same lookup as lookupId, except that an unknown name raises an exception with a
        // localized message instead of returning -1.
        int id = lookupId(testname);
        if (id < 0) {
            throw new IllegalArgumentException(
                WebtoolConstants.get(
                    "index.compound",
                    testname));
        } else {
            return id;
        }
    }

    /**
     * Locates a unique ID for a test.
     * @return the id, or -1 if not found
     */
    public int lookupId(String testname) 
    {
        // Case-sensitive linear search by test name; the position found is also the id used for
        // the per-input test slots.
        int id = 0;
        for (FormTest ft : formTests) {
            if (ft.name.equals(testname)) {
                return id;
            }
            id++;
        }
        return -1;
    }

    public int lookupId(FormTest test) {
        // Vector.indexOf compares with equals and gives -1 when the test does not belong to this
        // form.
        return formTests.indexOf(test);
    }

    //----------------------------------------------------
    //          EXTERNALIZABLE INTERFACE

    public void writeExternal(SerializationOutput out, boolean cache) 
        throws IOException
    {
        // With cache set the version byte is left out, and readExternal then assumes VERSION;
        // writer and reader must use the same cache flag.
        if (!cache) {
            out.writeByteVersion(VERSION);
        }

        // The write order must mirror readExternal exactly: encoding, tag, signature, random flag,
        // tests, name, action, inputs. The transient fields are not written at all.
        FileUtil.writeUTF(out, pageEncoding,             "pageEncoding");
        FileUtil.writeUTF(out, tag,                 "tag");
        FileUtil.writeUTF(out, browserSignature,    "browserSignature");
        out.writeBoolean (allowRandomInput,         "allowRandomInput");

        // write tests
        out.writeInt(formTests.size(),      "formTestsSize");
        for (FormTest ft : formTests) {
           ft.writeOn(out);
        }

        // write name/action info
        FileUtil.writeUTF(out, name, "name");
        FileUtil.writeUTF(out, action, "action");

        // write inputs
        out.writeInt(elements.size(), "elementsSize");
        for (Input input : elements) {
            input.writeOn(out);
        }
    }

    /**
     * Writes the item to the specified output.
     */
    public void writeOn(SerializationOutput out) throws IOException 
    {
        writeOn (out, false);
    }

    /**
     * Writes the item to the specified output.
     *
     * @param   out the output stream
     * @param   cache true if being stored in a cache; false otherwise
     */
    public void writeOn (SerializationOutput out, boolean cache) 
        throws IOException 
    {
        // Brackets the fields with class markers that readFrom consumes through startClass and
        // endClass.
        out.startClass(this);
        writeExternal (out, cache);
        out.endClass();
    }

    /**
     * Does the initialization that would normally be performed by
     * the constructor.
     */
    public void readExternal(
        SerializationInput in, boolean cache, Branch parentBranch)
        throws IOException, ClassNotFoundException 
    {
        // A cached stream carries no version byte and is always treated as the current VERSION.
        int ver = cache ? VERSION : in.readByteVersion();
        switch (ver) {
            // Versions 11 and 12 have no pageEncoding field, so it stays null for them; only
            // version 13 reads it.
            case 11:
            case 12:
                break;
            case 13:
                pageEncoding = FileUtil.readUTF(in, "pageEncoding");
                break;
            default:
                // Versions 1 to 10 raise ObsoleteVersion; 0, negative values and anything above 13
                // raise UnsupportedVersion.
                if (1 <= ver && ver <= 10) {
                    throw new ObsoleteVersion(ver);
                } else {
                    throw new UnsupportedVersion(ver);
                }
        }

        tag                 = FileUtil.readUTF(in, "tag");
        browserSignature    = FileUtil.readUTF(in, "browserSignature");
        allowRandomInput    = in.readBoolean ("allowRandomInput");

        // read tests
        int size = in.readInt("formTestsSize");
        while (size-->0) {
            // Tests are read before inputs, and each test is attached to this form as it is read.
            formTests.add(FormTest.readFrom(in, this));
        }

        // read name/action info
        name = FileUtil.readUTF(in, "name");
        action = FileUtil.readUTF(in, "action");

        // read inputs
        size = in.readInt("elementsSize");
        while (size-->0) {
            // Input.readFrom receives the form and the parent branch, matching what update(site,
            // form, parent) sets on parsed inputs.
            elements.addElement(Input.readFrom(in, this, parentBranch));
        }

        // parse out javascript tags
        update(tag);

        if (ver < 12) {
            // Of the accepted versions, only 11 reaches this branch, and its stored signature is
            // normalized.
            browserSignature = BrowserContext.fixSignature(browserSignature);
        }
    }

    /**
     * Creates an item from the input stream.
     */
    public static Form readFrom(
        SerializationInput in, Branch parentBranch)
        throws IOException, ClassNotFoundException 
    {
        return readFrom(in, false, parentBranch);
    }

    /**
     * Creates an item from the input stream.
     */
    public static Form readFrom(
        SerializationInput in, boolean cache, Branch parentBranch)
        throws IOException, ClassNotFoundException 
    {
        Form form = new Form();
        in.startClass();
        form.readExternal(in, cache, parentBranch);
        in.endClass();

		// readExternal does not set input positions, so they are assigned here before the form is
		// returned.
		form.updateIndices();
        return form;
    }

    //---------------------------------------------------------------
    //              PRIVATE

    private InputRadio lookupRadio(String name) {
        // Returns the first InputRadio with exactly this name; unnamed radios never match.
        for (Input in : elements) {
            if (in instanceof InputRadio
                && in.getName() != null
                && in.getName().equals(name))
            {
                return (InputRadio) in;
            }
        }
        return null;
    }

    //---------------------------------------------------------------
    //              FormLike

    public String getName()  {
        return name;
    }

    /**
     * Returns the i-th test.
     */
    public FormTest getFormTest(int i) {
        return formTests.elementAt(i);
    }

    /**
     * Returns the submit trigger for a specified test id.
     * @return the trigger, or NULL if none
     */
    public Input getSubmit(FormTest test)
    {
		// The test's position is passed to each input's isSelected, and the first SubmitTrigger
		// selected for that test is returned. A test that does not belong to this form is looked
		// up with index -1.
		int index = lookupId(test);
		for (int i = 0; i < elements.size(); i++) {
			Input input = elements.elementAt(i);
			if (isSubmit(input, index)) {
				return input;
			}
		}
		return null;
    }

    //---------------------------------------------------------------
    //              UNIQUIFIED MEMBERS

    public String getTestName(int i) {
        // Throws the same way as Vector.elementAt when i is out of range.
        return getFormTest(i).name;
    }

    public boolean nameIsOk(String name)
    {
		// Case-sensitive comparison: "test-1" is accepted even when "Test-1" exists.
		for (FormTest ft : formTests) {
			if (ft.name.equals(name)) {
				return false;
			}
		}
		return true;
    }

    /**
     * The rename is refused when any test, including this one, already has the name; renaming a
     * test to its own name returns false.
     */
    public boolean rename(FormTest test, String name) {
        if (!nameIsOk(name)) {
            return false;
        } else {
            test.setName(name);
            return true;
        }
    }

    public Vector<Input> getElements() {
        return elements;
    }

    public String toString() {
        // Can return null, because the default constructor leaves name unset.
        return getName();
    }

    /**
     * Remove test by ID.
     * @param id the ID
     */
    public void removeSingleTest(int id) {
        // Every later test id shifts down by one in both formTests and the inputs.
        // Vector.removeElementAt throws for an id that is out of range, and that includes the -1
        // that removeTest passes for a foreign test.
        formTests.removeElementAt(id);
        for (Input input : elements) {
            input.removeTest(id);
        }
    }

    /**
     * Remove test.
     * @param ft the test
     */
    public void removeTest(FormTest ft) {
        removeSingleTest(lookupId(ft));
    }

    //---------------------------------------------------------------

    /**
     * Get test name and validate.
     * @param parent    the parent, or NULL for a top
     *                  level test.
     */
    public String getUniqueTestName(BrowserItem parent) {
        // A null parent means the name is checked against this form's own tests.
        return createUniqueName(parent, null);
    }

    /**
     * Get test name and validate; use "preferred" name
     * if possible.
     * @param parent    the parent, or NULL for a top
     *                  level test.
     */
    public String getUniqueTestName(
        BrowserItem parent, String pref)
    {   
        return createUniqueName(parent, pref);
    }

    /**
     * Tries the preferred name once, then "Test-" plus a counter, for at most sz+2 attempts, where
     * sz is the child or test count. At top level, with Test-1 and Test-2 taken, sz=2 and the loop
     * settles on Test-3. A preferred name uses up i=1, so the generated names then start at
     * Test-2. If every attempt fails, the last name tried is returned anyway.
     */
    private String createUniqueName(
        BrowserItem parent, String testName)
    {
        String tmpName = null;
        
        // compute the name in terms of the number of children
        // of the parent, or of the form tests at top level
        int sz = 0;
        if (parent != null) {
            Vector<BrowserItem> v = parent.getChildren();
            if (v != null) {
                sz = v.size();
            }
        } else {
            // At top level, sz existing names can block at most sz candidates, so the sz+2
            // attempts always reach a free name there.
            sz = formTests.size();
        }
        
        for (int i = 1; i <= sz+2; i++) {
            // pick a unique name
            if (testName == null) {
                tmpName = TEST_PREFIX+ String.valueOf(i);
            } else {
                tmpName = testName;
                testName = null; 
                // we only try preferred once
            }

            if (parent == null) {
				if (nameIsOk(tmpName)) {
					break;
				}
            } else {
                if (parent.nameIsOk(name, tmpName)) {
                    break;
                }
            }
        }
        return tmpName;
    }

    /**
     * Create an associated form test.
     */
    public FormTest createTest() {
		// Equivalent to asking for no preferred name, so the result is the first free "Test-n".
		return createUniqueTest(null);
    }

    /**
     * Create an associated form test.
     */
    public FormTest createUniqueTest(String testName) {
		String name = createUniqueName(null, testName);
        FormTest test = new FormTest(name);
        test.setForm(this);
        // The new test goes at the end, so its id is the old size, and each input then adds one
        // slot at the end to keep the positions aligned.
        formTests.addElement(test);
        for (Input input : elements) {
            input.addTest();
        }
        return test;
    }

    /**
     * Transform the given action, if any. This does not do any
     * on-site/off-site tests!
     */
    public StaticItem getActionItem(WebItem origin) {
        return getActionItem(origin, null, null);
    }

    /**
     * Transform the given action, if any. This does not do any
     * on-site/off-site tests!
     */
    public StaticItem getActionItem(
        WebItem item, CreateListener listener, FormTester tester)
    {
        String valAction = null;
        // An action supplied by the tester overrides the form's own action.
        if (tester != null) {
            valAction = tester.getAction();
        }
        if (valAction == null) {
            valAction = action;
        }
        // Only ONSITE forms resolve to an item. A relative action stays ONSITE, while absolute,
        // mailto or unrecognized ones do not; a null action gives null.
        if (type != ONSITE || valAction == null) {
            return null;
        }

        if (valAction.startsWith(JAVASCRIPT_PREFIX)) {
            return null;
        }
        if (valAction.startsWith(MAILTO_PREFIX)) {
            return null;
        }

        // remove arguments
        int idx = SiteUtil.findURLArguments(item, valAction);
        String url = (idx == -1) ? valAction : valAction.substring(0, idx);

        // create or look up
        try {
            // The caller receives slr.getItem(), while the listener is handed the item returned by
            // createIfNecessary. Those two are not necessarily the same object.
            SiteLookupResult slr = new SiteLookupResult(item);
            StaticItem temp =
                slr.createIfNecessary(item, item, url, true);
            if (temp != null) {
                // force a lookup
                temp.clearData("untested");

                if (listener != null) {
                    listener.create(temp);
                }
            } // if

            return slr.getItem();
        } catch (InterruptedException interruptedEx) {
            // An interruption or a malformed URL is logged, and the method returns null as if
            // there were no action.
            AppLogger.logException(interruptedEx);
        } catch (MalformedURLException malformedEx) {
            AppLogger.logException(malformedEx);
        }

        return null;
    }
	
	public boolean allowTests() {
		// True as soon as one input is not an InputHidden; an empty form or a form with only
		// hidden inputs allows no tests.
		for (Object obj : elements) {
        	if (!(obj instanceof InputHidden)) {
            	return true;
			}
		}
		return false;
	}

	void dump() 
	{
		// Prints the input count and each input's class and name to standard output.
		System.out.println(NUMBER_OF_INPUTS_PREFIX+elements.size());
		for (Input in : elements) {
			System.out.println(in.getClass()+": "+in.getName());
		}
	}

    /**
     * Copy all tests from the "old" inputs to the
     * "new" inputs, matching inputs by class and name.
     */
    private void merge(Vector<Input> old)
    {
		// Compute mapping from old to new
		int[] oldToNew = new int[old.size()];
		// oldToNew[i] is the new position matched to old input i, or -1; newMatched marks new
		// inputs already claimed, so no new input is matched twice.
		boolean[] newMatched = new boolean[elements.size()];

		for (int i = 0; i < old.size(); i++) {
			oldToNew[i] = -1;
		}
		for (int i = 0; i < elements.size(); i++) {
			newMatched[i] = false;
		}

		int j = 0;
		int misses = 0;
		// First pass, a forward-only greedy match on identical class and name. Because j never
		// moves back, an old input with no match scans j to the end, and every later old input
		// misses this pass. For example, old [A, B] and new [B, A]: A matches new position 1, and
		// B finds nothing after it.
		for (int i = 0; i < old.size(); i++) {
			Object obj = old.elementAt(i);
			while (j < elements.size()) {
				Object obj2 = elements.elementAt(j);
				if (obj.getClass() == obj2.getClass() &&
					StringUtil.equals(((Input)obj).getName(), 
									  ((Input)obj2).getName()))
				{
					oldToNew[i] = j;
					newMatched[j] = true;
					j++;
					break;
				}
				j++;
			}
			if (oldToNew[i] == -1) {
				misses++;
			}
		}

		// adjust for input names that got removed or changed
		if (misses > 0) {
			for (int i = 0; i < old.size(); i++) {
				if (oldToNew[i] < 0) {
					int hit = 0;
					int nHits = 0;
					for (j = 0; j < elements.size(); j++) {
						if (!newMatched[j] && 
							matches(old.elementAt(i), elements.elementAt(j)))
						{
							nHits++;
							hit = j;
						}
					}
					if (nHits == 1) {
						misses--;
						oldToNew[i] = hit;
						newMatched[hit] = true;
					}
				}
			}
		}

		// report inputs that could not be matched
		if (misses > 0) {
			// Old inputs that remain unmatched lose their test data, and the user is told; the
			// message key depends on whether there is one test or several.
			if (formTests.size() == 1) {
                AppLogger.showMessage(WebtoolConstants.get(
                    "updating.test.compound", 
                    Integer.toString(formTests.size()), 
                    name));
			} else {
                AppLogger.showMessage(WebtoolConstants.get(
                    "updating.test.compound2", 
                    Integer.toString(formTests.size()), 
                    name));
			}
		}

		// copy test data from old to new
		for (int i = 0; i < old.size(); i++) {
			// Each matched new input takes over all the test slots of its old counterpart.
			if (oldToNew[i] >= 0) {
				Input to = elements.elementAt(oldToNew[i]);
				Input from = old.elementAt(i);
				to.copyTests(from);
			}
		}

		// adjust for inputs that were added
		for (int i = 0; i < elements.size(); i++) {
			// Each unmatched new input gets one empty slot per existing test, so every input again
			// has formTests.size() slots. If it is the default submit and a matched input is
			// already the submit for test j, it is deselected for j, leaving test j with the
			// submit it had before.
			if (!newMatched[i]) {
				Input in = elements.elementAt(i);
				boolean check = isDefaultSubmit(in);
				for (j = 0; j < formTests.size(); j++) {
					in.addTest();
					if (check) {
						for (int k = 0; k < elements.size(); k++) {
							if (newMatched[k] && 
								isSubmit(elements.elementAt(k), j)) {
								if (in instanceof InputSubmit) {
									((InputSubmit)in).setSelected(j, false);
								} else if (in instanceof InputImage) {
									((InputImage)in).setPairValue(j, null);
								} else {
									// Only InputSubmit and InputImage are expected among default
									// submits here; any other SubmitTrigger that reports itself as
									// default would throw.
									throw new UnreachableCodeException();
								}
								break;
							}
						}
					}
				}
			}
		}
    }

	private boolean isDefaultSubmit(Input in) 
	{
		// True only for inputs that implement SubmitTrigger and report themselves as the default.
		if (in instanceof SubmitTrigger &&
			((SubmitTrigger)in).isDefaultSubmit()) 
		{
			return true;
		} else {
			return false;
		}
	}

	private boolean isSubmit(Input in, int test) 
	{
		// Inputs that cannot submit are never selected for a test.
		if (in instanceof SubmitTrigger) {
			return ((SubmitTrigger)in).isSelected(test);
		} else {
			return false;
		}
	}

	private boolean matches(Input oldInput, Input newInput)
	{
		// Used only by merge's second pass; it is looser than the first pass because names are
		// compared without case.
		if (oldInput.getClass() != newInput.getClass()) {
			return false;
		}

		if (!StringUtil.equalsIgnoreCase(oldInput.getName(), newInput.getName())) {
			return false;
		}

		if (oldInput instanceof Select) {
			Select s1 = (Select) oldInput;
			Select s2 = (Select) newInput;

			// A change between single and multiple selection counts as a different input, even
			// with the same options.
			if (s1.multiple != s2.multiple) {
				return false;
			}

			if (((Select)oldInput).options.size() !=
				((Select)newInput).options.size()) {
				return false;
			}
			Iterator<Option> it1 = ((Select)oldInput).options.iterator();
			Iterator<Option> it2 = ((Select)newInput).options.iterator();
			while (it1.hasNext()) {
				// Option values are compared in order, ignoring case, so reordering the options
				// prevents a match.
				if (!StringUtil.equalsIgnoreCase(it1.next().getValue(), it2.next().getValue())) {
					return false;
				}
			}
		} else if (oldInput instanceof InputRadio) { 
			// Radio groups are compared by their option lists in order, ignoring case.
			if (((InputRadio)oldInput).options.size() !=
				((InputRadio)newInput).options.size()) 
			{
				return false;
			}
			Iterator<String> it1 = ((InputRadio)oldInput).options.iterator();
			Iterator<String> it2 = ((InputRadio)newInput).options.iterator();
			while (it1.hasNext()) {
				if (!StringUtil.equalsIgnoreCase(it1.next(), it2.next())) {
					return false;
				}
			}
		}

		return true;
	}

    //------------------------------------------------------------
    //                  MATCHING HEURISTICS

    /**
     * Match argument pattern.
     *
     * @param names     names to match
     * @param values    values to match, if strict is on
     * @param origin    the item, if strict matching applies
     * @param strictMatch strict matching, using <form> information;
     *                  must be on for untyped input
     */
    public boolean inputsMatch(
        Vector<String> names, Vector<String> values, WebItem origin, 
        boolean strictMatch)
    {
        // the requirement is that all must be matched
        // and all arguments are unique (i.e., can't reuse a match)

        if (!strictMatch) {
            // Non-strict mode only checks that every name hits some input and that the first hit
            // for each name never lies earlier than the previous one. With a at index 0 and b at
            // 1, [a, a, b] passes and [b, a] fails. Inputs never mentioned in the names are
            // ignored.
            int p = -1;
            for (String name : names) {
                Vector<Input> inputs = lookupInput(name);
                if (inputs.size() == 0) {
                    return false;
                } else {
                    int r = inputs.elementAt(0).getIndex();
                    if (p > r) {
                        return false;
                    }
                    p = r;
                }
            }

            return true;
        } else {
            // status[j] becomes 1 once any enabled input accepts names[j]; the same name may be
            // accepted by several inputs.
            int[] status = new int[names.size()];
            for (int i = 0; i < status.length; i++) {
                status[i] = 0;     // 0 = unmatched, 1 = matched
            }

            for (int i = 0; i < elements.size(); i++) {
                Input input = elements.elementAt(i);
                // A disabled input is skipped entirely, so a name it would have produced can only
                // pass later as a transient parameter.
                if (input.isDisabled()) {
                    continue;
                }

                int ct = 0;
                String name = input.getName();
                // Unnamed inputs other than images can never claim a name; an unnamed image claims
                // the bare "x" and "y".
                if (name == null || name.length() == 0) {
                    if (!(input instanceof InputImage)) {
                        continue;
                    }
                }
                for (int j = 0; j < names.size(); j++) {
                    // An image named "go" claims only "go.x" and "go.y", never "go". With
                    // verifyValues set, the value must be non-empty and contain only the digits 0
                    // to 9, so "12" passes while "-3" and "" do not.
                    if (input instanceof InputImage) {
                        String n = names.elementAt(j);
                        if (name == null || name.length() == 0) {
                            if (!StringUtil.equals(X_VALUE, n) &&
                                !StringUtil.equals(Y_VALUE, n))
                            {
                                continue;
                            }
                        } else {
                            if (!StringUtil.equals(name+X_SUFFIX, n) &&
                                !StringUtil.equals(name+Y_SUFFIX, n))
                            {
                                continue;
                            }
                        }
                        if (verifyValues) {
                            String value = values.elementAt(j);
                            if (value == null || value.length() == 0) {
                                continue;
                            }
                            boolean fail = false;
                            for (int k = 0; k < value.length(); k++) {
                                if (value.charAt(k) < '0' ||
                                    value.charAt(k) > '9')
                                {
                                    fail = true;
                                    break;
                                }
                            }
                            if (fail) {
                                continue;
                            }
                        }
                    } else {
                        if (!StringUtil.equals(name, names.elementAt(j))) {
                            continue;
                        }
                        // ok, evidence so far that they may be ok
                        if (input instanceof InputText ||
                            input instanceof TextArea ||
                            input instanceof InputPassword)
                        {
                            // any value is acceptable
                        } else if (input instanceof InputHidden) {
                            // A hidden value must match exactly, with a missing value attribute
                            // treated as the empty string.
                            if (verifyValues) {
                                String v = ((InputHidden)input).getValue();
                                if (v == null) {
                                    v = "";
                                }
                                if (!StringUtil.equals(v,
                                    values.elementAt(j)))
                                {
                                    continue;
                                }
                            }
                        } else if (input instanceof InputCheckBox) {
                            if (verifyValues) {
                                // An unchecked checkbox sends nothing, so only the value is
                                // checked; a missing value attribute counts as "on".
                                String v = ((InputCheckBox)input).getValue();
                                if (v == null) {
                                    v = ON_VALUE;
                                }
                                if (!StringUtil.equals(v,
                                    values.elementAt(j)))
                                {
                                    continue;
                                }
                            }
                        } else if (input instanceof InputRadio) {
                            if (verifyValues) {
                                String value = values.elementAt(j);
                                boolean hit = false;
                                // The submitted value must equal the value of some enabled radio
                                // tag in the group, with "on" standing in for a missing value
                                // attribute.
                                Iterator<String> it = ((InputRadio)input).getTags();
                                while (it.hasNext()) {
                                    String tag = it.next();
                                    if (BeginAnchor.getBooleanTokenValue(tag, DISABLED_ATTR)) {
                                        continue;
                                    }
                                    String val = Input.getValueAttribute(tag);
                                    if (val == null) {
                                        val = ON_VALUE;
                                    }
                                    if (StringUtil.equals(value, val)) {
                                        hit = true;
                                        break;
                                    }
                                }
                                if (!hit) {
                                    continue;
                                }
                            }
                        } else if (input instanceof Select) {
                            if (verifyValues) {
                                String value = values.elementAt(j);
                                if (value == null) {
                                    value = "";
                                }
                                // The value must equal one option's value, with both null values
                                // and missing option values counted as "".
                                Vector<Option> options = ((Select)input).getOptions();
                                boolean hit = false;
                                for (Option opt : options) {
                                    String v = opt.getValue();
                                    if (v == null) {
                                        v = "";
                                    }
                                    if (StringUtil.equals(value, v)) {
                                        hit = true;
                                        break;
                                    }
                                }
                                if (!hit) {
                                    continue;
                                }
                            }
                        } else if (input instanceof InputFile) {
                            // A file input is accepted only with a non-empty value when values are
                            // verified.
                            if (verifyValues) {
                                String value = values.elementAt(j);
                                if (value == null || value.length() == 0) {
                                    continue;
                                }
                            }
                        }
                    }

                    // ct counts the names this input accepted, and status records that each of
                    // those names is covered.
                    ct++;
                    switch (status[j])  {
                    case 0: status[j] = 1; break;
                    case 1: break;
                    }
                }

                // Inputs that a browser may leave out of a submission pass even when unmatched.
                // Text-like inputs and hidden inputs pass only if they accepted at least one name.
                if (input instanceof InputImage ||
                    ct != 0 ||                // pre-matched
                    input instanceof InputSubmit ||
                    input instanceof InputCheckBox ||
                    input instanceof InputRadio ||
                    input instanceof InputFile ||
                    input instanceof InputButton)
                {
                    continue;
                }


                // A named single-choice select with options always submits a value, so leaving it
                // unmatched rules the form out. A multiple, unnamed or empty select may be absent.
                if (input instanceof Select) {
                    Select select = (Select)input;
                    String selectName = select.getName();
                    // If a select list is not multiselect and has data
                    // then it cannot be excluded from a candidate match.

                    if (!select.isMultiple() && selectName != null &&
                        selectName.length() > 0 &&
                        select.getOptions().size() > 0)
                    {
                        return false;
                    }
                    continue;
                }

                // an unmatched text-like input fails the match
                return false;
            }

            // each unmatched name must be a transient parameter
            // of the action item
            for (int i = 0; i < status.length; i++) {
                // An uncovered name is tolerated only when origin is given, the action resolves to
                // an item, and that parameter is transient for the site; the action item is
                // resolved again for each uncovered name.
                if (status[i] == 0) {
                    if (origin != null) {
                        WebSite site = origin.getSite();
                        StaticItem actionItem = getActionItem(origin);
                        if (actionItem != null && 
                            DynamicItem.isTransient(
                                site, actionItem, names.elementAt(i)))
                        {
                            continue;
                        }
                    }

                    // no match!
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Get the inputs matching the given argument name.
     *
     * @return  the set of inputs.
     */
    public Vector<Input> lookupInput(String name) 
    {
        // Searches this form's own inputs using the static lookup below.
        return lookupInput(name, elements);
    }
    public static Vector<Input> lookupInput(
        String name, Vector<Input> elements) 
    {
        Vector<Input> v = new Vector<Input>();
        // Images match by derived coordinate names, and all other inputs by exact name. An image
        // named "go" is found by "go.x" but not by "go"; an unnamed image is found by "x" or "y".
        for (Input input : elements) {
            String inputName = input.getName();            
            if (input instanceof InputImage) {
                String x, y;
                if (inputName == null || inputName.length() == 0) {
                    x = X_VALUE; y = Y_VALUE;
                } else {
                    x = inputName + X_SUFFIX;
                    y = inputName + Y_SUFFIX;
                }

                if (x.equals(name) || y.equals(name)) {
                    v.add(input);
                }
            } else if (StringUtil.equals(inputName, name)) {
                v.add(input);
            }
        }
        return v;
    }

    /**
     * Get an input by name and type.
     *
     * @param type  the HTML "type", e.g. "image"
     * @param name  the input name
     */
    public Input lookupInput(String type, String name) 
    {
        // The name must match first, and then the type string must be paired with the input's
        // external ID. A type not in the list never matches, and a null type makes type.equals
        // throw.
        for (Input input : elements) {
            if (!StringUtil.equals(input.getName(), name)) {
                continue;
            }
            if (type.equals(BUTTON_VALUE) && input.getExternalID() == 0 ||
                type.equals(CHECKBOX_VALUE) && input.getExternalID() == 1 ||
                type.equals(FILE_VALUE) && input.getExternalID() == 2 ||
                type.equals(HIDDEN_VALUE) && input.getExternalID() == 3 ||
                type.equals(IMAGE_VALUE) && input.getExternalID() == 4 ||
                type.equals(PASSWORD_VALUE) && input.getExternalID() == 5 ||
                type.equals(RADIO_VALUE) && input.getExternalID() == 6 ||
                type.equals(RESET_VALUE) && input.getExternalID() == 7 ||
                type.equals(SELECT_VALUE) && input.getExternalID() == 11 ||
                type.equals(SUBMIT_VALUE) && input.getExternalID() == 8 ||
                type.equals(TEXT_VALUE) && input.getExternalID() == 9 ||
                type.equals(TEXTAREA_VALUE) && input.getExternalID() == 10)
            {
                return input;
            }
        }
        return null;
    }

    /**
     * Get the JavaScript, if any.
     */
    public static Hashtable<String, String> getJavaScript(Input in)
    {
        // Returns null rather than an empty table when there are no handlers. Later sources
        // overwrite earlier entries under the same key: OnClickInput, then OnChangeInput, then
        // each tag in turn, then the input's own onBlur and onFocus. A leading "javascript:" in
        // any case is stripped, so "JavaScript:go()" becomes "go()".
        if (in == null)
            return null;

        Hashtable<String, String> js = null;

        // check for an instance of OnClickInput
        if (in instanceof OnClickInput)
        {
            OnClickInput oc = (OnClickInput)in;
            String s = oc.onClick();
            if (s != null)
            {
                if (s.toLowerCase().startsWith(JAVASCRIPT_PREFIX))  {
                    s = s.substring(JAVASCRIPT_PREFIX.length());
                }
                // lazy allocation
                js = new Hashtable<String, String>();
                js.put(ONCLICK_CAMEL_ATTR, s);
            }
        }

        // check for an instance of OnChangeInput
        if (in instanceof OnChangeInput)
        {
            OnChangeInput os = (OnChangeInput)in;
            String s = os.onChange();
            if (s != null)
            {
                if (s.toLowerCase().startsWith(JAVASCRIPT_PREFIX)) {
                    s = s.substring(JAVASCRIPT_PREFIX.length());
                }
                // lazy allocation
                if (js == null)
                    js = new Hashtable<String, String>();
                js.put(ONCHANGE_CAMEL_ATTR, s);
            }
        }

        // check the tags of a TagContainer
        if (in instanceof TagContainer)
        {
            TagContainer tc = (TagContainer)in;
            // Each tag may contribute onclick, onblur and onfocus, stored under the camel-case
            // keys; with several tags, the last one that has the attribute wins.
            Iterator<String> it = tc.getTags();
            while (it.hasNext())
            {
                String tag = it.next();
                String s = BeginAnchor.getTokenValue(tag, ONCLICK_ATTR);
                if (s != null)
                {
                    if (s.toLowerCase().startsWith(JAVASCRIPT_PREFIX)) {
                        s = s.substring(JAVASCRIPT_PREFIX.length());
                    }
                    // lazy allocation
                    if (js == null)
                        js = new Hashtable<String, String>();
                    js.put(ONCLICK_CAMEL_ATTR, s);
                }

                s = BeginAnchor.getTokenValue(tag, ONBLUR_ATTR);
                if (s != null)
                {
                    if (s.toLowerCase().startsWith(JAVASCRIPT_PREFIX)) {
                        s = s.substring(JAVASCRIPT_PREFIX.length());
                    }
                    // lazy allocation
                    if (js == null)
                        js = new Hashtable<String, String>();
                    js.put(ONBLUR_CAMEL_ATTR, s);
                }

                s = BeginAnchor.getTokenValue(tag, ONFOCUS_ATTR);
                if (s != null)
                {
                    if (s.toLowerCase().startsWith(JAVASCRIPT_PREFIX)) {
                        s = s.substring(JAVASCRIPT_PREFIX.length());
                    }
                    // lazy allocation
                    if (js == null)
                        js = new Hashtable<String, String>();
                    js.put(ONFOCUS_CAMEL_ATTR, s);
                }
            }
        }

        // check for onBlur & onFocus; radio buttons are
        // handled through their tags
        if ( (in instanceof InputRadio) == false)
        {
            // A radio's own blur and focus handlers are not read, so its tags stay the only source
            // for those keys.
            String s = in.onBlur();
            if (s != null)
            {
                if (s.toLowerCase().startsWith(JAVASCRIPT_PREFIX)) {
                    s = s.substring(JAVASCRIPT_PREFIX.length());
                }
                // lazy allocation
                if (js == null)
                    js = new Hashtable<String, String>();
                js.put(ONBLUR_CAMEL_ATTR, s);
            }

            s = in.onFocus();
            if (s != null)
            {
                if (s.toLowerCase().startsWith(JAVASCRIPT_PREFIX)) {
                    s = s.substring(JAVASCRIPT_PREFIX.length());
                }
                // lazy allocation
                if (js == null)
                    js = new Hashtable<String, String>();
                js.put(ONFOCUS_CAMEL_ATTR, s);
            }
        }

        return js;
    }

    //----------------------------------------------------------
    //                  SUPPORT FOR CANDIDATE MATCH PHASE

    public String getAction() {
        return action;
    }

    public int getNumTests() {
        return formTests.size();
    }

    public int getType() {
        return type;
    }

    public String onSubmit() {
        return onsubmit;
    }

    public boolean matches(Form form) {
        // Without a web item there is no origin, so the actions must be equal ignoring case.
        return matches(form, null);
    }

    public boolean matches(Form form, WebItem wi) {
        StaticItem item = null;
        if (wi != null) {
            // This form's resolved action item serves as the origin for comparing the two actions.
            item = getActionItem(wi);
        }
        if (!sameImportantArgs(item, getAction(), form.getAction())) {
            return false;
        }

        // After the actions, the input counts must be equal, and the inputs are then compared
        // pairwise in order with the same looser test that merge uses.
        if (form.elements.size() != elements.size()) {
            return false;
        }
        Iterator<Input> it1 = form.elements.iterator();
        Iterator<Input> it2 = elements.iterator();
        while (it1.hasNext()) {
            Input i1 = it1.next();
            Input i2 = it2.next();
            if (!matches(i1, i2)) {
                return false;
            }
        }
        return true;
    }

    public static boolean sameImportantArgs(
        StaticItem origin, String action1, String action2) 
    {
        // Actions that are equal ignoring case match at once. Otherwise an origin and two non-null
        // actions are needed, because both are resolved against the origin URL before they are
        // compared.
        if (!StringUtil.equalsIgnoreCase(action1, action2)) {
            if (origin == null) {
                return false;
            }

            if (action1 == null || action2 == null) {
                return false;
            }

            // complete URLs 
            try {
                URL url1 = new URL(new URL(origin.getURL()), action1);
                URL url2 = new URL(new URL(origin.getURL()), action2);
                action1 = url1.toString();
                action2 = url2.toString();
            } catch (MalformedURLException e) {
                AppLogger.logException(e);
                return false;
            }

            // remove getarguments
            int p1 = SiteUtil.findURLArguments(action1);
            String path1 = (p1 == -1) ? action1 : action1.substring(0, p1);
            // The argument part keeps the separator at position p1, and it is null when the action
            // has no arguments.
            String args1 = (p1 == -1) ? null : action1.substring(p1);

            int p2 = SiteUtil.findURLArguments(action2);
            String path2 = (p2 == -1) ? action2 : action2.substring(0, p2);
            String args2 = (p2 == -1) ? null : action2.substring(p2);

            // The paths must be equal under SiteUtil's parameter-ignoring comparison, and the
            // arguments must agree on the parameters DynamicItem treats as important.
            if (!SiteUtil.equalsIgnoreParms(path1, path2) ||
                !DynamicItem.sameImportantArgs(origin, args1, args2))
            {
                return false;
            }

        }
        return true;
    }
    
    public boolean getAllowRandomInput() {
        return allowRandomInput;
    }

    public void setAllowRandomInput(boolean b)  {
        allowRandomInput = b;
    }

    public FormSignature getSignature() {
        // Combines the display string with signature copies of every input, in form order.
        FormSignature sig = new FormSignature();
        setDisplaySignature(sig);

        // get inputs
        Vector<Input> inputs = new Vector<Input>();
        for (Input input : elements) {
            inputs.add(input.getSignatureCopy());
        }
        sig.inputs = inputs;
        return sig;
    }
    
    public String getDisplaySignature() {
        return setDisplaySignature(null);
    }
    
    /**
     * Builds "[name]" from the trimmed name, then "[action]", then the input count, then one
     * bracketed signature per input. For a name " login ", an action "/do" and 2 inputs, it gives
     * "[login][/do]2[..][..]". x is 6, the index of the first ']', and y is 11, the index of the
     * second.
     */
    private String setDisplaySignature(FormSignature formsig) {
        // unique to form
        String n = (name == null) ? "" : name.trim();

        // generate signature
        StringBuffer sig = new StringBuffer("["+n+"]");
        int x = sig.length();

        n = (getAction() == null) ? "" : getAction();
        sig.append("[");
        sig.append(n);
        sig.append("]");
        int y = sig.length();

        sig.append(elements.size());
        for (Input input : elements) {
            sig.append("[");
            sig.append(input.getSignature());
            sig.append("]");
        }
        String ret = sig.toString();

        // finish sig
        if (formsig != null) {
            formsig.sig = ret;
            formsig.x = x - 1;
            formsig.y = y - 1;
        }
        return ret;
    }

    /**
     * Get the form address.
     */
    public String address() {
        // Object.toString gives class name, '@' and the hex hash; the part from '@' on is
        // returned, identifying this instance.
        String text = super.toString();
        int idx = text.indexOf('@');
        if (idx > -1) {
            return text.substring(idx);
        } else {
            return text;
        }
    }

	public void updateIndices() 
	{
		int i = 0;
		// Positions follow the order of elements, starting at 0.
		for (Input input : elements) {
			input.setIndex(i);
			i++;
		}
	}
	
    public String getTarget() {
        return target;
    }
    
    public String getBrowserSignature() {
        return browserSignature;
    }
    
    //----------------------------------------------------------------

    /**
     * Get a copy of the form without the current tests.
     */
    public Form copyWithoutTests() {
        // The copy starts with no tests. The transient fields are copied directly rather than
        // recomputed through update.
        Form form = new Form();
        form.tag = tag;
        form.name = name;
        form.pageEncoding = pageEncoding;
        form.browserSignature = browserSignature;
        form.target = target;
        form.onsubmit = onsubmit;
        form.urlencoded = urlencoded;
        form.acceptCharset = acceptCharset;
        form.action = action;
        form.isPost = isPost;
        form.type = type;
        form.allowRandomInput = allowRandomInput;
        form.flagDontAddTests = flagDontAddTests;
        form.seen = seen;

        int ct = formTests.size();
        for (Input input : elements) {
            try {
                Input copy = (Input)CopyUtil.copy(input);
                copy.setIndex(input.getIndex());
                // Removing the slots from the highest id down means each removal takes the last
                // slot, so no surviving slot shifts; after the loop the copy has no test slots at
                // all.
                for (int i = ct-1; i >= 0; i--) {
                    copy.removeTest(i);
                }
                copy.setForm(form);
                form.elements.add(copy);
            } catch (CopyFailedException e) {
                // A copy failure is rethrown unchecked, carrying the original message.
                throw new UnreachableCodeException(e.getMessage());
            }
        }
        return form;
    }
    
    /**
     * Move the tests from an old form with the same signature.
     */
    public boolean moveTests(Form old, WebItem item) {
        // Tests are moved only when the two forms match. The old form's test list is handed over
        // whole, and the old form keeps an empty list.
        if (!matches(old, item)) {
            return false;
        }

        // move tests
        formTests = old.formTests;          // copy tests by reference
        old.formTests = new Vector<FormTest>();

        // move input values
        boolean failed = false;
        Iterator<Input> it1 = elements.iterator();
        Iterator<Input> it2 = old.elements.iterator();
        // Test data is copied from each old input to the input at the same position; matches has
        // already ensured equal counts.
        while (it1.hasNext() && it2.hasNext()) {
            Input f = it2.next();
            Input to = it1.next();
            if (!to.copyTests(f)) {
                failed = true;
            }
        }

        // Returns true whenever the forms matched, whatever copyTests reported.
        return true;
    }
    
    public static String fixAction(String action) {      
        // Entities are decoded first. Backslashes become slashes only before the first '?', so
        // "a\b.cgi?p=c\d" becomes "a/b.cgi?p=c\d".
        action = HTMLUtil.processCharacterEntities(action);
        int x = action.indexOf('?');
        if (x != -1) {
            String pre = action.substring(0, x);
            String post = action.substring(x);
            return pre.replace('\\', '/')+post;
        } else {
            return action.replace('\\', '/');
        }
    }

    /**
     * JavaScript is required when the onsubmit handler is processed
     * or when the action is a 'javascript:' URL.
     */
    public boolean requiresJavaScript(FormTester test) {
        // The tester's setting matters only when the form has an onsubmit handler. The javascript:
        // check here is case-sensitive, unlike the stripping in getJavaScript.
        if (onsubmit != null && test.getProcessOnSubmit()) {
            return true;
        }
        if (action != null && action.startsWith(JAVASCRIPT_PREFIX)) {
            return true;
        }
        return false;
    }

    public void updateType() {
        if (action != null) {
            if (action.startsWith(MAILTO_PREFIX)) {
                type = MAILTO;
                flagDontAddTests = !supportMailTo;
            } else if (action.startsWith(HTTPS_PREFIX) || 
                       action.startsWith(HTTP_PREFIX))
            {
                try {
                    // try the action as if absolute
                    URL url = new URL(action);
                    
                    WebSite site = null;
                    WebtoolApp app = WebtoolApp.getWebtoolApp();
                    WebProject project = (app == null) ? null : app.getProject(); 
                    // Without a running app or a loaded project no site is found, so every
                    // absolute URL then counts as EXTERNAL.
                    if (project != null) {
                        site = project.lookup(url);
                    }
                    if (site == null) {
                        type = EXTERNAL;
                    } else {    
                        type = ONSITE;
                    }
                } catch (MalformedURLException exception) {
                    // An action with an http prefix that java.net.URL rejects is classed as OTHER.
                    type = OTHER;
                }
            }
        }
    }

    public static MultiValue createActionValue(String action) {
        return createActionValue(action, false);
    }

    public static MultiValue createActionValue(
        String action, boolean selectFixed) 
    {
        // The fixed action value is at index 0 and the default value at index 1. When selectFixed
        // is false, index 0 is selected explicitly; when it is true, no selection is made here.
        MultiValue value = new MultiValue(new FixedActionTestValue(action));
        value.add(new DefaultTestValue());
        if (!selectFixed) {
            value.setSelectedIndex(0);
        }
        return value;
    }

    /**
     * Is user input required for the form?
     */
    public boolean requiresUserInput() 
    {
        Vector<Input> inputs = getElements();
        if (inputs != null) {
            // look for an input that is not hidden (external ID 3)
            for (Input input : inputs) {
                // Returns true at the first input that is not hidden. Forms with only hidden
                // inputs, or none at all, fall back to the static setting.
                if (input.getExternalID() != 3) {
                    return true;
                }
            }
            return showFormWithOnlyHiddenInputs;
        }
        return showFormWithOnlyHiddenInputs;
    }
}
