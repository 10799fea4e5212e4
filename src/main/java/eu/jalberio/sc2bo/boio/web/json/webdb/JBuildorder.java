/*
 * Carries one build order both ways through Gson: filled with setters and add methods before it is
 * sent or exported, and read with getters after a download or import. The four lists start empty,
 * so the add methods work on a fresh instance.
 */
package eu.jalberio.sc2bo.boio.web.json.webdb;

import java.util.ArrayList;

/** a build order as sent to and received from the web database (Gson), also the JSON part of a .sc2bo export
 */
public class JBuildorder {

	/**
	 * id, timestamp and querycountmax have getters only, so they get values only when Gson fills
	 * the object.
	 */
	private int id;
	private String title;
	private String source;
	private String author;
	private String summary;
	private String description;
	private String submitter;
	private String deleteKey;
	private String race;
	private ArrayList<JVersus> versusList = new ArrayList<JVersus>();
	private ArrayList<JProduction> productionList = new ArrayList<JProduction>();
	private ArrayList<JReplay> replayList = new ArrayList<JReplay>();
	private ArrayList<JTag> tagList = new ArrayList<JTag>();
	private String data;
	/**
	 * type and expansionLevel have setters but no getters; they are only written out in the JSON.
	 */
	private int type;
	private int expansionLevel;
	private String timestamp;
	private int querycountmax;

	/**
	 * Gson uses this no-arg constructor, so the list initializers also run for parsed objects, and
	 * lists missing from the JSON stay empty.
	 */
	public JBuildorder() {
	}

	public int getId() {return id;}

	public String getTitle() {return title;}
	public void setTitle(String title) {this.title = title;}

	public String getSource() {return source;}
	public void setSource(String source) {this.source = source;}

	public String getAuthor() {return author;}
	public void setAuthor(String author) {this.author = author;}

	public String getSummary() {return summary;}
	public void setSummary(String summary) {this.summary = summary;}

	public String getDescription() {return description;}
	public void setDescription(String description) {this.description = description;}

	public String getSubmitter() {return submitter;}
	public void setSubmitter(String submitter) {this.submitter = submitter;}

	public String getDeleteKey() {return deleteKey;}
	public void setDeleteKey(String deleteKey) {this.deleteKey = deleteKey;}

	public String getRace() {return race;}
	public void setRace(String race) {this.race = race;}

	public ArrayList<JVersus> getVersusList() {return versusList;}
	/**
	 * The list replaces the current one; it must not be null if addVersus is called afterwards.
	 */
	public void setVersusList(ArrayList<JVersus> versusList) {this.versusList = versusList;}
	/**
	 * Each race string is wrapped in a JVersus, so the JSON holds objects with a versus field
	 * rather than bare strings.
	 */
	public void addVersus(String versus) {versusList.add(new JVersus(versus));}

	public ArrayList<JProduction> getProductionList() {return productionList;}
	public void addProduction(JProduction production) {productionList.add(production);}

	public ArrayList<JReplay> getReplayList() {return replayList;}
	public void addReplay(JReplay replay) {replayList.add(replay);}

	public ArrayList<JTag> getTagList() {return tagList;}
	/**
	 * Same wrapping as addVersus: each tag becomes a JTag object in the JSON.
	 */
	public void addTag(String tag) {tagList.add(new JTag(tag));}

	public String getData() {return data;}
	public void setData(String data) {this.data = data;}

	public void setType(int type) {this.type = type;}

	public void setExpansionLevel(int expansionLevel) {this.expansionLevel = expansionLevel;}

	public String getTimestamp() {return timestamp;}

	public int getQuerycountmax() {return querycountmax;}
}
