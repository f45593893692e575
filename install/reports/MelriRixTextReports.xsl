<?xml version="1.0" encoding="UTF-8"?>
<!--
  The text and PDF report: turns the report summary that the program writes into lines, one for
  each element: its name, its attributes and its text, indented by depth. The lines are XSL-FO
  blocks. Written to a stream (a text report), the output method "text" keeps their text alone;
  handed to the PDF writer as SAX events, the same blocks reach FOP as an XSL-FO document. The
  other text and PDF report stylesheets import this one.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:fo="http://www.w3.org/1999/XSL/Format">
  <xsl:output method="text" encoding="UTF-8"/>

  <xsl:template match="/*">
    <fo:root>
      <fo:layout-master-set>
        <fo:simple-page-master master-name="page" page-height="29.7cm" page-width="21cm" margin="2cm">
          <fo:region-body/>
        </fo:simple-page-master>
      </fo:layout-master-set>
      <fo:page-sequence master-reference="page">
        <fo:flow flow-name="xsl-region-body" font-family="Helvetica" font-size="10pt">
          <fo:block font-size="14pt">Report: <xsl:value-of select="@project"/><xsl:text>&#10;</xsl:text></fo:block>
          <fo:block><xsl:value-of select="@app"/>, <xsl:value-of select="@time"/><xsl:text>&#10;</xsl:text></fo:block>
          <xsl:apply-templates select="*"/>
        </fo:flow>
      </fo:page-sequence>
    </fo:root>
  </xsl:template>

  <xsl:template match="*">
    <fo:block start-indent="{count(ancestor::*) - 1}em">
      <xsl:value-of select="substring('                    ', 1, 2 * (count(ancestor::*) - 1))"/>
      <xsl:value-of select="name()"/>
      <xsl:for-each select="@*">
        <xsl:value-of select="concat(' ', name(), '=', .)"/>
      </xsl:for-each>
      <xsl:if test="not(*) and normalize-space(.)">
        <xsl:value-of select="concat(': ', normalize-space(.))"/>
      </xsl:if>
      <xsl:text>&#10;</xsl:text>
    </fo:block>
    <xsl:apply-templates select="*"/>
  </xsl:template>
</xsl:stylesheet>
