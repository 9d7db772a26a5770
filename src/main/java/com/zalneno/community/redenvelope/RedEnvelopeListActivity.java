package com.zalneno.community.redenvelope;

import com.zalneno.community.BaseActivity;

/**
 * 红包活动列表
 *
 */
public class RedEnvelopeListActivity extends BaseActivity{

}
