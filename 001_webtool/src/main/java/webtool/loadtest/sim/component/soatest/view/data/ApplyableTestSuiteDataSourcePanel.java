/*
 * Lets the user edit a test suite's data source row-usage options: whether the load test stops
 * automatically, whether it stops early or late, and whether rows are reported. Values are read
 * from the suite's load-test options into the controls by reset() and written back by apply().
 * lock() and unlock() control which controls are enabled. When the suite's top-level tree has no
 * data sources, a notice is shown and the controls are locked.
 */
package webtool.loadtest.sim.component.soatest.view.data;

import com.ellelia.app.Lockable;
import com.ellelia.gui.Applyable;
import com.ellelia.simulator.view.ResourceBundleManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

import webtool.loadtest.sim.component.soatest.TestSuiteLoadTestOptions;
import webtool.test.TestSuite;

public class ApplyableTestSuiteDataSourcePanel extends JPanel implements Applyable, Lockable {

    private JCheckBox stopBox;
    private JCheckBox reportBox;
    private JRadioButton lateStopRadio;
    private JRadioButton earlyStopRadio;
    
    /**
     * Fetched once in the constructor and shared by reset() and apply(), so both read and write
     * the same options object.
     */
    private TestSuiteLoadTestOptions suiteOptions;
    
    public ApplyableTestSuiteDataSourcePanel(TestSuite suite) {
        suiteOptions = suite.getLoadTestOptions();
        
        init( suite );
    }
    
    
    private void init(TestSuite suite) {
        setLayout( new GridBagLayout() );
        GridBagConstraints c = new GridBagConstraints();    

        c.anchor = GridBagConstraints.NORTHWEST;

        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        
        JComponent contents = createContents();
        // The check covers the whole tree under the top suite, so a subsuite with no sources of
        // its own still gets enabled controls if any other suite in that tree has one.
        boolean hasDataSources = dataSourcesExist( suite );
        if( !hasDataSources ) {
            JLabel noDSLabel = new JLabel( ResourceBundleManager.getString( "no.data.sources.available" ) );
            // The insets apply only to the notice label and are reset to zero so the contents
            // panel is added without padding.
            c.insets = new Insets( 4, 4, 4, 4 );
            add( noDSLabel, c );
            c.insets = new Insets( 0, 0, 0, 0 );
        }
        add( contents, c );
        
        reset();
        // reset() unlocks the controls, so lock them afterwards when there is nothing to configure
        if( !hasDataSources ) {
            lock();
        }
    }
    
    
    private JComponent createContents() {
        JComponent contents = new JPanel( new GridBagLayout() );
        
        contents.setBorder( new TitledBorder( ResourceBundleManager.getString( "row.usage" ) ) );
        
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.weightx = 1;
        c.anchor = GridBagConstraints.NORTHWEST;
        
        stopBox = new JCheckBox( ResourceBundleManager.getString( "stop.load.test.after" ) ); 
        // Ticking or clearing auto-stop enables or disables the two stop-mode radios at once.
        stopBox.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                enableOptions( stopBox.isSelected() );                
            }
        });
        contents.add( stopBox, c );
        
        earlyStopRadio = new JRadioButton( ResourceBundleManager.getString( "stop.when.first.machine" ) );
        // A left inset of 32 indents both radios under the checkbox. Since gridx is fixed at 0 and
        // gridy keeps its default, each add goes on a new row.
        c.insets.left = 32;
        contents.add( earlyStopRadio, c );
        
        lateStopRadio = new JRadioButton( ResourceBundleManager.getString( "stop.when.all.machines" ) );
        contents.add( lateStopRadio, c );
        // The group makes the early and late choices mutually exclusive.
        ButtonGroup group = new ButtonGroup();
        group.add( lateStopRadio );
        group.add( earlyStopRadio );
        
        reportBox  = new JCheckBox( ResourceBundleManager.getString( "report.rows" ) );
        // The indent is removed for the report checkbox, and a top inset of 4 separates it from
        // the radios.
        c.insets.left = 0;
        c.insets.top = 4;
        contents.add( reportBox, c );
        
        return contents;
    }
    
    
    /**
     * Whether or not data sources exist in the passed in test suite or any of its subsuites.
     *
     * @param suite test suite within which to search
     * @return true if data sources exist
     */
    private boolean dataSourcesExist(TestSuite suite) {
        TestSuite topSuite = suite.getTopTestSuite();
        
        // Returns true when the top suite's combined source list is non-empty; an empty list gives
        // false.
        if( topSuite.getAllDataSources().size() > 0 ) {
            return true;
        }
        return false;
    }
    
    
    /**
     * Configures the GUI elements with the test suite's configuration properties.
     */
    private void reset() {
        stopBox.setSelected( suiteOptions.getUseDataSourceAutoStop() );
        reportBox.setSelected(suiteOptions.getReportRows());
        lateStopRadio.setSelected( suiteOptions.getUseDataSourceLateStop() );
        // Early stop is stored only as the negation of late stop, so exactly one radio ends up
        // selected.
        earlyStopRadio.setSelected( !suiteOptions.getUseDataSourceLateStop() );
        
        // Unlocking after the values are loaded makes the radios' enabled state follow the loaded
        // auto-stop value.
        unlock();
    }
    
    
    /**
     * Enables or disables early stop radio control related components. Applies to Data Source Panel ONLY.
     */
    private void enableOptions(boolean enable) {
        lateStopRadio.setEnabled( enable );
        earlyStopRadio.setEnabled( enable );
    }
    
    
    /**
     * Applies values for the configuration properties as selected in the GUI elements.
     */
    public void apply() {
        suiteOptions.setUseDataSourceAutoStop( stopBox.isSelected() );
        // Only the late-stop flag is written; early stop is implied when it is false.
        suiteOptions.setUseDataSourceLateStop( lateStopRadio.isSelected() );
        suiteOptions.setReportRows(reportBox.isSelected());
    }


    public void lock() {
        stopBox.setEnabled( false );
        reportBox.setEnabled(false);
        // Locking disables all four controls, whatever the checkbox state.
        enableOptions( false );
    }


    public void unlock() {
        stopBox.setEnabled( true );
        reportBox.setEnabled(true);
        // The radios are enabled only when auto-stop is ticked. For example, with auto-stop off,
        // unlock() enables both checkboxes but leaves the radios disabled.
        enableOptions( stopBox.isSelected() );
    }

}
