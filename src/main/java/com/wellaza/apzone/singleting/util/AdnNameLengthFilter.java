/*
 * Limits typed text to a weighted length in which each character accepted by isChinese counts as
 * two and every other character counts as one. filter works out how much weight is left once the
 * replaced range is removed. If the whole insertion fits, it accepts it; otherwise it keeps the
 * longest prefix that fits, optionally followed by three dots.
 */
package com.wellaza.apzone.singleting.util;

import android.text.InputFilter;
import android.text.Spanned;

import java.lang.Character.UnicodeBlock;

/***
 * <p>
 * Description: 输入自定义长度，中文2个，字母数字1个的通信录<br>
 * </p>
 ***/
public class AdnNameLengthFilter implements InputFilter {

	/** 最大长度 **/
	int max = 10;

	/** 是否需要添加省略号 ***/
	boolean isAddEllipsis = false;

	public AdnNameLengthFilter(int max, boolean... needAddEllipsis) {
		this.max = max;
		if (needAddEllipsis.length > 0) {
			isAddEllipsis = needAddEllipsis[0];
		}
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		/**需要添加的**/
		int addNum = countChinese(source.subSequence(start, end).toString());
		/**已有的**/
		int desNum = countChinese(dest.toString());

		// This is the weight still free: max, minus the characters kept in dest, minus one more
		// for each Chinese character in dest. For example, with max 10 and dest "ab中" and the
		// cursor at its end, it gives 10 - 1 - 3 = 6.
		int ext = max - desNum - (dest.length() - (dend - dstart));

		if (ext <= 0) {
			return "";
		} else if (ext - addNum >= end - start) {
			return null;
		} else {
			// cs holds the whole source, which is why the loop indexes from start rather than from
			// zero.
			char[] cs = source.toString().toCharArray();
			int len = 0;
			// Tracing ext 6 with "中文xyz": 中 leaves 4, 文 leaves 2, x leaves 1 and y leaves 0 and
			// stops, keeping "中文xy". A Chinese character that would push ext below zero is not
			// kept.
			for (int i = start; i < end; i++) {
				if (isChinese(cs[i])) {
					ext = ext - 2;
				} else {
					ext = ext - 1;
				}
				if (ext >= 0) {
					len++;
				}
				if (ext <= 0) {
					break;
				}
			}

			/**需要添加...***/
			if (isAddEllipsis) {
				// The dots are added after truncation and are not counted against max.
				return source.subSequence(start, start + len) + "...";
			}

			return source.subSequence(start, start + len);
		}
	}

	/***
	 * <p>
	 * Description: 如果是中文返回true<br>
	 * </p>
	 ***/
	private static final boolean isChinese(char a) {
		// Punctuation and full-width blocks are weighted as two as well.
		UnicodeBlock ub = UnicodeBlock.of(a);
		return ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS || ub == UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS || ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A || ub == UnicodeBlock.GENERAL_PUNCTUATION || ub == UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION || ub == UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
	}

	/***
	 * <p>
	 * Description: 统计中文字符个数<br>
	 * </p>
	 ***/
	int countChinese(String s) {
		int sum = 0;
		char cs[] = s.toCharArray();
		for (int i = 0; i < cs.length; i++) {
			if (isChinese(cs[i])) {
				sum++;
			}
		}
		return sum;
	}

}
