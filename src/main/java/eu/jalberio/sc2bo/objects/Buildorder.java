/*
 * Holds the text fields of one build order plus a growing list of "versus" strings. The
 * constructor starts every string as empty and the list as empty, so the getters do not return
 * null unless a setter was given null. The list has no setter; it only grows through addBoVersus
 * or through changes made to the list the getter returns.
 */
package eu.jalberio.sc2bo.objects;

import java.util.ArrayList;

public class Buildorder {

    private String boTitle;
    private String boSource;
    private String boAuthor;
    private String boSummary;
    private String boDescription;
    private String boRace;
    private ArrayList<String> boVersus;

    public Buildorder() {
        boTitle = "";
        boSource = "";
        boAuthor = "";
        boSummary = "";
        boDescription = "";
        boRace = "";
        boVersus = new ArrayList<String>();
    }

    public String getBoTitle() {
        return boTitle;
    }

    public void setBoTitle(String boTitle) {
        this.boTitle = boTitle;
    }

    public String getBoSource() {
        return boSource;
    }

    public void setBoSource(String boSource) {
        this.boSource = boSource;
    }

    public String getBoAuthor() {
        return boAuthor;
    }

    public void setBoAuthor(String boAuthor) {
        this.boAuthor = boAuthor;
    }

    public String getBoSummary() {
        return boSummary;
    }

    public void setBoSummary(String boSummary) {
        this.boSummary = boSummary;
    }

    public String getBoDescription() {
        return boDescription;
    }

    public void setBoDescription(String boDescription) {
        this.boDescription = boDescription;
    }

    public String getBoRace() {
        return boRace;
    }

    public void setBoRace(String boRace) {
        this.boRace = boRace;
    }

    /**
     * Returns the internal list itself, so changes made by the caller show up in this object.
     */
    public ArrayList<String> getBoVersus() {
        return boVersus;
    }

    /**
     * Appends as given, with no check for null or duplicates.
     */
    public void addBoVersus(String boVersus) {
        this.boVersus.add(boVersus);
    }
}
