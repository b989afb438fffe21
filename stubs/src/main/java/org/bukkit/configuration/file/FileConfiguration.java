// Stand-in for Bukkit 1.8's FileConfiguration, not the real one: a YAML tree (SnakeYAML) read by dotted paths, with defaults.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
	private final Map<String, Object> root;
	private final FileConfiguration defaults;

	private FileConfiguration(Map<String, Object> root, FileConfiguration defaults) {
		this.root = root == null ? new LinkedHashMap<>() : root;
		this.defaults = defaults;
	}

	/** Reads the YAML from in, or an empty tree when in is null; paths missing there are looked up in defaults. */
	public static FileConfiguration load(InputStream in, FileConfiguration defaults) {
		try (InputStream input = in) {
			return new FileConfiguration(input == null ? null : new Yaml().load(input), defaults);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static FileConfiguration load(File file, FileConfiguration defaults) {
		try {
			return load(file.exists() ? new FileInputStream(file) : null, defaults);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@SuppressWarnings("unchecked")
	public Object get(String path) {
		Object value = root;
		for (String key : path.split("\\.")) {
			value = value instanceof Map ? ((Map<String, Object>) value).get(key) : null;
		}
		return value == null && defaults != null ? defaults.get(path) : value;
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public List<String> getStringList(String path) {
		List<String> list = new ArrayList<>();
		if (get(path) instanceof List<?> values) values.forEach(v -> list.add(String.valueOf(v)));
		return list;
	}

	@SuppressWarnings("unchecked")
	public void set(String path, Object value) {
		Map<String, Object> section = root;
		String[] keys = path.split("\\.");
		for (int i = 0; i < keys.length - 1; i++) {
			if (!(section.get(keys[i]) instanceof Map)) section.put(keys[i], new LinkedHashMap<String, Object>());
			section = (Map<String, Object>) section.get(keys[i]);
		}
		section.put(keys[keys.length - 1], value);
	}

	/**
	 * Writes straight to the file; Bukkit's save first creates missing parent folders, so here the
	 * folder must already exist.
	 */
	public void save(File file) {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try (Writer out = new FileWriter(file, StandardCharsets.UTF_8)) {
			new Yaml(options).dump(root, out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
