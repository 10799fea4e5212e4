package eu.jalberio.sc2bo.boio.web.json.webdb;

/** one tag of a JBuildorder (Gson)
 */
public class JTag {

	private String tag;

	public JTag() {
	}

	public JTag(String tag) {
		this.tag = tag;
	}

	public String getTag() {return tag;}
}
