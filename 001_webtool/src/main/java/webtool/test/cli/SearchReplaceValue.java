package webtool.test.cli;

/**
 * One search and replace pair of the command line's -router option: every occurrence of the
 * search text in the suite's endpoints is replaced, or only whole matches with -matchWhole.
 */
public class SearchReplaceValue
{
  private String search;
  private String replace;
  private boolean matchWhole = false;

  public String getSearch()
  {
    return search;
  }

  public void setSearch( String search )
  {
    this.search = search;
  }

  public String getReplace()
  {
    return replace;
  }

  public void setReplace( String replace )
  {
    this.replace = replace;
  }

  public boolean getMatchWhole()
  {
    return matchWhole;
  }

  public void setMatchWhole( boolean matchWhole )
  {
    this.matchWhole = matchWhole;
  }
}
