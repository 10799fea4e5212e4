package eu.jalberio.sc2bo.boio.web.json.webdb;

/** request body of the web database calls (Gson); getbo, deletebo and getnewbocount use only the id
 */
public class JSearchRequest {

	private int id;
	private String race;
	private String versus;
	private String constraint;
	private int limitOffset;
	private int limitPerPage;
	private int expansionLevel;

	public JSearchRequest() {
	}

	public JSearchRequest(String race, String versus, String constraint, int limitOffset, int limitPerPage, int expansionLevel) {
		this.race = race;
		this.versus = versus;
		this.constraint = constraint;
		this.limitOffset = limitOffset;
		this.limitPerPage = limitPerPage;
		this.expansionLevel = expansionLevel;
	}

	public void setId(int id) {this.id = id;}
	public void setRace(String race) {this.race = race;}
	public void setVersus(String versus) {this.versus = versus;}
}
