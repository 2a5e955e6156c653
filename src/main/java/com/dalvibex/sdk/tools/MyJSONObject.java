package com.dalvibex.sdk.tools;

import org.json.JSONObject;

/** The JSON body of the SDK's requests. */
public class MyJSONObject extends JSONObject {
}
