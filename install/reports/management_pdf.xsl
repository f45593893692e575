<?xml version="1.0" encoding="UTF-8"?>
<!-- A text or PDF report: the lines (XSL-FO blocks) of MelriRixTextReports.xsl. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:import href="MelriRixTextReports.xsl"/>
</xsl:stylesheet>
