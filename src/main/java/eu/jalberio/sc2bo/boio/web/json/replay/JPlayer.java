package eu.jalberio.sc2bo.boio.web.json.replay;

import android.content.Context;
import eu.jalberio.sc2bo.R;

import java.util.List;

/** one player of a parsed replay (Gson)
 */
public class JPlayer {

	private String name;
	private String race;
	private int apm;
	private boolean won;
	private List<JProduction> productionList;

	public String getName() {return name;}
	public String getRace() {return race;}
	public int getApm() {return apm;}
	public boolean getWon() {return won;}
	public List<JProduction> getProductionList() {return productionList;}

	/** label of the player, e.g. "Name (Terran)" */
	public String getPlayerRaceString() {
		return name + " (" + race + ")";
	}

	/** one line of the replay description, e.g. "Player 1: Name (Terran), APM 80" */
	public String getPlayerRaceApmString(Context context, int playerNo) {
		return context.getString(R.string.general_player) + " " + playerNo + ": " + getPlayerRaceString() + ", APM " + apm;
	}
}
