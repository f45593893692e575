/*
 * Integer codes for the statistics and display options of result settings, grouped by range. Codes
 * 0 to 35 are individual measures and views, the 100s are time and rate families, and the 300s and
 * 400 are totals and errors.
 */
package webtool.monkey.gui;

public interface SettingsConstants {
	int HITS = 0;
	int REQUEST_ERRORS = 1;
	int SUCCESSFUL_HITS = 2;
	int SIZE = 3;
	int SIZE_ALL = 4;
	int MIN_NETWORK_TIME = 5;
	int AVG_NETWORK_TIME = 6;
	int MAX_NETWORK_TIME = 7;
	int MIN_RESPONSE_TIME = 8;
	int AVG_RESPONSE_TIME = 9;
	int MAX_RESPONSE_TIME = 10;
	int MIN_RESPONSE_TIME_ALL = 11;
	int AVG_RESPONSE_TIME_ALL = 12;
	int MAX_RESPONSE_TIME_ALL = 13;
	int MIN_LOADING_TIME = 14;
	int AVG_LOADING_TIME = 15;
	int MAX_LOADING_TIME = 16;
	int MIN_LOADING_TIME_ALL = 17;
	int AVG_LOADING_TIME_ALL = 18;
	int MAX_LOADING_TIME_ALL = 19;
	int MIN_PROCESSING_TIME = 20;
	int AVG_PROCESSING_TIME = 21;
	int MAX_PROCESSING_TIME = 22;
	int MIN_LOADING_RATE = 23;
	int AVG_LOADING_RATE = 24;
	int MAX_LOADING_RATE = 25;
	int MIN_PROCESSING_RATE = 26;
	int AVG_PROCESSING_RATE = 27;
	int MAX_PROCESSING_RATE = 28;
	int CATEGORIES = 29;
	/**
	 * CATEGORIES and ACTUAL_VALUES have the same value, 29, so code cannot tell them apart by
	 * value.
	 */
	int ACTUAL_VALUES = 29;
	int MODEM_DSL = 30;
	int MODEM_56K = 31;
	int MODEM_28K = 32;
	int BAR_GRAPH_TABLE = 33;
	int TEXT_TABLE = 34;
	int HISTOGRAM = 35;
	/**
	 * One more than the highest code in the 0 to 35 block.
	 */
	int N = 36;
	
	int NETWORK_TIME = 100;
	int RESPONSE_TIME = 101;
	int RESPONSE_TIME_ALL = 102;
	int LOADING_TIME = 103;
	int LOADING_TIME_ALL = 104;
	int PROCESSING_TIME = 105;
	int LOADING_RATE = 106;
	int PROCESSING_RATE = 107;
	int CATEGORIES2 = 12;
	
	int TRANSACTION_TIME = 300;
	int TOTAL_RESPONSE_TIME = 301;
	int ERRORS = 400;
}
