/*
 * Holds the channel, language and region settings a game passes to BPSDKInit; until set they are
 * an empty channel, language 1 and the CN region.
 */
package com.bp.sdkmini;

public class BPMiniAppInformation {

	private String channelId = "";
	
	private int languageId = 1;
	
	private int regionId = BPMiniPlatformEntry.REGION_ID_CN;
	
	public BPMiniAppInformation(){}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public int getLanguageId() {
		return languageId;
	}

	public void setLanguageId(int languageId) {
		this.languageId = languageId;
	}

	public int getRegionId() {
		return regionId;
	}

	public void setRegionId(int regionId) {
		this.regionId = regionId;
	}

}
