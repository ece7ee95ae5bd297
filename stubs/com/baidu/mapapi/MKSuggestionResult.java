// Stand-in for the Baidu map SDK 1.x (not available here): a result type the stand-in never fills.
package com.baidu.mapapi;

public class MKSuggestionResult {
}
