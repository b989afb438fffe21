package com.galdelor.lcperms;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Each instance opens its own connection, so every new Sql means a new MySQL connection, which
 * its user closes with close().
 */
public class Sql {
	private LCPerms p;
	private Connection conn;
	private Statement stat;

	public Sql(LCPerms p) {
		this.p = p;
		// Both fields are always null at this point, so connect always runs.
		if (stat == null || conn == null) {
			connect();
		} else {
			if (!isOn()) {
				connect();
			}
		}
	}

	public void connect() {
		// The port is fixed at 3306, so sql.url holds only the host.
		String url = "jdbc:mysql://" + p.getConfig().getString("sql.url")
				+ ":3306/" + p.getConfig().getString("sql.database");
		String user = p.getConfig().getString("sql.user");
		String password = p.getConfig().getString("sql.password");
		try {
			// A missing driver is only printed. The connection attempt still runs, and if it
			// fails, conn and stat stay null.
			Class.forName("com.mysql.jdbc.Driver");
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}
		try {
			conn = DriverManager.getConnection(url, user, password);
			stat = conn.createStatement();
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns true only if the table has at least one row, so an empty table counts as off.
	 */
	public boolean isOn() {
		try {
			ResultSet result = stat.executeQuery("SELECT * FROM "
					+ p.getConfig().getString("sql.table"));
			if (result.next()) {
				return true;
			} else {
				return false;
			}
		} catch (SQLException e) {
			return false;
		}
	}

	/**
	 * Returns "" when there is no row or the query fails.
	 */
	public String getTime(String uuid) {
		Statement stmt = null;
		try {
			stmt = conn.createStatement();
			String sql = "SELECT `date` FROM "
					+ p.getConfig().getString("sql.table") + " WHERE `uid`='"
					+ uuid + "'";

			ResultSet rs = stmt.executeQuery(sql);
			if (rs.next()) {
				return rs.getString("date");
			} else {
				return "";

			}
		} catch (SQLException e) {
			return "";

		}
	}

	/**
	 * Returns null on an SQL error, and the error is logged.
	 */
	public ResultSet query(String sql) {
		try {
			return stat.executeQuery(sql);
		} catch (SQLException e) {
			p.log.severe("Erreur -> " + e.getMessage());
			return null;
		}
	}

	/**
	 * Closes the connection, and with it its statements and result sets.
	 */
	public void close() {
		try {
			// conn stays null when connect failed.
			if (conn != null) {
				conn.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true on success whatever the number of affected rows.
	 */
	public boolean insert(String sql) {
		try {
			stat.executeUpdate(sql);
			return true;
		} catch (SQLException e) {
			p.log.severe("Erreur -> " + e.getMessage());
			return false;
		}
	}

	// Runs an update with the given values bound to the '?' placeholders; true when it matched a
	// row.
	public boolean insert(String sql, String... params) {
		// JDBC indexes start at 1, so params[0] fills the first '?'. The statement is closed on
		// every path.
		try (PreparedStatement statement = conn.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				statement.setString(i + 1, params[i]);
			}
			return statement.executeUpdate() > 0;
		} catch (SQLException e) {
			p.log.severe("Erreur -> " + e.getMessage());
			return false;
		}
	}
}
