/*
 * Holds one replay as Gson parses it: the game's Metainfo and the players, each player carrying
 * its own production list.
 */
package eu.jalberio.sc2bo.boio.web.json.replay;

import java.util.List;

/** a replay as parsed by the web database's parsesc2replay call (Gson)
 */
public class JReplay {

	private Metainfo metainfo;
	/**
	 * No initializer, so playerList is null when the JSON has no such key.
	 */
	private List<JPlayer> playerList;

	public Metainfo getMetainfo() {return metainfo;}
	public List<JPlayer> getPlayerList() {return playerList;}

	/** game information of the replay
	 */
	public static class Metainfo {

		private String type;
		private String map;
		private String realm;
		private String filename = "";
		private String gameversion;
		private String date;
		private String gamelength;

		public String getType() {return type;}
		public String getMap() {return map;}
		public String getRealm() {return realm;}
		/**
		 * The getter maps a null field to "", so callers always get a string even when the JSON
		 * sets filename to null.
		 */
		public String getFilename() {return filename == null ? "" : filename;}
		public String getGameversion() {return gameversion;}
		public String getDate() {return date;}
		public String getGamelength() {return gamelength;}
	}
}
