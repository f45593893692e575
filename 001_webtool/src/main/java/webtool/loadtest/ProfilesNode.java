package webtool.loadtest;

/**
 * Settings group that holds the profiles (virtual user profiles of a project, or the profiles of
 * a test suite's load test configuration).
 */
public class ProfilesNode extends SettingsNode
{
  public ProfilesNode(Class type, String description, String meta)
  {
    super(type, description, meta);
  }
}
