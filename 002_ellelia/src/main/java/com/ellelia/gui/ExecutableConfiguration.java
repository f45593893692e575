/*
 * Mutable bean holding the name, texts, icon, category, visibility and command for one runnable
 * tool choice; execute hands the stored command to the application's doCommand. The short
 * description starts equal to the name, and toString returns the name.
 */
package com.ellelia.gui;

import com.ellelia.app.App;
import com.ellelia.tool.ToolVisibility;

import java.net.URL;

import javax.swing.Icon;

/** 
 * Provides the ability to store all of the parameters necessary for configuration 
 * and then be able to execute that configuration.
 */
public class ExecutableConfiguration implements WizardDescriptionProvider {
  private String name;
  private String description;
  private String detailedDescriptionKey;
  private String detailedDescription;
  private Icon icon;
  private URL iconUrl;
  private WizardCommand command;
  private String category;
  private ToolVisibility visibility;
  
  public ExecutableConfiguration(String name) {
    this.name = name;
    this.description = name;
  }

  public String getName() {
    return name;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setDetailedDescription(String description) {
    this.detailedDescription = description;
  }
  
  /**
   * Resolves the text in priority order: an explicitly set text first, then the localized text for
   * the key, with a no-description text when the key has no entry, and finally a
   * please-make-selection text when neither a text nor a key is set.
   */
  public String getDetailedDescription() {
    String description = null;
    if (detailedDescription != null) {
      description = detailedDescription;
    } else if (detailedDescriptionKey != null) {
      description = GuiConstants.get(detailedDescriptionKey);
      if (description == null) {
        description = GuiConstants.get("no.description");
      }
    } else {
      description = GuiConstants.get("please.make.selection");
    }
    return description;
  }

  /**
   * @return Returns the icon.
   */
  public Icon getIcon() {
    return icon;
  }
  
  /**
   * @param icon The icon to set.
   */
  public void setIcon(Icon icon) {
    this.icon = icon;
  }
  
  public URL getIconUrl() {
    return iconUrl;
  }
  
  public void setIconUrl(URL iconUrl) {
    this.iconUrl = iconUrl;
  }
  
  public void setDetailedDescriptionKey(String key) {
    this.detailedDescriptionKey = key;
  }

  public String getCategory() {
    return category;
  }

  public void setCategory(String category) {
    this.category = category;
  }
  
  public ToolVisibility getVisibility() {
    return visibility;
  }
  
  public void setVisibility(ToolVisibility visibility) {
    this.visibility = visibility;
  }
  
  /**
   * Both isMinimal and isEnabled return constant true for every instance.
   */
  public boolean isMinimal() {
    return true;
  }
  
  public void setCommand(WizardCommand command) {
    this.command = command;
  }

  /**
   * Called by ExecutableConfigurationWizardState.finish on the configuration the user selected.
   */
  public void execute() {
    App.getApp().doCommand(command);
  }
  
  public boolean isEnabled() {
    return true;
  }
  
  public String toString() {
    return getName();
  }
  
}
