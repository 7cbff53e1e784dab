package com.velbetec.speechtrainer.unit.v4.pojos;

import com.velbetec.speechtrainer.unit.Unit;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Persister;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Root(name = "Tasks")
public class UnitTasks {

	private Map<Integer, ActivityTask> mActivityTasks;

	/**
	 * Tasks element
	 */
	@ElementList(entry = "Task", name = "Task", inline = true)
	private List<PreActivityTask> mTasks;

	/**
	 * Get an already loaded activity task by id.
	 * 
	 * @param id
	 *            of activity task you want
	 * @return Task if exist or null.
	 */
	public ActivityTask getActivityTask(int id) {
		if (mActivityTasks != null) {
			return mActivityTasks.get(id);
		}
		return null;
	}

	/**
	 * Get activity task from the loaded tasks, or read it from its file when
	 * it isn't loaded yet.
	 * 
	 * @param unit
	 *            that activity task exists in it.
	 * @param id
	 *            of activity task you want.
	 * @return The activity task, or null if it isn't found or can't be read
	 */
	public ActivityTask getActivityTask(Unit unit, int id) {

		// Tasks that are already loaded are served from the cache; otherwise the task is read from
		// disk, cached and returned.
		if (mActivityTasks != null && mActivityTasks.containsKey(id)) {
			return mActivityTasks.get(id);
		} else {
			if (mActivityTasks == null) {
				mActivityTasks = new HashMap<Integer, ActivityTask>();
			}

			PreActivityTask preActivityTask = null;
			// Look for our task
			for (PreActivityTask task : mTasks) {
				if (task.getId() == id) {
					preActivityTask = task;
					break;
				}
			}

			// check if we can continue
			if (preActivityTask != null) {
				// The directory is joined to the file location as plain strings, so it must
				// already end with a separator.
				String path = unit.getDirectory()
						+ preActivityTask.getXmlDefinitionLocation();

				try {
					Persister serializer = new Persister();

					ActivityTask task = serializer.read(ActivityTask.class,
							new File(path));
					// The task is normalised before it is cached, so cached tasks are always
					// normalised.
					task.normalizeActivityTask();
					// The task is cached under its own id, not under the requested one; if they
					// differ, the task is read from disk again on every lookup.
					mActivityTasks.put(task.getId(), task);
					return task;
				} catch (Exception e) {
					// Any read or parse failure gives null, the same result as an unknown id.
					return null;
				}
			}
		}
		return null;
	}

	/**
	 * @return List of {@link PreActivityTask} objects.
	 */
	public List<PreActivityTask> getPreActivityTasks() {
		return mTasks;
	}
}
