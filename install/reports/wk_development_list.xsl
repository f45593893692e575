<?xml version="1.0" encoding="UTF-8"?>
<!--
  The HTML report: turns the report summary that the program writes (ErrorView.writeSummary)
  into a plain HTML page. Each element of the summary becomes a section headed by its name, with
  its attributes in a table and its text below, so that every report form (development,
  management) shows all it holds; an element with text alone shows as "name: text". The other HTML report stylesheets import this one.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="UTF-8"/>

  <xsl:template match="/*">
    <html>
      <head><title><xsl:value-of select="@project"/></title></head>
      <body>
        <h1>Report: <xsl:value-of select="@project"/></h1>
        <p><xsl:value-of select="@app"/>, <xsl:value-of select="@time"/></p>
        <xsl:apply-templates select="*"/>
      </body>
    </html>
  </xsl:template>

  <xsl:template match="*[not(*) and not(@*)]">
    <div style="margin-left: 1em"><b><xsl:value-of select="name()"/></b>: <xsl:value-of select="normalize-space(.)"/></div>
  </xsl:template>

  <xsl:template match="*">
    <div style="margin-left: 1em">
      <h3><xsl:value-of select="name()"/></h3>
      <xsl:if test="@*">
        <table border="1">
          <xsl:for-each select="@*">
            <tr><td><xsl:value-of select="name()"/></td><td><xsl:value-of select="."/></td></tr>
          </xsl:for-each>
        </table>
      </xsl:if>
      <xsl:if test="not(*) and normalize-space(.)">
        <pre><xsl:value-of select="normalize-space(.)"/></pre>
      </xsl:if>
      <xsl:apply-templates select="*"/>
    </div>
  </xsl:template>
</xsl:stylesheet>
