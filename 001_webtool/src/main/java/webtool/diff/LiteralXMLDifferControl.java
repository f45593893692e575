/*
 * Editing panel for a LiteralXMLDiffer: an XML text editor for the inline control, plus, when
 * ENABLE_EXAMXML is set, a radio choice between the built-in and the external algorithm and two
 * file controls for the external tool's executable and options. The constructor creates, lays out
 * and then initializes the components, in that order. initComponents copies the differ's flag and
 * current control text into the widgets, and apply writes the edits back. With ENABLE_EXAMXML
 * false the extra widgets stay null and every method skips them.
 */
package webtool.diff;

import com.ellelia.data.ControlKey;
import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.preferences.BeautifyPreferenceProvider;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.border.BevelBorder;

import webtool.app.WebtoolConstants;
import webtool.diff.examxml.ExamXMLOptionsFileControl;
import webtool.diff.examxml.MDCXMLFileControl;
import webtool.editor.EditorComponent;
import webtool.mime.MIMEType;

public class LiteralXMLDifferControl extends XMLDifferControl
{
   /**
    * Read only when components are created, so a change affects only panels built afterwards.
    */
   public static boolean ENABLE_EXAMXML   = true;

   private EditorComponent        textControl;
   private LiteralXMLDiffer        differ;

   private JRadioButton            vmToolsButton;
   private JRadioButton            examXMLButton;

   private MDCXMLFileControl      examXMLExec;
   private ExamXMLOptionsFileControl examXMLOptions;

   private static final String NL_EXAMXML_SITE = "http://www.a7soft.com/";
   private static final String NL_EXAMXML_MDCXML = "ExamXML MDCXML (A7Soft)";

   public LiteralXMLDifferControl(DiffToolControl diffToolControl, LiteralXMLDiffer differ)
   {
      super(diffToolControl, differ, true);
      this.differ = differ;
      createComponents();
      layoutComponents();
      initComponents();
   }

   protected void createComponents()
   {
      super.createComponents();
      textControl = new EditorComponent("", MIMEType.TEXT_XML);
      // The inherited directControl field is pointed at this editor so that base-class code works
      // with it.
      directControl = textControl;

      if (ENABLE_EXAMXML) {
          vmToolsButton = new JRadioButton(WebtoolConstants.get("vmtools.algorithm"));
          examXMLButton = new JRadioButton(NL_EXAMXML_MDCXML);
          examXMLButton.setToolTipText(NL_EXAMXML_SITE);
          
          AlgorithmItemListener l = new AlgorithmItemListener();
          vmToolsButton.addItemListener(l);
          examXMLButton.addItemListener(l);
          
          // The button group makes the two algorithm choices mutually exclusive.
          ButtonGroup g = new ButtonGroup();
          g.add(vmToolsButton);
          g.add(examXMLButton);
          
          examXMLExec = new MDCXMLFileControl(differ);
          examXMLOptions = new ExamXMLOptionsFileControl(differ);
      }
   }

   protected void layoutComponents()
   {
      super.layoutComponents();

      // Starts from the constraints the layout returns for directPanel, then makes the editor's
      // scroll pane fill all the remaining space.
      GridBagLayout layout = (GridBagLayout)directPanel.getLayout();
      GridBagConstraints c = layout.getConstraints(directPanel);

      c.weightx = 1;
      c.weighty = 1;
      c.gridwidth = GridBagConstraints.REMAINDER;
      c.gridheight = GridBagConstraints.REMAINDER;
      c.fill = GridBagConstraints.BOTH;

      JScrollPane scroll = textControl.getScrollPane();
      scroll.setBorder(new BevelBorder( BevelBorder.LOWERED ));
      scroll.setPreferredSize(new Dimension(200, 200));

      layout.setConstraints(scroll, c);
      directPanel.add(scroll);
   }
   
   public void initComponents()
   {
      super.initComponents();
      if (vmToolsButton != null) {
          // The two buttons are set opposite each other from the differ's flag.
          vmToolsButton.setSelected(!differ.getUseExamXML());
      }
      if (examXMLButton != null) {
          examXMLButton.setSelected(differ.getUseExamXML());
      }
      mControlChanged();
   }

   protected void initControlToExpected()
   {
      super.initControlToExpected();

      String content = null;
      SoapDiffInterface soap = (SoapDiffInterface)AppFeatureProvider.getAppFeature
         (SoapDiffInterface.class);
      if( soap == null )
      {
         String NL_CANNOT_FIND =
            "Cannot find SoapInterface object.";
         AppLogger.firewall("Cannot find SoapInterface object.");
      }
      else
      {
         // The expected response goes through updateControl, which also refreshes the editor via
         // mControlChanged.
         updateControl
            (soap.getExpectedSoapResponse
             ( diffToolControl.getDiffTool() ) );
      }
      if( content != null )
      {
         textControl.setText(content);
      }
   }

   void updateControl(Object obj)
   {
      super.updateControl(obj);
      mControlChanged();
   }

   protected void mControlChanged()
   {
      // Reloads the editor from the differ's current control text, showing null as empty; the
      // beautify preference then decides from the text length whether to reformat it.
      String content =
         differ.getTextControlContent(ControlKey.CURRENT_CONTROL_KEY);
      if ( content == null )
        content = "";
      textControl.setText(content);

      BeautifyPreferenceProvider beautifyPrefs =
         AppPreferenceProvider.getBeautifyPreferenceProvider();
      String text = textControl.getText();
      if( text != null )
      {
         int messageSize = text.length();
         if( beautifyPrefs.shouldBeautifyDiff(messageSize) )
         {
            textControl.beautify();
         }
      }
   }

   public void apply()
   {
      super.apply();
      // The text is written back only when the control source is not a file.
      if(!differ.getControlSource().isFile())
      {
         differ.updateControl( ControlKey.CURRENT_CONTROL_KEY,
                               textControl.getText() );
      }
      if (examXMLButton != null) {
          differ.setUseExamXML(examXMLButton.isSelected());
      }
      if( examXMLExec != null )
      {
         examXMLExec.apply();
      }
      if( examXMLOptions != null )
      {
         examXMLOptions.apply();
      }
   }
   
   protected void addExtraOptions(JPanel keyPanel,
                                  GridBagLayout gbl,
                                  GridBagConstraints c)
   {
      if (vmToolsButton != null && examXMLButton != null) {
          // The two radio buttons share one row, with the second ending it, and the file controls
          // follow on their own rows. The HORIZONTAL fill set for the first file control also
          // applies to the second, because c is shared.
          c.gridwidth = 1;
          gbl.setConstraints(vmToolsButton, c);
          keyPanel.add(vmToolsButton);
          c.gridwidth = GridBagConstraints.REMAINDER;
          gbl.setConstraints(examXMLButton, c);
          keyPanel.add(examXMLButton);
      }

      if( examXMLExec != null )
      {
          c.fill = GridBagConstraints.HORIZONTAL;
          gbl.setConstraints( examXMLExec, c );
          keyPanel.add( examXMLExec );
      }
      if( examXMLOptions != null )
      {
          gbl.setConstraints( examXMLOptions, c );
          keyPanel.add( examXMLOptions );
      }
   }
   
   public void setEnabled(boolean enabled)
   {
      super.setEnabled(enabled);

      // The output-XML box is usable only with the built-in algorithm, and the two file controls
      // only with the external one.
      boolean usingVmTools = isUsingVmTools();
      outputXMLBox.setEnabled(enabled && usingVmTools);
      
      if (examXMLButton != null) {
          examXMLButton.setEnabled(enabled);
      }
      if (vmToolsButton != null) {
          vmToolsButton.setEnabled(enabled);
      }
      if( examXMLExec != null )
      {
          examXMLExec.setEnabled(enabled && !usingVmTools);
      }
      if( examXMLOptions != null )
      {
          examXMLOptions.setEnabled(enabled && !usingVmTools);
      }
   }

   protected boolean isUsingVmTools()
   {
      // With no radio buttons, the built-in algorithm is assumed.
      return (vmToolsButton == null || vmToolsButton.isSelected());
   }

   private class AlgorithmItemListener implements ItemListener {
       public void itemStateChanged(ItemEvent e) {
           // Any selection change re-runs setEnabled(true), so the file controls and the output
           // box switch with the chosen algorithm.
           setEnabled(true);
       }
       
   }

}
