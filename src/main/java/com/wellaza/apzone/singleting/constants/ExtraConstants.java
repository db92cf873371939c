/*
 * Gives two distinct int markers, 0 and 1, for the two list headers.
 */
package com.wellaza.apzone.singleting.constants;

/**
 * 各列表顶部header常量定义
 */
public class ExtraConstants {  
	public static final int Hot = 0;//专辑详情页热门和最新标记
	public static final int New = 1;

}
