/*
 * Declares request-wide values as static fields and exposes static getters and setters for the
 * client address, location and page values, plus getPublicParameter, which returns the JSONObject
 * of common request parameters for a Context. Each method forwards its argument, if any, with a
 * fixed integer to JniLib1504691722.cL or cV; no Java body here reads or writes the fields
 * directly.
 */
package com.fenrevex.keyboard.network;

import android.content.Context;

import com.bangcle.andJni.JniLib1504691722;
import com.fenrevex.keyboard.utils.KBDeviceInfo;

import org.json.JSONObject;

public class KBPublicParameter 
{	
    private static String rqId;  // 请求流水号
    private static String opId; // 操作员编号
    private static String stime; // 通讯时间
    private static String dId; // 设备号
    private static String dTyp;	// 设备类型
    private static String sn; // 服务编号
    private static String rspFmt; // 返回格式
    private static String isCrack; // 是否越狱
    private static String posX; 
    private static String posY;
    private static String phoneNo;
    private static String appVer;
    private static String osVer;
    private static String isWifi;
    private static String brand;
    private static String board;
    private static String bkId;
    private static String sid;
    private static String transId;
    
    private static String submitKey;
    
    private static KBDeviceInfo device; // 设备信息
    
    /**
     * These client fields, like visitServerIp below, start as empty strings rather than null.
     */
    private static String clientIpCity = "";
    private static String clientIp = "";
    private static String clientIsp = "";
    private static String losspage = "";
    private static String postpone = "";
    
    public static void setPostpone(String postpone) 
    {
    	JniLib1504691722.cV(new Object[]{postpone, 341});
	}
    
    public static void setLosspage(String losspage)
    {
		JniLib1504691722.cV(new Object[]{losspage, 340});
	}
    
  	/**
  	 * Static like the fields above, though declared among the methods.
  	 */
  	private static String visitServerIp = "";
  	
  	public static String getLosspage() 
  	{
  		return (String) JniLib1504691722.cL(new Object[]{331});
  	}
  	
  	public static String getPostpone() 
  	{
  		return (String) JniLib1504691722.cL(new Object[]{332});
  	}
  	
    public static String getClientIp() 
    {
  		return (String) JniLib1504691722.cL(new Object[]{328});
  	}
      
      
    public static String getClientIpCity() 
      {
  		return (String) JniLib1504691722.cL(new Object[]{329});
  	}
      
      
    public static String getClientIsp() 
      {
  		return (String) JniLib1504691722.cL(new Object[]{330});
  	}
      
      
    public static String getVisitServerIp() 
      {
  		return (String) JniLib1504691722.cL(new Object[]{336});
  	}

    public static void setClientIp(String clientIp) 
    {
  		JniLib1504691722.cV(new Object[]{clientIp, 337});
  	}
      
      
    public static void setClientIpCity(String clientIpCity) 
      {
  		JniLib1504691722.cV(new Object[]{clientIpCity, 338});
  	}	
      
    public static void setClientIsp(String clientIsp) 
      {
  		JniLib1504691722.cV(new Object[]{clientIsp, 339});
  	}
      
      
    public static void setVisitServerIp(String visitServerIp) 
      {
  		JniLib1504691722.cV(new Object[]{visitServerIp, 342});
  	}
	
	/**
	 * 组织公共请求参数
	 * @return
	 */
	public static JSONObject getPublicParameter(Context context)
    {
    	// Takes a Context rather than an Activity, so any Context can be passed; a result from cL
    	// that is not a JSONObject throws ClassCastException.
    	return (JSONObject) JniLib1504691722.cL(new Object[]{context, 333});
    }
		
	/**
	 * 获取当前客户端系统时间
	 * 
	 * @return
	 */
	private static String getStime() 
	{
		// Private, like getVersionName below, so only code inside this class can reach it.
		return (String) JniLib1504691722.cL(new Object[]{334});
	}
	
	/**
	 * 获取APK版本
	 * @return
	 */
	private static String getVersionName(Context context)
	{
		return (String) JniLib1504691722.cL(new Object[]{context, 335});
    }
}
