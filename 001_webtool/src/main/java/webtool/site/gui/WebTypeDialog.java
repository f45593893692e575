package webtool.site.gui;

import com.ellelia.gui.ModalDialog;
import com.ellelia.util.AppFeatureProvider;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import webtool.app.WebtoolConstants;
import webtool.mail.MailMessage;
import webtool.mime.MIMEManager;
import webtool.mime.MIMEProvider;
import webtool.mime.MIMEType;
import webtool.site.WebItem;

/**
 * Lets the user change the MIME type of a web item or a mail message,
 * choosing among the types the program knows. The dialog is shown when it
 * is made, and the type is set when the user presses OK.
 */
public class WebTypeDialog extends ModalDialog
{
    private static final String STR_CHANGE_TYPE = WebtoolConstants.get("change.type");
    private static final String STR_CHOOSE = WebtoolConstants.get("web.type.choose");
    private static final String STR_OK = WebtoolConstants.get("ok");
    private static final String STR_CANCEL = WebtoolConstants.get("cancel");

    private final MIMEProvider item;
    private final JComboBox types;

    /**
     * @param owner the dialog this one is opened from
     * @param item the item or message whose type is changed
     */
    public WebTypeDialog(Dialog owner, MIMEProvider item)
    {
        super(owner, STR_CHANGE_TYPE);
        this.item = item;

        MIMEManager manager = AppFeatureProvider.getAppFeature(MIMEManager.class);
        Vector<MIMEType> v = new Vector<MIMEType>();
        if (manager != null) {
            for (Enumeration<MIMEType> en = manager.getVisibleTypes(); en.hasMoreElements(); ) {
                v.addElement(en.nextElement());
            }
        }
        MIMEType current = item.getMIMEType();
        if (current != null && !v.contains(current)) {
            v.insertElementAt(current, 0);
        }
        types = new JComboBox(v);
        if (current != null) {
            types.setSelectedItem(current);
        }

        JPanel main = new JPanel(new BorderLayout(4, 4));
        main.add(new JLabel(STR_CHOOSE), BorderLayout.NORTH);
        main.add(types, BorderLayout.CENTER);
        getContentPane().add(main, BorderLayout.CENTER);

        JPanel buttons = new JPanel();
        JButton ok = new JButton(STR_OK);
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                ok();
            }
        });
        buttons.add(ok);
        JButton cancel = new JButton(STR_CANCEL);
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                close();
            }
        });
        buttons.add(cancel);
        getContentPane().add(buttons, BorderLayout.SOUTH);

        doit();
    }

    /** Sets the chosen type on the item and closes the dialog. */
    void ok()
    {
        MIMEType type = (MIMEType) types.getSelectedItem();
        if (type != null) {
            if (item instanceof WebItem) {
                ((WebItem) item).setMIMEType(type);
            }
            else if (item instanceof MailMessage) {
                ((MailMessage) item).setMIMEType(type);
            }
        }
        close();
    }
}
