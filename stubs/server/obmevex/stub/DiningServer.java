/*
 * Stand-in for the restaurant's dining server, which can't be had here. It speaks the app's TCP
 * protocol (requests and replies end with char 4; callservice, listenregister, listenunregister and
 * pushed notices) on a loopback port of its own choosing, and does the work on its own in-memory
 * state, seeded from dining-data.json beside it.
 */
package obmevex.stub;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiningServer {

	private static final char END = (char) 4;

	private final JSONObject data;
	private final Map<String, JSONObject> tables = new LinkedHashMap<String, JSONObject>();
	private final Map<String, JSONObject> products = new LinkedHashMap<String, JSONObject>();
	private final Map<String, JSONObject> bills = new HashMap<String, JSONObject>();
	private final Map<String, Socket> listeners = new HashMap<String, Socket>();
	private final List<String> printCalls = new ArrayList<String>();
	private int nextId = 1;
	private ServerSocket serverSocket;
	private Thread acceptThread;

	public static JSONObject loadSeed() throws IOException, JSONException {
		return new JSONObject(new String(Files.readAllBytes(new File("stubs/server/dining-data.json").toPath()),
				StandardCharsets.UTF_8));
	}

	public DiningServer() throws IOException, JSONException {
		this(loadSeed());
	}

	public DiningServer(JSONObject seed) throws JSONException {
		data = seed;
		JSONArray list = seed.getJSONArray("Tables");
		for (int i = 0; i < list.length(); i++) {
			JSONObject t = list.getJSONObject(i);
			t.put("DiningStatus", "WAITING").put("BillID", "").put("DataVersion", 1);
			tables.put(t.getString("TableID"), t);
		}
		list = seed.getJSONArray("Products");
		for (int i = 0; i < list.length(); i++) {
			products.put(list.getJSONObject(i).getString("ProductID"), list.getJSONObject(i));
		}
		for (JSONObject t : tables.values()) {
			if (t.has("OpenPersons")) {
				openTable(new JSONObject().put("TableID", t.getString("TableID")).put("Persons", t.getInt("OpenPersons"))
						.put("OperatorID", "U01").put("CheckOutNotes", ""), new JSONObject());
			}
		}
	}

	public int start() throws IOException {
		serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		acceptThread = new Thread(new Runnable() {
			public void run() {
				while (!serverSocket.isClosed()) {
					try {
						final Socket socket = serverSocket.accept();
						Thread thread = new Thread(new Runnable() {
							public void run() {
								serve(socket);
							}
						});
						thread.setDaemon(true);
						thread.start();
					} catch (IOException e) {
						return;
					}
				}
			}
		});
		acceptThread.setDaemon(true);
		acceptThread.start();
		return serverSocket.getLocalPort();
	}

	/** Returns once the port is closed: a connection made after this is refused. */
	public void stop() throws IOException, InterruptedException {
		serverSocket.close();
		// An accept already under way may still take one connection; the port closes when it ends.
		acceptThread.join();
		synchronized (this) {
			for (Socket s : listeners.values())
				s.close();
			listeners.clear();
		}
	}

	/** The BillID/BillLineID pairs the kitchen was asked to hurry. */
	public synchronized List<String> getPrintCalls() {
		return new ArrayList<String>(printCalls);
	}

	private void serve(Socket socket) {
		try {
			String text = read(socket.getInputStream());
			if (text == null) {
				socket.close();
				return;
			}
			JSONObject request = new JSONObject(text);
			String type = request.optString("RequstType");
			if ("listenregister".equals(type)) {
				synchronized (this) {
					Socket old = listeners.put(request.optString("DeviceID"), socket);
					if (old != null)
						old.close();
				}
				write(socket, "{Success:true}");
				// The connection stays open for the pushes; it ends when the client closes it.
				while (socket.getInputStream().read() != -1) {
				}
				synchronized (this) {
					listeners.values().remove(socket);
				}
			} else if ("listenunregister".equals(type)) {
				synchronized (this) {
					Socket old = listeners.remove(request.optString("DeviceID"));
					if (old != null)
						old.close();
				}
			} else {
				write(socket, call(request).toString());
			}
			socket.close();
		} catch (IOException e) {
		} catch (JSONException e) {
			try {
				write(socket, fail(e.getMessage()).toString());
				socket.close();
			} catch (Exception e1) {
			}
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1) {
			if (b == END)
				return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
			buffer.write(b);
		}
		return null;
	}

	private static void write(Socket socket, String text) throws IOException {
		OutputStream out = socket.getOutputStream();
		out.write((text + END).getBytes(StandardCharsets.UTF_8));
		out.flush();
	}

	/** Handles one callservice request as the server would, and returns its reply. */
	public synchronized JSONObject call(JSONObject request) throws JSONException {
		JSONObject in = request.optJSONObject("DataValue");
		if (in == null)
			in = new JSONObject();
		String service = request.optString("ServiceName");
		if ("UserLogin".equals(service))
			return login(in);
		if ("GetTableTypeAll".equals(service))
			return ok(data.getJSONArray("TableTypes"));
		if ("GetTableByTypeID".equals(service) || "GetWaitingTable".equals(service)) {
			JSONArray out = new JSONArray();
			for (JSONObject t : tables.values()) {
				boolean match = "GetWaitingTable".equals(service)
						? "WAITING".equals(t.getString("DiningStatus")) && !t.getString("TableID").equals(in.optString("ExcludeTableID"))
						: in.optString("TableID").length() > 0 ? t.getString("TableID").equals(in.optString("TableID"))
								: t.getString("TableTypeID").equals(in.optString("TableTypeID"));
				if (match)
					out.put(tableJson(t));
			}
			return ok(out);
		}
		if ("GetOpenTableInfoByID".equals(service)) {
			JSONObject t = tables.get(in.optString("TableID"));
			if (t == null)
				return fail("餐台不存在");
			return ok(new JSONObject().put("DataVersion", t.getString("DataVersion")).put("Code", t.getString("Code"))
					.put("Name", t.getString("Name")).put("Capability", t.getInt("Capability"))
					.put("TimeInfo", data.getString("TimeName")).put("TimeID", data.getString("TimeID"))
					.put("ServerTime", now()));
		}
		if ("DiningOpenTable".equals(service))
			return openTable(in, request);
		if ("DiningChangeTable".equals(service))
			return changeTable(in, request);
		if ("GetRootCategory".equals(service))
			return ok(data.getJSONArray("Categories"));
		if ("GetProductAllByCategoryID".equals(service) || "GetProductBySerach".equals(service)) {
			String search = in.optString("Search").toLowerCase();
			JSONArray out = new JSONArray();
			for (JSONObject p : products.values()) {
				boolean match = "GetProductBySerach".equals(service)
						? (p.getString("Name") + "\n" + p.getString("Code") + "\n" + p.getString("ShortCode")).toLowerCase().contains(search)
						: p.getString("CategoryID").equals(in.optString("CategoryID"));
				if (match) {
					JSONObject unit = defaultUnit(p);
					out.put(new JSONObject().put("ProductID", p.getString("ProductID")).put("Code", p.getString("Code"))
							.put("Name", p.getString("Name")).put("RetailPrice", unit.getDouble("RetailPrice"))
							.put("UnitName", unit.getString("Name")).put("OutQty", p.getDouble("OutQty"))
							.put("IsPackage", p.optBoolean("IsPackage")).put("IsCurrentPrice", p.optBoolean("IsCurrentPrice"))
							.put("ProductProp", p.optString("ProductProp")));
				}
			}
			return ok(out);
		}
		if ("GetDiningBillByID".equals(service)) {
			JSONObject bill = bills.get(in.optString("BillID"));
			return bill == null ? fail("账单不存在") : ok(new JSONObject(bill.toString()));
		}
		if ("GetAddDiningBillLine".equals(service)) {
			JSONObject p = products.get(in.optString("ProductID"));
			if (p == null)
				return fail("菜品不存在");
			if (p.getDouble("OutQty") == 0)
				return fail("菜品[" + p.getString("Name") + "]已售清");
			JSONObject unit = defaultUnit(p);
			JSONObject line = new JSONObject().put("BillLineID", "").put("Quantity", 1).put("Discount", 10)
					.put("Price", unit.getDouble("RetailPrice")).put("StatusID", "JI_QI").put("DiningTime", now())
					.put("UnitID", unit.getString("UnitID"));
			fillLine(line, p);
			if (p.optBoolean("IsPackage")) {
				// The package's default items are the ones it always holds.
				JSONArray items = new JSONArray();
				JSONArray all = assembles(p);
				for (int i = 0; i < all.length(); i++)
					if (all.getJSONObject(i).getBoolean("IsNeeded"))
						items.put(all.getJSONObject(i).put("ProductID", all.getJSONObject(i).getString("AssembleProductID")).put("Needed", true));
				line.put("BillLineAssembles", items);
			}
			calculateLine(line);
			return ok(new JSONArray().put(line));
		}
		if ("SaveDiningBill".equals(service))
			return saveBill(in, request);
		if ("GetUnitByProductID".equals(service)) {
			JSONObject p = products.get(in.optString("ProductID"));
			return p == null ? fail("菜品不存在") : ok(units(p));
		}
		if ("GetUnitByID".equals(service)) {
			for (JSONObject p : products.values()) {
				JSONArray units = units(p);
				for (int i = 0; i < units.length(); i++)
					if (units.getJSONObject(i).getString("UnitID").equals(in.optString("UnitID")))
						return ok(units.getJSONObject(i));
			}
			return fail("单位不存在");
		}
		if ("GetProductAssembleByProductId".equals(service)) {
			JSONObject p = products.get(in.optString("ProductID"));
			return p == null ? fail("菜品不存在") : ok(assembles(p));
		}
		if ("GetMemos".equals(service)) {
			JSONArray memos = data.getJSONObject("Memos").optJSONArray(in.optString("MemoType"));
			JSONArray out = new JSONArray();
			for (int i = 0; memos != null && i < memos.length(); i++)
				out.put(new JSONObject().put("Memo", memos.getString(i)));
			return ok(out);
		}
		if ("SaveMemo".equals(service)) {
			JSONObject memos = data.getJSONObject("Memos");
			if (!memos.has(in.optString("MemoType")))
				memos.put(in.optString("MemoType"), new JSONArray());
			JSONArray list = memos.getJSONArray(in.optString("MemoType"));
			if (!list.toString().contains(JSONObject.quote(in.optString("Memo"))))
				list.put(in.optString("Memo"));
			return ok(null);
		}
		if ("GetDiningMethodMemos".equals(service)) {
			JSONArray notes = data.getJSONArray("CookNotes");
			JSONArray out = new JSONArray();
			String search = in.optString("Search").toLowerCase();
			for (int i = 0; i < notes.length(); i++) {
				JSONObject n = notes.getJSONObject(i);
				String category = n.getString("CategoryID");
				if ((category.length() == 0 || category.equals(in.optString("CategoryID")))
						&& (n.getString("Note") + "\n" + n.getString("ShortCode")).toLowerCase().contains(search))
					out.put(new JSONObject(n.toString()).put("IsAddPrice", n.optBoolean("IsAddPrice")));
			}
			return ok(out);
		}
		if ("SaveDiningMethodMemo".equals(service)) {
			for (String note : in.optString("Memo").split(";")) {
				if (note.trim().length() > 0 && findNote(note.trim()) == null)
					data.getJSONArray("CookNotes").put(new JSONObject().put("NoteID", "N" + (nextId++)).put("TypeID", "")
							.put("TypeName", "").put("CategoryID", "").put("Note", note.trim()).put("AddPrice", 0).put("ShortCode", ""));
			}
			return ok(null);
		}
		if ("CalculateAddPrice".equals(service)) {
			double addPrice = 0;
			for (String note : in.optString("Memo").split(";")) {
				JSONObject n = findNote(note.trim());
				if (n != null && n.optBoolean("IsAddPrice"))
					addPrice += n.getDouble("AddPrice");
			}
			return ok(new JSONObject().put("AddPrice", addPrice));
		}
		if ("BillPrintCall".equals(service)) {
			JSONObject bill = bills.get(in.optString("BillID"));
			if (bill == null || findLine(bill, in.optString("BillLineID")) == null)
				return fail("明细不存在");
			printCalls.add(in.optString("BillID") + "/" + in.optString("BillLineID"));
			return ok(null);
		}
		return fail("未知的服务:" + service);
	}

	private JSONObject login(JSONObject in) throws JSONException {
		if (compareVersion(in.optString("SoftVersion"), data.getString("MinSoftVersion")) < 0) {
			return fail("软件版本过低，请升级到" + data.getString("MinSoftVersion") + "或以上版本").put("ErrType", "V")
					.put("SoftVersion", data.getString("MinSoftVersion"));
		}
		JSONArray users = data.getJSONArray("Users");
		for (int i = 0; i < users.length(); i++) {
			JSONObject u = users.getJSONObject(i);
			if (u.getString("LoginName").equals(in.optString("LoginName")) && u.getString("Password").equals(in.optString("Password"))) {
				return ok(new JSONObject().put("UserLoginID", u.getString("UserLoginID")).put("UserName", u.getString("UserName"))
						.put("PosSiteID", data.getString("PosSiteID")).put("PosSiteName", data.getString("PosSiteName")));
			}
		}
		return fail("用户名或密码错误").put("ErrType", "L");
	}

	private static int compareVersion(String v1, String v2) {
		String[] a = v1.replaceAll("[^0-9.]", "").split("\\.");
		String[] b = v2.replaceAll("[^0-9.]", "").split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length && a[i].length() > 0 ? Integer.parseInt(a[i]) : 0;
			int y = i < b.length && b[i].length() > 0 ? Integer.parseInt(b[i]) : 0;
			if (x != y)
				return x < y ? -1 : 1;
		}
		return 0;
	}

	private JSONObject openTable(JSONObject in, JSONObject request) throws JSONException {
		JSONObject t = tables.get(in.optString("TableID"));
		if (t == null || !"WAITING".equals(t.getString("DiningStatus")))
			return fail("餐台不是空闲状态，不能开台");
		if (in.has("DataVersion") && !in.getString("DataVersion").equals(t.getString("DataVersion")))
			return fail("餐台已被其他人修改，请刷新后再开台");
		String billID = "B" + (nextId++);
		String operator = in.optString("OperatorID");
		JSONObject bill = new JSONObject().put("BillID", billID).put("DocNo", "D" + billID).put("DataVersion", "1")
				.put("DocDate", now()).put("DiningDate", now()).put("TableID", t.getString("TableID"))
				.put("TableCode", t.getString("Code")).put("TableName", t.getString("Name")).put("Persons", in.optInt("Persons"))
				.put("BillNotes", "").put("CheckOutNotes", in.optString("CheckOutNotes"))
				.put("WaiterID", in.optString("WaiterID").length() > 0 ? in.optString("WaiterID") : operator)
				.put("WaiterName", userName(operator)).put("TimeID", data.getString("TimeID"))
				.put("TimeName", data.getString("TimeName")).put("BillLines", new JSONArray());
		calculateBill(bill);
		bills.put(billID, bill);
		t.put("DiningStatus", "DINING").put("BillID", billID);
		touch(t);
		notifyAll("notifyOpenTable", t.getString("Name") + "开台", t, request);
		return ok(new JSONObject().put("BillID", billID));
	}

	private JSONObject changeTable(JSONObject in, JSONObject request) throws JSONException {
		JSONObject source = tables.get(in.optString("SourceTableID"));
		JSONObject target = tables.get(in.optString("TargetTableID"));
		JSONObject bill = bills.get(in.optString("BillID"));
		if (source == null || bill == null || !bill.getString("TableID").equals(source.getString("TableID")))
			return fail("账单不在原餐台上");
		if (target == null || !"WAITING".equals(target.getString("DiningStatus")))
			return fail("目标餐台不是空闲状态");
		if (!bill.getString("DataVersion").equals(in.optString("DataVersion")))
			return fail("账单已被其他人修改，请刷新后再换台");
		bill.put("TableID", target.getString("TableID")).put("TableCode", target.getString("Code"))
				.put("TableName", target.getString("Name"));
		bumpVersion(bill);
		target.put("DiningStatus", "DINING").put("BillID", bill.getString("BillID"));
		source.put("DiningStatus", "WAITING").put("BillID", "");
		touch(source);
		touch(target);
		notifyAll("notifyOpenTable", source.getString("Name") + "换台到" + target.getString("Name"), source, request);
		notifyAll("notifyOpenTable", target.getString("Name") + "换台自" + source.getString("Name"), target, request);
		return ok(null);
	}

	private JSONObject saveBill(JSONObject in, JSONObject request) throws JSONException {
		JSONObject bill = bills.get(in.optString("BillID"));
		if (bill == null)
			return fail("账单不存在");
		if (!bill.getString("DataVersion").equals(in.optString("DataVersion")))
			return fail("账单已被其他人修改，已重新加载，请检查后再下单").put("ErrCode", "CR");
		bill.put("BillNotes", in.optString("BillNotes")).put("CheckOutNotes", in.optString("CheckOutNotes"));
		JSONArray lines = in.optJSONArray("BillLines");
		for (int i = 0; lines != null && i < lines.length(); i++) {
			JSONObject sent = lines.getJSONObject(i);
			JSONObject line = findLine(bill, sent.optString("BillLineID"));
			if (line == null) {
				JSONObject p = products.get(sent.optString("ProductID"));
				if (p == null)
					return fail("菜品不存在");
				line = new JSONObject().put("BillLineID", "L" + (nextId++));
				fillLine(line, p);
				bill.getJSONArray("BillLines").put(line);
				if (p.getDouble("OutQty") > 0)
					p.put("OutQty", Math.max(0, p.getDouble("OutQty") - sent.optDouble("Quantity", 0)));
			}
			for (String key : new String[] { "Quantity", "GiveQty", "ReturnQty", "Price", "AddPrice", "Discount",
					"DiningTime", "DiningNotes", "ReturnNotes", "UnitID", "StatusID", "TempProductName" }) {
				line.put(key, sent.opt(key));
			}
			JSONObject unit = findUnit(products.get(line.getString("ProductID")), line.getString("UnitID"));
			line.put("UnitName", unit.getString("Name")).put("UnitFactor", unit.getInt("Factor"));
			if (line.getBoolean("IsPackage")) {
				JSONArray items = sent.optJSONArray("BillLineAssembles");
				for (int j = 0; items != null && j < items.length(); j++) {
					JSONObject item = items.getJSONObject(j).put("BillLineID", line.getString("BillLineID"));
					if (item.optString("LineAssembleID").length() == 0)
						item.put("LineAssembleID", "LA" + (nextId++));
				}
				line.put("BillLineAssembles", items == null ? new JSONArray() : items);
			}
			calculateLine(line);
		}
		calculateBill(bill);
		bumpVersion(bill);
		JSONObject t = tables.get(bill.getString("TableID"));
		touch(t);
		notifyAll("notifyAddBill", t.getString("Name") + "加单", t, request);
		return ok(null);
	}

	private void fillLine(JSONObject line, JSONObject p) throws JSONException {
		JSONObject category = null;
		JSONArray categories = data.getJSONArray("Categories");
		for (int i = 0; i < categories.length(); i++)
			if (categories.getJSONObject(i).getString("CategoryID").equals(p.getString("CategoryID")))
				category = categories.getJSONObject(i);
		line.put("ProductID", p.getString("ProductID")).put("ProductCode", p.getString("Code"))
				.put("ProductShortCode", p.getString("ShortCode")).put("ProductName", p.getString("Name"))
				.put("ProductProp", p.optString("ProductProp")).put("CategoryID", category.getString("CategoryID"))
				.put("CategoryCode", category.getString("Code")).put("CategoryName", category.getString("Name"))
				.put("IsPackage", p.optBoolean("IsPackage")).put("IsCurrentPrice", p.optBoolean("IsCurrentPrice"))
				.put("IsMultilUnit", units(p).length() > 1).put("IsTempProduct", p.optBoolean("IsTempProduct"))
				.put("IsNeedWeight", false).put("IsWeight", false).put("WeightUnitName", "").put("IsCheckout", false)
				.put("QtyOrigMin", 0).put("GiveQty", 0).put("ReturnQty", 0).put("AddPrice", 0).put("DiningNotes", "")
				.put("ReturnNotes", "").put("TempProductName", "");
		JSONObject unit = defaultUnit(p);
		line.put("UnitName", unit.getString("Name")).put("UnitFactor", unit.getInt("Factor"));
	}

	/** The app's rule: discount on a scale of 10, the add price counted per unit of quantity. */
	private static void calculateLine(JSONObject line) throws JSONException {
		double qty = line.optDouble("Quantity", 0);
		double discount = line.optDouble("Discount", 10);
		double addAmount = qty * line.optDouble("AddPrice", 0);
		line.put("AddAmount", addAmount).put("Amount", (qty * line.optDouble("Price", 0) + addAmount) * discount / 10);
		JSONArray items = line.optJSONArray("BillLineAssembles");
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			item.put("Amount", item.optDouble("Price", 0) * item.optDouble("Quantity", 0) * item.optDouble("Discount", 10) / 10);
		}
	}

	private static void calculateBill(JSONObject bill) throws JSONException {
		double expend = 0;
		double payable = 0;
		JSONArray lines = bill.getJSONArray("BillLines");
		for (int i = 0; i < lines.length(); i++) {
			JSONObject line = lines.getJSONObject(i);
			expend += line.getDouble("Quantity") * line.getDouble("Price") + line.getDouble("AddAmount");
			payable += line.getDouble("Amount");
		}
		bill.put("ExpendAmount", expend).put("PayableAmount", payable).put("DiscountAmount", expend - payable);
	}

	private static void bumpVersion(JSONObject o) throws JSONException {
		o.put("DataVersion", String.valueOf(Integer.parseInt(o.getString("DataVersion")) + 1));
	}

	private static void touch(JSONObject table) throws JSONException {
		table.put("DataVersion", table.getInt("DataVersion") + 1);
	}

	private JSONObject tableJson(JSONObject t) throws JSONException {
		JSONObject out = new JSONObject().put("TableID", t.getString("TableID")).put("TableTypeID", t.getString("TableTypeID"))
				.put("Code", t.getString("Code")).put("Name", t.getString("Name"))
				.put("DiningStatus", t.getString("DiningStatus")).put("ReserveStatus", t.optString("ReserveStatus"))
				.put("BillID", t.getString("BillID")).put("IsAdvance", t.optBoolean("IsAdvance"))
				.put("IsAdvCheckout", t.optBoolean("IsAdvCheckout"));
		JSONObject bill = bills.get(t.getString("BillID"));
		if (bill == null) {
			out.put("Info", t.getInt("Capability") + "人台").put("Info1", "R".equals(t.optString("ReserveStatus")) ? "已预订" : "");
		} else {
			out.put("Info", bill.getInt("Persons") + "人 " + bill.getString("DiningDate").substring(11, 16))
					.put("Info1", String.format("￥%.2f", bill.getDouble("PayableAmount")));
		}
		return out;
	}

	private JSONArray units(JSONObject p) throws JSONException {
		JSONArray units = p.getJSONArray("Units");
		JSONArray out = new JSONArray();
		for (int i = 0; i < units.length(); i++)
			out.put(new JSONObject(units.getJSONObject(i).toString()).put("ProductID", p.getString("ProductID"))
					.put("IsDefault", i == 0));
		return out;
	}

	private JSONObject defaultUnit(JSONObject p) throws JSONException {
		return units(p).getJSONObject(0);
	}

	private JSONObject findUnit(JSONObject p, String unitID) throws JSONException {
		JSONArray units = units(p);
		for (int i = 0; i < units.length(); i++)
			if (units.getJSONObject(i).getString("UnitID").equals(unitID))
				return units.getJSONObject(i);
		return units.getJSONObject(0);
	}

	private JSONArray assembles(JSONObject p) throws JSONException {
		JSONArray items = p.optJSONArray("Assembles");
		JSONArray out = new JSONArray();
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			JSONObject part = products.get(item.getString("AssembleProductID"));
			JSONObject unit = defaultUnit(part);
			double qty = item.getDouble("Quantity");
			out.put(new JSONObject().put("ProductName", part.getString("Name")).put("UnitName", unit.getString("Name"))
					.put("UnitID", unit.getString("UnitID")).put("Price", unit.getDouble("RetailPrice")).put("Discount", 10)
					.put("Quantity", qty).put("Amount", qty * unit.getDouble("RetailPrice"))
					.put("AssembleProductID", part.getString("ProductID")).put("IsNeeded", item.optBoolean("IsNeeded")));
		}
		return out;
	}

	private static JSONObject findLine(JSONObject bill, String lineID) throws JSONException {
		JSONArray lines = bill.getJSONArray("BillLines");
		for (int i = 0; lineID.length() > 0 && i < lines.length(); i++)
			if (lines.getJSONObject(i).getString("BillLineID").equals(lineID))
				return lines.getJSONObject(i);
		return null;
	}

	private JSONObject findNote(String note) throws JSONException {
		JSONArray notes = data.getJSONArray("CookNotes");
		for (int i = 0; i < notes.length(); i++)
			if (notes.getJSONObject(i).getString("Note").equals(note))
				return notes.getJSONObject(i);
		return null;
	}

	private String userName(String userLoginID) throws JSONException {
		JSONArray users = data.getJSONArray("Users");
		for (int i = 0; i < users.length(); i++)
			if (users.getJSONObject(i).getString("UserLoginID").equals(userLoginID))
				return users.getJSONObject(i).getString("UserName");
		return "";
	}

	/** Pushes one notice to every registered listener, one write each. */
	private void notifyAll(String notifyType, String text, JSONObject table, JSONObject request) throws JSONException {
		String notice = new JSONObject().put("NotifyType", notifyType).put("PosSiteID", request.optString("PosSiteID"))
				.put("PosSiteName", request.optString("PosSiteName")).put("DeviceType", request.optString("DeviceType"))
				.put("NotifyText", text).put("Time", now())
				.put("Value", new JSONObject().put("TableID", table.getString("TableID"))
						.put("TableTypeID", table.getString("TableTypeID"))).toString();
		for (Socket listener : new ArrayList<Socket>(listeners.values())) {
			try {
				write(listener, notice);
				// A pause between pushes keeps two notices out of one read on the client.
				Thread.sleep(50);
			} catch (IOException e) {
				listeners.values().remove(listener);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	private static JSONObject ok(Object value) throws JSONException {
		JSONObject reply = new JSONObject().put("Success", true);
		return value == null ? reply : reply.put("DataValue", value);
	}

	private static JSONObject fail(String message) throws JSONException {
		return new JSONObject().put("Success", false).put("ErrMessage", message);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
