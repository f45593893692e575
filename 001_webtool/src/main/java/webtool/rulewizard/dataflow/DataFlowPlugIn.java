package webtool.rulewizard.dataflow;

/**
 * Data flow plug-in.
 */
public class DataFlowPlugIn extends com.ellelia.plugin.PlugIn {
}
