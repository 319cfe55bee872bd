/*
 * Logs a user in through the remote user service. On success it stores the returned user and site
 * details on the current context; on failure it fills the caller's error map.
 */
package obmevex.dining.service;

import java.util.HashMap;

import obmevex.common.ObmevexContext;
import obmevex.common.Util;
import obmevex.common.service.RemoteService;

import org.json.JSONObject;

public class CommonService {

	public String UserLoginIn(String LoginName,String Password,HashMap<String,String> errValue){
		
		ObmevexContext context = ObmevexContext.getCurrentContext();
		
		RemoteService remoteFunc = new RemoteService();
		
		// Login name, password and device name are JSON-quoted, the device type is fixed, and the
		// version is the app's version name prefixed with V.
		String PostValue = String.format("{LoginName:%1$s,Password:%2$s,DeviceName:%3$s,DeviceType:\"%4$s\",SoftVersion:\"%5$s\"}"
				, JSONObject.quote(LoginName),JSONObject.quote(Password),JSONObject.quote(context.getDeviceName()),"POS_ANDROID","V" + Util.getVersionName(context));
		
		String jsonStr = remoteFunc.Call("UserJService.TUserJService", "UserLogin", PostValue);
		
		String ret = "";
		try{
			JSONObject json = new JSONObject(jsonStr);
			if(json.getBoolean("Success")){
				
				JSONObject dataObj = json.getJSONObject("DataValue");
				
				String UserLoginID = dataObj.getString("UserLoginID");
				String UserName = dataObj.getString("UserName");
				String PosSiteID = dataObj.getString("PosSiteID");
				String PosSiteName = dataObj.getString("PosSiteName");
				
				context.setUserLoginID(UserLoginID);
				context.setUserName(UserName);
				context.setPosSiteID(PosSiteID);
				context.setPosSiteName(PosSiteName);
			}
			else{
				// If the response has no ErrType, the error type defaults to L.
				if(json.has("ErrType"))
					errValue.put("ErrType", json.getString("ErrType"));
				else
					errValue.put("ErrType", "L");
				
				if(json.has("SoftVersion"))
					errValue.put("SoftVersion", json.getString("SoftVersion"));
				if(json.has("ErrMessage"))
					errValue.put("ErrMessage",json.getString("ErrMessage"));
				// An empty return means success; otherwise it is the server's message. A parse
				// failure, or a missing field read with getString, returns the exception text
				// after an error label instead.
				ret = json.getString("ErrMessage");
			}
		}catch(Exception ex){
			ex.printStackTrace();
			ret = "错误：" + ex.getMessage();
		}
		
		return ret;
	}
}
