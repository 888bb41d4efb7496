/*
 * Plain holder for one contact row as SortAdapter reads it: id and type choose which chat and
 * which profile open, unread is kept as text and parsed when shown, and sortLetters groups rows
 * under a header.
 */
package com.landenia.parent.widget;

/**
 * 联系人列表项
 */
public class SortModel {

	/**
	 * Sent as the chat id, and as teacherId or patriarchId depending on type.
	 */
	private String id;
	/** teacher 或 patriarch */
	private String type;
	private String name;
	private String unread;
	private String image;
	private String phone;
	/** 分组: 字母, "#" 或 "教师" */
	private String sortLetters;
	/** 家长分组的第一项 */
	private boolean module;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUnread() {
		return unread;
	}

	public void setUnread(String unread) {
		this.unread = unread;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public boolean isModule() {
		return module;
	}

	public void setModule(boolean module) {
		this.module = module;
	}
}
