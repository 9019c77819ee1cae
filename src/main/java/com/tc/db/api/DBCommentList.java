/*
 * Tracks paging for a list of comments by keeping the timeline, page size, server total and a
 * loading flag alongside the loaded items.
 */
package com.tc.db.api;

import java.util.ArrayList;

public class DBCommentList extends ArrayList<DBComment> {

	private static final long serialVersionUID = -6486884537346851437L;

	public String timeline = "";
	// 每次加载的评论数
	public int max = 20;

	// 该点共多少条评论
	public int totalCount = Integer.MAX_VALUE;

	// 是否正在加载
	public Boolean isLoading = false;

	public Boolean hasMore() {
		// True while fewer items are loaded than totalCount; because totalCount starts at
		// Integer.MAX_VALUE, it stays true until a real total is set.
		return totalCount > size() ? true : false;
	}
}
