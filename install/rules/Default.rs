<?xml version="1.0" encoding="UTF-8"?>
<!-- The built-in rules the rule enforcer runs by default; locations are relative to this file. -->
<RuleSet name="Default" correspondence="0">
  <Rule location="HTML/Font.rule" enabled="true"/>
  <Rule location="Accessibility/HTML/ImageAlt.rule" enabled="true"/>
  <Rule location="Accessibility/HTML/ImageAndTextLink.rule" enabled="true"/>
  <Rule location="Accessibility/HTML/TableHeaders.rule" enabled="true"/>
</RuleSet>
