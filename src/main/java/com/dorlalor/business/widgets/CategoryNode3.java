/*
 * Plain data holder for a third-level category with the same four string fields as CategoryNode2
 * (id, text, node id, level), each null until its setter runs. Neither CategoryNode nor
 * CategoryNode2 holds a reference to this type.
 */
package com.dorlalor.business.widgets;

public class CategoryNode3 {
	private String levelThreeCategoryID;
	private String levelThreeCategoryText;
	private String levelThreeCategoryNodeID;
	private String levelThreeCategoryLevel;

	public String getLevelThreeCategoryID() {
		return levelThreeCategoryID;
	}

	public void setLevelThreeCategoryID(String levelThreeCategoryID) {
		this.levelThreeCategoryID = levelThreeCategoryID;
	}

	public String getLevelThreeCategoryText() {
		return levelThreeCategoryText;
	}

	public void setLevelThreeCategoryText(String levelThreeCategoryText) {
		this.levelThreeCategoryText = levelThreeCategoryText;
	}

	public String getLevelThreeCategoryNodeID() {
		return levelThreeCategoryNodeID;
	}

	public void setLevelThreeCategoryNodeID(String levelThreeCategoryNodeID) {
		this.levelThreeCategoryNodeID = levelThreeCategoryNodeID;
	}

	public String getLevelThreeCategoryLevel() {
		return levelThreeCategoryLevel;
	}

	public void setLevelThreeCategoryLevel(String levelThreeCategoryLevel) {
		this.levelThreeCategoryLevel = levelThreeCategoryLevel;
	}

	
}
