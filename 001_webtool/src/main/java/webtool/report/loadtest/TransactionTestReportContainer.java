/*
 * Pairs an inherited container of test reports with a separate transaction report and keeps the
 * two in step: most setters and mutators update both, while the failure count, run count,
 * execution time, result and size and timing statistics are read only from the transaction report.
 * Output listing, sizing, trimming, attributes and XML output combine both parts, with the
 * transaction part placed first. Serialization writes a version number, then the superclass data,
 * then the transaction report, and reading consumes them in that same order.
 * calculateTransactionStatistics fills a given transaction report with summary values from child
 * reports: it sums their averages and gathers the errors of the children that failed into one
 * error view.
 */
package webtool.report.loadtest;

import com.ellelia.simulator.api.output.InputDescriptor;
import com.ellelia.simulator.api.output.OutputDescriptor;
import com.ellelia.simulator.api.output.OutputTrimSettings;
import com.ellelia.simulator.api.output.SimRunnableOutput;
import com.ellelia.simulator.api.output.SingleOutput;
import com.ellelia.simulator.api.output.data.LongStats;
import com.ellelia.simulator.api.output.transaction.TransactionOutputProvider;
import com.ellelia.simulator.api.path.Path;
import com.ellelia.tool.ToolUsable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;

import webtool.errview.ErrorContext;
import webtool.errview.ErrorSummary;
import webtool.errview.ErrorView;
import webtool.errview.MiscError;
import webtool.packet.TextUsable;

/**
 * <p>
 * Base class for reports that need to perform and aggregate statistics for output on individual 
 * transaction data.
 * </p>
 * 
 *
 * @param <T> The transaction test report type
 */
public abstract class TransactionTestReportContainer<T extends TestReport> extends TestReportContainer<T>
        implements
            TransactionOutputProvider {

    /**
     * Written first by writeExternal; readExternal rejects any version outside 1..VERSION.
     */
    private static final int VERSION = 1;

    /**
     * The no-argument and enumeration constructors leave this null, and getTransactionOutput then
     * creates it on first use.
     */
    private SOAPRPCToolTestReport _transactionReport;

    
	/**
	 * Constructor.
	 */
	public TransactionTestReportContainer() {
	    super();	
	}

	/**
	 * Constructor.
	 */
	public TransactionTestReportContainer(String parentName, int index, String name,
			ToolUsable result, Path path) {
	    super(parentName, index, name, result, path);
	    // The transaction report gets the same parent name, index, name, result and path as the
	    // container.
	    _transactionReport = new SOAPRPCToolTestReport(parentName, index, name, result, path);
	}
	
	/**
	 * Constructor.
	 */
	public TransactionTestReportContainer(Enumeration<T> reportEnum) {
		super(reportEnum);
		// The abstract hook runs inside the constructor, so subclass fields set by their own
		// initializers or constructors are not yet assigned when it executes.
		iterationComplete();		
	}
	
	protected TransactionTestReportContainer(TransactionTestReportContainer<T> report) {
	    super(report);
	    // Goes through getTransactionOutput, so a source whose field is still null supplies a
	    // freshly created report to copy from.
	    _transactionReport = new SOAPRPCToolTestReport(report.getTransactionOutput());
	}
	
	public abstract void iterationComplete();
	
	/**
	 * Create a new output object by merging this and other into a new output object. 
	 */
	public SimRunnableOutput mergeIntoNew(SimRunnableOutput other) {
		@SuppressWarnings("unchecked")
        TransactionTestReportContainer<T> merged = (TransactionTestReportContainer<T>)clone();
		// The merge is applied to the clone, not to this object, and the clone is returned.
		merged.merge(other);
		return merged;
	}
	
	/**
	 * Set the relative start time to newRelStartTimeNano.
	 * 
	 * @param newRelStartTimeNano the new time
	 */
	public void setRelativeStartTime(long newRelStartTimeNano) {
		super.setRelativeStartTime(newRelStartTimeNano);
		// Keeps the start time of the transaction report equal to the container's.
		getTransactionOutput().setRelativeStartTime(newRelStartTimeNano);
	}
	
	/*
	 * For details please see {@link SimRunnableOutput#trim(OutputTrimSettings)}.
	 */
	public int trim(OutputTrimSettings trimParams) {
		int result = super.trim(trimParams);
		// The result is the sum of both trim counts, e.g. 3 from the container plus 2 from the
		// transaction report returns 5.
		result += getTransactionOutput().trim(trimParams);
		return result;
	}
	
	/*
	 * For details please see {@link SimRunnableOutput#getOutputDescriptor()}.
	 */
	@Override
    public OutputDescriptor getOutputDescriptor() {
		OutputDescriptor od = super.getOutputDescriptor();
		OutputDescriptor tod = getTransactionOutput().getOutputDescriptor();
		// Only the detailed output size is combined, e.g. 100 + 40 = 140. Every other descriptor
		// field comes from the superclass descriptor.
		od.setDetailedOutputSize(od.getDetailedOutputSize()
				+ tod.getDetailedOutputSize());
		return od;
	}
	
	@Override
    public SingleOutput[] getSingleOutputs() {
	    
        SingleOutput[] containerOutputs = super.getSingleOutputs();
        
        SingleOutput[] transactionOutputs = getTransactionOutput().getSingleOutputs();
        // Must run before the arrays are copied, because it changes the completion time on the
        // first transaction output object itself.
        setTransactionOutputCompletionTime(transactionOutputs, containerOutputs);
        
        // With 2 transaction outputs and 3 container outputs the result has length 5. The
        // transaction outputs take indices 0-1 and the container outputs take 2-4.
        final SingleOutput[] combinedOutputs = new SingleOutput[ containerOutputs.length + transactionOutputs.length ];
        
        // Copy the transaction outputs first and then the outputs of this container
        System.arraycopy(transactionOutputs, 0, combinedOutputs, 0, transactionOutputs.length);
        System.arraycopy(containerOutputs, 0, combinedOutputs, transactionOutputs.length, containerOutputs.length);
       
        return combinedOutputs;
	}

    /**
     * Raises the completion time of the first transaction output to the largest completion time
     * among itself and all container outputs, and never lowers it. For example, 50 against
     * container values 40, 70 and 60 becomes 70. An empty transaction array leaves everything
     * unchanged.
     */
    private void setTransactionOutputCompletionTime(SingleOutput[] transactionOutputs,
                                                    SingleOutput[] containerOutputs) {
        if (transactionOutputs.length > 0) {
            final SingleOutput to = transactionOutputs[0];
            for (int i = 0; i < containerOutputs.length; i++) {
                final SingleOutput co = containerOutputs[i];
                final int compTime = co.getCompletionTime();
                if (to.getCompletionTime() < compTime) {
                    to.setCompletionTime(compTime);
                }
            }
        }
    }

    /**
	 * Set the VU ID of the output. This is used to differentiate between
	 * multiple VUs that simulate the same instance.
	 * 
	 * @param vuId the VU identifier.
	 */
	public void setVuId(int vuId) {
		super.setVuId(vuId);
		getTransactionOutput().setVuId(vuId);
	}
	
	public void setNumericID(int id) {
		// Assigns the inherited field directly instead of calling a superclass setter.
		numericID = id;
		getTransactionOutput().setNumericID(id);
	}
	
	public void setInputDescriptor(InputDescriptor inputDescriptor) {
		super.setInputDescriptor(inputDescriptor);
		getTransactionOutput().setInputDescriptor(inputDescriptor);
	}
	
	/** 
	 * Merge (the data of) another output object with this one, if
	 * possible.
	 * 
	 * @param other another outputs
	 */
	public synchronized void merge(SimRunnableOutput other) {
	    // The superclass part is always merged, but the transaction reports are merged only when
	    // other is also a TransactionTestReportContainer.
	    super.merge(other);
		if (other instanceof TransactionTestReportContainer<?>) {
		    @SuppressWarnings("unchecked")
            TransactionTestReportContainer<T> container = (TransactionTestReportContainer<T>)other; 
			getTransactionOutput().merge(container.getTransactionOutput());
		}
	}

	/**
	 * Return the number of times the test failed in the output.
	 * @return number of times the test failed in the output
	 */
	public synchronized long getFailureCount() {
		// Reads only the transaction report; the superclass count updated by the setters below is
		// not consulted here.
		return getTransactionOutput().getFailureCount();
	}
	
	public void setFailureCount(long newCount) {
	    super.setFailureCount(newCount);
	    getTransactionOutput().setFailureCount(newCount);
	}
	
	public void incrementFailureCount() {
	    super.incrementFailureCount();
	    getTransactionOutput().incrementFailureCount();
	}

	/**
	 * Get the runs the outputs represents. 
	 * @return the runs the output represents 
	 */
	public synchronized long getRunCount() {
		return getTransactionOutput().getRunCount();
	}
	
	public void setRunCount(long newCount) {
        super.setRunCount(newCount);
        getTransactionOutput().setRunCount(newCount);
    }
	
	/**
	 * Get the statistics about the time needed to carry out the test.
	 * @return statistics about the time needed to carry out the test
	 */
	public LongStats getExecTime() {
		return getTransactionOutput().getExecTime();
	}
	
	public void setExecTime(LongStats execTime) {
        super.setExecTime(execTime);
        getTransactionOutput().setExecTime(execTime);
    }
	
	/**
     * Merge execTime into the statistics about the time needed to
     * carry out the test.
     * @param execTime execution time of one run
     */
    public void mergeExecTime(long execTime) {
        super.mergeExecTime(execTime);
        getTransactionOutput().mergeExecTime(execTime);
    }
    
    /** Test result
     */
    public ToolUsable getResult() {
        return getTransactionOutput().getResult();        
    }
    
    /** Set the test result. 
     */
    public void setResult(ToolUsable usable) {
       // Unlike the other setters, the result is stored only in the transaction report.
       getTransactionOutput().setResult(usable);
    }
    
    public SOAPRPCToolTestReport getTransactionOutput() {
        if (_transactionReport == null) {
            _transactionReport = new SOAPRPCToolTestReport();
        }
        return _transactionReport;
    }

    public void setTransactionOutput(SOAPRPCToolTestReport report) {
        _transactionReport = report;
    }
    
    @Override
    public synchronized void writeExternal(SerializationOutput oo) throws IOException {
        // Order matters: readExternal expects the version, then the superclass data, then the
        // transaction report.
        oo.writeIntVersion(VERSION);
        super.writeExternal(oo);
        getTransactionOutput().writeExternal(oo);
    }

    @Override
    @SuppressWarnings("fallthrough")
    public synchronized void readExternal(SerializationInput oi) throws IOException, ClassNotFoundException {
        int version = oi.readIntVersion();
        if (version < 1 || version > VERSION) {
            throw new UnsupportedVersion(version);
        }
        super.readExternal(oi);
        // Given the range check above, case 1 is the only version that reaches this switch.
        switch (version) {
        case 1: // fall through
            // Replaces any existing transaction report rather than reading into it.
            _transactionReport = new SOAPRPCToolTestReport();
            _transactionReport.readExternal(oi);
        default: 
            break;
        }
    }
    
    // * transaction report statistics routines
    
    public LongStats getRequestSize() {
        return getTransactionOutput().getRequestSize();
    }

    public LongStats getResponseSize() {
        return getTransactionOutput().getResponseSize();
    }

    public LongStats getTotalSize() {
        return getTransactionOutput().getTotalSize();
    }

    public LongStats getPingTime() {
        return getTransactionOutput().getPingTime();
    }
    
    public LongStats getSendTime() {
        return getTransactionOutput().getSendTime();
    }

    public LongStats getReceiveTime() {
        return getTransactionOutput().getReceiveTime();
    }
    
    public LongStats getServerTime() {
        return getTransactionOutput().getServerTime();
    }
    
    public void toXML(PrintStream out, String indent) {
        // The transaction report's XML is written before the container's.
        getTransactionOutput().toXML(out, indent);
        super.toXML(out, indent);
    }
    
	public Map<String, Object> getAttributes() {
        Map<String, Object> attribs = super.getAttributes();
        // putAll lets transaction attributes overwrite superclass attributes that have the same
        // key.
        attribs.putAll(getTransactionOutput().getAttributes());
        return attribs;
    }
	
	public void reportInitialized(T report) {
	    addReport(report);
	}
    
    // * aggregate test report creation 

    /**
     * Calculates report values for the provided by <code>reports</code> group of
     * {@link TestReport}s.
     *  
     * @param transactionReport the report to initialize
     * @param reports the collection of reports to iterate over in order to calculate specific summary values
     */ 
    @SuppressWarnings("unchecked")
    protected void calculateTransactionStatistics(SOAPRPCToolTestReport transactionReport,
                                                  Collection<T> reports) {

        // The value -1 means that no child has supplied a value yet. merge replaces it with 0
        // before the first addition, and setTransactionValue skips statistics still at -1.
        // Execution time starts at 0, so it is always recorded.
        long requestSize = -1;
        long responseSize = -1;
        long totalSize = -1;
        long pingTime = -1;
        long sendTime = -1;
        long receiveTime = -1;
        long serverTime = -1;
        long executionTime = 0;
        boolean failed = false;
        final ErrorView errors = new ErrorView();
        errors.setName(transactionReport.getName());

        for (TestReport _report : reports) {
            
            TestReport report = _report;
            
            final long runCount = report.getRunCount();
            if (runCount > 1) {
                // Only logs; the child is still included in the sums.
                Logger.getLogger().error("Initializing summary values after child reports have already been merged!");
            }

            if (report instanceof TransactionTestReportContainer<?>) {
                TransactionTestReportContainer<?> childTransactionReport = 
                    (TransactionTestReportContainer<?>)report; 
                // Container children are replaced by their transaction report, so the SOAP
                // statistics branch below applies to them and execution time and failures are read
                // from that report.
                report = childTransactionReport.getTransactionOutput();
            }

            if (report instanceof SOAPRPCToolTestReport) {
                SOAPRPCToolTestReport soapReport = (SOAPRPCToolTestReport)report;   
                // Averages are summed across children. For example, request size averages of 100
                // and 250 give 350.
                requestSize = merge(requestSize, soapReport.getRequestSize().getAverage());
                responseSize = merge(responseSize, soapReport.getResponseSize().getAverage());
                totalSize = merge(totalSize, soapReport.getTotalSize().getAverage());
                pingTime = merge(pingTime, soapReport.getPingTime().getAverage());
                sendTime = merge(sendTime, soapReport.getSendTime().getAverage());
                receiveTime = merge(receiveTime, soapReport.getReceiveTime().getAverage());
                serverTime = merge(serverTime, soapReport.getServerTime().getAverage());
            }

            executionTime = merge(executionTime, report.getExecTime().getAverage());

            final long failureCount = report.getFailureCount();
            // Becomes true as soon as any child has a positive failure count and stays true.
            failed |= failureCount > 0L;
            if (failureCount > 0L) {
                appendResult(errors, report);
            }
        }
         
        // Set merged request/response related data to TransactionTestReport:       
        setTransactionValue(transactionReport.getRequestSize(), requestSize);
        setTransactionValue(transactionReport.getResponseSize(), responseSize);
        setTransactionValue(transactionReport.getTotalSize(), totalSize);
        setTransactionValue(transactionReport.getPingTime(), pingTime);
        setTransactionValue(transactionReport.getSendTime(), sendTime);
        setTransactionValue(transactionReport.getReceiveTime(), receiveTime);
        setTransactionValue(transactionReport.getServerTime(), serverTime);
        
        LongStats execTime = new LongStats();
        // The summary execution time holds one sample: the summed averages of all children.
        execTime.newValue(executionTime);
        transactionReport.setExecTime(execTime);
        
        // Set failure information to TransactionTestReport:
        final long failures = failed ? 1 : 0;
        transactionReport.setFailureCount(failures);
        // Called once, after every failing child's errors have been added to the summary.
        errors.insertErrorsFromSummaries();
        transactionReport.attemptSetResult(errors);
    }

    /**
     * Creates the root summary on the first failing child, then adds that child's errors to it. An
     * ErrorView result contributes each of its error contexts. A TextUsable result becomes a
     * single MiscError holding its text. Any other result type is only logged and adds nothing.
     */
    private void appendResult(final ErrorView errors, TestReport report) {
        ToolUsable result = report.getResult();
        ErrorSummary summary = errors.getSummary(); 
        if (summary == null) {
            errors.setRootErrorSummary( new ErrorSummary(errors.getTitle(), errors) );
            summary = errors.getSummary();
        }
        if (result instanceof ErrorView) {
            ErrorView view = (ErrorView)result;
            for (Iterator<ErrorContext> it = view.getErrors(); it.hasNext();) {
                ErrorContext next = it.next();
                summary.addErrorContext(next);
            }
        } else if (result instanceof TextUsable) {
            TextUsable text = (TextUsable)result;
            ErrorContext error = MiscError.create(null, 0, text.getText(), null, null);
            summary.addErrorContext(error);
        } else {
            Logger.getLogger().error("Unexpected test result type when aggregating transaction data!");
        }
    }
    
    protected void setTransactionValue(LongStats longStats, long value) {
        // Negative values, including the -1 "no value" marker, add no sample, so the statistic
        // stays empty.
        if (value >= 0) {        
            longStats.newValue(value);
        }
    }
    
    /**
     * Adds other to current only when other is non-negative, turning a negative current into 0
     * first. For example, (-1, 30) gives 30, (30, 20) gives 50, (30, -1) stays 30, and (-1, -1)
     * stays -1.
     */
    protected long merge(long current, long other) {
        long merged = current;
        if (other >= 0) { 
            if (merged < 0) { merged = 0; };
            merged += other;
        }
        return merged;
    }    
}
