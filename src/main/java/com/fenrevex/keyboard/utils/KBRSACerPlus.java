package com.fenrevex.keyboard.utils;

import android.app.Activity;
import android.util.Log;

import com.bangcle.andJni.JniLib1504691722;

import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.Cipher;

import org.apache.commons.lang3.ArrayUtils;


/**
 * Encrypts text with a Cipher that initCer prepares during construction, and returns the result as
 * Base64. Cipher setup, key parsing and key formatting hand off to JniLib1504691722 calls. Setup
 * errors in the constructor are logged and not rethrown, so the object is still created.
 */
public class KBRSACerPlus {
	
	
	private Cipher cipher;
	private static String tag = "";
	
	boolean isManufacture;
	boolean isPsw;


	public KBRSACerPlus(Activity act, boolean isManufacture, boolean isPsw){
		super();
		this.isManufacture = isManufacture;
		this.isPsw = isPsw;
		try {
			initCer(isPsw);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(tag, "init the cer ERROR!", e);
		}
	}
	  
	// encrypts in 100-byte blocks and concatenates the results
	public String doEncrypt(String text) throws Exception {
		byte[] encryptdata = null;
		
		byte[] data = text.getBytes("UTF-8");
		
		// Slices are 100 bytes, the last possibly shorter; for example, 250 bytes become 100, 100
		// and 50. ArrayUtils.subarray clamps the end index to data.length.
		for (int i = 0; i < data.length; i+=100) {
			byte[] doFinal = cipher.doFinal(ArrayUtils.subarray(data, i, i+100));
			// ArrayUtils.addAll with a null first array returns a copy of the second, so the first
			// block needs no special case.
			encryptdata = ArrayUtils.addAll(encryptdata, doFinal);
		}
		
		KBBASE64Encoder base64 =new KBBASE64Encoder();
		return base64.encode(encryptdata);
	}

	 

	
	public static String getKeyString(Key key) throws Exception {
		return (String) JniLib1504691722.cL(new Object[] { key, 369 });
	}

	

	private void initCer(boolean isPsw)throws Exception{
		JniLib1504691722.cV(new Object[] { this, isPsw, 370 });
	}
	  public PrivateKey getPrivateKey(String privateKeyPEM) throws Exception {
	        return (PrivateKey) JniLib1504691722.cL(new Object[] { this, privateKeyPEM, 367 });
	    }
	    public PublicKey getPublicKey(String publicKeyPEM) throws Exception {
	        return (PublicKey) JniLib1504691722.cL(new Object[] { this, publicKeyPEM, 368 });
	    }
	
	
}
