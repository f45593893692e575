package webtool.xml.sort;

import com.ellelia.gui.WizardModelState;
import com.ellelia.util.StringUtil;
import com.ellelia.xml.XMLUtil;
import com.ellelia.xml.xpath.XPathFactoryCache;
import com.ellelia.xml.xpath.XPathUtil;

import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import webtool.xml.XMLConstants;

/**
 * Last wizard step, where sort keys are chosen for the target picked in the first step.
 */
public class SortKeysState extends WizardModelState {

  /**
   * First target node used in the last step to display correct sorting keys nodes.
   */
  private Element firstTargetNode;


  private String error = null;


  /**
   * Constructor.
   * @param previousState state that was active before this state.
   * @param model model this state belongs to.
   */
  public SortKeysState(WizardModelState previousState, SortInstructionWizardModel model) {
    super(previousState);

    setWizardModel(model);
  }

  /** @see WizardModelState#getName() */
  @Override
  public String getName() {
    return XMLConstants.get("sort.keys");
  }

  public String getDescription() {
    return XMLConstants.get("sort.keys.wizard.step.desc");
  }

  /** @see WizardModelState#canFinish() */
  @Override
  public boolean canFinish() {
    SortInstructionWizardModel model = getModel();
    return model.canFinish();
  }

  /** @see WizardModelState#hasNext() */
  @Override
  public boolean hasNext() {
    // Final step; nothing follows.
    return false;
  }

  /** @see WizardModelState#getNext() */
  @Override
  public WizardModelState getNext() {
    return null;
  }

  public String getHelpContextId() {
    return null;
  }

  /** 
   * Computes the first selected target node assuming the instruction to be edited has just
   * been created or modified */
  public void evaluateFirstTargetNode(String xmlContent) {
    String targetXpath = getModel().getSortInstruction().getTargetXPath();
    // Without both XML content and a target XPath, the node is cleared.
    if (StringUtil.hasContent(xmlContent) && StringUtil.hasContent(targetXpath)) {
      XPath xpath = XPathFactoryCache.getFactory().newXPath();
      firstTargetNode = null;
      try {
        NodeList list = (NodeList)xpath.evaluate(targetXpath, XMLUtil.buildDocumentFromString(xmlContent), XPathConstants.NODESET);
        // An empty result, a non-element first node or a failed evaluation leaves the node
        // cleared.
        if (list.getLength() > 0) {
          Node ret = list.item(0);
          if (ret instanceof Element) {
            firstTargetNode = (Element)ret;
          } else {
            Logger.getLogger().warn("The XPath expression resulted in a non-element Node: "+ret);
          }
        }
      } catch (Exception e) {
        // The failure is only logged, and the wizard goes on.
        Logger.getLogger().warn("Failed to evaluate selected XPath expression: "+e.getMessage(), e);
        Logger.getLogger().debug(targetXpath);
        Logger.getLogger().debug(xmlContent);
      }
    } else {
      firstTargetNode = null;
    }
  }

  public String getError() {
    List<String> keys = getModel().getSortInstruction().getKeyXPaths();
    // No keys at all is an error; otherwise the first invalid key's message is returned, or null
    // when every key is valid.
    if (keys.size() == 0) {
      error = XMLConstants.get("key.needed");
    }
    for (String key : keys) {
      error = XPathUtil.validate(key);
      if (error != null) {
        break;
      }
    }
    return error;
  }


  /** 
   * Gets the first target node just computed when setting the target XPath in the previous step
   * @return first target node
   */
  public Element getFirstTargetNode() {
    return firstTargetNode;
  }

  private SortInstructionWizardModel getModel() {
    return (SortInstructionWizardModel)getWizardModel();
  }
}
