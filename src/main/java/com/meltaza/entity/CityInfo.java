/*
 * One city name within a province, as returned by the server.
 */
package com.meltaza.entity;

/**
 *  省份下的城市
 */
public class CityInfo {

	private String city;	//城市名称

	public String getCity() {
		return city;
	}
}
