package webtool.traffic;

import com.ellelia.net.traffic.IInvocation;

import java.util.List;

/**
 * An interface to implement that returns information for the traffic generator to use to build the traffic file.
 */
public interface TrafficGenerator {

   /**
    * When this is returned to the traffic generator new records will be generated with the items returned in this list.
    *
    * @return  list of new invocations to add to the traffic file
    */
   List<IInvocation> getInvocations();
   
}
