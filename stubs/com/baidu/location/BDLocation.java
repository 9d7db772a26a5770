// Stand-in for Baidu location's BDLocation: a plain fix holder; a test fills it through the
// setters and hands it to LocationClient.testLocation.
package com.baidu.location;

/**
 * Holds only seven fields; the SDK's BDLocation also carries speed, altitude, direction and more.
 */
public class BDLocation {
	private String time;
	private int locType;
	private double latitude;
	private double longitude;
	private float radius;
	private String addrStr;
	private String city;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getLocType() {
		return locType;
	}

	public void setLocType(int locType) {
		this.locType = locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public float getRadius() {
		return radius;
	}

	public void setRadius(float radius) {
		this.radius = radius;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public void setAddrStr(String addrStr) {
		this.addrStr = addrStr;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}
}
