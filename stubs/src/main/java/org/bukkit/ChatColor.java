// Stand-in for Bukkit 1.8's ChatColor, not the real one: the colours LCPerms names and the '&' translation.
package org.bukkit;

import java.util.regex.Pattern;

public enum ChatColor {
	GREEN('a'), WHITE('f');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "§" + code;
	}

	/** altColorChar followed by a colour or format code (0-9, a-f, k-o, r, any case) becomes '§' and that code. */
	public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
		return Pattern.compile(Pattern.quote(String.valueOf(altColorChar)) + "([0-9a-fk-or])", Pattern.CASE_INSENSITIVE)
				.matcher(textToTranslate).replaceAll(m -> "§" + m.group(1).toLowerCase());
	}
}
