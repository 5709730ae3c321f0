/*
 * Maps game analytics event names onto calls of the GlobalSDKGamePlatform singleton. logEvent
 * parses the JSON params string once and reads a url field where present. It then picks a
 * dedicated tracker for resource request, asset update, gameResDec and server list events.
 * Tutorial events are renamed, and role login errors are unpacked into separate fields. Every
 * other event is passed by its own name with its params as a map. logEventAD forwards an ad event
 * type with its params as a map.
 */
package com.brimemex.xxajh;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wellevia.global.core.GlobalSDKGamePlatform;

import java.util.HashMap;
import java.util.Map;

import shell.GameContext;
import shell.thirdpart.AnalyticsSDK;


public class OneAnalyticsSDK implements AnalyticsSDK {


	@Override
	public void logEvent(String event, String params) {
		String trackedEvent = event;
		// Null or empty params become "{}" so parsing yields an empty object. Malformed JSON still
		// makes the Gson parser throw, and then nothing is tracked.
		if(params == null || params.isEmpty()){
			params = "{}";
		}
		JsonObject jsonParams;
        JsonParser parser = new JsonParser();
		JsonElement jsonElement = parser.parse(params);
		// Valid JSON that is not an object, such as [1,2], is replaced by an empty object, so
		// every field lookup below finds nothing.
		if (jsonElement.isJsonObject()){
			jsonParams = jsonElement.getAsJsonObject();
		}else {
			jsonParams = new JsonObject();
		}
		// When params carry no url, the literal string "url" is sent in its place.
		String url = "url";
        if (jsonParams.get("url") != null) {
            url = jsonParams.get("url").getAsString();
        }
        // Re-serialised params go only to the error variants. Begin and success calls pass "".
        String bi_params = jsonParams.toString();
		switch (event){
			case "gameResReqBegin": {
                GlobalSDKGamePlatform.getInstance().trackGameResReqEvent(GameContext.CONTEXT, "begin", url, "");
                break;
            }
			case "gameResReqSuccess": {
                GlobalSDKGamePlatform.getInstance().trackGameResReqEvent(GameContext.CONTEXT, "success", url, "");
                break;
            }
			case "gameResReqError": {
				GlobalSDKGamePlatform.getInstance().trackGameResReqEvent(GameContext.CONTEXT, "error", url, bi_params);
				break;
			}
			case "gameUpdateAssetBegin": {
                GlobalSDKGamePlatform.getInstance().trackGameUpdateAssetEvent(GameContext.CONTEXT, "begin", url, "");
                break;
            }
			case "gameUpdateAssetSuccess": {
                GlobalSDKGamePlatform.getInstance().trackGameUpdateAssetEvent(GameContext.CONTEXT, "success", url, "");
                break;
            }
			case "gameUpdateAssetError": {
				GlobalSDKGamePlatform.getInstance().trackGameUpdateAssetEvent(GameContext.CONTEXT, "error", url, bi_params);
				break;
			}
			case "gameResDecBegin": {
                GlobalSDKGamePlatform.getInstance().trackGameResDecEvent(GameContext.CONTEXT, "begin", "");
                break;
            }
			case "gameResDecSuccess": {
                GlobalSDKGamePlatform.getInstance().trackGameResDecEvent(GameContext.CONTEXT, "success", "");
                break;
            }
			case "gameResDecError": {
				GlobalSDKGamePlatform.getInstance().trackGameResDecEvent(GameContext.CONTEXT, "error", bi_params);
				break;
			}
			case "gameGetServerListBegin": {
                GlobalSDKGamePlatform.getInstance().trackGameGetServerListEvent(GameContext.CONTEXT, "begin", url, "");
                break;
            }
			case "gameGetServerListSuccess": {
                GlobalSDKGamePlatform.getInstance().trackGameGetServerListEvent(GameContext.CONTEXT, "success", url, "");
                break;
            }
			case "gameGetServerListError": {
				GlobalSDKGamePlatform.getInstance().trackGameGetServerListEvent(GameContext.CONTEXT, "error", url, bi_params);
				break;
			}
			// tutorialBegin has no break and falls into the next case with trackedEvent already
			// renamed. The check below renames only for tutorialComplete, so a begin event keeps
			// "Toturial_begin".
			case "tutorialBegin":
				trackedEvent = "Toturial_begin";
			case "tutorialComplete":{
				if(event.equals("tutorialComplete"))
					trackedEvent = "Toturial_complete";
				// The map is built from the raw params string, not jsonParams. Gson reads untyped
				// numbers as Double, so {"step":3} arrives as 3.0.
				Map<String, Object> map = new Gson().fromJson(params, HashMap.class);
				GlobalSDKGamePlatform.getInstance().sdkTrackEvent(GameContext.CONTEXT, trackedEvent, map);
        	    break;			
			}
			case "roleLoginError": {
                // Each field defaults to "" when absent. getAsString turns a number into text, so
                // "port":8080 becomes "8080".
                String addr = "";
                if (jsonParams.get("ip") != null) {
                    addr = jsonParams.get("ip").getAsString();
                }
				String port = "";
                if (jsonParams.get("port") != null) {
                    port = jsonParams.get("port").getAsString();
                }
				String roleId = "";
                if (jsonParams.get("roleid") != null) {
                    roleId = jsonParams.get("roleid").getAsString();
                }
				String vipLevel = "";
                if (jsonParams.get("vip") != null) {
                    vipLevel = jsonParams.get("vip").getAsString();
                }
				String serverId = "";
                if (jsonParams.get("serverid") != null) {
                    serverId = jsonParams.get("serverid").getAsString();
                }
				String roleLevel = "";
                if (jsonParams.get("level") != null) {
                    roleLevel = jsonParams.get("level").getAsString();
                }
                GlobalSDKGamePlatform.getInstance().trackEventRoleLoginError(GameContext.CONTEXT,roleId,serverId,vipLevel,roleLevel,addr,port);
                break;
            }
			default:{
				// Events not matched above keep their original name, with params converted to a
				// map the same way as the tutorial events.
				Map<String, Object> map = new Gson().fromJson(params, HashMap.class);
				GlobalSDKGamePlatform.getInstance().sdkTrackEvent(GameContext.CONTEXT, trackedEvent, map);
				break;
			}
		}
	}

	@Override
	public void logEventAD(String type, String params) {
		if(params == null || params.isEmpty()){
			params = "{}";
		}
		// Uses the same "{}" default as logEvent, then passes the whole parsed object as the map
		// sent with type.
		Map<String, Object> map = new Gson().fromJson(params, HashMap.class);
		GlobalSDKGamePlatform.getInstance().trackEventAD(GameContext.CONTEXT, type, map);
	}
}
