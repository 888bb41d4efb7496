package com.landenia.parent.adapter;

/**
 * 圈子列表: holds the comment target that CommunicationItemAdapter sets when a comment is tapped.
 */
public class CommunicationAdapter {
	/** 当前圈子的Id */
	public String currentCircleId;
	/** 当前评论者ID */
	public String currentJoinId;
	/** 当前评论者类型 */
	public String currentJoinType;
}
