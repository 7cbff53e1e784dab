/*
 * Keeps the in-memory catalogue of units and categories, fills it from a UnitStorage at startup
 * and refreshes it from server metadata XML. setStorage must run before getInstance returns
 * anything. It builds the single implementation, which registers as a download listener (retrying
 * through StartupRetryTask until the downloader exists) and then loads the stored units. When
 * onMetadataVersion sees a new version URL, fetchMetadata parses Category and UnitMetadata
 * elements into units and passes them to storeUnits for indexing and saving. startDownload records
 * a UnitDownloadStatus and starts a UnitDownloadThread. The DownloadCallback methods then update
 * or drop that status, and onFinished parses the finished unit into a cached UnitNode.
 */
package com.velbetec.speechtrainer.unit;

import android.os.Handler;
import android.text.TextUtils;

import com.velbetec.speechtrainer.AssetsDataAccess;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.session2.SessionKey;
import com.velbetec.speechtrainer.downloadmanager.DownloaderService;
import com.velbetec.speechtrainer.listeners.DownloadCallback;
import com.velbetec.speechtrainer.unit.builders.Category;
import com.velbetec.speechtrainer.unit.builders.UnitBuilder;
import com.velbetec.speechtrainer.unit.tasks.StringsDownloadTask;
import com.velbetec.speechtrainer.unit.tasks.UnitNamesDownloadTask;

import app.logging.Logger;
import billing.plans.LmsException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Issues download tracks for units from the server
 */
public abstract class UnitProvider
{

	/**
	 * Null until setStorage runs. Each setStorage call replaces it with a new implementation,
	 * discarding all state held by the old one.
	 */
	private static UnitProvider instance = null;

	public static void setStorage(UnitStorage storage)
	{
		instance = new UnitProviderImpl(storage);

	}

	public static UnitProvider getInstance()
	{
		return instance;
	}

	public static String getUnitsDirectory()
	{
		return TrainerApplication.getSettings().getDirectory() + "units/";
	}

	public abstract UnitNode getUnitData(long unitId);

	public abstract Unit getUnit(long unitId);

	public abstract boolean isDownloading(long unitId);

	public abstract void deleteUnit(Unit unit);

	/**
	 * downloads a unit
	 */
	public abstract void downloadUnit(long unitId);

	/**
	 * downloads a unit. startAt determines where to start downloading from
	 * 
	 * @param unitId
	 * @param startAt
	 * @param basePath
	 *            Root path for application data downloads
	 */
	public abstract void startDownload(long unitId, long startAt,
			String basePath);

	/**
	 * starts downloading unit strings from the server.
	 * @param callback 
	 */
	public abstract void downloadStrings(long unitId, String cmsUrl,
			Runnable callback);

	/**
	 * fetches the metadata when the given version differs from the stored one
	 * 
	 * @throws IOException 
	 * @throws SAXException 
	 * @throws LmsException 
	 */
	public abstract void updateMetadata(String url)
			throws LmsException, IOException, SAXException;

	public abstract void onMetadataVersion(String url, String sessionId)
			throws LmsException, IOException, SAXException;

	public abstract List<Category> getCategories();
	public abstract List<Category> getCategoriesForType(String type);
	public abstract List<Category> getCategoriesByIds(Long... categories);
	public abstract void deleteAllUnitFiles();
	public abstract Category getCategory(long catId);
	public abstract List<Category> getSortedCategories();

	public abstract List<Unit> getUnitsForCategory(Category cat);

	public abstract void downloadUnitNames(String cmsUrl, Runnable callback);

	/**
	 * This is an implementation of the UnitProvider, and should never be used
	 * except from within the UnitProvider class
	 */
	static class UnitProviderImpl extends UnitProvider implements
			DownloadCallback
	{

		/**
		 * This field is not final because getCategories replaces it with a reordered copy.
		 * indexUnit appends categories in first-seen order and skips any the list already
		 * contains.
		 */
		private List<Category> categories;
		/**
		 * Maps each category to its units with no repeats. getUnitsForCategory sorts these lists
		 * in place.
		 */
		private final Map<Category, List<Unit>> unitsByCategory;
		
		/**
		 * Holds an entry only while a download is pending. isDownloading reports from it, and
		 * startDownload ignores repeat requests while an entry exists.
		 */
		private final Map<Long, UnitDownloadStatus> downloadsByUnitId;
		/**
		 * Keys are Unit objects, whose equality is by id, so a lookup with any Unit of the same id
		 * finds the cached node.
		 */
		private final Map<Unit, UnitNode> parsedUnits;
		
		private final Map<Long, Unit> unitsById;
		/**
		 * Keys are types lower-cased with Locale.US. Each set holds at most one unit per id.
		 */
		private final Map<String, Set<Unit>> unitsByType;

		private final UnitStorage storage;

		private boolean loading = false;
		/**
		 * Delay between StartupRetryTask attempts while the downloader does not exist yet.
		 */
		int retryDelayMs = 1500;

		/**
		 * Created on the thread that constructs the provider, so that thread must have a Looper.
		 * The retry attempts also run on that thread.
		 */
		Handler handler = new Handler();
		Runnable retryRunnable = new StartupRetryTask(this);

		private UnitProviderImpl(UnitStorage s)
		{
			storage = s;
			downloadsByUnitId = new HashMap<Long, UnitDownloadStatus>();
			parsedUnits = new HashMap<Unit, UnitNode>();
			unitsById = new HashMap<Long, Unit>();
			unitsByType = new HashMap<String, Set<Unit>>();

			categories = new ArrayList<Category>();
			unitsByCategory = new HashMap<Category, List<Unit>>();

			// The TrainerApplication requires some time to create the downloader
			// instance, so we may have to wait for this...
			if (TrainerApplication.getDownloader() != null)
			{
				DownloaderService.addListener(this);
			}
			else
			{
				// Runs the first check at once. The task then reposts itself until the downloader
				// appears.
				retryRunnable.run();
			}

			// Stored units are loaded before the constructor returns, so the catalogue is filled
			// by the time setStorage completes.
			loadStoredUnits();
		}

		/**
		 * Adds a local unit with id 0 only when units/0/poster_0.jpg exists. Its thumbnail is a
		 * local path, so resolveThumbnail keeps it as given. The application storage is notified
		 * with the list whether or not anything was added.
		 */
		private void addWelcomeUnit(List<Unit> units) {
			File iconFile = new File(Unit.getUnitDirectory(0),
					"poster_" + 0 + ".jpg");
			if (iconFile
					.exists())
				units.add(new Unit(
						0,
						"Welcome",
						Unit.getUnitDirectory(0)
								+ "poster_" + 0 + ".jpg",
						"Welcome", "None", 0, true, 0, null));			
			TrainerApplication.getStorage().onUnitsChanged(units);
		}

		/**
		 * Rebuilds the category indexes from the given array and deletes each unit's thumbnail
		 * file and each category's <id>.jpg under Category.getMetadataPath(). It then replaces
		 * unitsById with exactly these units and saves them together with the version URL.
		 */
		private void storeUnits(Unit[] units, String metadataVersionUrl)
		{
			// The new id map is built separately and swapped in at the end, so ids that are absent
			// from this array drop out of unitsById.
			Map<Long, Unit> tmp = new HashMap<Long, Unit>();

			categories.clear();
			unitsByCategory.clear();

			for (Unit u : units)
			{
				tmp.put(u.id, u);
				indexUnit(u);
				String dir = u.getDirectory();
				File file = new File(dir, u.thumbnailFileName);
				// The check keeps deletion inside the unit's directory. A file name that resolves
				// elsewhere, for example through "../", is left in place.
				if (isInsideDirectory(new File(dir), file) && file.exists())
				{
					file.delete();
				}
			}
			for (Category c : categories)
			{
				File file = new File(Category.getMetadataPath(), c.getId()
						+ ".jpg");
				if (file.exists())
				{
					file.delete();
				}
			}

			unitsById.clear();
			unitsById.putAll(tmp);
			storage.saveUnits(metadataVersionUrl, units);
		}
		
		/**
		 * Compares canonical paths after adding a trailing separator to the base. This way a
		 * sibling such as units/12x is not taken to be inside units/12. An IOException while
		 * resolving either path counts as outside.
		 */
		private static boolean isInsideDirectory(File dir, File file)
		{
			try
			{
				String base = dir.getCanonicalPath();
				if (!base.endsWith(File.separator))
					base = base + File.separator;
				return file.getCanonicalPath().startsWith(base);
			}
			catch (IOException e)
			{
				return false;
			}
		}

		/**
		 * Partitions the categories stably: those whose first unit is a pronunciation type move to
		 * the end, and each group keeps its order. For example, [A, P1, B, P2] becomes [A, B, P1,
		 * P2]. Every category's getUnits() must be non-empty, because its first element decides
		 * the group.
		 */
		private List<Category> sortCategoriesPronunciationLast(List<Category> retVal)
		{
			List<Category> nonPronunciation = new ArrayList<Category>();
			List<Category> pronunciation = new ArrayList<Category>();
			
			for (Category c : retVal)
			{
				if (c.getUnits().get(0).isPronunciationType())
				{
					pronunciation.add(c);
					continue;
				}
				nonPronunciation.add(c);
			}
			if(pronunciation.size() > 0)
				nonPronunciation.addAll(pronunciation);

			return nonPronunciation;
		}

		/**
		 * Adds the unit to its type set, adds each of its categories to the category list, and
		 * adds the unit to each category's unit list. Each step checks for presence first, so
		 * indexing the same unit again adds nothing.
		 */
		private void indexUnit(Unit unit)
		{
			// A fixed locale keeps lower-casing independent of the device language, so the same
			// type always maps to the same key.
			String type = unit.type.toLowerCase(Locale.US);
			if (unitsByType.containsKey(type))
			{
				unitsByType.get(type).add(unit);
			}
			else
			{
				Set<Unit> tmp = new HashSet<Unit>();
				tmp.add(unit);
				unitsByType.put(type, tmp);
			}

			for (Category c : unit.categories)
			{
				if (!categories.contains(c))
					categories.add(c);

				if (unitsByCategory.containsKey(c))
				{
					List<Unit> tmp = unitsByCategory.get(c);
					if (!tmp.contains(unit))
						tmp.add(unit);
				}
				else
				{
					List<Unit> tmp = new LinkedList<Unit>();
					tmp.add(unit);
					unitsByCategory.put(c, tmp);
				}
			}
		}

		private void fetchMetadata(String metadataVersionUrl, String sessionId) throws LmsException,
				IOException, SAXException
		{

			String metadata;
			// A null or blank sessionId selects the general metadata request; any other value
			// selects the session-specific one.
			if(sessionId!= null && sessionId.trim().length()>0)
				metadata = TrainerApplication.getStatsTracker()
						.fetchUnitsMetadataForSession(sessionId);
			else
				metadata = TrainerApplication.getStatsTracker()
					.fetchUnitsMetadata();
			
			String shopUrl = TrainerApplication.getStatsTracker().getShopUrl();
			
			TrainerApplication.setShopUrl(shopUrl);		
			TrainerApplication.getDataStore().putString(SessionKey.SHOP, shopUrl);
			
			// The raw response is written before parsing, so a response that later fails to parse
			// still replaces UnitsMetadata.xml on disk.
			writeFile(
					Unit.getMetadataDirectory() + "UnitsMetadata.xml",
					metadata);

			List<Unit> units = new ArrayList<Unit>();
			DocumentBuilderFactory domFactory = DocumentBuilderFactory
					.newInstance();
			// keep the parser from loading external entities
			try
			{
				// Both calls share one try block, so if the first feature is rejected, the second
				// is never attempted.
				domFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				domFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch (ParserConfigurationException e)
			{
				// not supported by this parser; its defaults stay
			}

			try
			{
				DocumentBuilder builder = domFactory.newDocumentBuilder();
				InputStream is = new ByteArrayInputStream(
						metadata.getBytes("utf-8"));

				Element root = builder.parse(is).getDocumentElement();
				// getElementsByTagName searches all descendants, so Category elements count at any
				// depth.
				NodeList categoryNodeList = root.getElementsByTagName("Category");
				
				this.categories.clear();
				
				// Category elements, when present, hold the UnitMetadata elements
				if(categoryNodeList!=null && categoryNodeList.getLength()>0)
				{
					Logger.debug("SP_ST UnitPrvdr","Found " + categoryNodeList.getLength() + " category items in server response.");
					Category category = null;
					for (int i = 0; i < categoryNodeList.getLength(); i++)
					{
						Element categoryMetadataNode = (Element) categoryNodeList.item(i);

						// A missing id leaves the category id null. A non-numeric id throws a
						// NumberFormatException, which is not caught here and propagates to the
						// caller.
						Long catId = null;
						if (!TextUtils.isEmpty(categoryMetadataNode.getAttribute("id")))
						{
							catId = Long.valueOf(categoryMetadataNode.getAttribute("id"));
						}
						category = new Category(catId);

						category.setTabName(categoryMetadataNode.getAttribute("tabName"));
						category.setDisplayName(categoryMetadataNode.getAttribute("displayName"));
						category.setDescription(categoryMetadataNode.getAttribute("description"));
						category.setImageURL(categoryMetadataNode.getAttribute("imageUrl"));
						category.setImageUrlV4(categoryMetadataNode.getAttribute("imageUrlV4"));
						category.setImageUrlV4small(categoryMetadataNode.getAttribute("imageUrlV4small"));
						// These four attributes must be present integers: Integer.parseInt of a
						// missing attribute's empty string throws a NumberFormatException.
						category.setStartLevel(Integer.parseInt(categoryMetadataNode.getAttribute("startLevel")));
						category.setEndLevel(Integer.parseInt(categoryMetadataNode.getAttribute("endLevel")));
						category.setUnlockedUnits(Integer.parseInt(categoryMetadataNode.getAttribute("unlockedUnits")));
						category.setFreeUnits(Integer.parseInt(categoryMetadataNode.getAttribute("freeUnits")));
						category.setHexCategoryColor(categoryMetadataNode.getAttribute("color"));
						// The index is the category's position in document order, starting at 0.
						// The index comparators later order categories by it.
						category.setIndex(i);

						// list all the units in the category;
						
						if (!this.categories.contains(category))
							this.categories.add(category);
						
						// Searches only within this Category, so the same unit can appear under
						// several categories.
						NodeList  unitMetadataList = categoryMetadataNode.getElementsByTagName("UnitMetadata");
						
						for (int j = 0; j < unitMetadataList.getLength(); j++)
						{
							Element unitMetadataNode = (Element) unitMetadataList.item(j);
							// reuse the unit if an earlier category already listed it
							long unitID = Long.parseLong(unitMetadataNode
								.getAttribute("unitId"));
							// Linear search over the units parsed so far. A unit listed under two
							// categories stays one Unit whose list holds both, for example [c0,
							// c2]. The attributes of its first element win, and later elements for
							// the same id are not read.
							Unit unit = null;
							for (Unit iterator : units)
							{
								if(iterator.id == unitID)
								{
									unit = iterator;
									break;
								}
							}
							if (unit == null)
							{
								unit = new Unit(unitMetadataNode);
								units.add(unit);
							}

							unit.categories.add(category);
						}
					} 
				}
				else 
				{
					// without categories, the UnitMetadata elements are read directly
					NodeList  unitMetadataNodeList = root.getElementsByTagName("UnitMetadata");				
					// In this branch no categories are created, so every unit's category list
					// stays empty.
					Logger.debug("SP_ST UnitPrvdr","Found " + unitMetadataNodeList.getLength() + " metadata items in server response.");
	
					for (int i = 0; i < unitMetadataNodeList.getLength(); i++)
					{
						Element unitMetadataNode = (Element) unitMetadataNodeList.item(i);
						Unit unit = new Unit(unitMetadataNode);
						Logger.debug("SP_ST UnitPrvdr", "Got unit metadata from server: id:"+ unit.id + " name:" + unit.name);
	
						units.add(unit);
	
					}
				}
				// unitsById is filled before addWelcomeUnit notifies the application storage.
				// storeUnits then replaces the map with the final set, which includes the welcome
				// unit when its poster exists.
				for (Unit u : units)
				{
					unitsById.put(u.id, u);
				}
				addWelcomeUnit(units);
				storeUnits(units.toArray(new Unit[0]), metadataVersionUrl);
			}
			catch (ParserConfigurationException e)
			{
				// Only the failure to create the builder is handled here. SAXException and
				// IOException from parsing propagate to the caller after the XML file has already
				// been written.
				Logger.error("SP_ST UnitPrvdr",
						"Failed creating newDocumentBuilder from factory. ****SHOULD NEVER HAPPEN****",
						e);
			}

		}

		/**
		 * Overwrites the file rather than appending. An IOException is printed to stderr and
		 * swallowed, so a failed write does not stop metadata parsing.
		 */
		private void writeFile(String path, String text)
		{
			FileWriter fout;
			try
			{
				fout = new FileWriter(path, false);
				fout.write(text);
				fout.close();
			}
			catch (IOException e)
			{
				System.err.println("IOException: " + e.getMessage());
			}
		}

		/**
		 * Under the provider lock, rebuilds unitsById and the category indexes from storage. The
		 * finally block adds the welcome unit even if loading threw.
		 */
		private void loadStoredUnits()
		{
			synchronized (this)
			{
				try{
					Unit[] units = storage.loadUnits();
					unitsById.clear();
					categories.clear();
					unitsByCategory.clear();	
					for (Unit unit : units)
					{
						unitsById.put(unit.id, unit);
						indexUnit(unit);
					}
				}finally{
					List<Unit> units = new ArrayList<Unit>();
					addWelcomeUnit(units);
					for(Unit unit:units)
					{
						// An id-0 unit that came from storage is kept in place of the local
						// welcome unit.
						if(!unitsById.containsKey(unit.id))
							unitsById.put(unit.id, unit);
					}
				}
			}
		}

		/**
		 * Builds the unit's UnitNode from its files through UnitBuilder. On success it caches the
		 * node and re-indexes the unit. A null result is only logged, and an exception causes the
		 * directory from getDirectory to be deleted recursively.
		 */
		private void parseStoredUnit(long unitId)
		{
			Unit unit = unitsById.get(unitId);
			// Unknown ids are ignored.
			if (unit == null)
				return;
			try
			{
				UnitNode u = UnitBuilder.build(unit);
				if(u!=null)
				{
					parsedUnits.put(unit, u);
					unitsById.put(unit.id, unit);
					indexUnit(unit);
				}
				else
				{
					Logger.error("SP_ST UnitPrvdr",
							"Unit " + unit.id + " failed to be parsed!" +
							" This is OK, if it is a freshly downloaded unit." +
							" Name:" + unit.name);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Logger.error("SP_ST UnitPrvdr",
						"Failed to parse local stored unit at " + unit.getDirectory()  + ": " + e.getMessage(), e);
				Logger.info("SP_ST UnitPrvdr", "Deleting stored files (from: "+unit.getDirectory() +"...");
				AssetsDataAccess.deleteRecursive(unit.getDirectory());
			}
		}		

		/**
		 * Sorts the stored list in place by sortValue and returns that same list, so callers share
		 * the live index. Returns null for a category with no units.
		 */
		@Override
		public List<Unit> getUnitsForCategory(Category cat)
		{
			List<Unit> temp;
			temp = unitsByCategory.get(cat);
			if (temp != null)
			{
				Collections.sort(temp, new UnitSortValueComparator(this));
			}
			return temp;
		}
		
		/**
		 * Type matching here is exact and case-sensitive, unlike the lower-cased unitsByType keys.
		 * Each listed category must have a unitsByCategory entry, which indexUnit creates together
		 * with the list entry.
		 */
		@Override
		public List<Category> getCategoriesForType(String type)
		{
			List<Category> categoriesForType = new LinkedList<Category>();
			
			for (Category cat : categories)
			{
				List<Unit> units = unitsByCategory.get(cat);				
				for(Unit unit: units)
				{
					if(unit.type.equals(type) && !categoriesForType.contains(cat))
						categoriesForType.add(cat);
				}
			}
			Collections.sort(categoriesForType, new CategoryIndexAscendingComparator(this));

			return categoriesForType;
		}
		
		/**
		 * Unknown ids are skipped. A null element in catIds throws when it is unboxed for
		 * getCategory(long).
		 */
		@Override
		public List<Category> getCategoriesByIds(Long...catIds)
		{
			List<Category> myCategories = new ArrayList<Category>();
			for(Long catId: catIds)
			{
				Category cat = getCategory(catId);
				if(cat!=null)
					myCategories.add(cat);
			}
			
			return myCategories;
		}

		/**
		 * Removes files only for units that are downloaded. Catalogue entries, parsed nodes and
		 * download statuses are kept.
		 */
		@Override
		public void deleteAllUnitFiles()
		{
			Unit units[] = getAllUnits();
			for (int i = 0; i < units.length; i++)
			{
				Unit unit = units[i];
				if (unit.isDownloaded())
				{
					AssetsDataAccess.deleteRecursive(unit.getDirectory());
				}
			}
		}

		// DownloadCallback
		@Override
		public synchronized void onFinished(long unitId)
		{
			// The status is set to 100 and then dropped, so isDownloading already returns false by
			// the time the unit is parsed.
			if (downloadsByUnitId.containsKey(unitId))
			{
				UnitDownloadStatus uds = downloadsByUnitId.get(unitId);
				uds.setProgress(100);
				downloadsByUnitId.remove(unitId);				
			}
			if(parsedUnits.containsKey(unitId))
			{
				parsedUnits.remove(unitId);
			}
			// Parses immediately after completion, so a successful build is cached in parsedUnits.
			parseStoredUnit(unitId);
		}

		@Override
		public synchronized void onProgress(long unitId, int progress)
		{
			// Progress is ignored for units with no pending status, for example after onError or
			// deleteUnit removed it.
			if (downloadsByUnitId.containsKey(unitId))
			{
				UnitDownloadStatus uds = downloadsByUnitId.get(unitId);
				uds.setProgress(progress);
			}
		}

		@Override
		public synchronized void startDownload(long unitId, long startAt,
				String downloadRoot)
		{
			// unitId must be in the catalogue. For an unknown id, unit is null, so the parsedUnits
			// check passes and unit.id then throws.
			Unit unit = unitsById.get(unitId);
			if (downloadsByUnitId.containsKey(unitId))
			{
				return;
			}
			if (parsedUnits.containsKey(unit))
			{
				return;
			}

			UnitDownloadStatus uds = new UnitDownloadStatus(unit);
			// The status entry is added before the thread starts, so a second call made meanwhile
			// returns early.
			downloadsByUnitId.put(unit.id, uds);
			
			// the download is started from its own thread
			new UnitDownloadThread(this, unit, startAt, unitId).start();
		}

		@Override
		public void onError(long unitId, Exception e)
		{
			// Stores the error, which resets progress to 0, then drops the status so a new
			// startDownload call can proceed. Errors for units without a pending status are
			// ignored.
			if (downloadsByUnitId.containsKey(unitId))
			{
				UnitDownloadStatus uds = downloadsByUnitId.get(unitId);
				uds.setError(e);

				Logger.warning("SP_ST UnitPrvdr", "Download progress: unit "
						+ unitId + " downloading failed!");
				downloadsByUnitId.remove(unitId);			// remove failed download.
			}
		}

		@Override
		public void downloadStrings(long unitId, String unitStringsUrl, Runnable callback)
		{
			Logger.info("SP_ST UnitPrvdr",
					"Downloading strings for unit: " + unitId);
			StringsDownloadTask sdt = new StringsDownloadTask(unitId,
					unitStringsUrl, callback);
			// The task is allowed up to 5 attempts. The callback is handed to the task unchanged.
			sdt.setMaxAttempts(5);
			sdt.execute();
		}

		@Override
		public void downloadUnitNames(String categoryUrl, Runnable callback)
		{
			Logger.info("SP_ST UnitPrvdr", "Downloading Unit Names for "
					+ categoryUrl);
			UnitNamesDownloadTask undt = new UnitNamesDownloadTask(
					categoryUrl, callback);
			// Also allows up to 5 attempts, with the callback passed straight to the task.
			undt.setMaxAttempts(5);
			undt.execute();
		}

		@Override
		public synchronized void deleteUnit(Unit unit)
		{
			Logger.info("SP_ST UnitPrvdr", "About to delete unit " + unit.id);
			// Cancels through the downloader first, then clears the local status, so a pending
			// entry does not outlive the cancelled download.
			TrainerApplication.getDownloader().cancelDownload(unit.id);
			downloadsByUnitId.remove(unit.id);
			parsedUnits.remove(unit);	// delete parsed unit so it cleans up too. we're left with unit record only.

			// The Unit itself stays in unitsById and the category indexes; only its files and
			// cached node go.
			if (unit.isDownloaded())
			{
				AssetsDataAccess.deleteRecursive(unit.getDirectory());
			}
		}
		@Override
		public void onMetadataVersion(String url, String sessionId) throws LmsException, IOException,
				SAXException
		{
			if (url == null)
				return;

			String myUrl = storage.getMetadataVersion();
			Logger.debug("SP_ST UnitPrvdr", "Got notification about Metadata version: " +  url + 
					", while I have " + myUrl + " sessionId: " + sessionId);
			
			// Nothing is fetched unless the URL differs from the stored version string. For
			// example, a stored "a" and an incoming "b" trigger fetchMetadata, while equal strings
			// do nothing.
			if (!myUrl.equals(url))
			{
				Logger.info("SP_ST UnitPrvdr",
						"New metadata is available in the server (version "
								+ url + "). Asking for URL...");
				fetchMetadata(url, sessionId);
			}
		}

		/* (non-Javadoc)
		 * @see com.velbetec.speechtrainer.unit.UnitProvider#getCategories()
		 */
		@Override
		public List<Category> getCategories()
		{
			// Each call replaces the field with a new reordered list. A list returned earlier is
			// therefore no longer the one that indexUnit appends to.
			categories = sortCategoriesPronunciationLast(categories);
			return categories;
		}

		/* (non-Javadoc)
		 * @see com.velbetec.speechtrainer.unit.UnitProvider#downloadUnit(long)
		 */
		@Override
		public synchronized void downloadUnit(long unitId)
		{
			// Always starts at offset 0 with the settings directory as root. The nested
			// synchronized call re-enters the lock this thread already holds.
			startDownload(unitId, 0, TrainerApplication.getSettings().getDirectory());
		}		

		/* (non-Javadoc)
		 * @see com.velbetec.speechtrainer.unit.UnitProvider#updateMetadata(java.lang.String)
		 */
		@Override
		public void updateMetadata(String url) throws LmsException,
				IOException, SAXException
		{
			onMetadataVersion(url, null);
		}

		/**
		 * Linear scan of the current category list; returns null when no id matches.
		 */
		public Category getCategory(long catId)
		{
			for (Category cat : categories)
			{
				if(cat.getId() == catId)
					return cat;
			}
			return null;
		}

		public List<Category> getSortedCategories()
		{
			// Sorts the shared list in place by index, which undoes the pronunciation-last order
			// from getCategories, and returns that same list.
			Collections.sort(categories, new CategoryIndexComparator(
					this));
			return categories;
		}

		/* (non-Javadoc)
		 * @see com.velbetec.speechtrainer.unit.UnitProvider#getUnit(long)
		 */
		@Override
		public synchronized Unit getUnit(long unitId)
		{
			return unitsById.get(unitId);
		}
		
		/* (non-Javadoc)
		 * @see com.velbetec.speechtrainer.unit.UnitProvider#isDownloading(long)
		 */
		@Override
		public synchronized boolean isDownloading(long unitId)
		{
			return downloadsByUnitId.containsKey(unitId);
		}

		@Override
		public synchronized UnitNode getUnitData(long unitId)
		{
			Unit u = unitsById.get(unitId);
			if (u == null)
				return null;
			
			// Parses lazily: the first call for a downloaded unit that is not yet cached builds
			// its node. The result is null when the unit is unknown, when it is neither downloaded
			// nor cached, or when parsing fails.
			if(u.isDownloaded() && !parsedUnits.containsKey(u) )
			{
				Logger.debug("SP_ST UnitPrvdr","Lazy reading unit " + u.id + " data from " + u.getDirectory());				
				parseStoredUnit(unitId);
			}
			return parsedUnits.get(u);
		}

		public synchronized Unit[] getAllUnits()
		{
			// Returns a snapshot array ordered free units first, then by level, then by sortValue.
			List<Unit> units = new ArrayList<Unit>(unitsById.values());			
			Collections.sort(units, new UnitOrderComparator(this));
			Logger.debug("SP_ST UnitPrvdr", "Have " + units.size() + " units to return.");
			return units.toArray(new Unit[0]);
		}
	}

	/**
	 * Represents the download progress/completion status for a unit
	 */
	public class UnitDownloadStatus extends UnitNode
	{

		/**
		 * Set to each reported value, to 100 on finish and to 0 on error.
		 */
		private int progress = 0;
		private Exception error = null;

		/**
		 * Being a non-static inner class, an instance can only be created through a provider, as
		 * startDownload does.
		 */
		UnitDownloadStatus(Unit unit)
		{
			super(unit, false, false);
		}

		synchronized void setProgress(int p)
		{
			this.progress = p;
		}

		void setError(Exception e)
		{
			this.error = e;
			this.setProgress(0);
		}
	}
}
