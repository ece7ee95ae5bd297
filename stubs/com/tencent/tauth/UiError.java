// Stand-in for the Tencent QQ open SDK (com.tencent.tauth, not available here): a login error (the stand-in never reports one).
package com.tencent.tauth;

public class UiError {
}
