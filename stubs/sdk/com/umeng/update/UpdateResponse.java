// Stand-in for Umeng's update SDK: what the update check found.
package com.umeng.update;

public class UpdateResponse {
	public String version;

	public UpdateResponse(String version) {
		this.version = version;
	}
}
