package eu.jalberio.sc2bo.boio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;

import eu.jalberio.sc2bo.BoDetailViewTabPager;
import eu.jalberio.sc2bo.R;
import eu.jalberio.sc2bo.adapter.AdvancedSimpleListAdapter;
import eu.jalberio.sc2bo.boio.web.SC2BuildsApi;
import eu.jalberio.sc2bo.boio.web.json.replay.JPlayer;
import eu.jalberio.sc2bo.boio.web.json.replay.JProduction;
import eu.jalberio.sc2bo.boio.web.json.replay.JReplay;
import eu.jalberio.sc2bo.boio.web.json.sc2builds.JSC2BuildsBo;
import eu.jalberio.sc2bo.boio.web.json.sc2builds.JSC2BuildsPhases;
import eu.jalberio.sc2bo.boio.web.json.sc2builds.JSC2BuildsProduction;
import eu.jalberio.sc2bo.boio.web.json.webdb.JBuildorder;
import eu.jalberio.sc2bo.boio.web.json.webdb.JSearchRequest;
import eu.jalberio.sc2bo.utilities.Base64;
import eu.jalberio.sc2bo.utilities.BuildorderManager;
import eu.jalberio.sc2bo.utilities.MCrypt;
import eu.jalberio.sc2bo.utilities.PreferenceConnector;
import eu.jalberio.sc2bo.utilities.SC2Dialog;
import eu.jalberio.sc2bo.utilities.SC2Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class IOManager {
	
	public static final String 	DIVIDER			= "-splitter-";
	public static final String 	EOF 			= "endoffile";
	public static final String 	RACE 			= "_RACE_";
	public static final String 	VERSUS 			= "_VERSUS_";
	public static final String 	LINK 			= "_LINK_";
	public static final String 	TAG 			= "_TAG_";
	public static final String 	ITEM 			= "_ITEM_";
	public static final String 	BUILDORDER 		= "_BUILDORDER_";
	
	public static final int 	EMPTYSUPPLY 	= 0;
	public static final int 	EMPTYTIME 		= 0;
	public static final String 	EMPTYTYPE 		= "emptyType";
	public static final String 	EMPTYTITLE 		= "emptyTitle";
	public static final String 	EMPTYCATEGORY 	= "emptyCategory";
	public static final String 	EMPTYSUMMARY 	= "emptySummary";
	public static final String 	EMPTYDESCRIPTION= "emptyDescription";
	public static final String 	EMPTYNOTE 		= "emptyNote";
	public static final String 	EMPTYSOURCE 	= "emptySource";
	public static final String 	EMPTYVERSUS 	= "emptyVersus";
	public static final String 	EMPTYLINK 		= "emptyLink";
	public static final String 	EMPTYTAG 		= "emptyTag";
	public static final String 	EMPTYAUTHOR 	= "emptyAuthor";
	public static final String 	EMPTYPRODUCTION = "emptyProduction";
	public static final String 	EMPTYHOSTER 	= "emptyHoster";
	public static final String 	EMPTYFILENAME 	= "emptyFilname";
	public static final String 	EMPTYRACE 		= "emptyRace";
	public static final String 	EMPTYREPLAYTITLE= "emptyReplaytitle";
	
	private static final String TAG_LOG 		= IOManager.class.getSimpleName();

	// Storage Constant
	private static final String ROOT = Environment.getExternalStorageDirectory().getPath();
	
	// Crypt init
	private static MCrypt mcrypt = new MCrypt();
	
	// error message for exception
	private String mException = "";
	// error code for error detected on server
	private int mStatusCode = 0;

	// ##################################################################################################################

	// Import Build-Order for WebDB id
	
	public void importBuildOrderForWebDbID(final Context context, final BuildorderManager boManager, final int boWebDbID,
			final boolean fromIntent) {

		AsyncTask<Object, Object, Object> importing = new AsyncTask<Object, Object, Object>() {

			// variables initialization
			ProgressDialog dialog = ProgressDialog.show(context, "", context.getString(R.string.boImport_downloadingBo), true);
			int importStatus;
			JBuildorder jBuildorder;
			
			// Receive JBuildorder from web and parse it
			@Override
			protected Object doInBackground(Object... arg) {

				// fetch json-object from server as JBuildorder
				jBuildorder = getBuildOrderForWebDbID(boWebDbID);
				
				// prepare import of the parsed bo
				if (jBuildorder != null) {
					Import mImport = new Import(context);
					importStatus = mImport.importCustomBuildOrder(splittedImportStringsForExportString(jBuildorder.getData()), boManager, Import.MODE_STOREINTERNAL, true);
				}
				return null;
			}
			
			// Import parsed bo and display message to user that import was successful/not successful
			@Override
			protected void onPostExecute(Object result) {
				
				// close loading-progressdialog
				dialog.dismiss();
				
				// check if old app version is installed, if so, display a dialog to inform user to update app
				if (importStatus == Import.STATUS_NEEDTOUPDATE)
					showUpdateDialog(context);
				else if (importStatus == Import.STATUS_ERROR) {
					// end this activity if it was called from another app
					if (fromIntent)
						((Activity) context).finish();
					// inform user that something went wrong
					Toast.makeText(context, context.getString(R.string.boImport_otherException), Toast.LENGTH_SHORT).show();
				} else {
					// check status code from server message and inform user or open bo
					switch (mStatusCode) {
					case 0:
						// open imported bo in bo-detail tabs
						Intent intent = new Intent(context, BoDetailViewTabPager.class)
								.putExtra("BuildOrderID", (boManager.getNewBoID() - 1)) // the new bo id was already increased by the import, but we need the id of the inserted bo
								.putExtra("favorite", 0)
								.putExtra("fromweb", "fromweb");
						// decide how to open the imported bo and finish this activity if neccesary
						if (fromIntent) {
							context.startActivity(intent);
							((Activity) context).finish();
						} else
							context.startActivity(intent);
						// inform user that everything is fine
						Toast.makeText(context, context.getString(R.string.boImport_importSuccessful), Toast.LENGTH_SHORT).show();
						break;
					case 3:
						// inform user that build order could not be loaded
						if (fromIntent)
							((Activity) context).finish();
						Toast.makeText(context, context.getString(R.string.boImport_boNotFound), Toast.LENGTH_SHORT).show();
						break;
					case 4:
						// inform user that device is not able to connect to serve
						if (fromIntent)
							((Activity) context).finish();
						Toast.makeText(context, context.getString(R.string.boImport_couldnConnect), Toast.LENGTH_SHORT).show();
						break;
					default:
						// inform user that something went wrong
						if (fromIntent)
							((Activity) context).finish();
						Toast.makeText(context, context.getString(R.string.boImport_otherException), Toast.LENGTH_SHORT).show();
						break;
					}
				}
			}
		};
		importing.execute("");
	}
	
	// ##################################################################################################################
	
	// Import Build-Order from a local file

	public void importBuildOrderForFile(final Context context, final BuildorderManager boManager, final File fileToImport) {

		AsyncTask<Object, Object, Object> importing = new AsyncTask<Object, Object, Object>() {

			ProgressDialog dialog = ProgressDialog.show(context, "", context.getString(R.string.boImport_importBo), true);
			int importStatus;
			
			// Parse JBuildorder from File
			@Override
			protected Object doInBackground(Object... arg) {

				// read build order from file and import it
				Import mImport = new Import(context);
				importStatus = mImport.importCustomBuildOrder(splittedImportStringsForFile(fileToImport), boManager, Import.MODE_STOREINTERNAL, false);
				
				return null;
			}
			
			// Import parsed bo and display message to user that import was successful/not successful
			@Override
			protected void onPostExecute(Object result) {
				
				// close loading-progressdialog
				dialog.dismiss();
				
				// check if old app version is installed, if so, display a dialog to inform user to update app
				if (importStatus == Import.STATUS_NEEDTOUPDATE)
					showUpdateDialog(context);
				else if (importStatus == Import.STATUS_ERROR) 
					// inform user that something went wrong
					Toast.makeText(context, context.getString(R.string.boImport_otherException), Toast.LENGTH_SHORT).show();
				else {
					// open imported bo in bo-detail tabs
					Intent intent = new Intent(context, BoDetailViewTabPager.class)
							.putExtra("BuildOrderID", (boManager.getNewBoID() - 1)) // the new bo id was already increased by the import, but we need the id of the inserted bo
							.putExtra("favorite", 0)
							.putExtra("fromweb", "fromweb");
					context.startActivity(intent);
					// inform user that everything is fine
					Toast.makeText(context, context.getString(R.string.boImport_importSuccessful), Toast.LENGTH_SHORT).show();
					((Activity) context).finish();
				}
			}
		};
		importing.execute("");
	}
	
	// ##################################################################################################################

	// Download Build-Order from given url to default download directory and import it to database
	
	public void importBuildOrderForFileDownloadUrl(final Context context, final BuildorderManager boManager, final String url) {

		AsyncTask<String, Integer, String> download = new AsyncTask<String, Integer, String>() {

			// Show loading-progressdialog to inform user
			ProgressDialog dialog = ProgressDialog.show(context, "", context.getString(R.string.boImport_downloadingBo), true);

			// Download bo to default download directory
			@Override
			protected String doInBackground(String... url) {
				
				try {
					URL downloadLink = new URL(url[0]);
					URLConnection conexion = downloadLink.openConnection();
					conexion.connect();
					long lenghtOfFile = conexion.getContentLength();

					// download the file "/sdcard/sc2bo/download/"
					InputStream input = new BufferedInputStream(downloadLink.openStream());
					OutputStream output = new FileOutputStream(ROOT + "/sc2bo/download/" + "temp.sc2bo");

					byte data[] = new byte[1024];

					long total = 0;
					int count;
					while ((count = input.read(data)) != -1) {
						total += count;
						output.write(data, 0, count);
					}

					// flushing output
					output.flush();

					// closing streams
					output.close();
					input.close();

					return null;
				}

				catch (Exception e) {
				}
				return context.getString(R.string.boImport_otherException);
			}

			// Import downloaded Bo
			@Override
			protected void onPostExecute(String result) {
				
				// Close loading-progressdialog
				dialog.dismiss();

				// inform user if the download failed, else import downloaded bo from download directory and give it the boManager
				if (result != null)
					Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
				else
					importBuildOrderForFile(context, boManager, new File(ROOT + "/sc2bo/download/" + "temp.sc2bo"));
			}
		};
		// starts downloading of file
		download.execute(url);
	}

	// ##################################################################################################################

	// Download ReplayFile from given url to default download directory and import it to database
	
	public void importBuildOrderForReplayFileDownloadUrl(final Context context, final BuildorderManager boManager, final String url) {

		AsyncTask<String, Integer, String> download = new AsyncTask<String, Integer, String>() {

			// Show loading-progressdialog to inform user
			ProgressDialog dialog = ProgressDialog.show(context, "", context.getString(R.string.boImport_downloadingBo), true);

			// Download bo to default download directory
			@Override
			protected String doInBackground(String... url) {
				
				try {
					URL downloadLink = new URL(url[0]);
					URLConnection conexion = downloadLink.openConnection();
					conexion.connect();

					long lenghtOfFile = conexion.getContentLength();

					// download the file "/sdcard/sc2bo/download/"
					InputStream input = new BufferedInputStream(downloadLink.openStream());
					OutputStream output = new FileOutputStream(downloadPathForUrl(url[0]));

					byte data[] = new byte[1024];

					long total = 0;
					int count;
					while ((count = input.read(data)) != -1) {
						total += count;
						output.write(data, 0, count);
					}

					// flushing output
					output.flush();

					// closing streams
					output.close();
					input.close();

					return null;
				}

				catch (Exception e) {
				}
				return context.getString(R.string.boImport_otherException);
			}

			// Import downloaded Bo
			@Override
			protected void onPostExecute(String result) {
				
				// close loading-progressdialog
				dialog.dismiss();
				
				// inform user if the download failed, else import downloaded replay from download directory
				if (result != null)
					Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
				else
					importSc2Replay(context, boManager, downloadPathForUrl(url), true);
			}
		};
		download.execute(url);
	}

	// Path in the download directory for the last path segment of the given url
	private static String downloadPathForUrl(String url) {
		String segment = Uri.parse(url).getLastPathSegment();
		String name = (segment == null) ? null : new File(segment).getName();
		return ROOT + "/sc2bo/download/" + name;
	}
	
	// ##################################################################################################################

	// POST-Request to Server, receives Build-Order for Build-Order ID
	
	public JBuildorder getBuildOrderForWebDbID(int webDbID) {

		JBuildorder jBuildorder = new JBuildorder();
		JSearchRequest jSearchRequest = new JSearchRequest();
		
		// prepare/fill JSearchRequest-object for web search
		jSearchRequest.setId(webDbID);
		
		try {

			// Preparing Gson for convert of returned json-object to JBuildorder-object
			Gson gson = new Gson();
			// convert searchRequest-object into string
			String json = gson.toJson(jSearchRequest);
			SC2Log.d(TAG_LOG, "json searchrequest:\n" + json);
			
			// create http-client and timeout for search request
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
			HttpClient client = new DefaultHttpClient(httpParams);
			
			// create post request to server, add json as post entity and header
			HttpPost request = new HttpPost("http://buildorders.example/api/getbo.php5");
			request.setEntity(new ByteArrayEntity(json.getBytes("UTF8")));
			request.setHeader("json", "myJsonObject");
			// execute post request and receive result
			HttpResponse response = client.execute(request);
			// get content of post request result
			HttpEntity entity = response.getEntity();
			// get error code from server
			if (response.getStatusLine().getReasonPhrase().equals("OK"))
				mStatusCode = 0;
			else
				mStatusCode = Integer.valueOf(response.getStatusLine().getReasonPhrase());
			// log status code and text
			SC2Log.d(TAG_LOG, "status text: " + response.getStatusLine().getReasonPhrase());
			// check status code
			switch (mStatusCode) {
			case 0:
				// no error, everything fine
				InputStream inputStream = entity.getContent();
				// Read out returned content of post request and convert into string
				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF8"), 8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
				String result = sb.toString();
				// remove the escaping of double quotes from the response
				result = result.replace("\"{", "{").replace("\\\"", "\"").replace("}\"", "}");
				SC2Log.d(TAG_LOG, "result:\n" + result);
				// parse returned json-string as JBuildorder
				jBuildorder = gson.fromJson(result, JBuildorder.class);
				inputStream.close();
				
				// decode data String if it is base64 encoded
				if (jBuildorder != null) {
					String decodedData = decodeBase64String(jBuildorder.getData());
					if (decodedData.contains("\"race\"") && decodedData.contains("\"versusList\"") && decodedData.contains("\"tagList\""))
						jBuildorder.setData(decodedData);
				} else {
					// buildorder not found by webservice set error code and return null
					mStatusCode = 1;
					jBuildorder = null;
				}
				break;
			case 1:
				// Error occurred while parsing by server code.
				jBuildorder = null;
				break;
			case 3:
				// buildorder not found
				jBuildorder = null;
				break;
			default:
				// Unknown error code
				mStatusCode = 1;
				jBuildorder = null;
				break;
			}

		} catch (Exception e) {
			// log the exception and set error code for exception detected inside this method
			SC2Log.d(TAG_LOG, "exception: " + e.toString());
			if (e.toString().contains("refused"))
				mStatusCode = 4;
			else
				mStatusCode = 1;
			jBuildorder = null;
		}
		return jBuildorder;
	}
	
	// ##################################################################################################################
	
	// POST-Request to Server, receives Build-Orders from WebDB
	
	public JBuildorder[] getBuildOrderFromWebDB(JSearchRequest jSearchRequest) {
		
		JBuildorder[] jBuildorderArray;
		
		try {
			
			// Preparing Gson for convert of returned json-object to JBuildorder[]-object
			Gson gson = new Gson();
			// convert searchRequest-object into string
			String json = gson.toJson(jSearchRequest);
			SC2Log.d(TAG_LOG, "json getAllBos: " + json);
			
			// create http-client and timeout for search request
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
			HttpClient client = new DefaultHttpClient(httpParams);
			
			// create post request to server, add json as post entity and header
			HttpPost request = new HttpPost("http://buildorders.example/api/getallbos.php5");
			request.setEntity(new ByteArrayEntity(json.getBytes("UTF8")));
			request.setHeader("json", "myJsonObject");
			// execute post request and receive result
			HttpResponse response = client.execute(request);
			// get content of post request result
			HttpEntity entity = response.getEntity();
			// get error code from server
			if (response.getStatusLine().getReasonPhrase().equals("OK"))
				mStatusCode = 0;
			else
				mStatusCode = Integer.valueOf(response.getStatusLine().getReasonPhrase());
			// log status code
			SC2Log.d(TAG_LOG, "statusCode getAllBos: " + mStatusCode);
			// check status code
			switch (mStatusCode) {
			case 0:
				// no error, everything fine
				InputStream inputStream = entity.getContent();
				// Read out returned content of post request and convert into string
				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF8"), 8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
				String result = sb.toString();
				// remove the escaping of double quotes from the response
				result = result.replace("\"{", "{").replace("\\\"", "\"").replace("}\"", "}");

				// if there are no bos to get result will be 'null'
				if (result.equals("null")) {
					inputStream.close();
					jBuildorderArray = null;
					break;
				}
				
				// parse returned json-string as JBuildorder[]-object
				jBuildorderArray = gson.fromJson(result, JBuildorder[].class);
				inputStream.close();
				break;
			case 1:
				// Error occurred while parsing by server code.
				jBuildorderArray = null;
				break;
			default:
				// Unknown error code
				mStatusCode = 1;
				jBuildorderArray = null;
				break;
			}

		} catch (Exception e) {
			// log the exception and set error code for exception detected inside this method
			SC2Log.d(TAG_LOG, "exception: " + e.toString());
			if (e.toString().contains("refused"))
				mStatusCode = 4;
			else
				mStatusCode = 1;
			jBuildorderArray = null;
		}
		return jBuildorderArray;
	}

	// ##################################################################################################################
	
	// POST-Request to Server, delete Build-Orders from WebDB, return status code
	
	public int deleteBuildOrderFromWebDB(int boId) {

		JSearchRequest jSearchRequest = new JSearchRequest();
		int returnStatus = 0;
		
		// Prepare/fill JSearchRequest-object with data to tell server which bo to delete
		jSearchRequest.setId(boId);
		
		try {
			
			// Preparing Gson for convert of the request object to json
			Gson gson = new Gson();
			// convert searchRequest-object into string
			String json = gson.toJson(jSearchRequest);
			SC2Log.d(TAG_LOG, "json deletebo: " + json);
			
			// create http-client and timeout for search request
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
			HttpClient client = new DefaultHttpClient(httpParams);
			
			// create post request to server, add json as post entity and header
			HttpPost request = new HttpPost("http://buildorders.example/api/deletebo.php5");
			request.setEntity(new ByteArrayEntity(json.getBytes("UTF8")));
			request.setHeader("json", "myJsonObject");
			// execute post request and receive result
			HttpResponse response = client.execute(request);
			// get error code from server
			if (response.getStatusLine().getReasonPhrase().equals("OK"))
				mStatusCode = 0;
			else 
				mStatusCode = Integer.valueOf(response.getStatusLine().getReasonPhrase());
			// log status code
			SC2Log.d(TAG_LOG, "statusCode deleteBO: " + mStatusCode);
			// check status code
			switch (mStatusCode) {
			case 0:
				// no error, everything fine
				returnStatus = 0;
				break;
			case 1:
				// Error occurred while delete bo by server code.
				returnStatus = 1;
				break;
			default:
				// Unknown error code
				returnStatus = 1;
				break;
			}

		} catch (Exception e) {
			// log the exception and set error code for exception detected inside this method
			SC2Log.d(TAG_LOG, "exception: " + e.toString());
			if (e.toString().contains("refused"))
				returnStatus = 4;
			else
				returnStatus = 1;
		}
		return returnStatus;
	}
	

	// SC2Builds methods =========================================================================================================


	// ##################################################################################################################

	// POST-Request to Server, receives all bos the user created with given code
	
	public JSC2BuildsBo[] getSC2BuildsFavoriteBOs(String username, int code) {
		// variable initialization
		InputStream inputStream = null;
		HttpEntity entity = null;
		JSC2BuildsBo[] jSC2BuildsBoArray = null;
		
		try {
			// create http-client and timeout for search request
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
			HttpClient httpclient = new DefaultHttpClient(httpParams);
			// create post request to server
			String url = SC2BuildsApi.URL_FavoriteBoForUserCode(username.equals("") ? "a" : username, code);
			SC2Log.d(TAG_LOG, "getSC2BuildsFavoriteBOs URL: " + url);
			HttpPost httppost = new HttpPost(url);

			// Execute HTTP Post Request
			HttpResponse response = httpclient.execute(httppost);
			// get content of post request result
			entity = response.getEntity();

			inputStream = entity.getContent();
			// Read out returned content of post request and convert into string
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			String result = sb.toString();
			// remove the escaping of double quotes from the response
			result = result.replace("\"{", "{").replace("\\\"", "\"").replace("}\"", "}");
			SC2Log.d(TAG_LOG, "result: " + result);
			
			// empty result means there are no SC2Builds Bos associated with the username and code
			if (result.equals("[]")) {
				mStatusCode = 2;
				inputStream.close();
				return null;
			} else if (result.contains("Username does not match code")) {				
				mStatusCode = 4;
				inputStream.close();
				return null;
			} else
				mStatusCode = 0;
			
			// Preparing Gson for convert of returned json-object to JSC2BuildsBo-object
			Gson gson = new Gson();
			// parse returned json-string as JSC2BuildsBo[]-object
			jSC2BuildsBoArray = gson.fromJson(result, JSC2BuildsBo[].class);
			inputStream.close();
		} catch (Exception e) {
			// log the exception and set error code for exception detected inside this method
			SC2Log.d(TAG_LOG, "exception: " + e.toString());
			if (e.toString().contains("refused"))
				mStatusCode = 3; // 4 is for username doesnt match code
			else
				mStatusCode = 1;
			jSC2BuildsBoArray = null;
		}
		return jSC2BuildsBoArray;
	}
	
	// ##################################################################################################################
	
	// POST-Request to Server, receives Build-Order for Build-Order ID and import it to database
	
	public void importBuildOrderForSC2BuildsBoID(final Context context, final BuildorderManager boManager, final int boID) {

		// variables initialization
		final ProgressDialog dialog = ProgressDialog.show(context, "", context.getString(R.string.boImport_downloadingBo), true, true);
		final AsyncTask<String, String, String> importSC2BuildsBo = new AsyncTask<String, String, String>() {

			JSC2BuildsBo jsc2BuildsBo;

			@Override
			protected String doInBackground(String... arg) {
				// get JSC2Builds object for build order id from website
				jsc2BuildsBo = getSC2BuildsBoForID(boID);
				// import build order, if one was received
				if (jsc2BuildsBo != null)
					importBuildOrderForSC2BuildsBo(jsc2BuildsBo, boManager);
				return "";
			}

			@Override
			protected void onPostExecute(String result) {
				int status = getStatucCode();
				switch (status) {
				case 0:
					dialog.dismiss();
					// open imported bo in bo-detail tabs
					Intent intent = new Intent(context, BoDetailViewTabPager.class)
							.putExtra("BuildOrderID", (boManager.getNewBoID() - 1)) // the new bo id was already increased by the import, but we need the id of the inserted bo
							.putExtra("favorite", 0)
							.putExtra("fromweb", "fromweb");
					context.startActivity(intent);
					break;
				case 3:
					// inform user that device is not able to connect to server
					dialog.dismiss();
					Toast.makeText(context, context.getString(R.string.boImport_couldnConnect), Toast.LENGTH_SHORT).show();
					break;
				case 5:
					// inform user that build order could not be loaded
					dialog.dismiss();
					Toast.makeText(context, context.getString(R.string.boImport_boNotFound), Toast.LENGTH_SHORT).show();
					break;
				case 1:
					// inform user that something went wrong
					dialog.dismiss();
					Toast.makeText(context, context.getString(R.string.boImport_otherException), Toast.LENGTH_SHORT).show();
					break;
				default:
					// inform user that something went wrong
					dialog.dismiss();
					Toast.makeText(context, context.getString(R.string.boImport_otherException), Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		// set listener to cancel import task when user cancels dialog
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				importSC2BuildsBo.cancel(true);
			}
		});
		importSC2BuildsBo.execute();
	}
	
	// ##################################################################################################################
	
	// Import a parsed JSC2Builds Build-Order object into the database

	public void importBuildOrderForSC2BuildsBo(JSC2BuildsBo jsc2BuildsBo, final BuildorderManager boManager) {

		// create variables we need to write the row into database
		ArrayList<String> sqlStatements = new ArrayList<String>();
		String 	tempType 	= "";
		int 	newBoId 	= boManager.getNewBoID();
		String  tempTitle 	= jsc2BuildsBo.getTitle();
		String 	tempSummary = jsc2BuildsBo.getSummary();
		String 	tempDescription = "";
		String 	tempSource 	= SC2BuildsApi.URL_SC2BuildUrlForShortUrl(jsc2BuildsBo.getMobileUrl());
		String 	tempLinkUrl = "sc2builds.com";
		String 	tempAuthor 	= jsc2BuildsBo.getAuthor();
		String 	tempFilename = "sc2builds.com";
		int 	tempPublic 	= 1;
		int 	tempExpansionLevel = 0;
		
		// create bo row in database
		sqlStatements.add(boManager.insertStatementBoInformation(newBoId, tempType, tempTitle, tempSource, tempAuthor, tempSummary, tempDescription, tempFilename, tempLinkUrl, tempPublic, tempExpansionLevel));
		sqlStatements.add(boManager.insertStatementBoRace(newBoId, jsc2BuildsBo.getRace()));
		
		// search for versus in comma seperated string and add build order to database
		for (String versus : jsc2BuildsBo.getVersus().split(",")) {
			sqlStatements.add(boManager.insertStatementBoVersus(newBoId, versus));
		}
		
		// Get build order steps from "phases"
		for (JSC2BuildsPhases phase : jsc2BuildsBo.getPhases()) {
			for (JSC2BuildsProduction item : phase.getSteps()) {
				// get item supply
				int tempSupply = item.getSupply();
				// transform string-time to int-time
				String[] splittedTime = item.getTime().split(":");
				int tempTime = (Integer.valueOf(splittedTime[0]) * 60) + Integer.valueOf(splittedTime[1]);
				// get item item
				String tempItem;
				if (item.getItem() != null)
					tempItem = item.getItem();
				else
					tempItem = "";
				// get item note
				String tempNote;
				if (item.getNotes() != null)
					tempNote = item.getNotes();
				else
					tempNote = "";
				// add the item step to the sqlStatements array
				sqlStatements.add(boManager.insertStatementBoItem(newBoId, tempSupply, tempTime, tempItem, tempNote));
			}
		}
		
		// add SC2Builds tags
		// tag field (seperated with ", ")
		for (String tag : jsc2BuildsBo.getTags().split(", ")) {
			if (!tag.equals(""))
				sqlStatements.add(boManager.insertStatementBoTag(newBoId, tag));
		}
		// difficulty field (seperated with ",")
		for (String tag : jsc2BuildsBo.getDifficulty().split(",")) {
			if (!tag.equals(""))
				sqlStatements.add(boManager.insertStatementBoTag(newBoId, tag));
		}
		// patch field
		sqlStatements.add(boManager.insertStatementBoTag(newBoId, jsc2BuildsBo.getPatch()));
		// and adding the import tags
		sqlStatements.add(boManager.insertStatementBoTag(newBoId, "Import"));
		sqlStatements.add(boManager.insertStatementBoTag(newBoId, "sc2builds.com"));
		sqlStatements.add(boManager.insertStatementBoTag(newBoId, "sc2"));
		
		// write data into database
		boManager.writeSqlStatementsToDatabase(sqlStatements);
	}
	
	// ##################################################################################################################
	
	// POST-Request to Server, receives JSC2Builds Build-Order for Build-Order ID
	
	public JSC2BuildsBo getSC2BuildsBoForID(int boID) {

		// variable initialization
		InputStream inputStream = null;
		HttpEntity entity = null;
		JSC2BuildsBo jSC2BuildsBo = null;

		try {
			// create http-client and timeout for search request
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
			HttpClient httpclient = new DefaultHttpClient(httpParams);
			// create post request to server
			String url = SC2BuildsApi.URL_BoForID(boID);
			SC2Log.d(TAG_LOG, "getSC2BuildsFavoriteBOs URL: " + url);
			HttpPost httppost = new HttpPost(url);
			
			// Execute HTTP Post Request
			HttpResponse response = httpclient.execute(httppost);
			// get content of post request result
			entity = response.getEntity();

			inputStream = entity.getContent();
			// Read out returned content of post request and convert into string
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			String result = sb.toString();
			// remove the escaping of double quotes from the response
			result = result.replace("\"{", "{").replace("\\\"", "\"").replace("}\"", "}");
			SC2Log.d(TAG_LOG, "result: " + result);
			
			// check result string for exceptions
			if (result.equals("Build order not found.")) {
				mStatusCode = 5;
				inputStream.close();
				return null;
			} else
				mStatusCode = 0;
			
			// Preparing Gson for convert of returned json-object to JSC2BuildsBo
			Gson gson = new Gson();
			jSC2BuildsBo = gson.fromJson(result, JSC2BuildsBo.class);
			inputStream.close();
		} catch (Exception e) {
			// log the exception and set error code for exception detected inside this method
			SC2Log.d(TAG_LOG, "exception: " + e.toString());
			if (e.toString().contains("refused"))
				mStatusCode = 3;
			else
				mStatusCode = 1;
			jSC2BuildsBo = null;
		}
		return jSC2BuildsBo;
	}

	// Exports -----------------------------------------------------------------------------------------------------------------------

	// ##################################################################################################################

	// Get selected build order from database and export it to default export file
	
	public void exportBuildOrderToFileForID(final Context context, final BuildorderManager boManager, final int boId) {

		AsyncTask exporting = new AsyncTask() {

			ProgressDialog dialog = ProgressDialog.show(context, "", context.getString(R.string.boImport_exportBo), true);
			Export mExport = new Export();

			// Get bo from database and prepare export to file
			@Override
			protected Object doInBackground(Object... arg0) {
				
				mExport.exportBuildOrderForId(context, boManager, boId, Export.MODE_WRITETOFILE, boManager.getExpansionLevelForBoID(boId));
				return null;
			}
			
			// Inform user if export was successful
			@Override
			protected void onPostExecute(Object result) {

				dialog.dismiss();
				if (mExport.getLastExportedFile() == null) {
					// inform user that export was not successful
					Toast.makeText(context, context.getString(R.string.boImport_exportFailed), Toast.LENGTH_SHORT).show();
				} else {
					// inform user that export was successful
					Toast.makeText(context, context.getString(R.string.boImport_exportSuccessful), Toast.LENGTH_SHORT).show();
				}
			}
		};
		exporting.execute();
	}

	// ##################################################################################################################

	// Get selected build order from database and export it to a mail/share intent
	
	public void exportBuildOrderToSharingForID(final Context context, final BuildorderManager boManager, final int boId) {

		AsyncTask exporting = new AsyncTask() {

			ProgressDialog dialog = ProgressDialog.show(context, "", context.getString(R.string.boImport_exportBo), true);
			final Export mExport = new Export();

			// Get bo from database and prepare export to file
			@Override
			protected Object doInBackground(Object... arg0) {
				mExport.exportBuildOrderForId(context, boManager, boId, Export.MODE_WRITETOFILE, boManager.getExpansionLevelForBoID(boId));
				return null;
			}
			
			// Open mail/share dialog to share exported build order with somebody
			@Override
			protected void onPostExecute(Object result) {
				dialog.dismiss();
				if (mExport.getLastExportedFile() == null) {
					// inform user that export was not successful
					Toast.makeText(context, context.getString(R.string.boImport_exportFailed), Toast.LENGTH_SHORT).show();
				} else {
					// create intent for sharing build order file to other mail clients or handlers
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.boImport_mailSubject));
					intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + mExport.getLastExportedFile()));
					intent.setType("application/sc2bo");
					context.startActivity(Intent.createChooser(intent, context.getString(R.string.boImport_chooseMailClient)));
				}
			}
		};
		exporting.execute();
	}
	
	// ##################################################################################################################
	
	// POST-Request to Server, uploads a local Build-Order to the WebDB
	
	public void exportBuildOrderToWebDbForID(final Context context, final BuildorderManager boManager, final int boId) {

		AsyncTask exporting = new AsyncTask() {

			// Create progressdialog to inform user
			ProgressDialog dialog = ProgressDialog.show(context, "", context.getString(R.string.boImport_uploadBo), true);
			// create new Export object to create gson-object
			final Export mExport = new Export();

			// Create jsonstring and upload it to server
			@Override
			protected String doInBackground(Object... arg0) {

				// prepare export and get gson-string
				mExport.exportBuildOrderForId(context, boManager, boId, Export.MODE_WRITETOJSON, boManager.getExpansionLevelForBoID(boId));
				String json = mExport.getGsonJson(context);
				if (json == null)
					return context.getString(R.string.boImport_uploadBoException);
				SC2Log.d(TAG_LOG, "json:\n" + json);
				
				try {
					// create http-client and timeout for search request
					HttpParams httpParams = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
					HttpClient client = new DefaultHttpClient(httpParams);
					// create post request to server, add json as post entity and header
					HttpPost request = new HttpPost("http://buildorders.example/api/insertbo.php5");
					request.setEntity(new ByteArrayEntity(json.getBytes("UTF8")));
					request.setHeader("json", "myJsonObject");
					// execute post request and receive result
					HttpResponse response = client.execute(request);
					// get content of post request result
					HttpEntity entity = response.getEntity();
					if (entity != null) {
						// log status code from server
						SC2Log.d(TAG_LOG, "statuscode: " + response.getStatusLine().getReasonPhrase());
						// check status code
						switch (Integer.valueOf(response.getStatusLine().getReasonPhrase())) {
						case 0:	// Bo uploaded sucessfully.
							return context.getString(R.string.boImport_uploadBoSuccessful);
							
						case 1:	// Bo could not be uploaded
							return context.getString(R.string.boImport_uploadBoException);

	
						case 2:	// Bo was already uploaded to database
							return context.getString(R.string.general_boDuplicate);
							
						default: // Other status code that cant be handled
							// Read out returned content of post request and convert into string
							InputStream inputStream = entity.getContent();
							BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF8"), 8);
							StringBuilder stringBuilder = new StringBuilder();
							String line = null;
							while ((line = reader.readLine()) != null) {
								stringBuilder.append(line + "\n");
							}
							inputStream.close();
							String result = stringBuilder.toString();
							SC2Log.d(TAG_LOG, "Result:\n" + result);
							
							return context.getString(R.string.boImport_uploadBoException);
						}
					}
					// if entity is null (result is null) return exception message
					return context.getString(R.string.boImport_uploadBoException);

				} catch (Exception e) {
					// log error and return error message
					SC2Log.d(TAG_LOG, "Error while uploading to webservice: " + e.toString());
					return context.getString(R.string.boImport_uploadBoException);
				}
			}

			@Override
			protected void onPostExecute(Object result) {

				if (((String) result).equals(context.getString(R.string.boImport_uploadBoSuccessful))) {
					// inform user that upload was successful and show the used delete key
					writeNewDeleteKey(mExport.getDeleteKey());
					dialog.dismiss();
					final SC2Dialog uploadDialog = new SC2Dialog(context);
					uploadDialog.setTitle(R.string.boImport_uploadBoSuccessful)
								.setNeutralButton(R.string.general_btn_close, new View.OnClickListener() {
									public void onClick(View v) {
										uploadDialog.dismiss();
									}
								})
								.setNegativeButton(R.string.boTabContent_mailDeleteKey, new View.OnClickListener() {
									public void onClick(View v) {
										// start mail intent to mail user his new deletekey for this build order
										Intent emailIntent = new Intent(Intent.ACTION_SEND);
										emailIntent.setType("plain/text");
										String defaultMailDeleteKey = PreferenceConnector.getDefaultMailDeletekey(context);
										if (!defaultMailDeleteKey.equals(""))
											emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {defaultMailDeleteKey});
										emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.boTabContent_mailDeleteKeySubject) + " " + mExport.getTitle());
										emailIntent.putExtra(Intent.EXTRA_TEXT, mExport.getDeleteKey());
										context.startActivity(Intent.createChooser(emailIntent, context.getString(R.string.boDvBoReplaysIntentChooserMail)));
									}
								})
								.setMessage(context.getString(R.string.boTabContent_noteDeleteKey) + "\n\n" + mExport.getDeleteKey())
								.show();
				} else {
					// inform user that something went wrong while uploading and show error message
					dialog.dismiss();
					Toast.makeText(context, (String) result, Toast.LENGTH_SHORT).show();
				}
			}
		};
		exporting.execute();
	}
	
	// ##################################################################################################################

	// POST-Request to Server, uploads a replay file to be parsed and returns replay information
	
	 public JReplay getParsedReplayFromWeb (Context context, String filePath) {

		 	Gson gson 			= new Gson();
		 	String pathToOurFile 	= filePath;
		    String paramParseWorker = "parseworker";
		    String paramParseTime 	= "parsetime";
		    String urlServer 		= "http://buildorders.example/api/parsesc2replay.php5";
		    
		    String lineEnd 		= "\r\n";
		    String twoHyphens 	= "--";
		    String boundary 		=  "*****";
		    
		    int bytesRead, bytesAvailable, bufferSize;
		    byte[] buffer;
		    int maxBufferSize 		= 1024*1024;
		    
		    DataOutputStream outputStream 	= null;
		    InputStream inputStreamResponse = null;

		    try {
		    
			    FileInputStream fileInputStream = new FileInputStream(new File(pathToOurFile));
			    URL url = new URL (urlServer);
			    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			    	connection.setConnectTimeout(15000);		// 15 seconds before timeout
			    	connection.setDoInput(true);				// AllowInputs
			    	connection.setDoOutput(true);				// AllowOutputs
			    	connection.setUseCaches(false);				// DontUseCache
			    	connection.setRequestMethod("POST");
			    	connection.setRequestProperty("Connection", "Keep-Alive");
			    	connection.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);
			    
			    	outputStream = new DataOutputStream(connection.getOutputStream());	// connection open
			    	
			    	// connection ready 
			    	// transfer the formdata for this script 
			    	outputStream.writeBytes(twoHyphens + boundary + lineEnd);
			    		// write form-data content disposition
			    		outputStream.writeBytes("Content-Disposition: form-data; name=\"" + paramParseWorker + "\"" + lineEnd);
			    		// write form-data content type
			    		outputStream.writeBytes ("Content-Type: text/plain; charset=UTF-8" + lineEnd);
			    		// write empty line
			    		outputStream.writeBytes(lineEnd);
			    		// write parse worker value
			    		outputStream.writeBytes(PreferenceConnector.getParseWorker(context) + lineEnd);
			    		
			    	outputStream.writeBytes(twoHyphens + boundary + lineEnd);
						// write form-data content disposition
						outputStream.writeBytes("Content-Disposition: form-data; name=\"" + paramParseTime + "\"" + lineEnd);
						// write form-data content type
						outputStream.writeBytes ("Content-Type: text/plain; charset=UTF-8" + lineEnd);
						// write empty line
						outputStream.writeBytes(lineEnd);
						// write parse time value
						outputStream.writeBytes(PreferenceConnector.getParseReplayTime(context) + lineEnd);
						
					outputStream.writeBytes(twoHyphens + boundary + lineEnd);
						// write form-data content disposition
						outputStream.writeBytes("Content-Disposition: form-data; name=\"uploadedfile\";filename=\"" + pathToOurFile + "\"" + lineEnd);
						// write empty line
						outputStream.writeBytes(lineEnd);
						
					// create a buffer of maximum size
			    	bytesAvailable = fileInputStream.available(); 
			    	
			    	bufferSize = Math.min(bytesAvailable, maxBufferSize);
			    	buffer = new byte[bufferSize];
			    	
			    	// read file and write it into form...
			    	bytesRead = fileInputStream.read(buffer, 0, bufferSize);  
			    	    
			    	while (bytesRead > 0) {   
			    		 outputStream.write(buffer, 0, bytesRead); 
				    	 bytesAvailable = fileInputStream.available();
				    	 bufferSize = Math.min(bytesAvailable, maxBufferSize);
				    	 bytesRead = fileInputStream.read(buffer, 0, bufferSize);   
			    	}    
			    
			    outputStream.writeBytes(lineEnd);
	    		outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
	    		
	    	connection.getResponseCode();  
			connection.getResponseMessage();

			// get server response...
			inputStreamResponse = connection.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStreamResponse, "UTF8"), 8);
			StringBuilder stringBuilder = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				SC2Log.d(TAG_LOG, "line: "+line);
				stringBuilder.append(line + "\n");
			}

			inputStreamResponse.close();
			String result = stringBuilder.toString();
			result = result.replace("\"{", "{").replace("\\\"", "\"").replace("}\"", "}");
			
			JReplay replay;
				if ( result.equals("null")) 
				{
					mException = "error";
					replay = null;
				}
				else
				{
					mException = "";
					replay = gson.fromJson(result, JReplay.class);
				}
			
			fileInputStream.close();
			outputStream.flush();
			outputStream.close();
			
			return replay;
			
		} 
	    	catch (Exception e)
				{
					SC2Log.d(TAG_LOG, "exception: " + e.getLocalizedMessage());				// debug
					mException = e.getLocalizedMessage();
					return null;
				}	
	 }
	
	// ##################################################################################################################
	
	// Fetch build order from JReplay-Object and import it into the local database
	
	public void importBuildOrderForJReplay(final Context context, final BuildorderManager boManager, final JReplay jReplay, final int playerToImportIndex) {
		
		// importSc2Replay creates an Async Task that handles import.
		AsyncTask importSc2Replay = new AsyncTask() {

			// show loading dialog to inform user
			ProgressDialog dialog = ProgressDialog.show(context, "", context.getString(R.string.boImport_parsingReplay), true);

			@Override
			protected Object doInBackground(Object... arg0) {

				// create variables we need to write the row into database
				ArrayList<String> sqlStatements = new ArrayList<String>();
				ArrayList<JPlayer> versusList = new ArrayList<JPlayer>();
				JPlayer player 		= jReplay.getPlayerList().get(playerToImportIndex);
				String 	tempType 	= "";
				int 	newBoId 	= boManager.getNewBoID(); // new Bo ID for new id reference
				String tempTitle, tempSummary, tempDescription, tempSource, tempLinkUrl, tempAuthor, tempFilename;
				int tempPublic = 0, tempExpansionLevel = 0;
				
				// create versusList
				for (int i = 0; i < jReplay.getPlayerList().size(); i++) {
					if (i != playerToImportIndex)
						versusList.add(jReplay.getPlayerList().get(i));
				}
				
				// Create Title out of player.race and versus list
				tempTitle = player.getPlayerRaceString()+" "+context.getString(R.string.general_versus)+" ";
				for (int i = 0; i < versusList.size(); i++) {
					if (i == (versusList.size()-1))
						tempTitle += versusList.get(i).getPlayerRaceString();
					else
						tempTitle += versusList.get(i).getPlayerRaceString()+" & ";
				}
				
				// Fill other data and create Bo description
				// create data string for summary
				tempSummary = jReplay.getMetainfo().getType()+" "+context.getString(R.string.boImport_replayOn)+" "+
						jReplay.getMetainfo().getMap()+" "+context.getString(R.string.boImport_replayOn)+" "+
						jReplay.getMetainfo().getRealm()+" "+context.getString(R.string.boImport_replayRealm);
				String winningPlayer = "";
				String players = "";
				for (int i = 0; i < jReplay.getPlayerList().size(); i++) {
					JPlayer p = jReplay.getPlayerList().get(i);
					if (p.getWon())
						winningPlayer = p.getPlayerRaceString();
					players += p.getPlayerRaceApmString(context, (i+1))+"\n";
				}

				// create data string for description
				if (jReplay.getMetainfo().getFilename().equals("")) {
					tempDescription = context.getString(R.string.boImport_replayGameversion)+": "+ jReplay.getMetainfo().getGameversion()+"\n"+ 
							context.getString(R.string.boImport_replayDate)+": "+ jReplay.getMetainfo().getDate()+"\n\n"+
							context.getString(R.string.boImport_replayWinner)+": "+ winningPlayer+"\n" + players +
							"\n" +context.getString(R.string.boImport_replayRealm)+": "+ jReplay.getMetainfo().getRealm()+"\n"+
							context.getString(R.string.boImport_replayGametype)+": "+ jReplay.getMetainfo().getType()+"\n" +
							context.getString(R.string.boImport_replayGamelength)+": "+ jReplay.getMetainfo().getGamelength()+"\n"+
							context.getString(R.string.boImport_replayMap)+": "+ jReplay.getMetainfo().getMap();
				} else {
					tempDescription = context.getString(R.string.boImport_replayFilename)+": "+jReplay.getMetainfo().getFilename()+"\n"+ 
							context.getString(R.string.boImport_replayGameversion)+": "+ jReplay.getMetainfo().getGameversion()+"\n"+ 
							context.getString(R.string.boImport_replayDate)+": "+ jReplay.getMetainfo().getDate()+"\n\n"+
							context.getString(R.string.boImport_replayWinner)+": "+ winningPlayer+"\n" + players +
							"\n" +context.getString(R.string.boImport_replayRealm)+": "+ jReplay.getMetainfo().getRealm()+"\n"+
							context.getString(R.string.boImport_replayGametype)+": "+ jReplay.getMetainfo().getType()+"\n" +
							context.getString(R.string.boImport_replayGamelength)+": "+ jReplay.getMetainfo().getGamelength()+"\n"+
							context.getString(R.string.boImport_replayMap)+": "+ jReplay.getMetainfo().getMap();
				}
				// set bo source and build author
				tempSource = context.getString(R.string.boImport_replaySource);
				tempAuthor = player.getName();
				// Set custom Replay Tag
				tempFilename = "sc2replay";
				tempLinkUrl = jReplay.getMetainfo().getFilename();
				
				// insert new build info in to database
				sqlStatements.add(boManager.insertStatementBoInformation(newBoId, tempType, tempTitle, tempSource, tempAuthor, tempSummary, tempDescription, tempFilename, tempLinkUrl, tempPublic, tempExpansionLevel));
				// add races to build order					
				sqlStatements.add(boManager.insertStatementBoRace(newBoId, player.getRace()));

				// add versus to build order
				for (JPlayer p : versusList) {
					sqlStatements.add(boManager.insertStatementBoVersus(newBoId, p.getRace()));
				}
				
				// Get production/steps of selected player and import them
				if (jReplay.getPlayerList().get(playerToImportIndex).getProductionList() != null) {
					for (JProduction item : jReplay.getPlayerList().get(playerToImportIndex).getProductionList()) {
						sqlStatements.add(boManager.insertStatementBoItem(newBoId, 0, item.getTime(), item.getProduction(), ""));
					}
				}
				
				// set import tags for bo
				sqlStatements.add(boManager.insertStatementBoTag(newBoId, "Timing"));
				sqlStatements.add(boManager.insertStatementBoTag(newBoId, "Import"));
				sqlStatements.add(boManager.insertStatementBoTag(newBoId, "SC2Replay"));
				sqlStatements.add(boManager.insertStatementBoTag(newBoId, "sc2"));
				
				// set difficult tags for bo
				if (player.getWon() && player.getApm() < 26) {
					sqlStatements.add(boManager.insertStatementBoTag(newBoId, "Bronze-proof"));
				}
				if (player.getApm() <= 50) {
					sqlStatements.add(boManager.insertStatementBoTag(newBoId, "Easy"));
				} else if (player.getApm() > 50 && player.getApm() <= 100) {
					sqlStatements.add(boManager.insertStatementBoTag(newBoId, "Medium"));
				} else if (player.getApm() > 100) {
					sqlStatements.add(boManager.insertStatementBoTag(newBoId, "Hard"));
				}

				// insert bo into database
				boManager.writeSqlStatementsToDatabase(sqlStatements);
				
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {

				dialog.dismiss();

				// open imported bo in bo-detail tabs
				Intent intent = new Intent(context, BoDetailViewTabPager.class)
					.putExtra("BuildOrderID", (boManager.getNewBoID()-1))
					.putExtra("favorite", 0)
					.putExtra("fromweb", "fromweb");
				context.startActivity(intent);
				((Activity) context).finish();
			}
		};
		// start the import
		importSc2Replay.execute();
	}
	
	// ##################################################################################################################

	// Parse a replay file on the server and let the user choose the player whose build order is imported
	
	public void importSc2Replay(final Context context, final BuildorderManager boManager, final String filePath, final boolean fromIntent) {
		
		// importSc2Replay creates an Async Task that handles import.
		AsyncTask parseSc2Replay = new AsyncTask() {

			// show loading dialog to inform user
			ProgressDialog dialog = ProgressDialog.show(context, "", context.getString(R.string.boImport_parsingReplay), true);
			JReplay jReplay;
			
			@Override
			protected Object doInBackground(Object... arg0) {
				// get parsed bo as JReplay-Object with import method
				jReplay = getParsedReplayFromWeb(context, filePath);
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {

				dialog.dismiss();

				// check if parsing caused exception or if bo file was not a replay, and show toast message for user
				if (jReplay != null) { // no exception while parsing
					if (jReplay.getPlayerList() != null) { // bo was a replay
						// Create Dialog to choose wich replayed player you
						// want to import from the list. Create List with players
						// for simple List Adapter
						final SC2Dialog replayPlayerChooserDialog = new SC2Dialog(context);
						View view = LayoutInflater.from(context).inflate(R.layout.bo_detailviewedit_production, null);
						ListView lvPlayerChooser = (ListView) view.findViewById(R.id.bo_detailviewedit_production_lv);
						ArrayList<String> players = new ArrayList<String>();
						for (JPlayer player : jReplay.getPlayerList()) {
							if (player.getWon())
								players.add(player.getPlayerRaceString() + " (" + context.getString(R.string.boImport_replayWinner) + ")");
							else
								players.add(player.getPlayerRaceString());
						}
						AdvancedSimpleListAdapter playerChooserAdapter = new AdvancedSimpleListAdapter(context, players);
						lvPlayerChooser.setAdapter(playerChooserAdapter);
						// create ListView.OnItemClickListener in which we'll get
						// the players id to import from
						lvPlayerChooser.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								// close dialog...
								replayPlayerChooserDialog.dismiss();
								// and start import with choosen player number
								importBuildOrderForJReplay(context, boManager, jReplay, position);
							}
						});

						// now create/show replayPlayerChooserDialog to choose
						// playerToImport
						replayPlayerChooserDialog
								.setTitle(R.string.boImport_replayPlayerChoose)
								.setView(view)
								.setNegativeButton(R.string.general_btn_cancel, new View.OnClickListener() {
									public void onClick(View v) {
										// if cancel is clicked and method was called
										// from outside this app, finish activity
										if (fromIntent)
											((Activity) context).finish();
										replayPlayerChooserDialog.cancel();
									}
								})
								.show();
					} else {
						Toast.makeText(context, context.getString(R.string.boImport_badReplay), Toast.LENGTH_SHORT).show();
					}
				} else {
					// inform user that something went wrong while downloading
					// replay
					if (mException.contains("refused") && (mException.length() > 0))
						Toast.makeText(context, context.getString(R.string.boImport_couldnConnect), Toast.LENGTH_SHORT).show();
					else
						// yup, there was an error while parsing
						Toast.makeText(context, context.getString(R.string.boImport_otherException), Toast.LENGTH_SHORT).show();
				}
			}
		};
		parseSc2Replay.execute();
	}
	
	// ##################################################################################################################
	
	// Import for Sc2Bo Uri, which extracts the WebDB id from the uri and imports that build order
	
	public void importForSc2boUri(String url, Context context, BuildorderManager boManager, final boolean fromIntent) {
		// parse given url and process uri to check what to import
		Uri uri = Uri.parse(url);

		List<String> params = uri.getPathSegments();

		String id_int = params.get(1);
		importBuildOrderForWebDbID(context, boManager, Integer.valueOf(id_int), fromIntent);
	}
	
	// ##################################################################################################################
	
	// POST-Request to Server, Check if webDb has new build orders and return count of new ones. 

	public int getNewBoCount(Context context) {

		JSearchRequest 	jSearchRequest = new JSearchRequest();
		// get biggest queried bo id to compare it with web bo id
		jSearchRequest.setId(PreferenceConnector.getLastStoredWebDbID(context));
		
		try {
			// create gson parser
			Gson gson = new Gson();
			// convert searchRequest-object into string
			String json = gson.toJson(jSearchRequest);
			SC2Log.d(TAG_LOG, "json searchrequest getNewBoCount: " + json);

			// create http-client and timeout for search request
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
			HttpClient client = new DefaultHttpClient(httpParams);
			
			// create post request to server, add json as post entity and header
			HttpPost request = new HttpPost("http://buildorders.example/api/getnewbocount.php5");
			request.setEntity(new ByteArrayEntity(json.getBytes("UTF8")));
			request.setHeader("json", "myJsonObject");
			// execute post request and receive result
			HttpResponse response = client.execute(request);
			// get content of post request result
			HttpEntity entity = response.getEntity();

			InputStream inputStream = entity.getContent();
			// Read out returned content of post request and convert into string
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			String result = sb.toString();
			// remove the escaping of double quotes from the response
			result = result.replace("\"{", "{").replace("\\\"", "\"").replace("}\"", "}");
			SC2Log.d(TAG_LOG, "result:\n" + result);
			// if there are no bos to get result will be 'null'
			if (result.equals("null")) {
				mException = result;
				inputStream.close();
				return 0;
			}
			// else receive querycountmax and biggest web bo id
			mException = "";
			// parse returned json-string as JBuildorder
			JBuildorder jBuildorder = gson.fromJson(result, JBuildorder.class);
			inputStream.close();
			
			if (jBuildorder.getId() != 0)
				PreferenceConnector.setLastStoredWebDbID(context, jBuildorder.getId());
			
			return jBuildorder.getQuerycountmax();
		} catch (Exception e) {
			// log exception and set error message
			SC2Log.d(TAG_LOG, "exception: " + e.toString());
			mException = e.getLocalizedMessage();
			return 0;
		}
	}
	
	// ##################################################################################################################
	// Delete Key methods ----------------------------------------------------------------------------------------------

	public String[] getDeleteKeys() {
		// create buffered reader and load delete keys from config file
		BufferedReader input = null;
		String[] deleteKeysList;
		try {
			// create string array with all saved deleteKeys...
			input = new BufferedReader(new InputStreamReader(new FileInputStream(ROOT+"/sc2bo/.config/deletekeys.config")));
			deleteKeysList = input.readLine().split(encodeBase64String(DIVIDER));
			input.close();
		} catch (Exception e) {
			deleteKeysList = new String[0];
		}
		return deleteKeysList;
	}
	
	public void writeNewDeleteKey(String key) {

		// create string array with all saved deleteKeys...
		try {
			String[] deleteKeysList = getDeleteKeys();
			// create output file and writer to new config file
			File fileToWrite = new File(ROOT+"/sc2bo/.config/deletekeys.config");
			FileWriter fileWriter = new FileWriter(fileToWrite);
			BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
			
			// write all delete keys to file
			bufferedWriter.write(key + encodeBase64String(DIVIDER));
			for (String deleteKey : deleteKeysList)
				bufferedWriter.write(deleteKey + encodeBase64String(DIVIDER));
			// close writer and flush to file
			bufferedWriter.close();
		} catch (Exception e) {}
	}
	
	public void writeDeleteKeyList(ArrayList<String> deleteKeysList) {

		try {
			// create output file and writer to new config file
			File fileToWrite = new File(ROOT+"/sc2bo/.config/deletekeys.config");
			FileWriter fileWriter = new FileWriter(fileToWrite);
			BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
			
			// write all delete keys to file
			for (String deleteKey : deleteKeysList)
				bufferedWriter.write(deleteKey + encodeBase64String(DIVIDER));
			// close writer and flush to file
			bufferedWriter.close();
		} catch (Exception e) {}
	}
	
	public String getException() {
		return mException;
	}
	
	public int getStatucCode() {
		return mStatusCode;
	}

	// ##################################################################################################################
	// Import methods --------------------------------------------------------------------------------------------------
	
	// Read the file and split it into its encrypted build order parts
	private String[] splittedImportStringsForFile(File fileToImport) {
		String[] importStringArray;
		try {
			// read out file and generate string array with elements split by
			// build order information
			BufferedReader input = new BufferedReader(new InputStreamReader(new FileInputStream(fileToImport)));

			// SplittedStrings are our Build Order element
			importStringArray = input.readLine().split(encryptString(DIVIDER));
			input.close();
		} catch (Exception e) {
			importStringArray = new String[] { "" };
		}
		return importStringArray;
	}
	
	// Split an exported string into its encrypted build order parts
	public String[] splittedImportStringsForExportString(String jBuildordersExport) {
		return jBuildordersExport.split(encryptString(DIVIDER));
	}
	
	private void showUpdateDialog(final Context context) {
		// if bo version is newer than installed appversion
		// show dialog and ask user
		// if installed version should beupdated
		final SC2Dialog updateDialog = new SC2Dialog(context);
		updateDialog.setTitle(R.string.boImport_needAppUpdateTitle)
			.setMessage(R.string.boImport_needAppUpdateMessage)
			.setNegativeButton(R.string.general_btn_no, new View.OnClickListener() {
				public void onClick(View v) {
					updateDialog.cancel();
				}
			})
			.setPositiveButton(R.string.general_btn_yes, new View.OnClickListener() {
				public void onClick(View v) {
					updateDialog.dismiss();
					// if yes, open google play market intent for SC2 Bo
					try {
						Intent urlintent = new Intent(Intent.ACTION_VIEW);
						urlintent.setData(Uri.parse("market://details?id=eu.jalberio.sc2bo"));
						context.startActivity(urlintent);
					} catch (Exception e) {
						try {
							Intent urlintent = new Intent(Intent.ACTION_VIEW);
							urlintent.setData(Uri.parse("https://play.google.com/store/apps/details?id=eu.jalberio.sc2bo"));
							context.startActivity(urlintent);
						} catch (Exception ex) {
						}
					}
				}
			})
			.show();
	}

	// ##################################################################################################################
	// Base64 encode/decode methods ------------------------------------------------------------------------------------
	
	// transform a base 64 string to simple text string
	public static String decodeBase64String(String stringToDecode) {

		return new String(Base64.decode(stringToDecode));
	}

	// transform a simple string to base 64 string
	public static String encodeBase64String(String stringToEncode) {

		return Base64.encodeToString(stringToEncode.getBytes(), false);

	}

	// ##################################################################################################################
	// AES encrypt methods ---------------------------------------------------------------------------------------------
	
	public static String decryptString(String data) {
		String result = "";

		try {
			// Base64 encoded & encrypted Text from String
			result = new String(mcrypt.decrypt(data));
			// Parse decrypted String out of base64 string
			result = decodeBase64String(result);
		} catch (Exception e) {
			SC2Log.d(TAG_LOG, "decryptError: "+e.toString()); // debug
			result = "";
		}
		return result;
	}

	public static String encryptString(String data) {
		String result = "";

		try {
			// encrypt String and return byte[] to String
			byte[] encryptedBytes = mcrypt.encrypt(encodeBase64String(data));
			result = MCrypt.bytesToHex(encryptedBytes);
		} catch (Exception e) {
			SC2Log.d(TAG_LOG, "encryptError: "+e.toString()); // debug
		}
		return result;
	}

	// ##################################################################################################################
	// Compress methods ------------------------------------------------------------------------------------------------

	public static byte[] compress(String string) {
		byte[] bytes = {};
		try {
			// declare byte and in and output streams
			ByteArrayOutputStream os = new ByteArrayOutputStream(string.length());
			GZIPOutputStream gos = new GZIPOutputStream(os);
			// compress string to byte[]
			gos.write(string.getBytes());
			gos.close();
			// generate byte[]
			bytes = os.toByteArray();
			os.close();
		} catch (Exception e) {
			bytes = new byte[1];
		}
		return bytes;
	}

	public static String decompress(byte[] compressed) {
		String string = "";
		try {
			// declare byte and in and output streams
			ByteArrayInputStream is = new ByteArrayInputStream(compressed);
			GZIPInputStream gis = new GZIPInputStream(is, 32);
			// decompress byte[] to string
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			byte[] data = new byte[32];
			int bytesRead;
			while ((bytesRead = gis.read(data)) != -1) {
				os.write(data, 0, bytesRead);
			}
			string = os.toString();
			gis.close();
			is.close();
		} catch (Exception e) {
		}
		return string;
	}

	// ##################################################################################################################
}
