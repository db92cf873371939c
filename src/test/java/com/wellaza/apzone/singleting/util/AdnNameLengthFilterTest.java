/*
 * Checks AdnNameLengthFilter as an InputFilter with a limit of 5: a Chinese character counts for
 * more than one, so it cannot follow four units (the existing "abcd", or "ab" plus the typed
 * "ab"), and filter returns the input without it.
 */
package com.wellaza.apzone.singleting.util;

import android.text.SpannedString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AdnNameLengthFilterTest {

	@Test
	public void aChineseCharacterThatDoesNotFitIsDropped() {
		AdnNameLengthFilter filter = new AdnNameLengthFilter(5);
		assertEquals("", filter.filter("中", 0, 1, new SpannedString("abcd"), 4, 4).toString());
		assertEquals("ab", filter.filter("ab中", 0, 3, new SpannedString("ab"), 2, 2).toString());
	}
}
