package eu.jalberio.sc2bo.boio.web.json.webdb;

/** one opponent race of a JBuildorder (Gson)
 */
public class JVersus {

	private String versus;

	public JVersus() {
	}

	public JVersus(String versus) {
		this.versus = versus;
	}

	public String getVersus() {return versus;}
}
