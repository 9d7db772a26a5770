package com.zalneno.community.selectcomm;

/**
 * One row of T_City as CityListActivity shows it: the name, its index letter (NameSort) and its
 * spelling.
 */
public class CityModel {
	private String cityName;
	private String nameSort;
	private String cityNameSpell;

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getNameSort() {
		return nameSort;
	}

	public void setNameSort(String nameSort) {
		this.nameSort = nameSort;
	}

	public void setCityNameSpell(String cityNameSpell) {
		this.cityNameSpell = cityNameSpell;
	}
}
