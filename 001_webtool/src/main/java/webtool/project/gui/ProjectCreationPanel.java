package webtool.project.gui;

import com.ellelia.app.Lockable;
import com.ellelia.gui.Applyable;
import com.ellelia.gui.ReadyIndicatingWizard;
import com.ellelia.gui.wizard.ReadyProvidingContainer;
import com.ellelia.gui.wizard.SwingWizardContainer;
import com.ellelia.preferences.AppPreferenceProvider;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.event.DocumentListener;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.gui.welcome.DocumentChangeListener;
import webtool.project.WebProject;
import webtool.site.WebSite;
import webtool.site.gui.WebSitePanel;

/**
 * Wraps a WebSitePanel for the wizard. Readiness, locking, focus and listeners all go to that
 * panel; only the project tab and the loading depth are handled here.
 */
public class ProjectCreationPanel extends JPanel implements Applyable, Lockable, SwingWizardContainer, ReadyProvidingContainer {

    private static final String STR_PROJECT = WebtoolConstants.get("project");
    private ReadyIndicatingWizard wizard;
    private WebSitePanel panel;
    private WebSite site;
    private BasicProperties projectTab = null;

    /**
     * Creates the panel to create project options.
     */
    public ProjectCreationPanel(ReadyIndicatingWizard _wizard, WebSite site, boolean add) {
        this(_wizard, site, null, add);
    }

    public ProjectCreationPanel(ReadyIndicatingWizard _wizard, WebSite site, JDialog container, boolean add) {
        super(new BorderLayout());
        this.wizard = _wizard;
        this.site = site;
        if (container != null) {
            this.panel = new WebSitePanel(container, WebtoolApp.getWebtoolApp(), site, true);
        } else {
            this.panel = new WebSitePanel(wizard.getWizard(), WebtoolApp.getWebtoolApp(), site, true);
        }
        // When not adding, a project properties tab goes in at index 0. The first site tab moves
        // to index 1, which is then selected, so the site tabs stay in front.
        if (!add) {
            projectTab = new BasicProperties(site.getProject(), false);
            panel.insertTab(STR_PROJECT, null, projectTab, null, 0);
            panel.setSelectedIndex(1);
        }
        add("Center", panel);
    }

    public boolean isReady() {
        return panel.isReady();
    }

    public void addReadyListeners(DocumentListener listener) {
        panel.addReadyListeners(listener);
    }

    public void lock() {
        panel.lock();
    }

    public void unlock() {
        panel.unlock();
    }

    public void apply() {
        doApply(true);
    }

    public boolean doApply(boolean force) {
        // If the site panel refuses and force is false, nothing else is applied and false is
        // returned. With force true, the project tab and the depth are applied even if the site
        // panel refuses.
        if (!panel.doApply(force) && !force) {
            return false;
        }
        if (projectTab != null) {
            projectTab.apply();
        }

        // Saves the scanning depth as the loading depth in the shared preferences, so it outlasts
        // this panel.
        AppPreferenceProvider.getMiscPreferenceProvider().setLoadingDepth(getDepth());
        return true;
    }

    public boolean isQuick() {
        // A depth of 0 counts as a quick project.
        if (getDepth() == 0) {
            return true;
        }
        return false;
    }

    public boolean isSiteReady() {
        return panel.isReady();
    }

    /**
     * Returns a reference to the parent wizard.
     * @return a reference to the parent wizard.
     */
    public ReadyIndicatingWizard getWizard() {
        return wizard;
    }

    /**
     * Returns a reference to the Project that is being defined
     * in this panel.
     * @return a reference to the Project that is being defined
     * in this panel.
     */
    public WebProject getProject() {
        return site.getProject();
    }

    /**
     * Returns a reference to the Web Site that is being defined
     * in this panel.
     * @return a reference to the Web Site that is being defined
     * in this panel.
     */
    public WebSite getSite() {
        return site;
    }

    /**
     * Returns the file that should be loaded
     * @return the file chosen or the empty string if no file
     * was chosen to load
     */
    public String getFile() {
        // The project tab exists only when the panel was built with add false; otherwise no file
        // was chosen.
        if (projectTab == null) {
            return "";
        }
        return projectTab.getFile();
    }

    public void grabFocus() {
        panel.grabFocus();
    }

    public int getDepth() {
        return panel.getSourceTab().getScanningOptionsControl().getDepth();
    }

    public void setDepth(int depth) {
        panel.getSourceTab().getScanningOptionsControl().setDepth(depth);
    }

    public WebSitePanel getWebSitePanel() {
        return panel;
    }

    public void addDocumentChangeListener(DocumentChangeListener listener) {
        panel.addDocumentChangeListener(listener);
    }

    // Begin SwingWizardContainer methods
    public Component getComponent() {
        return this;
    }
    // End SwingWizardContainer methods
}
