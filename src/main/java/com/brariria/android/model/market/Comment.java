package com.brariria.android.model.market;

/**
 * One comment as returned by getComments, every field kept as text.
 */
public class Comment {
	public String content;
	public String createTime;
	public String area;
	public String marketVersion;
}
