package webtool.test;

import com.ellelia.app.App;
import com.ellelia.gui.WizardDialog;
import com.ellelia.gui.WizardModel;
import com.ellelia.gui.wizard.CompositeWizardContainerFactory;
import com.ellelia.util.AppFeatureProvider;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import webtool.app.WebtoolApp;
import webtool.test.wizard.BPELStubCreationWizardModel;
import webtool.test.wizard.JavaStubWizardModel;
import webtool.test.wizard.StubCreationWizardModel;
import webtool.test.wizard.SwingStubCreationWizardContainerFactory;

/**
 * 
 * Utility for encapsulating GUI aspects of stub creation.
 * 
 */
public class SwingStubCreationUtil  {
	
	/**
	 * 
	 * Obtains the Menu that contains the various stub creation options
	 * 		
	 * @param testSuite
	 * @return JMenuItem
	 */
	public static JMenuItem getCreateStubsMenu (TestSuite testSuite) {
		
		// May stay null when other stub types are allowed but none of their items is available;
		// callers must handle a null result.
		JMenuItem stubMenu = null;
		
		/*
		 * If we want to allow the other stub deployment options, we can create a menu.
		 * 
		 * If we only allow SOAtest stub deployment, we don't need a menu- just the single menu item that will launch the wizard
		 */
		if (StubCreationUtil.allowOtherStubTypes) {
			JMenuItem soatestStubs = getCreateSOAtestStubsItem (testSuite);
			JMenuItem javaStubs = getCreateJavaStubsItem (testSuite);
			JMenuItem bpelStubs = getCreateBPELStubsItem (testSuite);
			   
			// A submenu is built only when at least one item exists, so an empty menu is never
			// returned.
			if (soatestStubs != null || javaStubs != null || bpelStubs != null) {
				stubMenu = new JMenu (STR_CREATE_STUB);
				if (soatestStubs != null) {
					stubMenu.add (soatestStubs);
				}
				if (javaStubs != null) {
					stubMenu.add (javaStubs);
				}
				if (bpelStubs != null) {
					stubMenu.add (bpelStubs);
				}
			}
		} else {
			// With only one stub type, a plain item opens the wizard directly.
			stubMenu = new JMenuItem (STR_CREATE_STUB, App.getAppIcon (NL_STUB_TOOL_ICON));
			stubMenu.addActionListener(getSOAtestStubActionListener(testSuite));
		}

		return stubMenu;
	}
	
	/**
	 * @param testSuite
	 * @return
	 */
	private static ActionListener getSOAtestStubActionListener(final TestSuite testSuite) {
		// The checks run when the action fires, so they see the suite as it is at click time, not
		// when the menu was built.
		return new ActionListener() {
			   public void actionPerformed(ActionEvent e) {
				   // only enable stub creation if the test suite at least contains one tool test that
				   // is a StubCreationDataProvider
				   Vector v = new Vector();
				   StubCreationUtil.getInstance().collectStubCreationDataProviders(testSuite, v);
				   if (!v.isEmpty()) {
					   boolean hasTraffic = true;
					   Iterator it = v.iterator();
					   while (it.hasNext()) {
						   StubCreationDataProvider provider = (StubCreationDataProvider)  it.next();
						   // but don't enable if the test suite doesn't contain traffic.
						if (! provider.hasTraffic()) {
							hasTraffic = false;
							break;
						}
					}
					   // Only the traffic check decides between the wizard and a warning; the
					   // readiness check in isStubbableTest is not applied here.
					   if (hasTraffic) {
						   new WizardDialog (WebtoolApp.getWebtoolApp().getWebtoolConsole(), STR_CREATE_SOATEST_STUB,
								   new StubCreationWizardModel(testSuite, true),
								   new CompositeWizardContainerFactory(new SwingStubCreationWizardContainerFactory()));
					   } else {
						    JOptionPane.showMessageDialog (WebtoolApp.getWebtoolApp().getWebtoolConsole(), 
						    		                  		STR_CANNOT_CREATE_STUB_NO_TRAFFIC,
						    		                  		STR_CANNOT_CREATE_STUB, 
						    		                  		JOptionPane.WARNING_MESSAGE);
					   	}
				   } else {		   
						// Reached when no tool test in the suite, nested suites included, provides
						// stub creation data.
						JOptionPane.showMessageDialog (WebtoolApp.getWebtoolApp().getWebtoolConsole(), 
								STR_CANNOT_CREATE_STUB_NO_TEST,
								STR_CANNOT_CREATE_STUB, 
								JOptionPane.WARNING_MESSAGE);
				   }
			   }
		};
	}
	
	/**
	 * 
	 * Creates the 'Create SOATest Stubs' item
	 * 
	 * @param testSuite
	 * @return
	 */
	private static JMenuItem getCreateSOAtestStubsItem (TestSuite testSuite) {
		JMenuItem ret = null;
		// only enable stub creation if the plugin for creating data suites exists.
		if (AppFeatureProvider.getAppFeature (NL_SOAP_PLUGIN) != null) {
			ret = new JMenuItem (STR_CREATE_SOATEST_STUB);
			ret.addActionListener(getSOAtestStubActionListener(testSuite));
		}
		return ret;
	}


	/**
	 * Unlike the other items, this accepts any Test, not only a TestSuite.
	 */
	private static JMenuItem getCreateBPELStubsItem (final Test test) {
		JMenuItem ret = null;   
		// only enable stub creation if the plugin for creating data suites exists.
		if (AppFeatureProvider.getAppFeature (NL_SOAP_PLUGIN) != null) {
			ret = new JMenuItem (STR_CREATE_BPEL_STUB);
			ret.addActionListener(new ActionListener () {
				public void actionPerformed(ActionEvent e) {
					new WizardDialog (WebtoolApp.getWebtoolApp().getWebtoolConsole(), STR_CREATE_BPEL_STUB, new BPELStubCreationWizardModel(test));
				}});
		}
		return ret;
	}

	
	/**
	 * The wizard model is created fresh on each action, so every dialog starts from the suite's
	 * state at that moment.
	 */
	private static JMenuItem getCreateJavaStubsItem (final TestSuite test) {
		JMenuItem item = null;
		// only enable stub creation if the plugin for creating data suites exists.
		if (AppFeatureProvider.getAppFeature (NL_SOAP_PLUGIN) != null) {
			item = new JMenuItem (STR_CREATE_JAVA_STUB);
			item.addActionListener(new ActionListener () {
				public void actionPerformed(ActionEvent e) {
					JFrame f = WebtoolApp.getWebtoolApp().getWebtoolConsole();
					WizardModel wizardModel = new JavaStubWizardModel (test);
					new WizardDialog (f, STR_CREATE_JAVA_STUB, wizardModel);				    
				}
			});
		}
		return item;
	}
	
	// RESOURCE KEYS
	private static final String NL_STUB_TOOL_ICON = "StubTool";
	private static final String NL_SOAP_PLUGIN = "webtool.soap.SOAPPlugIn";
	// RESOURCE STRINGS
	private static final String STR_CREATE_STUB = TestConstants.get ("create.stub");
	private static final String STR_CREATE_JAVA_STUB = TestConstants.get ("create.java.stub");
	private static final String STR_CREATE_SOATEST_STUB = TestConstants.get ("create.soatest.stub");
	private static final String STR_CREATE_BPEL_STUB = TestConstants.get ("create.bpel.stub");
	private static final String STR_CANNOT_CREATE_STUB = TestConstants.get ("cannot.create.stub");
	private static final String STR_CANNOT_CREATE_STUB_NO_TEST= TestConstants.get ("cannot.create.stub.no.test");
	private static final String STR_CANNOT_CREATE_STUB_NO_TRAFFIC= TestConstants.get ("cannot.create.stub.no.traffic");
	
}
