/*
 * Builds a two-row form for a BPEL location and a public WSDL location. Each row has an editable
 * combo box, filled from the parent panel's saved histories, and a Browse button beside it. Every
 * selection or keystroke in either box calls the parent panel's alertListeners, so the wizard can
 * recheck isReady. updateControls enables the WSDL box only when process, partner or WSDL tests
 * are chosen, and updateOptions later writes both current values back into the histories, newest
 * first.
 */
package webtool.test.wizard;

import com.ellelia.app.App;
import com.ellelia.file.FileUtil;
import com.ellelia.swing.StickyFileChooser;
import com.ellelia.swing.SwingUtil;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.gui.WebtoolConsole;
import webtool.mime.MIMEType;

public class BpelMaestroInputsPanel extends JPanel {

    /**
     * Prefixed to the canonical path of a file picked with Browse, making the string placed in the
     * combo box.
     */
    public static final String NL_FILE_3SLASH = "file:///";
    
    private static final String STR_BPEL_URL = WebtoolConstants.get("bpel.uri");
    private static final String STR_PUBLIC_WSDL = WebtoolConstants.get("public.wsdl.url");
    private static final String STR_BROWSE = WebtoolConstants.get("browse");

    private CreateFromBpelPanel parentPanel;
    
    protected JComboBox bpelComboBox;
    protected JComboBox wsdlComboBox;
    
    public BpelMaestroInputsPanel(CreateFromBpelPanel parentPanel) {
        this.bpelComboBox = new JComboBox();
        this.wsdlComboBox = new JComboBox();
        this.parentPanel = parentPanel;
        this.init();
    }
    
    /**
     * A single GridBagConstraints object is reused for every cell; setConstraints stores a copy,
     * so later changes to gridx, gridy or weightx do not move components already added.
     */
    private void init() {
        GridBagLayout bag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        
        this.setLayout(bag);

        c.insets.left = 2;
        c.insets.right = 2;
        c.insets.top = 2;
        c.insets.bottom = 2;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;

        JLabel l;

        c.gridx = 0;
        c.gridy = 0;
        
        l = new JLabel(STR_BPEL_URL);
        
        JButton browseBpel = new JButton(STR_BROWSE);
        browseBpel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                JFileChooser chooser = new StickyFileChooser();
                chooser.setFileFilter(MIMEType.APPLICATION_BPEL.createChooserFileFilter());
                
                if(chooser.showOpenDialog(App.getAppConsole())==JFileChooser.APPROVE_OPTION){
                    File theFile = chooser.getSelectedFile();
                    String bpelFile = NL_FILE_3SLASH + FileUtil.attemptCanonicalPath(theFile);
                    SwingUtil.setComboBoxValue(bpelFile, bpelComboBox);
                }
            }
        });
        
        c.weightx = 0.0;
        bag.setConstraints(l, c);
        this.add(l);
        c.gridx++;
        // Only the combo box column gets horizontal weight, so extra width goes to it while the
        // label and button keep their preferred sizes.
        c.weightx = 1.0;
        bag.setConstraints(this.bpelComboBox, c);
        this.add(this.bpelComboBox);
        this.bpelComboBox.setEditable(true);
        this.bpelComboBox.addActionListener(new ActionListener(){
           @Override
           public void actionPerformed(ActionEvent e) {
               alertListeners();
           } 
        });
        // An editable combo box fires its action only when an edit is committed, so listening for
        // key releases keeps readiness current while the user types.
        this.bpelComboBox.getEditor().getEditorComponent().addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                alertListeners();
            }
         });
           
        // An empty first item leaves the box blank by default instead of preselecting the newest
        // history entry.
        this.bpelComboBox.addItem("");
        BpelMaestroWizardInputs bpelMaestroInputs = this.parentPanel.getBpelWizardInputs().getBpelMaestroWizardInputs();
        for(Iterator i = bpelMaestroInputs.getBpelUrls().getValues(); i.hasNext();) {
            this.bpelComboBox.addItem(i.next());
        }
        
        c.gridx++;
        c.weightx = 0.0;
        bag.setConstraints(browseBpel, c);
        this.add(browseBpel);
        
        // Moves to the second row and back to the first column for the WSDL label, box and button.
        c.gridy++;
        c.gridx = 0;

        l = new JLabel(STR_PUBLIC_WSDL);
        
        JButton browseWsdl = new JButton(STR_BROWSE);
        browseWsdl.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                JFileChooser chooser = new StickyFileChooser();
                chooser.setFileFilter(MIMEType.APPLICATION_WSDL.createChooserFileFilter());
                
                if(chooser.showOpenDialog(App.getAppConsole())==JFileChooser.APPROVE_OPTION){
                    File theFile = chooser.getSelectedFile();
                    String wsdlFile = NL_FILE_3SLASH + FileUtil.attemptCanonicalPath(theFile);
                    SwingUtil.setComboBoxValue(wsdlFile, wsdlComboBox);
                }
            }
        });
        
        c.weightx = 0.0;
        bag.setConstraints(l, c);
        this.add(l);
        c.gridx++;
        c.weightx = 1.0;
        bag.setConstraints(this.wsdlComboBox, c);
        this.add(this.wsdlComboBox);
        this.wsdlComboBox.setEditable(true);
        this.wsdlComboBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                alertListeners();
            }
        });
        this.wsdlComboBox.getEditor().getEditorComponent().addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                alertListeners();
            }
         });
        
        WebtoolConsole console = WebtoolApp.getWebtoolApp().getWebtoolConsole();
        String location = "";
        // With no console the first WSDL item is empty, and a null toolbar location is likewise
        // turned into an empty string.
        if(console != null) {
            location = console.getLocationFromToolBar();
            if(location == null) location = "";
        }
        this.wsdlComboBox.addItem(location);
        
        for(Iterator i = bpelMaestroInputs.getWsdlUrls().getValues(); i.hasNext();) {
            this.wsdlComboBox.addItem(i.next());
        }

        c.gridx++;
        c.weightx = 0.0;
        bag.setConstraints(browseWsdl, c);
        this.add(browseWsdl);
    }
    
    private void alertListeners() {
        this.parentPanel.alertListeners();
    }
    
    /**
     * WSDL input is needed when any of process, partner or WSDL tests is selected; otherwise
     * isReady depends on the BPEL-tests option.
     */
    protected boolean isWsdlInputRequired() {
        if(!this.parentPanel.getCreateProcessTests()
           && !this.parentPanel.getCreatePartnerTests()
           && !this.parentPanel.getCreateWsdlTests()) return false;
        
        return true;
    }
    
    public void updateControls() {
        if(this.isWsdlInputRequired()) {
            this.wsdlComboBox.setEnabled(true);
        }
        else {
            this.wsdlComboBox.setEnabled(false);
        }
        // Readiness can change with the WSDL requirement, so the parent is told after every
        // update.
        alertListeners();
    }
    
    /**
     * Reads the selected items, not the editor text; because addValue skips empty strings, a blank
     * box sets an empty current value without touching the history.
     */
    public void updateOptions() {
        BpelMaestroWizardInputs bpelMaestroInputs = this.parentPanel.getBpelWizardInputs().getBpelMaestroWizardInputs();
        String bpelValue = this.bpelComboBox.getSelectedItem().toString();
        String wsdlValue = this.wsdlComboBox.getSelectedItem().toString();
        bpelMaestroInputs.getBpelUrls().setCurrentValue(bpelValue);
        bpelMaestroInputs.getBpelUrls().addValue(bpelValue);
        bpelMaestroInputs.getWsdlUrls().setCurrentValue(wsdlValue);
        bpelMaestroInputs.getWsdlUrls().addValue(wsdlValue);
    }
    
    public boolean isReady() {
        // Reads the editor text, so values typed but not yet committed count.
        Object bpelEditor = this.bpelComboBox.getEditor().getItem();
        Object wsdlEditor = this.wsdlComboBox.getEditor().getItem();
        boolean ready = false;
        // With WSDL required, both boxes need non-blank text. Otherwise only the BPEL box does,
        // and BPEL tests must also be selected. For example, with only BPEL tests chosen and a
        // BPEL URL typed, the result is true even when the WSDL box is empty.
        if(this.isWsdlInputRequired()) {
            ready = ((bpelEditor != null) && (bpelEditor.toString().trim().length() > 0)
                    && (wsdlEditor != null) && (wsdlEditor.toString().trim().length() > 0));
        }
        else {
            ready = ((bpelEditor != null) && (bpelEditor.toString().trim().length() > 0)
                    && this.parentPanel.getCreateBpelTests());
        }
        
        return ready;
    }
}
