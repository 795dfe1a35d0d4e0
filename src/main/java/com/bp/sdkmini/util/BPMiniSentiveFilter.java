/*
 * Masks banned words. The word list is read from BPMiniDBUtil on every call, and each occurrence
 * of a word is replaced with stars of the same length.
 */
package com.bp.sdkmini.util;

import android.content.Context;

import com.bp.sdkmini.db.BPMiniDBUtil;

/**
 * 敏感词过滤：词库存于 filterinfo，词之间以 "|" 分隔
 */
public class BPMiniSentiveFilter {

	private BPMiniDBUtil dbUtil = null;

	public BPMiniSentiveFilter(Context context) {
		dbUtil = new BPMiniDBUtil(context);
	}

	/**
	 * 把文本中的每个敏感词替换为同样长度的 "*"
	 */
	public String filterSentiveWords(String text) {
		String content = dbUtil.getSentiveContent();
		if (text == null || content == null) {
			return text;
		}
		for (String word : content.split("\\|")) {
			word = word.trim();
			if (word.length() == 0) {
				continue;
			}
			StringBuilder stars = new StringBuilder();
			for (int i = 0; i < word.length(); i++) {
				stars.append('*');
			}
			// Words are applied in list order with exact, case-sensitive matching. With the list
			// "ab|b", the text "abc" becomes "**c", and "b" then finds nothing to replace.
			text = text.replace(word, stars);
		}
		return text;
	}
}
