/*
 * Builds a Swing panel that lets the user pick how many points to average when reducing a detailed
 * report graph, and keeps that choice in an ExtendedControlsOptions object. The constructor first
 * creates the components in init: the slider, its companion text field, a scale-limit field, an
 * interactive check box and an apply button. It then lays them out in one row. Each slider move is
 * copied into the text field and the options. When the box is ticked, each move also redraws the
 * graph; otherwise the graph is redrawn only when apply is pressed or the box is toggled. Editing
 * the scale limit changes the slider's maximum, ticks and labels.
 */
package webtool.loadtest.sim.view;

import com.ellelia.gui.WholeNumberField;
import com.ellelia.simulator.view.CloseItemListener;
import com.ellelia.simulator.view.SliderBarText;
import com.ellelia.simulator.view.util.UIUtil;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import webtool.app.WebtoolConstants;

public class PointAverageControl extends JPanel {

    private static final String STR_APPLY = 
        WebtoolConstants.get("apply");
    private static final String STR_POINT_AVERAGE =
        WebtoolConstants.get("point.average");
    private static final String STR_SCALE_LIMIT = 
        WebtoolConstants.get("scale.limit");
    private static final String STR_INTERACTIVE = 
        WebtoolConstants.get("interactive");
    protected static final String STR_REDUCE_GRAPH_PTS = 
        WebtoolConstants.get("reduce.graph.points");
    
    /**
     * Receives every slider, limit and interactive change. It must be non-null at construction
     * because init reads it directly; the listeners check for null, so a null set later through
     * setOptions is tolerated.
     */
    protected ExtendedControlsOptions options;
    
    /**
     * May be null, as in main; every listener then skips the graph redraw.
     */
    protected DetailedReportGraphView graphView;
    protected JSlider ptAvgSlider;
    protected SliderBarText valueText;
    protected JCheckBox isInteractive = new JCheckBox();
    protected JButton apply = new JButton(STR_APPLY);
    protected WholeNumberField scaleLimitText;
    protected JLabel pointAvgLabel, scaleLimitLabel, reducePointsLabel;

    /**
     * Visual control for reducing the number of points shown in a graph.
     * 
     * @param graphView         The graph whose points are reduced.
     * @param options           Holds options associated with this control.
     */
    public PointAverageControl(DetailedReportGraphView graphView, ExtendedControlsOptions options) {
        this.graphView = graphView;
        this.options = options;
        // init must run before setLayout because setLayout places the components that init
        // creates. The no-argument setLayout is this class's own method, not Container.setLayout.
        init();
        setLayout();
    }
    
    public ExtendedControlsOptions getOptions() {
        return options;
    }
    
    public void setOptions(ExtendedControlsOptions options) {
        this.options = options;
    }
    
    public int getPointAverage() {
        // Reads the slider directly, so this is the latest position whether or not apply has been
        // pressed.
        return ptAvgSlider.getValue();
    }
    
    /**
     * Picks tick spacing and a label table from the slider's current maximum, so it has to be
     * called again after every maximum change. For example, a maximum of 50 gives major ticks
     * every 10, minor ticks every 2 and labels 0, 10, … 100. A maximum of 300 gives major ticks
     * every 100, minor ticks every 20 and labels 0 to 500.
     */
    protected void setSliderSpacing() {
        int limit = ptAvgSlider.getMaximum();
        
        // Make sure things look decent for the slider bar under the
        // various scale limit settings (below).
        if(limit <= 10) {
            // Make sure that ints only are displayed.
            ptAvgSlider.setMajorTickSpacing(1);
            Hashtable labels = new Hashtable();
            for(int i = 0; i <= 10; i++)
                labels.put(new Integer(i), new JLabel(String.valueOf(i)));
            ptAvgSlider.setLabelTable(labels);
        }
        else if (limit <= 100) {
            ptAvgSlider.setMajorTickSpacing(10);
            ptAvgSlider.setMinorTickSpacing(2);
            Hashtable labels = new Hashtable();
            for(int i = 0; i <= 10; i++)
                labels.put(new Integer(i*10), new JLabel(String.valueOf(i*10)));
            ptAvgSlider.setLabelTable(labels);
        }
        else { // > 100
            ptAvgSlider.setMajorTickSpacing(100);
            ptAvgSlider.setMinorTickSpacing(20);
            Hashtable labels = new Hashtable();
            for(int i = 0; i <= 5; i++)
                labels.put(new Integer(i*100), new JLabel(String.valueOf(i*100)));
            ptAvgSlider.setLabelTable(labels);
        }
    }
    
    protected void init() {
        // Set up slider according to the stored options.
        int scaleLimit = options.averageLimit;
        reducePointsLabel = new JLabel(STR_REDUCE_GRAPH_PTS);
        pointAvgLabel = new JLabel(STR_POINT_AVERAGE);
        scaleLimitLabel = new JLabel(STR_SCALE_LIMIT);

        // The slider runs from 0 to the stored limit and starts at the stored value; main uses
        // limit 10 and value 2.
        ptAvgSlider = new JSlider(0, scaleLimit, options.averageValue);
        setSliderSpacing(); // Based on scale limit.
        ptAvgSlider.setPaintTicks(true);
        ptAvgSlider.setPaintLabels(true);
        
        // valueText is bound to ptAvgSlider and is told of each new position by the change
        // listener registered below.
        valueText = new SliderBarText(ptAvgSlider, 3);
        valueText.setLowerLimit(1);
        scaleLimitText = new WholeNumberField(scaleLimit, 1, 500, null);
        scaleLimitText.addCustomListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                int newLimit = scaleLimitText.getValue();
                // The value is clamped before the maximum shrinks. For example, value 80 with a
                // new limit of 50 becomes 50, and the change listener then pushes 50 to the text
                // field, the options and, in interactive mode, the graph.
                if(ptAvgSlider.getValue() > newLimit)
                    ptAvgSlider.setValue(newLimit);
                ptAvgSlider.setMaximum(newLimit);
                valueText.setUpperLimit(newLimit);
                
                setSliderSpacing(); // Based on scale limit.

                // options can be replaced or set to null through setOptions after construction,
                // hence the check.
                if(options != null)
                    options.setAverageLimit(newLimit);
            }
        });

        ptAvgSlider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent ce) {
                // Runs on every slider change, including programmatic ones such as the clamp in
                // the scale-limit listener.
                valueText.sliderValueChanged(ptAvgSlider.getValue());
                // In non-interactive mode the graph is left alone here and changes only through
                // apply or the check box.
                if(graphView != null && isInteractive.isSelected())
                    graphView.reduceGraphPoints(ptAvgSlider.getValue());
                if(options != null)
                    options.setAverageValue(ptAvgSlider.getValue());
            }
        });
        
        isInteractive.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // Apply is only needed when changes are not pushed live, so it is enabled exactly
                // when the box is unticked.
                apply.setEnabled(!isInteractive.isSelected());
                if(options != null)
                    options.setIsInteractive(isInteractive.isSelected());
                // Toggling the box in either direction redraws once right away with the current
                // slider value.
                if(graphView != null)
                    graphView.reduceGraphPoints(ptAvgSlider.getValue());
            }
        });
        // Restores the stored interactive choice. setSelected fires no action event, so the
        // listener above does not run for this call.
        isInteractive.setSelected(options.getIsInteractive());

        apply.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // Uses the slider position at the moment of the click.
                if(graphView != null)
                    graphView.reduceGraphPoints(ptAvgSlider.getValue());
            }
        });
    }

    /**
     * The title label goes west and the controls go in the centre. gridx is incremented before
     * each add, so the seven controls take columns 1 to 7 of row 0 and column 0 stays empty; each
     * has 2-pixel left and right insets.
     */
    protected void setLayout() {
        setLayout(new BorderLayout());
        JPanel titlePanel = new JPanel();
        JPanel controlsPanel = new JPanel();

        titlePanel.add(reducePointsLabel); 

        GridBagLayout bag = new GridBagLayout();
        controlsPanel.setLayout(bag);
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.insets = new Insets(0, 2, 0, 2);

        c.gridx++;
        bag.setConstraints(pointAvgLabel, c);
        controlsPanel.add(pointAvgLabel);
        c.gridx++;
        bag.setConstraints(valueText, c);
        controlsPanel.add(valueText);
        c.gridx++;
        bag.setConstraints(ptAvgSlider, c);
        controlsPanel.add(ptAvgSlider);

        c.gridx++;
        bag.setConstraints(scaleLimitLabel, c);
        controlsPanel.add(scaleLimitLabel);
        c.gridx++;
        bag.setConstraints(scaleLimitText, c);
        controlsPanel.add(scaleLimitText);
        
        JLabel l = new JLabel(STR_INTERACTIVE);
        c.gridx++;
        bag.setConstraints(l, c);
        controlsPanel.add(l);
        c.gridx++;
        bag.setConstraints(isInteractive, c);
        controlsPanel.add(isInteractive);

        c.gridx++;
        bag.setConstraints(apply, c);
        controlsPanel.add(apply);
        // Repeats the enabled rule from the check box listener, since the initial setSelected in
        // init did not trigger it.
        apply.setEnabled(!isInteractive.isSelected());
        
        add(titlePanel, BorderLayout.WEST);
        add(controlsPanel, BorderLayout.CENTER);
    }

    //This method is for testing Slider only.
    public void showInDialog() {
        // Local frame type that exists only to satisfy CloseItemListener; its onClose does
        // nothing.
        class MyFrame extends JFrame implements CloseItemListener {
            public MyFrame(String s) {
                super(s);
            }
            public void onClose() {}
        }
        MyFrame frame = new MyFrame(getClass().getName());

        final String NL_CONTROL = "Control";
        final String NL_BUTTONS = "Buttons";

        JPanel buttons = new JPanel();

        // Two buttons show the expanded and collapsed more-options icons for visual checking.
        buttons.add(new JButton(PointAverageControl.getMoreOptsIcon(true)));
        buttons.add(new JButton(PointAverageControl.getMoreOptsIcon(false)));
        buttons.setBorder(new TitledBorder(NL_BUTTONS));

        JPanel contents = new JPanel(new BorderLayout());
        // Sets the border on this control itself, so the border stays on the control after the
        // test frame is shown.
        setBorder(new TitledBorder(NL_CONTROL));

        contents.add(buttons, BorderLayout.NORTH);
        contents.add(this, BorderLayout.CENTER);

        frame.getContentPane().add(contents);

        frame.setSize(1000, 500);
        frame.show();

        // Closing the test window ends the whole JVM.
        frame.addWindowListener (
            new WindowAdapter() {
                public void windowClosing(WindowEvent e) { 
                    System.exit(0);
                }
            }
       );
    }

    public static ImageIcon getMoreOptsIcon(boolean expanded) {
        // Delegates to UIUtil; true asks for the expanded form of the icon.
        return UIUtil.getMoreOptionsIcon(expanded);
    }
    
    public static void main(String[] args) {
        try {
            // A failed look-and-feel switch only prints its message, and the default look and feel
            // stays in use.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
        catch (Throwable e) {
            System.out.println(e.getMessage());
        }
        // Limit 10 selects the one-step spacing branch, and the null graph view makes every
        // listener skip the redraw.
        ExtendedControlsOptions options = new ExtendedControlsOptions();
        options.setIsInteractive(true);
        options.setAverageValue(2);
        options.setAverageLimit(10);
        PointAverageControl ctrl = new PointAverageControl(null, options);
        ctrl.showInDialog();
    }
}
