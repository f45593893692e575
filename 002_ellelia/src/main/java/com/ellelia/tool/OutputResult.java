package com.ellelia.tool;

/**
 * This class is used to hold a dependency on a Tool and depth info when
 * traversing the tree.
 */
class OutputResult
{
  Tool tool;
  OutputProvider op;
  int depth;
  boolean isErrorOutput;

  OutputResult( Tool tool, int depth, boolean isErrorOutput )
  {
    this.tool = tool;
    this.depth = depth;
    this.isErrorOutput = isErrorOutput;
  }

  OutputResult( OutputProvider op, int depth)
  {
    this.op = op;
    this.depth = depth;
    this.isErrorOutput = false;
  }

  /**
   * If r's provider, or else its parent branch, supplies a strategy, that strategy decides.
   * Otherwise a null r always loses, the deeper result wins, and on equal depth an error output
   * wins: depth 3 beats 2, and depth 2 with an error beats depth 2 without.
   */
  boolean trumps( OutputResult r )
  {
  	if (r != null && r.op != null)
  	{
  		if (r.op instanceof OutputResultTrumpsStrategy)
  		{
				return !((OutputResultTrumpsStrategy)r.op).trumps( op);
  		}
  		else if (r.op.getParentBranch() instanceof OutputResultTrumpsStrategy)
  		{
  			return !((OutputResultTrumpsStrategy)r.op.getParentBranch()).trumps( op);
  		}
  	}
  	
    return r == null ||
        depth > r.depth ||
        depth == r.depth && isErrorOutput;
  }
}
