/*
 * Builds a modal dialog for composing a JavaScript test on a path item: an ordered list of script
 * commands that is saved as "PATHSCRIPT" data on a browser item. The upper side offers the scripts
 * and behaviors found in each window of the walker's browser context, one tab per window, and the
 * lower side holds the command list, which the user fills with Add and can reorder, delete or
 * edit. On OK, edit mode replaces the commands on the existing item, while add mode stores them on
 * a new item and walks the path on a background thread. The static entry points usually walk the
 * path first and open the dialog only once that walk succeeds.
 */
package webtool.path.gui;

import com.ellelia.app.App;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import webtool.app.WebtoolConstants;
import webtool.browser.BrowserContainer;
import webtool.browser.BrowserContext;
import webtool.browser.BrowserFrame;
import webtool.browser.BrowserWindow;
import webtool.ecmascript.interpret.Behavior;
import webtool.ecmascript.interpret.ECMAInterpreter;
import webtool.ecmascript.interpret.ECMAWindow;
import webtool.html.Script;
import webtool.path.AuxScript;
import webtool.path.BrowserItem;
import webtool.path.KnowledgeablePathAction;
import webtool.path.PathUtil;
import webtool.path.PathWalker;
import webtool.path.PathWalkerCreationOptions;
import webtool.site.AuxDataVector;

/**
 * Dialog for adding or editing a JavaScript test on a path item.
 *  
 */
public class JSTest extends JDialog {
    
    
    /** A useful default constant */
    private static final String STR_ADD = WebtoolConstants.get("add2");

    /** A useful default constant */
    private static final String STR_ADD_JAVASCRIPT_TEST =
        WebtoolConstants.get("add.javascript.test2");
        
    /** A useful default constant */
    private static final String STR_CANCEL = WebtoolConstants.get("cancel");

    /** A useful default constant */
    private static final String STR_DELETE = WebtoolConstants.get("delete");
    
    /** A useful default constant */
    private static final String STR_EDIT = WebtoolConstants.get("edit");
    
    /** A useful default constant */
    private static final String STR_EDIT_JAVASCRIPT_TEST =
        WebtoolConstants.get("edit.javascript.test");
    
    /** A useful default constant */
    private static final String STR_NEW = WebtoolConstants.get("new2");

    /** A useful default constant */
    private static final String STR_OK = WebtoolConstants.get("ok");

    /** A useful default constant */
    private static final String CENTER = "Center";

    /** A useful default constant */
    private static final String DOWN = "down";

    /** A useful default constant */
    private static final String ECMA_WINDOW = "ECMAWindow";

    /** A useful default constant */
    private static final String SOUTH = "South";

    /** A useful default constant */
    private static final String UP = "up";

    /** Manages a collection of related browser windows */
    BrowserContext context;
    
    /** The item the test belongs to */
    BrowserItem item;
    
    /** List of commands */
    JSTestList commands;
    
    /** The model for the list of commands */
    DefaultListModel commandList;
    
    /** A walker */
    PathWalker walker;
    
    /** The collection of tabs */
    JTabbedPane tabs = null;

    /** A list collection */
    Vector lists;
    
    /** New button */
    JButton newB;
    
    /** Add button */
    JButton add;
    
    /** Edit button */
    JButton edit;
    
    /** The delete button */
    JButton del;
    
    /** Contains OK button */
    JButton ok;
    
    /** Cancel button */
    JButton cancel;
    
    /** A button used to move commands up the stack */
    JButton up;
    
    /** A button used to move commands down the stack */
    JButton down;
    
    /** True when an existing set of commands is being edited */
    boolean editMode = false;
    
    /**
     * Creates an instance
     * 
     * @param anItem The item
     * @param aWalker The walker
     * @param old The old set of commands
     */
    JSTest(BrowserItem anItem, PathWalker aWalker, AuxDataVector old) {
        // The title depends on whether existing commands were passed, and the final true makes the
        // dialog modal to the application console.
        super(App.getApp().getConsole(),
            old == null ? STR_ADD_JAVASCRIPT_TEST : STR_EDIT_JAVASCRIPT_TEST,
            true);
            
        App.enableHelp(this.getRootPane(), "pathjs.htm");
            
        // editMode decides which branch addTest takes when OK is pressed.
        if(old != null) editMode = true;
        
        item = anItem;
        walker = aWalker;
        
        add = new JButton(STR_ADD);
        add.setMnemonic('a');
        // Add stays disabled until an entry is selected in one of the option lists.
        add.setEnabled(false);
        add.addActionListener(
        		new ActionListener(){
                    public void actionPerformed(ActionEvent e){

                        JList list;
                        // The list is picked by the selected tab's index, which matches because
                        // the constructor's loop adds one list to lists and one tab per window in
                        // the same order; without tabs the first list is used.
                        if(tabs == null) list = (JList)lists.elementAt(0);
                        else list = (JList)lists.elementAt(tabs.getSelectedIndex());
                        
                        // Option lists are filled only with WScript objects by loadOptions and
                        // loadBehaviors, so the cast holds for them; nothing is added if no entry
                        // is selected.
                        WScript s = (WScript)list.getSelectedValue();
                        if(s != null) add(s);
                    }
            	}
        );
        
        newB = new JButton(STR_NEW);
        newB.setMnemonic('n');
        newB.addActionListener(
        		new ActionListener(){
                    public void actionPerformed(ActionEvent e){
                        CustomScriptDialog dlg = new CustomScriptDialog(JSTest.this,null);
                        dlg.setVisible(true);
                    }
            	}
        );
        
        // With no walker there are no option lists, so New is disabled as well.
        if(walker == null) newB.setEnabled(false);
        
        
        edit = new JButton(STR_EDIT);
        edit.setEnabled(false);
        edit.setMnemonic('e');
        edit.addActionListener(
        		new ActionListener(){
                    public void actionPerformed(ActionEvent e){
                        
                        Object theScript = null;
                        
                        // Edit acts only on exactly one selected command; a WScript or AuxScript
                        // that is not custom leaves theScript null, so the dialog still opens but
                        // is passed null.
                        int [] sel = commands.getSelectedIndices();
                        if(sel.length == 1){
                            Object obj = commands.getSelectedValue();
                            if(obj instanceof WScript){
                                WScript ws = (WScript)obj;
                                if(ws.isCustom()){
                                    theScript = ws;
                                }
                            } else {
                                AuxScript as = (AuxScript)obj;
                                if(as.isCustom()){
                                    theScript = as;
                                }
                            }
                            
                            CustomScriptDialog dlg = new CustomScriptDialog(JSTest.this,theScript);
                            dlg.setVisible(true);
                        }
                    }
            	}
        );
        
        JComponent left = null;
        lists = new Vector();
        // Without a walker, context stays null, lists stays empty and left is never set.
        if(walker != null){
            context = walker.getContext();
        
            // Tabs are created whenever the context holds at least one window, so in that case
            // every window's list goes into its own tab titled with win.toString().
            if(context.size() > 0){
                tabs = new JTabbedPane();
                left = tabs;
            }
                
                
            Enumeration enumeration = context.elements();
            while(enumeration.hasMoreElements()){
                BrowserWindow win = (BrowserWindow)enumeration.nextElement();
                
                Vector options = new Vector();
                // The verbose flag is true only when the window's size is above 1, and it is
                // handed unchanged to every WScript made for that window and its frames.
                loadOptions(win, options, (win.size() > 1));
                // Behaviors are appended after the scripts, so each list shows the window's
                // scripts and its frames' scripts depth-first, then the behaviors in the same
                // order.
                loadBehaviors(walker.getInterpreter(),win,options, (win.size() > 1));
                
                final JList list = new JList(options);
                list.addListSelectionListener(new ListSelectionListener(){
                    public void valueChanged(ListSelectionEvent e){
                        // Events fired while the selection is still changing are ignored, so Add
                        // follows only the settled selection.
                        if (!e.getValueIsAdjusting()){
                            if(list.getSelectedIndex() >= 0){
                                add.setEnabled(true);
                            } else {
                                add.setEnabled(false);
                                add.setSelected(false);
                                add.repaint();
                            }
                            
                            // Selecting an option while its list has focus clears the command
                            // selection; the command list's listener does the reverse, so only one
                            // side holds a selection.
                            if(commands.getSelectedIndex() >= 0){
                                if(list.hasFocus()){
                                    commands.clearSelection();
                                }
                            }
                        }
                    }
                });
                list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                
                // The list is stored before its tab is added, keeping lists index aligned with tab
                // index.
                lists.add(list);
                
                JScrollPane pane = new JScrollPane(list);
                if(tabs != null){
                    tabs.addTab(win.toString(),pane);
                } else {
                    left = pane;
                }
            }
        }
            
        // The model starts with the AuxScripts of the old vector, or empty when old is null.
        commandList = JSTestList.getModel(old);
        
        commands = new JSTestList(commandList);
        // Delete is enabled for any selection; Edit, Up and Down only for a single one. For
        // example, with three commands, selecting index 0 enables Down only and index 2 enables Up
        // only.
        commands.addListSelectionListener(new ListSelectionListener(){
            public void valueChanged(ListSelectionEvent e){

                
                Object[] list = commands.getSelectedValues();
                int index = commands.getSelectedIndex();
                int size = commands.getModel().getSize();
                if(list.length > 0){
                    del.setEnabled(true);
                } else {
                    del.setEnabled(false);
                }
                
                if(list.length == 1){
                    boolean custom = false;
                    Object tmp = list[0];
                    if(tmp instanceof WScript){
                        custom = ((WScript)tmp).isCustom();
                    } else if(tmp instanceof AuxScript){
                        custom = ((AuxScript)tmp).isCustom();
                    }

                    if(custom){
                        edit.setEnabled(true);
                    } else {
                        edit.setEnabled(false);
                    }

                    // up and down are assigned further down in the constructor, but this listener
                    // only runs on selection changes, which happen after construction.
                    if(index >= 1){
                        up.setEnabled(true);
                    } else {
                        up.setEnabled(false);
                    }
                    
                    if(index < size -1){
                        down.setEnabled(true);
                    } else {
                        down.setEnabled(false);
                    }
                } else {
                    edit.setEnabled(false);
                    up.setEnabled(false);
                    down.setEnabled(false);
                }
                
                // The option list is chosen by tab index the same way as in the Add handler, and
                // it is cleared only while the command list has focus.
                if(lists.size() > 0){
    
                    JList jlist;
                    if(tabs == null) jlist = (JList)lists.elementAt(0);
                    else jlist = (JList)lists.elementAt(tabs.getSelectedIndex());
                    
                    if(jlist.getSelectedIndex() >= 0){
                        if(commands.hasFocus()){
                            jlist.clearSelection();
                        }
                    }
                }
                
                
            }
        });
        
        commands.addMouseListener(new MouseAdapter(){
            public void mouseClicked(MouseEvent e){
                if(e.getClickCount() == 2){
                    // locationToIndex returns -1 when the list is empty, which the check below
                    // skips.
                    int index = commands.locationToIndex(e.getPoint());
                    if(index >= 0){
                        Object tmp = commands.getModel().getElementAt(index);
                        boolean custom = false;
                        if(tmp instanceof WScript){
                            custom = ((WScript)tmp).isCustom();
                        } else if(tmp instanceof AuxScript){
                            custom = ((AuxScript)tmp).isCustom();
                        }

                        // A double-click goes through the Edit button, so it runs the same
                        // single-selection handler.
                        if(custom){
                            edit.doClick();
                        }
                    }
                        
                }
            }
        });
        
        JScrollPane cScroll = new JScrollPane(commands);
        JComponent right = cScroll;

        up = new JButton(App.getApp().getIcon(UP));
        up.setEnabled(false);
        up.addActionListener(
        		new ActionListener(){
                    public void actionPerformed(ActionEvent e){
                        // Up is enabled only at index 1 or above, so curr-1 is valid. For example,
                        // with curr 2 the element at 1 is saved, the element at 2 is moved to 1
                        // and the saved one goes to 2; the selection then follows it to 1, which
                        // refires the selection listener and updates the buttons.
                        int curr = commands.getSelectedIndex();
                        Object tmp = commands.getModel().getElementAt(curr-1);
                        commandList.setElementAt(commands.getModel().getElementAt(curr),curr-1);
                        commandList.setElementAt(tmp,curr);
                        
                        commands.setSelectedIndex(curr-1);
                    }
                }
        );
        
        down = new JButton(App.getApp().getIcon(DOWN));
        down.setEnabled(false);
        down.addActionListener(
        		new ActionListener(){
                    public void actionPerformed(ActionEvent e){
                        // Mirror of Up: Down is enabled only when curr is below size-1, so curr+1
                        // exists.
                        int curr = commands.getSelectedIndex();
                        Object tmp = commands.getModel().getElementAt(curr+1);
                        commandList.setElementAt(commands.getModel().getElementAt(curr),curr+1);
                        commandList.setElementAt(tmp,curr);
                        
                        commands.setSelectedIndex(curr+1);
                    }
                }
        );
            
        del = new JButton(STR_DELETE);
        del.setEnabled(false);
        del.setMnemonic('d');
        del.addActionListener(
        		new ActionListener(){
                    public void actionPerformed(ActionEvent e){
                        // getSelectedIndices is ascending, and removal runs from the highest index
                        // down so earlier removals don't shift the indices still waiting. For
                        // example, {1,3} removes 3 first and then 1. The selection is cleared
                        // before the model changes.
                        int [] sel = commands.getSelectedIndices();
                        commands.clearSelection();
                        
                        for(int i=sel.length-1;i>=0;i--){
                            commandList.removeElementAt(sel[i]);
                        }

                        // An empty command list disables OK; add re-enables it when the first
                        // command arrives.
                        if(commandList.size() == 0){
                            ok.setEnabled(false);
                        }
                        
                        del.setEnabled(false);
                    }
                }
        );
        
        
        
        ok = new JButton(STR_OK);
        // OK starts disabled when there are no existing commands.
        if(commandList.size() == 0){
            ok.setEnabled(false);
        }

        ok.setMnemonic('o');
        ok.addActionListener(
        		new ActionListener(){
                    public void actionPerformed(ActionEvent event){
                        // The test is stored or run before the dialog is closed and disposed.
                        addTest();
            
                        close();
                    }
                }
        );
            
        
                    
        cancel = new JButton(STR_CANCEL);
        cancel.setMnemonic('c');
        cancel.addActionListener(
        		new ActionListener(){
                    public void actionPerformed(ActionEvent e){
                        close();
                    }
                }
        );
        
        
        JSplitPane p1 = new JSplitPane(JSplitPane.VERTICAL_SPLIT, left,right);
        
        getContentPane().add(p1,CENTER);
        
        JPanel p = new JPanel();
        p.add(up);
        p.add(down);
        p.add(newB);
        p.add(add);
        p.add(edit);
        p.add(del);
        p.add(ok);
        p.add(cancel);
        
        getContentPane().add(p,SOUTH);
        
        pack();
        App.centerDialog(this);
    }
    
    /**
     * Adds the test.
     */
    private void addTest(){
    
        // Edit mode puts a fresh vector under "PATHSCRIPT" on the existing item and fills it in
        // list order, keeping AuxScripts as they are and wrapping each WScript in an AuxScript
        // through the walker's interpreter.
        if(editMode){
            AuxDataVector cmds = new AuxDataVector();
            item.putData("PATHSCRIPT",cmds);
            Enumeration enumeration = commandList.elements();
            while(enumeration.hasMoreElements()){
                Object obj = enumeration.nextElement();
                if(obj instanceof AuxScript){
                    cmds.add((AuxScript)obj);
                } else {
                    WScript ws = (WScript)obj;
                    cmds.add(new AuxScript(walker.getInterpreter(),ws));
                }

            }
            

            return;
        }
        
        // Add mode builds a new BrowserItem from item, stores the commands on it, and casts every
        // list entry to WScript before wrapping it.
        final BrowserItem b = new BrowserItem(item);
        AuxDataVector cmds = new AuxDataVector();
        b.putData("PATHSCRIPT",cmds);
                        
        Enumeration enumeration = commandList.elements();
        while(enumeration.hasMoreElements()){
            WScript ws = (WScript)enumeration.nextElement();
            cmds.add(new AuxScript(walker.getInterpreter(),ws));
        }

        // Script logging is switched off on the walker before the walk, which runs on its own
        // thread so the event thread is not blocked; an interrupted walk simply ends.
        walker.setLogScripts(false);
            Thread t = new Thread(){
                public void run(){
                    try {
                        walker.visitPath(b);
                    } catch(InterruptedException ie){
                        // ignored
                    }
                }
            };
            t.start();
        

    }
    
    
    /**
     * Closes the dialog
     */
    void close(){
    	this.setVisible(false);
    	this.dispose();
    }
    
    /**
     * Collects the scripts of a container and its frames into the options.
     */
    void loadOptions(BrowserContainer win, Vector options, boolean verbose){
        // A container's "BWSCRIPTS" data holds Script objects; each one is wrapped in a WScript
        // tied to that container, and frames are then visited recursively, depth-first.
        Vector v = (Vector)win.getData("BWSCRIPTS");
        if(v != null){
            Iterator it = v.iterator();
            while(it.hasNext()){
                options.add(new WScript(win,(Script)it.next(),verbose));
            }
        }
        
        Enumeration enumeration = win.getChildren();
        while(enumeration.hasMoreElements()){
            BrowserFrame f = (BrowserFrame)enumeration.nextElement();
            loadOptions(f,options,verbose);
        }
    }

	/**
     * Adds the behaviors.
     *
     * @param interpreter the interpreter that knows the behaviors
     * @param win the container whose behaviors are added
     * @param options the collection the behaviors are added to
     */
	void loadBehaviors(ECMAInterpreter interpreter, BrowserContainer win, Vector options, boolean verbose) {
		// A null result from getBehaviors means the container adds no behaviors, but its frames
		// are still visited.
		Vector behaviors = interpreter.getBehaviors(win);
		if (behaviors != null) {
			Iterator it = behaviors.iterator();
			while (it.hasNext()) {
				Behavior behavior = (Behavior) it.next();
				options.add(new WScript(win,behavior,verbose));
			}
		}

		Enumeration enumeration = win.getChildren();
		while (enumeration.hasMoreElements()) {
			BrowserFrame f = (BrowserFrame) enumeration.nextElement();
			loadBehaviors(interpreter,f, options,verbose);
		}
	}
    
    public static void edit(BrowserItem item, boolean visitPath){
        
        // With visitPath, the path is walked up to the item's parent with the stored scripts and
        // the dialog opens in edit mode with that walker; without it, the dialog opens at once
        // with no walker, so stored commands can only be reordered, deleted or edited.
        if(visitPath){
            AuxDataVector scripts = (AuxDataVector)item.getData("PATHSCRIPT");
            executePath(item.getParent(),item,scripts,STR_EDIT_JAVASCRIPT_TEST);
        } else {
            JSTest test = new JSTest(
            		item,
                    null,
                    (AuxDataVector)(item.getData("PATHSCRIPT")));
            test.setVisible(true);
        }
    }
    
    public static void createTest(BrowserItem item){
        // Walks the path to the item itself and opens the dialog in add mode, since no scripts are
        // passed.
        executePath(item,item,null,STR_ADD_JAVASCRIPT_TEST);
    }
    
    private static void executePath(final BrowserItem runItem,
            final BrowserItem jsTestItem,
            final AuxDataVector scripts,
            String specificTask){

        // endAction opens the dialog only when the walk succeeded, handing it the walker that ran
        // the path so its context supplies the option lists.
        final KnowledgeablePathAction action = new KnowledgeablePathAction(){
                    public void everyPageAction(){}
                    public void endAction(boolean success){
                        if(success){
                            JSTest test = new JSTest(jsTestItem,getPathWalker(),scripts);
                            test.setVisible(true);
                        }
                    }
                };
            
        // The walk is set to log scripts and build the DOM.
        PathWalkerCreationOptions options = new PathWalkerCreationOptions();
        options.setLogScripts(true);
        options.setBuildDOM(true);
        PathUtil.visitPath(runItem, action, options, specificTask, true);
    }    
    
    /**
     * Prints every window numbered from 1 with its address and the ECMA window's debug address, or
     * an empty bracket when there is none, then its scripts and frames indented by two.
     */
    public static void dump(BrowserContext context){
        int ct = 0;
        Enumeration enumeration = context.elements();
        while(enumeration.hasMoreElements()){
            BrowserWindow win = (BrowserWindow)enumeration.nextElement();
            ct++;
            final ECMAWindow obj = (ECMAWindow)win.getData(ECMA_WINDOW);
            System.out.println(" #" + ct +  ": " + win + " " + win.address() + " [" + (obj == null ? "" : obj.getDebugAddress()) + "]");
            info(win,2);
        }
    }
    
    /**
     * Prints the container's "BWSCRIPTS" entries, then each frame prefixed with "- " and its debug
     * address, recursing with the indent two deeper for each frame level.
     */
    private static void info(BrowserContainer c,int indent){
        Vector choices = (Vector)c.getData("BWSCRIPTS");
        if(choices != null){
            Iterator it = choices.iterator();
            while(it.hasNext()){
                Object o = it.next();
                for(int i=0;i<indent;i++) System.out.print(" ");
                System.out.println(" + " + o);
            }
        }
        
        Enumeration enumeration = c.getChildren();
        while(enumeration.hasMoreElements()){
            BrowserFrame f = (BrowserFrame)enumeration.nextElement();
            for(int i=0;i<indent;i++) System.out.print(" ");
            final ECMAWindow obj = (ECMAWindow)f.getData(ECMA_WINDOW);
            System.out.println("- " + f 
            		+ " " + f.address() + " [" 
            		+ (obj == null ? "" : obj.getDebugAddress()) + "]"
            );
            info(f,indent + 2);
        }
    }
    
    void add(WScript s){
        commandList.addElement(s);
        
        // OK is re-enabled only when the list goes from empty to one command.
        if(commandList.size() == 1){
            ok.setEnabled(true);
        }
    }
    
    public void redraw(){
        // Delegates to the command list, which installs a new cell renderer and revalidates and
        // repaints.
        commands.redraw();
    }
    
}

/* End of JSTest.java */
