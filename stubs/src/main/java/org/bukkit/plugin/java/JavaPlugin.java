// Stand-in for Bukkit 1.8's JavaPlugin, not the real one: its name comes from its plugin.yml, its config from
// plugins/<name>/config.yml with the jar's config.yml as defaults.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin {
	private final Map<String, Object> description = new Yaml().load(getResource("plugin.yml"));
	private final File configFile = new File(new File("plugins", (String) description.get("name")), "config.yml");
	private FileConfiguration config;
	private boolean enabled;

	public void onLoad() {
	}

	public void onEnable() {
	}

	public final boolean isEnabled() {
		return enabled;
	}

	/** Marks the plug-in enabled before onEnable runs, as a server does. */
	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
		if (enabled) onEnable();
	}

	private InputStream getResource(String name) {
		return getClass().getClassLoader().getResourceAsStream(name);
	}

	public PluginCommand getCommand(String name) {
		return Bukkit.getPluginManager().getCommand(name.toLowerCase());
	}

	public FileConfiguration getConfig() {
		if (config == null) reloadConfig();
		return config;
	}

	public void reloadConfig() {
		config = FileConfiguration.load(configFile, FileConfiguration.load(getResource("config.yml"), null));
	}

	public void saveConfig() {
		getConfig().save(configFile);
	}

	/** Copies the jar's config.yml to plugins/<name>/config.yml when that file does not exist yet. */
	public void saveDefaultConfig() {
		if (configFile.exists()) return;
		configFile.getParentFile().mkdirs();
		try (InputStream in = getResource("config.yml")) {
			Files.copy(in, configFile.toPath());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
