/*
 * Checks LCPerms end to end. It plays console lines through the stub server's Main.handle, then
 * reads back what was printed and what the plug-in stored in the database and config file. start
 * runs once before all tests. It empties the table, deletes the config, puts two players online
 * and makes one of them operator, then loads and enables the plug-in from the test class path
 * while capturing its start-up output. Players, rows and config carry over from test to test, so
 * each test uses its own player names, and Admin, the operator, sends the lcp commands.
 */
package com.galdelor.lcperms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galdelor.lcperms.commands.LCPCommand;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.craftbukkit.Main;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.junit.BeforeClass;
import org.junit.Test;

/** What LCPerms does, run on the stand-in server (in target/server) with LCPerms loaded, against the MariaDB of .ci/run. */
public class LCPermsTest {
	/**
	 * Written by the plug-in when it is enabled, relative to the working folder; start deletes it
	 * so the plug-in writes its defaults afresh.
	 */
	private static final File CONFIG = new File("plugins/LCPerms/config.yml");
	/**
	 * The date a row holds when its group has no end, as the default rows in these tests show.
	 */
	private static final String ZERO = "0000-00-00 00:00:00";
	private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * One connection for the whole class, opened in start and shared by row, connections and the
	 * direct inserts.
	 */
	private static Connection db;
	/**
	 * Console output of loading and enabling the plug-in, kept for the first test to check.
	 */
	private static String started;

	@BeforeClass
	public static void start() throws Exception {
		db = DriverManager.getConnection("jdbc:mysql://localhost:3306/lcperms", "lcperms", "lcperms");
		// Every row goes first, so rows left by an earlier run cannot match a name used here.
		db.createStatement().executeUpdate("DELETE FROM lcperms");
		Files.deleteIfExists(CONFIG.toPath());
		// Early and Admin join, and Admin becomes operator, before the plug-in is loaded, so
		// enabling it must find them already online with no join handled for them.
		run("join Early", "join Admin", "op Admin");
		started = capture(() -> {
			// loadPlugin reads plugin.yml from the test class path but, unlike loadPlugins, does
			// not call onLoad, so it is called here before enabling.
			Bukkit.getPluginManager().loadPlugin(LCPermsTest.class.getClassLoader()).onLoad();
			Bukkit.getPluginManager().enablePlugins();
			return null;
		});
	}

	/**
	 * Sends System.out to a buffer while action runs and returns all it printed, which is how
	 * every console line and packet of the stub server is seen; the finally puts the real stream
	 * back even when action throws.
	 */
	private static String capture(Callable<?> action) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream console = System.out;
		// Autoflush and UTF-8 keep the colour sign § and accented letters intact when the buffer
		// is decoded.
		System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
		try {
			action.call();
		} finally {
			System.setOut(console);
		}
		return out.toString(StandardCharsets.UTF_8);
	}

	private static String run(String... lines) throws Exception {
		// Each line goes to Main.handle in order; allMatch stops at the first that returns false,
		// which handle does only for stop.
		return capture(() -> Arrays.stream(lines).allMatch(Main::handle));
	}

	/**
	 * The same name-based id the stub CraftPlayer gives, so it matches the uid the plug-in stores
	 * for that name.
	 */
	private static String uid(String name) {
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString();
	}

	/** The player's stored group and end date, or null when there is no row. */
	private static String[] row(String name) throws Exception {
		// group is in backquotes because GROUP is a reserved word in SQL.
		PreparedStatement query = db.prepareStatement("SELECT `group`, `date` FROM lcperms WHERE uid = ?");
		query.setString(1, uid(name));
		ResultSet result = query.executeQuery();
		// Only the first matching row is read.
		return result.next() ? new String[] { result.getString(1), result.getString(2) } : null;
	}

	private static int connections() throws Exception {
		// Threads_connected is the server's count of open client connections, its value being in
		// the second column.
		ResultSet status = db.createStatement().executeQuery("SHOW STATUS LIKE 'Threads_connected'");
		status.next();
		return status.getInt(2);
	}

	private static void assertEndsIn(long millis, String date) throws Exception {
		// Parses the stored date as local time and passes when it lies within a minute of now plus
		// millis; with millis 86,400,000, an end one day ahead passes and one two days ahead
		// misses by a day. The date itself is the failure message.
		assertTrue(date, Math.abs(FORMAT.parse(date).getTime() - System.currentTimeMillis() - millis) < 60_000);
	}

	@Test
	public void startLoadsGroupsAndAppliesThemToPlayersOnline() throws Exception {
		assertTrue(started, started.contains("Loading vip...\n") && started.contains("2 groups successful loaded !"));
		assertTrue(CONFIG.exists());
		// Early joined before the plug-in was enabled, yet has the default group's names, team
		// prefix and permission.
		assertTrue(run("info Early").contains("tab: §7Early\ndisplay: Early\nteam: Early prefix: '§7'\npermission: lcperms.default = true"));
	}

	@Test
	public void joinStoresDefaultRowRecordsUuidAndAppliesGroup() throws Exception {
		String out = run("join Alice", "info Alice");
		assertTrue(out, out.startsWith("§7Alice a rejoint le serveur.\ntab: §7Alice\n"));
		assertTrue(out.contains("team: Alice prefix: '§7'\npermission: lcperms.default = true"));
		assertArrayEquals(new String[] { "default", ZERO }, row("Alice"));
		// The config maps the player's name under player to the uid; it is read back here without
		// defaults.
		assertEquals(uid("Alice"), FileConfiguration.load(CONFIG, null).getString("player.Alice"));
	}

	@Test
	public void quitShowsMessageAndTakesPermissionsOff() throws Exception {
		run("join Quentin");
		// Taken before quit, since quit removes the player from the online map and getPlayerExact
		// would then give null.
		CraftPlayer player = (CraftPlayer) Bukkit.getPlayerExact("Quentin");
		assertTrue(run("quit Quentin").contains("§7Quentin a quitté le serveur."));
		// An empty list means the plug-in removed each permission attachment it had added.
		assertTrue(player.attachments.isEmpty());
	}

	@Test
	public void chatUsesGroupFormatWithMessageLeftAsTyped() throws Exception {
		// The '%' and '&c' come out as typed, so neither a format specifier nor a colour code is
		// made from the message.
		assertTrue(run("join Chloe", "chat Chloe 100% &cok").contains("§7Chloe §8» §f100% &cok\n"));
		// The connection that each line opens is closed again.
		int connected = connections();
		// Twenty lines: if each kept its connection open the count would rise by about 20, well
		// past the margin of 5.
		String[] lines = new String[20];
		Arrays.fill(lines, "chat Chloe salut");
		run(lines);
		assertTrue(connections() < connected + 5);
	}

	@Test
	public void blockedCommandsStopNonOperatorsOnly() throws Exception {
		// BAN and minecraft:ban show the block holds for any case and for a namespace; banlist
		// only starts with ban and is passed on; Admin, an operator, is not stopped.
		String out = run("join Bernard", "cmd Bernard BAN x", "cmd Bernard minecraft:ban x", "cmd Bernard banlist", "cmd Admin ban x");
		assertTrue(out.contains("[blocked] Bernard: /BAN x") && out.contains("[blocked] Bernard: /minecraft:ban x"));
		assertFalse(out.contains("/banlist") || out.contains("[blocked] Admin"));
	}

	@Test
	public void reloadReadsConfigAgainAndAppliesGroups() throws Exception {
		// The file's bytes are kept so the finally can put the config back exactly and reload it
		// for the other tests.
		byte[] original = Files.readAllBytes(CONFIG.toPath());
		run("join Rita");
		try {
			FileConfiguration config = FileConfiguration.load(CONFIG, null);
			config.set("groups.default.tab-prefix", "&4[Administrateur] {PLAYER}");
			// An empty join message and the text null for the leave message both leave Rene
			// without a message, as the later assertion checks.
			config.set("groups.default.join-message", "");
			config.set("groups.default.leave-message", "null");
			config.set("blockedCommands", Arrays.asList("me"));
			config.save(CONFIG);
			// The reload must take effect both for Rita, already online, and for Rene, who joins
			// after it.
			String out = run("cmd Admin lcp reload", "info Rita", "cmd Rita me hi", "join Rene", "info Rene", "quit Rene");
			assertTrue(out, out.startsWith("[action bar Admin] §f[§aLCPerms§f] §aLe plugin a bien été rechargé.\n"));
			assertTrue(out.contains("tab: §4[Administrateur] Rita") && out.contains("[blocked] Rita: /me hi"));
			// No join or quit message for Rene; the team prefix keeps the last 16 characters.
			assertTrue(out.endsWith("[blocked] Rita: /me hi\ntab: §4[Administrateur] Rene\ndisplay: Rene\n"
					+ "team: Rene prefix: 'rateur] '\npermission: lcperms.default = true\n"));
			// Sent from the console, which is not a player, the same reply comes as a plain
			// message instead of an action bar.
			assertTrue(run("lcp reload").startsWith("§f[§aLCPerms§f] §aLe plugin a bien été rechargé.\n"));
		} finally {
			Files.write(CONFIG.toPath(), original);
			run("cmd Admin lcp reload");
		}
	}

	@Test
	public void setGivesGroupForDurationStackedOntoStoredEnd() throws Exception {
		// 1j is one day; the reply goes to Admin, the sender, in the action bar.
		String out = run("join Carol", "cmd Admin lcp Carol set vip 1j", "info Carol");
		assertTrue(out.contains("[action bar Admin] §f[§aLCPerms§f] §aLe groupe du joueur Carol est vip.\ntab: §6[VIP] Carol\n"));
		assertTrue(out.contains("permission: lcperms.vip = true\npermission: essentials.fly = true"));
		assertEquals("vip", row("Carol")[0]);
		assertEndsIn(86_400_000, row("Carol")[1]);
		// The second day is added to the stored end, not to now, so the end lies two days away.
		run("cmd Admin lcp Carol set vip 1j");
		assertEndsIn(2 * 86_400_000, row("Carol")[1]);
	}

	@Test
	public void demotedPlayerLosesOldGroupPermissions() throws Exception {
		String out = run("join Bob", "cmd Admin lcp Bob set vip", "cmd Admin lcp Bob set default", "info Bob");
		// Only the default permission is left, so setting a group takes off the previous group's
		// permissions.
		assertTrue(out.endsWith("tab: §7Bob\ndisplay: Bob\nteam: Bob prefix: '§7'\npermission: lcperms.default = true\n"));
	}

	@Test
	public void unknownGroupAndBadDurationsChangeNothing() throws Exception {
		// None of the three may change the row: an unknown group, a duration without a valid
		// number, and one token holding two durations.
		String out = run("join Dan", "cmd Admin lcp Dan set admin", "cmd Admin lcp Dan set vip xj", "cmd Admin lcp Dan set vip 1j,2j");
		assertTrue(out.contains("[action bar Admin] §f[§aLCPerms§f] §aLe groupe demander n'existe pas.\n") && !out.contains("est vip"));
		assertArrayEquals(new String[] { "default", ZERO }, row("Dan"));
	}

	@Test
	public void setReachesOfflinePlayerThroughRecordedName() throws Exception {
		run("join Olga", "quit Olga");
		// Olga is offline and is found through the name-to-uid entry the config recorded at her
		// join; 2h gives 7,200,000 ms.
		assertTrue(run("cmd Admin lcp Olga set vip 2h").contains("Le groupe du joueur Olga est vip."));
		assertEquals("vip", row("Olga")[0]);
		assertEndsIn(7_200_000, row("Olga")[1]);
		// Nobody never joined, so no uid is recorded and nothing is set.
		assertFalse(run("cmd Admin lcp Nobody set vip").contains("est vip"));
	}

	@Test
	public void endedGroupGoesBackToDefaultAtJoin() throws Exception {
		// A vip row whose end has already passed, put in directly before Eve's first join.
		PreparedStatement insert = db.prepareStatement("INSERT INTO lcperms VALUES (?, 'vip', '2020-01-01 00:00:00')");
		insert.setString(1, uid("Eve"));
		insert.executeUpdate();
		assertTrue(run("join Eve", "info Eve").contains("tab: §7Eve"));
		assertArrayEquals(new String[] { "default", ZERO }, row("Eve"));
		// Without a duration the group has no end, and the default permission no longer shows.
		assertFalse(run("cmd Admin lcp Eve set vip", "info Eve").contains("lcperms.default"));
	}

	@Test
	public void helpIsShownWithoutArgumentsAndForHelp() throws Exception {
		String out = run("cmd Admin lcp", "cmd Admin lcp help");
		// Both forms print help, six lines between them, the last being the usage of set.
		assertEquals(6, out.split("\n").length);
		assertTrue(out.endsWith("[to Admin] §f- §a/lcp <player> set <group> §f> §aDéfini un groupe à un joueur.\n"));
	}

	@Test
	public void apiGivesGroupAndEndDate() throws Exception {
		run("join Paul");
		Player paul = Bukkit.getPlayerExact("Paul");
		assertEquals("default", LCPerms.api.getGroup(paul));
		// A player with no end date gets null, though the row holds the zero date.
		assertNull(LCPerms.api.getTime(paul));
		run("cmd Admin lcp Paul set vip 1h");
		assertEquals("vip", LCPerms.api.getGroup(paul));
		// The API gives the end exactly as the row stores it.
		assertEquals(row("Paul")[1], LCPerms.api.getTime(paul));
	}

	@Test
	public void durationTokensAddEachUnitLargestFirstAndRefuseDoublesAndBadNumbers() throws Exception {
		// endDateFrom is tested on its own, with no plug-in given to the command.
		LCPCommand command = new LCPCommand(null);
		Date start = FORMAT.parse("2024-01-31 00:00:00");
		// One year and two months take the last day of January to the last day of March a year on,
		// three days give the third of April, and 4h, 5min and 6sec give 04:05:06.
		assertEquals("2025-04-03 04:05:06", command.endDateFrom(list("1a", "2m", "3j", "4h", "5min", "6sec"), start));
		// One month and one day from the last day of January end on the first of March.
		assertEquals("2024-03-01 00:00:00", command.endDateFrom(list("1m", "1j"), start));
		// A unit given twice gives an error text in place of a date.
		assertEquals("Erreur : Doublon de 'j' (jours)", command.endDateFrom(list("1j", "2j"), start));
		assertEquals("Erreur : 'h' (heurs) n'est pas précédé d'un nombre valide", command.endDateFrom(list("xh"), start));
	}

	/**
	 * A resizable ArrayList of the tokens, not the fixed-size list Arrays.asList returns.
	 */
	private static ArrayList<String> list(String... tokens) {
		return new ArrayList<>(Arrays.asList(tokens));
	}
}
