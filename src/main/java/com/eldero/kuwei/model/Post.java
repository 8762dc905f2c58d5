/*
 * A post that can nest: lists starts empty and holds child Post entries, while goodList stays null
 * until assigned.
 */
package com.eldero.kuwei.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 圈子话题或评论
 */
public class Post {
	public int id;
	public int user_id;
	public String nickname;
	public String content;
	public int like_num;
	public int is_like;
	public String created_time;
	/** 评论 */
	public List<Post> lists = new ArrayList<Post>();
	/** 话题中的商品 */
	public List<SubjectGood> goodList;
}
