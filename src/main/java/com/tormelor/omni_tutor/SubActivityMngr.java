/*
 * Keeps one process-wide list of open activities so they can be finished together: callers
 * register with addActivity and drop out with removeActivity, and finishAllSubActivities finishes
 * each listed activity and then empties the list.
 */
package com.tormelor.omni_tutor;

import android.app.Activity;

import java.util.ArrayList;

public class SubActivityMngr {
	private static SubActivityMngr subActivityMngr = null;
	private ArrayList<Activity> activityList = null;

	private SubActivityMngr() {
		this.activityList = new ArrayList<Activity>();
	}

	public static SubActivityMngr getInstance() {
		if (subActivityMngr == null) {
			subActivityMngr = new SubActivityMngr();
		}
		return subActivityMngr;
	}

	public ArrayList<Activity> getSubActivityList() {
		return this.activityList;
	}

	public boolean removeActivity(Activity activity) {
		return this.activityList.remove(activity);
	}

	public void addActivity(Activity activity) {
		this.activityList.add(activity);
	}

	public void finishAllSubActivities() {
		for (Activity activity : activityList) {
			activity.finish();

		}
		activityList.clear();
	}
}
