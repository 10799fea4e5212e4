/*
 * Gson target for one SC2Builds build order: header fields, then phases, each phase holding its
 * steps.
 */
package eu.jalberio.sc2bo.boio.web.json.sc2builds;

import java.util.ArrayList;
import java.util.List;

/** a build order from SC2Builds (Gson); versus, tags and difficulty are comma separated lists
 */
public class JSC2BuildsBo {

	private int id;
	private String title;
	private String summary;
	private String author;
	private String race;
	/**
	 * versus, tags, difficulty and patch start as "" and phases as an empty list; Gson runs the
	 * implicit no-arg constructor, so keys missing from the JSON leave these empty instead of
	 * null, while title, author and the other fields stay null.
	 */
	private String versus = "";
	private String mobileUrl;
	private String tags = "";
	private String difficulty = "";
	private String patch = "";
	private List<JSC2BuildsPhases> phases = new ArrayList<JSC2BuildsPhases>();

	public int getId() {return id;}
	public String getTitle() {return title;}
	public String getSummary() {return summary;}
	public String getAuthor() {return author;}
	public String getRace() {return race;}
	public String getVersus() {return versus;}
	public String getMobileUrl() {return mobileUrl;}
	public String getTags() {return tags;}
	public String getDifficulty() {return difficulty;}
	public String getPatch() {return patch;}
	public List<JSC2BuildsPhases> getPhases() {return phases;}
}
