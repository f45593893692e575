package webtool.loadtest;

import com.ellelia.starter.StarterLocator;

import webtool.starter.view.WebtoolStarterLocatorView;

/**
 * The view of the machines node of a load test tree: the machines found by the locator, which run
 * the load test's virtual users.
 */
public class MachinesView extends WebtoolStarterLocatorView
{
  public MachinesView(StarterLocator locator)
  {
    super(locator);
  }
}
