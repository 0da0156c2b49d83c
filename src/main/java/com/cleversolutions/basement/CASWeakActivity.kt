/*
 * Keeps a process-wide record of the app's activities through weak references, so the app context
 * and a usable foreground activity can be reached without holding activities alive. `set` creates
 * the single instance on first use, and that instance registers for lifecycle callbacks. Each
 * resume moves its activity to the end of the list, so the last live entry is treated as the
 * current one. When the last live activity stops, `pauseListeners` get `onPause`, and `onResume`
 * follows on the next resume. The installed-package lookups use `get()` to reach a
 * `PackageManager`.
 */
package com.cleversolutions.basement

import android.app.Activity
import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import com.cleversolutions.internal.CASLogger
import java.lang.ref.WeakReference

internal class CASWeakActivity private constructor(activity: Activity): Application.ActivityLifecycleCallbacks {
	val context: Context = activity.applicationContext
	private var paused = false
	/**
	 * Registering the callbacks inside this initializer means construction alone subscribes the
	 * instance, so the constructor runs only once, from `set`.
	 */
	private var activities = ArrayList<WeakReference<Activity>>().apply {
		activity.application.registerActivityLifecycleCallbacks(this@CASWeakActivity)
		add(WeakReference(activity))
	}

	override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

	override fun onActivityStarted(activity: Activity) {}

	override fun onActivityResumed(activity: Activity) {
		set(activity)
		if (paused) {
			paused = false
			CASLogger.d {"Main activity are resumed"}
			pauseListeners.dispatch {
				onResume()
			}
		}
	}

	override fun onActivityPaused(activity: Activity) {}

	/**
	 * Example: with the list `[A, B]`, stopping B pauses because B is the last live entry, but
	 * stopping A does not.
	 */
	override fun onActivityStopped(activity: Activity) {
		var nextActivity: Activity? = null
		var i = activities.lastIndex
		while (i >= 0) {
			nextActivity = activities[i].get()
			if (nextActivity != null) break
			i--
		}
		if (nextActivity == null || nextActivity == activity) {
			paused = true
			CASLogger.d {"Main activity are paused"}
			pauseListeners.dispatch {
				onPause()
			}
		}
	}

	override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

	override fun onActivityDestroyed(activity: Activity) {
		// Cleared references never equal an activity, so they are left here and are dropped later
		// by `get()`.
		activities.removeAll { it.get() == activity }
	}


	interface AppPauseListener {
		fun onResume()
		fun onPause()
	}


	companion object {
		val appContext: Context
			get() = instance?.context ?: throw ActivityNotFoundException("Weak activity reference not initialized")

		var instance: CASWeakActivity? = null
			private set

		val pauseListeners = CASEvent<AppPauseListener>()

		/**
		 * Compacts the list by removing every entry for `activity`, keeping the rest in order,
		 * then stores `activity` last. Example: `[A, B, C]` with B becomes `[A, C, C]`, then `[A,
		 * C, B]`.
		 */
		fun set(activity: Activity) {
			val weakActivity = instance
			if (weakActivity == null) {
				instance = CASWeakActivity(activity)
				return
			}
			var position = 0
			var i = 0
			while (i < weakActivity.activities.size) {
				if (weakActivity.activities[i].get() != activity) {
					if (i != position) {
						weakActivity.activities[position] = weakActivity.activities[i]
					}
					position++
				}
				i++
			}
			// When `position` equals the size, nothing was removed, so the reference is appended
			// instead of overwriting a slot.
			if (position == weakActivity.activities.size) {
				weakActivity.activities.add(WeakReference(activity))
			} else {
				weakActivity.activities[position] = WeakReference(activity)
			}
			CASLogger.d {"Main activity changed"}
		}

		@Throws(ActivityNotFoundException::class)
		fun get(): Activity {
			val weakActivity = instance ?: throw ActivityNotFoundException("Weak activity reference not initialized")
			var finishActivity: Activity? = null
			var i = weakActivity.activities.lastIndex
			while (i >= 0) {
				val activity = weakActivity.activities[i].get()
				if (activity != null) {
					if (!activity.isFinishing) return activity
					if (finishActivity == null) finishActivity = activity
				}
				weakActivity.activities.removeAt(i)
				i--
			}
			return finishActivity ?: throw ActivityNotFoundException()
		}

		/**
		 * Returns the sorted indexes in `bundlesList` of installed packages. Duplicate names match
		 * only their first index. Empty input or any failure gives an empty array. Example:
		 * `["x","y","z"]` with y and z installed gives `[1, 2]`.
		 */
		fun filterInstalledApps(bundlesList: List<String>): IntArray {
			if (bundlesList.isEmpty()) return intArrayOf()
			try {
				val listResult = ArrayList<Int>()
				val packageManager = get().packageManager
				if (packageManager != null) {
					@Suppress("DEPRECATION")
					val installedPackages =
						packageManager.getInstalledPackages(PackageManager.GET_META_DATA)
							?: return intArrayOf()
					var i = 0
					val size = installedPackages.size
					while (i < size) {
						try {
							val name = installedPackages[i].packageName
							var j = 0
							val bsize = bundlesList.size
							while (j < bsize) {
								if (name.length == bundlesList[j].length && name == bundlesList[j]) {
									listResult.add(j)
									break
								}
								j++
							}
						} catch (_: Throwable) {
						}
						i++
					}
					i = 0
					val array = IntArray(listResult.size)
					while (i < array.size) {
						array[i] = listResult[i]
						i++
					}
					// Indexes are collected in installed-package order, so sorting is needed for
					// ascending output.
					array.sort()
					return array
				}
			} catch (t: Throwable) {
				Log.e("CAS", "Catched filterInstalledApps", t)
			}
			return intArrayOf()
		}

		/**
		 * Returns 1 for an exact installed package name, and 0 otherwise, including on any
		 * failure.
		 */
		fun hasInstalled(bundle: String): Int {
			try {
				val packageManager = get().packageManager ?: return 0
				@Suppress("DEPRECATION")
				val installedPackages =
					packageManager.getInstalledPackages(PackageManager.GET_META_DATA)
						?: return 0
				var i = 0
				val size = installedPackages.size
				while (i < size) {
					try {
						val name = installedPackages[i].packageName
						if (name == bundle) return 1
					} catch (_: Throwable) {
					}
					i++
				}
			} catch (t: Throwable) {
				Log.e("CAS", "Catched filterInstalledApps", t)
			}
			return 0
		}
	}

}
