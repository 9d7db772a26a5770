package com.zalneno.community;

/**
 * 红包功能未开发
 *
 */
public class RedEnvelopeActivity extends BaseActivity{
}
