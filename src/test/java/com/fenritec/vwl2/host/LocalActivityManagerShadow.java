package com.fenritec.vwl2.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

// Host part: the real LocalActivityManager cannot start activities inside Robolectric, so
// children are built with Robolectric under the manager's parent, keeping the manager's rules:
// the same id with an equal intent and no FLAG_ACTIVITY_CLEAR_TOP reuses the running child,
// otherwise the old child is destroyed and a new one started; the previous current one pauses,
// and the current one pauses and resumes with the manager's parent.
@Implements(LocalActivityManager.class)
public class LocalActivityManagerShadow {

	@RealObject
	private LocalActivityManager realManager;
	private final Map<String, ActivityController<? extends Activity>> children = new HashMap<>();
	private String currentId;
	private boolean currentResumed;

	@Implementation
	protected Window startActivity(String id, Intent intent) {
		ActivityController<? extends Activity> child = children.get(id);
		// A running child is reused only when the same id carries a filterEquals-equal intent
		// without FLAG_ACTIVITY_CLEAR_TOP; extras are not compared.
		if (child != null && child.getIntent().filterEquals(intent)
				&& (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) == 0) {
			// Switching to another running child pauses the old current one first; resuming an
			// already resumed one does nothing.
			if (!id.equals(currentId)) {
				dispatchPause(false);
				currentId = id;
			}
			dispatchResume();
		} else {
			dispatchPause(false);
			if (child != null) {
				// The replaced child is stopped and destroyed under its id before the new one
				// takes the slot.
				child.stop().destroy();
			}
			child = Robolectric.buildActivity(classOf(intent), intent);
			// The parent is set before any lifecycle call, so getParent() already answers in the
			// child's onCreate.
			shadowOf(child.get()).setParent((Activity) ReflectionHelpers.getField(realManager, "mParent"));
			child.create().start().postCreate(null).resume();
			children.put(id, child);
			currentId = id;
			currentResumed = true;
		}
		return child.get().getWindow();
	}

	@Implementation
	protected void dispatchResume() {
		// The flag keeps pause and resume idempotent, and both do nothing before the first start.
		if (currentId != null && !currentResumed) {
			children.get(currentId).resume();
			currentResumed = true;
		}
	}

	@Implementation
	protected void dispatchPause(boolean finishing) {
		if (currentId != null && currentResumed) {
			children.get(currentId).pause();
			currentResumed = false;
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> classOf(Intent intent) {
		try {
			// The intent must name an explicit component; a null component throws
			// NullPointerException.
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException(e);
		}
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return currentId == null ? null : children.get(currentId).get();
	}

	@Implementation
	protected String getCurrentId() {
		return currentId;
	}

	@Implementation
	protected Activity getActivity(String id) {
		ActivityController<? extends Activity> child = children.get(id);
		return child == null ? null : child.get();
	}
}
