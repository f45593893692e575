/*
 * A toolbar whose buttons come from the toolbar configuration in the preferences. Each configured
 * key becomes a separator, the location entry combo box, one of the app's toolbar actions, or the
 * tools whose class name equals the key; those tools may be grouped into a MultiToolAction or a
 * MultiLoadTest. The actions added are recorded in actions, which lock, unlock and
 * updateProjectActions walk to enable or disable them. Buttons get rollover borders, status bar
 * text and popup menus from doPopup. getPreferredSize wraps components into rows, so the bar grows
 * taller when it is narrow.
 */
package webtool.gui;

import com.ellelia.app.App;
import com.ellelia.app.Lockable;
import com.ellelia.dnd.DropSiteConverter;
import com.ellelia.gui.BatchExecutor;
import com.ellelia.gui.DropSite;
import com.ellelia.gui.DroppableToolBar;
import com.ellelia.gui.PopupUtil;
import com.ellelia.gui.SpecificPopupMenuProvider;
import com.ellelia.gui.ToolControl;
import com.ellelia.tool.ActionSet;
import com.ellelia.tool.FileUsable;
import com.ellelia.tool.MultiToolAction;
import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolAction;
import com.ellelia.tool.ToolDescriptor;
import com.ellelia.tool.UniqueToolNameProvider;
import com.ellelia.tool.Usable;
import com.ellelia.tool.UsableUtil;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Sorter;
import com.ellelia.util.VectorUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import javax.swing.text.JTextComponent;

import webtool.app.Communicator;
import webtool.app.StopAction;
import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.editor.Edit;
import webtool.tool.LoadTestAction;
import webtool.tool.WebTool;

final public class WebtoolToolBar extends DroppableToolBar implements Lockable 
{
  // Resource names used in the namespace of this class.
  private final static String STR_CONFIGURE = WebtoolConstants.get("configure3");

  // Namespace non-localizable strings.
  private final static String NL_OS_NAME = "os.name";
  private final static String NL_MAC_OS = "Mac OS";
  private final static String NL_JAVAX_SWING_JSEPARATOR = "javax.swing.JSeparator";
  private final static String NL_WEBTOOL_MONKEY = "webtool.monkey";
  private final static String NL_WEBTOOL_LOADTEST = "webtool.loadtest";
  
  // Local context.
  private WebtoolApp app;
  /**
   * Created in the constructor, but only added to the bar when the configuration names
   * LocationEntry or JComboBox and the app is not in rule wizard mode.
   */
  private LocationEntry location;
  /**
   * Both listeners are created once and reused, so calling addLocationEntry again on each rebuild
   * does not attach them twice.
   */
  private ActionListener locationEntryListener;
  private FocusListener locationFocusListener;
  private WebtoolConsole console;
  /**
   * Cleared and refilled by addButtons. It holds every ToolAction made for a matched tool
   * (including grouped ones), each MultiToolAction and each matched toolbar item, but not a
   * MultiLoadTest wrapper.
   */
  private Vector actions = new Vector();

  /**
   * Each border is 2 pixels on every side. In entered, the outer 1-pixel line plus the inner
   * 1-pixel bevel adds up to 2, so swapping borders never changes the button's size. pressed swaps
   * the shadow and highlight edges, so the button looks sunk in.
   */
  private Border exited = new EmptyBorder(2,2,2,2);
  private Border entered = new CompoundBorder(
		    new MatteBorder(1,1,1,1,SystemColor.controlDkShadow),
	 	    new CompoundBorder(new MatteBorder(0,0,1,1,SystemColor.controlShadow),
		      new MatteBorder(1,1,0,0,SystemColor.controlLtHighlight)));
  private Border pressed = new CompoundBorder(
	 	    new MatteBorder(1,1,1,1,SystemColor.controlDkShadow),
	 	    new CompoundBorder(new MatteBorder(1,1,0,0,SystemColor.controlShadow),
			      new MatteBorder(0,0,1,1,SystemColor.controlLtHighlight)));

  WebtoolToolBar(WebtoolConsole aConsole, int index)
  {
    super(null, index);
    location = new LocationEntry(this);

    app = aConsole.getApp();
    console = aConsole;

    setOpaque(false);
    rebuild(false);
    // No gaps between components; getPreferredSize and getPreferredLocationEntryWidth add up
    // widths without any gap.
    setLayout(new FlowLayout(FlowLayout.LEFT, 0,0)); 
  }
  /**
   * A MultiToolAction with one tool shows that tool's menu flat, plus a new-tool item. With
   * several tools it shows a configure-group item, one submenu per tool and a new-tool item. A
   * plain ToolAction gets only its tool's menu, and other actions get no popup.
   */
  public void doPopup(MouseEvent e)
  {
  Component c = e.getComponent();
  if (c instanceof JButton) {
    Action action = ((JButton) c).getAction();
    if (action instanceof MultiToolAction) {
      MultiToolAction mta = (MultiToolAction) action;
      if (mta.size() == 1) {
        Tool tool = (Tool) mta.elementAt(0);
	      JPopupMenu menu = new JPopupMenu();
        menu = WebTool.getPopupMenu(tool, menu);
        if(tool instanceof SpecificPopupMenuProvider) {
	        ((SpecificPopupMenuProvider) tool).addSpecificPopupMenuItems(menu);
        }
	      addNewToolMenuItem(menu, mta.getDescriptor());
	      PopupUtil.show(menu, c, e.getX(), e.getY());
      } else if (mta.size() > 1) {
	      Iterator it = mta.iterator();
        JPopupMenu menu = new JPopupMenu();
	      addConfigureGroupMenuItem(menu, mta.getDescriptor());
	      while(it.hasNext()) {
          Tool tool = (Tool)it.next();
          JMenu submenu = new JMenu(tool.getName());
	        WebTool.getPopupMenu(tool, submenu);
          if(tool instanceof SpecificPopupMenuProvider) {
	          ((SpecificPopupMenuProvider) tool).addSpecificPopupMenuItems(submenu);
          }
          menu.add(submenu);
        }
	      addNewToolMenuItem(menu, mta.getDescriptor());
	      PopupUtil.show(menu, c, e.getX(), e.getY());
	      return;
      }
    } else if (action instanceof ToolAction) {
      Tool tool = ((ToolAction) action).getTool();
      JPopupMenu menu = WebTool.getPopupMenu(tool, new JPopupMenu());
      if (tool instanceof SpecificPopupMenuProvider) {
	      ((SpecificPopupMenuProvider) tool).addSpecificPopupMenuItems(menu);
      }
      PopupUtil.show(menu, c, e.getX(), e.getY());
    }
  }
  }  
  /**
   * On Mac OS the action is wrapped in a conditional action before the button is made. The
   * listener changes borders only while the button is enabled. It checks for the popup trigger on
   * both press and release, because Swing platforms differ in which of the two events reports the
   * trigger.
   */
  protected synchronized JButton addButton(Action action)
  {
  JButton button = null;
  if (System.getProperty(NL_OS_NAME).startsWith(NL_MAC_OS)) {
    if (action instanceof ToolAction) {
	    button = super.addButton(new ConditionalToolAction((ToolAction) action));
    } else {
	    button = super.addButton(new ConditionalAction(action));
    }
  } else {
    button = super.addButton(action);
  }
  button.setOpaque(false);
  button.setBorder(exited);
  button.addMouseListener(new MouseAdapter()
	  {
	    // Holds the button from the latest event; mouseReleased relies on an earlier press or
	    // enter event having set it.
	    JButton b;
	    public void mouseReleased(MouseEvent e)
	    {
        if (b.isEnabled()) {
	        if (e.isPopupTrigger()) {
	          doPopup(e);
	        }
        }
	    }
	    public void mousePressed(MouseEvent e) 
	    { 
        b = (JButton) e.getComponent();
        if (b.isEnabled()) {
	        b.setBorder(pressed);
	        if (e.isPopupTrigger()) {
	          doPopup(e);
	        }
        }
	    }	
      public void mouseEntered(MouseEvent e)
    	{
	      b = (JButton) e.getComponent();
	      if (b.isEnabled()) {
	        b.setBorder(entered);
	        b.updateUI();
	      }
        console.setStatusBarText(action.getValue(Action.NAME).toString());
	    }	
	    public void mouseExited(MouseEvent e) 
	    {
	      b = (JButton) e.getComponent();
	      // The exited border is restored even when the button is disabled, so a button disabled
	      // while hovered does not keep its raised look.
	      b.setBorder(exited);
        console.removeStatusBarText(action.getValue(Action.NAME).toString());
	    }	
	  });
  
  // A button for a single tool registers the tool as its drop site; a MultiToolAction is its own
  // drop site and is also given its button.
  if (action instanceof ToolAction) {		
    Tool tool = ((ToolAction) action).getTool();
    DropSiteConverter.capture(button, (Tool) tool);
  } else if (action instanceof MultiToolAction) {
    DropSiteConverter.capture(button, (DropSite) action);
    ((MultiToolAction)action).setButton(button);
  }
  return button;
  }
  /**
   * Makes a fresh tool from the descriptor, attaches it to the preferences branch, gives it a
   * unique name based on the descriptor and configures it. The tool is added to the app and the
   * toolbar rebuilt only when the tool's control dialog invokes the listener.
   */
  void addNewToolMenuItem(JPopupMenu menu, final ToolDescriptor descriptor)
  {
    JMenuItem item = new JMenuItem(WebtoolConstants.get("new.compound", descriptor));
    item.addActionListener( new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            final Tool newTool = descriptor.createTool();
            newTool.setParentBranch(app.getWebtoolPreferences());
            UniqueToolNameProvider utnp = (UniqueToolNameProvider) AppFeatureProvider.getAppFeature(UniqueToolNameProvider.class);
            String name = utnp.getUniqueName(descriptor.toString(), newTool);
            newTool.setName(name);
            newTool.configure(App.getApp());
            ToolControl control = newTool.getNewControl();
            control.showDialog(new ActionListener()
                {
                  public void actionPerformed(ActionEvent e)
                  {
                    WebtoolApp app = WebtoolApp.getWebtoolApp();
		      		      
                    app.addTool(newTool);
		      		      
                    rebuild(true);
                  }
                });
          }
        });
    menu.add(item);
  }
  protected void addConfigureGroupMenuItem(JPopupMenu menu, final ToolDescriptor descriptor)
  {
    JMenuItem item = new JMenuItem(STR_CONFIGURE);
    item.addActionListener( new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
	    // Opens the group dialog over all complete tools for this descriptor, and passes this
	    // toolbar to it.
	    new MultiToolDialog(app.getWebtoolPreferences().getCompleteTools(), descriptor, WebtoolToolBar.this);
          }
        });
    menu.add(item);
  }
  /**
   * Handles each configured key in order: a separator; the location entry (skipped in rule wizard
   * mode, where the key falls through to the checks below); the first toolbar item whose
   * ToolBarInfo matches; and otherwise every tool whose class name equals the key.
   */
  protected void addButtons()
  {
    actions.clear();
    final ToolBarConfiguration config = app.getWebtoolPreferences().getToolBarConfiguration();
    Iterator it = config.iterator();
    while (it.hasNext()) {
      String key = (String) it.next();
      if (key.equals(NL_JAVAX_SWING_JSEPARATOR)) {
	// The separator is 10 pixels wide and as tall as the bar's current preferred height.
	super.addSeparator(new Dimension(10, (int) super.getPreferredSize().getHeight()));
	continue;
      }
      if (!app.isRuleWizard() && 
  	 (key.equals(LocationEntry.class.getName())
  	  || key.equals(JComboBox.class.getName()))) {
  	addLocationEntry();
  	continue;
      }
      ActionSet otherActions = app.getToolBarItems();
      int i;
      for(i = 0; i < otherActions.size(); i++) {
        Action action = (Action) otherActions.elementAt(i);
	ToolBarInfo tbi = ToolBarInfo.create(action);
	if (tbi != null && tbi.matches(key)) {
	  addButton(action);
	  actions.add(action);
	  break;
        }
      }
      // If the loop ended early, a toolbar item matched and this key is done.
      if (i < otherActions.size()) continue;
      Vector add = new Vector();

      for (Iterator tools = app.getTools(); tools.hasNext();) {
        Tool tool = (Tool) tools.next();
        if (tool.getClass().getName().equals(key)) {
	  Action action = new ToolAction(tool);
	  actions.add(action);
	  add.add(action);
        }
      }
      
      if (add.size() != 0) {
	if (add.size() > 1) {
  	  // Every entry in add is a ToolAction, so the configuration's compareTools sets the order.
  	  VectorUtil.sort(add, new Sorter() {
              public int compare (Object a, Object b){
              if (!(a instanceof ToolAction)
                  && !(b instanceof ToolAction)) {
                AppLogger.firewall("");
                return
  	              a.toString().compareToIgnoreCase(
                      b.toString());
              }
              return config.compareTools(((ToolAction) a).getTool(),
                      ((ToolAction) b).getTool());
              }
            });
          }
          MultiToolAction ma = null;
          Action site = null;
          Action test = null;
          // A monkey and a load-test action are picked by class-name prefix. Non-singleton tools
          // are collected into one MultiToolAction built from the first such tool's descriptor.
          for (int j = 0; j < add.size(); j++) {
            Action action = (Action)add.elementAt(j);
            if (action instanceof LoadTestAction) {
              String name = action.getClass().getName();
              if (name.startsWith(NL_WEBTOOL_MONKEY)) {
                site = action;
              } else if (name.startsWith(NL_WEBTOOL_LOADTEST)) {
                  test = action;
              }
            }
            if (action instanceof ToolAction) {
              if (!((ToolAction) action).getTool().isSingleton()) {
                Tool tool = ((ToolAction) action).getTool();
                ToolDescriptor d = tool.getDescriptor();
                if (ma == null) {
                  ma = new MultiToolAction(d);
                        actions.add(ma);
                }
                ma.add(tool);  
				      }
				    }
				  }
	  // Only one button is made per key. For example, two non-singleton tools of the key class
	  // give one MultiToolAction button with a submenu for each tool. With no group, only the
	  // first sorted action gets a button, even though every action was recorded.
	  if (site != null && test != null) {
            addButton(new MultiLoadTest(site, test));
	  } else if (ma != null) {
	    addButton(ma);
          } else {
            addButton((Action)add.elementAt(0));
	  }
        }
    }
    if (!WebtoolApp.isMelriRix()) {
      // Project execution actions start disabled here; unlock or iconsChanged enable them again.
      updateProjectActions(false);
    }
  }
  public LocationEntry getLocationEntry()
  {
    return location;
  }
  /**
   * When Enter is pressed in the editor field, the trimmed text moves to the top of the history
   * without duplicates. The list is then cut to the maximum row count and the first item is
   * selected. For example, with [a,b,c] and a limit of 3, entering b gives [b,a,c], and entering d
   * gives [d,a,b]. The text is then opened with the Edit feature, unless it names a directory or
   * cannot be made into a Usable.
   */
  void addLocationEntry()
  {
    Component boxComponent = location.getEditor().getEditorComponent();
    if (boxComponent instanceof JTextField) {
      if (locationEntryListener == null) {
        locationEntryListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) 
            { 
              String text = location.getEditor().getItem().toString().trim();
              if (text.length() > 0) {
                for (int i = 0; i < location.getItemCount(); i++) {
                  if (text.equals(location.getItemAt(i))) {
                    location.removeItemAt(i);
                    break;
                  }
                }
	        location.insertItemAt(text, 0);
	        while (location.getItemCount() > location.getMaximumRowCount()) {
	          location.removeItemAt(location.getItemCount() - 1);
	        }
	        location.setSelectedIndex(0);
		
		Usable usable = UsableUtil.createUsable(text);
		if (usable != null && (! (usable instanceof FileUsable) || 
		      !((FileUsable)usable).isDirectory())) {
		  // If no Edit feature is registered, nothing is opened.
		  Tool tool = (Edit) AppFeatureProvider.getAppFeature(Edit.class);
		  if (tool != null) {
		    BatchExecutor.doActionPerformed(tool, 
		      location, usable);
		    Communicator.edit(usable);
                  }
		}
              }
	    }
	  };
	((JTextField) boxComponent).addActionListener(locationEntryListener);
      }
    }        
    if (locationFocusListener == null) {
    locationFocusListener = new FocusListener() {
      // Selecting all text on focus lets the user type over the current location.
      public void focusGained(FocusEvent e) {
        Component focused = location.getEditor().getEditorComponent();
        if (focused instanceof JTextComponent) {
          JTextComponent tc = (JTextComponent) focused;
          tc.selectAll();
        }
      }
      public void focusLost(FocusEvent e) {
	  }
	};
    boxComponent.addFocusListener(locationFocusListener);
    }
    add(location);
  }
  /**
   * Makes one entry per distinct ToolBarInfo: a tool is skipped if an info already collected
   * matches it, and tools without an info are left out. Infos keyed by a Tool class come before
   * all others, each group in the app's tool order.
   */
  public static ToolBarConfiguration getDefaultToolBar() {
    WebtoolApp app = WebtoolApp.getWebtoolApp();
    Vector toolInfos = new Vector();
    Vector otherInfos = new Vector();
    outerloop:
    for (Iterator i = app.getTools(); i.hasNext();) {
      Tool tool = (Tool) i.next();
      for (int j = 0; j < toolInfos.size(); j++) {
        ToolBarInfo tbi = (ToolBarInfo) toolInfos.elementAt(j);
        if (tbi.matches(tool)) {
	  	    continue outerloop;
	      }
      }
      for (int j = 0; j < otherInfos.size(); j++) {
        ToolBarInfo tbi = (ToolBarInfo) otherInfos.elementAt(j);
	    if (tbi.matches(tool)) {
	      continue outerloop;
	    }
      }
      ToolBarInfo info = ToolBarInfo.create(tool);
      if (info != null) {
        if (Tool.class.isAssignableFrom(info.getKeyClass())) {
	      toolInfos.add(info);
        } else {
	      otherInfos.add(info);
        }
      }
    }	  
    ToolBarConfiguration config = new ToolBarConfiguration();
    int i;
    for(i = 0; i < (int) toolInfos.size(); i++) {
      ToolBarInfo info = (ToolBarInfo) toolInfos.elementAt(i);
      config.add(info.getKeyClass());
    }
    for(i = 0; i < (int) otherInfos.size(); i++) {
      ToolBarInfo info = (ToolBarInfo) otherInfos.elementAt(i);
      config.add(info.getKeyClass());
    }
    return config;
  }
  /**
   * Before layout (width 0 or less) it returns the superclass size, capped at the console width.
   * After that it simulates left-to-right wrapping. For example, at width 100 with no insets,
   * components 40, 40 and 40 wide and 20, 30 and 20 high make two rows, giving a size of 100 by
   * 50.
   */
  public Dimension getPreferredSize() {
    Dimension d = super.getPreferredSize();
      d.width = Math.min(d.width, console.getWidth());
    
    int w = getWidth();
    if (w <= 0) return d;
    
    Border b = getBorder();
    Insets in = b == null ? new Insets(0,0,0,0) : b.getBorderInsets(this);

    int h = in.top + in.bottom;
    int x = in.left;
    int y = 0;

    for (int i = 0; i < getComponentCount(); i++) {
      d = getComponent(i).getPreferredSize();
      x += d.width;
      if (x > (w - in.right)) {
        h += y;
        x = in.left + d.width;
        y = d.height;
      } else {
        y = Math.max(y, d.height);
      }
    }
    h += y;
    return new Dimension(w, h);
  }
  /**
   * w is the total preferred width, counting the location entry capped at the available width, and
   * x is the width of the components before the entry. If everything fits, the entry gets its
   * preferred width plus the spare space. For example, with 500 available, 100 before, an entry of
   * 200 and 100 after, it gets 300. If only the entry and what follows it fit on one row, it takes
   * that row's spare space; otherwise the result is 0.
   */
  int getPreferredLocationEntryWidth()
  {
  Border b = getBorder();
  Insets in = b == null ? new Insets(0,0,0,0) : b.getBorderInsets(this);
  int availWidth = getWidth() - in.left - in.right;
  int w = 0;
  int x = 0;
  int idx = -1;

  for (int i = 0; i < getComponentCount(); i++) {
    Component c = getComponent(i);
    if (c instanceof LocationEntry) {
      w += Math.min(availWidth, ((LocationEntry) c).getPreferredWidth());
      idx = i;
    } else {
      int compWidth = c.getPreferredSize().width;
      w += compWidth;
      if (idx < 0) {
        x += compWidth;
      }
    }
  }

  if (w > availWidth && (w - x) < availWidth) {
    return Math.min(availWidth, location.getPreferredWidth()) + x + availWidth  - w;
  } else if (w <= availWidth) {
    return Math.min(availWidth, location.getPreferredWidth()) + availWidth - w;
  } else {
    return 0;
  }
  }
  /**
   * Plug-in actions keep their state; every other tracked action and the location entry are
   * disabled.
   */
  public void lock()
  {
  for (Iterator it = actions.iterator(); it.hasNext();) {
    Action action = (Action) it.next();
    if (!(action instanceof PlugInAction)) {
      action.setEnabled(false);
    }
  }
  if (location != null) {
    location.setEnabled(false);
  }
  }
  /**
   * Stop actions stay disabled here. Project actions are checked again after the blanket enable,
   * so a project tool that is not ready ends up disabled.
   */
  public void unlock()
  {
  for (Iterator it = actions.iterator(); it.hasNext();) {
    Action action = (Action) it.next();
    if (action instanceof StopAction) {
      action.setEnabled(false);   
    } else if (!(action instanceof PlugInAction)) {
      action.setEnabled(true);
    }
  }
  updateProjectActions(true);

  if (location != null) {
    location.setEnabled(true);
  }
  }
  public void iconsChanged()
  {
  // Each tool's icon is cleared before the superclass refresh. Project actions are then enabled
  // only when the console has a tests tab.
  for (Iterator it = app.getTools(); it.hasNext();){
    ((Tool) it.next()).setIcon(null);
  }
  super.iconsChanged();

  updateProjectActions(console.getTab(TabsInterface.STR_TESTS) != null);
  }
  /**
   * Only ToolActions whose tool is a project execution tool are changed. They are enabled only
   * when both the flag and the tool's isReady are true; MultiToolActions are left unchanged.
   */
  public void updateProjectActions(boolean enabled)
  {
  for (Iterator it = actions.iterator(); it.hasNext();) {
    Object obj = it.next();
    if (obj instanceof ToolAction) {
      ToolAction ta = (ToolAction) obj;
      if (ta.getTool() != null && ta.getTool().isProjectExecutionTool()) {
        ta.setEnabled(enabled && ta.getTool().isReady());
      }
    }
  }
  }
  /**
   * Returns an iterator over the live list, so a rebuild while iterating changes what it sees.
   */
  public Iterator getActionsJUnit()
  {
    return actions.iterator();
  }
}
