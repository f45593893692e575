package webtool.gui;

import com.ellelia.gui.ConsoleComponent;

/**
 * Adds, shows and removes the tabs of the console.
 */
public interface ConsoleComponentManager
{
    void insertTab(ConsoleComponent component);

    void showTab(String name);

    void removeTab(String name);
}
