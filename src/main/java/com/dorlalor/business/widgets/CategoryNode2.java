/*
 * Plain data holder for a second-level category, held in a CategoryNode's list; it stores id, node
 * id, level and text as strings, all null until set, and has no link to a parent or children.
 */
package com.dorlalor.business.widgets;

public class CategoryNode2 {
	private String levelTwoCategoryID;
	private String levelTwoCategoryNodeID;
	/**
	 * The level is stored as text, not as a number.
	 */
	private String levelTwoCategoryLevel;
	private String levelTwoCategoryText;
	
	


	public String getLevelTwoCategoryID() {
		return levelTwoCategoryID;
	}


	public void setLevelTwoCategoryID(String levelTwoCategoryID) {
		this.levelTwoCategoryID = levelTwoCategoryID;
	}


	public String getLevelTwoCategoryNodeID() {
		return levelTwoCategoryNodeID;
	}


	public void setLevelTwoCategoryNodeID(String levelTwoCategoryNodeID) {
		this.levelTwoCategoryNodeID = levelTwoCategoryNodeID;
	}


	public String getLevelTwoCategoryLevel() {
		return levelTwoCategoryLevel;
	}


	public void setLevelTwoCategoryLevel(String levelTwoCategoryLevel) {
		this.levelTwoCategoryLevel = levelTwoCategoryLevel;
	}


	public String getLevelTwoCategoryText() {
		return levelTwoCategoryText;
	}


	public void setLevelTwoCategoryText(String levelTwoCategoryText) {
		this.levelTwoCategoryText = levelTwoCategoryText;
	}
	
	
}
