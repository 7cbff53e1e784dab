package com.velbetec.speechtrainer.unit.v4.pojos;

import com.velbetec.speechtrainer.unit.types.UnitType;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@Root(name = "Result")
public class ResponseResult implements Serializable {

	private static final long serialVersionUID = 4969230931694279433L;
	/**
	 * The last sync time stamp provided by the server.
	 */
	@Element(name = "LastSync", required = false)
	private Long mLastSyncTimeStamp;
	/**
	 * Result code: 0 = success, other values are errors.
	 */
	@Element(name = "ResultCode", required = false)
	private Integer mResultCode;
	/**
	 * A list of all the Categories that are part of the downloaded content
	 * pack.
	 */
	@ElementList(entry = "Category", name = "Category", inline = true, required = false)
	private List<Category> mCategories;
	/**
	 * System error message (if there are any)
	 */
	@Element(name = "SystemError", required = false)
	private String mSystemError;

	/**
	 * Category element inside ResponseResult
	 */
	@Root(name = "Category")
	public static class Category implements Serializable {

		private static final long serialVersionUID = -5802719066397662877L;

		@Attribute(name = "id", required = false)
		private long mId;

		@ElementList(entry = "Unit", name = "Unit", inline = true, required = false)
		private List<Unit> mUnits;

		@Attribute(name = "count_units", required = false)
		private int mCountUnits;

		/**
		 * @return Number of units for this category
		 */
		public int getCountUnits() {
			return mCountUnits;
		}

		/**
		 * @return The category ID
		 */
		public long getId() {
			return mId;
		}

		/**
		 * @return The List of units in the category
		 */
		public List<Unit> getUnits() {
			if (mUnits == null) {
				// An empty list is created and kept when the XML has no units, so callers never
				// get null.
				mUnits = new ArrayList<ResponseResult.Unit>();
			}
			return mUnits;
		}
	}

	/**
	 * Task in unit
	 * 
	 */
	public static abstract class Task implements Serializable {

		private static final long serialVersionUID = -4422298385067045170L;
		/**
		 * Grade per unit
		 */
		@Attribute(name = "grade", required = false)
		private Float mGrade;
		/**
		 * Task resource id
		 */
		@Attribute(name = "task_id", required = false)
		private Integer mId;
		/**
		 * Task name
		 */
		private String mName = "";

		/**
		 * @return Grade of the task
		 */
		public Float getGrade() {
			return mGrade;
		}

		/**
		 * @return Task resource id
		 */
		public Integer getId() {
			return mId;
		}

		/**
		 * @return Name for class or activity type mapping
		 */
		public abstract String getName();

		/**
		 * @return Activity reporter for class
		 */
		public UnitType getReportActivity() {
			// Maps the subclass name onto an activity type; the result depends on what getName
			// returns.
			return UnitType.getByName(getName());
		}

	}

	/**
	 * Unit element over responseResult
	 */
	@Root(name = "Unit")
	public static class Unit implements Serializable {

		private static final long serialVersionUID = -7849579429025252163L;
		/**
		 * Branches in the responseResult
		 */
		@ElementList(entry = "Branch", name = "Branch", required = false, inline = true)
		private List<Object> mBranchUnits;
		/**
		 * All listen units in the responseResult
		 */
		@ElementList(entry = "Listen", name = "Listen", required = false, inline = true)
		private List<Object> mListenUnits;
		/**
		 * Grade of the unit
		 */
		@Attribute(name = "grade", required = false)
		private int mGrade;
		/**
		 * ID of the unit
		 */
		@Attribute(name = "id", required = false)
		private long mId;
		/**
		 * All quiz units in the responseResult
		 */
		@ElementList(entry = "Quiz", name = "Quiz", required = false, inline = true)
		private List<Object> mQuizUnits;

		/**
		 * Active units of the unit element
		 */
		private List<Task> mUnitsTasks;

		/**
		 * @return The List of Branches in the unit
		 */
		public List<Object> getBranchUnits() {
			if (mBranchUnits == null) {
				mBranchUnits = new ArrayList<Object>();
			}
			return mBranchUnits;
		}

		/**
		 * @return The grade that this unit has
		 */
		public long getGrade() {
			// The grade is stored as an int and widened to long here.
			return mGrade;
		}

		/**
		 * @return The current unit ID
		 */
		public long getId() {
			return mId;
		}

		/**
		 * @return The List of listen units in the unit
		 */
		public List<Object> getListenUnits() {
			if (mListenUnits == null) {
				mListenUnits = new ArrayList<Object>();
			}
			return mListenUnits;
		}

		/**
		 * @return The List of Quiz units in the unit
		 */
		public List<Object> getQuizUnits() {
			if (mQuizUnits == null) {
				mQuizUnits = new ArrayList<Object>();
			}
			return mQuizUnits;
		}

		/**
		 * @return The List of tasks that this unit has.
		 */
		public List<Task> getUnitTasks() {
			if (mUnitsTasks == null) {
				mUnitsTasks = new ArrayList<Task>();
				// The list entries are declared as Object and cast unchecked to Task; an entry
				// that is not a Task would fail only when read. The order is listen tasks, then
				// branch tasks, then quiz tasks, and the list is built once and cached.
				mUnitsTasks.addAll((Collection<? extends Task>) (Collection<?>) getListenUnits());
				mUnitsTasks.addAll((Collection<? extends Task>) (Collection<?>) getBranchUnits());
				mUnitsTasks.addAll((Collection<? extends Task>) (Collection<?>) getQuizUnits());
			}
			return mUnitsTasks;
		}
	}

	/**
	 * @return The list of categories in the response result
	 */
	public List<Category> getCategories() {
		if (mCategories == null) {
			mCategories = new ArrayList<Category>();
		}
		return mCategories;
	}

	/**
	 * @return The last sync time stamp of the response results
	 */
	public Long getLastSyncTimeStamp() {
		return mLastSyncTimeStamp;
	}

	/**
	 * @return The result code from the response results
	 */
	public int getResultCode() {
		// -9 marks a response with no result code, so isOk is false in that case.
		return mResultCode != null ? mResultCode : -9;
	}

	/**
	 * @return If the result code is 0 then it was OK, otherwise an error
	 */
	public boolean isOk() {
		return getResultCode() == 0;
	}

}
