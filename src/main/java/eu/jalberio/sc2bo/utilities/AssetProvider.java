package eu.jalberio.sc2bo.utilities;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetProvider {

	private static final String TAG = AssetProvider.class.getSimpleName();
	private String[] files;
	private AssetManager assetManager = null;
	private static AssetProvider instance = null;
	InputStream inputStream;
	ByteArrayOutputStream outputStream;

	/**
	 * Privater Konstruktor für Singleton
	 * 
	 * @param assetManager
	 */
	private AssetProvider(AssetManager assetManager) {
		this.assetManager = assetManager;
	}

	/**
	 * Erzeugt einen AssetProvider und stellt Methoden bereit um Ordner und
	 * Dateien im 'asset'-Ordner aufzulisten
	 * @param assetManager
	 * @return AssetProvider
	 */
	public synchronized static AssetProvider getInstance(AssetManager assetManager) {
		// Only the first caller's AssetManager is kept; later arguments are ignored.
		if (instance == null) {
			instance = new AssetProvider(assetManager);
		}
		return instance;
	}

	/*
	 * @param Folder @return array of files contained in Folder
	 */
	public String[] getFiles(String Folder) {
		try {
			if (Folder == null) {
				// A null folder lists the asset root.
				files = assetManager.list("");
			} else {
				files = assetManager.list(Folder);
			}
		} catch (IOException e) {
			files = null;
		}
		// On IOException null is returned.
		return files;
	}

	/*
	 * @param folder, file @return InputStream of folder/file
	 */
	public InputStream getFileInputStream(String folder, String file) {
		try {
			// On IOException this returns null.
			inputStream = assetManager.open(folder + "/" + file);
		} catch (IOException e) {
			inputStream = null;
		}
		return inputStream;
	}

	public String getXSD() {
		try {
			inputStream = assetManager.open("buildorders/sc2bo.xsd");
		} catch (IOException e) {
			return "";
		}
		outputStream = new ByteArrayOutputStream();
		// The buffer size only sets the chunk size; the whole file is read either way.
		byte[] buf = new byte[20000];
		int len;
		try {
			while ((len = inputStream.read(buf)) != -1) {
				outputStream.write(buf, 0, len);
			}
			outputStream.close();
			inputStream.close();
		} catch (IOException e) {
		}
		// Bytes are decoded with the platform default charset.
		String XML = outputStream.toString();
		return XML;
	}

	/*
	 * @param fileName @return String with file-content
	 */
	public String getBuildorders(String fileName) {
		try {
			inputStream = assetManager.open("bosql/" + fileName);
		} catch (IOException e) {
			return "";
		}
		outputStream = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int len;
		try {
			while ((len = inputStream.read(buf)) != -1) {
				outputStream.write(buf, 0, len);
			}
			outputStream.close();
			inputStream.close();
		} catch (IOException e) {
		}
		String boFiles = outputStream.toString();
		return boFiles;
	}

	/*
	 * @param folder, file @return String with file-content
	 */
	public String getFile(String folder, String file) {
		try {
			inputStream = assetManager.open(folder + "/" + file);
		} catch (IOException e) {
			return "";
		}
		outputStream = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int len;
		try {
			while ((len = inputStream.read(buf)) != -1) {
				outputStream.write(buf, 0, len);
			}
			outputStream.close();
			inputStream.close();
		} catch (IOException e) {
		}
		String xmlFile = outputStream.toString();
		return xmlFile;
	}
	/*
	 * Lädt das Icon zu einer Produktion aus dem assets/icons Verzeichnis
	 */
	public Bitmap getProductionIcon(String production) {
		InputStream inputstream = null;
		Bitmap myBitmap = null;	
		try {
			// Yields null when the icon is missing or cannot be decoded; production must match the
			// file name without ".png".
			inputstream = assetManager.open("icons/"+production+".png");
			myBitmap = BitmapFactory.decodeStream(inputstream);
			inputstream.close();
		} catch (Exception e1) { 
		}
		return myBitmap;
	}
}
