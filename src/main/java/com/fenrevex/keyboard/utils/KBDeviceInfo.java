package com.fenrevex.keyboard.utils;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.bangcle.andJni.JniLib1504691722;

import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.List;


/**
 * Gathers build properties and device identifiers through a Context. The four Build getters read
 * static fields directly. macAddresss reads the wlan0 interface's hardware address and falls back
 * to macUUid when that address is missing, is a known placeholder, or fails checkMacAddressFormat.
 * macUUid returns an uppercase MD5 hex string over IMEI, Android ID, Wi-Fi and Bluetooth addresses
 * and a digit string built from Build field lengths. The remaining getters and checks hand off to
 * JniLib1504691722 calls.
 */
public class KBDeviceInfo {
	private Context mContext = null;

	/**
	 * The Context is kept because macUUid uses it for system services and the content resolver.
	 */
	public KBDeviceInfo(Context context) {
		mContext = context;
	}

	public String getModel() {
		String model = android.os.Build.MODEL;
		return model;
	}

	public String getProductName() {
		String productname = android.os.Build.PRODUCT;
		return productname;
	}

	public String getOSVersion() {
		String osversion = android.os.Build.VERSION.RELEASE;
		return osversion;
	}

	public String getSDKVersion() {
		// VERSION.SDK holds the API level as a string, for example "28".
		String sdkversion = android.os.Build.VERSION.SDK;
		return sdkversion;
	} 
	
	
	@SuppressLint("NewApi")
	public String macAddresss() {
    String macAddress = null;
    try {
    	List<NetworkInterface> all=Collections.list(NetworkInterface.getNetworkInterfaces());
    	for(NetworkInterface nif:all){
    		String str = nif.getName();
    		// Only an interface named wlan0 (case-insensitive) is read; other interfaces are
    		// passed over.
    		if(str.equalsIgnoreCase("wlan0")){
    			byte[] macByte = nif.getHardwareAddress();
    			if(macByte == null){
    				// A null hardware address stops the scan and leaves macAddress null, so the
    				// fallback in finally runs.
    				break;
    			}else{
    				StringBuilder res1 = new StringBuilder();
    				for(byte tmp:macByte){
    					// Integer.toHexString drops leading zeros, so byte 0x0A gives "a" rather
    					// than "0a". The joined result, such as "a:1b:...", is then judged by
    					// checkMacAddressFormat.
    					res1.append(Integer.toHexString(tmp&0xff)+":");
    				}
    				if(res1.length() > 0){
    					// Removes the trailing colon the loop leaves behind.
    					res1.deleteCharAt(res1.length()-1);
    				}
    				macAddress = res1.toString();
    			} 
    		} 
    	}
    } catch (Exception ex) {
      ex.printStackTrace();
    } finally {
    	// fall back to a generated device id when no usable MAC was found
    	 if (null == macAddress || macAddress.length() == 0
    		        || "02:00:00:00:00:00".equals(macAddress)
    		        || "  :  :  :  :  :  ".equals(macAddress)
    		        || "00:00:00:00:00:00".equals(macAddress) ||! checkMacAddressFormat(macAddress)) {
    		       macAddress = macUUid();
    		      }
    }
    // Converts a null address to an empty string, so the method never returns null.
    return null == macAddress ? "" : macAddress;
  }
	 private String macUUid(){
		String macAddress = new String();
		 TelephonyManager tm = (TelephonyManager) mContext
	        .getSystemService(Context.TELEPHONY_SERVICE);
	     // getDeviceId can return null; the concatenation below then embeds the text "null".
	     String m_szImei = tm.getDeviceId();
	        String m_szAndroidID = Settings.Secure.getString(
	         mContext.getContentResolver(),
	         Settings.Secure.ANDROID_ID);
	      WifiManager wm=(WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
	      String m_szWLANMAC=wm.getConnectionInfo().getMacAddress();
	      String m_szBTMAC = "";
	       // Bluetooth lookup failures, such as no default adapter, are printed and leave this
	       // part empty.
	       try {  m_szBTMAC=BluetoothAdapter.getDefaultAdapter().getAddress();  } catch (Exception e) {  e.printStackTrace();  }  
	     
		 
	     // Builds "35" followed by the last digit of each of 13 Build field lengths, 15 digits in
	     // all. For example, a BRAND of length 7 adds 7 and a MODEL of length 12 adds 2.
	     String m_szDevIDShort = "35" +
	          Build.BOARD.length() % 10 + Build.BRAND.length() %10 +
	          Build.CPU_ABI.length() % 10 + Build.DEVICE.length() %10 + 
	          Build.DISPLAY.length() % 10 + Build.HOST.length() % 10 + 
	          Build.ID.length() % 10 + Build.MANUFACTURER.length() % 10 +
	          Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 + 
	          Build.TAGS.length() % 10 + Build.TYPE.length() % 10 + 
	          Build.USER.length() % 10 ; 
	     

	      String m_szLongID = m_szImei + m_szDevIDShort + m_szAndroidID +
	          m_szWLANMAC + m_szBTMAC;
	     
	      MessageDigest m = null;
	      byte p_md5Data[] = null;
	      try {
	       m = MessageDigest.getInstance("MD5");
	       m.update(m_szLongID.getBytes());
	       p_md5Data = m.digest();
	       int i;
	       // Each digest byte becomes two hex digits, with a 0 added below 16, so the 16-byte MD5
	       // gives 32 uppercase characters. For example, 5 becomes "05" and -1 becomes "FF".
	       for (int offset = 0; offset < p_md5Data.length; offset++) {
	        i = p_md5Data[offset];
	        if (i < 0)
	         i += 256;
	        if (i <= 15)
	         macAddress = macAddress + "0";
	        macAddress = macAddress + Integer.toHexString(i);
	        macAddress = macAddress.toUpperCase();
	       }
	       
	      } catch (NoSuchAlgorithmException e) {
	       e.printStackTrace();
	       // Without MD5, the first 32 characters of the raw concatenation are used; a shorter
	       // string throws StringIndexOutOfBoundsException.
	       macAddress = m_szLongID.substring(0, 32);
	      }
	      
	     return macAddress;
	}
	 
	private static boolean isExecutable(String filePath){
		return JniLib1504691722.cZ(new Object[] { filePath, 361 });
	}
	
	/**
	 * Its result decides whether macAddresss keeps the wlan0 address; it comes from
	 * JniLib1504691722.cZ.
	 */
	private boolean checkMacAddressFormat(final String macAddress) {
		return JniLib1504691722.cZ(new Object[] { this, macAddress, 360 });
    }

	/**
	 * This getter and the ones below each return the String that JniLib1504691722.cL yields for
	 * this instance and a trailing int.
	 */
	public String getBoard() {
		return (String) JniLib1504691722.cL(new Object[] { this, 349 });
	}

	 

	public String getClientInfos()
	{
		return (String) JniLib1504691722.cL(new Object[] { this, 350 });
	}	
	public String getIMEI() {
		return (String) JniLib1504691722.cL(new Object[] { this, 351 });
	}

	public String getLine1Number() {
		return (String) JniLib1504691722.cL(new Object[] { this, 352 });
	}

	public String getSSID() {
		return (String) JniLib1504691722.cL(new Object[] { this, 353 });
	}

	public String getScreenRes() {
		return (String) JniLib1504691722.cL(new Object[] { this, 354 });
	}

	public String getSimICCID() {
		return (String) JniLib1504691722.cL(new Object[] { this, 355 });
	}

	public String getSimIMSI() {
		return (String) JniLib1504691722.cL(new Object[] { this, 356 });
	}

	public String getSimOperatorName() {
		return (String) JniLib1504691722.cL(new Object[] { this, 357 });
	}

	public String getTimeZoneID() {
		return (String) JniLib1504691722.cL(new Object[] { this, 358 });
	}

	public String isJainbroken() {
		return (String) JniLib1504691722.cL(new Object[] { this, 359 });
	}
	
}
