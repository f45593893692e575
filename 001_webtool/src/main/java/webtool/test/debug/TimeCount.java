/*
 * Sums elapsed milliseconds and counts samples, either from explicit values via addTime() or from
 * a beginTime()/endTime() pair measured against the clock. getOutput() formats the total, the
 * count and the rounded average as text.
 */
package webtool.test.debug;

/**
 * Accumulates a total time and a count of measurements.
 * 
 */
public class TimeCount
{
    private final static String NL_TOTALTIME = "totalTime = "; //$NON-NLS-1$

    private final static String NL_COUNT = ", count = "; //$NON-NLS-1$

    private final static String NL_AVG_TIME = "avg time = "; //$NON-NLS-1$

    private long beginTime = 0;

    private long endTime = 0;

    private long totalTime = 0;

    private int count = 0;

    public void beginTime()
    {
        this.beginTime = System.currentTimeMillis();
    }

    public void endTime()
    {
        endTime = System.currentTimeMillis();
        totalTime += (endTime - beginTime);
        count++;
    }

    public void addTime(long time)
    {
        totalTime += time;
        count++;
    }

    public long getAverage()
    {
        // With count zero and total zero this gives NaN, which Math.round turns into 0. For
        // example, a total of 10 over 4 samples gives 2.5, which rounds to 3.
        double average = (double) totalTime / count;
        return Math.round(average);
    }

    public long getTotalTime()
    {
        return totalTime;
    }

    public String getOutput()
    {
        StringBuffer sb = new StringBuffer();
        sb.append(NL_TOTALTIME + totalTime + NL_COUNT + count + "\n"); //$NON-NLS-1$
        long totalTimeAverage = getAverage();
        sb.append(NL_AVG_TIME + totalTimeAverage + "\n"); //$NON-NLS-1$
        return sb.toString();
    }
}
