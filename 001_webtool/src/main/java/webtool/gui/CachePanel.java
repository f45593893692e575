/*
 * Shows the editable HTML cache size next to read-only web site cache and memory figures, all
 * built in the constructor as three titled sections stacked at rows 0, 1 and 2. The statistics are
 * a snapshot taken when the panel is created and do not refresh while it is open. apply() parses
 * the one editable field back into WebtoolPreferences.
 */
package webtool.gui;

import com.ellelia.gui.PreferencesPanel;
import com.ellelia.swing.ClipboardUtil;
import com.ellelia.util.AppLogger;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.app.WebtoolPreferences;
import webtool.site.StaticItem;
import webtool.site.WebDirectoryCache;
import webtool.site.WebDirectoryCacheManager;

/**
 * This panel manages the HTML cache size and shows web site cache and memory statistics.
 */
public class CachePanel extends PreferencesPanel {
	
	private static final String STR_HTML_CACHE = WebtoolConstants.get("html.cache");
	private static final String STR_HTML_CACHE_SIZE = WebtoolConstants.get("html.cache.size");
	
	private static final String STR_WEB_SITE_CACHE = WebtoolConstants.get("website.cache");
	private static final String STR_WEB_SITE_CACHING_DISABLED = WebtoolConstants.get("website.caching.disabled");
	private static final String STR_CURRENT_ITEMS_CACHED = WebtoolConstants.get("current.items.cached");
	private static final String STR_ITEM_HIGH_WATER = WebtoolConstants.get("item.high.water.mark");
	private static final String STR_SWAP_ACTIVITY = WebtoolConstants.get("swap.activity");
	private static final String STR_CACHE_SIZE= WebtoolConstants.get("cache.size.is.too");
	
	private static final String STR_MEMORY_SUMMARY = WebtoolConstants.get("memory.summary");
	private static final String STR_CURRENT_MEMORY_USAGE = WebtoolConstants.get("current.memory.usage2");
	private static final String STR_CURRENT_HEAP_SIZE = WebtoolConstants.get("current.heap.size");
	
	/**
	 * Supplies the initial cache size and receives the value written by apply().
	 */
	protected WebtoolPreferences prefs;
	protected JTextField cacheSize;

	public CachePanel() {
		this(WebtoolApp.getWebtoolApp().getWebtoolPreferences());
	}

	public CachePanel(WebtoolPreferences prefs) {
		super(new GridBagLayout());
		this.prefs = prefs;
		// One GridBagLayout instance serves this panel and every sub-panel; each component's
		// constraints are registered in it with setConstraints before add(), and a component added
		// without that step would get the layout's default constraints.
		GridBagLayout bag = (GridBagLayout)getLayout();
		GridBagConstraints c = new GridBagConstraints();
		c.insets.left = 2;
		c.insets.right = 2;
		c.insets.top = 2;
		c.insets.bottom = 2;
		c.anchor = GridBagConstraints.CENTER;

		JLabel label;

		// top left, build HTML cache control panel
		c.gridx = 0;
		c.gridy = 0;

		JPanel panel = new JPanel(bag);
		panel.setBorder(new TitledBorder(
				null, STR_HTML_CACHE, TitledBorder.LEFT, TitledBorder.TOP));

		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;

		label = new JLabel(STR_HTML_CACHE_SIZE);
		// Together with setLabelFor below, pressing the mnemonic moves focus to the cache size
		// field.
		label.setDisplayedMnemonic('H');
		bag.setConstraints(label, c);
		panel.add(label);

		cacheSize = new JTextField(Integer.toString(prefs.getCacheSize()));
		ClipboardUtil.addMenu(cacheSize);
		label.setLabelFor(cacheSize);
		c.gridx = 1;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		bag.setConstraints(cacheSize, c);
		panel.add(cacheSize);
		c.weightx = 0;

		// The same constraints object is reused to place the sub-panel in this container, so
		// gridx, gridy, fill and weightx are reset first.
		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		bag.setConstraints(panel, c);
		add(panel);

		// webdirectorycache layout
		c.weightx = 0;
		panel = new JPanel(bag);
		panel.setBorder(new TitledBorder(
				null, STR_WEB_SITE_CACHE, TitledBorder.LEFT, TitledBorder.TOP));

		Runtime runtime = Runtime.getRuntime();
		// The loop repeats collections until one no longer lowers used memory, and memUsed keeps
		// the last lower reading; for readings of 100, 90 and 90 it ends with memUsed at 90.
		// memNow starts at 0 only so the first pass skips the copy.
		System.gc();
		long memNow = 0;
		long memUsed = runtime.totalMemory() - runtime.freeMemory();
		do {
		  if (memNow != 0)
			memUsed = memNow;
		  System.gc(); // keep collecting until the used memory stops shrinking
		  memNow = runtime.totalMemory() - runtime.freeMemory();
		} while (memNow < memUsed);

		// Starting at -1 lets the first gridy++ put the first row at 0 in either branch.
		c.gridy = -1;
		if (!StaticItem.flagCache) {
			// notify user that web site caching has been disabled
			c.gridx = 0;
			c.gridy++;
			c.weightx = 1;
			label = new JLabel(STR_WEB_SITE_CACHING_DISABLED);
			bag.setConstraints(label, c);
			panel.add(label);
		}
		
		else {
			WebDirectoryCacheManager mgr = WebDirectoryCache.manager;

			c.gridx = 0;
			c.gridy++;
			label = new JLabel(STR_CURRENT_ITEMS_CACHED);
			bag.setConstraints(label, c);
			panel.add(label);

			c.gridx = 1;
			c.weightx = 1;
			// The current and limit item counts are passed as arguments to the text looked up
			// under limit.is.compound.
			label = new JLabel(WebtoolConstants.get("limit.is.compound", Long.toString(mgr.getTotalInMemory()),
					Long.toString(mgr.getTotalInMemoryLimit())));
			bag.setConstraints(label, c);
			panel.add(label);
			c.weightx = 0;

			c.gridx = 0;
			c.gridy++;
			label = new JLabel(STR_ITEM_HIGH_WATER);
			bag.setConstraints(label, c);
			panel.add(label);

			c.gridx = 1;
			label = new JLabel(Long.toString(mgr.getHWM()));
			bag.setConstraints(label, c);
			panel.add(label);

			c.gridx = 0;
			c.gridy++;
			label = new JLabel(STR_SWAP_ACTIVITY);
			bag.setConstraints(label, c);
			panel.add(label);

			c.gridx = 1;
			// Swap-outs come first, then swap-ins, for example "5/3".
			label = new JLabel(Long.toString(mgr.getSwapOuts()) + "/" + Long.toString(mgr.getSwapIns()));
			bag.setConstraints(label, c);
			panel.add(label);

			if (mgr.getWarned()) {
				// warn the user about the cache size
				c.gridx = 0;
				c.gridy++;
				// The warning spans both columns, and gridwidth goes back to 1 so later components
				// are unaffected.
				c.gridwidth = 2;
				label = new JLabel(STR_CACHE_SIZE);
				bag.setConstraints(label, c);
				panel.add(label);
				c.gridwidth = 1;
			}
		}

		c.gridx = 0;
		c.gridy = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		bag.setConstraints(panel, c);
		add(panel);

		// memory info
		c.weightx = 0;
		panel = new JPanel(bag);
		panel.setBorder(new TitledBorder(
				null, STR_MEMORY_SUMMARY, TitledBorder.LEFT, TitledBorder.TOP));

		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.NONE;

		label = new JLabel(STR_CURRENT_MEMORY_USAGE);
		bag.setConstraints(label, c);
		panel.add(label);
		c.gridx = 1;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;

		// memUsed is the settled value from the collection loop; the heap size below is the
		// runtime's total memory at display time.
		label = new JLabel(Long.toString(memUsed));
		bag.setConstraints(label, c);
		panel.add(label);
		c.weightx = 0;

		c.gridx = 0;
		c.gridy++;
		c.fill = GridBagConstraints.NONE;
		label = new JLabel(STR_CURRENT_HEAP_SIZE);
		bag.setConstraints(label, c);
		panel.add(label);
		c.gridx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;

		label = new JLabel(Long.toString(runtime.totalMemory()));
		bag.setConstraints(label, c);
		panel.add(label);

		c.gridx = 0;
		c.gridy = 2;
		c.fill = GridBagConstraints.HORIZONTAL;
		bag.setConstraints(panel, c);
		add(panel);
	}

	@Override
	public void apply() {
		// The text is trimmed first: empty text sets the cache size to 0, " 25 " sets it to 25,
		// and non-numeric text shows a message containing the text while the stored size stays
		// unchanged.
		String text = cacheSize.getText().trim();
		try {
			if (text.length() == 0) {
				prefs.setCacheSize( 0);
			}
			else {
				int size = Integer.parseInt(text);
				prefs.setCacheSize( size);
			}
		}

		catch (NumberFormatException nfe) {
			AppLogger.showMessage(WebtoolConstants.get("cache.size.compound", text), 0);
		}
	}
}
