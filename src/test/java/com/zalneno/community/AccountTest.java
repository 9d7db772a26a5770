package com.zalneno.community;

import com.zalneno.community.common.MD5;
import com.zalneno.community.common.Utils;
import com.zalneno.community.security.SecurityEncryptingUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;

/**
 * The account screens' server: as ServerTest, and the image code comes with its tmpuuid header
 * as the app's server sends it.
 */
public abstract class AccountTest extends ServerTest {

	static final String TMPUUID = "T-1";
	/** getUserLoginInfo's answer for the user U9. */
	static final String USER = ok("\"user\":{\"userNo\":\"U9\",\"uuid\":\"UU9\",\"userType\":\"3\",\"commNo\":\"C1\","
			+ "\"commNos\":\"C1\",\"nickName\":\"小王\"}");

	@Before
	public void serveImageCode() {
		reply("downloadCodeImgFile", "PNG", "tmpuuid: " + TMPUUID);
	}

	/** The main screen as the app opens it, with the given tab clicked. */
	static MainFragmentActivity main(int tab) throws Exception {
		reply("getNotLoginUserInfoByIMEI", ok("\"user\":{\"userNo\":\"N1\"}"));
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		if (!Utils.getIsLogion(main)) {
			waitUntil(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return Utils.getCfg(context(), "not_login_user_info", "userNo") != null;
				}
			});
		}
		main.findViewById(tab).performClick();
		return main;
	}

	/** userLogin's answer: the fields, signed as the server signs them with the MD5 of secret (password or code). */
	static String signedLogin(String secret) throws Exception {
		String[] keysAndValues = { "userId", "I9", "roleType", "1", "refToken", "R9", "refTokenOutTime", "7200",
				"cliTimestamp", "1", "cliNonce", "n", "srvNonce", "s", "srvTimestamp", "2" };
		Map<String, String> fields = new HashMap<String, String>();
		JSONObject data = new JSONObject();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			fields.put(keysAndValues[i], keysAndValues[i + 1]);
			data.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		data.put("sig", SecurityEncryptingUtils.getSig(fields, MD5.EncoderByMd5(secret).toUpperCase()));
		String json = data.toString();
		return ok(json.substring(1, json.length() - 1));
	}
}
