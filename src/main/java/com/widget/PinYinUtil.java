/*
 * Converts text to uppercase, toneless pinyin by joining the first reading of each character.
 * Characters with no reading are dropped. One output format is built on the first call and reused
 * by later calls.
 */
package com.widget;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinYinUtil {

	private static HanyuPinyinOutputFormat format;
	
	public static String toPinyin(String hanyu) {
		// The format is created only once, on the first conversion.
		if(format == null){
			format = new HanyuPinyinOutputFormat();
			format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
			format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		}
		StringBuilder builder = new StringBuilder();
		try {
			// A null input throws NullPointerException here.
			for (char c : hanyu.toCharArray()) {
				String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
				if (pinyins != null && pinyins.length > 0) {
					// For a character with several readings, only the first is kept.
					builder.append(pinyins[0]);
				}
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			// On a format error, the text built so far is returned.
			e.printStackTrace();
		}
		return builder.toString();
	}
}
