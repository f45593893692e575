package webtool.scripting;

import com.ellelia.api.Hook;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the hooks of the application by name, in the order they were added. A hook added under a
 * name already used replaces the earlier one.
 */
public class DefaultHookManager
{
    private final Map<String, Hook> hooks = new LinkedHashMap<String, Hook>();

    public synchronized void addHook(Hook hook)
    {
        hooks.put(hook.getName(), hook);
    }

    /**
     * @return the hook of that name, or null
     */
    public synchronized Hook getHook(String name)
    {
        return hooks.get(name);
    }

    /**
     * @return the hooks, in the order they were added; a copy, so hooks may be added meanwhile
     */
    public synchronized Iterator<Hook> getHooks()
    {
        return new ArrayList<Hook>(hooks.values()).iterator();
    }
}
