<?xml version="1.0" encoding="UTF-8"?>
<!--
  Turns the XML of a load test report (webtool.loadtest.sim.report.XMLSimulationOutput) into the
  HTML report: the run, its quality-of-service metrics, the hit counts and times of each test,
  and the graphs written beside the page.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="UTF-8"/>

  <xsl:template match="/LoadTestReport">
    <html>
      <head><title>Load test report: <xsl:value-of select="@project"/></title></head>
      <body>
        <h1>Load test report: <xsl:value-of select="@project"/></h1>
        <table border="1">
          <tr><th>Start</th><td><xsl:value-of select="@start-time"/></td></tr>
          <tr><th>End</th><td><xsl:value-of select="@completion-time"/></td></tr>
          <tr><th>Stop</th><td><xsl:value-of select="Stop/@cause"/></td></tr>
          <xsl:for-each select="Configuration/Scenario">
            <tr><th>Scenario</th><td><xsl:value-of select="@name"/> (<xsl:value-of select="@controlled-parameter"/>)</td></tr>
          </xsl:for-each>
        </table>
        <xsl:apply-templates select="ReportData"/>
      </body>
    </html>
  </xsl:template>

  <xsl:template match="QoSReport">
    <h2>Quality of service: <xsl:value-of select="@status"/></h2>
    <table border="1">
      <tr><th>Metric</th><th>Status</th><th>Description</th><th>Details</th></tr>
      <xsl:for-each select="QoSMetric">
        <tr>
          <td><xsl:value-of select="@name"/></td>
          <td><xsl:value-of select="@status"/></td>
          <td><xsl:value-of select="MetricDescription/@value"/></td>
          <td><xsl:value-of select="StatusDetails/@value"/></td>
        </tr>
      </xsl:for-each>
    </table>
  </xsl:template>

  <xsl:template match="StatisticalReport">
    <h2>Tests (<xsl:value-of select="@layout"/>, <xsl:value-of select="@mode"/>)</h2>
    <table border="1">
      <tr><th>Test</th><th>Runs</th><th>Failures</th><th>Success %</th>
        <th>Avg. time (ms)</th><th>Min. time (ms)</th><th>Max. time (ms)</th></tr>
      <xsl:for-each select=".//TestReport">
        <tr>
          <td><xsl:value-of select="@id"/>&#160;<xsl:value-of select="@test-name"/></td>
          <td><xsl:value-of select="@run-count"/></td>
          <td><xsl:value-of select="@failure-count"/></td>
          <td><xsl:value-of select="@success-rate"/></td>
          <td><xsl:value-of select="TotalRunTime/@avg"/></td>
          <td><xsl:value-of select="TotalRunTime/@min"/></td>
          <td><xsl:value-of select="TotalRunTime/@max"/></td>
        </tr>
      </xsl:for-each>
    </table>
  </xsl:template>

  <xsl:template match="GraphImage">
    <h3><xsl:value-of select="@title"/></h3>
    <img src="{@file-name}" alt="{@title}"/>
  </xsl:template>

  <xsl:template match="text()"/>
</xsl:stylesheet>
