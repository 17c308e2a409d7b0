/*
 * Holds the data for one AlarmOptionAdapter row: a title, a detail text that can be replaced, and
 * an editable flag that controls the row's indicator image.
 */
package com.tallerel.okincomfortbed.adapter;

public class InfoItemModel {
	String title;
	String detailTitle;
	boolean canEdit;

	public InfoItemModel(String title, String detailTitle, boolean canEdit) {
		this.title = title;
		this.detailTitle = detailTitle;
		this.canEdit = canEdit;
	}

	public String getTitle() {
		return title;
	}

	public boolean isCanEdit() {
		return canEdit;
	}

	public void setCanEdit(boolean canEdit) {
		this.canEdit = canEdit;
	}

	public String getDetailTitle() {
		return detailTitle;
	}

	public void setDetail(String detail) {
		this.detailTitle = detail;
	}

}
