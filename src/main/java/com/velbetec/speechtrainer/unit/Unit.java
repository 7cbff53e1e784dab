/*
 * Holds the catalogue record of one unit: its name, type, level, image locations, free flag, size,
 * sort value, activity ids and categories. A record is built either from a UnitMetadata XML
 * element or from explicit values. The XML path reads attributes with defaults and logged
 * warnings, and the explicit path leaves the activity ids empty. Both paths derive levelValue from
 * the level text and map an http thumbnail URL to a file in the shared metadata directory. Static
 * helpers build the metadata and per-unit directories from the settings directory, and
 * isDownloaded checks the per-unit one on disk.
 */
package com.velbetec.speechtrainer.unit;

import android.text.TextUtils;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.unit.builders.Category;

import app.logging.Logger;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Element;

public class Unit
{

	public final String name;
	public final String type;
	public final String level;
	public final String thumbnailFileName;
	public final String thumbnailUrl;
	public final String stripImageUrl;
	public final long id;
	public final boolean free;
	public final int size;
	public final int sortValue;
	public final int levelValue;
	/**
	 * Parsed from the comma-separated unitActivities attribute. It is an empty array for units
	 * built from explicit values.
	 */
	public final long[] activityIds;
	/**
	 * The XML constructor starts this list empty, and the provider appends each Category element
	 * that lists this unit while parsing metadata.
	 */
	public final List<Category> categories;
	/** Item flags of a UnitMetadata element; units built directly leave them false. */
	public boolean metronome, interactiveDialog, showQuiz, showListen, localized;
	
	/**
	 * These are the values parseLevel returns. Any unrecognised level text maps to 0.
	 */
	public final static int LEVEL_BEGINNER = 1;
	public final static int LEVEL_BASIC = 2;
	public final static int LEVEL_INTERMEDIATE = 3;
	public final static  int LEVEL_ADVANCED = 4;

	/**
	 * isPronunciationType matches these strings against type with exact, case-sensitive equality,
	 * so the spelling here must match the unitType value as sent.
	 */
	private List<String> pronunciationTypes = Arrays.asList("Pronounciation");
	
	/**
	 * Matching is case-insensitive: "intermediate" gives 3, and "None" (the welcome unit's level)
	 * gives 0. A null argument throws a NullPointerException.
	 */
	public static int parseLevel(String levelValue) {
		if (levelValue.equalsIgnoreCase("Beginner"))
			return LEVEL_BEGINNER;
		else if (levelValue.equalsIgnoreCase("Basic"))
			return LEVEL_BASIC;
		else if (levelValue.equalsIgnoreCase("Intermediate"))
			return LEVEL_INTERMEDIATE;
		else if (levelValue.equalsIgnoreCase("Advanced"))
			return LEVEL_ADVANCED;
		else
		return 0;
	}
	
	
	/**
	 * A missing attribute comes back from getAttribute as an empty string. A missing or
	 * non-numeric unitId therefore throws a NumberFormatException here, as does a present but
	 * non-integer unitSize or sortValue.
	 */
	public Unit(Element unitMetadataNode)
	{
		
		id = Long.parseLong(unitMetadataNode.getAttribute("unitId"));
		name = unitMetadataNode.getAttribute("name");
		type = unitMetadataNode.getAttribute("unitType");
		level = unitMetadataNode.getAttribute("level");
		size = getIntAttribute(unitMetadataNode, "unitSize");
		free = getBooleanAttribute(unitMetadataNode, "isFree");
		sortValue = getIntAttribute(unitMetadataNode, "sortValue");
		stripImageUrl = unitMetadataNode.getAttribute("StripImageUrl");
		metronome = getBooleanAttribute(unitMetadataNode, "metronome");
		interactiveDialog = getBooleanAttribute(unitMetadataNode, "interactiveDialog");
		showQuiz = getBooleanAttribute(unitMetadataNode, "showQuiz");
		showListen = getBooleanAttribute(unitMetadataNode, "showListen");
		localized = getBooleanAttribute(unitMetadataNode, "localized");
		
		levelValue = parseLevel(level);
		thumbnailUrl = unitMetadataNode.getAttribute("thumbnailImageUrl");
		// Must run after thumbnailUrl is assigned, because the file name is derived from it.
		this.thumbnailFileName = resolveThumbnail(thumbnailUrl);

		String acts = unitMetadataNode.getAttribute("unitActivities");
		if (!TextUtils.isEmpty(acts))
		{
			// Entries are not trimmed, and a bad entry is logged and left at 0 rather than
			// dropped. For example, "12,x,30" yields {12, 0, 30}, and "12, 30" also leaves the
			// second entry at 0 because of its leading space.
			String[] strings = acts.split(",");
			long[] values = new long[strings.length];
			for (int i = 0; i < strings.length; i++)
			{
				try
				{
					values[i] = Long.parseLong(strings[i]);
				}
				catch (NumberFormatException e)
				{
					Logger.error("SP_ST UMD",
							"In unit %d: Malformed subunit ID reference: '%s'",
							e, id, strings[i]);
				}
			}
			activityIds = values;
		}
		else
		{
			activityIds = new long[0];
		}
		categories = new LinkedList<Category>();
	}

	/**
	 * The given category list is stored by reference, so later changes to it by the caller show
	 * through in this unit.
	 */
	public Unit(long id, String name, String thumbnailUrl, String type,
			String level, int size, boolean free, int sortOrder,
			String stripImageUrl, List<Category> categories)
	{
		this.id = id;
		this.name = name;
		this.type = type;
		this.level = level;
		this.levelValue = parseLevel(this.level);
		this.thumbnailUrl = thumbnailUrl;
		this.thumbnailFileName = resolveThumbnail(thumbnailUrl);
		this.size = size;
		this.free = free;
		this.sortValue = sortOrder;
		this.stripImageUrl = stripImageUrl;
		this.activityIds = new long[0];
		this.categories = categories;

	}

	/**
	 * A value that does not start with "http" (in any case) is returned unchanged as a local path.
	 * For a URL, only the text after the last slash is kept and appended to the metadata
	 * directory; a URL ending in /img/a.png gives the metadata directory plus "a.png". A null uri
	 * throws.
	 */
	private String resolveThumbnail(String uri) {
		if (!uri.toLowerCase().startsWith("http"))
			return uri;
		int lastSlash = uri.lastIndexOf('/');
		if (lastSlash > 0)
			uri = uri.substring(lastSlash + 1);
		String fullpath = getMetadataDirectory() + uri;
		return fullpath;
	}
	

	public Unit(long id, String name, String thumbnailUrl, String type,
			String level, int size, boolean free, int sortOrder,
			String stripImageUrl)
	{
		this.id = id;
		this.name = name;
		this.type = type;
		this.level = level;
		this.levelValue = parseLevel(this.level);
		this.thumbnailUrl = thumbnailUrl;
		this.thumbnailFileName = resolveThumbnail(thumbnailUrl);
		this.size = size;
		this.free = free;
		this.sortValue = sortOrder;
		this.stripImageUrl = stripImageUrl;
		this.activityIds = new long[0];
		// This constructor gives the unit its own new, empty category list.
		this.categories = new LinkedList<Category>();
	}

	/**
	 * A downloaded unit reads from units/<id>/. Any other unit falls back to the shared metadata
	 * directory, which is where resolveThumbnail places http thumbnails.
	 */
	public String getDirectory()
	{
		if (isDownloaded())
		{
			return getUnitDirectory(this.id);
		}
		else
			return getMetadataDirectory();
	}

	public boolean isDownloaded()
	{
		boolean downloaded = false;
		File dir = new File(getUnitDirectory(this.id));
		if (dir.exists() && dir.isDirectory())
		{

			// The unit counts as downloaded only if its directory exists and lists at least one
			// entry, file or folder. An empty directory, or a null result from list(), counts as
			// not downloaded.
			String[] subDirs = dir.list();
			if (subDirs != null && subDirs.length > 0)
			{
				downloaded = true;
			}
		}
		return downloaded;
	}

	public static String getMetadataDirectory()
	{
		// The settings directory is concatenated directly with "units/", so it is expected to end
		// with a separator.
		return TrainerApplication.getSettings().getDirectory() + "units/Metadata/";
	}

	public static String getUnitDirectory(long id)
	{
		return TrainerApplication.getSettings().getDirectory() + "units/" + id + "/";
	}

	/**
	 * Any value other than "true" (in any case) gives false. Only an absent or empty attribute
	 * logs a warning.
	 */
	private static boolean getBooleanAttribute(Element node, String name)
	{
		boolean result = false;
		String val = node.getAttribute(name);
		if (!TextUtils.isEmpty(val))
		{
			if (val.equalsIgnoreCase("true"))
				result = true;
		}
		else
		{
			Logger.warning("SP_ST UMD", "Could not locate attribute '" + name
					+ "'! Returning false value!");
		}
		return result;
	}

	/**
	 * A missing attribute gives 0 and logs a warning. A present value that is not an integer
	 * throws a NumberFormatException out of the XML constructor.
	 */
	private static int getIntAttribute(Element node, String name)
	{
		int result = 0;
		String val = node.getAttribute(name);
		if (!TextUtils.isEmpty(val))
		{
			result = Integer.parseInt(val);
		}
		else
		{
			Logger.warning("SP_ST UMD", "Could not locate attribute '" + name
					+ "'! Returning 0 value!");
		}
		return result;
	}
	public boolean isPronunciationType()
	{
		return pronunciationTypes.contains(this.type);
	}

	@Override
	public boolean equals(Object o)
	{
		// Because equality depends only on id, units with the same id collapse into one entry in
		// the provider's hash maps and sets, whatever their other fields hold.
		return o instanceof Unit ? ((Unit) o).id == id : false;
	}

	@Override
	public int hashCode()
	{
		// Taking the remainder keeps the result in int range. For example, id 2147483648 hashes to
		// 1. A negative id gives a negative hash, which hash maps accept.
		return (int) (id % Integer.MAX_VALUE);
	}
}
