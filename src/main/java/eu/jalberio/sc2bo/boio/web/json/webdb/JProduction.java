/*
 * One build order step for Gson: supply, time, production name and note, set by the constructor
 * and only read afterwards.
 */
package eu.jalberio.sc2bo.boio.web.json.webdb;

/** one build order step of a JBuildorder (Gson)
 */
public class JProduction {

	private int supply;
	private int time;
	private String production;
	private String note;

	/**
	 * Gson parses through this constructor; the other one builds steps in code.
	 */
	public JProduction() {
	}

	public JProduction(int supply, int time, String production, String note) {
		this.supply = supply;
		this.time = time;
		this.production = production;
		this.note = note;
	}

	public int getSupply() {return supply;}
	public int getTime() {return time;}
	public String getProduction() {return production;}
	public String getNote() {return note;}
}
