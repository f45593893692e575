package com.ellelia.tool;

import com.ellelia.api.Context;
import com.ellelia.reporting.Test;

/**
 * The batch context of an {@link OutputRecorder}: it knows the recorder, so
 * the input recorded during the batch can be read from the context.
 */
public class OutputRecorderBatchContext extends BatchContext {

  private final OutputRecorder recorder;

  public OutputRecorderBatchContext(boolean isRecursive, Context context, Test test,
                                    BatchContext parent, OutputRecorder recorder) {
    super(isRecursive, context, test, parent, recorder);
    this.recorder = recorder;
  }

  public OutputRecorder getOutputRecorder() {
    return recorder;
  }
}
