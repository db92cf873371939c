/*
 * Calls CommonRequest.doSetGroup for group "7" with no server answering and expects a non-null
 * failure result rather than null.
 */
package com.wellaza.apzone.singleting.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class CommonRequestTest {

	@Test
	public void settingTheGroupWithoutAnAnswerIsAFailure() {
		// no server answers mobile/follow here
		assertNotNull(CommonRequest.doSetGroup(RuntimeEnvironment.getApplication(), "7", true));
	}
}
