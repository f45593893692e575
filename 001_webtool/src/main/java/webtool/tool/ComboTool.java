package webtool.tool;

import com.ellelia.api.Context;
import com.ellelia.app.App;
import com.ellelia.data.DataSourceUser;
import com.ellelia.data.DataSourceUserVisitor;
import com.ellelia.gui.Console;
import com.ellelia.gui.ResultWindow;
import com.ellelia.gui.ResultWindowManager;
import com.ellelia.gui.ToolControl;
import com.ellelia.html.HTMLData;
import com.ellelia.html.HTMLDataReader;
import com.ellelia.net.URLUtil;
import com.ellelia.reporting.AttributeHandler;
import com.ellelia.reporting.Test;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.BatchUsable;
import com.ellelia.tool.BatchWrapper;
import com.ellelia.tool.NamedObjectUtil;
import com.ellelia.tool.NamedOutputProvider;
import com.ellelia.tool.OutputProvider;
import com.ellelia.tool.OutputProviderTool;
import com.ellelia.tool.PrepareContext;
import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolCollector;
import com.ellelia.tool.ToolOutputProvider;
import com.ellelia.tool.ToolReference;
import com.ellelia.tool.ToolUsable;
import com.ellelia.tool.ToolUtil;
import com.ellelia.tool.TopBatchContext;
import com.ellelia.tool.URLUsable;
import com.ellelia.tool.Usable;
import com.ellelia.tool.UsableProvider;
import com.ellelia.tool.UsableUtil;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BranchUtil;
import com.ellelia.util.InputStreamConnection;
import com.ellelia.util.NamedObjectProvider;
import com.ellelia.util.Refreshable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.VectorUtil;

import java.awt.Component;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.errview.ErrorOutput;
import webtool.errview.ErrorOutputFactory;
import webtool.errview.ErrorOutputManager;
import webtool.errview.ErrorProducer;
import webtool.errview.ErrorView;
import webtool.errview.ErrorViewUser;
import webtool.errview.ExceptionError;
import webtool.gui.ProjectWizard;
import webtool.gui.SiteTree;
import webtool.gui.WebtoolConsole;
import webtool.monkey.Scenario;
import webtool.path.PathTree;
import webtool.project.WebProject;
import webtool.site.WebItem;
import webtool.tool.gui.ComboToolControl;

/**
 * Provides a sort of aggregation functionality to running multiple
 * output tools and displaying the results in separate tabs.
 */
public class ComboTool extends OutputProviderTool implements ErrorViewUser, ErrorProducer, Refreshable, NamedOutputProvider, ToolCollector {
  public static final String DEFAULT_ICON = "DefaultTool";
  // name of the messages output provider
  private static final String STR_MESSAGES = WebtoolConstants.get("messages");
  private static final String STR_COMBO_TOOL = WebtoolConstants.get("combo.tool");
  
  // serialization version
  private static final int VERSION = 3;

  /**
   * Tools that participate in this aggregate
   */
  private ToolOutputProvider tools;

  /**
   * Whether to show messages
   */
  private boolean showMessages = false;

  /**
   * Creates a new empty ComboTool with a default name.
   */
  public ComboTool() {
    this(STR_COMBO_TOOL);
  }

  /**
   * Creates a new batch tool identified by the specified
   * name.
   * @param name The name for this batch tool.
   */
  public ComboTool(String name) {
    this(name, DEFAULT_ICON);
  }

  /**
   * Creates a new ComboTool with the specified name and icon.
   */
  public ComboTool(String name, String icon) {
    super(name, icon);
    tools = new ToolOutputProvider(this);
  }

  /**
   * Creates the context for a batch run, inlined if the setup flags ask for it.
   */
  final protected BatchContext createBatchContext(BatchUsable batch, boolean isRecursive, int setupFlags, Context context, Test test, BatchContext parent) throws InterruptedException {
    // Bit 0x40 of the setup flags selects an inlined context.
    boolean inlined = (setupFlags & 0x40) != 0;
    return new ComboContext(isRecursive, context, test, parent, this, inlined);
  }

  /**
   * Begins the process of iterating through a batch.
   * @param batch The batch to iterate through.
   * @return The BatchContext for this iteration.
   */
  final public BatchContext beginBatch(BatchUsable batch, boolean isRecursive, int setupFlags, Context context, Test test, BatchContext parent) throws InterruptedException {
		ComboContext bc = (ComboContext)createBatchContext(batch, isRecursive, setupFlags, context, test, parent);

		// this is passed onto any children
		int childrenSetupFlag = 0;
		// Only bit 0x20 (32) of the incoming flags is forwarded to the child tools. Every other
		// bit, including the inline bit 0x40, is dropped for children.
		if ((setupFlags&0x20) != 0)
			childrenSetupFlag = 32;
		
		// getMessageOutputs returns this tool, so this tests whether any outputs are attached to
		// the combo itself.
		if (getMessageOutputs().getOutputs().hasNext()) {
			// create messages view
			
			if (showMessages) {
				bc.beginBatches(batch, childrenSetupFlag, tools, context, null);
				WebtoolUtil.initBatch(this, bc, batch, setupFlags, parent, context);
			} else {
				WebtoolUtil.initBatch(this, bc, batch, setupFlags, parent, context);
				bc.beginBatches(batch, childrenSetupFlag, tools, context, null);			
			}

			// set up messages view to receive errors from tools
			setupOutputs(bc, bc.getMessages());

		} else if (bc.getIsInlined()) {
			// start children first
			
			bc.beginBatches(batch, childrenSetupFlag, tools, context, null);
			// Inlined runs also begin the children first. A TestPathContext parent that has a
			// messages view then receives the children's errors.
			WebtoolUtil.initBatch(this, bc, batch, setupFlags, parent, context);

			// check the test path context and buddy up
			if (parent instanceof TestPathContext) {
				ErrorView view = ((TestPathContext)parent).getMessages();
				if (view != null) {
					// set up own tools to receive errors from parent
					setupOutputs(bc, view);
				}
			}
		} else {
			bc.beginBatches(batch, childrenSetupFlag, tools, context, null);
      WebtoolUtil.initBatch(this, bc, batch, setupFlags, parent, context);
    }

    return bc;
  }

  /**
   * Our children write to a common error output
   */
  private void setupOutputs(ComboContext bc, ErrorOutput view) {
    Iterator<Tool> it = tools.getOutputs();
    while (it.hasNext()) {
      Tool tool = it.next();

      BatchContext sub = bc.get(tool);
      if (sub instanceof ErrorOutputManager) {
        ErrorOutputManager manager = (ErrorOutputManager)sub;
        ErrorOutput eo = manager.getOutput();

        ErrorOutput output = null;
        if (showMessages && eo != null) {
		      output = new ComboErrorOutput(eo, view);
        } else
          output = view;
        manager.setOutput(output);
      }
    }
  }
  
  /**
   * Called when a session has finished
   * through the pool of batches.
   * @param b The batch context for the whole iteration.
   */
  public boolean endBatch(BatchContext b, Context context, boolean toolResult) throws InterruptedException {

		// A null context ends nothing and reports failure.
		if (b == null)
			return false;

    ComboContext bc = (ComboContext)b;

		// Every child is ended with its own sub-context even after one returns false, because a
		// false result only lowers toolResult.
		Iterator<Tool> it = tools.getOutputs();
 		while (it.hasNext()) {
  		Tool tool = it.next();
  		boolean result = tool.endBatch(bc.get(tool), context, toolResult);

      // since the aggregate doesn't issue a positive result (yet)
      // we only need to keep track of when children return false
      // results
      if (!result)
        toolResult = false;

  		// The child's sub-context is dropped once that child has ended.
  		bc.remove(tool);
   	}

    // flush and close anything in context
    toolResult &= bc.finish();

    // write the results
		boolean success = bc.writeToOutputs(getOutputs(), context, toolResult);

		// close the session
		if (!bc.endBatches(context, success))
      success = false;

    return success;
  }

  /**
   * Runs the child tools on the given usable.
   * @return Boolean Whether the run was considered a full success.
   */
  protected Object applyTool(ToolUsable toolUsable, BatchContext batchContext, Context context) throws InterruptedException {

    ComboContext bc = (ComboContext)batchContext;
		// The error count is taken before the children run and is passed to isSuccess as the
		// baseline for this usable.
		int ct = bc.getErrors();
		boolean failed = false;
  	boolean success = true;
    // For a wrapped batch, children that accept the wrapper apply to it directly. The others
    // iterate the wrapped batch themselves, each with its own sub-context.
    if (toolUsable instanceof BatchWrapper) {
  		Iterator<Tool> it = tools.getOutputs();
   		while (it.hasNext()) {
    		Tool tool = it.next();
        if (tool.accepts(toolUsable)) {
          Object o = tool.apply(toolUsable, bc.get(tool), context);
          // A null result, or a child whose success indicator is disabled, never marks the run
          // unsuccessful.
          if (o != null && tool.isEnabledSuccessIndicator() && !tool.isSuccess(o))
            success = false;
        } else {
          BatchUsable usable = ((BatchWrapper)toolUsable).getBatch();
          if (!usable.iterate(tool, bc.get(tool), context))
            success = false;
        }
     	}
    } else {
  		bc.increaseNumPages();

			Object item = toolUsable == null
        ? null
        : toolUsable.getSpecific();
      WebItem page = null;
			boolean clear = false;
			try {
				if (item instanceof WebItem) {
					page = (WebItem)item;
					// setCache returns true only when this call filled the cache. So the finally
					// block clears only a cache it created, and a page that was already cached
					// stays cached. If setCache throws, clear stays false.
					clear = setCache(page, batchContext);
				}

        Iterator<Tool> it = tools.getOutputs();
 				while (it.hasNext()) {
  				Tool tool = it.next();
          if (tool.accepts(toolUsable)) {
    				Object o = tool.apply(toolUsable, bc.get(tool), context);
            if (o != null && tool.isEnabledSuccessIndicator() && !tool.isSuccess(o))
              success = false;
          }
     		}
    	} catch (IOException e) {
				bc.report(new ExceptionError(WebTool.getWebItemReference(toolUsable), e), true);
				failed = true;
			} finally {
				if (page != null && clear)
					page.clearCache();
			}
		}

    return new Boolean(bc.isSuccess(null, getOutputs(), success, failed, ct));
  }
  
  public boolean accepts(ToolUsable obj) {

    // An empty combo accepts everything. Otherwise it accepts when at least one child does.
    if (tools.size() > 0) {
      Iterator<Tool> it = tools.getOutputs();
      while (it.hasNext()) {
        Tool tool = it.next();
        if (tool.accepts(obj))
          return true;
      }
      return false;
    }
    return true;
  }
  
  public boolean accepts(BatchUsable obj) {
    
    // Same rule as for tool usables: accept when empty, or when any child accepts.
    if (tools.size() > 0) {
      Iterator<Tool> it = tools.getOutputs();
      while (it.hasNext()) {
        Tool tool = it.next();
        if (tool.accepts(obj))
          return true;
      }
      return false;
    }
    return true;
  }

  // documented in Tool class
  public boolean equals(Object obj) {

    if (obj==null)
      return false;
    else if (!getClass().equals(obj.getClass()))
      return false;

    // Two combos are equal only when the base state, the showMessages flag and the child list all
    // match.
    if (super.equals(obj) && ((ComboTool)obj).showMessages == showMessages
        && ((ComboTool)obj).tools.equals(tools))
      return true;
    else
      return false;
  }
  
  public boolean containsTool(Tool tool) {
    return this.tools.contains(tool);
  }

  // documented in Tool class
  public int hashCode() {
    return getName().hashCode();
  }
  
  /**
   * Returns a GUI control for use with this object. 
   * @return A visual Component for display in a WebtoolConsole.
   */
  public ToolControl getNewControl() {
    return new ComboToolControl(this, "agg.htm");
  }

  /**
   * Documented in parent
   */
  public boolean isReady() {

  	Iterator<Tool> it = tools.getOutputs();

    // A combo with no children is never ready, and every child must be ready too.
    if (!it.hasNext())
      return false;

    while (it.hasNext()) {
      Tool t = it.next();
      if (!t.isReady())
        return false;
    }
    return super.isReady();
  }

  // documented in Object
  public void readExternal(SerializationInput in) throws ClassNotFoundException, IOException {
    int version = in.readIntVersion();
    if (version < 1 || version > VERSION)
      throw new UnsupportedVersion(version);

    super.readExternal(in);

    // The cases fall through on purpose. Version 3 reads showMessages and then tools, version 2
    // reads only tools, and version 1 reads nothing. The default branch cannot be reached because
    // the range check above already rejects other versions.
    switch(version) {
    case 3:
      showMessages = in.readBoolean("showMessages");
    case 2:
      tools = ToolOutputProvider.readFrom(in, this);
    case 1:
      // NOTHING
      break;
    default:
      throw new UnsupportedVersion(version);
    }

    // Version 1 data kept the children as this tool's own outputs. They are moved into tools and
    // then cleared from the outputs, so they are not run twice.
    if (version == 1) {
      // convert to new model
      Iterator<Tool> it = getOutputs();
      while (it.hasNext())
        tools.addOutput(it.next());
      removeOutputs();
    }
  }

  // documented in Object
  public void writeExternal(SerializationOutput out) throws IOException {

    // Always writes the version 3 layout. The field order here must stay the same as in the
    // version 3 path of readExternal: version, super data, showMessages, tools.
    out.writeIntVersion(VERSION);
    super.writeExternal(out);
    out.writeBoolean(showMessages, "showMessages");
    tools.writeOn(out);
  }
  
  public boolean containsTool(Class cls) {

  	Iterator<Tool> it = tools.getOutputs();
   	while (it.hasNext()) {
    	Tool t = it.next();
   		// Matches only the exact class of the wrapped tool, so subclasses do not count. Children
   		// whose getTool() is null are skipped.
   		if (t.getTool()!=null && t.getTool().getClass().equals(cls))
     		return true;
    }
    
    return false;
  }

	protected boolean setCache(WebItem page, BatchContext bc) throws InterruptedException, IOException {

		// An already cached page is not read again, and false tells the caller there is nothing to
		// clear.
		if (page.isCached())
			return false;
		if (page.isHTML()) {
			HTMLDataReader reader = WebTool.getReader(App.getApp(), page.getMIMEType());
			Reader rdr = page.getReader(bc);
			try {
				HTMLData data = reader.parse(rdr, page.displayString());

				page.setCache(data, URLUtil.getEncoding(rdr));
			} finally {
				rdr.close();
			}
		} else {
			// Non-HTML content is read fully into memory in 1024-byte chunks. The stream is closed
			// even when reading fails.
			InputStreamConnection isc = page.open(bc);
			String encoding = isc.getEncoding();
			InputStream in = new BufferedInputStream(isc.getStream());
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] bytes = new byte[1024];
			try {
				int len = 0;
				while ((len = in.read(bytes)) != -1)
					baos.write(bytes, 0, len);
			} finally {
				in.close();
			}
			byte[] cache = baos.toByteArray();
		
			page.setCache(cache, encoding);
		} 

		return true;
	}
	
	/**
	 * Returns a list of possible aggregated tools.
	 * List contains ToolReferences, which each refer to a tool
	 * 
	 * @return Vector a vector of aggregate tool candidates
	 */
	public Vector getCandidates() {
		
		// Candidates come from the nearest named object provider. Only tools that agree to be
		// aggregated by this combo are offered.
		NamedObjectProvider objectProvider = (NamedObjectProvider)BranchUtil.getBranch(this, NamedObjectProvider.class);
	
		Vector v = new Vector();
		if (objectProvider != null) {
			Iterator it = objectProvider.getNamedObjects();
	      while (it.hasNext()) {
	      	Object o = it.next();
	      	if (o instanceof Tool) {
      			if (((Tool)o).isAggregatable(this)) {
      				ToolReference ref = new ToolReference((Tool)o);

	      			ref.setParentBranch(this);
	      			v.add(ref);
      			}
	      	}
	      }
		}

    // check output tools for out of scope tools
    Iterator<Tool> it = tools.getOutputs();
    while (it.hasNext()) {
      Object o = it.next();
      if (o instanceof ToolReference) {
        ToolReference ref = (ToolReference)o;
        if (!v.contains(ref)) 
        v.add(ref);
      }
    }
			
    // The list is ordered by string value.
    VectorUtil.sort(v, VectorUtil.STRING_SORTER);
		return v;
	}
	
	/************************************************************
   * EXECUTABLE METHODS
   ************************************************************/

  /** Documented in ToolViewUser
   */
  public ResultWindow createResultWindow(Console cons) {
    return createErrorView(cons);
  }

  /**
   * Returns a new ErrorView using this tools name
   * @return A new ErrorView for use with this Tool.
   */
  public ErrorView createErrorView(Console console) {
    // The error output factory feature is looked up and used without a null check.
    ErrorOutputFactory factory = (ErrorOutputFactory)AppFeatureProvider.getAppFeature(ErrorOutputFactory.class);
    return factory.createErrorView(name);
  }

  // documented in interface
  public ResultWindow getResultWindow() {

    App app = App.getApp();
    Console console = app.getConsole();
    // Uses the console when there is one, and otherwise the result window manager feature.
    if (console != null) {
      return console.getResultWindow(this, false);
    } else {
      ResultWindowManager rwm = (ResultWindowManager)app.getFeature(ResultWindowManager.class);
      return rwm.getWindow(this, false);
    }
  }
	
	/**
	 * Checks to see whether the tool supports determining the
	 * success of an object.  Returning true means that this
	 * implementation of this tool does indeed implement the
	 * Tool method isSuccess().
	 * @return boolean Whether this tool indicates
	 *         it's tool result as success or error.
	 */
	public boolean isSuccessIndicator() {
  	// True when any child has an enabled success indicator.
  	Iterator<Tool> it = tools.getOutputs();
   	while (it.hasNext()) {
    	Tool tool = it.next();
    	if (tool.isEnabledSuccessIndicator())
      	return true;
   	}
		return false;
	}

	/**
	 * Returns how this tool uses the error output
	 */
	public int hasErrorOutput() {
		// Returns 2 only when some child uses error output 2 and the combo's own message outputs
		// do not force 1. The own outputs force 1 only when showMessages is off.
		if (!showMessages && getMessageOutputs().getOutputs().hasNext())
			return 1;
		
  	Iterator<Tool> it = tools.getOutputs();
   	while (it.hasNext()) {
    	Tool tool = it.next();
    	if (tool.usesErrorOutput() == 2)
				return 2;
   	}
    return 1;
	}

  /**
   * Whether this tool is a non-error provider
   */
  public boolean hasNonErrorOutput() {
    return false;
  }
  
  /**
   * Removes all child tools
   * BRANCH NODE
   */
  public void removeChildren() {
    tools.removeOutputs();
  }
  
  /**
   * Adds a node to this branch
   * BRANCH NODE
   */
  public void addChild(Tool tool) {
    tools.addOutput(tool);
  }
  
  /** 
   * Removes the given entry from this tree
   * BRANCH NODE
   */
  public void removeChild(Tool tool) {
    tools.removeOutput(tool);
  }
  
    /**
   * Returns an iterator over the contents
   * BRANCH NODE
   */
  public Iterator<Tool> getChildren() {
    return tools.getOutputs();
  }
  
  /**
   * Copies the children tools from another ComboTool 
   */
  public void copyChildren(ComboTool another) {
    // Existing children are cleared first. The other combo's Tool instances are added as they are,
    // not copied.
    removeChildren();
    Iterator<Tool> it = another.getChildren();
    while (it.hasNext()) {
      Tool tool = (Tool)it.next();
      addChild(tool);      
    }
  }

  /**
   * Documented in parent
   */
  public void refresh(NamedObjectProvider provider) {

    // first for direct children
    Iterator<Tool> it = tools.getOutputs();
    while (it.hasNext())
      NamedObjectUtil.recursiveRefreshNamedObjects(it.next(), provider);
  }

  /************************************************************
   * NAMED OUTPUT PROVIDER METHODS
   ************************************************************/

  /**
   * Documented in parent
   */
  public OutputProvider getMessageOutputs() {
    // The messages outputs are this tool's own outputs.
    return this;
  }
  
  /**
   * Whether or not the messages output provider is being used
   */
  public boolean getShowMessages() {
    return showMessages;
  }
  
  /**
   * Sets whether the messages output provider is being used
   */
  public void setShowMessages(boolean b) {
    showMessages = b;
  }
  
  /**
   * Documented in parent
   */
  public String getOutputProviderName() {
    return STR_MESSAGES;
  }

	/**
	 * Calls the helper function in WebTool to add specific popup menu items.
	 */
	public void addSpecificPopupMenuItems(MenuElement menu) {
		WebTool.addSpecificPopupMenuItems(this, menu);
	}

  /************************************************************
	 * ToolCOLLECTOR methods
	 ************************************************************/

  /**
   * Returns true if any child tool wraps the given batch
   */
  public boolean wrapBatchUsable(BatchUsable group) {

    Iterator<Tool> it = tools.getOutputs();
    while (it.hasNext()) {
      Tool tool = it.next();
      // returns true on first occurrence
      if (tool.wrapBatchUsable(group))
        return true;
    }
    return false;
  }
  
  /**
   * Returns true if any child tool wraps the test
   */
  public boolean wrapTest() {

    Iterator<Tool> it = tools.getOutputs();
    while (it.hasNext()) {
      Tool tool = it.next();
      // returns true on first occurrence
      if (tool.wrapTest())
        return true;
    }
    // When no child wraps the test, the base class decides.
    return super.wrapTest();
  }

  /*****************************************************
   * ATTRIBUTE HANDLER METHODS
   *****************************************************/
    
  /**
   * Sets the global attributes for this tool, along with all of its
   * child tools
   */
  public void setAttributes(AttributeHandler handler) {
    super.setAttributes(handler);

    Iterator<Tool> it = tools.getOutputs();
    while (it.hasNext()) {
      Tool tool = (Tool)it.next();
      tool.setAttributes(handler);
    }
  }

  /**
   * Changes the name of the given data source in all subelements
   */
  public void dataSourceNameChanged(String oldName, String newName) {

    // try all child tools
  	Iterator<Tool> it = tools.getOutputs();
   	while (it.hasNext()) {
      Object output = it.next();
      if (output instanceof DataSourceUser)
        ((DataSourceUser)output).dataSourceNameChanged(oldName, newName);
    }
    // Children are renamed before this tool.
    super.dataSourceNameChanged(oldName, newName);
  }
    
  /**
   * Registers our data sources as necessary
   */
  public void addDataSources(TopBatchContext context) {
    Iterator<Tool> it = tools.getOutputs();
    while (it.hasNext()) {
      Object output = it.next();
      if (output instanceof DataSourceUser)
        ((DataSourceUser)output).addDataSources(context);
    }
    super.addDataSources(context);
  }

  /**
   * Allow one object to perform an action on all DataSourceUsers in this hierarchy
   */
  public void acceptVisitor(DataSourceUserVisitor visitor) {

    // The visitor sees this tool before its children.
    super.acceptVisitor(visitor);

  	Iterator<Tool> it = tools.getOutputs();
   	while (it.hasNext()) {
      Object output = it.next();
      if (output instanceof DataSourceUser)
        ((DataSourceUser)output).acceptVisitor(visitor);
    }
  }

  /**
   * Reports functional analysis if any child tool does
   */
  public String getAnalysisType() {
  	Iterator<Tool> it = tools.getOutputs();
   	while (it.hasNext()) {
    	Tool tool = it.next();
    	// One functional child makes the whole combo report functional analysis.
    	if (tool.getAnalysisType().equals("functional_analysis"))
      	return "functional_analysis";
    }
    return "static_analysis";
  }
  
  /**
   * Checks to see whether we should allow the addition of
   * the given Tool to this one.
   *
   * We don't want to allow compounds inside compounds.
   */
  public boolean allowsTool(Tool tool) {
    // Rejects any ComboTool, including subclasses, so combos never nest.
    return !(tool instanceof ComboTool);
  }

  /**
   * Let the user know what's going on if
   * there are no sub-tools configured
   */
  public boolean prepare(PrepareContext context) throws InterruptedException {
  	Iterator<Tool> it = tools.getOutputs();
   	// With no children, the user may open the configuration, but the run is refused either way.
   	if (!it.hasNext()) {
      String toolName = getName();
      Object[] options = { WebtoolConstants.get("configure.compound", toolName),
        WebtoolConstants.get("cancel") };
      Object[] tool = { toolName };
      int chosenOption = JOptionPane.showOptionDialog(App.getAppConsole(), WebtoolConstants.get("tool.not.configured", tool)+WebtoolConstants.get("select.configure.button", tool),
        WebtoolConstants.get("unable.to.run.compound", tool),
        JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE,
        null, options, null);

      // The first option sits at index 0, which equals YES_OPTION, so this is the configure
      // button.
      if (chosenOption == JOptionPane.YES_OPTION) {
        configure();
      }
      return false;
    } else {
      // need to do:
      // 1. decide what kind of usable we're working on
      // 2. get item
      // 3. prepare
      
      if (context.getItem() != null) 
        return true;

      // The item is resolved in this order: an item already set, the selection in the current tab,
      // the toolbar location if parsing changes it, then the open project or the project wizard.
      WebtoolApp app = WebtoolApp.getWebtoolApp();
      final WebtoolConsole console = app.getWebtoolConsole();
      if (console != null) {
        Component c = console.getSelectedTab();
        // A scroll pane is unwrapped so that the component inside can supply the selection.
        if (c instanceof JScrollPane)
          c = ((JScrollPane)c).getViewport().getView();
        
        Usable selected = null;
        if (c instanceof UsableProvider) {
          selected = ((UsableProvider)c).getSelectedUsable();
        }

        selected = ToolUtil.parseUsableIfNecessary(selected);
        // A selected Scenario is not used as the item.
        if (selected instanceof Scenario)
          selected = null;
        if (selected != null) {
          context.setItem(selected);
          return true;
        }
          
        // no selection -- check the toolbar
        Usable usable = UsableUtil.createUsable(console.getLocationFromToolBar());
        Usable newUsable = ToolUtil.parseUsableIfNecessary(usable);
        // This is an identity test. The parsed usable is used only when parsing returned a
        // different object.
        if (usable != newUsable) {
          context.setItem(newUsable);
          return true;
        }
        boolean ask = false;
        if (usable instanceof URLUsable) {
          ask = true;
        } else {
          // if there is no selection
          // and no URL in the location bar,
          // use or create the project
          WebProject project = app.getProject();
          if (project != null) {
            if (!(c instanceof SiteTree)) {
              boolean isPathTree = c instanceof PathTree;
            }

            // make sure we're showing the site tree
            if (!(c instanceof SiteTree)) {
              try {
                // Blocks until the site tree is shown on the event thread. It must not be called
                // from that thread, because Swing's invokeAndWait throws there.
                SwingUtilities.invokeAndWait(new Runnable() {
                  public void run() {
                    SiteTree siteTree = console.getSiteTree();
                    if (siteTree != null)
                      siteTree.clearSelection();
                    console.showSiteTree();
                  }
                });
              } catch (InvocationTargetException e) {
                AppLogger.logException(e);
              }
            }
            context.setItem(project);
          } else
            ask = true;
        }
        
        if (ask) {
          // show the job or create a new one
          WebProject project = app.getProject();
          // The marker is cleared before the wizard runs. Afterwards its presence means the wizard
          // just created this project, and the run is then stopped.
          if (project != null)
            project.clearProjectData("NewlyCreated");
          Object target = ProjectWizard.getTarget(this, true);
          if (target == null) {
            // cancelled
            return false;
          } else if (target instanceof WebProject) {
            project = (WebProject)target;
            if (project.getProjectData("NewlyCreated") != null) {
              project.clearProjectData("NewlyCreated");
              return false;
            }
          } 
            
          if (target instanceof Usable) {
            context.setItem((Usable)target);
          }
        }
      }
      // With no console, this returns true without setting an item.
      return true;
    }
  }
}
