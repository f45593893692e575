/*
 * Collects per-project test results and per-asset group results, then writes them as one XML
 * report. The constructor takes the time, project and app-with-version values from the attributes
 * of a DOM root node. addProject files each project as failing or succeeding by its name.
 * addViolation and addTraffic only find a project that addProject has already filed, so projects
 * must be added first. reportGroups folds group results into per-asset and per-category totals.
 * writeXML writes either the manager view of categories and assets or the project view of totals
 * and details, depending on the WriteContext.
 */
package webtool.test.report;

import com.ellelia.file.WriteContext;
import com.ellelia.util.AppLogger;
import com.ellelia.util.SortableVector;
import com.ellelia.util.StringUtil;
import com.ellelia.xml.XMLUtil;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import webtool.errview.ReportUtil;

////////////////////////////////////////////////////////////////////////////////
public class ReportSummary {
   private static final String NL_XML_DECLARATION = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
   private static final String NL_REPORT1 = "<Report";
   private static final String NL_MELRIRIX_REPORT1 = "<MelriRixReport";
   private static final String NL_REPORT2 = "</Report>\n";
   private static final String NL_MELRIRIX_REPORT2 = "</MelriRixReport>\n";
   private static final String NL_TIME = "time";
   private static final String NL_PROJECT = "project";
   private static final String NL_APP = "app";
   private static final String NL_VERSION = "version";
   private static final String NL_BEGIN_SUMMARY_NEWLINE = "  <Summary>\n";
   private static final String NL_END_SUMMARY_NEWLINE = "  </Summary>\n";
   private static final String NL_BEGIN_ASSETS_NEWLINE = "  <Assets>\n";
   private static final String NL_END_ASSETS_NEWLINE = "  </Assets>\n";
   private static final String NL_BEGIN_SUMMARY = "  <Summary";
   private static final String NL_TESTS_RUN = "testsRun";
   private static final String NL_TESTS_SUCCEEDED = "testsSucceeded";
   private static final String NL_TESTS_FAILED = "testsFailed";
   private static final String NL_PERCENTAGE_PASSED = "percentagePassed";
   private static final String NL_BEGIN_FAILING_NEWLINE = "   <Failing>\n";
   private static final String NL_END_FAILIND_NEWLINE = "   </Failing>\n";
   private static final String NL_BEGIN_SUCCEEDING_NEWLINE = "   <Succeeding>\n";
   private static final String NL_END_SUCCEEDING_NEWLINE = "   </Succeeding>\n";
   private static final String NL_END_SUMMARY = "  </Summary>\n";
   
   /**
    * time, app and project become root attributes in writeXML, and each one is left out of the
    * output while it is null.
    */
   private String time;
   private String app;
   private String project;
   /**
    * Keyed by asset URI. Being a HashMap it has no order of its own, so writeManagerXML sorts the
    * keys before writing.
    */
   private final Map assets = new HashMap();
   /**
    * Keyed by the category name that Categorizer returns for each group name, and kept in name
    * order by the TreeMap.
    */
   private final Map categories = new TreeMap();
   /**
    * Keyed by project name, so projects are written in name order, and a later project with the
    * same name in the same map replaces the earlier one.
    */
   private final Map failingProjects = new TreeMap();
   private final Map succeedingProjects = new TreeMap();

   /**
    * A null root leaves time, project and app null, so writeXML writes a bare root tag.
    */
   public ReportSummary(Node rootNode) {
      if (rootNode != null) {
         NamedNodeMap map = rootNode.getAttributes();
         Node attrNode = map.getNamedItem(NL_TIME);

         if (attrNode != null) {
            time = attrNode.getNodeValue();
         }

         attrNode = map.getNamedItem(NL_PROJECT);
         if (attrNode != null) {
            project = attrNode.getNodeValue();
         }

         // version is read only when app exists and is appended after a space, so app "Tool" with
         // version "2.1" gives "Tool 2.1". A version with no app is ignored.
         attrNode = map.getNamedItem(NL_APP);
         if (attrNode != null) {
            app = attrNode.getNodeValue();
            attrNode = map.getNamedItem(NL_VERSION);
            if (attrNode != null) {
               app = app + " " + attrNode.getNodeValue();
            }
         }
      }
   }

   public void addProject(Project project) {
      // A project that ran no tests is filed as failing even with zero failures: ran 0 and failure
      // 0 goes to failingProjects.
      if (project.getFailure() > 0 || project.getRan() == 0) {
         failingProjects.put(project.getProjectName(), project);
      } else {
         succeedingProjects.put(project.getProjectName(), project);
      }
   }

   /**
    * The Asset for a URI is created on first use and reused after that. mergeGroups is called even
    * when assetGroups is null, and only the category loop is skipped. Each group is then merged
    * into its Category, which is created the first time its name appears.
    */
   public void reportGroups(String assetURI, Vector assetGroups) {
      Asset asset = (Asset) assets.get(assetURI);
      if (asset == null) {
         asset = new Asset(assetURI);
         assets.put(assetURI, asset);
      }
      asset.mergeGroups(assetGroups);
      if (assetGroups != null) {
         for (Iterator it = assetGroups.iterator(); it.hasNext();) {
            Group group = (Group) it.next();
            String groupName = group.getName();
            String category = Categorizer.getCategory(groupName);
            Category existing = (Category) categories.get(category);
            if (existing == null) {
               existing = new Category(category);
               categories.put(category, existing);
            }
            existing.merge(group);
         }
      }
   }

   public void addViolation(Violation violation) {
      // A violation whose project has not been added yet is only logged, through
      // AppLogger.firewall, and then dropped.
      Project project = getProject(violation.getProjectName());
      if (project != null) {
         project.addViolation(violation);
      } else {
         AppLogger.firewall("We need Project here!!");
      }
   }

   public void addTraffic(ReportTrafficData traffic) {
      Project project = getProject(traffic.getProjectName());
      if (project != null) {
         project.addTraffic(traffic);
      } else {
         AppLogger.firewall("We need Project here!!");
      }
   }

   /**
    * Looks in failingProjects first and then in succeedingProjects, and returns null when neither
    * map holds the name.
    */
   private Project getProject(String projectName) {
      Project project = (Project) failingProjects.get(projectName);
      if (project == null) {
         project = (Project) succeedingProjects.get(projectName);
      }
      return project;
   }

   /**
    * Generate attribute value.
    * 
    * @param attribute The attribute being set.
    * @param value     The value to set to it.
    * @return The generated value.
    */
   static String generateAttributeValue(String attribute, String value) {
      // Only the value is escaped, through XMLUtil.toXML; the attribute name is used as given. The
      // leading space lets calls follow the tag name directly: ("time", "x") gives ` time="x"`.
      return " " + attribute + "=\"" + XMLUtil.toXML(value, false) + "\"";
   }

   public void writeXML(Writer out, WriteContext context) throws IOException {
      out.write(NL_XML_DECLARATION);
      // The MelriRixReport root is used only when both flags are set. The closing tag below uses
      // the same flag, so the pair always matches.
      boolean isMelriRixManagement = (context.getMelriRixDevelopmentReport() && context.getManagerReport());
      String reportString = isMelriRixManagement ? NL_MELRIRIX_REPORT1 : NL_REPORT1;
      out.write(reportString);
      // The attributes are always written in the order time, app, project, before the opening tag
      // is closed.
      if (time != null) {
         out.write(generateAttributeValue(NL_TIME, time));
      }
      if (app != null) {
         out.write(generateAttributeValue(NL_APP, app));
      }
      if (project != null) {
         out.write(generateAttributeValue(NL_PROJECT, project));
      }
      out.write(">\n");

      // The manager flag alone picks the body. The MelriRix development flag only affects the root
      // tag name.
      if (context.getManagerReport()) {
         writeManagerXML(out, context);
      } else {
         writeProjectsXML(out, context);
      }

      reportString = isMelriRixManagement ? NL_MELRIRIX_REPORT2 : NL_REPORT2;
      out.write(reportString);
   }

   private void writeManagerXML(Writer out, WriteContext context) throws IOException {
      out.write(NL_BEGIN_SUMMARY_NEWLINE);
      writeGroupsXML(out, context);
      out.write(NL_END_SUMMARY_NEWLINE);

      out.write(NL_BEGIN_ASSETS_NEWLINE);

      // The asset URIs are sorted with Asset.assetSorter, and each Asset is then looked up by its
      // key, so the output order does not depend on HashMap order.
      SortableVector sv = new SortableVector(assets.keySet());
      sv.sort(Asset.assetSorter);
      for (Iterator it = sv.iterator(); it.hasNext();) {
         Asset asset = (Asset) assets.get(it.next());
         asset.writeXML(out, context);
      }

      out.write(NL_END_ASSETS_NEWLINE);
   }

   private void writeProjectsXML(Writer out, WriteContext context) throws IOException {
      out.write(NL_BEGIN_SUMMARY);
      // The totals cover the projects in both maps, so the header counts include projects that ran
      // nothing.
      int ran = 0, failure = 0;

      Vector v = new Vector();
      v.addAll(failingProjects.values());
      v.addAll(succeedingProjects.values());

      for (Iterator it = v.iterator(); it.hasNext();) {
         Project project = (Project) it.next();
         ran += project.getRan();
         failure += project.getFailure();
      }

      // Success is derived, not stored: ran 10 and failure 3 give testsSucceeded 7, and the
      // percentage comes from ReportUtil.percentagePassed(3, 10).
      int success = ran - failure;
      double percentagePassed = ReportUtil.percentagePassed(failure, ran);
      out.write(generateAttributeValue(NL_TESTS_RUN, Integer.toString(ran)));
      out.write(generateAttributeValue(NL_TESTS_SUCCEEDED, Integer.toString(success)));
      out.write(generateAttributeValue(NL_TESTS_FAILED, Integer.toString(failure)));
      out.write(generateAttributeValue(NL_PERCENTAGE_PASSED, ReportUtil.formatPercentage(percentagePassed)));
      out.write(">\n");

      Project project;
      // An empty map writes no Failing or Succeeding element at all, but the Summary element is
      // still closed below.
      if (failingProjects.size() > 0) {
         out.write(NL_BEGIN_FAILING_NEWLINE);

         for (Iterator it = failingProjects.values().iterator(); it.hasNext();) {
            project = (Project) it.next();
            project.writeSummaryXML(out, context);
         }

         out.write(NL_END_FAILIND_NEWLINE);
      }

      if (succeedingProjects.size() > 0) {
         out.write(NL_BEGIN_SUCCEEDING_NEWLINE);

         for (Iterator it = succeedingProjects.values().iterator(); it.hasNext();) {
            project = (Project) it.next();
            project.writeSummaryXML(out, context);
         }

         out.write(NL_END_SUCCEEDING_NEWLINE);
      }
      out.write(NL_END_SUMMARY);

      // For violation details
      for (Iterator it = failingProjects.values().iterator(); it.hasNext();) {
         // The detail output follows the closing Summary tag, with failing projects first and
         // succeeding ones second, each in name order.
         project = (Project) it.next();
         project.writeDetailsXML(out, context);
      }

      for (Iterator it = succeedingProjects.values().iterator(); it.hasNext();) {
         project = (Project) it.next();
         project.writeDetailsXML(out, context);
      }
   }

   /**
    * Writes every category, with charts enabled while doing so.
    */
   private void writeGroupsXML(Writer out, WriteContext context) throws IOException {
      // The names come from Categorizer.getCategoryNames over the collected keys. A name with no
      // collected Category gets a new empty one, so it is still written. Charts are forced on for
      // the loop, and the caller's setting is put back after it.
      String[] categoryNames = Categorizer.getCategoryNames(categories.keySet());
      boolean original = context.getCreateCharts();
      context.setCreateCharts(true);
      if (categoryNames != null) {
         String categoryName;
         Category category;
         for (int i = 0; i < categoryNames.length; i++) {
            categoryName = categoryNames[i];
            category = (Category) categories.get(categoryName);
            if (category == null) {
               category = new Category(categoryName);
            }
            category.writeXML(out, context);
         }
      }
      context.setCreateCharts(original);
   }

   public void setApp(String app) {
      this.app = app;
   }

   public String getApp() {
      return this.app;
   }

   public void setProject(String project) {
      this.project = project;
   }

   public void setTime(String time) {
      this.time = time;
   }

   public String getProject() {
      return this.project;
   }
   
   /**
    * Get the category group with the given names, if it exists
    * @param categoryName The name of the category to find.
    * @param groupName The name of the group to find.
    * @return The Group if it exists, null otherwise.
    */
   public Group getSummaryValue(String categoryName, String groupName) {
      Category category = (Category) categories.get(categoryName);
      
      if (category == null) {
         return null;
      }
      
      // The search is linear over the category's groups, uses StringUtil.equals, and returns the
      // first group whose name matches.
      Collection groups = category.getGroups();
      for (Iterator itr = groups.iterator(); itr.hasNext(); ) {
         Group group = (Group) itr.next();
         String name = group.getName();
         
         if (StringUtil.equals(groupName, name)) {
            return group;
         }
      }
      
      return null;
   }
}
