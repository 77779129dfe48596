/*
 * Compares FAQ titles with the default-locale Collator after upper-casing both, so letter case
 * does not change the order. sortByValue is a separate helper that rebuilds a map in ascending
 * order of its values.
 */
package com.welvibex.eTool.util;

import com.welvibex.eTool.model.FaqModel;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Orders FAQs by title, as the other models order by name.
 */
public class FaqModelComparator implements Comparator<FaqModel> {

	@Override
	public int compare(FaqModel lhs, FaqModel rhs) {
		Collator collator = Collator.getInstance();
		return collator.compare(lhs.getTitle().toUpperCase(), rhs.getTitle().toUpperCase());
	}

	/**
	 * Returns the map ordered by its values.
	 */
	public static <K, V extends Comparable<? super V>> Map<K, V> sortByValue(Map<K, V> map) {
		// Entries are copied, and the result is a new LinkedHashMap that keeps the sorted order,
		// so the input map is unchanged; for example, {a=3, b=1} gives {b=1, a=3}.
		List<Map.Entry<K, V>> entries = new ArrayList<Map.Entry<K, V>>(map.entrySet());
		Collections.sort(entries, new Comparator<Map.Entry<K, V>>() {
			@Override
			public int compare(Map.Entry<K, V> lhs, Map.Entry<K, V> rhs) {
				return lhs.getValue().compareTo(rhs.getValue());
			}
		});
		Map<K, V> result = new LinkedHashMap<K, V>();
		for (Map.Entry<K, V> entry : entries) {
			result.put(entry.getKey(), entry.getValue());
		}
		return result;
	}
}
