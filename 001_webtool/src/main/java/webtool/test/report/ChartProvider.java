package webtool.test.report;

import com.ellelia.util.AppLogger;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Collection;

import javax.imageio.ImageIO;

import net.sourceforge.chart2d.Chart2D;
import net.sourceforge.chart2d.Chart2DProperties;
import net.sourceforge.chart2d.Dataset;
import net.sourceforge.chart2d.GraphChart2DProperties;
import net.sourceforge.chart2d.GraphProperties;
import net.sourceforge.chart2d.LLChart2D;
import net.sourceforge.chart2d.LegendProperties;
import net.sourceforge.chart2d.MultiColorsProperties;
import net.sourceforge.chart2d.Object2DProperties;
import net.sourceforge.chart2d.PieChart2D;
import net.sourceforge.chart2d.PieChart2DProperties;

import webtool.test.TestConstants;

/** 
 * Draws charts and saves them to files. 
 */
public class ChartProvider {

  public static final String NL_PIE = "Pie";
  public static final String NL_BAR = "Bar";

  private static final String NL_IMAGE_FILE_FORMAT_PNG = "PNG"; //$NON-NLS-1$
  private static final String NL_EXTENSION_PNG = ".png"; //$NON-NLS-1$

  private static final String STR_FAILURE = TestConstants.get("failure");   
  private static final String STR_SUCCESS = TestConstants.get("success");

  private static final Color[] GREEN_RED = {Color.green.darker(), Color.red};
  private static final Color[] YELLOW = {Color.gray};
  private static final Color[] GREEN_RED_YELLOW = {Color.green.darker(), Color.red, Color.gray};

  private File dir;

  /**
   * Falls back to the working directory "." when the argument is null or is not an existing
   * directory, and logs the bad value, so a chart always has a place to be written.
   */
  public ChartProvider(File directory) {
    if (directory == null || !directory.isDirectory()) {
        AppLogger.firewall("Bad directory provided: " + directory); //$NON-NLS-1$
        dir = new File(".");
    } else {
      this.dir = directory;
    }
  }

  /**
   * Get the name of the file for a given chart.
   * @param title
   * @param type
   * @return Name of the file including the extension.
   */
  public static String getChartFileName(String title, String type) {
    // Whitespace and '&' are stripped after the parts are joined, e.g. ("My Project & Co", "Pie")
    // gives "MyProjectCoPie.png".
    String name = title + type + NL_EXTENSION_PNG;
    name = name.replaceAll("[\\s&]", ""); //$NON-NLS-1$ //$NON-NLS-2$
    return name;
  }
  
  /**
   * Creates a chart illustrating the success rate.
   * @param projectName
   * @param numTestsRun
   * @param allPassedOrFailed
   * @param successRate
   */
  public void createSuccessRateChart(String projectName, int numTestsRun,
      boolean allPassedOrFailed, double successRate) {
    // Create a chart
    Color[] colors = numTestsRun > 0 ? GREEN_RED : YELLOW;
    // The success rate is cast to int before it is charted, so 99.7 is drawn as 99 against 1. With
    // no tests run, the one-color scheme is used.
    PieChart2D successRateChart = createPieChart(colors, allPassedOrFailed);
    // Set chart properties, data and save to the image file
    configurePieChartData(successRateChart, projectName, (int) successRate);
    // The file is named through getChartFileName, so anything that looks up the chart by title and
    // type finds the same name.
    createChartImageFile(successRateChart, getChartFileName(projectName, NL_PIE));
  }

  /**
   * Creates a chart illustrating the test results in different categories.
   * @param projectName
   * @param groups Contains {@link ReportingGroup} objects holding information for
   * particular category of tests.
   */
  public void createCategoryResultsChart(String projectName, Collection groups) {
    // Create a chart
    LLChart2D categoryTestsChart = createBarChart(GREEN_RED_YELLOW);
    // Set chart properties, data and save to the image file
    configureBarChartData(categoryTestsChart, groups);
    // Same naming as the pie chart with the "Bar" type, e.g. "MyProjectBar.png" in the same
    // directory.
    createChartImageFile(categoryTestsChart, getChartFileName(projectName, NL_BAR));
  }

  /**
   * Creates and configures pie chart object with given color scheme.
   * @param colors Pie's colors.
   * @param allPassedOrFailed true hides the pie label lines.
   * @return The chart object.
   */
  private PieChart2D createPieChart(Color[] colors, boolean allPassedOrFailed) {
    Object2DProperties object2DProps = new Object2DProperties();
    object2DProps.setObjectBackgroundColor(Color.white);
    object2DProps.setObjectBorderExistence(false);

    Chart2DProperties chart2DProps = new Chart2DProperties();
    chart2DProps.setChartDataLabelsPrecision(-3);

    LegendProperties legendProps = new LegendProperties();
    // The label order must match the dataset sets: set 0 is success and set 1 is failure.
    String[] legendLabels = {STR_SUCCESS, STR_FAILURE};
    legendProps.setLegendLabelsTexts(legendLabels);
    legendProps.setLegendBorderExistence(false);
    legendProps.setLegendExistence(true);

    MultiColorsProperties multiColorsProps = new MultiColorsProperties();
    multiColorsProps.setColorsCustom(colors);
    multiColorsProps.setColorsCustomize(true);

    PieChart2DProperties pieChart2DProps = new PieChart2DProperties();
    pieChart2DProps.setPieLabelsType(2);
    // When everything passed or failed, one sector is the whole pie, so the label lines are turned
    // off.
    pieChart2DProps.setPieLabelsLinesExistence(!allPassedOrFailed);
    pieChart2DProps.setChartBetweenPieLabelsAndPieGapExistence(true);
    pieChart2DProps.setPieLabelsBetweenLabelsGapExistence(true);
    pieChart2DProps.setPieSectorsOutlineExistence(false);

    PieChart2D chart2D = new PieChart2D();
    chart2D.setObject2DProperties(object2DProps);
    chart2D.setChart2DProperties(chart2DProps);
    chart2D.setLegendProperties(legendProps);
    chart2D.setMultiColorsProperties(multiColorsProps);
    chart2D.setPieChart2DProperties(pieChart2DProps);
    // Fixed image size in pixels; the saved PNG has these dimensions.
    chart2D.setSize(250, 150);

    return chart2D;
  }
  
  /**
   * Populates given pie chart object with data.
   * @param chart2D Chart to be populated.
   * @param projectName Name of the project.
   * @param successRate Success rate in percents.
   */
  private void configurePieChartData(PieChart2D chart2D, String projectName, int successRate) {
    Object2DProperties object2DProps = chart2D.getObject2DProperties();
    object2DProps.setObjectTitleText(projectName);

    // There are two sets, success and failure, each with one category and one item, giving one
    // sector per set.
    int numSets = 2;
    int numCats = 1;
    int numItems = 1;

    Dataset dataset = new Dataset(numSets, numCats, numItems);

    dataset.set(0, 0, 0, successRate);
    // The two sectors always add up to 100, e.g. 75 gives 75 and 25. This assumes successRate is
    // within 0..100.
    dataset.set(1, 0, 0, 100 - successRate);

    chart2D.setObject2DProperties(object2DProps);
    chart2D.setDataset(dataset);

    // The result is not acted on beyond the second call. The chart is rendered and saved either
    // way.
    if (!chart2D.validate(false)) {
      chart2D.validate(true);
    }
  }

  /**
   * Creates and configures bar chart object with given color scheme.
   * @param colors Bars' colors.
   * @return The chart object.
   */
  private LLChart2D createBarChart(Color[] colors) {
    Object2DProperties object2DProps = new Object2DProperties();
    object2DProps.setObjectBackgroundColor(Color.white);
    object2DProps.setObjectBorderExistence(false);

    Chart2DProperties chart2DProps = new Chart2DProperties();
    chart2DProps.setChartDataLabelsPrecision(2);

    LegendProperties legendProps = new LegendProperties();
    String[] legendLabels = {STR_SUCCESS, STR_FAILURE};
    legendProps.setLegendLabelsTexts(legendLabels);
    legendProps.setLegendExistence(false);

    GraphChart2DProperties graphChart2DProps = new GraphChart2DProperties();
    graphChart2DProps.setNumbersAxisNumLabels(6);
    
    GraphProperties graphProps = new GraphProperties();
    graphProps.setGraphAllowComponentAlignment(true);
    graphProps.setGraphBarsRoundingRatio(0);
    graphProps.setGraphOutlineComponentsExistence(true);
    graphProps.setGraphBarsExcessSpaceFeedbackRatio(0.4f);

    MultiColorsProperties multiColorsProps = new MultiColorsProperties();
    multiColorsProps.setColorsCustom(colors);
    multiColorsProps.setColorsCustomize(true);

    LLChart2D chart2D = new LLChart2D();
    chart2D.setObject2DProperties(object2DProps);
    chart2D.setChart2DProperties(chart2DProps);
    chart2D.setLegendProperties(legendProps);
    chart2D.setGraphChart2DProperties(graphChart2DProps);
    chart2D.addGraphProperties(graphProps);
    chart2D.addMultiColorsProperties(multiColorsProps);
    chart2D.setSize(500, 150);

    return chart2D;
  }

  /**
   * Populates given bar chart object with data.
   * @param chart2D Chart to be populated.
   * @param groupsCollection Contains {@link ReportingGroup} objects.
   */
  private void configureBarChartData(LLChart2D chart2D, Collection groupsCollection) {
    Object2DProperties object2DProps = chart2D.getObject2DProperties();
    GraphChart2DProperties graphChart2DProps = chart2D.getGraphChart2DProperties();

    // prepare axis labels for different groups
    ReportingGroup[] groups = (ReportingGroup[]) groupsCollection.toArray(new ReportingGroup[0]);
    // Every element must be a ReportingGroup, or the toArray call above throws
    // ArrayStoreException. Index i names bar i in the dataset below, so the collection's iteration
    // order sets the bar order.
    String[] labelsAxisLabels = new String[groups.length];
    for (int i = 0; i < labelsAxisLabels.length; i++) {
      labelsAxisLabels[i] = groups[i].getName();
    }
    graphChart2DProps.setLabelsAxisLabelsTexts(labelsAxisLabels);

    // prepare data sets
    Dataset dataset = new Dataset(3, groups.length, 1);
    // passed
    for (int i = 0; i < groups.length; i++) {
      // Three stacked sets per group: passed, failed, and a full bar for groups with no tests run.
      // Every bar totals 100, e.g. 10 run at 70% gives 70/30/0, and 0 run gives 0/0/100.
      float num = groups[i].getTestsRun() > 0 ? (float) groups[i].getPercentagePassed() : 0;
      dataset.set(0, i, 0, num);
    }
    // failure
    for (int i = 0; i < groups.length; i++) {
      float num = groups[i].getTestsRun() > 0 ? 100 - (float) groups[i].getPercentagePassed() : 0;
      dataset.set(1, i, 0, num);
    }
    // full bar for groups with no tests run
    for (int i = 0; i < groups.length; i++) {
      float num = groups[i].getTestsRun() > 0 ? 0 : 100;
      dataset.set(2, i, 0, num);
    }
    // Converts to stacked values before the dataset is added, so the three sets are drawn on top
    // of each other instead of side by side.
    dataset.doConvertToStacked();
    chart2D.setObject2DProperties(object2DProps);
    chart2D.setGraphChart2DProperties(graphChart2DProps);
    chart2D.addDataset(dataset);

    // Validate the chart data; on failure, validate again with debugging enabled.
    if (!chart2D.validate(false)) {
      chart2D.validate(true);
    }
  }

  /**
   * Saves given chart object to the image file.
   * @param chart Chart object to be saved to the file.
   * @param fileName Name of the file.
   */
  private void createChartImageFile(Chart2D chart, String fileName) {
    // Renders the configured chart into an image, so all properties and data must be set before
    // this point.
    BufferedImage image = chart.getImage();
    File f = new File(dir, fileName);
    try {
      // Replaces any existing file with the same name. A write failure is only printed. The caller
      // is not told, and no file is left.
      ImageIO.write(image, NL_IMAGE_FILE_FORMAT_PNG, f);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
}
