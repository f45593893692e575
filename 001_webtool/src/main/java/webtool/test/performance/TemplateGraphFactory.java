/*
 * Builds sample response-time curves as point lists running from x=0 to maxX, either straight
 * lines or exponential curves rising from minY to maxY. getDefault caches one exponential curve (x
 * up to 10, y from 300 to 3000, 10 steps) in a static field and returns that same list every time;
 * getDefaultKeySet copies it into graph keys. getExponential scales large x ranges down to 100
 * before computing, then scales x back up.
 */
package webtool.test.performance;

import com.ellelia.simulator.graph.Key;
import com.ellelia.simulator.graph.KeySet;
import com.ellelia.util.GraphPoint;
import com.ellelia.util.SortableVector;

public class TemplateGraphFactory
{

   public enum GraphType {
      LINEAR, EXPONENTIAL
   };
   
   
   public static int getDefaultMaxX()
   {
      return 10;
   }

   public static int getDefaultMinY()
   {
      return 300;
   }

   public static int getDefaultMaxY()
   {
      return 3000;
   }

   public static int getDefaultNPoints()
   {
      return 10;
   }
   
   /**
    * Filled lazily by getDefault and never reset, so a caller that changes these points changes
    * the default for everyone.
    */
   private static SortableVector<GraphPoint> defaultPoints;
   
   public static SortableVector<GraphPoint> getDefault() {
      
      if (defaultPoints==null) {            
         defaultPoints = getExponential(getDefaultMaxX(),getDefaultMinY(),getDefaultMaxY(),getDefaultNPoints());
      }
      return defaultPoints;
      
   }

   public static KeySet getDefaultKeySet() {
      
      SortableVector<GraphPoint> defaultPoints = getDefault();
      
      KeySet defaultKeySet = new KeySet();
      for (GraphPoint gp : defaultPoints) {
         defaultKeySet.addKey(new Key(gp.x, gp.y));
      }
      return defaultKeySet;
      
   }
   
   /**
    * Produces nPoints+1 points evenly spaced in x. For example, maxX 10, minY 300, maxY 3000 and
    * nPoints 10 give slope 270 and points (0,300), (1,570) ... (10,3000).
    */
   public static SortableVector<GraphPoint> getLinear(double maxX, double minY, double maxY, int nPoints) {
      
      SortableVector<GraphPoint> data = new SortableVector();
      
      double a = (maxY-minY)/maxX;
      double xStep = maxX/nPoints;
      double x;
      double y;
      
      for (int i=0 ; i<=nPoints; i++) {
         x = (i>0) ? xStep*i : 0; 
         y = a * x + minY;
         data.add(new GraphPoint(x, y));
      }

      return data;
      
   }
   
   public static SortableVector<GraphPoint> getExponential(double maxX, double minY, double maxY, int nPoints) {

      int MAX_X_LIMIT = 100;
      
      //Normalize for range up to max domain of 100 to calculated y-coord's
      SortableVector<GraphPoint> points = new SortableVector(); 
    
      // For example, with maxX 500 the normalizer is 5: the curve is computed over 0..100 and each
      // x is then multiplied by 5, keeping the y shape.
      if (maxX > MAX_X_LIMIT) {
         double normalizer = maxX/MAX_X_LIMIT;
         double normalizedMaxX = maxX/normalizer;
         
         points = getNormalizedExponential(normalizedMaxX,minY,maxY,nPoints);
         
         for (GraphPoint gp : points) {
            gp.x = gp.x * normalizer;
         }
         return points;
      }
      
      points = getNormalizedExponential(maxX,minY,maxY,nPoints);
      return points;
      
   }
   
   private static SortableVector<GraphPoint> getNormalizedExponential(double maxX, double minY, double maxY, int nPoints) {
      
      SortableVector<GraphPoint> data = new SortableVector();

      final double MAX_TO_90_PERCENT_ARG_FUNCTION_RATIO = 0.6;

      double exp = getExp(MAX_TO_90_PERCENT_ARG_FUNCTION_RATIO,maxX,minY,maxY);
      // With b = minY - a, f(0) = a + b = minY, while f(maxX) = maxY - a, just short of maxY.
      double a = (maxY-minY)/Math.pow(exp,maxX); //applies to both axis
      
      double b = minY - a;   
      
      double xStep = maxX/nPoints;
      double curX;
      double curY;
            
      for (int i=0; i<=nPoints; i++) {
         curX = xStep * i;
         // This is why the last point is pinned to exactly maxY.
         curY = (i < nPoints) ? ( a * Math.pow(exp,curX) + b) : maxY;
         data.add(new GraphPoint(curX, curY));
      }

      return data;
      
   }
   
   private static double getExp(double pct, double maxX, double minY, double maxY) {
      
      // finds the base of f(x) = a * base^x + b for which f at 90% of maxX
      // reaches pct of the range between minY and maxY
      
      double exp = Math.E;
      double a = (maxY - minY) / Math.pow(exp,maxX);
      double b = (minY - a);
      
      //a=(maxY-minY)/base^maxX
      //b=minY-a
      final double NINETY_PERCENT_ARG_VALUE = .9;
      // slope holds the curve value f(0.9*maxX), not a gradient. With base e and maxX 10, (slope -
      // minY)/(maxY - minY) is about e^-1, near 0.37, which is below the 0.6 target, so the loop
      // runs.
      double slope = a * Math.pow(exp,maxX*NINETY_PERCENT_ARG_VALUE)+b;
      
      int iter = 0;
      int MAX_ITERS = 50;
      double MIN_EXP_VALUE = 1.01;
      double ITER_STEP = 1.1; // divisor
      
      //iterate descending exponent value until pct of the range is reached.
      while (((slope - minY)/(maxY - minY) < pct ) && (iter < MAX_ITERS)) {   
         // Each pass moves the base 1/1.1 of its distance closer to 1, which flattens the curve
         // and raises the fraction reached at 90% of x. If the base falls to 1.01 or lower, the
         // loop stops and that lower base is returned.
         exp = 1 + ((exp-1)/ITER_STEP);

         if (exp>MIN_EXP_VALUE) {
            a = (maxY-minY)/Math.pow(exp,maxX);
            b = minY-a;
         } else break;
         
         slope = a * Math.pow(exp,maxX*NINETY_PERCENT_ARG_VALUE)+b;
         iter++;
      }
      
      return exp;
      
   }
     
}
