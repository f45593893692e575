/*
 * Lets the user choose, for each link found in a profile, whether it is loaded, with bulk choices
 * per link type. Links of type UserLink or FormLink are left out, and every other link gets a row
 * with its tag, attribute and a load checkbox. Four rows of radio buttons set all checkboxes of
 * one type at once, and ticking a box by hand clears those radio buttons. Changes stay in the
 * checkboxes until apply writes them to the links; reset and setDefaults reload the boxes from the
 * links' current or default load types.
 */
package webtool.monkey.gui;

import com.ellelia.app.Lockable;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

import webtool.app.WebtoolConstants;
import webtool.link.FormLink;
import webtool.link.FrameLink;
import webtool.link.ImageLink;
import webtool.link.LinkType;
import webtool.link.OtherLink;
import webtool.link.SoundLink;
import webtool.link.UserLink;
import webtool.monkey.MonkeyLink;
import webtool.monkey.MonkeyProfile;

class MonkeyLinksPanel extends JPanel
        implements Lockable {

    private static final String STR_TAG = WebtoolConstants.get("tag");
    private static final String STR_ATTRIBUTE = WebtoolConstants.get("attribute2");
    private static final String STR_LOAD = WebtoolConstants.get("load3");
    private static final String STR_LINK_TYPE = WebtoolConstants.get("link.type");
    private static final String STR_DO_NOT_LOAD = WebtoolConstants.get("do.not.load");
    private static final String STR_SET_DEFAULTS = WebtoolConstants.get("set.defaults");
    private static final String NL_NORTH = "North";
    private static final String NL_CENTER = "Center";
    private static final String NL_WEST = "West";
    private static final String NL_SOUTH = "South";
    MonkeyProfile profile;
    JLabel tagLabel;
    JLabel attrLabel;
    JLabel loadLabel;
    /**
     * Load checkboxes parallel to links: cb[i] belongs to element i of links.
     */
    JCheckBox cb[];
    Vector links;
    /**
     * Holds the inner loop's j while each radio listener is built, so the listener's initializer
     * can copy it.
     */
    int currentJ;
    /**
     * One hidden button per type group. Selecting it leaves both visible buttons of that group
     * unselected.
     */
    JRadioButton invisibleButton[];
    /**
     * Two visible buttons per type, stored at type*2 + column. Column 0 is load and column 1 is
     * do-not-load, so Frame (type 2) do-not-load sits at index 5.
     */
    JRadioButton visibleButton[];
    JButton defaults;
    
    MonkeyLinksPanel(MonkeyProfile _profile) {
        super(new BorderLayout());
        profile = _profile;
        links = new Vector();
        MonkeyLink ml[] = profile.getMonkeyLinks();
        for(int i = 0; i < ml.length; i++)
            if(!(ml[i].getLinkType() instanceof UserLink) && !(ml[i].getLinkType() instanceof FormLink))
                links.addElement(ml[i]);

        JPanel titlesPanel = new JPanel(new GridLayout(1, 3));
        tagLabel = new JLabel(STR_TAG);
        titlesPanel.add(tagLabel);
        attrLabel = new JLabel(STR_ATTRIBUTE);
        titlesPanel.add(attrLabel);
        loadLabel = new JLabel(STR_LOAD);
        titlesPanel.add(loadLabel);
        add("North", titlesPanel);
        // One row per link. With no links the row count is 0, which GridLayout accepts because the
        // column count is 3.
        JPanel p = new JPanel(new GridLayout(links.size(), 3));
        ((GridLayout)p.getLayout()).setHgap(10);
        cb = new JCheckBox[links.size()];
        for(int i = 0; i < links.size(); i++) {
            MonkeyLink link = (MonkeyLink)links.elementAt(i);
            p.add(new JLabel((new StringBuilder()).append("<").append(link.getTag().toUpperCase()).append(">").toString()));
            p.add(new JLabel(link.getAttr(), link.getIcon(), 2));
            // The box starts ticked when the link's load type is 0.
            cb[i] = new JCheckBox("", link.getLoadType() == 0);
            cb[i].addActionListener(new ActionListener() {
    
                public void actionPerformed(ActionEvent e) {
                    // Only ticking resets the type buttons; unticking a box leaves them as they
                    // are.
                    if(((JCheckBox)e.getSource()).isSelected())
                        resetControls();
                }

            });
            p.add(cb[i]);
        }
    
        JScrollPane scroll = new JScrollPane(p);
        scroll.setPreferredSize(new Dimension(500, 300));
        add("Center", scroll);
        // A header row plus one row per type, each row holding a label, a load button and a
        // do-not-load button.
        JPanel leftPanel = new JPanel(new GridLayout(5, 3, 5, 0));
        leftPanel.add(new JLabel(STR_LINK_TYPE));
        leftPanel.add(new JLabel(STR_LOAD));
        leftPanel.add(new JLabel(STR_DO_NOT_LOAD));
        invisibleButton = new JRadioButton[4];
        visibleButton = new JRadioButton[8];
        // Type index 0 to 3 maps to Image, Sound, Frame and Other, in that order.
        for(int i = 0; i < 4; i++) {
            LinkType lt;
            switch(i) {
            case 0:
                lt = ImageLink.type;
                break;

            case 1:
                lt = SoundLink.type;
                break;

            case 2:
                lt = FrameLink.type;
                break;

            default:
                lt = OtherLink.type;
                break;
            }
            leftPanel.add(new JLabel(MonkeyLink.getPluralTypeString(lt), MonkeyLink.getIcon(lt), 2));
            ButtonGroup group = new ButtonGroup();
            invisibleButton[i] = new JRadioButton();
            group.add(invisibleButton[i]);
            for(int j = 0; j < 2; j++) {
                currentJ = j;
                JRadioButton rb = new JRadioButton();
                rb.addActionListener(new ActionListener() {
                    int j;

                    public void actionPerformed(ActionEvent e) {
                        if(((JRadioButton)e.getSource()).isSelected()) {
                            for(int n = 0; n < links.size(); n++) {
                                MonkeyLink link = (MonkeyLink)links.elementAt(n);
                                // Links are matched by the exact class of their type. Column 0
                                // ticks the matching boxes and column 1 unticks them; setSelected
                                // fires no action event, so resetControls is not triggered and the
                                // radio choice stays shown.
                                if(link.getLinkType().getClass().equals(lt.getClass()))
                                    cb[n].setSelected(j == 0);
                            }
    
                        }
                    }

            
            {
                // Copies currentJ when the listener is created, because the loop variable j can't
                // be read inside the anonymous class.
                j = currentJ;
            }
                });
                visibleButton[i * 2 + j] = rb;
                group.add(rb);
                leftPanel.add(rb);
            }
        }
    
        JPanel panel = new JPanel(new BorderLayout());
        panel.add("West", leftPanel);
        p = new JPanel();
        defaults = new JButton(STR_SET_DEFAULTS);
        defaults.addActionListener(new ActionListener() {
    
            public void actionPerformed(ActionEvent e) {
                setDefaults();
            }

        });
        p.add(defaults);
        panel.add("Center", p);
        add("South", panel);
    }
    
    void apply() {
        for(int i = 0; i < links.size(); i++) {
            MonkeyLink link = (MonkeyLink)links.elementAt(i);
            // Ticked boxes store load type 0 and unticked boxes store 2. Links change only here,
            // not while the user clicks.
            link.setLoadType(cb[i].isSelected() ? 0 : 2);
        }
    
    }
    
    void reset() {
        for(int i = 0; i < links.size(); i++) {
            MonkeyLink link = (MonkeyLink)links.elementAt(i);
            // Reloads each box from the link's current load type, discarding changes that were not
            // applied.
            cb[i].setSelected(link.getLoadType() == 0);
        }
    
        resetControls();
    }
    
    void setDefaults() {
        for(int i = 0; i < links.size(); i++) {
            MonkeyLink link = (MonkeyLink)links.elementAt(i);
            // Sets boxes from each link's default load type; the links themselves keep their
            // values until apply.
            cb[i].setSelected(link.getDefaultLoadType() == 0);
        }
    
        resetControls();
    }
    
    void resetControls() {
        // Selecting each hidden button clears all visible type buttons, since the boxes may no
        // longer match a bulk choice.
        for(int i = 0; i < invisibleButton.length; i++)
            invisibleButton[i].setSelected(true);
    
    }
    
    public void lock() {
        setEnabled(false);
    }
    
    public void unlock() {
        setEnabled(true);
    }
    
    public void setEnabled(boolean b) {
        // Disabling a JPanel doesn't disable its children, so each label, box and button is
        // switched one by one, the hidden buttons included.
        super.setEnabled(b);
        tagLabel.setEnabled(b);
        attrLabel.setEnabled(b);
        loadLabel.setEnabled(b);
        for(int i = 0; i < cb.length; i++)
            cb[i].setEnabled(b);
    
        for(int i = 0; i < invisibleButton.length; i++)
            invisibleButton[i].setEnabled(b);
    
        for(int i = 0; i < visibleButton.length; i++)
            visibleButton[i].setEnabled(b);
    
        defaults.setEnabled(b);
    }
}
