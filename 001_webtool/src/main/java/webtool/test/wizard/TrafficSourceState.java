/*
 * Wizard page that takes a traffic file and import options, then sends the wizard to finish, to MQ
 * or JMS transport pages, to a request/response selection page, or into a stub-creation wizard
 * model. preNext checks the file and, when stubs are requested, builds a clients suite and a stub
 * model from it. getNext then picks the following state from the option type: type 1 leads to the
 * MQ page, type 2 to the JMS page, and type 0 to the selection page. setClientsTestSuite sets the
 * deployable flag, which needTransportInformation and the deploy-stubs argument both read, so the
 * suite must be set before either is used.
 */
package webtool.test.wizard;

import com.ellelia.app.AppLicenseValidator;
import com.ellelia.gui.WizardModelState;
import com.ellelia.stub.ParaServlet;
import com.ellelia.stub.deployment.StubDeploymentManager;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.DetailedMessageException;
import com.ellelia.util.StringUtil;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import webtool.test.TestConstants;
import webtool.test.TestSoapInterface;
import webtool.test.TestSuite;
import webtool.test.UnsupportedTrafficException;
import webtool.test.wizard.jms.JMSFileSourceState;
import webtool.test.wizard.mq.MQFileSourceState;

public class TrafficSourceState extends WizardModelState {

	private static final String NL_ICON_NAME = "trafficSource";
	private static final String STR_NAME = TestConstants.get("generate.fixed.messages");
	private static final String STR_DESCRIPTION_WEB = TestConstants.get("from.existing.traffic.web");
	private static final String STR_DESCRIPTION_VIRT = TestConstants.get("from.existing.traffic.virt");

	private String _description;
	private TestSuiteWizardModel _model;
	private ImportFromTrafficFileOptions _options;
	private TestSuite _clientsSuite;
	/**
	 * Stays null until createNextModel runs, and getNext, execute and setClientsTestSuite treat
	 * null as meaning there is no stub flow.
	 */
	private StubCreationWizardModel _stubCreationModel;
	private MQFileSourceState _mqState;
	private JMSFileSourceState _jmsState;
	private SelectRequestResponseState _selectionState;

	/**
	 * Stays false until a suite is set whose file location the stub deployment manager accepts.
	 */
	private boolean _suiteDeployable = false;
	
	public TrafficSourceState() {
	}
	
	public TrafficSourceState(TestSuiteWizardModel model, WizardModelState previousState) {
		super(previousState);
		setWizardModel(model);
		_model = model;
		this.setIconName(NL_ICON_NAME);
		
		_options = new ImportFromTrafficFileOptions(true, "", false);
		_mqState = new MQFileSourceState(model, this);
		_jmsState = new JMSFileSourceState(model, this);
		// The selection page is created only if the feature is enabled at construction time, so
		// later null checks on _selectionState follow that setting.
		if (SelectRequestResponseState.getEnabled()) {
		  _selectionState = new SelectRequestResponseState(model, this);
		}
		_options.setMQOptions(_mqState.getMQOptions());
		_options.setJMSOptions(_jmsState.getJMSOptions());
		_description = _model.isVirtualize() ? STR_DESCRIPTION_VIRT : STR_DESCRIPTION_WEB;
	}
	
	public String getName() {
		return STR_NAME;
	}
	
	public String getDescription() {
		return _description;
	}
	
	/**
	 * A traffic file of "  " trims to length 0, so it blocks finishing just as a null file does.
	 */
	public boolean canFinish() {
		if (_options.getCreateStubs()) {
			return false;
		}
		
		if (needTransportInformation()) {
			return false;
		}
		
		if (_options.getTrafficFile() == null ||
			_options.getTrafficFile().trim().length() <= 0) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * The target file is the model's tst file, or the new-location file if there is none. The stub
	 * creation state and the project directory are touched only when a stub model exists.
	 */
	public void execute() {
		super.execute();
		_model.setSourceOptions(_options);
		File file = _model.getTstFile();
		if (file == null) {
			file = _options.getNewLocationFile();
		}
		if (file != null && _stubCreationModel != null) {
			StubCreationWizardModelState fileState = this._stubCreationModel.getCreationState();
			if (fileState != null) {
				fileState.setFileName(file.getName());
				fileState.setDirectory(file.getParentFile().getAbsolutePath());
			}
			_model.createProjectDir();
		}
	}
	
	public WizardModelState getNext() {
	  // Each call clears the selection page's next-state list and adds at most one state, so
	  // repeated calls never pile up entries.
	  if (_stubCreationModel != null && _selectionState != null) {
	    _selectionState.getNextStates().clear();
	    if (needTransportInformation()) {
	      // A type other than 1 or 2 leaves the list empty.
	      if (_options.getType() == 1) {
	        _selectionState.getNextStates().add(_mqState);
	      } else if (_options.getType() == 2) {
          _selectionState.getNextStates().add(_jmsState);
	      }
	    } else {
	      if (_options.useStubSuiteWizardModel()) {
	        _selectionState.getNextStates().add(_stubCreationModel.getFirstStubParameterSelectionState());
	      } else {
	        _selectionState.getNextStates().add(_stubCreationModel.getStateAfterCreationState());
        }
	    }
	    return _selectionState;
	  }
	  // When transport information is needed and the type is neither 1 nor 2, control falls
	  // through to the stub-model states below.
	  if (needTransportInformation()) {
		  if (_options.getType() == 1) {
		    return _mqState;
		  }
		  if (_options.getType() == 2) {
		    return _jmsState;
		  }
	  }
    else {
      // Type 0 goes to the selection page first. With no stub model, requesting stubs keeps the
      // wizard on this page, and otherwise there is no next page.
      if (_selectionState != null && _options.getType() == 0) {
        return _selectionState;
      }
		  else if (_stubCreationModel == null && _options.getCreateStubs()) {
		    return this;
		  } else if (_stubCreationModel == null) {
        return null;
      }
    }
		
		if (_options.useStubSuiteWizardModel()) {
			return _stubCreationModel.getFirstStubParameterSelectionState();
		}
		else {
			return _stubCreationModel.getStateAfterCreationState();
		}
	}
	
	/**
	 * This reads the static enabled flag, not whether _selectionState was created.
	 */
	public boolean hasNext() {
		if (_options.getCreateStubs() && StringUtil.hasContent(_options.getTrafficFile())) {
			return true;
		}
		if (needTransportInformation()) {
			return true;
		}
		if(_options.getType() == 0 && SelectRequestResponseState.getEnabled()) {
		  return true;
		}
		
		return false;
	}
	
	/**
	 * The traffic file must be named and must exist on disk. A stub model is built only once a
	 * clients suite is set; for stubs the suite is made from the traffic file here. Without a
	 * suite, the transport pages receive only the options.
	 */
	public boolean preNext() {
		if (!StringUtil.hasContent(_options.getTrafficFile())) {
			return false;
		}
		
		File file = new File(_options.getTrafficFile());
		if (!file.exists()) {
			return false;
		}
		
		// Every type other than 1 is routed to the JMS page here. The stub model is rebuilt only
		// when a clients suite already exists.
		if (needTransportInformation()) {
			if (_clientsSuite != null) {
				createNextModel();
				if (_options.getType() == 1) {
			    _mqState.setSourceOptions(_options);
			    _mqState.setStubCreationModel(_stubCreationModel);
				}
				else {
			    _jmsState.setSourceOptions(_options);
			    _jmsState.setStubCreationModel(_stubCreationModel);
				}
			}
			else {
				if (_options.getType() == 1) {
			    _mqState.setSourceOptions(_options);
				}
				else {
			    _jmsState.setSourceOptions(_options);
				}
			}
			
			return super.preNext();
		}

		// Without stubs, any stub model from an earlier pass is detached from the wizard model.
		if (!_options.getCreateStubs()) {
			((TestSuiteWizardModel)wizardModel).setNextWizardModel(null);
			return super.preNext();
		}
		
		// An interrupted suite build returns false with no message. Detailed-message and
		// unsupported-traffic errors are shown to the user, and the wizard stays on this page.
		TestSoapInterface soap = (TestSoapInterface) AppFeatureProvider.getAppFeature(TestSoapInterface.class);
		try {
			// setClientsTestSuite updates _suiteDeployable before createNextModel reads it for the
			// deploy argument.
			setClientsTestSuite(soap.createSuite(_options));
		} catch (InterruptedException e) {
			return false;
		} catch (DetailedMessageException | UnsupportedTrafficException e) {
			AppLogger.showMessage(e.getMessage());
			return false;
		}
		createNextModel();
		return super.preNext();
	}
	
	private void createNextModel() {
    IMessageGroupingStrategy strategy = _options.getMessageGroupingStrategy();
    // Parameter-selection states are turned off only for NullGroupingStrategy.
    boolean enableParameterSelectionStates = !(strategy instanceof NullGroupingStrategy);
		boolean isVirtualAsset = AppLicenseValidator.isVirtualizeEnabled();
		// Deploying is requested only for a deployable suite whose options need no transport
		// information. For example, a deployable suite that needs transport information gets
		// false.
		if (_options.useStubSuiteWizardModel()) {
			_stubCreationModel = new StubSuiteCreationWizardModel(
					_clientsSuite, 
					isVirtualAsset,			// Virtualize
					_suiteDeployable && !_options.needTransportInformation(),	// Deploy stubs
					enableParameterSelectionStates);	
		}
		else {
			_stubCreationModel = new StubCreationWizardModel(
					_clientsSuite, 
					isVirtualAsset,		// Virtualize
					_suiteDeployable && !_options.needTransportInformation(),	// Deploy stubs
					enableParameterSelectionStates);
		}
		((TestSuiteWizardModel)wizardModel).setNextWizardModel(_stubCreationModel);
	}
	
	public TestSuite getClientsSuite() {
		return _clientsSuite;
	}
	
	/**
	 * The new suite replaces the old one, is pushed into any existing stub model, and
	 * deployability is worked out again. A null suite makes deployability false.
	 */
	public void setClientsTestSuite(TestSuite model) {
		_clientsSuite = model;
		if (_stubCreationModel != null) {
			_stubCreationModel.setTestSuite(model);
		}
		_suiteDeployable = canDeploy(model);
	}
	
	public boolean allowStubs() {
		return ((TestSuiteWizardModel)wizardModel).allowStubs();
	}
	
	public ImportFromTrafficFileOptions getOptions() {
		return _options;
	}
	
	/**
	 * Does nothing when canFinish is false.
	 */
	public void finish() {
		if (this.canFinish()) {
			_model.finish();
		}
	}
	
  public List<String> getFeatureSet() {
    return Arrays.asList("soa", "virt");
  }

  public String getHelpContextId() {
    return "soatest_traffic_context_id";
  }
  
  /**
   * Returns false for a null suite or a suite with no file location. Otherwise the stub deployment
   * manager decides from the absolute path.
   */
  private static boolean canDeploy(TestSuite testSuite) {
    if (testSuite != null) {
      BaseLocation baseLocation = testSuite.getFile();
      if (baseLocation != null) {
        StubDeploymentManager manager = ParaServlet.getStubDeploymentManager();
        return manager.isAcceptableStubLocation(baseLocation.getAbsolutePath());
      }
    }
    return false;
  }
  
	/**
	 * For some traffic files we require additional transport information to be able to
	 * send request / receive response. When stubs are created, the transport information
	 * is only asked for if the clients suite is deployable.
	 * 
	 * @return should the state require transport information (depending on its parameters)
	 */
	private boolean needTransportInformation() {
		// For example, if the options need transport and stubs are requested but the suite is not
		// deployable, the result is false and the MQ and JMS pages are skipped. Without stubs, the
		// result simply follows the options.
		return _options.needTransportInformation() &&
			(!_options.getCreateStubs() || _suiteDeployable);
	}
}
