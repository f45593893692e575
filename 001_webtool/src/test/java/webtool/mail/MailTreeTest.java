package webtool.mail;

import static org.junit.Assert.assertEquals;

import com.ellelia.util.AppFeatureProvider;
import java.util.Properties;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import webtool.mime.MIMEManager;

/**
 * Mail tester: a checked mail whose headers carry no Date is added to the account and
 * its tree like any other.
 */
public class MailTreeTest {

  private final MIMEManager mimeManager = MIMEManager.getDefault();

  /** The application registers its MIME manager at start; the tree's renderer looks types up there. */
  @Before
  public void registerMimeManager() {
    AppFeatureProvider.addAppFeature(mimeManager);
  }

  @After
  public void removeMimeManager() {
    AppFeatureProvider.removeAppFeature(mimeManager);
  }

  @Test
  public void checkedMailWithoutDateIsAdded() throws Exception {
    MailAccount account = new MailAccount();
    MailConfiguration config = new MailConfiguration();
    config.add(account);
    MailTree tree = new MailTree(config);
    DefaultMutableTreeNode accountNode =
        (DefaultMutableTreeNode) ((DefaultTreeModel) tree.getModel()).getChild(tree.getModel().getRoot(), 0);

    MimeMessage raw = new MimeMessage(Session.getInstance(new Properties()));
    raw.setSubject("No date");
    raw.setText("Hello");
    tree.addMessage(accountNode, raw);

    assertEquals(1, account.getMessages().size());
    assertEquals("No date", account.getMessages().get(0).getSubject());
    assertEquals("Hello", account.getMessages().get(0).getContent());
    assertEquals(1, accountNode.getChildCount());
  }
}
