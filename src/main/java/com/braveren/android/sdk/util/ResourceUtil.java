package com.braveren.android.sdk.util;

import android.content.Context;

/**
 * Looks up the SDK's resources by name in the app's package (0 when there is none).
 */
public class ResourceUtil {

	public static int getLayoutId(Context context, String name) {
		return getId(context, name, "layout");
	}

	public static int getViewId(Context context, String name) {
		return getId(context, name, "id");
	}

	public static int getDrawableId(Context context, String name) {
		return getId(context, name, "drawable");
	}

	private static int getId(Context context, String name, String type) {
		// The lookup is by name in the host app's package, so no ids are needed at compile time.
		// It gives 0 when there is no such resource.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
