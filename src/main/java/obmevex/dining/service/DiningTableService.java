/*
 * Fetches dining-table data from the remote table service: all table types, the tables of one
 * type, and the waiting tables except one excluded table. Each method sends a JSON request and
 * parses the reply. It returns the DataValue array only when Success is true. A false flag gives
 * null; a parse error or missing field also gives null, after the stack trace is printed.
 */
package obmevex.dining.service;

import obmevex.common.service.RemoteService;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiningTableService {

	public JSONArray getTableTypes(){
		JSONArray dataResult = null;

		RemoteService remoteFunc = new RemoteService();
		
		String PostValue = "{}";
		String responseValue = remoteFunc.Call("DiningJService.TDiningTableJService", "GetTableTypeAll", PostValue);
		
		try{
			JSONObject json = new JSONObject(responseValue);
			if(json.getBoolean("Success")){
				dataResult = json.getJSONArray("DataValue");
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		return dataResult;
	}
	
	
	public JSONArray getTableByTypeID(String tableTypeID,String tableID){
		JSONArray dataResult = null;

		RemoteService remoteFunc = new RemoteService();
		
		// Both IDs are inserted between quotes without escaping, so a null argument is sent as the
		// text null.
		String PostValue = String.format("{TableTypeID:\"%1$s\",TableID:\"%2$s\"}",tableTypeID,tableID);
		
		String responseValue = remoteFunc.Call("DiningJService.TDiningTableJService", "GetTableByTypeID", PostValue);
		
		try{
			JSONObject json = new JSONObject(responseValue);
			if(json.getBoolean("Success")){
				dataResult = json.getJSONArray("DataValue");
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		return dataResult;
	}
	public JSONArray getWaitingTable(String excludeTableID){
		JSONArray dataResult = null;

		RemoteService remoteFunc = new RemoteService();
		
		// A null excludeTableID is sent as the literal text null inside the quotes.
		String PostValue = String.format("{ExcludeTableID:\"%1$s\"}",excludeTableID);
		String responseValue = remoteFunc.Call("DiningJService.TDiningTableJService", "GetWaitingTable", PostValue);
		
		try{
			JSONObject json = new JSONObject(responseValue);
			if(json.getBoolean("Success")){
				dataResult = json.getJSONArray("DataValue");
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		return dataResult;
	}

}
