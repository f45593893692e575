/*
 * Writes a composite load-test report as XML. For each report option it also renders a graph panel
 * offscreen into a JPEG file in the image directory. buildDocument loops over the options, calls
 * writeGraphImage for each one and adds a GraphImage element holding that image's file name and
 * the option's name. writeXML then serializes the finished tree. Image names come from millisecond
 * timestamps that are forced to rise strictly, so options rendered within the same millisecond
 * still get distinct files.
 */
package webtool.loadtest.sim.report;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JPanel;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import webtool.app.WebtoolApp;
import webtool.loadtest.sim.report.view.CompositeReportGraphView;

public class XMLReportComposite {
    private static final String NL_NODE_COMPOSITE_REPORT = "LoadTestCompositeReport";
    private static final String NL_ATTR_REPORT_DATE = "report-date";
    private static final String NL_ATTR_VERSION = "version";
    private static final String NL_NODE_GRAPH_IMAGE = "GraphImage";
    private static final String NL_ATTR_FILE_NAME = "file-name";
    private static final String NL_ATTR_TITLE = "title";
    private static final int IMAGE_WIDTH = 700;
    private static final int IMAGE_HEIGHT = 500;
    private static final String NL_JPEG_FORMAT = "jpeg";
    private static final String NL_DOT_JPEG = ".jpeg";


    /**
     * Every image file is written while the document is built, before serializing starts. An
     * IOException from any image therefore stops the method before anything reaches out.
     */
    public void writeXML(Writer out, CompositeReportGraphView compositeView, File imageDir) throws IOException {
        Document doc = buildDocument(compositeView, imageDir);
        OutputFormat format = new OutputFormat(doc);
        XMLSerializer serializer = new XMLSerializer(out, format);
        serializer.serialize(doc.getDocumentElement());
    }

    /**
     * Builds a DOM Document for a Report Composite.
     */
    private Document buildDocument(CompositeReportGraphView compositeView, File imageDir) throws IOException {
        Document doc = new DocumentImpl();
        Element reportNode = doc.createElement(NL_NODE_COMPOSITE_REPORT);

        reportNode.setAttribute(NL_ATTR_REPORT_DATE, new Date().toString());
        WebtoolApp app = WebtoolApp.getWebtoolApp();
        reportNode.setAttribute(NL_ATTR_VERSION, app.getVersion());
        doc.appendChild(reportNode);

        ReportComposite composite = compositeView.getReportComposite();
        String[] xParams = compositeView.getXParams();
        String[] yParams = compositeView.getYParams();


        Iterator iter = composite.getReportOptions().iterator();
        // Starting at Long.MIN_VALUE lets the first option simply take the current time, and
        // adding 1 to it cannot overflow.
        long lastImageFileNameBase = Long.MIN_VALUE;
        while (iter.hasNext()) {
            HTMLCompositeReportOption option = (HTMLCompositeReportOption)iter.next();
            // If the clock reads 1000 for two options, the first gets 1000 and the second gets
            // max(1000, 1001) = 1001.
            long imageFileNameBase = Math.max(System.currentTimeMillis(), lastImageFileNameBase + 1);
            lastImageFileNameBase = imageFileNameBase;
            File imageFile = writeGraphImage(compositeView, imageDir, option, imageFileNameBase, xParams, yParams);

            Element graphNode = doc.createElement(NL_NODE_GRAPH_IMAGE);
            graphNode.setAttribute(NL_ATTR_FILE_NAME, imageFile.getName());
            graphNode.setAttribute(NL_ATTR_TITLE, option.getName());
            reportNode.appendChild(graphNode);

        }

        return doc;
    }

    /**
     * Renders the graph for the given option and writes it as a JPEG image into imageDir.
     * @return the graph file
     */
    private File writeGraphImage(CompositeReportGraphView compositeView, File imageDir,
                                 HTMLCompositeReportOption option,
                                 long imageFileNameBase,
                                 String[] xParams, String[] yParams) throws IOException {
        String fileName;
        fileName = String.valueOf(imageFileNameBase--);
        // A base of 1001 gives the file 1001.jpeg inside imageDir.
        File jpeg = new File(imageDir, fileName + NL_DOT_JPEG);

        int xParamIndex = option.getXParamIndex();
        // An index out of range falls back to the first parameter. An empty array still yields
        // index 0, so the lookup below needs at least one parameter.
        if ((xParamIndex < 0) || (xParamIndex >= xParams.length)) {
            xParamIndex = 0;
        }

        int yParamIndex = option.getYParamIndex();
        if ((yParamIndex < 0) || (yParamIndex >= yParams.length)) {
            yParamIndex = 0;
        }

        // create graph panel
        Hashtable reportProps = new Hashtable();
        reportProps.put("BG_COLOR", Color.white);
        // The view receives a white background, the option's log-scale flag and a request to draw
        // no border.
        reportProps.put("LOG_SCALE", new Boolean(option.getLogScale()));
        reportProps.put("NO_BORDER", new Boolean(true));
        JPanel graph = compositeView.createGraphPanel(xParams[xParamIndex], yParams[yParamIndex], reportProps);

        // set size for Pane
        graph.setSize(IMAGE_WIDTH, IMAGE_HEIGHT);

        // insure we have a (heavy weight) container to use java.awt.Graphics object
        JFrame frame = new JFrame() {
            public Dimension getPreferredSize() {
                return new Dimension(IMAGE_WIDTH, IMAGE_HEIGHT);
            }
        };
        frame.setContentPane(graph);
        frame.pack();

        // The image is sized from the graph as it stands after pack. TYPE_INT_RGB has no alpha
        // channel, which suits JPEG output.
        BufferedImage image = new BufferedImage(graph.getWidth(),
                                                graph.getHeight(),
                                                BufferedImage.TYPE_INT_RGB);
        Graphics g = image.createGraphics();
        // Children are recolored before painting so that panels inside the graph also draw on
        // white.
        setBgColor(graph, Color.white);
        try {
            graph.paint(g);
        } finally {
            g.dispose();
            frame.dispose();
        }

        ImageIO.write(image, NL_JPEG_FORMAT, jpeg);

        return jpeg;
    }


    /**
     * Set background color of all components
     *  @param container Container
     *  @param color Color
     */
    private void setBgColor(Container container, Color color) {
        // Walks the tree depth-first and changes only descendants, never the container passed in.
        for (int i = 0; i < container.getComponentCount(); i++) {
            Component c = container.getComponent(i);
            c.setBackground(Color.white);
            if (c instanceof Container) {
                setBgColor((Container)c, color);
            }
        }
    }
}
