package open.survival;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles all the database queries necessary.
 */
public class Sequel {
	
	/**
	 * Both fields are static and shared. The constructor must have run and c must hold an open
	 * connection before any method here is called, or each call throws NullPointerException. A
	 * second instance replaces main for every caller.
	 */
	private static CommandHandler main;
	public static Connection c;
	
	public Sequel(CommandHandler instance) {
		main = instance;
	}
	
	
	/**
	 * Claims  the specified plot.
	 * 
	 * @param coords - Plot coordinates, as specified in config.yml.
	 * @param uuid - The uuid to add as the owner of the plot.
	 * @param displayName - The 'last known' display name of the player.
	 * 
	 * @return true if the query returned a result set.
	 * 
	 * @throws SQLException 
	 */
	@SuppressWarnings("deprecation")
	public static boolean claimPlot(String coords, String uuid, String displayName, int x, int z) throws SQLException {
		
		//Prepared statement to claim the plot
		PreparedStatement q = c.prepareStatement("INSERT INTO survivalplots_main (Plot, Owner, DisplayName, X, Z, Server) VALUES (?, ?, ?, ?, ?, ?);");
		q.setString(1, coords);
		q.setString(2, uuid);
		q.setString(3, displayName);
		// Shifting left by 4 multiplies by 16, so x=3 is stored as 48 and x=-2 as -32. Inputs
		// beyond ±134217727 overflow int and wrap. The cache below gets the same shifted values.
		q.setInt(4, x << 4);
		q.setInt(5, z << 4);
		// Every statement is scoped by SurvivalPlots.Settings.Server, so rows for other server ids
		// are left alone. getInt gives 0 when the key is missing.
		q.setInt(6, main.getConfig().getInt("SurvivalPlots.Settings.Server"));
		
		//Execute the query first, so a failed INSERT throws before the cache holds the claim
		boolean inserted;
		try(q) {
			inserted = q.execute();
		}
		
		//Update config file cache
		main.getConfig().set("SurvivalPlots.Cache.Plots." + coords + ".Owner", uuid);
		main.getConfig().set("SurvivalPlots.Cache.Plots." + coords + ".DisplayName", displayName);
		main.getConfig().set("SurvivalPlots.Cache.Plots." + coords + ".ForSale", "false");
		main.getConfig().set("SurvivalPlots.Cache.Plots." + coords + ".Price", 0);
		main.getConfig().set("SurvivalPlots.Cache.Plots." + coords + ".Locked", 1);
		main.getConfig().set("SurvivalPlots.Cache.Plots." + coords + ".X", x << 4);
		main.getConfig().set("SurvivalPlots.Cache.Plots." + coords + ".Z", z << 4);
		main.getConfig().set("SurvivalPlots.Cache.Plots." + coords + ".Exist", true);
		main.saveConfig();
		
		if(inserted) {
			return true;
		} else {
			return false;
		}
	}
	
	
	/**
	 * Claims plot and sets "Server" as the owner.
	 * 
	 * @param coords - Plot coordinate, as specified in config.yml.
	 * @param uuid - Not used, the owner is always "Server".
	 * @param displayName - Not used, the display name is always "Server".
	 * 
	 * @return true if the query returned a result set.
	 * 
	 * @throws SQLException 
	 */
	@SuppressWarnings("deprecation")
	public static boolean serverClaim(String coords, String uuid, String displayName, int x, int z) throws SQLException {
		
		//Prepared statement to claim the plot
		PreparedStatement q = c.prepareStatement("INSERT INTO survivalplots_main (Plot, Owner, DisplayName, X, Z, Server) VALUES (?, ?, ?, ?, ?, ?);");
		q.setString(1, coords);
		q.setString(2, "Server");
		q.setString(3, "Server");
		q.setInt(4, x << 4);
		q.setInt(5, z << 4);
		q.setInt(6, main.getConfig().getInt("SurvivalPlots.Settings.Server"));
		
		//Execute the query first, so a failed INSERT throws before the cache holds the claim
		boolean inserted;
		try(q) {
			inserted = q.execute();
		}
		
		//Update config file cache
		main.getConfig().set("SurvivalPlots.Cache.Plots." + coords + ".Owner", "Server");
		main.getConfig().set("SurvivalPlots.Cache.Plots." + coords + ".DisplayName", "Server");
		main.getConfig().set("SurvivalPlots.Cache.Plots." + coords + ".ForSale", "false");
		main.getConfig().set("SurvivalPlots.Cache.Plots." + coords + ".Price", 0);
		main.getConfig().set("SurvivalPlots.Cache.Plots." + coords + ".Locked", 1);
		main.getConfig().set("SurvivalPlots.Cache.Plots." + coords + ".X", x << 4);
		main.getConfig().set("SurvivalPlots.Cache.Plots." + coords + ".Z", z << 4);
		main.getConfig().set("SurvivalPlots.Cache.Plots." + coords + ".Exist", true);
		main.saveConfig();
		
		if(inserted) {
			return true;
		} else {
			return false;
		}
	}
	
	
	/**
	 * Unclaims the specified plot.
	 * 
	 * @param coords - Plot coordinates, as specified in config.yml.
	 * 
	 * @return true if both queries returned result sets.
	 * 
	 * @throws SQLException 
	 */
	@SuppressWarnings("deprecation")
	public static boolean unclaimPlot(String coords) throws SQLException {
		
		//Prepared statement to DELETE the plot entirely from main table
		PreparedStatement q = c.prepareStatement("DELETE FROM survivalplots_main WHERE Plot = ? && Server = ?;");
		
		//Prepared statement to DELETE any people trusted in this plot in the trusted table
		PreparedStatement q2 = c.prepareStatement("DELETE FROM survivalplots_trusted WHERE Plot = ? && Server = ?;");
		
		q.setString(1, coords);
		q.setInt(2, main.getConfig().getInt("SurvivalPlots.Settings.Server"));
		
		q2.setString(1, coords);
		q2.setInt(2, main.getConfig().getInt("SurvivalPlots.Settings.Server"));
		
		//Remove any usage of this plot from the config file
		main.getConfig().set("SurvivalPlots.Cache.Plots." + coords, null);
		// Setting the section to null and then writing Exist recreates the entry holding only
		// Exist=false. plotExist then answers false from the cache without querying the database.
		main.getConfig().set("SurvivalPlots.Cache.Plots." + coords + ".Exist", false);
		main.saveConfig();
		
		//Execute both queries, removing a plot and its trusted players
		try(q; q2) {
			boolean mainDeleted = q.execute();
			// The trusted rows are deleted in a separate statement after the main row, with no
			// transaction. If the first execute throws, the second never runs.
			boolean trustedDeleted = q2.execute();
			if(mainDeleted && trustedDeleted) {
				return true;
			} else {
				return false;
			}
		}
	}
	
	
	/**
	 * Add trusted player to the specified plot's trusted list.
	 * 
	 * @param coords - Plot coordinates, as specified in config.yml.
	 * @param uuid - The uuid to trust.
	 * 
	 * @return true if the query returned a result set.
	 * 
	 * @throws SQLException 
	 */
	@SuppressWarnings("deprecation")
	public static boolean trustPlayer(String coords, String uuid) throws SQLException {
		
		//Prepared statement to trust specified uuid
		PreparedStatement q = c.prepareStatement("INSERT INTO survivalplots_trusted (Plot, Trusted, Server) VALUES (?, ?, ?);");
		
		q.setString(1, coords);
		q.setString(2, uuid);
		q.setInt(3, main.getConfig().getInt("SurvivalPlots.Settings.Server"));
		
		//Add the uuid to the config file cache
		List<String> trustedTemp;
		trustedTemp = main.getConfig().getStringList("SurvivalPlots.Cache.Plots." + coords + ".TrustedList");
		// getStringList yields an empty list when the key is absent. The uuid is appended even if
		// it is already present, and the INSERT likewise adds a second row.
		trustedTemp.add(uuid);
		main.getConfig().set("SurvivalPlots.Cache.Plots." + coords + ".TrustedList", trustedTemp);
		main.saveConfig();
		
		//Execute the query
		try(q) {
			if(q.execute()) {
				return true;
			} else {
				return false;
			}
		}
	}
	
	
	/**
	 * Remove specified trusted player from specified plot's trusted list.
	 * 
	 * @param coords - Plot coordinates, as specified in config.yml.
	 * @param uuid - The uuid to untrust.
	 * 
	 * @return true if the query returned a result set.
	 * 
	 * @throws SQLException 
	 */
	@SuppressWarnings("deprecation")
	public static boolean untrustPlayer(String coords, String uuid) throws SQLException {
		
		//Prepared statement to untrust specified uuid
		PreparedStatement q = c.prepareStatement("DELETE FROM survivalplots_trusted WHERE Plot = ? && Trusted = ? && Server = ?;");
		
		q.setString(1, coords);
		q.setString(2, uuid);
		q.setInt(3, main.getConfig().getInt("SurvivalPlots.Settings.Server"));
		
		//Remove the uuid from the config file cache
		List<String> trustedTemp;
		trustedTemp = main.getConfig().getStringList("SurvivalPlots.Cache.Plots." + coords + ".TrustedList");
		// List.remove(Object) drops only the first occurrence, so a uuid listed twice stays in the
		// cached list once.
		trustedTemp.remove(uuid);
		main.getConfig().set("SurvivalPlots.Cache.Plots." + coords + ".TrustedList", trustedTemp);
		main.saveConfig();
		
		//Execute the query
		try(q) {
			if(q.execute()) {
				return true;
			} else {
				return false;
			}
		}
	}
	
	
	/**
	 * Renames the specified plot to the specified new name.
	 * 
	 * @param coords - Plot coordinates, as specified in config.yml.
	 * @param newName - New plot name
	 * 
	 * @return true if the query returned a result set.
	 * 
	 * @throws SQLException 
	 */
	@SuppressWarnings("deprecation")
	public static boolean setPlotName(String coords, String newName) throws SQLException {
		
		//Prepared Statement to change the name of the plot
		PreparedStatement q = c.prepareStatement("UPDATE survivalplots_main SET PlotName = ? WHERE Plot = ? && Server = ?;");
		
		q.setString(1, newName);
		q.setString(2, coords);
		q.setInt(3, main.getConfig().getInt("SurvivalPlots.Settings.Server"));
		
		//Update the plot name in the config file cache
		main.getConfig().set("SurvivalPlots.Cache.Plots." + coords + ".PlotName", newName);
		main.saveConfig();
		
		//Execute the query
		try(q) {
			if(q.execute()) {
				return true;
			} else {
				return false;
			}
		}
	}
	
	
	/**
	 * Sets the lock value of the specified plot.
	 * 
	 * @param coords - Plot coordinates, as specified in config.yml.
	 * @param status - The new lock value.
	 * 
	 * @return true if the query returned a result set.
	 * 
	 * @throws SQLException 
	 */
	@SuppressWarnings("deprecation")
	public static boolean lockPlot(String coords, int status) throws SQLException {
		
		//Prepared statement to set specified plot's locked value
		PreparedStatement q = c.prepareStatement("UPDATE survivalplots_main SET Locked = ? WHERE Plot = ? && Server = ?;");
		
		q.setInt(1, status);
		q.setString(2, coords);
		q.setInt(3, main.getConfig().getInt("SurvivalPlots.Settings.Server"));
		
		//Update the lock status in the config file cache
		main.getConfig().set("SurvivalPlots.Cache.Plots." + coords + ".Locked", status);
		main.saveConfig();
		
		//Execute the query
		try(q) {
			if(q.execute()) {
				return true;
			} else {
				return false;
			}
		}
	}
	
	
	/**
	 * Sets the specified plot to for sale as specified by the owner.
	 * 
	 * @param coords - Plot coordinates, as specified in config.yml.
	 * @param price - How much the owner wants it sold for.
	 * 
	 * @return true if the query returned a result set.
	 * 
	 * @throws SQLException 
	 */
	@SuppressWarnings("deprecation")
	public static boolean setForSale(String coords, int price) throws SQLException {
		
		//Prepared statement to set specified plot's for sale status and price
		PreparedStatement q = c.prepareStatement("UPDATE survivalplots_main SET ForSale = ?, Price = ? WHERE Plot = ? && Server = ?;");
		
		// ForSale is stored as the text "true" or "false" to fit the varchar(5) column, and the
		// cache keeps the same strings.
		q.setString(1, "true");
		q.setInt(2, price);
		q.setString(3, coords);
		q.setInt(4, main.getConfig().getInt("SurvivalPlots.Settings.Server"));
		
		//Update the plot for sale status and price in the config file cache
		main.getConfig().set("SurvivalPlots.Cache.Plots." + coords + ".ForSale", "true");
		main.getConfig().set("SurvivalPlots.Cache.Plots." + coords + ".Price", price);
		main.saveConfig();
		
		//Execute the query
		try(q) {
			if(q.execute()) {
				return true;
			} else {
				return false;
			}
		}
	}
	
	
	/**
	 * Sets the specified plot to not for sale.
	 * 
	 * @param coords
	 * 
	 * @return true if the query returned a result set.
	 * 
	 * @throws SQLException 
	 */
	@SuppressWarnings("deprecation")
	public static boolean setNotForSale(String coords) throws SQLException {
		
		//Prepared statement to set specified plot's for sale status and price to "not for sale"
		PreparedStatement q = c.prepareStatement("UPDATE survivalplots_main SET ForSale = ?, Price = ? WHERE Plot = ? && Server = ?;");
		
		q.setString(1, "false");
		q.setInt(2, 0);
		q.setString(3, coords);
		q.setInt(4, main.getConfig().getInt("SurvivalPlots.Settings.Server"));
		
		//Update the plot for sale status and price in the config file cache
		main.getConfig().set("SurvivalPlots.Cache.Plots." + coords + ".ForSale", "false");
		main.getConfig().set("SurvivalPlots.Cache.Plots." + coords + ".Price", 0);
		main.saveConfig();
		
		//Execute the query
		try(q) {
			if(q.execute()) {
				return true;
			} else {
				return false;
			}
		}
	}
	
	
	/**
	 * Sets the specified plot to a new owner.
	 * 
	 * @param coords
	 * @param uuid - Uuid to be the new owner
	 * @param displayName - Display name the person we are making the owner
	 * 
	 * @return true if both queries returned result sets.
	 * 
	 * @throws SQLException 
	 */
	@SuppressWarnings("deprecation")
	public static boolean setNewOwner(String coords, String uuid, String displayName) throws SQLException {
		
		//Prepared statement to set specified plot to new owner and reset important properties
		PreparedStatement q = c.prepareStatement("UPDATE survivalplots_main SET Owner = ?, DisplayName = ?, PlotName = ?, ForSale = ?, Price = ? WHERE Plot = ? && Server = ?;");
		
		//Prepared statement to DELETE any people trusted in this plot in the trusted table
		PreparedStatement q2 = c.prepareStatement("DELETE FROM survivalplots_trusted WHERE Plot = ? && Server = ?;");
		
		q.setString(1, uuid);
		q.setString(2, displayName);
		// setString with null writes SQL NULL, which PlotName allows; the cache mirrors this by
		// removing the PlotName key.
		q.setString(3, null);
		q.setString(4, "false");
		q.setInt(5, 0);
		q.setString(6, coords);
		q.setInt(7, main.getConfig().getInt("SurvivalPlots.Settings.Server"));
		
		q2.setString(1, coords);
		q2.setInt(2, main.getConfig().getInt("SurvivalPlots.Settings.Server"));
		
		//Update the owner's uuid in the config file cache
		main.getConfig().set("SurvivalPlots.Cache.Plots." + coords + ".Owner", uuid);
		//And displayName
		main.getConfig().set("SurvivalPlots.Cache.Plots." + coords + ".DisplayName", displayName);
		//Reset the rest of the plots properties
		main.getConfig().set("SurvivalPlots.Cache.Plots." + coords + ".PlotName", null);
		// Only TrustedList is removed and any ".Trusted" marker stays, so getTrustedList then
		// returns an empty list from the cache, matching the deleted rows.
		main.getConfig().set("SurvivalPlots.Cache.Plots." + coords + ".TrustedList", null);
		main.getConfig().set("SurvivalPlots.Cache.Plots." + coords + ".ForSale", "false");
		main.getConfig().set("SurvivalPlots.Cache.Plots." + coords + ".Price", 0);
		main.getConfig().set("SurvivalPlots.Cache.Plots." + coords + ".Locked", 1);
		main.getConfig().set("SurvivalPlots.Cache.Plots." + coords + ".Exist", true);
		main.saveConfig();
		
		//Execute both queries
		try(q; q2) {
			boolean ownerUpdated = q.execute();
			// Same order as unclaimPlot: if the UPDATE throws, the trusted rows are kept even though
			// the cache already shows the new owner.
			boolean trustedDeleted = q2.execute();
			if(ownerUpdated && trustedDeleted) {
				return true;
			} else {
				return false;
			}
		}
	}
	
	
	/**
	 * Deletes the specified plot and its trusted players.
	 * 
	 * @param coords
	 * 
	 * @return true if both queries returned result sets.
	 * 
	 * @throws SQLException 
	 */
	@SuppressWarnings("deprecation")
	public static boolean purgePlot(String coords) throws SQLException {
		
		//Prepared statement to DELETE the plot entirely from main table
		PreparedStatement q = c.prepareStatement("DELETE FROM survivalplots_main WHERE Plot = ? && Server = ?;");
		
		//Prepared statement to DELETE any people trusted in this plot in the trusted table
		PreparedStatement q2 = c.prepareStatement("DELETE FROM survivalplots_trusted WHERE Plot = ? && Server = ?;");
		
		q.setString(1, coords);
		q.setInt(2, main.getConfig().getInt("SurvivalPlots.Settings.Server"));
		
		q2.setString(1, coords);
		q2.setInt(2, main.getConfig().getInt("SurvivalPlots.Settings.Server"));
		
		//Remove any usage of this plot from the config file
		main.getConfig().set("SurvivalPlots.Cache.Plots." + coords, null);
		// As in unclaimPlot, the entry is rebuilt with only Exist=false, so plotExist reports the
		// plot absent from the cache alone.
		main.getConfig().set("SurvivalPlots.Cache.Plots." + coords + ".Exist", false);
		main.saveConfig();
		
		//Execute both queries
		try(q; q2) {
			boolean mainDeleted = q.execute();
			boolean trustedDeleted = q2.execute();
			if(mainDeleted && trustedDeleted) {
				return true;
			} else {
				return false;
			}
		}
	}
	
	
	/**
	 * Deletes ALL plots owned by the specified player from the main table.
	 * 
	 * @param owner
	 * 
	 * @return true if the query returned a result set.
	 * 
	 * @throws SQLException 
	 */
	@SuppressWarnings("deprecation")
	public static boolean purgePlayer(String owner) throws SQLException {
		
		//Prepared statement to DELETE ALL plots owned by specified owner
		PreparedStatement q = c.prepareStatement("DELETE FROM survivalplots_main WHERE Owner = ? && Server = ?;");
		
		q.setString(1, owner);
		q.setInt(2, main.getConfig().getInt("SurvivalPlots.Settings.Server"));
		
		//Clear the plots cache from the config file
		main.getConfig().set("SurvivalPlots.Cache", null);
		main.saveConfig();
		
		//Execute the query
		try(q) {
			if(q.execute()) {
				return true;
			} else {
				return false;
			}
		}
	}
	
	
	/**
	 * Purging ALL plots and ALL trusted players.
	 *
	 * @return true if both queries returned result sets.
	 * 
	 * @throws SQLException 
	 */
	@SuppressWarnings("deprecation")
	public static boolean purgeAll() throws SQLException {
		
		//Prepared statement to DELETE ALL plots from main table
		PreparedStatement q = c.prepareStatement("DELETE FROM survivalplots_main WHERE Server = ?;");
		
		//And ALL players from trusted table
		PreparedStatement q2 = c.prepareStatement("DELETE FROM survivalplots_trusted WHERE Server = ?;");
		
		q.setInt(1, main.getConfig().getInt("SurvivalPlots.Settings.Server"));
		
		q2.setInt(1, main.getConfig().getInt("SurvivalPlots.Settings.Server"));
		
		//Clear the plots cache from the config file
		main.getConfig().set("SurvivalPlots.Cache", null);
		main.saveConfig();
		
		//Execute both queries
		try(q; q2) {
			boolean mainDeleted = q.execute();
			boolean trustedDeleted = q2.execute();
			if(mainDeleted && trustedDeleted) {
				return true;
			} else {
				return false;
			}
		}
	}
	
	
	/**
	 * Retrieves trusted players of specified plot.
	 * 
	 * @param coords
	 * 
	 * @return ArrayList<String> of trusted players uuids'.
	 * 
	 * @throws SQLException 
	 */
	@SuppressWarnings("deprecation")
	public static ArrayList<String> getTrustedList(String coords) throws SQLException {
		
		// The cache is used only once the ".Trusted" marker exists, and that marker is written
		// only by the database load below. A TrustedList built by trustPlayer alone does not count
		// as a cache hit.
		if(main.getConfig().getString("SurvivalPlots.Cache.Plots." + coords + ".Trusted") != null) {
			//Trusted players are cached in the config file
			List<String> trustedTemp = main.getConfig().getStringList("SurvivalPlots.Cache.Plots." + coords + ".TrustedList");
			ArrayList<String> trusted = new ArrayList<String>();
			
			//Loop through the trusted players and return them
			for(String s : trustedTemp) {
				trusted.add(s);
			}
			return trusted;
		}
		
		//Get all trusted players for the plot in the database
		PreparedStatement q = c.prepareStatement("SELECT * FROM survivalplots_trusted WHERE Plot = ? && Server = ?;");
		
		q.setString(1, coords);
		q.setInt(2, main.getConfig().getInt("SurvivalPlots.Settings.Server"));
		
		try(q) {
			ResultSet rs = q.executeQuery();
			
			//Create a new list to store all the trusted players
			ArrayList<String> trusted = new ArrayList<String>();
			List<String> trustedTemp;
			// The database rows replace any TrustedList already cached. trustPlayer writes its uuid
			// to both, so appending the rows would list it twice.
			trustedTemp = new ArrayList<String>();
			// The marker is written before the rows are read, so from now on this plot's trusted list
			// is served from the cache.
			main.getConfig().set("SurvivalPlots.Cache.Plots." + coords + ".Trusted", "true");
			
			//Add all trusted players to the list
			while(rs.next()) {
				trusted.add(rs.getString("Trusted"));
				trustedTemp.add(rs.getString("Trusted"));
			}
			
			main.getConfig().set("SurvivalPlots.Cache.Plots." + coords + ".TrustedList", trustedTemp);
			main.saveConfig();
			
			rs.close();
			return trusted;
		}
	}
	
	
	/**
	 * Check how many users are trusted in plot.
	 * 
	 * @param coords
	 * 
	 * @return int of players amount trusted in plot.
	 * 
	 * @throws SQLException 
	 */
	@SuppressWarnings("deprecation")
	public static int getTrustedAmount(String coords) throws SQLException {
		
		//Get all trusted players for the plot
		PreparedStatement q = c.prepareStatement("SELECT * FROM survivalplots_trusted WHERE Plot = ? && Server = ?;");
		
		// The count always comes from the database and never from the cached TrustedList.
		q.setString(1, coords);
		q.setInt(2, main.getConfig().getInt("SurvivalPlots.Settings.Server"));
		
		try(q) {
			ResultSet rs = q.executeQuery();
			
			int i = 0;
			
			//Count the trusted players
			while(rs.next()) {
				i++;
			}
			
			rs.close();
			return i;
		}
	}
	
	
	/**
	 * Returns list of all plots' owned by specified player.
	 * 
	 * @param uuid
	 * 
	 * @return ArrayList<String> with all plot coordinates.
	 * 
	 * @throws SQLException 
	 */
	@SuppressWarnings("deprecation")
	public static ArrayList<String> getPlotList(String uuid) throws SQLException {
		
		//Get ALL plots' of specified owner
		PreparedStatement q = c.prepareStatement("SELECT * FROM survivalplots_main WHERE Owner = ? && Server = ?;");
		
		q.setString(1, uuid);
		q.setInt(2, main.getConfig().getInt("SurvivalPlots.Settings.Server"));
		
		try(q) {
			ResultSet rs = q.executeQuery();
			
			//Create a new list to store all the plots owned by the uuid
			ArrayList<String> plots = new ArrayList<String>();
			
			//Add all plots to the list
			while(rs.next()) {
				plots.add(rs.getString("Plot"));
			}
			
			rs.close();
			return plots;
		}
	}
	
	
	/**
	 * Check how many plots the specified owner has, across all servers.
	 * 
	 * @param owner
	 * 
	 * @return int of amount plots owned for specified uuid, 0 on a database error
	 */
	@SuppressWarnings("deprecation")
	public static int getPlotAmount(String owner) {
		
		//Get all plots of the owner
		try(PreparedStatement q = c.prepareStatement("SELECT * FROM survivalplots_main WHERE Owner = ?;")) {
			
			// No Server filter here, so plots under every server id are counted.
			q.setString(1, owner);
			
			ResultSet rs = q.executeQuery();
			
			int i = 0;
			
			//Count the plots
			while(rs.next()) {
				i++;
			}
			
			rs.close();
			return i;
		} catch(SQLException e) {
			return 0;
		}
	}
	
	
	/**
	 * Returns map of collected data from the config cache or the database.
	 * 
	 * @param coords
	 * 
	 * @return Map (String:String) of details.
	 * 
	 * @throws SQLException 
	 */
	@SuppressWarnings("deprecation")
	public static Map<String, String> getPlotInfo(String coords) throws SQLException {
		
		//If the config has any data stored
		if(main.getConfig().getString("SurvivalPlots.Cache.Plots." + coords) != null) {
			// This branch is taken for any cached section, including one holding only Exist=false.
			// Keys never cached come back null, and X and Z come back "0".
			Map<String, String> info = new HashMap<String, String>();
			info.put("Plot", coords);
			info.put("Owner", (main.getConfig().getString("SurvivalPlots.Cache.Plots." + coords + ".Owner")));
			info.put("DisplayName", (main.getConfig().getString("SurvivalPlots.Cache.Plots." + coords + ".DisplayName")));
			info.put("PlotName", (main.getConfig().getString("SurvivalPlots.Cache.Plots." + coords + ".PlotName")));
			info.put("ForSale", (main.getConfig().getString("SurvivalPlots.Cache.Plots." + coords + ".ForSale")));
			info.put("Price", (main.getConfig().getString("SurvivalPlots.Cache.Plots." + coords + ".Price")));
			info.put("Locked", (main.getConfig().getString("SurvivalPlots.Cache.Plots." + coords + ".Locked")));
			info.put("X", (String.valueOf(main.getConfig().getInt("SurvivalPlots.Cache.Plots." + coords + ".X"))));
			info.put("Z", (String.valueOf(main.getConfig().getInt("SurvivalPlots.Cache.Plots." + coords + ".Z"))));
			
			return info;
		}
		//Else get the plot from the database
		PreparedStatement q = c.prepareStatement("SELECT * FROM survivalplots_main WHERE Plot = ? && Server = ?;");
		
		q.setString(1, coords);
		q.setInt(2, main.getConfig().getInt("SurvivalPlots.Settings.Server"));
		
		try(q) {
			ResultSet rs = q.executeQuery();
			
			// Only the first matching row is read. With no match the cursor is past the end, so the
			// column reads below throw SQLException instead of returning an empty map.
			rs.next();
			
			//Put the data recovered from mySQL into the config file for future quick recovery
			main.getConfig().set("SurvivalPlots.Cache.Plots." + coords + ".Owner", rs.getString("Owner"));
			main.getConfig().set("SurvivalPlots.Cache.Plots." + coords + ".DisplayName", rs.getString("DisplayName"));
			main.getConfig().set("SurvivalPlots.Cache.Plots." + coords + ".PlotName", rs.getString("PlotName"));
			main.getConfig().set("SurvivalPlots.Cache.Plots." + coords + ".ForSale", rs.getString("ForSale"));
			// Price, Locked, X and Z are cached as ints, with X and Z already multiplied by 16, so
			// cache readers see the same numbers as the table.
			main.getConfig().set("SurvivalPlots.Cache.Plots." + coords + ".Price", rs.getInt("Price"));
			main.getConfig().set("SurvivalPlots.Cache.Plots." + coords + ".Locked", rs.getInt("Locked"));
			main.getConfig().set("SurvivalPlots.Cache.Plots." + coords + ".X", rs.getInt("X"));
			main.getConfig().set("SurvivalPlots.Cache.Plots." + coords + ".Z", rs.getInt("Z"));
			main.getConfig().set("SurvivalPlots.Cache.Plots." + coords + ".Exist", true);
			main.saveConfig();
			
			Map<String, String> info = new HashMap<String, String>();
			info.put("Plot", (rs.getString("Plot")));
			info.put("Owner", (rs.getString("Owner")));
			info.put("DisplayName", (rs.getString("DisplayName")));
			info.put("PlotName", (rs.getString("PlotName")));
			info.put("ForSale", (rs.getString("ForSale")));
			info.put("Price", (String.valueOf(rs.getInt("Price"))));
			info.put("Locked", (String.valueOf(rs.getInt("Locked"))));
			info.put("X", (String.valueOf(rs.getInt("X"))));
			info.put("Z", (String.valueOf(rs.getInt("Z"))));
			
			rs.close();
			return info;
		}
	}
	
	
	/**
	 * Check if plot exist in the database.
	 * 
	 * @param coords
	 * 
	 * @return boolean of if plot exist in the database.
	 * 
	 * @throws SQLException 
	 */
	@SuppressWarnings("deprecation")
	public static boolean plotExist(String coords) throws SQLException {
		
		if(main.getConfig().getString("SurvivalPlots.Cache.Plots." + coords) != null) {
			//If the config has any data stored, use the cached exist flag
			if(main.getConfig().getBoolean("SurvivalPlots.Cache.Plots." + coords + ".Exist")) {
				return true;
			} else {
				return false;
			}
		}
		
		//Prepared statement to recover plot info
		PreparedStatement q = c.prepareStatement("SELECT * FROM survivalplots_main WHERE Plot = ? && Server = ?;");
		q.setString(1, coords);
		q.setInt(2, main.getConfig().getInt("SurvivalPlots.Settings.Server"));
		
		try(q) {
			ResultSet rs = q.executeQuery();
			
			//If the ResultSet contained any data for this plot, then plot exist
			if(rs.next()) {
				
				//Put the data recovered from mySQL into the config file for future quick recovery
				main.getConfig().set("SurvivalPlots.Cache.Plots." + coords + ".Owner", rs.getString("Owner"));
				main.getConfig().set("SurvivalPlots.Cache.Plots." + coords + ".DisplayName", rs.getString("DisplayName"));
				main.getConfig().set("SurvivalPlots.Cache.Plots." + coords + ".PlotName", rs.getString("PlotName"));
				main.getConfig().set("SurvivalPlots.Cache.Plots." + coords + ".ForSale", rs.getString("ForSale"));
				main.getConfig().set("SurvivalPlots.Cache.Plots." + coords + ".Price", rs.getInt("Price"));
				main.getConfig().set("SurvivalPlots.Cache.Plots." + coords + ".Locked", rs.getInt("Locked"));
				main.getConfig().set("SurvivalPlots.Cache.Plots." + coords + ".X", rs.getInt("X"));
				main.getConfig().set("SurvivalPlots.Cache.Plots." + coords + ".Z", rs.getInt("Z"));
				main.getConfig().set("SurvivalPlots.Cache.Plots." + coords + ".Exist", true);
				main.saveConfig();
				
				rs.close();
				return true;
			} else {
				rs.close();
				
				//Put "plot not exist" in the config file
				main.getConfig().set("SurvivalPlots.Cache.Plots." + coords + ".Exist", false);
				main.saveConfig();
				
				return false;
			}
		}
	}
	

	/**
	 * Creates the main table if it does not exist.
	 */
	@SuppressWarnings("deprecation")
	public static boolean createMainTableIfDoesNotExist() {
		//Count the main tables in the configured schema
		try(PreparedStatement q = c.prepareStatement("SELECT COUNT(*) AS count FROM information_schema.TABLES WHERE (TABLE_SCHEMA = ?) AND (TABLE_NAME = 'survivalplots_main');")) {
			q.setString(1, main.getConfig().getString("SurvivalPlots.MySQL.Database"));
			ResultSet rs = q.executeQuery();
			
			//If table does not exist
			if(rs.next() && rs.getInt("count") == 0) {
				//Creating the main table
				try(PreparedStatement q2 = c.prepareStatement("CREATE TABLE `survivalplots_main` (`Id` int(10) NOT NULL AUTO_INCREMENT, `Plot` varchar(50) NOT NULL, `Owner` varchar(36) NOT NULL, `DisplayName` varchar(25) NOT NULL, `PlotName` varchar(255) DEFAULT NULL, `Locked` int(1) NOT NULL DEFAULT '0', `ForSale` varchar(5) NOT NULL DEFAULT 'false', `Price` int(11) NOT NULL DEFAULT '0', `Mobs` varchar(5) NOT NULL DEFAULT 'true', `X` int(10) NOT NULL DEFAULT '0', `Z` int(10) NOT NULL DEFAULT '0', `Server` int(1) NOT NULL DEFAULT '2', PRIMARY KEY (`Id`)) ENGINE=MyISAM AUTO_INCREMENT=0 DEFAULT CHARSET=latin1;")) {
					
					if(q2.execute()) {
						rs.close();
						return true;
					}
				}
			}
			
			rs.close();
			return false;
		} catch(SQLException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	
	/**
	 * Creates the trust table if it does not exist.
	 */
	@SuppressWarnings("deprecation")
	public static boolean createTrustTableIfDoesNotExist() {
		//Count the trust tables in the configured schema
		try(PreparedStatement q = c.prepareStatement("SELECT COUNT(*) AS count FROM information_schema.TABLES WHERE (TABLE_SCHEMA = ?) AND (TABLE_NAME = 'survivalplots_trusted');")) {
			q.setString(1, main.getConfig().getString("SurvivalPlots.MySQL.Database"));
			ResultSet rs = q.executeQuery();
			
			//If table does not exist
			if(rs.next() && rs.getInt("count") == 0) {
				//Creating the trust table
				try(PreparedStatement q2 = c.prepareStatement("CREATE TABLE `survivalplots_trusted` (`Id` int(10) NOT NULL AUTO_INCREMENT, `Plot` varchar(50) NOT NULL, `Trusted` varchar(36) NOT NULL, `Server` int(1) NOT NULL DEFAULT '2', PRIMARY KEY (`Id`), KEY `Id` (`Id`)) ENGINE=MyISAM AUTO_INCREMENT=0 DEFAULT CHARSET=latin1;")) {
					
					if(q2.execute()) {
						rs.close();
						return true;
					}
				}
			}

			rs.close();
			return false;
		} catch(SQLException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	
	/**
	 * The mysql interactive time variable is set to a week to prevent timeout.
	 */
	public static void setInteractiveTimeoutVariable() {
		try(PreparedStatement q = c.prepareStatement("SET GLOBAL interactive_timeout = 604800;")) {
			
			//Clear the plots cache from the config file
			main.getConfig().set("SurvivalPlots.Cache", null);
			main.saveConfig();
			
			q.execute();
		} catch(SQLException e) { }
	}
	
	
	/**
	 * The mysql wait time variable is set to a week to prevent timeout.
	 */
	public static void setWaitTimeoutVariable() {
		try(PreparedStatement q = c.prepareStatement("SET GLOBAL wait_timeout = 604800;")) {
			
			//Clear the plots cache from the config file
			main.getConfig().set("SurvivalPlots.Cache", null);
			main.saveConfig();
			
			q.execute();
		} catch(SQLException e) { }
	}
	
	
}
