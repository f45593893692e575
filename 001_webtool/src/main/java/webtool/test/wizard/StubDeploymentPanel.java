/*
 * Shows a wizard page where the user edits a stub's deployment name and path, along with a
 * read-only endpoint field and a message that warns when that name or path is already deployed.
 * Building the panel fetches the deployed stubs' names and paths once from the server provider and
 * pre-fills both fields with values made unique against those lists. Each key release in either
 * field may collapse its text on a space, updates the endpoint (path field only), notifies
 * listeners and recomputes the warning. apply() copies the two fields back into the shared model
 * state, which is also registered as a change listener.
 */
package webtool.test.wizard;

import com.ellelia.gui.WizardPanel;
import com.ellelia.stub.deployment.StubConfiguration;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UniqueNameProvider;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import webtool.app.WebtoolApp;
import webtool.test.StubDeploymentUtil;
import webtool.test.TestConstants;
import webtool.test.TomcatServerProvider;

/**
 * Panel allowing the user to enter the name under which the stub will be
 * deployed and the stub's path within that deployment.
 */
public class StubDeploymentPanel extends WizardPanel {
    private static final String STR_ENDPOINT = TestConstants.get("endpoint");
    private static final String STR_STUB_NAME = TestConstants.get("stub.name");
    private static final String STR_PATH = TestConstants.get("path");
    private static final String STR_INPUT_A_VALUE_FOR_PATH = TestConstants
        .get("input.a.value.for.path");
    private static final String STR_INFORMATIONAL_MESSAGE = TestConstants
        .get("informational.message");
    private static final String STR_STUB_DEPLOYMENT_PROPERTIES = TestConstants
        .get("stub.deployment.properties");

    /**
     * Single-space text meaning "no warning"; updatePathExistsPanel compares the message against
     * it with equals to decide whether to clear the icon, so any other message gets the error
     * icon.
     */
    private static final String NL_WHITE_SPACE_PLACE_HOLDER = " ";

    // constants
    private static final String NL_FATAL_ERROR_ICON = "fatalError"; //$NON-NLS-1$

    // class fields
    private static TomcatServerProvider tomcatServerProvider;

    // instance fields
    private StubDeploymentWizardModelState modelState;
    private JTextField nameField;
    private JTextField pathField;
    private JTextField endpointField;
    private JLabel pathExistsLabel;
    private JPanel pathExistsPanel;
    /**
     * Names of the already deployed stubs, filled by initStubNamesAndPaths; stubPaths holds their
     * paths in the same order. Both are snapshots and are not refreshed while the user types.
     */
    private Vector stubNames;
    private Vector stubPaths;

    /**
     * init must run before updatePathExistsPanel, which reads the text fields and the deployed
     * lists; the model state is registered before the first alertListeners call.
     */
    public StubDeploymentPanel(StubDeploymentWizardModelState state) {
        super(new GridBagLayout());
        modelState = state;
        init();
        updatePathExistsPanel();
        addChangeListener(modelState);
        alertListeners();
    }

    private void init() {
        GridBagLayout bag = (GridBagLayout) getLayout();
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets.left = 2;
        c.insets.right = 2;
        c.insets.top = 2;
        c.insets.bottom = 2;

        JPanel panel = new JPanel(bag);
        panel.setBorder(new TitledBorder(STR_STUB_DEPLOYMENT_PROPERTIES));

        JLabel label = new JLabel(STR_STUB_NAME);
        c.weightx = 0.0;
        c.gridwidth = 1;
        bag.setConstraints(label, c);
        panel.add(label);
        // Loads the deployed lists before the initial values are computed, because getUniqueName
        // checks the suggestions against stubNames and stubPaths.
        initStubNamesAndPaths();

        String initialStubName = modelState.getStubName();
        // The suggested name is made unique against deployed names only; the path below is checked
        // only against deployed paths.
        initialStubName = UniqueNameProvider.getUniqueName(initialStubName, stubNames, "");
        nameField = new JTextField(initialStubName);
        c.weightx = 1.0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        bag.setConstraints(nameField, c);
        panel.add(nameField);

        label = new JLabel(STR_PATH);
        c.weightx = 0.0;
        c.gridwidth = 1;
        bag.setConstraints(label, c);
        panel.add(label);

        String initialPath = modelState.getPath();
        initialPath = UniqueNameProvider.getUniqueName(initialPath, stubPaths, "");
        pathField = new JTextField(initialPath);
        c.weightx = 1.0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        bag.setConstraints(pathField, c);
        panel.add(pathField);

        label = new JLabel(STR_ENDPOINT);
        c.weightx = 0.0;
        c.gridwidth = 1;
        bag.setConstraints(label, c);
        panel.add(label);

        // The endpoint is the base endpoint followed by the path text. It is read-only and kept in
        // step by the path field's key listener.
        endpointField = new JTextField(StubDeploymentUtil.getEndpoint() + initialPath);
        endpointField.setEditable(false);
        c.weightx = 1.0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        bag.setConstraints(endpointField, c);
        panel.add(endpointField);

        // Reuses the constraints left by the last field (full row width, weight 1.0), so the form
        // panel spans its row.
        bag.setConstraints(panel, c);
        add(panel);

        pathExistsPanel = new JPanel(bag);
        pathExistsPanel.setBorder(new TitledBorder(STR_INFORMATIONAL_MESSAGE));
        pathExistsLabel = new JLabel();
        bag.setConstraints(pathExistsLabel, c);
        pathExistsPanel.add(pathExistsLabel);

        bag.setConstraints(pathExistsPanel, c);
        add(pathExistsPanel);

        nameField.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                // Only a released space key triggers StringUtil.smush; afterwards the caret is put
                // at the end of the new text.
                if (e.getKeyCode() == KeyEvent.VK_SPACE) {
                    String name = nameField.getText();
                    name = StringUtil.smush(nameField.getText());
                    nameField.setText(name);
                    nameField.setCaretPosition(name.length());
                }

                // Runs on every key release, not just on spaces, so listeners and the warning
                // message follow each edit.
                alertListeners();
            }
        });

        pathField.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                String path = pathField.getText();
                if (e.getKeyCode() == KeyEvent.VK_SPACE) {
                    path = StringUtil.smush(pathField.getText());
                    pathField.setText(path);
                    pathField.setCaretPosition(path.length());
                }

                // Uses the text read before smushing unless the key was space, in which case the
                // smushed text is used.
                endpointField.setText(StubDeploymentUtil.getEndpoint() + path);

                alertListeners();
            }
        });
    }

    /**
     * Notifies the wizard's listeners and then recomputes the warning. The key listeners and the
     * constructor rely on both steps happening together.
     */
    public void alertListeners() {
        super.alertListeners(true);
        updatePathExistsPanel();
    }

    /**
     * Copies the field texts into the model state, whose canFinish checks the stored name and path
     * against the server.
     */
    public void apply() {
        modelState.setStubName(nameField.getText());
        modelState.setPath(pathField.getText());
    }

    /**
     * The provider is cached in a static field shared by every panel. A null lookup is not cached,
     * so it is tried again on the next call.
     */
    private TomcatServerProvider getTomcatServerProvider() {
        if (tomcatServerProvider == null) {
            tomcatServerProvider = (TomcatServerProvider) AppFeatureProvider
                .getAppFeature(TomcatServerProvider.class);
        }
        return tomcatServerProvider;
    }

    private void updatePathExistsPanel() {
        // Starts as the placeholder, so when both fields are filled and neither value is deployed,
        // the label shows a blank and no icon.
        String msg = NL_WHITE_SPACE_PLACE_HOLDER;
        String name = nameField.getText();
        String path = pathField.getText();
        if (StringUtil.hasContent(name) && StringUtil.hasContent(path)) {

            // initialize the names and paths of deployed stubs if they're not
            // already available
            if (stubNames == null || stubPaths == null) {
                initStubNamesAndPaths();
            }

            // build up a message based on whether the name, path, or both
            // already exist
            boolean nameAlreadyDeployed = stubNames.contains(name);
            boolean pathAlreadyDeployed = stubPaths.contains(path);
            // The name and path checks are independent. For example, if stub "a" is deployed at
            // "/x" and the user enters "a" with "/x2", only the name is reported. A name from one
            // deployed stub and a path from another still give the combined message.
            if (nameAlreadyDeployed && pathAlreadyDeployed) {
                msg = TestConstants.get("name.path.already.exist.compound", name, path);
            } else if (nameAlreadyDeployed) {
                msg = TestConstants.get("name.already.exist.compound", name);
            } else if (pathAlreadyDeployed) {
                msg = TestConstants.get("path.already.exist.compound", path);
            }
        } else {
            // An empty name or path gets this prompt. It also gets the error icon, because it
            // differs from the placeholder.
            msg = STR_INPUT_A_VALUE_FOR_PATH;
        }

        pathExistsLabel.setText(msg);
        if (NL_WHITE_SPACE_PLACE_HOLDER.equals(msg)) {
            pathExistsLabel.setIcon(null);
        } else {
            pathExistsLabel.setIcon(WebtoolApp.getApp().getIcon(NL_FATAL_ERROR_ICON));
        }
    }

    /**
     * Replaces both lists with new ones. With no server provider they stay empty, so every name
     * and path counts as free; otherwise each stub adds its name and path at the same index.
     */
    private void initStubNamesAndPaths() {
        stubNames = new Vector();
        stubPaths = new Vector();
        TomcatServerProvider provider = getTomcatServerProvider();
        if (provider != null) {
            Iterator it = provider.getAllDeployedStubs();
            while (it.hasNext()) {
                StubConfiguration config = (StubConfiguration) it.next();
                stubNames.add(config.getName());
                stubPaths.add(config.getPath());
            }
        }
    }
}
