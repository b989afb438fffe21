// Stand-in for Bukkit 1.8's PluginManager, not the real one: loads plug-ins from their plugin.yml, holds their commands
// and passes events to @EventHandler methods by priority.
package org.bukkit.plugin;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.PluginCommand;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class PluginManager {
	private record Handler(Listener listener, Method method, EventHandler info) {
	}

	private final List<JavaPlugin> plugins = new ArrayList<>();
	private final Map<String, PluginCommand> commands = new HashMap<>();
	private final List<Handler> handlers = new ArrayList<>();

	/** Loads each jar of the folder, then calls onLoad on each plug-in. */
	public void loadPlugins(File directory) throws Exception {
		File[] jars = directory.listFiles((dir, name) -> name.endsWith(".jar"));
		for (File jar : jars == null ? new File[0] : jars) {
			loadPlugin(new URLClassLoader(new java.net.URL[] { jar.toURI().toURL() }, getClass().getClassLoader()));
		}
		plugins.forEach(JavaPlugin::onLoad);
	}

	/** Creates the main class named by the plugin.yml that loader holds and registers its commands. */
	public JavaPlugin loadPlugin(ClassLoader loader) throws Exception {
		Map<String, Object> description = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
		JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main"), true, loader)
				.getDeclaredConstructor().newInstance();
		plugins.add(plugin);
		Object names = description.get("commands");
		// Each command starts with no executor, whereas Bukkit's PluginCommand starts with its
		// owning plug-in as executor.
		if (names instanceof Map<?, ?> map) map.keySet().forEach(name -> commands.put(name.toString().toLowerCase(), new PluginCommand()));
		return plugin;
	}

	public void enablePlugins() {
		plugins.forEach(plugin -> plugin.setEnabled(true));
	}

	public PluginCommand getCommand(String name) {
		return commands.get(name);
	}

	public void registerEvents(Listener listener, JavaPlugin plugin) {
		// Only public methods, inherited ones included, are scanned; Bukkit also registers the
		// listener class's own non-public handler methods.
		for (Method method : listener.getClass().getMethods()) {
			EventHandler info = method.getAnnotation(EventHandler.class);
			if (info != null && method.getParameterCount() == 1) handlers.add(new Handler(listener, method, info));
		}
		handlers.sort(Comparator.comparing(handler -> handler.info().priority()));
	}

	public void callEvent(Event event) {
		for (Handler handler : handlers) {
			if (!handler.method().getParameterTypes()[0].isInstance(event)) continue;
			if (handler.info().ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
			try {
				handler.method().invoke(handler.listener(), event);
			} catch (IllegalAccessException | InvocationTargetException e) {
				System.err.println("Could not pass event " + event.getClass().getSimpleName() + " to " + handler.method());
				(e.getCause() == null ? e : e.getCause()).printStackTrace();
			}
		}
	}
}
