<?xml version="1.0" encoding="UTF-8"?>
<!-- An HTML report: the plain HTML page of wk_development_list.xsl. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:import href="wk_development_list.xsl"/>
</xsl:stylesheet>
