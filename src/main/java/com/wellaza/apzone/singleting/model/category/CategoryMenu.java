/*
 * Category menu entry: id, display flag, name, title, intro, cover path and a list of tags.
 */
package com.wellaza.apzone.singleting.model.category;

import java.util.List;

public class CategoryMenu {
	public int id;
	// 隐藏字段，如果is_display=true,则显示，反之不显示
	public boolean is_display;
	public String name;
	public String title;
	public String intro;
	public String cover_path;
	public List<String> tag_list;
}
