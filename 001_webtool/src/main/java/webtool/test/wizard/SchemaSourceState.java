/*
 * Drives the "create from XML Schema" wizard step: it owns the CreateFromSchemaOptions that
 * SchemaEntryPanel fills and a single next state, a SchemaElementChoiceState, created in the
 * constructor. Before advancing, preNext validates the schema URL, loads the schema through the
 * SchemaManager and passes its sorted global element declarations to the next state. execute
 * rebuilds the options' list of element QNames when this state is current and always hands the
 * options to the model. The schema is loaded again on each getElements call, so preNext and
 * execute each trigger a load.
 */
package webtool.test.wizard;

import com.ellelia.gui.WizardModelState;
import com.ellelia.net.URLUtil;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.SortableVector;
import com.ellelia.util.Sorter;
import com.ellelia.xml.SchemaManager;
import com.ellelia.xml.SchemaWrapper;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.xml.namespace.QName;

import org.apache.xerces.xs.XSNamedMap;
import org.apache.xerces.xs.XSObject;

import webtool.test.TestConstants;

public class SchemaSourceState extends WizardModelState {

    private static final String ICON_NAME = "XSD"; //display the Xml Schema icon
    private static final String XML_SCHEMA = TestConstants.get("xml.schema");
    private static final String DESCRIPTION = TestConstants.get("from.xml.schema.file");
    private static final String BAD_SCHEMA = TestConstants.get("the.schema.url.provided.bad");
    private static final String ERRORS = TestConstants.get("schema.errors.found");
    private static final String NO_GLOBAL_ELEMENTS = TestConstants.get("no.global.elements");

    private SchemaElementChoiceState nextState;
    private CreateFromSchemaOptions options;
    private TestSuiteWizardModel model;

    /**
     * Leaves model, options and nextState null; only the two-argument constructor sets them up.
     */
    public SchemaSourceState() {}

    public SchemaSourceState(TestSuiteWizardModel model, WizardModelState previousState) {
        super(previousState);
        this.model = model;
        this.options = new CreateFromSchemaOptions();
        this.nextState = new SchemaElementChoiceState(model, this);
        // This state always offers exactly this one next state.
        this.nextStates.add(this.nextState);
        setIconName(ICON_NAME);
    }

    public String getName() {
        return XML_SCHEMA;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    /**
     * Execute this state.  This state should copy the names of the
     * global elements to the options object
     */
    public void execute() {

        super.execute();

        // QNames are rebuilt only while this is the model's current state; clearing first keeps
        // repeated executions from adding the same names twice.
        if (this.equals(this.model.getCurrentState())) {
            this.options.clearQNames();
            // A null result means loading failed and an error was already shown, so the options
            // are left with no QNames.
            Vector allElements = getElements();
            if (allElements != null) {
                for (Iterator it = allElements.iterator(); it.hasNext();) {
                    XSObject obj = (XSObject)it.next();
                    if (obj != null) {
                        // javax.xml.namespace.QName turns a null namespace into the empty
                        // namespace URI, so elements without a target namespace are still
                        // accepted.
                        QName qname = new QName(obj.getNamespace(), obj.getName());
                        this.options.addQName(qname);
                    }
                }
            }
        }

        // Runs whether or not this state is current, so the model always holds this options object
        // after execute.
        this.model.setSourceOptions(this.options);

    }

    /**
     * If the schema path is blank, you cannot go forward to
     * the next state
     */
    public boolean hasNext() {
        String path = this.options.getSchemaPath();
        // Blank means null or empty; SchemaEntryPanel trims the path before storing, so "  " also
        // counts as blank.
        if (path == null || path.length() <= 0) {
            return false;
        }
        return true;
    }

    /**
     * This method will tell if it is OK to advance to the next state
     */
    public boolean preNext() {
       if (super.preNext() == false) {
          return false;
       }

       // The URL check runs before any loading, so a malformed path is rejected without touching
       // the SchemaManager.
       if (URLUtil.validateURL(this.options.getSchemaPath()) == false) {
          AppLogger.showMessage(BAD_SCHEMA, JOptionPane.ERROR_MESSAGE);
          return false;
       }

        Vector v = getElements();
        // An empty list and a null list are told apart: empty means the schema loaded but has no
        // global elements, while null means getElements already reported a load error, so only the
        // empty case shows a message here.
        if (v != null && v.isEmpty()) {
            AppLogger.showMessage(NO_GLOBAL_ELEMENTS, JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // The next state receives the list before the null check, so after a failed load it is
        // given null and preNext returns false.
        this.nextState.setElements(v);
        if (v != null) {
            return true;
        }
        return false;
    }

    /**
     * Get the elements in the schema specified by this state
     */
    private Vector getElements() {
        try {
            // get the SchemaManager
            SchemaManager manager = (SchemaManager)AppFeatureProvider.getAppFeature(SchemaManager.class);

            // get the wrapper.  This will be necessary later
            SchemaWrapper sw = manager.getSchemaWrapperByLocation(this.options.getSchemaPath(), true);
            // The wrapper is stored in the options as soon as it is obtained, even if reading its
            // declarations then fails.
            this.options.setSchemaWrapper(sw);

            // now get the element declarations
            XSNamedMap map = sw.getElementDeclarations();

            // add the elements to the components
            SortableVector v = new SortableVector();
            // Sorts by namespace first, ignoring case, then by name; a null namespace sorts ahead
            // of any non-null one, for example {null,"b"} before {"urn:a","a"}, because the third
            // branch returns -1.
            Sorter sorter = new Sorter() {
                /**
                 * @see com.ellelia.util.Sorter#compare(java.lang.Object, java.lang.Object)
                 */
                public int compare(Object a, Object b) {

                    int comparisionResult = 0;

                    // compare the namespaces first
                    if ((((XSObject)a).getNamespace() != null) &&
                            (((XSObject)b).getNamespace() != null)) {
                        comparisionResult = (((XSObject)a).getNamespace()).compareToIgnoreCase(((XSObject)b).getNamespace());
                    } else if (((XSObject)a).getNamespace() != null) {
                        comparisionResult = 1;
                    } else if (((XSObject)b).getNamespace() != null) {
                        comparisionResult = -1;
                    }

                    if (comparisionResult == 0 ) {
                        comparisionResult = (((XSObject)a).getName()).compareToIgnoreCase(((XSObject)b).getName());
                    }

                    return comparisionResult;
                }
            };

            for (int i = 0; i < map.getLength(); i++) {
                XSObject obj = map.item(i);
                v.insertUnique(sorter, obj);
            }

            return v;
        } catch (Exception e) {
            // Any exception from loading or reading the schema is logged and shown to the user,
            // and the method then returns null.
            AppLogger.logException(e);
            AppLogger.showMessage(ERRORS, JOptionPane.ERROR_MESSAGE);
        }
        return null;
    }

    /**
     * @see com.ellelia.gui.WizardModelState#getNext()
     */
    public WizardModelState getNext() {
        return nextState;
    }

    /**
     * Allow finishing if the path in the field isn't blank
     */
    public boolean canFinish() {
        String path = this.options.getSchemaPath();
        if (path == null || path.length() <= 0) {
            return false;
        }
        return true;
    }

    /**
     * Get the options that have been set so far
     */
    public CreateFromSchemaOptions getOptions() {
        return this.options;
    }

    public void finish() {
        this.model.finish();
    }

    public List<String> getFeatureSet() {
        // A new two-item list is built on each call.
        return Arrays.asList(new String[] { "soa", "virt" });
    }

    public String getHelpContextId() {
        return "soatest_xml_schema_context_id";
    }
}
