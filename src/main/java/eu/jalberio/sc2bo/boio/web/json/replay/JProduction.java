package eu.jalberio.sc2bo.boio.web.json.replay;

/** one production of a replay player: game time in seconds and the production name (Gson)
 */
public class JProduction {

	private int time;
	private String production;

	public int getTime() {return time;}
	public String getProduction() {return production;}
}
