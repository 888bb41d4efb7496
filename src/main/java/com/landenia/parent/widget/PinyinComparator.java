/*
 * Orders SortModel entries by their sort letters: 教师 always first, then "@", the remaining letters
 * in String order, and "#" last. For example: 教师, @, A, B, #.
 */
package com.landenia.parent.widget;

import java.util.Comparator;

/**
 * 排序字母
 * 
 * 
 */
public class PinyinComparator implements Comparator<SortModel> {

	public int compare(SortModel o1, SortModel o2) {
		if (o1.getSortLetters().equals("教师")) {
			return o2.getSortLetters().equals("教师") ? 0 : -1;
		} else if (o2.getSortLetters().equals("教师")) {
			return 1;
		} else if (o1.getSortLetters().equals(o2.getSortLetters())) {
			return 0;
		} else if (o1.getSortLetters().equals("@")
				|| o2.getSortLetters().equals("#")) {
			return -1;
		} else if (o1.getSortLetters().equals("#")
				|| o2.getSortLetters().equals("@")) {
			return 1;
		} else {
			return o1.getSortLetters().compareTo(o2.getSortLetters());
		}
	}

}
