package eu.jalberio.sc2bo.boio.web.json.sc2builds;

/** one step of a SC2Builds phase; time is "m:ss" (Gson)
 */
public class JSC2BuildsProduction {

	private int supply;
	private String time;
	private String item;
	private String notes;

	public int getSupply() {return supply;}
	public String getTime() {return time;}
	public String getItem() {return item;}
	public String getNotes() {return notes;}
}
