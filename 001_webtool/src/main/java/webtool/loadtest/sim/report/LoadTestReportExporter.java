/*
 * Turns simulation output and composite report views into XML or into HTML. The HTML paths first
 * write the XML into an in-memory UTF-8 buffer. They then run an XSL stylesheet, found under the
 * directory named by the install.root system property, over that buffer and send the result to a
 * writer or a file. HTML written to a file comes with images written into the same directory:
 * report icons for simulation output, graph JPEGs for composites. IO and transform failures are
 * rethrown wrapped in LoadTestReportException.
 */
package webtool.loadtest.sim.report;

import com.ellelia.app.App;
import com.ellelia.gui.ImageUtil;
import com.ellelia.resource.ImageResource;
import com.ellelia.simulator.output.SimulationOutput;
import com.ellelia.util.AppLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import webtool.loadtest.sim.report.view.CompositeReportGraphView;
import webtool.loadtest.sim.view.LoadTestReportView;

/**
 * Exports a Loadtest report.
 */
public class LoadTestReportExporter {
    private static final boolean DEBUG = false;
    private static final String NL_UTF8 = "UTF-8";

    /**
     * Writes the XML with the BOTH statistics layout, passing no image directory and no progress
     * title; an IOException becomes a LoadTestReportException.
     */
    public void exportXML(Writer out, SimulationOutput output)
            throws LoadTestReportException {
        try {
            XMLSimulationOutput xml = new XMLSimulationOutput(output, null, null,
                    XMLStatisticsReport.XMLStatisticsReportLayout.BOTH);
            xml.writeXML(out);
        } catch (IOException e) {
            throw new LoadTestReportException(e);
        }
    }

    public void exportTestInfoHTML(Writer out, LoadTestReportView ltReportView) throws LoadTestReportException {
        final String NL_LT_XSL = "/reports/lt-info.xsl";
        final String NL_PROP = "install.root";
        // With install.root set to /opt/tool, the stylesheet resolves to
        // /opt/tool/reports/lt-info.xsl.
        final String xslLocation =
                System.getProperty(NL_PROP) + NL_LT_XSL;
        try {
            // Combined xml for data
            SimulationOutput output = ltReportView.getOutput();
            // The XML is built in memory first so the transformer gets a complete document as its
            // source; this variant always uses the HIERARCHICAL layout.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            OutputStreamWriter writer = new OutputStreamWriter(bos, NL_UTF8);
            XMLSimulationOutput xml = new XMLSimulationOutput(output, null, null,
                    XMLStatisticsReport.XMLStatisticsReportLayout.HIERARCHICAL);
            xml.writeXML(writer);

            ByteArrayInputStream in = new ByteArrayInputStream(bos.toByteArray());

            // Apply stylesheet to xml data
            TransformerFactory tFactory = TransformerFactory.newInstance();
            StreamSource xsl = new StreamSource(new File(xslLocation).getAbsoluteFile());
            Transformer transformer = tFactory.newTransformer(xsl);
            // The transform result goes to the caller's writer, which this method does not close.
            transformer.transform(new StreamSource(in), new StreamResult(out));
        } catch (IOException e) {
            throw new LoadTestReportException(e);
        } catch (TransformerException e) {
            throw new LoadTestReportException(e);
        }
    }

    public void exportHTML(File file, SimulationOutput output, String progressTitle) throws LoadTestReportException {
        final String NL_LT_XSL = "/reports/lt-tree.xsl";
        final String NL_PROP = "install.root";
        final String xslLocation =
                System.getProperty(NL_PROP) + NL_LT_XSL;
        try {
            // Combined xml for data
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            OutputStreamWriter writer = new OutputStreamWriter(bos, NL_UTF8);
            //determine simulation output layout
            XMLStatisticsReport.XMLStatisticsReportLayout layout = output.getSimulationOutputHelper().hasRunnableOutputPaths() ?
                XMLStatisticsReport.XMLStatisticsReportLayout.HIERARCHICAL : XMLStatisticsReport.XMLStatisticsReportLayout.FLAT;
            // The layout chosen above is HIERARCHICAL when the helper reports runnable output
            // paths and FLAT otherwise; the file's parent directory and the progress title are
            // also handed to the XML writer.
            XMLSimulationOutput xml = new XMLSimulationOutput(output, file.getParentFile(), progressTitle, layout);
            xml.writeXML(writer);

            ByteArrayInputStream in = new ByteArrayInputStream(bos.toByteArray());

            // Apply stylesheet to xml data
            TransformerFactory tFactory = TransformerFactory.newInstance();
            StreamSource xsl = new StreamSource(new File(xslLocation).getAbsoluteFile());
            Transformer transformer = tFactory.newTransformer(xsl);
            // The file stream is closed in finally so a failed transform does not leave the output
            // file open; the exception still propagates and is wrapped below.
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                transformer.transform(new StreamSource(in), new StreamResult(out));
                out.flush();
            } finally {
                if (out != null) {
                    out.close();
                }
            }
            // Icons are written only after the HTML file is closed; a failure here is logged
            // inside writeIcon and does not abort the export.
            writeHTMLReportIcons(file.getParentFile());
        } catch (IOException e) {
            throw new LoadTestReportException(e);
        } catch (TransformerException e) {
            throw new LoadTestReportException(e);
        }
    }

    /**
     * Writes three fixed icons into dir, each file named by its icon name with no extension added.
     */
    private void writeHTMLReportIcons(File dir) {
        String title = "lt-expand-16";
        writeIcon(dir, getIcon(title), title);
        title = "lt-collapse-16";
        writeIcon(dir, getIcon(title), title);
        title = "blue-check";
        writeIcon(dir, getIcon(title), title);
    }

    /**
     * Looks the icon up through App first, ignoring any Throwable, then falls back to the
     * application's image resource bundle; returns null when neither yields an Icon.
     */
    private Icon getIcon(String name) {
        Icon icon = null;
        try {
            icon = App.getAppIcon(name);
        } catch (Throwable e) {
        }
        if (icon == null) {
            ImageResource bundle = App.getApp().getImageResource();
            if (bundle != null) {
                // ImageResource.enabled is a static flag, so it is forced on only for this lookup
                // and restored in finally, even when getObject throws.
                boolean resourceEnabled = true;
                try {
                    resourceEnabled = ImageResource.enabled;
                    ImageResource.enabled = true;
                    Object o = bundle.getObject(name);
                    if (o instanceof Icon)
                        icon = (Icon)o;
                } catch (Throwable e) {
                } finally {
                    ImageResource.enabled = resourceEnabled;
                }
            }
        }
        return icon;
    }

    private void writeIcon(File dir, Icon i, String title) {
        // Only ImageIcon instances carry an Image to save; null and other Icon types are skipped
        // silently.
        if (i instanceof ImageIcon) {
            try {
                ImageUtil.saveAs(new File(dir, title), ((ImageIcon)i).getImage());
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }

    /**
     * Full XML export of a composite report.
     */
    public void exportCompositeXML(Writer out, CompositeReportGraphView compositeView, File imageDir)
            throws LoadTestReportException {
        // An IOException from building the document, including writing graph images, or from
        // serializing it is wrapped.
        XMLReportComposite xmlComposite = new XMLReportComposite();
        try {
            xmlComposite.writeXML(out, compositeView, imageDir);
        } catch (IOException e) {
            throw new LoadTestReportException(e);
        }
    }

    /**
     * Exports a composite report as an HTML file, transforming its XML form.
     */
    public void exportCompositeHTML(File file, CompositeReportGraphView compositeView) throws LoadTestReportException{
        final String NL_LT_XSL = "/reports/lt-composite.xsl";
        final String NL_PROP = "install.root";
        final String xslLocation = System.getProperty(NL_PROP) + NL_LT_XSL;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            OutputStreamWriter writer = new OutputStreamWriter(bos, NL_UTF8);
            // Graph images are written next to the HTML file, and the composite XML records their
            // bare file names.
            File imageDir = file.getParentFile();
            exportCompositeXML(writer, compositeView, imageDir);

            ByteArrayInputStream in = new ByteArrayInputStream(bos.toByteArray());
            TransformerFactory tFactory = TransformerFactory.newInstance();
            StreamSource xsl = new StreamSource(new File(xslLocation).getAbsoluteFile());
            Transformer transformer = tFactory.newTransformer(xsl);
            // Closed in finally whether or not the transform succeeds.
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                transformer.transform(new StreamSource(in), new StreamResult(out));
            } finally {
                if (out != null) {
                    out.close();
                }
            }
        } catch (IOException e) {
            throw new LoadTestReportException(e);
        } catch (TransformerException e) {
            throw new LoadTestReportException(e);
        }
    }
}
