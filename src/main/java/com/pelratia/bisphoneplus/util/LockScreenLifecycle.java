/*
 * Counts started activities to tell foreground from background. It reports each switch to the
 * account service and shows a forced passcode dialog on resume after a return from background.
 * Stops are processed 500 ms late on the main handler, so moving between activities inside that
 * window never reaches a count of zero. The flag lockOnResume links the calls: it is set when the
 * count reaches zero and cleared by an early return or a second start. onActivityPaused records
 * passcodeTime, which isPasscodeRequired compares with the auto-lock interval.
 */
package com.pelratia.bisphoneplus.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.core.networkManager.ConnectionManager;
import com.pelratia.bisphoneplus.core.receiver.NetworkConnectivityChangeReceiver;
import com.pelratia.bisphoneplus.messaging.BackgroundTaskExecutor;
import com.pelratia.bisphoneplus.messaging.BoardManager;
import com.pelratia.bisphoneplus.messaging.ChatManager;
import com.pelratia.bisphoneplus.messaging.RemoteAccountService;
import com.pelratia.bisphoneplus.notification.BadgeManager;
import com.pelratia.bisphoneplus.preference.PreferenceScope;
import com.pelratia.bisphoneplus.ui.passcode.PasscodeDialogFragment;
import com.bumptech.glide.Glide;

import core.mems.type.AppState;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listen to application's lifecycle callback
 */
@SuppressLint("NewApi")
public final class LockScreenLifecycle implements Application.ActivityLifecycleCallbacks {

	/**
	 * Number of started activities whose stop has not yet been processed. Because the decrement
	 * runs 500 ms after each stop, this count lags behind the real one.
	 */
	private int startedCount;
	/**
	 * Read in onActivityResumed. It is set true when the count reaches zero, and false when an
	 * activity starts while the count is already above zero or when the app returns within 200 ms
	 * of going to background.
	 */
	public boolean lockOnResume = true;
	/**
	 * Set when the passcode dialog is added. While it is true, pauses do not refresh passcodeTime.
	 */
	public static boolean lockScreenShown;
	/**
	 * Time the count last reached zero. It is 0 until then, so the first start is always far more
	 * than 200 ms after it.
	 */
	private long backgroundTimestamp = 0;
	/**
	 * A copy-on-write list, so listeners can be added or removed while the delayed stop task is
	 * iterating over it, without a ConcurrentModificationException.
	 */
	public CopyOnWriteArrayList<BackgroundListener> backgroundListeners =
			new CopyOnWriteArrayList<BackgroundListener>();
	/**
	 * Tag used to find an earlier passcode dialog so it can be dismissed before a new one is
	 * added.
	 */
	private static String lockScreenTag = "LockScreenTag";

	// singleton instance
	private static LockScreenLifecycle instance;

	/**
	 * Constructs a lifecycle listener on the given application
	 */
	public LockScreenLifecycle(Application application) {
		// getInstance returns null until a constructor has run. A second construction replaces the
		// shared instance while the first stays registered.
		instance = this;
		application.registerActivityLifecycleCallbacks(this);
	}

	public static LockScreenLifecycle getInstance() {
		return instance;
	}

	/**
	 * Returns true if any activity of the monitored application is in the foreground
	 */
	public boolean isInForeground() {
		return this.startedCount > 0;
	}

	/**
	 * Returns true if there is no activity in the application are in the foreground
	 */
	public boolean isInBackground() {
		return this.startedCount == 0;
	}

	@Override
	public void onActivityStarted(final Activity activity) {
		Main.logger.debug("Started refs is " + startedCount);
		// The pre-increment means only the step from zero to one counts as coming to the
		// foreground. Example: B starts while A's stop is still pending, so the count goes from 1
		// to 2, lockOnResume is cleared and no foreground state is sent.
		if (++this.startedCount == 1) {
			// A return within 200 ms of the delayed background step skips the lock.
			if (System.currentTimeMillis() - backgroundTimestamp < 200L) {
				lockOnResume = false;
			}
			Main.logger.info("switch to foreground");
			RemoteAccountService.getInstance().submitAppState(AppState.FOREGROUND);
			NetworkConnectivityChangeReceiver.updateConnectivity(true);
			for (final BackgroundListener listener : backgroundListeners) {
			}
		} else {
			lockOnResume = false;
		}
	}

	@Override
	public void onActivityStopped(final Activity activity) {
		// Deferring the decrement by 500 ms lets an activity that starts inside that window keep
		// the count above zero.
		Main.mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Main.logger.debug("Stopped refs is " + startedCount);
				// On reaching zero, in order: record the time, arm the lock, clear Glide's memory
				// cache, report BACKGROUND, notify listeners, then set the badge.
				if (--startedCount == 0) {
					backgroundTimestamp = System.currentTimeMillis();
					lockOnResume = true;
					Glide.get(Main.appContext).clearMemory();
					RemoteAccountService.getInstance().submitAppState(AppState.BACKGROUND);
					for (final BackgroundListener listener : backgroundListeners) {
						// Each listener's exception is logged and swallowed, so the remaining
						// listeners still run and the badge is still updated.
						try {
							listener.onEnterBackground();
						} catch (final Exception e) {
							Main.logger.error(e);
						}
					}
					// The badge shows the sum of the unread totals for groups, channels and chats.
					final int totalUnread = BoardManager.getInstance().groupUnreadTotal + BoardManager.getInstance().channelUnreadTotal + ChatManager.getInstance().unreadTotal;

					BadgeManager.getInstance();
					BadgeManager.setBadgeCount(totalUnread);
				}
			}
		}, 500); // give a small delay of 500ms
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		// Do nothing
	}

	@Override
	public void onActivityResumed(final Activity activity) {
		// When the lock is armed, the call to onConnectionProblem is queued on the background pool
		// at priority 3. The dialog may then be shown on the main thread.
		if (lockOnResume) {
			System.currentTimeMillis();
			BackgroundTaskExecutor.backgroundPool.submitWithPriority(3, new Runnable() {
				@Override
				public void run() {
					ConnectionManager.getInstance().onConnectionProblem();
				}
			});
			// The lock dialog is only shown on AppCompatActivity activities, and only when
			// isPasscodeRequired says so.
			if (activity instanceof AppCompatActivity && isPasscodeRequired()) {
				lockScreenShown = true;
				final FragmentManager fm = ((AppCompatActivity) activity).getSupportFragmentManager();
				final Fragment fragmentLockPasscode = fm.findFragmentByTag(lockScreenTag);
				// An existing dialog under the same tag is dismissed first, so only one passcode
				// dialog remains.
				if (!activity.isFinishing() && fragmentLockPasscode != null && fragmentLockPasscode.isAdded() && !fragmentLockPasscode.isRemoving() && fragmentLockPasscode instanceof DialogFragment) {
					((DialogFragment) fragmentLockPasscode).dismissAllowingStateLoss();
				}
				final PasscodeDialogFragment fragmentLockScreen = PasscodeDialogFragment.newInstance(PasscodeDialogFragment.OpeningType.FORCED);

				final FragmentTransaction transaction = fm.beginTransaction();
				transaction.add(fragmentLockScreen, lockScreenTag);
				// State loss is allowed because this can run after the activity has saved its
				// state, where a plain commit would throw.
				transaction.commitAllowingStateLoss();
			}
		}
	}

	@Override
	public void onActivityPaused(final Activity activity) {
		// passcodeTime marks the last pause while unlocked. isPasscodeRequired measures the
		// auto-lock interval from this time.
		if (!lockScreenShown) {
			PreferenceScope.SETTING.putLong("passcodeTime", System.currentTimeMillis());
		}
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		// Do nothing
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		// Do nothing
	}

	/**
	 * is passcode necessary dependent on setting forceLock status and last modified passcode
	 *
	 * @return boolean condition if passcode lock necessary
	 */
	public static boolean isPasscodeRequired() {
		// Needs passcodeEnable to be true. Then either passcodeForceLock is set, or
		// passcodeAutoLockId is non-zero and the time since passcodeTime exceeds passcodeAutoLock
		// (default 60000 ms) or the clock reads earlier than passcodeTime; && binds tighter than
		// ||. Example: with a 60000 ms interval, a pause 90 s ago gives 90000 > 60000, so the lock
		// is required; a pause 30 s ago does not require it.
		return PreferenceScope.SETTING.getBoolean("passcodeEnable", false) && (PreferenceScope.SETTING.getBoolean("passcodeForceLock", false)
				|| PreferenceScope.SETTING.getInt("passcodeAutoLockId", 0) != 0
				&& (System.currentTimeMillis() - PreferenceScope.SETTING.getLong("passcodeTime", 0L)
				> PreferenceScope.SETTING.getLong("passcodeAutoLock", 60000L)
				|| System.currentTimeMillis() < PreferenceScope.SETTING.getLong("passcodeTime", 0L)));
	}

	/**
	 * Helper interface for the objects that need to receive app lifecycle listeners
	 */
	public interface BackgroundListener {
		/**
		 * Called on the main thread, inside the delayed stop task, once the started count reaches
		 * zero.
		 */
		void onEnterBackground();
	}
}
