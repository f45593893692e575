package webtool.diff;

import com.ellelia.net.TelnetConnection;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.ToolUsable;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;
import com.ellelia.util.StringUtil;
import com.ellelia.xml.XMLUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.vmguys.vmtools.utils.DiffElement;
import org.vmguys.vmtools.utils.JdomDifferenceFinder;

import webtool.app.WebtoolConstants;
import webtool.site.WebItemReference;
import webtool.tool.WebTool;
import webtool.xml.DiffResult;
import webtool.xml.JDOMUtil;

public class JDOMDiffUtil
{
    /**
     * Represents the maximum timeout in milliseconds.
     */
    public static int MAXIMUM_TIMEOUT = 120000;

    /**
     * Returns the difference between an old XML Element and a new one.
     *
     * @param e1          The first element.
     * @param e2          The second element.
     * @param soapMode    if set to true, whitespace will be ignored
     * @param ignoreOrder if set to true, order does not matter for comparison
     * @return the diff result; it differs if there is a difference between the two elements
     */
    public static DiffResult diff(Element e1, Element e2, Vector<IgnoredXPath> ignoredXPaths, boolean soapMode, boolean numberSensitive,
                                  boolean ignoreOrder, BatchContext batchContext, Branch branch)
            throws InterruptedException, IOException, JDOMException
    {
        // The result differs exactly when the filtered diff root still has a Position child after
        // ignored XPaths are removed.
        Element e = getDiffElement(e1, e2, ignoredXPaths, soapMode, numberSensitive, ignoreOrder, batchContext, branch);

        StringWriter writer = new StringWriter();
        JDOMUtil.write(e, writer);

        boolean differs = e.getChildren().size() > 0;

        return new DiffResult(writer.toString(), differs);

    }

    /**
     * Static and mutable, so a change affects every diff in the process. REPORT_CONTENT_DIFF also
     * reports nested-content changes that are normally only shown. ADD_PARENT_XPATH writes the
     * enclosing XPath into reported detail.
     */
    public static boolean REPORT_CONTENT_DIFF = false;
    public static boolean ADD_PARENT_XPATH = false;

    public static Element getDiffElement(Element e1, Element e2, Vector<IgnoredXPath> ignoredXPaths, boolean soapMode, boolean numberSensitive,
                                         boolean ignoreOrder, BatchContext batchContext, Branch branch)
            throws InterruptedException, IOException, JDOMException
    {
        // Comments are stripped from both inputs, so they never appear as differences. This
        // changes the caller's elements in place.
        JDOMUtil.removeComments(e1);
        JDOMUtil.removeComments(e2);

        // The difference search runs on its own thread so the caller can stop waiting after a
        // timeout. Large or deeply nested documents could otherwise block it indefinitely.
        final class DiffThread extends Thread
        {
            private final DiffElement result =
                    new DiffElement(STR_DIFFERENCES);
            private Element e1;
            private Element e2;
            private JdomDifferenceFinder finder;
            JDOMException jde;
            boolean isFinished = false;

            DiffThread(Element e1, Element e2, boolean numberSensitive, boolean soapMode, boolean ignoreOrder)
            {
                this.e1 = e1;
                this.e2 = e2;

                finder = new JdomDifferenceFinder();
                finder.setNumberSensitive(numberSensitive);
                finder.setSoapMode(soapMode);
                finder.setIgnoreOrder(ignoreOrder);

            }

            public void run()
            {
                try
                {
                    finder.findDifferences(e1, e2, result);
                    // Set only after findDifferences returns normally. A thrown JDOMException or a
                    // run still going when the timed join gives up both leave it false. The caller
                    // reads that as "did not finish".
                    isFinished = true;
                }
                catch (JDOMException e)
                {
                    jde = e;
                }
            }

            public DiffElement getResult()
            {
                return result;
            }

            public void setForceQuit(boolean kill)
            {
                finder.setForceQuit(kill);
            }
        }

        DiffThread diffThread = new DiffThread(e1, e2, numberSensitive, soapMode, ignoreOrder);

        // Daemon, so a diff that is abandoned after a timeout cannot block JVM shutdown.
        diffThread.setDaemon(true);
        diffThread.start();

        // The wait is the telnet default, capped at MAXIMUM_TIMEOUT. For example, a 300000 ms
        // default becomes 120000 ms. Zero or a negative value skips the cap and waits with no
        // limit.
        long timeoutMs = TelnetConnection.defaultTimeout;

        if (timeoutMs > MAXIMUM_TIMEOUT)
        {
            timeoutMs = MAXIMUM_TIMEOUT;
        }

        try
        {
            if (timeoutMs <= 0)
            {
                diffThread.join();
            }
            else
            {
                diffThread.join(timeoutMs);
            }
        }
        catch (InterruptedException e)
        {
            // On interrupt, stop the finder and the worker, then restore the caller's interrupt
            // flag before rethrowing. This lets code higher up still see that the thread was
            // interrupted.
            diffThread.setForceQuit(true);
            diffThread.interrupt();
            Thread.currentThread().interrupt();

            throw e;
        }

        // A failed run also leaves isFinished false, so the exception has to be checked first.
        // Checking isFinished first would turn a parse failure into a timeout message and wrongly
        // trigger the text-diff fallback.
        if (diffThread.jde != null)
        {
            throw diffThread.jde;
        }
        else if (!diffThread.isFinished)
        {
            // The worker is not stopped or joined again. The force-quit flag only asks the finder
            // to give up. Because the thread is a daemon, a finder that ignores the flag still
            // cannot keep the JVM alive.
            diffThread.setForceQuit(true);

            // The seconds value comes from integer division of the millisecond timeout, so it is
            // whole seconds only. For example, 120000 ms gives "120.0". The fallbacks in both diff
            // and getDiffResult only fire when this message starts with DID_NOT_RUN, so the
            // resource text must keep that prefix.
            throw new JDOMException(WebtoolConstants.get("did.not.run.compound", Float.toString(timeoutMs / 1000)));
        }

        DiffElement result = diffThread.getResult();
        removeDiffs(result, ignoredXPaths, batchContext, branch);
        return result;
    }

    /**
     * Filters the raw diff tree in place. Each Position child is dropped when an ignored XPath
     * matches the Position's XPath attribute and both its diff-type bit and its operation bit
     * match. A Position whose children are all dropped is removed too. A null or empty ignore list
     * leaves the tree unchanged.
     */
    private static void removeDiffs(Element diffElement, Vector<IgnoredXPath> ignoredXPaths, BatchContext batchContext, Branch branch)
    {
        if (ignoredXPaths == null || ignoredXPaths.size() == 0)
        {
            return;
        }

        List<Element> children = diffElement.getChildren();
        Iterator<Element> itr = children.iterator();
        LinkedList<Element> removedElements = new LinkedList<Element>();

        while (itr.hasNext())
        {
            Element positionElement = itr.next();

            for (int i = 0; i < ignoredXPaths.size(); i++)
            {
                IgnoredXPath ignoredXPath =
                        ignoredXPaths.elementAt(i);

                if (ignoredXPath.match(positionElement.getAttributeValue(NL_XPATH), batchContext, branch))
                {
                    int type = ignoredXPath.getDiffType();

                    //Diff types: 1 = content, 2 = structure, 4 = attribute, 8 = element name
                    Iterator<Element> itr2 = positionElement.getChildren().iterator();

                    while (itr2.hasNext())
                    {
                        Element child = itr2.next();
                        String op = child.getAttributeValue(NL_OPERATION);

                        if (StringUtil.equals(child.getName(), NL_ELEMENT) && (type & 2) == 2)
                        {
                            removeDiffChild(removedElements, child, op, ignoredXPath.getOperation(2));
                        }
                        else if (StringUtil.equals(child.getName(), NL_CONTENT) && (type & 1) == 1)
                        {
                            removeDiffChild(removedElements, child, op, ignoredXPath.getOperation(1));
                        }
                        else if (StringUtil.equals(child.getName(), NL_ATTRIBUTE) && (type & 4) == 4)
                        {
                            // With no attribute name configured, every attribute difference at the
                            // matched XPath qualifies. Otherwise the recorded name is compared
                            // after its namespace prefix is removed.
                            if (!StringUtil.hasContent(ignoredXPath.getAttributeName()) ||                                    //Attribute name not required OR
                                    StringUtil.match(ignoredXPath.getAttributeName(),                                       //Attribute name supplied but it matches the current attribute name
                                            XMLUtil.stripNamespace(child.getAttributeValue(NL_NAME)), true))
                            {
                                removeDiffChild(removedElements, child, op, ignoredXPath.getOperation(4));
                            }
                        }
                        else if (StringUtil.equals(child.getName(), NL_ELEMENT_NAME) && (type & 8) == 8)
                        {
                            // Element-name changes are dropped on the type bit alone. No operation
                            // flag is checked.
                            removedElements.add(child);
                        }
                        else if (StringUtil.equals(child.getName(), NL_SUBTREE) && (type & 2) == 2)
                        {
                            // The operation tested is the one on the Subtree element itself,
                            // applied to each of its children. A Subtree with no children is
                            // tested as a whole.
                            if (child.hasChildren())
                            {
                                Iterator<Element> itr3 = child.getChildren().iterator();
                                while (itr3.hasNext())
                                {
                                    Element subtreeChild = itr3.next();
                                    removeDiffChild(removedElements, subtreeChild, op, ignoredXPath.getOperation(2));
                                }
                            }
                            else
                            {
                                removeDiffChild(removedElements, child, op, ignoredXPath.getOperation(2));
                            }

                            //If all the children of the subtree element are destined for removal, then the entire subtree should be removed
                            if (child.hasChildren())
                            {
                                Iterator<Element> itr3 = child.getChildren().iterator();
                                // A Subtree is marked only when every child is already marked. One
                                // kept child keeps the whole Subtree.
                                boolean removeEmptySubtreeElement = true;
                                while (itr3.hasNext())
                                {
                                    Element subtreeChild = itr3.next();
                                    removeEmptySubtreeElement &= removedElements.contains(subtreeChild);
                                }

                                if (removeEmptySubtreeElement)
                                {
                                    removedElements.add(child);
                                }
                            }
                        }
                    }

                    //If all the children of this position element are destined for removal, then the entire position element should be removed
                    if (positionElement.hasChildren())
                    {
                        Iterator<Element> positr = positionElement.getChildren().iterator();
                        boolean removeEmptyPositionElement = true;
                        while (positr.hasNext())
                        {
                            Element positionChild = positr.next();
                            removeEmptyPositionElement &= removedElements.contains(positionChild);
                        }

                        if (removeEmptyPositionElement)
                        {
                            removedElements.add(positionElement);
                        }
                    }
                }
            }
        }

        // Removals are collected during the walk and detached only afterwards. Detaching while the
        // live JDOM child lists are being iterated would disturb those iterators.
        Iterator<Element> removedElementsItr = removedElements.iterator();
        while (removedElementsItr.hasNext())
        {
            removedElementsItr.next().detach();
        }
    }

    /**
     * Returns the difference between an old XML Element and a new one.
     *
     * @param context              the diff context.
     * @param xmlDiffer
     * @param input                The first input.
     * @param responseElement      The first element.
     * @param referenceElement     The second element.
     * @param ignoredXPaths        a vector of strings representing XPath elements to ignore
     * @param soapMode             If set to true, whitespace will be ignored.
     * @param numberSensitive      passed on to the difference finder
     * @param outputXML            Indicates whether to create an XML output file with the differences
     * @param ignoreOrder          If set to true, order does not matter for comparison.
     * @param batchContext
     * @param branch
     * @return The text result of the XML diff.
     */
    public static DiffResult diff(DiffContext context, XMLDiffer xmlDiffer, ToolUsable input, Element responseElement,
                                  Element referenceElement, Vector<IgnoredXPath> ignoredXPaths, boolean soapMode, boolean numberSensitive,
                                  boolean outputXML, boolean ignoreOrder, BatchContext batchContext, Branch branch)
            throws InterruptedException, IOException,
            JDOMException
    {
        try
        {
            Element e = getDiffElement(responseElement, referenceElement, ignoredXPaths, soapMode, numberSensitive, ignoreOrder, batchContext, branch);
            return getDiffResult(context, xmlDiffer, WebTool.getWebItemReference(input), e,
                    ignoredXPaths, soapMode, numberSensitive, outputXML, ignoreOrder, null, batchContext, branch);
        }
        catch (JDOMException jdome)
        {
            // the XML diff did not finish in time - fall back to a text diff
            if (StringUtil.startsWith(jdome.getMessage(), DID_NOT_RUN))
            {
                // If there is no control source, the input is compared against empty text.
                StringWriter writer = new StringWriter();

                ControlSource source = xmlDiffer.getControlSource();
                if (source != null)
                {
                    writer.write(source.getAsString(input, context));
                }

                Reader r = new StringReader(writer.toString());

                // The input's own content is the first reader and the control text the second.
                return doTextDiff(WebTool.getReader(input, context), r, WebTool.getWebItemReference(input), context, jdome.getMessage(), outputXML);
            }

            // Any other JDOMException means the diff could not run, not a timeout, so there is no
            // fallback.
            throw jdome;
        }
    }

    /**
     * Performs a text-mode diff on the two readers.
     *
     * @param r1        a reader
     * @param r2        another reader
     * @param ref       the input item containing the input stream to show in the
     *                  diff viewer
     * @param context   the diff context, used for recording results
     * @param message   the message to show in the message box explaining why a
     *                  text mode diff is being performed
     * @param outputXML Indicates whether to create an XML output file with the differences
     * @return the diff result; it differs if the two inputs differ
     * @throws IOException          if an I/O error occurred
     * @throws InterruptedException
     */
    public static DiffResult doTextDiff(Reader r1, Reader r2,
                                        WebItemReference ref, DiffContext context, String message, boolean outputXML)
            throws IOException, InterruptedException
    {
        try
        {
            AppLogger.showMessage(WebtoolConstants.get("performing.text.mode.compound", message));
            // Both sides are beautified first, so a line-based diff lines up on XML structure
            // instead of on one long line.
            Reader in = XMLUtil.attemptBeautify(r1);
            Reader cont = XMLUtil.attemptBeautify(r2);
            boolean success =
                    TextDiffer.doTextDiff(context, ref,
                            new BufferedReader(in),
                            new BufferedReader(cont),
                            true,
                            outputXML,
                            true);
            // A text diff produces no XML, so the text is empty. differs is the opposite of the
            // text differ's success.
            return new DiffResult("", !success);
        }
        catch (IOException ioe)
        {
            // The I/O failure is rethrown with a localized message, keeping the original as the
            // cause.
            throw new IOException(STR_ERROR_OCCURRED_WHILE, ioe);
        }
    }

    // private members ------------------------
    private static final String STR_DIFFERENCES = WebtoolConstants.get("number.of.diffs");
    private static final String STR_ERROR_OCCURRED_WHILE = WebtoolConstants.get("an.error.occurred.while");
    private static final String STR_TEXT = WebtoolConstants.get("text3");

    private static final String NL_XPATH = "XPath";
    private static final String NL_OPERATION = "Operation";
    private static final String NL_ELEMENT = "Element";
    private static final String NL_CONTENT = "Content";
    private static final String NL_ATTRIBUTE = "Attribute";
    private static final String NL_NAME = "Name";
    private static final String NL_NAMESPACE = "Namespace";
    private static final String NL_ELEMENT_NAME = "ElementName";
    private static final String NL_SUBTREE = "Subtree";
    private static final String NL_POSITION = "Position";
    private static final String NL_DELETE = "delete";
    private static final String NL_INSERT = "insert";
    private static final String NL_CHILD = "Child";
    private static final String NL_MODIFY = "modify";
    private static final String NL_UNEXPECTED_OPERATION = "Unexpected operation: ";
    private static final String NL_FROM = "From";
    private static final String NL_TO = "To";
    private static final String NL_VALUE = "Value";
    private static final String NL_CHANGED = "Changed";
    private static final String NL_UNEXPECTED_ELEMENT = "Unexpected element: ";
    private static final String NL_PARENT_XPATH = "parentXPath"; //For nested xml
    private static final String NL_DIFFERENCES = "Differences";


    private static final String DID_NOT_RUN = "Did not run XML Diff";

    /**
     * Returns the difference result.
     *
     * @param context              the diff context.
     * @param xmlDiffer
     * @param ref                  an source identifier used for the regression
     * @param e                    JDOM diff result element
     * @param ignoredXPaths        a vector of strings representing XPath elements to ignore
     * @param soapMode             whitespace will be ignored
     * @param parameterSensitive   passed on as the number sensitivity when diffing nested xml
     * @param outputXML            indicates whether to create an XML output file with the differences
     * @param ignoreOrder          if set to true, order does not matter for comparison
     * @param parentXPath          the parent xpath element, used only when recursing a nested xml structure
     * @param batchContext
     * @param branch
     * @return the difference result
     */
    private static DiffResult getDiffResult(DiffContext context,
                                            XMLDiffer xmlDiffer,
                                            WebItemReference ref,
                                            Element e,
                                            Vector<IgnoredXPath> ignoredXPaths,
                                            boolean soapMode,
                                            boolean parameterSensitive,
                                            boolean outputXML,
                                            boolean ignoreOrder,
                                            String parentXPath,
                                            BatchContext batchContext,
                                            Branch branch)
            throws InterruptedException, IOException,
            JDOMException
    {
        // iterate through JDOM element to find out the actual differences
        // xpaths get collected
        String msg = null;
        boolean anyMessage = false;
        List<String> messages = new LinkedList<String>();

        String detail = null;
        List<Element> list = e.getChildren();
        Iterator<Element> it = list.iterator();

        // for writing formatted output
        while (it.hasNext())
        {
            Element e1 = it.next();
            if (StringUtil.equals(e1.getName(), NL_POSITION))
            {
                // since this is a position, an xpath should be here
                String xpath = e1.getAttributeValue(NL_XPATH);

                // the list of subelements are sub nodes of this xpath element
                List<Element> sub = e1.getChildren();
                Iterator<Element> it2 = sub.iterator();

                // for each of the subelements at this xpath
                while (it2.hasNext())
                {
                    msg = null; //Reset for each difference
                    boolean reportThisDifference = true; //If this is set to false, the difference will still be shown in the interface (because of encoded xml), but not reported to the context.

                    Element e2 = it2.next();
                    if (StringUtil.equals(e2.getName(), NL_ELEMENT))
                    {
                        // its an element, so it can be one of 3 operations
                        String op = e2.getAttributeValue(NL_OPERATION);
                        // determine what the description of the node is
                        List<?> sub2 = e2.getChildren();
                        Iterator<?> it3 = sub2.iterator();
                        // you could either get a Element or more Text
                        String description = STR_TEXT;
                        Object o = null;
                        if (it3.hasNext())
                        {
                            o = it3.next();
                            if (o instanceof Element)
                            {
                                description =
                                        WebtoolConstants.get("element.compound", ((Element) o).getName());
                            }
                        }
                        // we know what the operation is and what the xpath is
                        if (StringUtil.equals(op, NL_DELETE))
                        {
                            msg = WebtoolConstants.get("deleted.xpath.compound", xpath);
                        }
                        else if (StringUtil.equals(op, NL_INSERT))
                        {
                            String child = e2.getAttributeValue(NL_CHILD);
                            if (child != null)
                            {
                                msg = WebtoolConstants.get("inserted.to.xpath.compound",
                                        new Object[]{ description,
                                                xpath,
                                                child });
                            }
                            else
                            {
                                msg = WebtoolConstants.get("inserted.to.xpath.compound2",
                                        new Object[]{ description,
                                                xpath });

                            }
                        }
                        else if (StringUtil.equals(op, NL_MODIFY))
                        {
                            msg = WebtoolConstants.get("changed.in.xpath.compound",
                                    new Object[]{ description,
                                            xpath });
                        }
                        else
                        {
                            AppLogger.firewall(NL_UNEXPECTED_OPERATION +
                                    op);
                        }
                    }
                    else if (StringUtil.equals(e2.getName(), NL_CONTENT))
                    {
                        String op = e2.getAttributeValue(NL_OPERATION);
                        if (StringUtil.equals(op, NL_DELETE))
                        {
                            msg = WebtoolConstants.get("deleted.text.content.compound", xpath);
                        }
                        else if (StringUtil.equals(op, NL_MODIFY))
                        {
                            boolean differ = true;
                            // A modify content difference is expected to carry From and To
                            // children. Both are read without a null check.
                            String from = e2.getChild(NL_FROM).getText();
                            String to = e2.getChild(NL_TO).getText();

                            //If both From and To are xml content, recurse and attempt to provide more granular output
                            if (to.startsWith("<") && from.startsWith("<"))
                            {
                                DiffResult dr;
                                Element oldElement = null;
                                Element newElement = null;
                                try
                                {
                                    oldElement = JDOMUtil.getElement(from);
                                    newElement = JDOMUtil.getElement(to);
                                }
                                catch (JDOMException jdome)
                                {
                                    //Unable to parse From or To as XML.  There is no sense in diffing further
                                }

                                if (oldElement != null && newElement != null)
                                {
                                    try
                                    {
                                        Element e3 = getDiffElement(oldElement, newElement, ignoredXPaths, soapMode, parameterSensitive, ignoreOrder, batchContext, branch);
                                        dr = getDiffResult(context, xmlDiffer, ref, e3, ignoredXPaths, soapMode, parameterSensitive, outputXML, ignoreOrder, xpath, batchContext, branch);
                                    }
                                    catch (JDOMException jdome)
                                    {
                                        if (StringUtil.startsWith(jdome.getMessage(), DID_NOT_RUN))
                                        {
                                            dr = doTextDiff(new StringReader(to), new StringReader(from), ref, context, jdome.getMessage(), outputXML);

                                            //Do not report on diffs where content diff is unable to recurse - best we can do is log the text diff
                                            if (e1.getParent() != null)
                                            {
                                                it.remove();
                                            }
                                            if (!REPORT_CONTENT_DIFF)
                                            {
                                                reportThisDifference = false;
                                            }
                                        }
                                        else
                                        {
                                            throw jdome;
                                        }
                                    }

                                    String encodedDiffResult = dr.getText();
                                    differ = dr.differs();

                                    //Content differs - report the encoded diff
                                    if (differ && encodedDiffResult.trim().length() > 0)
                                    {
                                        Element elem = JDOMUtil.getElement(encodedDiffResult);
                                        // When the nested diff found real differences, the
                                        // recursive call has already reported each one to the
                                        // context with the outer XPath. By default the outer
                                        // content change is therefore not reported again, only
                                        // shown.
                                        if (elem.hasChildren() && !REPORT_CONTENT_DIFF)
                                        {
                                            reportThisDifference = false;
                                        }
                                        elem.detach();
                                        // The From/To children are replaced by the nested diff
                                        // tree. This way the output shows the element-level
                                        // changes instead of two raw XML strings.
                                        e2.removeChildren();
                                        e2.addContent(elem);
                                    }
                                }
                            }

                            // A nested diff can clear differ when the only changes were ignored or
                            // whitespace. In that case no message is produced and this content
                            // change counts as no difference.
                            if (msg == null)
                            {
                                //Only report a text change when the nested diff (if any) found a difference
                                if (differ)
                                {
                                    msg = WebtoolConstants.get("changed.element.text.compound", new Object[]{ from, to, xpath });
                                }
                            }
                        }
                        else if (StringUtil.equals(op, NL_INSERT))
                        {
                            msg = WebtoolConstants.get("inserted.text.content.compound", new Object[]{ e2.getText(), xpath });
                        }
                        else
                        {
                            AppLogger.firewall(NL_UNEXPECTED_OPERATION +
                                    op);
                        }
                    }
                    else if (StringUtil.equals(e2.getName(), NL_SUBTREE))
                    {
                        String op = e2.getAttributeValue(NL_OPERATION);
                        String childName = null;

                        if (e2.hasChildren())
                        {
                            List<Element> sub2 = e2.getChildren();
                            Iterator<Element> it3 = sub2.iterator();
                            while (it3.hasNext())
                            {
                                // msg is reassigned for every child, so only the last child's name
                                // ends up in the message.
                                childName = it3.next().getName();
                                if (StringUtil.equals(op, NL_DELETE))
                                {
                                    msg = WebtoolConstants.get("deleted.element.compound",
                                            new Object[]{ childName,
                                                    xpath });
                                }
                                else if (StringUtil.equals(op, NL_INSERT))
                                {
                                    msg = WebtoolConstants.get("inserted.element.compound",
                                            new Object[]{ childName,
                                                    xpath });
                                }
                                else
                                {
                                    AppLogger.firewall(NL_UNEXPECTED_OPERATION +
                                            op);
                                }
                            }
                        }
                        else
                        {
                            if (StringUtil.equals(op, NL_DELETE))
                            {
                                msg = WebtoolConstants.get("deleted.xpath.compound", xpath);
                            }
                            else if (StringUtil.equals(op, NL_INSERT))
                            {
                                msg = WebtoolConstants.get("inserted.xpath.compound", xpath);
                            }
                            else
                            {
                                AppLogger.firewall(NL_UNEXPECTED_OPERATION +
                                        op);
                            }
                        }
                    }
                    else if (StringUtil.equals(e2.getName(), NL_ATTRIBUTE))
                    {
                        String name = e2.getAttributeValue(NL_NAME);
                        String value = e2.getAttributeValue(NL_VALUE);
                        String op = e2.getAttributeValue(NL_OPERATION);

                        if (StringUtil.equals(op, NL_DELETE))
                        {
                            msg = WebtoolConstants.get("deleted.attribute.from.compound", new Object[]{ name, xpath });
                        }
                        else if (StringUtil.equals(op, NL_INSERT))
                        {
                            msg =
                                    WebtoolConstants.get("inserted.attribute.compound", new Object[]{ name, value, xpath });
                        }
                        else if (StringUtil.equals(op, NL_MODIFY))
                        {
                            String from = e2.getChild(NL_FROM).getText();
                            String to = e2.getChild(NL_TO).getText();
                            msg = WebtoolConstants.get("changed.attribute.value.compound",
                                    new Object[]{ name,
                                            from,
                                            to,
                                            xpath });
                        }
                        else
                        {
                            AppLogger.firewall(NL_UNEXPECTED_OPERATION +
                                    op);
                        }
                    }
                    else if (StringUtil.equals(e2.getName(), NL_ELEMENT_NAME))
                    {
                        String change = e2.getAttributeValue(NL_CHANGED);
                        String ns = e2.getAttributeValue(NL_NAMESPACE);

                        if (StringUtil.equals(change, NL_NAMESPACE))
                        {
                            msg =
                                    WebtoolConstants.get("changed.element.namespace.compound",
                                            new Object[]{ ns, xpath });
                        }
                        else
                        {
                            String from = e2.getChild(NL_FROM).getText();
                            String to = e2.getChild(NL_TO).getText();
                            if (ns == null)
                            {
                                msg = WebtoolConstants.get("changed.element.name.compound",
                                        new Object[]{ from, to, xpath });
                            }
                            else
                            {
                                msg = WebtoolConstants.get("changed.element.name.compound2",
                                        new Object[]{ ns, from, to, xpath });
                            }
                        }
                    }
                    else
                    {
                        AppLogger.firewall(NL_UNEXPECTED_ELEMENT +
                                e2.getName());
                    }

                    anyMessage |= msg != null;

                    //Report on the message when a message has been found and there is a context to report to
                    if (reportThisDifference && msg != null && context != null)
                    {
                        StringWriter writer = new StringWriter();

                        // parentXPath is set only on recursive calls for nested XML. The message
                        // is then wrapped so it names the enclosing XPath as well.
                        if (parentXPath != null)
                        {
                            if (ADD_PARENT_XPATH)
                            {
                                e1.addAttribute(new Attribute(NL_PARENT_XPATH, parentXPath));
                            }
                            msg = WebtoolConstants.get("changed.encoded.xml.compound", msg, parentXPath);
                        }

                        JDOMUtil.write(e1, writer);
                        detail = writer.toString().trim();
                        // An element that writes out as only whitespace is reported with a null
                        // detail, not an empty string.
                        if (detail.length() == 0)
                        {
                            detail = null;
                        }

                        context.report(new DiffRegressionDetail(ref, 0,
                                        msg,
                                        detail,
                                        xpath,
                                        e2,
                                        xmlDiffer)
                        );
                    }
                    else
                    {
                        //Add the diff result message if there is no context or if the context is not being reported to
                        if (msg != null)
                        {
                            messages.add(msg);
                        }
                    }
                }
            }
            else
            {
                AppLogger.firewall(NL_UNEXPECTED_ELEMENT + e1.getName());
            }
        }

        StringWriter writer = new StringWriter();

        // anyMessage records whether any difference examined produced a message. That value decides
        // whether the tree is written out or emptied.
        boolean differs = anyMessage;

        if (differs)
        {
            JDOMUtil.write(e, writer);
        }
        else
        {
            // With no differences, the root is written without children, so callers get an empty
            // diff element.
            e.removeChildren();
            JDOMUtil.write(e, writer);
        }

        DiffResult dr = new DiffResult(writer.toString(), differs);
        dr.setDiffMessages(messages);
        return dr;
    }

    /**
     * Marks the child for removal from the difference list if its operation
     * is one that the ignored XPath is configured to ignore
     * (1 = modify, 2 = insert, 4 = delete).
     *
     * @param removedElements the collection of elements that will be removed from the
     *                        output list
     * @param child           child node
     * @param op              the operation recorded for the child in the diff
     * @param operation       the operation flags specified in the configured IgnoredXPath
     *                        instance which may or may not match <tt>op</tt>
     */
    private static void removeDiffChild(LinkedList<Element> removedElements, Element child, String op, int operation)
    {
        if ((operation & 1) == 1 && StringUtil.equals(op, NL_MODIFY))
        {
            removedElements.add(child);
        }
        else if ((operation & 2) == 2 && StringUtil.equals(op, NL_INSERT))
        {
            removedElements.add(child);
        }
        else if ((operation & 4) == 4 && StringUtil.equals(op, NL_DELETE))
        {
            removedElements.add(child);
        }
    }

    /**
     * Returns null when the strings are equal or no difference is found. With xmlResult it returns
     * the diff tree as XML. Otherwise it returns the messages separated by a blank line. The
     * search runs on the calling thread with no timeout and no ignored XPaths.
     */
    public static String xmldiff(String expected, String actual, boolean xmlResult)
    {
        if (StringUtil.equals(expected, actual))
        {
            return null;
        }
        JdomDifferenceFinder finder = new JdomDifferenceFinder();
        finder.setNumberSensitive(false);
        finder.setSoapMode(false);
        finder.setIgnoreOrder(false);
        DiffElement result =
                new DiffElement(NL_DIFFERENCES);

        try
        {
            finder.findDifferences(JDOMUtil.getElement(expected),
                    JDOMUtil.getElement(actual),
                    result);
        }
        catch (JDOMException jde)
        {
            // When either side fails to parse, the parser message stands in for the diff.
            result.addContent(jde.getMessage());
            if (result.getContent() != null)
                return result.getContent().toString();
            else
                return jde.getMessage();
        }
        if (result.hasChildren())
        {
            if (xmlResult)
            {
                return toString(result);
            }
            try
            {
                // With a null context, every message is collected, not reported. Nested XML
                // content inside this diff is diffed with whitespace ignored and numbers compared
                // strictly, unlike the top-level search.
                DiffResult dr =
                        getDiffResult(null, null, null, result,
                                null, true, true,
                                false, false, null, null, null);
                List<String> messages = dr.getDiffMessages();
                StringBuffer sb = new StringBuffer();
                for (String msg : messages)
                {
                    // prepend \r\n if this isnt the first time through
                    if (sb.length() > 0)
                    {
                        // Messages are separated by a blank line in CRLF form. No separator comes
                        // before the first one.
                        sb.append("\r\n");
                        sb.append("\r\n");
                    }
                    sb.append(msg);
                }
                return sb.toString();
            }
            catch (InterruptedException interruptedException)
            {
                Logger.getLogger().error(interruptedException);
                return toString(result);
            }
            catch (IOException ioException)
            {
                Logger.getLogger().error(ioException);
                return toString(result);
            }
            catch (JDOMException jdomException)
            {
                Logger.getLogger().error(jdomException);
                return toString(result);
            }
        }
        else
        {
            return null;
        }
    }

    /**
     * Returns whatever was written before a write failure, which may be an empty string. The
     * failure itself is only logged.
     */
    public static String toString(Element element)
    {
        StringWriter writer = new StringWriter();
        try
        {
            JDOMUtil.write(element, writer);
        }
        catch (IOException e)
        {
            Logger.getLogger().error(e);
        }
        return writer.toString();

    }
}
