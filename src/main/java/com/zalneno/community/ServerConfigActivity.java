/*
 * Lets the user edit the stored server address. The field is prefilled from the "user_info" config
 * key "server_address", falling back to the default in Consts.
 */
package com.zalneno.community;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zalneno.community.common.Consts;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.Utils;

public class ServerConfigActivity extends BaseActivity {

	EditText updateEdit;
	Button ensureBtn;
	String contentStr="";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.server_config_activity);
		updateEdit = (EditText)findViewById(R.id.updateEdit);
		ensureBtn = (Button)findViewById(R.id.ensureBtn);
		
		String serverAdd = Utils.getCfg(this, "user_info", "server_address", Consts.URL_HTTP_SERVER_DEFAULT);
		updateEdit.setText(serverAdd);
		
		ensureBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				contentStr = updateEdit.getText().toString();
				// Empty input only shows a toast. Otherwise the address is saved and
				// System.exit(0) ends the process, so the new address is used when the app is
				// reopened.
				if(TextUtils.isEmpty(contentStr)){
					CustomToast.showToast(ServerConfigActivity.this, "请输入地址", 1000);
				} else {
					Utils.setCfg(ServerConfigActivity.this, "user_info", "server_address", contentStr);
					CustomToast.showToast(ServerConfigActivity.this, "请重新打开APP", 1000);
					System.exit(0);
				}
			}
		});
	}
}
