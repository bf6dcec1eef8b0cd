/*
 * Plain data holder for one top-level category. It keeps the id, node id, level and display text
 * as strings, an image URL, and the list of CategoryNode2 entries beneath it. Every field stays
 * null until its setter is called.
 */
package com.dorlalor.business.widgets;

import java.util.ArrayList;

public class CategoryNode {
	private String levelOneCategoryID;
	private String levelOneCategoryNodeID;
	private String levelOneCategoryLevel;
	private String levelOneCategoryText;
	/**
	 * The getter returns this same list object, so changes made through it alter this node's
	 * children.
	 */
	private ArrayList<CategoryNode2> levelTwoCategoryList;
	private String imageUrl;

	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getLevelOneCategoryID() {
		return levelOneCategoryID;
	}
	public void setLevelOneCategoryID(String levelOneCategoryID) {
		this.levelOneCategoryID = levelOneCategoryID;
	}
	public String getLevelOneCategoryNodeID() {
		return levelOneCategoryNodeID;
	}
	public void setLevelOneCategoryNodeID(String levelOneCategoryNodeID) {
		this.levelOneCategoryNodeID = levelOneCategoryNodeID;
	}
	public String getLevelOneCategoryLevel() {
		return levelOneCategoryLevel;
	}
	public void setLevelOneCategoryLevel(String levelOneCategoryLevel) {
		this.levelOneCategoryLevel = levelOneCategoryLevel;
	}
	public String getLevelOneCategoryText() {
		return levelOneCategoryText;
	}
	public void setLevelOneCategoryText(String levelOneCategoryText) {
		this.levelOneCategoryText = levelOneCategoryText;
	}
	public ArrayList<CategoryNode2> getLevelTwoCategoryList() {
		return levelTwoCategoryList;
	}
	public void setLevelTwoCategoryList(
			ArrayList<CategoryNode2> levelTwoCategoryList) {
		this.levelTwoCategoryList = levelTwoCategoryList;
	}
}
