/*
 * Checks that FullscreenActivity, once created, started and resumed through Robolectric's setup,
 * has inflated the view with id fullscreen_content.
 */
package com.bp.sdkmini;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FullscreenActivityTest {

	@Test
	public void showsItsLayout() {
		FullscreenActivity activity = Robolectric.buildActivity(FullscreenActivity.class).setup().get();
		assertNotNull(activity.findViewById(R.id.fullscreen_content));
	}
}
