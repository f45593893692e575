package webtool.test.performance;

import com.ellelia.util.GraphPoint;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.SortableVector;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

/**
 * A delay that depends on the load: a graph gives the delay (y, in milliseconds) for each rate
 * of hits per second (x); between its points the delay is interpolated, and beyond its ends the
 * nearest end holds. The points are kept in ascending x.
 */
public class LoadDependentResponseDelay extends ResponseDelay
{
   private static final int VERSION = 1;

   private SortableVector<GraphPoint> _points = new SortableVector<GraphPoint>();

   public LoadDependentResponseDelay()
   {
   }

   public SortableVector<GraphPoint> getResponseGraphPoints()
   {
      return _points;
   }

   /**
    * Sets the graph; the points are copied, so later changes to the given vector stay out.
    */
   public void setResponseGraphPoints(SortableVector<GraphPoint> points)
   {
      SortableVector<GraphPoint> copy = new SortableVector<GraphPoint>();
      if (points != null) {
         for (GraphPoint p : points) {
            int i = 0;
            while (i < copy.size() && copy.elementAt(i).x <= p.x) {
               i++;
            }
            copy.insertElementAt(new GraphPoint(p.x, p.y), i);
         }
      }
      _points = copy;
   }

   public long getNextDelayMs(float hpsRate)
   {
      return FixedResponseDelay.randomize(_randMode, getDelayMs(hpsRate));
   }

   /**
    * @return the delay the graph gives for the rate, before randomization; 0 with no graph
    */
   public long getDelayMs(float hpsRate)
   {
      int n = _points.size();
      if (n == 0) {
         return 0;
      }
      GraphPoint first = _points.elementAt(0);
      if (hpsRate <= first.x) {
         return Math.round(first.y);
      }
      for (int i = 1; i < n; i++) {
         GraphPoint p = _points.elementAt(i);
         if (hpsRate <= p.x) {
            GraphPoint q = _points.elementAt(i - 1);
            double dx = p.x - q.x;
            double y = (dx == 0) ? p.y : q.y + (p.y - q.y) * (hpsRate - q.x) / dx;
            return Math.round(y);
         }
      }
      return Math.round(_points.elementAt(n - 1).y);
   }

   public void readExternal(SerializationInput in)
   throws IOException, ClassNotFoundException
   {
      byte version = in.readByteVersion();
      if (version != VERSION) {
         throw new UnsupportedVersion(version);
      }
      super.readExternal(in);
      SortableVector<GraphPoint> points = new SortableVector<GraphPoint>();
      int size = in.readInt("pointsSize");
      for (int i = 0; i < size; i++) {
         double x = in.readDouble("x");
         double y = in.readDouble("y");
         points.add(new GraphPoint(x, y));
      }
      setResponseGraphPoints(points);
   }

   public void writeExternal(SerializationOutput out)
   throws IOException
   {
      out.writeByteVersion(VERSION);
      super.writeExternal(out);
      out.writeInt(_points.size(), "pointsSize");
      for (GraphPoint p : _points) {
         out.writeDouble(p.x, "x");
         out.writeDouble(p.y, "y");
      }
   }
}
