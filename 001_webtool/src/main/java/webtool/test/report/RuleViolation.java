/*
 * A violation that also carries a rule and an optional severity, and writes them as extra children
 * after the fields of the base Violation.
 */
package webtool.test.report;

import com.ellelia.file.WriteContext;

import java.io.IOException;
import java.io.Writer;

import webtool.errview.ReportUtil;

////////////////////////////////////////////////////////////////////////////////
public class RuleViolation extends Violation {
   private String rule;
   private String severity;
   
   public RuleViolation(TestParams tp, String rule, String line, String message, 
         String page, int orderIndex, String severity, String errorsIndex, 
         boolean errorsNodeStatus) {
      super(tp, orderIndex, page, line, message, null, errorsIndex, errorsNodeStatus);
      this.rule = rule;
      this.severity = severity;
   }

   /**
    * @see webtool.test.report.Violation#writeXML(java.io.Writer, com.ellelia.file.WriteContext)
    */
   @Override
   public void writeXML(Writer out, WriteContext context) throws IOException {    
      // super.writeXML writes its output between this opening tag and the Rule element, so the
      // base fields come first inside each Violation.
      out.write("    <Violation>\n");
      super.writeXML(out, context);
      // The Rule element is always written, even when rule is null. The Severity element below is
      // left out when severity is null.
      out.write("      <Rule>" + ReportUtil.createXML(rule, true, true, context) + "</Rule>\n");
      if (severity != null) {
         out.write("      <Severity>" + ReportUtil.createXML(severity, false, true, context) + "</Severity>\n");
      }
      out.write("    </Violation>\n");
   } 
}
