/*
 * Static shortcuts over the shared ResourceDatabase: getFilters returns what the filter DAO's
 * getDownloadedFilters query yields, and saveFilters hands a whole list to its insertAll.
 */
package com.miritix.camera.android.database;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.database.filter.FilterBean;

import java.util.List;

public class FilterRepository {

	public static List<FilterBean> getFilters() {
		return ResourceDatabase.getInstance(CameraApp.getApplication())
				.filterDao().getDownloadedFilters();
	}

	public static void saveFilters(List<FilterBean> list) {
		ResourceDatabase.getInstance(CameraApp.getApplication()).filterDao()
				.insertAll(list);
	}
}
