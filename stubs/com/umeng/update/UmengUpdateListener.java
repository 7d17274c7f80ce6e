package com.umeng.update;

/**
 * Stand-in for umeng's update listener: told the status of an update check.
 */
public interface UmengUpdateListener {

	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
