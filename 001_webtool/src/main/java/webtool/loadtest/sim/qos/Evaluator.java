/*
 * Counts how many sampled values meet a threshold in the direction named by the range string, then
 * reports that count as a whole percentage of a total the caller supplies. The constructor picks
 * the comparison once, sample is called for each value, and evaluate is called at the end.
 */
package webtool.loadtest.sim.qos;

public class Evaluator implements OperatorConstants{
    private int count; 
    private int threshold;
    private EvaluatorHelper helper = null;
    private interface EvaluatorHelper{
        public boolean compare(int value);
    }
    public Evaluator(String range, int threshold) {
        
        count = 0;
        this.threshold = threshold;
        init(range);
    }
    public void sample(int value){
        // If the range matched neither constant, helper stays null and no value is ever counted.
        if(helper!= null && helper.compare(value))
            count++;
    }
    public int evaluate(int sampleCount){
        int rtn;
        // Truncates: 2 matches out of 3 samples give 66, not 67; a zero or negative total gives 0.
        rtn = sampleCount > 0 ? (int)(count*100.0/sampleCount) : 0; 
        return rtn;
    }
    private void init(String range){
        if(SLOWER.equals(range))
            helper = new EvaluatorHelper(){
            public boolean compare(int value){
                if(value >= threshold)
                    return true;
                else
                    return false;
            }};
        else if(FASTER.equals(range))
            helper = new EvaluatorHelper(){
            public boolean compare(int value){
                    if(value <= threshold)
                        return true;
                    else
                        return false;
                }};
    }
}
