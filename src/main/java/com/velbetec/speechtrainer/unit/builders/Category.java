/*
 * Holds a category's display data, which the Simple XML framework maps from the attributes of a
 * Category element. Its units are not stored here: each unit lookup asks UnitProvider for this
 * category's list again. Equality and hashing rest only on the id.
 */
package com.velbetec.speechtrainer.unit.builders;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.unit.Unit;
import com.velbetec.speechtrainer.unit.UnitProvider;

import java.io.Serializable;
import java.util.List;

@org.simpleframework.xml.Element(name = "Category")
public class Category implements Serializable {

	/**
	 * Has no XML mapping, so it stays false unless setDummy is called.
	 */
	private boolean dummy;

	/**
	 * Has no XML mapping either; it is set only through setIndex.
	 */
	private int index;
	@org.simpleframework.xml.Attribute(name = "tabname", required = false)
	private String tabName;
	@org.simpleframework.xml.Attribute(name = "displayname", required = false)
	private String displayName;
	@org.simpleframework.xml.Attribute(name = "description", required = false)
	private String description;
	@org.simpleframework.xml.Attribute(name = "imageUrlV4", required = false)
	private String imageUrlV4;
	@org.simpleframework.xml.Attribute(name = "imageUrlV4small", required = false)
	private String imageUrlV4small;
	@org.simpleframework.xml.Attribute(name = "id", required = false)
	private Long id;

	/**
	 * Absent optional int attributes leave the field at Java's default of 0.
	 */
	@org.simpleframework.xml.Attribute(name = "freeUnits", required = false)
	private int freeUnits;
	@org.simpleframework.xml.Attribute(name = "unlockedUnits", required = false)
	private int unlockedUnits;
	@org.simpleframework.xml.Attribute(name = "color", required = false)
	private String hexCategoryColor;
	@org.simpleframework.xml.Attribute(name = "imageurl", required = false)
	private String imageURL;
	@org.simpleframework.xml.Attribute(name = "startlevel", required = false)
	private int startLevel;
	@org.simpleframework.xml.Attribute(name = "endlevel", required = false)
	private int endLevel;

	public Category(Long id) {
		this.id = id;
	}

	public Category() {
	}

	/**
	 * Builds the path from the settings directory, so the directory string must end with a
	 * separator for the result to be well formed.
	 */
	public static String getMetadataPath() {
		return TrainerApplication.getSettings().getDirectory() + "units/Metadata/";
	}

	/**
	 * Resolves the id to a Unit through UnitProvider and then searches this category's list, so an
	 * unknown id or a unit from another category gives -1.
	 */
	public int indexOfUnitId(long unitId) {
		Unit unit = UnitProvider.getInstance().getUnit(unitId);
		return getUnits().indexOf(unit);
	}

	public int indexOfUnit(Unit unit) {
		return getUnits().indexOf(unit);
	}

	public void setEndLevel(int endLevel) {
		this.endLevel = endLevel;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDummy(boolean visible) {
		this.dummy = visible;
	}

	public String getDescription() {
		return description;
	}

	public void setFreeUnits(int freeUnits) {
		this.freeUnits = freeUnits;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setHexCategoryColor(String hexCategoryColor) {
		this.hexCategoryColor = hexCategoryColor;
	}

	public int getEndLevel() {
		return endLevel;
	}

	public void setStartLevel(int startLevel) {
		this.startLevel = startLevel;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	public int getFreeUnits() {
		return freeUnits;
	}

	public void setUnlockedUnits(int unlockedUnits) {
		this.unlockedUnits = unlockedUnits;
	}

	public void setImageUrlV4(String imageUrlV4) {
		this.imageUrlV4 = imageUrlV4;
	}

	/**
	 * Two categories are equal only when both ids are non-null and equal; a category with a null
	 * id is unequal to every category, itself included.
	 */
	@Override
	public boolean equals(Object another) {
		if (!(another instanceof Category))
			return false;

		Category anotherCat = (Category) another;
		if (anotherCat.id != null && id != null) {
			return id.equals(anotherCat.getId());
		} else {
			return false;
		}
	}

	public String getHexCategoryColor() {
		return hexCategoryColor;
	}

	public void setImageUrlV4small(String imageUrlV4small) {
		this.imageUrlV4small = imageUrlV4small;
	}

	public Long getId() {
		return id;
	}

	public void setTabName(String tabName) {
		this.tabName = tabName;
	}

	public String getImageURL() {
		return imageURL;
	}

	/**
	 * Unboxes id, so the id must be set. Reduces it modulo Integer.MAX_VALUE: an id of 2147483650
	 * hashes to 3, and negative ids give negative hashes.
	 */
	@Override
	public int hashCode() {
		return (int) (id % Integer.MAX_VALUE);
	}

	public String getImageUrlV4() {
		return imageUrlV4;
	}

	public String getImageUrlV4small() {
		return imageUrlV4small;
	}

	public int getIndex() {
		return index;
	}

	public int getStartLevel() {
		return startLevel;
	}

	public String getTabName() {
		return tabName;
	}

	/**
	 * Not cached: each call goes back to UnitProvider.
	 */
	public List<Unit> getUnits() {
		return UnitProvider.getInstance().getUnitsForCategory(this);
	}

	public int getUnlockedUnits() {
		return unlockedUnits;
	}

	public boolean isDummy() {
		return dummy;
	}

	/**
	 * Decides from the first unit alone, so the category must have at least one unit, or get(0)
	 * throws.
	 */
	public boolean isPronunciationCategory() {
		return UnitProvider.getInstance().getUnitsForCategory(this).get(0)
				.isPronunciationType();
	}

}
