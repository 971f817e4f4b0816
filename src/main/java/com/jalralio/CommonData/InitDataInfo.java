/*
 * Carries the three strings a game sets and passes to Play800Data.ActivateSDK, as the tests do;
 * nothing here checks them, so a field left unset stays null.
 */
package com.jalralio.CommonData;

/** What the game gives Play800Data to report with: its id, data site and signing key. */
public class InitDataInfo {
	private String aid, dataSite, dataKey;

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public String getDataSite() {
		return dataSite;
	}

	public void setDataSite(String dataSite) {
		this.dataSite = dataSite;
	}

	public String getDataKey() {
		return dataKey;
	}

	public void setDataKey(String dataKey) {
		this.dataKey = dataKey;
	}
}
