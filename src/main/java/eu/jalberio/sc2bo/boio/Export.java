/*
 * Reads one build order from the database through BuildorderManager, builds a JBuildorder from it
 * and serializes it with Gson behind a version prefix and a splitter marker, both passed through
 * IOManager.encryptString. The mode argument picks the destination: a timestamped .sc2bo file in
 * the export folder on external storage, or a second JBuildorder held in the instance whose data
 * field carries that whole text Base64-encoded. exportBuildOrderForId must run first, because
 * getLastExportedFile, getGsonJson and getTitle read the state it leaves behind. getGsonJson also
 * creates the key that getDeleteKey returns.
 */
package eu.jalberio.sc2bo.boio;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;

import com.google.gson.Gson;

import eu.jalberio.sc2bo.boio.web.json.webdb.JBuildorder;
import eu.jalberio.sc2bo.boio.web.json.webdb.JProduction;
import eu.jalberio.sc2bo.boio.web.json.webdb.JReplay;
import eu.jalberio.sc2bo.utilities.BuildorderManager;
import eu.jalberio.sc2bo.utilities.FileNameCleaner;
import eu.jalberio.sc2bo.utilities.PreferenceConnector;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

/** this class exports a buildorder to .sc2bo or JSON
 */
public class Export {

	private static final String LOGTAG = Export.class.getSimpleName();
	/**
	 * Used only for the writability check, while root supplies the path string for the export
	 * folder.
	 */
	private static final File sdcard =  Environment.getExternalStorageDirectory();
	private static final String root = Environment.getExternalStorageDirectory().getPath();
	
	/**
	 * Stays null until a JSON-mode export reaches its assignment, and getGsonJson relies on that.
	 */
	private JBuildorder mJBuildorder;
	/**
	 * Set by each getGsonJson call that gets past its null check.
	 */
	private String deleteKey;
	/**
	 * Assigned only after a file-mode export has written and closed its file.
	 */
	private String lastExportedFile;
	
	/**
	 * These values are matched by the switch in exportBuildOrderForId.
	 */
	public final static int MODE_WRITETOFILE = 0;
	public final static int MODE_WRITETOJSON = 1;
	public final static int MODE_WRITETOQRCODEFILES = 2;
	
	/**
	 * reads the needed buildorder data from database + writes it to a file or JSON
	 */
	public void exportBuildOrderForId(Context context, BuildorderManager boManager, int boId, int mode, int expansionLevel){
		// When storage is not mounted or not writable, the method returns before touching any
		// field.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) || !sdcard.canWrite()) return;
		
		// Exceptions from any step below are caught and dropped, so callers can tell what happened
		// only from the fields this call did or did not set.
		try {
		
			JBuildorder boToExport = new JBuildorder();
			
			// get BoInformationData
			Cursor cursorBoInformation = boManager.cursorBuildorderInformationForID(boId);
			// Only the first row is read, because each of these values is taken once per build
			// order.
			cursorBoInformation.moveToFirst();
			boToExport.setTitle(cursorBoInformation.getString(cursorBoInformation.getColumnIndex("title")));
			boToExport.setSource(cursorBoInformation.getString(cursorBoInformation.getColumnIndex("source")));
			boToExport.setAuthor(cursorBoInformation.getString(cursorBoInformation.getColumnIndex("author")));
			boToExport.setSummary(cursorBoInformation.getString(cursorBoInformation.getColumnIndex("summary")));
			boToExport.setDescription(cursorBoInformation.getString(cursorBoInformation.getColumnIndex("description")));
			cursorBoInformation.close();
			
			// get race 
			Cursor cursorRace = boManager.cursorRaceVersusForID(boId);
			cursorRace.moveToFirst();
			boToExport.setRace(cursorRace.getString(cursorRace.getColumnIndex("race")));
			cursorRace.close();
			
			// get versus
			Cursor cursorVersus = boManager.cursorVersusForId(boId);
			// The count check skips empty cursors, and the loop visits every row by position.
			if(cursorVersus.getCount() != 0) { 
				for (int i=0; i<cursorVersus.getCount(); i++){
					cursorVersus.moveToPosition(i);
					boToExport.addVersus(cursorVersus.getString(cursorVersus.getColumnIndex("versus")));
				}
			}
			cursorVersus.close();
			
			// get BoItems
			Cursor cursorBoItems = boManager.cursorBuildorderItemsForID(boId, true);
			if(cursorBoItems.getCount() != 0) { 
				for (int i=0; i<cursorBoItems.getCount(); i++){
					cursorBoItems.moveToPosition(i);
					boToExport.addProduction(new JProduction(cursorBoItems.getInt(cursorBoItems.getColumnIndex("supply")),
							cursorBoItems.getInt(cursorBoItems.getColumnIndex("time")), 
							cursorBoItems.getString(cursorBoItems.getColumnIndex("production")), 
							cursorBoItems.getString(cursorBoItems.getColumnIndex("note"))));
				}
			}
			cursorBoItems.close();
			
			// get replays/links
			Cursor cursorReplays = boManager.cursorReplaysForID(boId);
			if(cursorReplays.getCount() != 0) { 
				for (int i=0;i<cursorReplays.getCount(); i++){
					cursorReplays.moveToPosition(i);
					boToExport.addReplay(new JReplay(cursorReplays.getString(cursorReplays.getColumnIndex("hoster")),
							cursorReplays.getString(cursorReplays.getColumnIndex("link")),
							cursorReplays.getString(cursorReplays.getColumnIndex("replaytitle"))));
				}
			}
			cursorReplays.close();
			
			// get tags
			Cursor cursorBoTags = boManager.cursorTagsForID(boId);
			if(cursorBoTags.getCount() != 0) { 
				for (int i=0; i<cursorBoTags.getCount(); i++){
					cursorBoTags.moveToPosition(i);
					String tempTag = cursorBoTags.getString(cursorBoTags.getColumnIndex("tag"));
					// Empty tags and the tags "Import" and "Cloud" are left out of the export.
					if(!tempTag.equals("") && !tempTag.equals("Import") && !tempTag.equals("Cloud"))
						boToExport.addTag(tempTag);
				}
			}
			cursorBoTags.close();
			
			// write data to file or json
			Gson gson = new Gson();
			
			// The exported text joins the encrypted app version, the encrypted splitter and then
			// the Gson JSON, in that order.
			String sc2boVersion = IOManager.encryptString( String.valueOf(PreferenceConnector.getAppVersion(context)));
			String sc2boSplitter = IOManager.encryptString("-splitter-");
			String jSonBoData = sc2boVersion + sc2boSplitter +gson.toJson(boToExport);

			File exportFile;
			switch(mode){
			case MODE_WRITETOFILE:
				// The file name is the getDateTime stamp, an underscore, the cleaned title and
				// ".sc2bo". The folder is not created here, so FileWriter throws if it is missing.
				exportFile = new File((root+"/sc2bo/export/" ), getDateTime() + "_" + FileNameCleaner.cleanFileName(boToExport.getTitle()) + ".sc2bo");
				FileWriter outputBoFileWriter = new FileWriter(exportFile);
				BufferedWriter outputBoBufferWriter = new BufferedWriter(outputBoFileWriter);
				
				outputBoBufferWriter.write(jSonBoData);
				// Closing flushes the buffer, and without it the text might not reach the file.
				outputBoBufferWriter.close();
				
				this.lastExportedFile = exportFile.getPath();
				break;
			case MODE_WRITETOQRCODEFILES:
				break;
			case MODE_WRITETOJSON:		
				// Only race, versus list, title, author, type 0 and the expansion level are copied
				// as plain fields. The full build order travels in data.
				this.mJBuildorder = new JBuildorder();
				
				this.mJBuildorder.setRace(boToExport.getRace());
				this.mJBuildorder.setVersusList(boToExport.getVersusList());
				this.mJBuildorder.setTitle(fitString(boToExport.getTitle()));
				this.mJBuildorder.setAuthor(fitString(boToExport.getAuthor()));
				this.mJBuildorder.setType(0);
				this.mJBuildorder.setExpansionLevel(expansionLevel);
				
				// where the actual bodata is stored -> base64 encoded
				this.mJBuildorder.setData(IOManager.encodeBase64String(jSonBoData));
				break;
		}
			
		} catch (Exception e) {
			
		}
			
	}
	
	public String getLastExportedFile(){return this.lastExportedFile;}
	
	/**
	 * return the sc2bo buildorder as a JSON string
	 * @return json string of this buildorder, null if its export failed
	 */
	public String getGsonJson(Context context){
			if (mJBuildorder == null) return null;
			mJBuildorder.setSubmitter(PreferenceConnector.getSubmitterName(context));
			
			Random randomGenerator = new SecureRandom();
			String id = new String();
			// The mask clears the sign bit so the number is never negative, and a value from 0 to
			// 99 is appended. For example, 123 and 7 give "1237". Each call replaces the previous
			// key.
			id = String.valueOf(randomGenerator.nextLong() & Long.MAX_VALUE);
			id += String.valueOf(randomGenerator.nextInt(100));
			this.deleteKey= id;
			this.mJBuildorder.setDeleteKey(deleteKey);
			
			return new Gson().toJson(this.mJBuildorder);
	}
	
	public String getDeleteKey(){return this.deleteKey;}
	
	public String getTitle(){return this.mJBuildorder.getTitle();}
	
	private String getDateTime() {
		// The pattern uses dashes and an underscore instead of colons, which keeps it usable
		// inside file names.
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
		Date date = new Date();
		return dateFormat.format(date);
	}
	
	private String fitString(String stringToFit){
		// Applied to title and author in JSON mode. For example, "Ling's rush" becomes "Ling`s
		// rush".
		return stringToFit.replace("'", "`");
	}

}
