package webtool.report;

/**
 * Counts the files of the site that are neither pages nor graphics, for one file extension. The
 * record is made when the first such file is found, so the count starts at one.
 */
class OtherInfo {
	int ct = 1;
}
