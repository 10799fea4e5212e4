/*
 * One replay or video link for Gson: hoster, url and note, set by the constructor and only read
 * afterwards.
 */
package eu.jalberio.sc2bo.boio.web.json.webdb;

/** one replay/video link of a JBuildorder (Gson)
 */
public class JReplay {

	private String hoster;
	private String url;
	private String note;

	public JReplay() {
	}

	public JReplay(String hoster, String url, String note) {
		this.hoster = hoster;
		this.url = url;
		this.note = note;
	}

	public String getHoster() {return hoster;}
	public String getUrl() {return url;}
	public String getNote() {return note;}
}
