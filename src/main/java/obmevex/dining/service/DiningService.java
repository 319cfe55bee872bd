/*
 * Client-side gateway to the remote dining service. Each remote method builds a small JSON request
 * body, sends it through a new RemoteService to DiningJService.TDiningJService, and unpacks a
 * reply shaped as Success, DataValue and ErrMessage. Converter methods map replies to DiningBill,
 * DiningBillLine and DiningBillLineAssemble objects and back again. Loading goes from
 * convertJsonToDiningBill to convertJsonToDiningBillLines to convertJsonToDiningBillLineAssembles,
 * and saving runs the mirror chain from convertDiningBillToJson. Failure is reported in different
 * ways: some methods return null, some return a ServiceValue with ErrMessage, and some return the
 * raw reply for the caller to check.
 */
package obmevex.dining.service;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import obmevex.common.Util;
import obmevex.common.service.RemoteService;
import obmevex.common.service.ServiceValue;
import obmevex.dining.service.entity.CookNote;
import obmevex.dining.service.entity.DiningBill;
import obmevex.dining.service.entity.DiningBillLine;
import obmevex.dining.service.entity.DiningBillLineAssemble;
import obmevex.dining.service.entity.Unit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields; every method creates its own RemoteService and date formatters, so nothing is
 * shared between calls.
 */
public class DiningService {

    /**
     * 获取开台信息
     */
    public JSONObject GetOpenTableInfoByID(String tableID) {
        // Returns the reply's DataValue object only when Success is true. A false Success, an
        // unparsable reply or a missing DataValue all yield null, and the exception is only
        // printed.
        JSONObject value = null;
        RemoteService remoteFunc = new RemoteService();
        // IDs are inserted as they are between literal quotes, while free text elsewhere goes
        // through JSONObject.quote. Keys are unquoted, as in every request body here.
        String jsonRequestBody = String.format("{TableID:\"%1$s\"}",
                tableID);
        String result = remoteFunc.Call("DiningJService.TDiningJService",
                "GetOpenTableInfoByID", jsonRequestBody);
        try {
            JSONObject resultObj = new JSONObject(result);
            if (resultObj.optBoolean("Success")) {
                value = resultObj.getJSONObject("DataValue");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * 就餐开台
     */
    public JSONObject DiningOpenTable(String tableID, int persons,
                                      String checkOutNotes, String waiterID, String TimeID, String OperatorID,
                                      String dataVersion) {
        // Returns the whole parsed reply rather than its DataValue, so the caller must check
        // Success and read any ErrMessage itself. It returns null only when the reply is not JSON.
        JSONObject value = null;
        RemoteService remoteFunc = new RemoteService();
        // Persons is formatted with %s inside quotes, so 4 persons goes out as the string "4".
        // CheckOutNotes has no quotes in the pattern because JSONObject.quote adds them and
        // escapes the text. EditStyle is always the fixed value new.
        String jsonRequestBody = String
                .format("{TableID:\"%1$s\",Persons:\"%2$s\",CheckOutNotes:%3$s,WaiterID:\"%4$s\",TimeID:\"%5$s\",OperatorID:\"%6$s\",EditStyle:\"%7$s\",DataVersion:\"%8$s\"}",
                        tableID, persons, JSONObject.quote(checkOutNotes), waiterID, TimeID,
                        OperatorID, "new", dataVersion);
        String result = remoteFunc.Call("DiningJService.TDiningJService",
                "DiningOpenTable", jsonRequestBody);

        try {
            value = new JSONObject(result);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;

    }

    /**
     * 转台
     */
    public ServiceValue DiningChangeTable(String SourceTableID,
                                          String TargetTableID, String BillID, String dataVersion) {
        // ServiceValue starts with Success false and only a true Success in the reply sets it.
        // Otherwise ErrMessage carries the server's message or, on a parse failure, the exception
        // message.
        ServiceValue value = new ServiceValue();
        RemoteService remoteFunc = new RemoteService();
        String jsonRequestBody = String
                .format("{SourceTableID:\"%1$s\",TargetTableID:\"%2$s\",BillID:\"%3$s\",DataVersion:\"%4$s\"}",
                        SourceTableID, TargetTableID, BillID, dataVersion);
        String result = remoteFunc.Call("DiningJService.TDiningJService",
                "DiningChangeTable", jsonRequestBody);

        try {
            JSONObject resultObj = new JSONObject(result);
            if (resultObj.optBoolean("Success")) {
                value.Success = true;
            } else {
                value.ErrMessage = resultObj.optString("ErrMessage");
            }
        } catch (Exception e) {
            value.ErrMessage = e.getMessage();
        }

        return value;

    }

    /**
     * 获取分类
     */
    public JSONArray GetRootCategory() {
        // Same Success and DataValue unpacking as GetOpenTableInfoByID, except that DataValue must
        // be an array. The request body is an empty object.
        JSONArray value = null;
        RemoteService remoteFunc = new RemoteService();
        String jsonRequestBody = "{}";
        String result = remoteFunc.Call("DiningJService.TDiningJService",
                "GetRootCategory", jsonRequestBody);
        try {
            JSONObject resultObj = new JSONObject(result);
            if (resultObj.optBoolean("Success")) {
                value = resultObj.getJSONArray("DataValue");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * 根据分类获取菜品
     */
    public JSONArray GetProductAllByCategoryID(String CategoryID) {
        // Returns null on a false Success or a bad reply, and otherwise the raw product array for
        // the category.
        JSONArray value = null;
        RemoteService remoteFunc = new RemoteService();
        String jsonRequestBody = String.format("{CategoryID:\"%1$s\"}",
                CategoryID);
        String result = remoteFunc.Call("DiningJService.TDiningJService",
                "GetProductAllByCategoryID", jsonRequestBody);
        try {
            JSONObject resultObj = new JSONObject(result);
            if (resultObj.optBoolean("Success")) {
                value = resultObj.getJSONArray("DataValue");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * 搜索菜品
     */
    public JSONArray GetProductBySerach(String Search) {
        JSONArray value = null;
        RemoteService remoteFunc = new RemoteService();
        // The search text is escaped and quoted by JSONObject.quote, so the pattern has no quotes
        // of its own around it.
        String jsonRequestBody = String.format("{Search:%1$s}", JSONObject.quote(Search));
        String result = remoteFunc.Call("DiningJService.TDiningJService",
                "GetProductBySerach", jsonRequestBody);
        try {
            JSONObject resultObj = new JSONObject(result);
            if (resultObj.optBoolean("Success")) {
                value = resultObj.getJSONArray("DataValue");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Refreshes a bill from the server while keeping unsent work. It fetches the bill by
     * curDiningBill's ID, hands every local line whose isNew() is true to AddBillline, then
     * recomputes totals. Returns null when the fetch fails, leaving curDiningBill as it was;
     * curDiningBill must be non-null.
     */
    public DiningBill ReLoadDiningBill(DiningBill curDiningBill) {

        DiningBill diningBill = GetDiningBillByID(curDiningBill.getBillID());
        if (diningBill != null) {
            // 将本地未提交的数据附加上去
            List<DiningBillLine> lines = curDiningBill.getBilllines();
            // New local lines are passed to AddBillline in their local order, after the server's
            // lines are already in place.
            for (int i = 0; i < lines.size(); i++) {
                DiningBillLine line = lines.get(i);
                if (line.isNew()) {
                    diningBill.AddBillline(line);
                }
            }
            // Totals are recomputed after the appends so that the amount covers the local lines as
            // well as the server ones.
            diningBill.calculateAmount();

            return diningBill;

        }
        return null;

    }

    /**
     * 根据订单ID获取订单信息
     */
    public DiningBill GetDiningBillByID(String BillID) {

        // Delegates with IsUpdateTime false.
        return GetDiningBillByID(BillID, false);

    }

    /**
     * 根据订单ID获取订单信息
     */
    public DiningBill GetDiningBillByID(String BillID, Boolean IsUpdateTime) {
        // Null means a false Success or an unreadable reply. On success the result is the
        // converted bill, which convertJsonToDiningBill never returns as null.
        DiningBill value = null;
        RemoteService remoteFunc = new RemoteService();
        // %2$b writes a bare JSON true or false, and a null IsUpdateTime formats as false under
        // Java's %b rule.
        String jsonRequestBody = String.format(
                "{BillID:\"%1$s\",IsUpdateTime:%2$b}", BillID, IsUpdateTime);
        String result = remoteFunc.Call("DiningJService.TDiningJService",
                "GetDiningBillByID", jsonRequestBody);
        try {
            JSONObject resultObj = new JSONObject(result);
            if (resultObj.optBoolean("Success")) {
                JSONObject jsa = resultObj.getJSONObject("DataValue");
                value = convertJsonToDiningBill(jsa);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;

    }

    /**
     * 根据产品ID获取多单位信息
     */
    public ServiceValue GetUnitByProductID(String ProductID) {
        // On success Value holds the raw DataValue array of units, not Unit objects; GetUnitByID
        // builds a single Unit instead.
        ServiceValue value = new ServiceValue();
        RemoteService remoteFunc = new RemoteService();
        String jsonRequestBody = String.format("{ProductID:\"%1$s\"}",
                ProductID);
        String result = remoteFunc.Call("DiningJService.TDiningJService",
                "GetUnitByProductID", jsonRequestBody);
        try {
            JSONObject resultObj = new JSONObject(result);
            if (resultObj.optBoolean("Success")) {
                value.Success = true;
                value.Value = resultObj.getJSONArray("DataValue");

            } else {

                value.ErrMessage = resultObj.optString("ErrMessage");

            }
        } catch (Exception e) {
            value.ErrMessage = e.getMessage();
        }
        return value;
    }

    /**
     * 根据UnitID获取单位
     */
    public Unit GetUnitByID(String UnitID) {
        Unit value = null;
        RemoteService remoteFunc = new RemoteService();
        String jsonRequestBody = String.format("{UnitID:\"%1$s\"}", UnitID);
        // Unlike the other calls, the remote call sits inside the try, so an exception from
        // RemoteService.Call is also caught and yields null.
        try {
            String result = remoteFunc.Call("DiningJService.TDiningJService",
                    "GetUnitByID", jsonRequestBody);
            JSONObject resultObj = new JSONObject(result);
            if (resultObj.optBoolean("Success")) {
                JSONObject jsonUnit = resultObj.getJSONObject("DataValue");
                value = new Unit();
                value.setUnitID(jsonUnit.optString("UnitID"));
                value.setProductID(jsonUnit.optString("ProductID"));
                value.setName(jsonUnit.optString("Name"));
                // A missing price or factor becomes 0.0 or 0 rather than NaN, and IsDefault
                // defaults to false.
                value.setRetailPrice(jsonUnit.optDouble("RetailPrice", 0.0));
                value.setFactor(jsonUnit.optInt("Factor", 0));
                value.setDefault(jsonUnit.optBoolean("IsDefault"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * 根据产品ID获取套餐内明目
     */
    public List<DiningBillLineAssemble> getAssembleByProductId(String ProductID) {
        // Null signals failure, while an empty DataValue array gives an empty list, so callers can
        // tell the two apart. modifyAssembleQty relies on this null.
        List<DiningBillLineAssemble> value = null;
        RemoteService remoteFunc = new RemoteService();
        String jsonRequestBody = String.format("{ProductID:\"%1$s\"}",
                ProductID);
        String result = remoteFunc.Call("DiningJService.TDiningJService",
                "GetProductAssembleByProductId", jsonRequestBody);
        try {
            JSONObject resultObj = new JSONObject(result);
            if (resultObj.optBoolean("Success")) {
                JSONArray jsa = resultObj.getJSONArray("DataValue");
                // Uses the product-template converter, which reads AssembleProductID, not the
                // bill-line converter.
                value = convertJsonToBillLineOfProductAssembles(jsa);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * 添加菜到订单
     */
    public ServiceValue GetAddDiningBillLine(String ProductID) {
        // Fetches a ready-made bill line for a product, and only the first converted line is put
        // in Value.
        ServiceValue value = new ServiceValue();
        RemoteService remoteFunc = new RemoteService();

        String jsonRequestBody = String.format("{ProductID:\"%1$s\"}",
                ProductID);
        String result = remoteFunc.Call("DiningJService.TDiningJService",
                "GetAddDiningBillLine", jsonRequestBody);
        try {
            JSONObject resultObj = new JSONObject(result);
            if (resultObj.optBoolean("Success")) {
                JSONArray jsa = resultObj.getJSONArray("DataValue");
                List<DiningBillLine> items = convertJsonToDiningBillLines(jsa);
                // Success requires at least one converted line. The converter returns an empty,
                // never null, list, and get(0) on it throws IndexOutOfBoundsException, which the
                // catch below turns into ErrMessage.
                if (items != null && items.size() > 0) {
                    value.Success = true;
                }
                value.Value = items.get(0);
            } else {

                value.ErrMessage = resultObj.optString("ErrMessage");

            }
        } catch (Exception e) {
            // An empty reply from RemoteService is reported as a fixed network-disconnected
            // message, and any other exception passes its own message through.
            if (Util.IsEmpty(result)) {
                value.ErrMessage = "网络已断开，请查看Wifi信号是否正常！";
            } else {
                value.ErrMessage = e.getMessage();
            }

        }
        return value;
    }

    /**
     * Always returns a DiningBill, an empty one for null input. Fields are filled in order, and a
     * ParseException or JSONException stops filling at that point. A bad DocDate, for example,
     * leaves only DataVersion, BillID and DocNo set, and the partly filled bill is still returned.
     */
    public DiningBill convertJsonToDiningBill(JSONObject jsonBill) {
        DiningBill bill = new DiningBill();
        if (jsonBill != null) {
            try {
                bill.setDataVersion(jsonBill.optString("DataVersion"));
                bill.setBillID(jsonBill.optString("BillID"));
                bill.setDocNo(jsonBill.optString("DocNo"));
                // Both dates must match yyyy-MM-dd HH:mm:ss, and a missing key gives "", which
                // fails to parse and ends filling here. A new formatter is made for each use, so
                // no SimpleDateFormat is shared between threads.
                bill.setDocDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                        .parse(jsonBill.optString("DocDate")));
                bill.setDiningDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                        .parse(jsonBill.optString("DiningDate")));
                bill.setTableID(jsonBill.optString("TableID"));
                bill.setTableCode(jsonBill.optString("TableCode"));
                bill.setTableName(jsonBill.optString("TableName"));
                // optInt gives 0 for a missing Persons, but the optDouble calls below have no
                // default, so a missing amount becomes NaN.
                bill.setPersons(jsonBill.optInt("Persons"));
                bill.setBillNotes(jsonBill.optString("BillNotes"));
                bill.setCheckOutNotes(jsonBill.optString("CheckOutNotes"));
                bill.setWaiterID(jsonBill.optString("WaiterID"));
                bill.setWaiterName(jsonBill.optString("WaiterName"));
                bill.setTimeID(jsonBill.optString("TimeID"));
                bill.setTimeName(jsonBill.optString("TimeName"));
                bill.setExpendAmount(jsonBill.optDouble("ExpendAmount"));
                bill.setDiscountAmount(jsonBill.optDouble("DiscountAmount"));
                bill.setPayableAmount(jsonBill.optDouble("PayableAmount"));
                // getJSONArray is strict: a bill with no BillLines array throws, and its lines are
                // never set.
                JSONArray jsonlines = jsonBill.getJSONArray("BillLines");
                List<DiningBillLine> lines = convertJsonToDiningBillLines(jsonlines);
                bill.setBilllines(lines);
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return bill;
    }

    /**
     * Returns a new list, empty for null or empty input. Each item is added only after all its
     * fields are read, so on an exception the earlier lines are kept and the failing line and all
     * later ones are dropped.
     */
    public List<DiningBillLine> convertJsonToDiningBillLines(JSONArray jsonlines) {
        List<DiningBillLine> items = new ArrayList<DiningBillLine>();
        if (jsonlines != null && jsonlines.length() > 0) {
            try {
                for (int i = 0; i < jsonlines.length(); i++) {
                    JSONObject Jsoline = jsonlines.getJSONObject(i);
                    DiningBillLine item = new DiningBillLine();
                    // The server's BillLineID becomes the line's LineID, and
                    // convertDiningBillLinesToJson writes it back under the same key.
                    item.setLineID(Jsoline.optString("BillLineID"));
                    item.setProductID(Jsoline.optString("ProductID"));
                    item.setProductCode(Jsoline.optString("ProductCode"));
                    item.setProductProp(Jsoline.optString("ProductProp"));
                    item.setProductShortCode(Jsoline.optString("ProductShortCode"));
                    item.setProductName(Jsoline.optString("ProductName"));
                    item.setCategoryID(Jsoline.optString("CategoryID"));
                    item.setCategoryCode(Jsoline.optString("CategoryCode"));
                    item.setCategoryName(Jsoline.optString("CategoryName"));
                    item.setPackage(Jsoline.optBoolean("IsPackage"));
                    // Numeric fields default to 0.0 here, so unlike the bill-level amounts they
                    // never come back as NaN.
                    item.setDiscount(Jsoline.optDouble("Discount", 0.0));
                    item.setQuantity(Jsoline.optDouble("Quantity", 0.0));
                    item.setQtyOrigMin(Jsoline.optDouble("QtyOrigMin", 0.0));
                    item.setGiveQty(Jsoline.optDouble("GiveQty", 0.0));
                    item.setReturnQty(Jsoline.optDouble("ReturnQty", 0.0));
                    item.setAmount(Jsoline.optDouble("Amount", 0.0));
                    item.setPrice(Jsoline.optDouble("Price", 0.0));
                    item.setAddPrice(Jsoline.optDouble("AddPrice", 0.0));
                    item.setAddAmount(Jsoline.optDouble("AddAmount", 0.0));
                    // Uses the same date pattern as the bill. An unparsable or missing DiningTime
                    // ends conversion of this line and every later one.
                    item.setDiningTime(new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss").parse(Jsoline
                            .optString("DiningTime")));
                    item.setDiningNotes(Jsoline.optString("DiningNotes"));
                    item.setReturnNotes(Jsoline.optString("ReturnNotes"));
                    item.setCurrentPrice(Jsoline.optBoolean("IsCurrentPrice"));
                    item.setMultilUnit(Jsoline.optBoolean("IsMultilUnit"));
                    item.setUnitName(Jsoline.optString("UnitName"));
                    item.setUnitID(Jsoline.optString("UnitID"));
                    item.setUnitFactor(Jsoline.optInt("UnitFactor"));
                    item.setStatusID(Jsoline.optString("StatusID"));
                    item.setTempProduct(Jsoline.optBoolean("IsTempProduct"));
                    item.setTempProductName(Jsoline.optString("TempProductName"));
                    item.setNeedWeight(Jsoline.optBoolean("IsNeedWeight"));
                    item.setWeight(Jsoline.optBoolean("IsWeight"));
                    item.setWeightUnitName(Jsoline.optString("WeightUnitName"));
                    item.setCheckout(Jsoline.optBoolean("IsCheckout"));
                    // Only package lines read nested assembles, and for them BillLineAssembles is
                    // required; if it is absent, the JSONException ends the loop.
                    if (item.isPackage()) {
                        JSONArray jsonAssembles = Jsoline
                                .getJSONArray("BillLineAssembles");

                        List<DiningBillLineAssemble> assembles = convertJsonToDiningBillLineAssembles(jsonAssembles);
                        item.setLineAssembles(assembles);
                    }

                    items.add(item);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return items;

    }

    /**
     * Converts a product's assemble template into assemble items. The product ID comes from
     * AssembleProductID and both needed flags come from IsNeeded, and no bill-line IDs are set.
     * Returns a synchronized list that may be empty; on a JSONException, the items already read
     * are kept.
     */
    public List<DiningBillLineAssemble> convertJsonToBillLineOfProductAssembles(JSONArray jsonlines) {

        List<DiningBillLineAssemble> items = Collections
                .synchronizedList(new ArrayList<DiningBillLineAssemble>());
        if (jsonlines != null && jsonlines.length() > 0) {
            try {
                for (int i = 0; i < jsonlines.length(); i++) {
                    JSONObject Jsoline = jsonlines.getJSONObject(i);

                    DiningBillLineAssemble item = new DiningBillLineAssemble();
                    item.setProductName(Jsoline.optString("ProductName"));
                    item.setUnitName(Jsoline.optString("UnitName"));
                    // Price, Quantity and Amount have no default here, so a missing one becomes
                    // NaN, unlike in the bill-line assemble converter.
                    item.setPrice(Jsoline.optDouble("Price"));
                    // 缺省折扣为10
                    item.setDiscount(Jsoline.optDouble("Discount", 10));
                    item.setQuantity(Jsoline.optDouble("Quantity"));
                    item.setAmount(Jsoline.optDouble("Amount"));
                    item.setProductID(Jsoline.optString("AssembleProductID"));
                    item.setUnitID(Jsoline.optString("UnitID"));
                    // Both setters take the same IsNeeded value, whereas
                    // convertJsonToDiningBillLineAssembles reads them from separate keys.
                    item.setIsNeeded(Jsoline.optBoolean("IsNeeded"));
                    item.setNeeded(Jsoline.optBoolean("IsNeeded"));
                    items.add(item);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return items;

    }

    /**
     * Reads the same keys that convertDiningBillLineAssemblesToJson writes, including BillLineID
     * and LineAssembleID, so those IDs survive a load-and-save round trip. Returns a synchronized
     * list that may be empty, and keeps the earlier items on a JSONException.
     */
    public List<DiningBillLineAssemble> convertJsonToDiningBillLineAssembles(
            JSONArray jsonlines) {
        List<DiningBillLineAssemble> items = Collections
                .synchronizedList(new ArrayList<DiningBillLineAssemble>());
        if (jsonlines != null && jsonlines.length() > 0) {
            try {
                for (int i = 0; i < jsonlines.length(); i++) {
                    JSONObject Jsoline = jsonlines.getJSONObject(i);
                    DiningBillLineAssemble item = new DiningBillLineAssemble();
                    item.setProductName(Jsoline.optString("ProductName"));
                    item.setQuantity(Jsoline.optDouble("Quantity", 0.0));
                    item.setGiveQty(Jsoline.optDouble("GiveQty", 0.0));
                    item.setUnitName(Jsoline.optString("UnitName"));
                    item.setPrice(Jsoline.optDouble("Price", 0.0));
                    // 缺省折扣为10
                    item.setDiscount(Jsoline.optDouble("Discount", 10));
                    item.setAmount(Jsoline.optDouble("Amount", 0.0));
                    item.setProductID(Jsoline.optString("ProductID"));
                    item.setUnitID(Jsoline.optString("UnitID"));
                    item.setBillLineID(Jsoline.optString("BillLineID"));
                    item.setLineAssembleID(Jsoline.optString("LineAssembleID"));
                    // IsNeeded and Needed come from separate keys, each defaulting to false.
                    item.setIsNeeded(Jsoline.optBoolean("IsNeeded"));
                    item.setNeeded(Jsoline.optBoolean("Needed"));
                    items.add(item);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return items;

    }

    /**
     * Serializes the whole bill and posts it as the request body. Returns the full reply for the
     * caller to check Success, or null if the reply is not JSON.
     */
    public JSONObject SaveDiningBill(DiningBill diningBill) {

        JSONObject value = null;
        JSONObject jsoBill = convertDiningBillToJson(diningBill);
        RemoteService remoteFunc = new RemoteService();
        String result = remoteFunc.Call("DiningJService.TDiningJService",
                "SaveDiningBill", jsoBill.toString());

        try {
            value = new JSONObject(result);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;

    }

    /**
     * Returns an empty object for a null bill. Only JSONException is caught, so if
     * SimpleDateFormat.format throws on a null DocDate or DiningDate, the error reaches the
     * caller; both dates must be set before saving. TableCode, WaiterName, TimeID and TimeName are
     * not sent, while OperatorID is.
     */
    public JSONObject convertDiningBillToJson(DiningBill diningBill) {
        JSONObject Jsobill = new JSONObject();
        if (diningBill != null) {
            try {
                Jsobill.put("DataVersion", diningBill.getDataVersion());
                Jsobill.put("BillID", diningBill.getBillID());
                Jsobill.put("DocNo", diningBill.getDocNo());
                Jsobill.put("DocDate", new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss").format(diningBill.getDocDate()));
                Jsobill.put("DiningDate",
                        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                                .format(diningBill.getDiningDate()));
                Jsobill.put("TableID", diningBill.getTableID());
                Jsobill.put("TableName", diningBill.getTableName());
                Jsobill.put("Persons", diningBill.getPersons());
                Jsobill.put("BillNotes", diningBill.getBillNotes());
                Jsobill.put("CheckOutNotes", diningBill.getCheckOutNotes());
                Jsobill.put("WaiterID", diningBill.getWaiterID());
                Jsobill.put("ExpendAmount", diningBill.getExpendAmount());
                Jsobill.put("DiscountAmount", diningBill.getDiscountAmount());
                Jsobill.put("PayableAmount", diningBill.getPayableAmount());
                Jsobill.put("OperatorID", diningBill.getOperatorID());
                JSONArray items = convertDiningBillLinesToJson(diningBill
                        .getBilllines());
                Jsobill.put("BillLines", items);

            } catch (JSONException e) {

                e.printStackTrace();
            }

        }
        return Jsobill;
    }

    /**
     * Returns an empty array for null or empty input. A NaN or infinite double makes put throw
     * JSONException, for example an amount loaded as NaN; this ends the loop, keeping the lines
     * already put and losing the current and later ones. DiningTime must be non-null, as with the
     * bill dates.
     */
    public JSONArray convertDiningBillLinesToJson(List<DiningBillLine> lines) {
        JSONArray items = new JSONArray();
        if (lines != null && lines.size() > 0) {
            try {
                for (int i = 0; i < lines.size(); i++) {
                    DiningBillLine line = lines.get(i);
                    JSONObject jsoLine = new JSONObject();
                    jsoLine.put("BillLineID", line.getLineID());
                    jsoLine.put("ProductID", line.getProductID());
                    jsoLine.put("IsPackage", line.isPackage());
                    jsoLine.put("Discount", line.getDiscount());
                    jsoLine.put("Quantity", line.getQuantity());
                    jsoLine.put("QtyOrigMin", line.getQtyOrigMin());
                    jsoLine.put("GiveQty", line.getGiveQty());
                    jsoLine.put("ReturnQty", line.getReturnQty());
                    jsoLine.put("Amount", line.getAmount());
                    jsoLine.put("Price", line.getPrice());
                    jsoLine.put("AddPrice", line.getAddPrice());
                    jsoLine.put("AddAmount", line.getAddAmount());
                    jsoLine.put("DiningTime", new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss").format(line.getDiningTime()));
                    jsoLine.put("DiningNotes", line.getDiningNotes());
                    jsoLine.put("ReturnNotes", line.getReturnNotes());
                    jsoLine.put("UnitID", line.getUnitID());
                    jsoLine.put("UnitFactor", line.getUnitFactor());
                    jsoLine.put("StatusID", line.getStatusID());
                    // Non-temporary lines always send an empty TempProductName, so a leftover name
                    // on a normal line never reaches the server.
                    if (line.isTempProduct()) {
                        jsoLine.put("TempProductName", line.getTempProductName());
                    } else {
                        jsoLine.put("TempProductName", "");
                    }
                    jsoLine.put("IsTempProduct", line.isTempProduct());
                    jsoLine.put("IsNeedWeight", line.isNeedWeight());

                    // Assembles are sent only for package lines that have a list, so a package
                    // line with a null list goes without the BillLineAssembles key.
                    // convertJsonToDiningBillLines requires that key on package lines when
                    // reading.
                    if (line.isPackage() && line.getLineAssembles() != null) {
                        JSONArray assembles = convertDiningBillLineAssemblesToJson(line
                                .getLineAssembles());
                        jsoLine.put("BillLineAssembles", assembles);
                    }

                    items.put(jsoLine);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return items;
    }

    /**
     * Writes each assemble under the keys that convertJsonToDiningBillLineAssembles reads back.
     * Returns an empty array for null or empty input, and a JSONException, such as one from a NaN
     * amount, keeps only the items already added.
     */
    public JSONArray convertDiningBillLineAssemblesToJson(
            List<DiningBillLineAssemble> lines) {
        JSONArray items = new JSONArray();
        if (lines != null && lines.size() > 0) {
            try {
                for (int i = 0; i < lines.size(); i++) {
                    DiningBillLineAssemble line = lines.get(i);
                    JSONObject jsoLine = new JSONObject();
                    jsoLine.put("ProductName", line.getProductName());
                    jsoLine.put("Quantity", line.getQuantity());
                    jsoLine.put("GiveQty", line.getGiveQty());
                    jsoLine.put("UnitName", line.getUnitName());
                    jsoLine.put("Price", line.getPrice());
                    jsoLine.put("Discount", line.getDiscount());
                    jsoLine.put("Amount", line.getAmount());
                    jsoLine.put("ProductID", line.getProductID());
                    jsoLine.put("UnitID", line.getUnitID());
                    jsoLine.put("BillLineID", line.getBillLineID());
                    jsoLine.put("LineAssembleID", line.getLineAssembleID());
                    jsoLine.put("IsNeeded", line.getIsNeeded());
                    jsoLine.put("Needed", line.getNeeded());
                    items.put(jsoLine);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return items;
    }

    /**
     * Returns the Memo string of each DataValue entry in order, with "" for an entry lacking Memo.
     * Null means a false Success or an unparsable reply. A bad entry ends the inner loop,
     * returning the memos read before it rather than null.
     */
    public List<String> getMemos(String MemoType) {
        RemoteService remoteFunc = new RemoteService();
        String jsonRequestBody = String.format("{MemoType:\"%1$s\"}", MemoType);
        List<String> value = new ArrayList<String>();
        String result = remoteFunc.Call("DiningJService.TDiningJService",
                "GetMemos", jsonRequestBody);
        try {
            JSONObject resultObj = new JSONObject(result);
            if (resultObj.optBoolean("Success")) {
                JSONArray jsa = resultObj.getJSONArray("DataValue");
                try {
                    for (int i = 0; i < jsa.length(); i++) {
                        JSONObject jsoBill = jsa.getJSONObject(i);
                        value.add(jsoBill.optString("Memo"));

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                value = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            value = null;
        }

        return value;

    }

    /**
     * Returns null without any remote call when Util.IsEmpty reports the memo empty; otherwise it
     * returns the whole reply, or null if the reply is not JSON. MemoType goes inside quotes as it
     * is, while Memo is escaped by JSONObject.quote.
     */
    public JSONObject SaveMemo(String Memo, String MemoType) {
        JSONObject value = null;
        if (Util.IsEmpty(Memo)) {
            return null;
        }
        RemoteService remoteFunc = new RemoteService();
        String jsonRequestBody = String.format(
                "{Memo:%1$s,MemoType:\"%2$s\"}", JSONObject.quote(Memo), MemoType);
        String result = remoteFunc.Call("DiningJService.TDiningJService",
                "SaveMemo", jsonRequestBody);

        try {
            value = new JSONObject(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;

    }

    /**
     * Builds CookNote items with strict getters, so a missing NoteID, TypeID, TypeName,
     * CategoryID, Note, AddPrice or ShortCode throws, ending the loop and returning the notes
     * built so far. Only IsAddPrice is optional, defaulting to false. Null means a false Success
     * or an unreadable reply, while an empty list means no matches.
     */
    public List<CookNote> getDiningMethodMemos(String Search, String CategoryID) {
        RemoteService remoteFunc = new RemoteService();
        String jsonRequestBody = String.format(
                "{Search:%1$s,CategoryID:\"%2$s\"}", JSONObject.quote(Search), CategoryID);
        List<CookNote> cookNotes = new ArrayList<CookNote>();
        String result = remoteFunc.Call("DiningJService.TDiningJService",
                "GetDiningMethodMemos", jsonRequestBody);
        try {
            JSONObject resultObj = new JSONObject(result);
            if (resultObj.optBoolean("Success")) {
                JSONArray jsa = resultObj.getJSONArray("DataValue");
                try {
                    for (int i = 0; i < jsa.length(); i++) {
                        JSONObject jsoCookNote = jsa.getJSONObject(i);
                        CookNote item = new CookNote();
                        item.NoteID = jsoCookNote.getString("NoteID");
                        item.TypeID = jsoCookNote.getString("TypeID");
                        item.TypeName = jsoCookNote.getString("TypeName");
                        item.CategoryID = jsoCookNote.getString("CategoryID");
                        item.Note = jsoCookNote.getString("Note");
                        item.IsAddPrice = jsoCookNote.optBoolean("IsAddPrice");
                        item.AddPrice = jsoCookNote.getDouble("AddPrice");
                        item.ShortCode = jsoCookNote.getString("ShortCode");

                        cookNotes.add(item);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                cookNotes = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            cookNotes = null;
        }
        return cookNotes;

    }

    /**
     * Posts one memo, escaped by JSONObject.quote, and returns the raw reply, or null if it is not
     * JSON. Unlike SaveMemo, it makes no empty check before the call.
     */
    public JSONObject SaveDiningMethodMemo(String Memo) {
        JSONObject value = null;
        RemoteService remoteFunc = new RemoteService();
        String jsonRequestBody = String.format("{Memo:%1$s}", JSONObject.quote(Memo));
        String result = remoteFunc.Call("DiningJService.TDiningJService",
                "SaveDiningMethodMemo", jsonRequestBody);
        try {
            value = new JSONObject(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Sends the bill notes under the key Memo and returns DataValue.AddPrice. Success is not
     * checked: a missing DataValue or an unreadable reply leaves 0, but a DataValue without
     * AddPrice gives NaN from optDouble.
     */
    public double CalculateAddPrice(String BillNotes) {
        RemoteService remoteFunc = new RemoteService();
        String jsonRequestBody = String.format("{Memo:%1$s}", JSONObject.quote(BillNotes));
        String result = remoteFunc.Call("DiningJService.TDiningJService",
                "CalculateAddPrice", jsonRequestBody);
        double addPrice = 0;
        try {
            JSONObject jsoAddPrice = new JSONObject(result);
            JSONObject jsoData = jsoAddPrice.getJSONObject("DataValue");
            addPrice = jsoData.optDouble("AddPrice");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return addPrice;
    }


    /**
     * Recomputes each given assemble's quantity from the product's template as template quantity
     * times the main line's quantity times mainFactor. Returns null when getAssembleByProductId
     * fails, with newAssembles left untouched. Otherwise newAssembles must be non-null.
     */
    public List<DiningBillLineAssemble> modifyAssembleQty(
            List<DiningBillLineAssemble> newAssembles, double quantity,
            double discount, String productId, int mainFactor) {
        List<DiningBillLineAssemble> fullAssembles = getAssembleByProductId(productId);
        if (fullAssembles == null) {
            newAssembles = null;
        } else {
            for (DiningBillLineAssemble assemble : newAssembles) {
                // 1 is the fallback for an assemble whose product is not in the template.
                double assembleQty = 1;
                for (DiningBillLineAssemble fullAssemble : fullAssembles) {
                    // Every assemble needs a non-null product ID for equals, and the break keeps
                    // the first template match. For example, template quantity 2, main quantity 3
                    // and mainFactor 1 give 6; with mainFactor 10 the same assemble gets 60.
                    if (assemble.getProductID().equals(
                            fullAssemble.getProductID())) {
                        assembleQty = fullAssemble.getQuantity() * quantity * mainFactor;
                        break;
                    }
                }

                // Items are changed in place and the same list is returned, so the caller's list
                // changes too. Every item takes the one discount passed in, and calculateAmount
                // runs last so it sees the new quantity and discount.
                assemble.setQuantity(assembleQty);
                assemble.setDiscount(discount);
                assemble.calculateAmount();
            }
        }

        return newAssembles;
    }

    /**
     * Returns the reply's Success flag. A missing or unreadable Success makes getBoolean throw, so
     * that case and an unparsable reply both give false.
     */
    public boolean billPrintCall(String BillID, String BillLineID) {
        RemoteService remoteFunc = new RemoteService();
        String jsonRequestBody = String.format(
                "{BillID:\"%1$s\",BillLineID:\"%2$s\"}", BillID, BillLineID);
        String result = remoteFunc.Call("DiningJService.TDiningJService",
                "BillPrintCall", jsonRequestBody);
        boolean value = false;
        try {
            JSONObject jsoResult = new JSONObject(result);
            value = jsoResult.getBoolean("Success");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

}
