package eu.jalberio.sc2bo.boio.web;

/** URLs of the SC2Builds site (switched off in the app: nothing opens the SC2Builds view and no server answers
 * at this placeholder host)
 */
public class SC2BuildsApi {

	private static final String HOST = "http://sc2builds.example";

	/** list of the build orders of the user with the given code */
	public static String URL_FavoriteBoForUserCode(String username, int code) {
		return HOST + "/api/favorites/" + encode(username) + "/" + code;
	}

	/** one build order as JSON */
	public static String URL_BoForID(int boID) {
		return HOST + "/api/build/" + boID;
	}

	/** web page of a build order for its short/mobile url */
	public static String URL_SC2BuildUrlForShortUrl(String mobileUrl) {
		if (mobileUrl == null)
			return HOST + "/";
		if (mobileUrl.startsWith("http://") || mobileUrl.startsWith("https://"))
			return mobileUrl;
		return HOST + "/" + (mobileUrl.startsWith("/") ? mobileUrl.substring(1) : mobileUrl);
	}

	private static String encode(String s) {
		try {
			return java.net.URLEncoder.encode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}
}
