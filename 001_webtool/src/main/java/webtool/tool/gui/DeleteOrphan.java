/*
 * Offers a dialog that decides what happens to an orphaned site item, meaning its source copy and
 * its copy on one or all targets. One button group holds the source-side choices: leave, delete,
 * skip the current target, or skip all targets. A second group holds the target-side choices:
 * leave, delete from the current target, and delete from all targets when there is more than one.
 * Pressing OK closes the dialog, runs the target deletions, then the source deletion, then the
 * skip marking, and then calls the optional listener. Callers read problemFixed afterwards to
 * learn whether any action was taken.
 */
package webtool.tool.gui;

import com.ellelia.app.App;
import com.ellelia.gui.ModalDialog;
import com.ellelia.util.AppLogger;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.site.AuxTargetInfo;
import webtool.site.StaticItem;
import webtool.site.TargetInfo;
import webtool.site.TargetLocation;
import webtool.site.WebSite;

/**
 * Window that allows the operator to delete orphaned files
 */
public class DeleteOrphan extends ModalDialog {
    private static final String STR_SOURCE = WebtoolConstants.get("source");
    private static final String STR_LEAVE_SOURCE_AS = WebtoolConstants.get("leave.source.as.is");
    private static final String STR_DELETE_FILE_FROM = WebtoolConstants.get("delete.file.from.source");
    private static final String STR_SKIP_CURRENT_TARGET = WebtoolConstants.get("skip.current.target");
    private static final String STR_SKIP_ALL_TARGETS = WebtoolConstants.get("skip.all.targets");
    private static final String STR_TARGET = WebtoolConstants.get("target");
    private static final String STR_TARGETS = WebtoolConstants.get("targets");
    private static final String STR_LEAVE_TARGETS_AS = WebtoolConstants.get("leave.targets.as.is");
    private static final String STR_LEAVE_TARGET_AS = WebtoolConstants.get("leave.target.as.is");
    private static final String STR_DELETE_FILE_FROM2 = WebtoolConstants.get("delete.file.from.target");
    private static final String STR_DELETE_FILE_FROM3 = WebtoolConstants.get("delete.file.from.all");
    private static final String STR_DEFER_DELETIONS_UNTIL = WebtoolConstants.get("defer.deletions.until.next");
    private static final String STR_OK = WebtoolConstants.get("ok");
    private static final String STR_CANCEL = WebtoolConstants.get("cancel");

    private static final String NL_NORTH = "North";
    private static final String NL_CENTER = "Center";
    private static final String NL_SOUTH = "South";

    WebtoolApp app;
    StaticItem item;
    WebSite site;
    /**
     * OK sets this to true whenever one of its action branches runs, including a target deletion
     * for which site.deleteTarget returned false.
     */
    boolean fixed = false;
    JRadioButton ignoreSource;
    JRadioButton deleteSource;
    JRadioButton skipTarget;
    JRadioButton skipTargets;
    JRadioButton ignoreTarget;
    JRadioButton deleteTarget;
    JRadioButton deleteTargets;
    JCheckBox deferTargetDeletion;
    /**
     * Only one listener is kept, so a second call to addOkAction replaces the first.
     */
    ActionListener okAction = null;

    public DeleteOrphan(StaticItem anItem) {
        super(WebtoolConstants.get("delete.compound", anItem.getRelativePath()));
        app = WebtoolApp.getWebtoolApp();
        item = anItem;
        site = item.getSite();
        GridBagLayout bag = new GridBagLayout();
        JPanel body = new JPanel(bag);
        body.setBorder(new TitledBorder(null, STR_SOURCE, TitledBorder.LEFT,
                                        TitledBorder.TOP));

        GridBagConstraints c = new GridBagConstraints();
        c.insets.left = 2;
        c.insets.right = 2;
        c.insets.top = 2;
        c.insets.bottom = 2;
        c.gridx = 0;
        c.gridy = 0;

        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        ignoreSource = new JRadioButton(STR_LEAVE_SOURCE_AS);
        ignoreSource.setMnemonic('L');
        bag.setConstraints(ignoreSource, c);
        body.add(ignoreSource);
        c.gridy++;

        deleteSource = new JRadioButton(STR_DELETE_FILE_FROM);
        deleteSource.setMnemonic('s');
        bag.setConstraints(deleteSource, c);
        body.add(deleteSource);
        c.gridy++;

        skipTarget = new JRadioButton(STR_SKIP_CURRENT_TARGET);
        skipTarget.setMnemonic('c');
        bag.setConstraints(skipTarget, c);
        body.add(skipTarget);
        c.gridy++;

        skipTargets = new JRadioButton(STR_SKIP_ALL_TARGETS);
        skipTargets.setMnemonic('a');
        bag.setConstraints(skipTargets, c);
        body.add(skipTargets);

        // The two skip choices share this group with the delete and leave choices, so choosing a
        // skip rules out deleting the source. Delete-from-source is the default.
        ButtonGroup bg1 = new ButtonGroup();
        bg1.add(ignoreSource);
        bg1.add(deleteSource);
        bg1.add(skipTarget);
        bg1.add(skipTargets);
        deleteSource.setSelected(true);

        getContentPane().add(NL_NORTH, body);
        
        // The target count picks between singular and plural labels and decides whether the
        // delete-from-all-targets choice is offered.
        int targetCt = site.getTargets().size();
        bag = new GridBagLayout();
        body = new JPanel(bag);
        if (targetCt == 1) {
            body.setBorder(new TitledBorder(null, STR_TARGET,
                                            TitledBorder.LEFT,
                                            TitledBorder.TOP));
        } else {
            body.setBorder(new TitledBorder(null, STR_TARGETS,
                                            TitledBorder.LEFT,
                                            TitledBorder.TOP));
        }

        c.gridy = 0;

        if (targetCt > 1) {
            ignoreTarget = new JRadioButton(STR_LEAVE_TARGETS_AS);
        } else {
            ignoreTarget = new JRadioButton(STR_LEAVE_TARGET_AS);
        }
        ignoreTarget.setMnemonic('t');
        bag.setConstraints(ignoreTarget, c);
        body.add(ignoreTarget);
        c.gridy++;
        deleteTarget = new JRadioButton(STR_DELETE_FILE_FROM2);
        deleteTarget.setMnemonic('f');
        bag.setConstraints(deleteTarget, c);
        body.add(deleteTarget);
        // Deleting from the current target is disabled when that target is not usable or is a zip.
        if ((site == null)
                || (!site.getTarget().isUsable())
                || (site.getTarget().isZip())) {
            deleteTarget.setEnabled(false);
        }

        // With exactly one target, deleteTargets stays null, and each later use checks for null
        // before touching it.
        if (targetCt == 1) {
            deleteTargets = null;
        } else {
            c.gridy++;
            deleteTargets = new JRadioButton(STR_DELETE_FILE_FROM3);
            deleteTargets.setMnemonic('e');
            bag.setConstraints(deleteTargets, c);
            body.add(deleteTargets);
        }

        c.gridy++;
        deferTargetDeletion = new JCheckBox(STR_DEFER_DELETIONS_UNTIL);
        deferTargetDeletion.setMnemonic('d');
        bag.setConstraints(deferTargetDeletion, c);
        deferTargetDeletion.setSelected(true);

        ButtonGroup bg2 = new ButtonGroup();
        bg2.add(ignoreTarget);
        bg2.add(deleteTarget);

        if (deleteTargets != null) {
            bg2.add(deleteTargets);
        }

        // The default target choice is the strongest one available. Example: with a single zip
        // target, deleteTargets is null and deleteTarget is disabled, so the choice falls through
        // to leaving the target as is.
        if (deleteTargets != null) {
            deleteTargets.setSelected(true);
        }
        else if (deleteTarget.isEnabled()) {
            deleteTarget.setSelected(true);
        }
        else {
            ignoreTarget.setSelected(true);
        }

        getContentPane().add(NL_CENTER, body);
        JPanel panel = new JPanel();
        panel.setBorder(new EmptyBorder(5, 5, 5, 5));
        JButton b = new JButton(STR_OK);
        b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The dialog closes before any work is done, so a DelPrompt raised below appears
                // on its own rather than over this dialog.
                close();
                if (site == null) {
                    return;
                }
                if (deleteTarget.isSelected()) {
                    // A failed deletion shows a message but does not stop the remaining steps.
                    if (!site.deleteTarget(item)) {
                        AppLogger.showMessage(WebtoolConstants.get("unable.to.delete.compound", item.getRelativePath()));
                    }
                    fixed = true;
                }
                if ((deleteTargets != null) && (deleteTargets.isSelected())) {
                    site.deleteTargets(item);
                    fixed = true;
                }
                // Short-circuiting means DelPrompt is shown only when the preference asks for it.
                // If the operator then answers No, the source is kept and this branch leaves fixed
                // unchanged.
                if ((deleteSource.isSelected()) &&
                    (! app.getWebtoolPreferences().getPromptBeforeDeletingSource() ||
                     DelPrompt.deleteSourceOk(item.getRelativePath()))) {
                    if (!site.deleteSource(item)) {
                        AppLogger.showMessage(WebtoolConstants.get("unable.to.delete.compound3",item.getRelativePath()),
                                            2);
                    }
                    fixed = true;
                }
                if ((skipTarget.isSelected()) || (skipTargets.isSelected())) {
                    // The AuxTargetInfo stored under "targets" is created and stored on first use,
                    // so later reads of the item find the same object.
                    AuxTargetInfo ati = (AuxTargetInfo) item.getData("targets");
                    if (ati == null) {
                        ati = new AuxTargetInfo();
                        item.putData("targets", ati);
                    }
                    if (skipTarget.isSelected()) {
                        TargetLocation t = site.getTarget();
                        // The entry that ati returns for this target is reused, and a new
                        // TargetInfo is added only when ati returns null, before the skip flag is
                        // set.
                        TargetInfo info = ati.getTarget(t);
                        if (info == null) {
                            info = new TargetInfo(t);
                            ati.add(info);
                        }
                        info.setSkip(true);
                        item.iconStateChanged();
                        fixed = true;
                    }
                    if (skipTargets.isSelected()) {
                        // Every target of the site is marked the same way, with a TargetInfo
                        // created where none is found, and the icon is refreshed once after the
                        // loop.
                        Vector v = site.getTargets();
                        Enumeration enumr = v.elements();
                        TargetInfo info;
                        while (enumr.hasMoreElements()) {
                            TargetLocation t = (TargetLocation) enumr.nextElement();
                            info = ati.getTarget(t);
                            if (info == null) {
                                info = new TargetInfo(t);
                                ati.add(info);
                            }
                            info.setSkip(true);
                        }
                        item.iconStateChanged();
                        fixed = true;
                    }
                }
                // The listener receives the OK button's own event, after all chosen actions have
                // run.
                if (okAction != null) {
                    okAction.actionPerformed(e);
                }
            }
        });
        panel.add(b);
        b = new JButton(STR_CANCEL);
        // Cancel only closes the dialog, so no action runs and fixed keeps whatever value it
        // already had.
        b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                close();
            }
        });
        panel.add(b);
        getContentPane().add(NL_SOUTH, panel);
        pack();
        App.centerDialog(this);
        setResizable(false);
    }

    public void addOkAction(ActionListener ok) {
        okAction = ok;
    }

    public boolean problemFixed() {
        return fixed;
    }

}
