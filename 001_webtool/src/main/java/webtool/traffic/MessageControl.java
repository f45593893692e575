/*
 * Builds a Swing panel that shows and edits one Message: a description label, an optional
 * read-only header editor toggled by a checkbox, and a tabbed pane (tabs at the bottom) whose
 * Literal, Tree and Element views are created lazily when first selected. The constructor must run
 * createComponents, initComponents and layoutComponents in that order, because each step uses
 * fields the earlier ones create. The message content is the shared state. In an editable message,
 * each tab switch copies the text out of the tab being left, checks that it is well-formed XML,
 * and pushes it into the tree builder or element view; on failure it falls back to the Literal
 * tab. apply() writes the selected view, content, header and checkbox states back into the
 * Message.
 */
package webtool.traffic;

import com.ellelia.gui.Applyable;
import com.ellelia.gui.ControlFactory;
import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.preferences.BeautifyPreferenceProvider;
import com.ellelia.swing.LazyJTabbedPane;
import com.ellelia.swing.LazyPanel;
import com.ellelia.swing.SwingUtil;
import com.ellelia.xml.DTDException;
import com.ellelia.xml.XMLUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.StringReader;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import webtool.app.WebtoolConstants;
import webtool.editor.EditorComponent;
import webtool.editor.EditorContentHelper;
import webtool.editor.EditorTextContent;
import webtool.mime.MIMEType;
import webtool.xml.builder.XMLBuilder;
import webtool.xml.builder.XMLBuilderControl;

public class MessageControl extends JPanel implements Applyable {

    public static final int INDEX_UNDETERMINED = -2;
    public static final int INDEX_AUTOMATIC = -1;
    /**
     * Tab positions in messagePane. The Tree and Element tabs exist only when createComponents
     * adds them, so only index 0 is always valid.
     */
    public static final int INDEX_LITERAL = 0;
    public static final int INDEX_TREE = 1;
    public static final int INDEX_ELEMENT = 2;

    private static final String STR_LITERAL =
            WebtoolConstants.get("literal");
    private static final String STR_TREE =
            WebtoolConstants.get("tree");
    private static final String STR_ELEMENT =
            WebtoolConstants.get("element2");
    private static final String STR_SHOW_HEADER =
            WebtoolConstants.get("show.header");
    private static final String STR_EDITOR_TITLE =
            WebtoolConstants.get("message");
    private static final String STR_XML_NOT_WELLFORMED =
            WebtoolConstants.get("cannot.switch.to.tree");
    private static final String STR_XML_NOT_WELLFORMED2 =
            WebtoolConstants.get("cannot.switch.to.element");
    private static final String STR_DTD_NOT_SUPPORTED =
            WebtoolConstants.get("dtd.not.supported");
    protected static final String STR_SWITCH_TO_TREE =
            WebtoolConstants.get("switch.to.tree.view");
    protected static final String STR_CANNOT_ADD =
            WebtoolConstants.get("cannot.add.xpath");
    protected static final String STR_SHOW_ONLY_LEAF_NODES =
            WebtoolConstants.get("show.only.leaf.nodes");
    private static final int INIT_TOP_INSET = 5;

    private Message message;
    private JLabel typeLabel;
    private JCheckBox showHeaderBox;
    private JCheckBox showLeafNodesBox;
    private JScrollPane headerScroll;
    private EditorComponent headerArea;
    private LazyJTabbedPane2 messagePane;
    private EditorComponent literalView; // used for the Literal view
    private XMLBuilder treeView;
    private EditorComponent elementView;
    private ElementValuePairHandler valueHandler;
    /**
     * Applied as the top inset of every grid cell in layoutComponents, because c.insets.top is set
     * once and never reset.
     */
    private int topInset = INIT_TOP_INSET;
    /**
     * Control returned when the starting tab is first instantiated. It stays null until
     * initComponents runs, which setEnabled checks for.
     */
    private Component messageControl;

    public MessageControl(Message message) {
        this(message, INIT_TOP_INSET);
    }

    public MessageControl(Message message, int topInset) {
        this.message = message;
        this.topInset = topInset;
        createComponents();
        initComponents();
        layoutComponents();
    }

    /**
     * Create components.
     */
    private void createComponents() {
        String label = message.getDescription();
        typeLabel = new JLabel(label);
        // Header widgets are created only when the message has headers. Every later use of
        // showHeaderBox, headerArea or headerScroll sits behind the same check.
        if (message.getHeadersAvailable()) {
            showHeaderBox = new JCheckBox(STR_SHOW_HEADER);
            headerArea = new EditorComponent(message.getHeader(),
                                             MIMEType.APPLICATION_MIME);
            headerArea.getEditorTextContent().setCanModifyBuffer(false);
            headerScroll = headerArea.getScrollPane();
            showHeaderBox.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent e) {
                    setHeaderVisibility();
                }
            });
        }
        showLeafNodesBox = new JCheckBox(STR_SHOW_ONLY_LEAF_NODES, message
                .getShowLeafNodes());
        // Toggling the box only reformats the element text from valueHandler's last parse. It does
        // not reparse the literal content.
        showLeafNodesBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                setElementViewContent();
            }
        });
        MIMEType mime = message.getMimeType();
        // The fallback applies only to the editor's MIME type. The HTML check below still compares
        // the raw, possibly null, value.
        if (mime == null) {
            mime = MIMEType.CONTENT_UNKNOWN;
        }
        String messageContent = message.getStringContent();
        boolean isGoodXML = false;
        // HTML content skips the well-formedness check and keeps isGoodXML false. Its Tree and
        // Element tabs then appear only if the message is editable.
        if (message.getMimeType() != MIMEType.TEXT_HTML) {
            isGoodXML = XMLUtil.isGoodXML(message.getStringContent(), false);
        }
        literalView = new EditorComponent(messageContent, mime);
        BeautifyPreferenceProvider beautifyPrefs = AppPreferenceProvider
                .getBeautifyPreferenceProvider();
        int messageSize = message.getContentSize();
        // Beautifying depends on the content size. The beautified text replaces the message
        // content, so the lazy Literal editor and the later Tree and Element tabs all start from
        // the same text.
        if (beautifyPrefs.shouldBeautifyTraffic(messageSize)) {
            literalView.beautify();
            message.setContent(literalView.getText());
            messageContent = message.getStringContent();
        }
        LazyEditor editor = new LazyEditor(messageContent, literalView, mime);
        editor.setCanModifyBuffer(message.getEditable());
        messagePane = new LazyJTabbedPane2(SwingConstants.BOTTOM, message);
        messagePane.addLazyTab(STR_LITERAL, editor);
        // The builder starts empty. checkForInstantiation loads the current message content into
        // it each time the Tree tab is selected.
        treeView = new XMLBuilder("", true, message.getEditable(), true, false, null);
        treeView.setShowTreeOnly(message.getShowTreeOnly());
        valueHandler = new ElementValuePairHandler();
        this.elementView = new EditorComponent("", MIMEType.APPLICATION_MIME);
        LazyEditor valueEditor = new LazyEditor("", elementView, MIMEType.APPLICATION_MIME);
        valueEditor.setCanModifyBuffer(false);
        // For example, a read-only message with malformed content gets only the Literal tab, so a
        // saved view index of 1 or 2 is ignored in initComponents.
        if (message.getEditable() || isGoodXML) {
            messagePane.addLazyTab(STR_TREE, treeView);
            messagePane.addLazyTab(STR_ELEMENT, valueEditor);
        }
        // The leaf-node checkbox is shown only while the Element tab is selected. layoutComponents
        // sets the same rule for the initial tab.
        messagePane.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                showLeafNodesBox.setVisible(messagePane.getSelectedIndex() == INDEX_ELEMENT);
            }
        });
    }

    /**
     * Initialize components.
     */
    private void initComponents() {
        int index = message.getSelectedViewIndex();

        if (message.getHeadersAvailable()) {
            showHeaderBox.setSelected(message.getShowHeaders());
            setHeaderVisibility();
        }
        // A saved index is applied only if that tab exists. For example, with a saved index of 2
        // and one tab, tabCount 1 is not greater than 2, so Literal stays selected.
        if (messagePane.getTabCount() > index) {
            messagePane.setSelectedIndex(index);
        }
        // Runs after the starting tab is chosen, so that selection does not reach the syncing
        // listener. This call attaches the listener and instantiates the chosen tab.
        messageControl = messagePane.initTabbedPane2();
    }

    /**
     * Lay out components.
     */
    private void layoutComponents() {
        setOpaque(false);
        if (showHeaderBox != null) {
            showHeaderBox.setOpaque(false);
        }
        if (showLeafNodesBox != null) {
            showLeafNodesBox.setOpaque(false);
        }
        typeLabel.setOpaque(false);
        messagePane.setOpaque(false);

        GridBagConstraints c = new GridBagConstraints();
        GridBagLayout gbl = new GridBagLayout();
        this.setLayout(gbl);

        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.BOTH;
        c.insets.top = topInset;
        c.weightx = 0;
        c.weighty = 0;

        int row = 0;
        SwingUtil.addComponent(this, typeLabel, gbl, c, row, 0, 1, 1);
        if (message.getHeadersAvailable()) {
            int oldInsetsLeft = c.insets.left;
            // Indents the header checkbox 30 pixels from the label. The previous left inset is
            // restored so later cells are not shifted.
            c.insets.left = 30;
            SwingUtil.addComponent(this, showHeaderBox, gbl, c, row, 1, 1, 1);
            c.insets.left = oldInsetsLeft;
        }
        SwingUtil.addComponent(this, showLeafNodesBox, gbl, c, row, 2, 1, 1);
        showLeafNodesBox.setVisible(messagePane.getSelectedIndex() == INDEX_ELEMENT);
        // From here on cells take extra space. The header area gets weighty 1 and the tab pane
        // weighty 4, so the body takes four fifths of any extra height.
        c.weightx = 1;
        c.weighty = 1;
        if (message.getHeadersAvailable()) {
            headerScroll.setPreferredSize(new Dimension(200, 110));
            SwingUtil.addComponent(this, headerScroll, gbl, c, ++row, 0, 4, 1);
        }
        // Borders and preferred sizes are set on the editors' scroll panes here, although the
        // panes appear only when their tabs are created.
        JScrollPane bodyScroll = literalView.getScrollPane();
        bodyScroll.setBorder(new BevelBorder(BevelBorder.LOWERED));
        bodyScroll.setPreferredSize(new Dimension(200, 200));
        JScrollPane elementBodyScroll = elementView.getScrollPane();
        elementBodyScroll.setBorder(new BevelBorder(BevelBorder.LOWERED));
        elementBodyScroll.setPreferredSize(new Dimension(200, 200));
        c.weighty = 4;
        SwingUtil.addComponent(this, messagePane, gbl, c, ++row, 0, 4, 1);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        typeLabel.setEnabled(enabled);
        if (message.getHeadersAvailable()) {
            showHeaderBox.setEnabled(enabled);
            headerArea.setEnabled(enabled);
        }
        messagePane.setEnabled(enabled);
        literalView.setEnabled(enabled);
        elementView.setEnabled(enabled);
        if (messageControl != null) {
            messageControl.setEnabled(enabled);
        }
    }

    /**
     * Applies current values.
     */
    @Override
    public void apply() {
        // Records the current tab so that a new MessageControl on this message reopens it.
        message.setSelectedViewIndex(messagePane.getSelectedIndex());
        BeautifyPreferenceProvider beautifyPrefs = AppPreferenceProvider
                .getBeautifyPreferenceProvider();
        int messageSize = message.getContentSize();
        // Uses the same size rule as createComponents, so edited literal text is beautified before
        // it is stored.
        if (beautifyPrefs.shouldBeautifyTraffic(messageSize)) {
            literalView.beautify();
        }
        // Literal text is copied back only while the Literal tab is selected. Text from other tabs
        // is copied by the branch below.
        if (messagePane.getSelectedIndex() == 0) {
            message.setContent(literalView.getText());
        }
        // Tree edits and header edits reach the message only when it is editable. The checkbox
        // states below are stored either way.
        if (message.getEditable()) {
            if (messagePane.getSelectedComponent() instanceof Applyable) {
                ((Applyable) messagePane.getSelectedComponent()).apply();
            }
            if (messagePane.getSelectedIndex() == 1) {
                message.setContent(treeView.serialize());
            }
            if (message.getHeadersAvailable()) {
                message.setHeader(headerArea.getText());
            }
        }
        if (message.getHeadersAvailable()) {
            message.setShowHeaders(showHeaderBox.isSelected());
        }
        message.setShowLeafNodes(showLeafNodesBox.isSelected());
    }

    public void removeListeners() {
        messagePane.removeListeners();
    }

    /**
     * Adds all selected XPaths.
     */
    public void addSelectedXPaths() {
        // XPaths can be added only from the tree builder, so any other selected component gets an
        // information dialog instead.
        Component currentComponent = messagePane.getSelectedComponent();
        if (currentComponent instanceof XMLBuilderControl) {
            XMLBuilderControl builderControl = (XMLBuilderControl) currentComponent;
            builderControl.addSelectedXPaths();
        } else {
            JOptionPane.showMessageDialog(this,
                                          STR_SWITCH_TO_TREE,
                                          STR_CANNOT_ADD,
                                          JOptionPane.INFORMATION_MESSAGE);
        }
    }

    private void setHeaderVisibility() {
        headerScroll.setVisible(showHeaderBox.isSelected());
        // Revalidates so the layout gives the hidden header's space to the tab pane, or takes it
        // back.
        revalidate();
    }
    
    /*
     * Sets the element view's content from the value pair handler, showing
     * either only the leaf nodes or all nodes.
     */
    private void setElementViewContent()
    {
        String newContent = null;
        if (showLeafNodesBox.isSelected()) {
            newContent = valueHandler.getLeafNodeContent();
        } else {
            newContent = valueHandler.getContent();
        }
        elementView.setText(newContent);
        repaint();
    }

    /**
     * Editor content read from a String that also acts as the factory for a lazy tab. The tab's
     * control is built only when createControl is called.
     */
    private class LazyEditor extends EditorTextContent implements ControlFactory {

        private LazyEditor(String content, EditorComponent component,
                           MIMEType mimeType) {
            super(new StringReader(content), component, STR_EDITOR_TITLE,
                    mimeType, 1, 1, true);
        }

        @Override
        public Component createControl() {
            getContentHelper().goToLinePos(1, 1);
            return getContentHelper().getScrollPane();
        }
    }

    /**
     * Tab pane that keeps the component and index shown before the latest switch, so its listener
     * knows which view to copy content out of.
     */
    private class LazyJTabbedPane2 extends LazyJTabbedPane {
        private Message message;
        private Component lastSelected = null;
        private int lastSelectedIndex;

        private LazyJTabbedPane2(int tabsPosition, Message xmlMessage) {
            super(tabsPosition);
            message = xmlMessage;
        }

        @Override
        protected void initTabbedPane() {
        }

        public Component initTabbedPane2() {
            this.addChangeListener(lazyChangeListener);
            return checkForInstantiation();
        }

        public void removeListeners() {
            this.removeChangeListener(lazyChangeListener);
        }

        @Override
        public Component checkForInstantiation() {
            // Loads content into the selected tab before the base class instantiates it. The tree
            // builder gets the raw message text, and the Element editor gets the processed element
            // text when the helper exists.
            Component c = getSelectedComponent();
            if (c instanceof LazyPanel) {
                ControlFactory factory = ((LazyPanel) c).getFactory();
                if (factory instanceof XMLBuilder) {
                    final XMLBuilder builder = (XMLBuilder) factory;
                    builder.setContent(message.getStringContent());
                } else if (factory instanceof LazyEditor) { // Element View
                    if (getSelectedIndex() == INDEX_ELEMENT) {
                        LazyEditor editor = (LazyEditor) factory;
                        EditorContentHelper helper = editor.getContentHelper();
                        if (helper != null) {
                            String content = getElementViewContent(
                                    message.getStringContent());
                            if (content != null) {
                                helper.setText(content);
                            }
                        }
                    }
                }
            }
            // Stores the newly shown component and its index, which the listener treats as the
            // previous tab on the next switch.
            lastSelected = super.checkForInstantiation();
            lastSelectedIndex = getSelectedIndex();
            return lastSelected;
        }

        /*
         * Returns the element view content for the given literal content, or
         * null if it could not be processed. Only leaf nodes are included if
         * the leaf-node box is checked.
         */
        public String getElementViewContent(final String literalContent) {
            String content = null;
            try {
                // Content is null when processXML returns false. Callers then keep the element
                // view unchanged.
                if (valueHandler.processXML(literalContent)) {
                    content = showLeafNodesBox.isSelected()
                                     ? valueHandler.getLeafNodeContent()
                                     : valueHandler.getContent();
                }

            } catch (DTDException e) {
                JOptionPane.showMessageDialog(this, STR_DTD_NOT_SUPPORTED);
                // Clearing lastSelected makes the change event fired by the following
                // setSelectedIndex skip all syncing and only instantiate the Literal tab.
                lastSelected = null;
                setSelectedIndex(INDEX_LITERAL);
            }
            return content;
        }

        ChangeListener lazyChangeListener = new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                if (message.getEditable()) {
                    // Lazy editor tabs hand back a scroll pane, so it is unwrapped to its view
                    // before the type checks.
                    if (lastSelected instanceof JScrollPane) {
                        lastSelected = ((JScrollPane) lastSelected).getViewport().getView();
                    }
                    if (lastSelected instanceof XMLBuilderControl) {
                        ((Applyable) lastSelected).apply();
                        message.setContent(treeView.serialize());
                        literalView.setText(message.getStringContent());
                        if (getSelectedIndex() == INDEX_ELEMENT) {
                            String content = LazyJTabbedPane2.this.getElementViewContent(message.getStringContent());
                            if (content != null) {
                                elementView.setText(content);
                            }
                        }
                    } else if (lastSelected instanceof EditorComponent
                            && lastSelectedIndex == INDEX_LITERAL) {
                        if (getSelectedIndex() == INDEX_ELEMENT) {
                            message.setContent(literalView.getText());
                            // Whitespace-only text passes this check. For example, "   " trims to
                            // length 0, so it moves on even though it is not well-formed XML.
                            if (!XMLUtil.isGoodXML(message.getStringContent(), false)
                                    && message.getStringContent().trim().length() != 0) {
                                JOptionPane.showMessageDialog(
                                        LazyJTabbedPane2.this,
                                        STR_XML_NOT_WELLFORMED2);
                                // Returns after switching back because that setSelectedIndex fires
                                // this listener again with lastSelected null. That nested call
                                // already instantiates the Literal tab.
                                lastSelected = null;
                                setSelectedIndex(INDEX_LITERAL);
                                return;
                            } else {
                                String content = LazyJTabbedPane2.this.getElementViewContent(message.getStringContent());
                                if (content != null) {
                                    elementView.setText(content);
                                }
                            }
                        }
                        // Runs for every target tab, so the tree builder always receives the
                        // checked literal text.
                        message.setContent(literalView.getText());
                        if (!XMLUtil.isGoodXML(message.getStringContent(), false)
                                && message.getStringContent().trim().length() != 0) {
                            JOptionPane.showMessageDialog(
                                    LazyJTabbedPane2.this,
                                    STR_XML_NOT_WELLFORMED);
                            lastSelected = null;
                            setSelectedIndex(INDEX_LITERAL);
                            return;
                        }
                        treeView.setContent(message.getStringContent());
                    }
                    checkForInstantiation();
                    // lastSelected now holds the newly shown tab, so this refreshes the tree
                    // builder that was just opened.
                    if (lastSelected instanceof XMLBuilderControl) {
                        ((XMLBuilderControl) lastSelected).update();
                    }
                } else {
                    // A read-only message never copies content between tabs. It only instantiates
                    // the tab being opened.
                    checkForInstantiation();
                }
            }
        };
    }

}
