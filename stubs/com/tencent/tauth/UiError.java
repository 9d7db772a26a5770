// Stand-in for Tencent QQ's UiError: a plain error holder; QQ never reports one here.
package com.tencent.tauth;

public class UiError {
}
