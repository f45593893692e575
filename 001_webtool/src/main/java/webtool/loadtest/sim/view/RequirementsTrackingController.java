/*
 * Moves requirement entries between a RequirementsTrackingConfig and the rows edited in
 * RequirementsTrackingView. getRequirements flattens the config's six lists into ReqItem rows
 * tagged with the view's type constants, always in the same order: asset, bug, fr, pr, req, task.
 * applyRequirements clears the config and re-adds each row according to its type. The view keeps
 * the row list between these two calls and hands it back from its apply.
 */
package webtool.loadtest.sim.view;

import com.ellelia.grs.RequirementProperty;
import com.ellelia.simulator.RequirementsTrackingConfig;
import com.ellelia.simulator.view.ApplyableView;

import java.util.List;
import java.util.Vector;

import webtool.loadtest.sim.view.RequirementsTrackingView.ReqItem;

public class RequirementsTrackingController
{
  private RequirementsTrackingConfig config;

  public RequirementsTrackingController(RequirementsTrackingConfig config)
  {
    this.config = config;
  }

  public ApplyableView createView()
  {
    return new RequirementsTrackingView(this);
  }

  public List<ReqItem> getRequirements()
  {
    List<ReqItem> requirements = new Vector<ReqItem>();
    requirements.addAll(getRequirements(RequirementsTrackingView.NL_ASSET, config.getAssets()));
    requirements.addAll(getRequirements(RequirementsTrackingView.NL_BUGZILLA, config.getBugs()));
    requirements.addAll(getRequirements(RequirementsTrackingView.NL_FR, config.getFrs()));
    requirements.addAll(getRequirements(RequirementsTrackingView.NL_PR, config.getPrs()));
    requirements.addAll(getRequirements(RequirementsTrackingView.NL_REQ, config.getReqs()));
    requirements.addAll(getRequirements(RequirementsTrackingView.NL_TASK, config.getTasks()));

    return requirements;
  }

  /**
   * Each property becomes one ReqItem carrying the given type, the property's id and its URL; an
   * empty property list yields an empty list.
   */
  private List<ReqItem> getRequirements(String type, List<RequirementProperty> properties)
  {
    List<ReqItem> requirements = new Vector<ReqItem>();
    for (RequirementProperty property : properties) {
      ReqItem requirement = new ReqItem();
      requirement.setType(type);
      requirement.setId(property.getId());
      requirement.setUrl(property.getURL());
      requirements.add(requirement);
    }
    return requirements;
  }

  public void applyRequirements(List<ReqItem> items)
  {
    // Clearing first makes apply a full replacement rather than an append; a row whose type
    // matches none of the six constants is dropped without notice.
    config.clearAll();
    for (ReqItem item : items) {
      String type = item.getType();
      if (type.equals(RequirementsTrackingView.NL_ASSET))
        config.addAsset(item.getId(), item.getUrl());
      else if (type.equals(RequirementsTrackingView.NL_BUGZILLA))
        config.addBug(item.getId(), item.getUrl());
      else if (type.equals(RequirementsTrackingView.NL_FR))
        config.addFr(item.getId(), item.getUrl());
      else if (type.equals(RequirementsTrackingView.NL_PR))
        config.addPr(item.getId(), item.getUrl());
      else if (type.equals(RequirementsTrackingView.NL_REQ))
        config.addReq(item.getId(), item.getUrl());
      else if (type.equals(RequirementsTrackingView.NL_TASK))
        config.addTask(item.getId(), item.getUrl());
    }
  }
}
