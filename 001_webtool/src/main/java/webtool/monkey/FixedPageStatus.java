/*
 * Accumulates per-page statistics for replays of a fixed path, including hit counts, successes,
 * no-response hits, and byte, time, network, response and processing totals, both for the page
 * alone and with its resolved parts. log and logNoResponse update the counters, and the getters
 * derive averages from them. writeExternal and readExternal store the counters in the same field
 * order and read older formats by version.
 */
package webtool.monkey;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;

import java.io.IOException;

import webtool.app.WebtoolConstants;

/**
 * Data class for the saved results of a single run of a fixed monkey
 * session.
 */
public class FixedPageStatus extends PageStatus {
    private static final String
        STR_UNSUPPORTED_VERSION = WebtoolConstants.get("unsupported.version");

    //external serialization version
    private final static int version = 5;
    
    /**
     * Fields ending in All include resolved parts and are returned when resolve is true; ct counts
     * every hit, ok counts hits with a code below 400, and notok counts hits that got no response.
     */
    long size=0, sizeAll=0, time=0, timeAll=0, 
        ct,
        net=0, resp=0, respAll=0, proc=0, 
        ok;
    long notok;
 
    public FixedPageStatus(){
        ok=ct=0;
    }

    public void logNoResponse(){
        // A hit without a response is counted in ct but excluded from network and response
        // averages, which divide by ct - notok.
        notok++; ct++;
    }
    
    public void log(long bytes, int code, long netTime, long respTime, long procTime, long t,
            long bytesAll, long tAll, long respTimeAll){

        // New totals are worked out first and committed only after the overflow checks, so an
        // ArithmeticException leaves every total unchanged; only the compound size and time sums
        // are checked.
        long s1 = size+bytes, t1 = time+t;
        long s2 = sizeAll+bytesAll, t2 = timeAll+tAll;
        long n = net+netTime;
        long r1 = resp+respTime;
        long r2 = respAll+respTimeAll;
        long p = proc+procTime;
        if (s2 < 0)
            throw new ArithmeticException (WebtoolConstants.get("numerical.overflow.size.compound", Long.toString(sizeAll), Long.toString(bytesAll)));
        if (t2 < 0)
            throw new ArithmeticException (WebtoolConstants.get("numerical.overflow.time.compound", Long.toString(timeAll), Long.toString(tAll)));

         updateRange(bytes, t, bytesAll, tAll, netTime, respTime,
            procTime, respTimeAll);
    
        size=s1; sizeAll=s2; time=t1; timeAll=t2;
        net=n; resp=r1; respAll=r2; proc=p;
        
        ct++;
        // Codes below 400 count as successes; for example 302 does and 404 does not.
        if (code < 400) ok++; //success

    }

    public long getTotalNetworkTime(){ return net; }
    /**
     * Divides by hits that got a response: with ct 5, notok 1 and net 800, the average is 800 / 4
     * = 200.
     */
    public long getAverageNetworkTime(){ return (ct==0||ct-notok==0)?0:net/(ct-notok); }

    public long getTotalResponseTime(boolean resolve){ return resolve?respAll:resp; }
    public long getAverageResponseTime(boolean resolve){
        if (ct==0||ct-notok==0) return 0;
        return (resolve?respAll/(ct-notok):resp/(ct-notok));
    }

    public long getTotalProcessTime(){ return proc; }
    public long getAverageProcessTime(){
        // Processing time, size and time are averaged over successful hits only, and 0 is returned
        // when there are none.
        if (ok == 0) return 0;
        return proc/ok;
    }

    public long getTotalTime(boolean resolve){ return resolve?timeAll:time; }
    public long getAverageTime(boolean resolve){
        if (ok == 0) return 0;
        return resolve?timeAll/ok:time/ok;
    }

    public long getTotalSize(boolean resolve){ return resolve?sizeAll:size; }
    public long getAverageSize(boolean resolve){
       if (ok == 0) return 0;
        return resolve?sizeAll/ok:size/ok;
    }

    public boolean hasChildren(){
        // True when the resolved size is larger than the page alone, meaning that resolved parts
        // added bytes.
        if (sizeAll>size) return true;
        else return false;
    }

    public void writeExternal(SerializationOutput out, boolean forCache)
        throws IOException
    {
        if (!forCache) out.writeByteVersion(version); 
        super.writeExternal(out, forCache);
        
        // The order of these writes must match the reads in readExternal.
        out.writeLong(notok, "notok");
        out.writeLong(respAll, "respAll");
        out.writeLong(net, "net");
        out.writeLong(resp, "resp");
        out.writeLong(proc, "proc");
        out.writeLong(ok, "ok");
        out.writeLong(size, "size");
        out.writeLong(sizeAll, "sizeAll");
        out.writeLong(time, "time");
        out.writeLong(timeAll, "timeAll");
        out.writeLong(ct, "ct");
    }

    public void readExternal(SerializationInput in, boolean forCache)
        throws IOException, ClassNotFoundException
    {
        int version;
        if (forCache) version = FixedPageStatus.version;
        else version = in.readByteVersion();
        super.readExternal(in, forCache);
        // Cases fall through on purpose: version 5 reads notok, then every field that version 4
        // adds, and so on down to version 2; version 1 stores none of these fields.
        switch (version) {
            case 1:
                break;
            case 5:
                notok = in.readLong("notok");
            case 4:
                respAll = in.readLong("respAll");
            case 3:
                net = in.readLong("net");
            case 2:
                resp = in.readLong("resp");
                proc = in.readLong("proc");
                ok = in.readLong("ok");
                break;
            default: throw new IOException(STR_UNSUPPORTED_VERSION);
        }

        size = in.readLong("size");
        sizeAll = in.readLong("sizeAll");
        time = in.readLong("time");
        timeAll = in.readLong("timeAll");
        ct = in.readLong("ct");

        // Version 1 kept no success count, so every hit is taken as a success.
        if (version < 2){
            ok = ct;
        }
    }

	public long getHits () {
		return ct;
	}
	
	public long getSuccessfulHits () {
		return ok;
	}
	
	public long getNoResponseHits () {
		return notok;
	}
}
