/*
 * Orders CityEntity objects by comparing the strings their getZm methods return, in natural String
 * order.
 */
package com.evvivio.bus.common;

import com.evvivio.bus.bus.entities.CityEntity;

import java.util.Comparator;

public class PinyinComparator implements Comparator {
	

	public int compare(Object o1, Object o2) {
		
		String str1 = ((CityEntity) o1).getZm();
		String str2 = ((CityEntity) o2).getZm();
		
		
		return str1.compareTo(str2);
	}

}
