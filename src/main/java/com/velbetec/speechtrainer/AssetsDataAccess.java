/*
 * Copies bundled assets onto device storage. The units zip is unzipped into the units directory,
 * and welcome videos are copied only when missing. Each folder written to gets a .nomedia marker
 * so Android media scanners skip it. The unzip helpers hand the work to UnzipUtility and then add
 * markers down the whole destination tree.
 */
package com.velbetec.speechtrainer;

import android.content.Context;

import app.logging.Logger;

import com.velbetec.speechtrainer.unit.UnitProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * This class handles the unzip of units from  assets folder.
 */
public class AssetsDataAccess {

	/**
	 * Process-wide guard for copyLocalUnits, set after the attempt whether it succeeded or not, so
	 * the units zip is unpacked at most once per process.
	 */
	static private boolean unitsCopiedFlag = false;
	

	/**
	 * Lists the asset root and copies each entry whose name starts with welcome_video_ into
	 * <directory>welcome when it is absent. An IOException from listing or copying is printed and
	 * ends the loop, leaving later videos uncopied.
	 */
	public static void copyWelcomeVideos(Context context) {
		try {
			String[] assets = context.getAssets().list("");
		
			File file = new File(TrainerApplication.getSettings().getDirectory() + "welcome");
			for(String asset : assets) {
				if(asset.startsWith("welcome_video_")) {
				File assetFile = new File(file, asset);
				if(!assetFile.exists()) {
						Logger.info("SP_ST AssetsDataAccess", "Assets file "+ assetFile + " does not exists");
						copyAsset(context, asset, assetFile);
				}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
	}
	

	/**
	 * Creates the parent folder and its .nomedia marker before copying in 1 KB chunks. The loop
	 * stops when read returns -1 at end of stream.
	 */
	public static void copyAsset(Context context, String picture, File file) throws IOException{
		file.getParentFile().mkdirs();
		createNoMediaFile(file.getParentFile());
		InputStream inputStream = context.getAssets().open(picture);
		FileOutputStream fileOutputStream = new FileOutputStream(file);
		byte[] buffer = new byte[1024];
		int length =0;
		while((length = inputStream.read(buffer))>0){
			fileOutputStream.write(buffer, 0, length);
		}
		inputStream.close();
		fileOutputStream.flush();
		fileOutputStream.close();
		Logger.debug("SP_ST AssetsDataAccess", "Done copying assets file "+file);
		
		
	}
	

	public static void createNoMediaFile(File folder) {
		File noMediaFile = new File(folder, ".nomedia");
		if (!noMediaFile.exists()) {
			try {
				noMediaFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * Returns the UnzipUtility result, but the .nomedia markers are added even when unzipping
	 * failed.
	 */
	public static boolean unzipStream(InputStream stream, String destination) {
		UnzipUtility unzipper = new UnzipUtility();
		boolean success = unzipper.unzip(stream, destination);
		createNoMediaRecursive(new File(destination));
		return success;

	}

	// TODO: Should be moved to Utility class
	public static boolean deleteRecursive(String filePath) {
		Logger.debug("SP_ST AssetsDataAccess", "Deleting " + filePath);
		File f = new File(filePath);
		if (f.isDirectory()) {
			for (File child : f.listFiles()) {
				deleteRecursive(child.getAbsolutePath());
			}
			return f.delete();
		} else
			return f.delete();
	}


	public static boolean unzipFile(String zipFile, String destination, long ssoffset) throws IOException {
		UnzipUtility unzipper = new UnzipUtility();
		// ssoffset is passed unchanged to UnzipUtility.
		boolean succ = unzipper.unzipFile(zipFile, destination, ssoffset);
		createNoMediaRecursive(new File(destination));
		return succ;
	}


	public static void copyLocalUnits(Context context) {
		if (unitsCopiedFlag)
			return;
		// Copy the units from the assets folder
		try {
			InputStream assetStream;
			Logger.info("SP_ST AssetsDataAccess", "Copy local units from assets to card");
			assetStream = context.getAssets().open("units/units2.zip");
			unzipStream(assetStream, UnitProvider.getUnitsDirectory());
		} catch (Exception e) {
			Logger.error("SP_ST AssetsDataAccess", "Local units failure: could not open resource. Error: " + e.getMessage());
			e.printStackTrace();
		}

		// Set after the catch, so a failed open still counts as done for this process.
		unitsCopiedFlag = true;
	}


	/**
	 * Descends only into subdirectories, through DirectoryFilter. listFiles returns null for a
	 * non-directory, which ends that branch.
	 */
	private static void createNoMediaRecursive(File file) {
		Logger.error("SP_ST AssetsDataAccess", "createNoMediaRecursive, folder: " + file.getName());
		createNoMediaFile(file);
		File[] sub = file.listFiles(new DirectoryFilter());
		if (sub == null || sub.length == 0) {
			return;
		} else {
			for (File folder : sub) {
				createNoMediaRecursive(folder);
			}
		}
	}
}
