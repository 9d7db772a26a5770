package com.zalneno.community.pullableview;

/**
 * Lets a view say whether a pull-down refresh or pull-up load may start.
 */
public interface Pullable 
{
	/*
	 * 判断是否可以下拉刷新
	 * 返回true可以刷新
	 * 返回false不能刷新
	 */
    boolean canPullDown();
    
    /*
     * 判断是否可以上拉加载
     * 返回true可以加载
     * 返回false不能加载
     */
    boolean canPullUp();
}
