package webtool.app.update;

import com.ellelia.util.AppLogger;

import java.util.Vector;

import javax.xml.transform.TransformerException;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeIterator;

import webtool.app.WebtoolConstants;

public class ServicePackParser {

  private Element root;

  public ServicePackParser(Document domDocument) throws SPDescriptorException {
    if (domDocument == null) {
      throw new SPDescriptorException(WebtoolConstants.get("no.dom.passed.in"));
    }
    this.root = domDocument.getDocumentElement();
  }

  public String getProductName() throws SPDescriptorException {
    String attributeName = "product";
    return getRootAttribute(attributeName);
  }

  public String getProductVersion() throws SPDescriptorException {
    String attributeName = "releaseversion";
    return getRootAttribute(attributeName);
  }

  public String getReleaseDate() throws SPDescriptorException {
    String attributeName = "releasedate";
    return getRootAttribute(attributeName);
  }

  public String getProductDetailsUrl() throws SPDescriptorException {
    String attributeName = "releasedetailsurl";
    return getRootAttribute(attributeName);
  }

  public String getProductDownloadUrl() throws SPDescriptorException {
    String attributeName = "releasedownloadurl";
    return getRootAttribute(attributeName);
  }

  /**
   * @param attribute
   *          name of the desired attribute from the root node
   * @return the value of attribute that was requested from the root node.
   * @throws SPDescriptorException
   */
  private String getRootAttribute(String attribute) throws SPDescriptorException {
    String ret = this.root.getAttribute(attribute);

    if (ret == null) {
      throw new SPDescriptorException(WebtoolConstants.get("no.attribute.found.at.root.node.compound", attribute));
    }

    return ret;
  }

  public String getSpReleaseDate() throws SPDescriptorException {
    return getLatestSPvalue("date");
  }

  public Version getSpVersion() throws SPDescriptorException {
    String verValue = getLatestSPvalue("version");
    if (verValue == null) {
      return new Version(0, 0);
    } else {
      return new Version(verValue);
    }

  }

  /**
   * isFileCompatible works like this: 1/ for each release that the descriptor provides, 2/ first, check that the release is not the same version as the current SP version, 3/ check that the descriptor is not an older version than the current SP version, if it is, that would be an anachronism, so error. 4/ check that a release has filecompatible 5/ and if we are here then the whole descriptor must be compatible. <br>
   * 
   * pseudo code for publishing a descriptor, where current SP is 2.0 <br>
   * if you published 3.0 with filecompatible="false" you would then have to pipe up as an error in the client when the current SP version (2.0) is older than the descriptor version <br>
   * if you published 3.0 with filecompatible="true" you would then publish 2.1 with filecompatible="false" because that is filecompatible with 3.0 and not filecompatible with 2.0 <br>
   */
  public boolean isFileCompatible(Version currentSPVersion) throws SPDescriptorException {
    try {
      NodeIterator itr = XPathAPI.selectNodeIterator(root, "releases/release");
      Node node = itr.nextNode();
      while (node != null) {
        Element releaseElement = (Element) node;
        String compat;
        String val = releaseElement.getAttribute("version");
        Version ver = new Version(val);
        if (currentSPVersion != null && currentSPVersion.compareTo(ver) == 0) {
          return true;
        } else if (currentSPVersion != null && currentSPVersion.compareTo(ver) > 0) {
          AppLogger.firewall("Current SP version: " + currentSPVersion + " is higher than descriptor version: " + val);
          return false;
        } else {
          compat = releaseElement.getAttribute("filecompatible");
          if (!isTrue(compat)) {
            return false;
          }
        }
        node = itr.nextNode();
      }
    } catch (TransformerException e) {
      throw new SPDescriptorException(e);
    }

    if (currentSPVersion != null && (currentSPVersion.getMajor() != 0 || currentSPVersion.getMinor() != 0)) {
      AppLogger.firewall("current SP version: " + currentSPVersion + " is more recent than published version!");
      return false;
    }

    return true;
  }

  public Vector getPatchesSinceSPRelease(Version currentSPVersion) throws SPDescriptorException {
    Vector patches = new Vector();
    try {
      NodeIterator itr = XPathAPI.selectNodeIterator(root, "releases/release");
      Node node = itr.nextNode();
      while (node != null) {
        Element releaseElement = (Element) node;
        String val = releaseElement.getAttribute("version");
        Version ver = new Version(val);

        if (currentSPVersion != null && currentSPVersion.compareTo(ver) < 0) {
          NodeIterator patchItr = XPathAPI.selectNodeIterator(releaseElement, "patch/description/text()");
          Node patchNode = patchItr.nextNode();
          while (patchNode != null) {
            patches.add(patchNode.getNodeValue());
            patchNode = patchItr.nextNode();
          }
        }
        node = itr.nextNode();
      }
    } catch (TransformerException e) {
      throw new SPDescriptorException(e);
    }
    return patches;
  }

  /**
   * Returns a vector of descriptions, one description for every "feature" that is covered by the descriptor
   */
  public Vector getReleaseFeatureDescriptions() throws SPDescriptorException {
    String xpath = "features/feature/description/text()";
    Vector features = new Vector();

    try {

      NodeIterator itr = XPathAPI.selectNodeIterator(root, xpath);
      Node node = itr.nextNode();
      while (node != null) {
        features.add(node.getNodeValue());
        node = itr.nextNode();
      }

    } catch (TransformerException e) {
      throw new SPDescriptorException(e);
    }

    return features;
  }

  public Vector getFileSet() throws SPDescriptorException {
    Vector ret = new Vector();
    try {
      NodeIterator itr = XPathAPI.selectNodeIterator(root, "fileset/file");
      Node node = itr.nextNode();
      while (node != null) {
        Element fileElem = (Element) node;
        PatchFile patch = new PatchFile(fileElem.getAttribute("from"), fileElem.getAttribute("to"));
        ret.add(patch);
        node = itr.nextNode();
      }
    } catch (TransformerException e) {
      throw new SPDescriptorException(e);
    }
    return ret;
  }

  private String getLatestSPvalue(String attrName) throws SPDescriptorException {
    try {
      Node node = XPathAPI.selectSingleNode(root, "releases/release[1]/@" + attrName);
      if (node == null || node.getNodeType() != Node.ATTRIBUTE_NODE) {
        return null;
      }
      return node.getNodeValue();
    } catch (TransformerException e) {
      throw new SPDescriptorException(e);
    }
  }

  private static boolean isTrue(String str) {
    return (("true".equals(str)) || ("yes".equals(str)) || ("1".equals(str)));
  }
}
