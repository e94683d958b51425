// Stand-in for the brokerage back end, which can't be had here. It speaks the app's protocol on
// 127.0.0.1: WebSocket paths /gateway and /test-gateway (login), /trade, /msg and /his, and /quote
// (comma-separated ticks), plus HTTP /update and /history. Its state (accounts, symbols,
// positions, pending and closed orders, notifications) is seeded from stubs/server/data and every
// answer is computed from that state. Login, trade and message text is Base64 + Crypto, as the
// app's Connection sends it; history and quotes are plain.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.xs.jyxt.common.Crypto;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.Function;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public class StandInServer {
    public static final int WS_PORT = 18601;
    public static final int HTTP_PORT = 18602;
    private static final String HOST = "127.0.0.1";
    private static final String KEY = "YOUR_CRYPTO_KEY";
    private static final double MARGIN_RATE = 0.1;
    private static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    static class Account {
        String name, password, fundPassword, userId, accId, currency, riskType;
        double balance;
    }

    static class Symbol {
        int id, decimal, pointAsk, pointBid, unit, pointStopLose, pointTakeProfit, pointLimit;
        String code, name;
        double price, open, high, low, close;
        long volume;
        final List<double[]> samples = new ArrayList<double[]>();

        double ratio() {
            return Math.pow(10, decimal);
        }

        double ask() {
            return round((price * ratio() + pointAsk) / ratio());
        }

        double bid() {
            return round((price * ratio() - pointBid) / ratio());
        }

        double round(double value) {
            return Math.round(value * ratio()) / ratio();
        }

        String format(double value) {
            return String.format("%." + decimal + "f", value);
        }
    }

    /** A position, a pending order or a closed order, by which of its fields are set. */
    static class Order {
        String orderCode, orderType, bsCode, openTime, closeTime;
        Account account;
        Symbol symbol;
        int quantity;
        double price, priceClose, stopLose, takeProfit, profit;

        int dir() {
            return "b".equals(bsCode) ? 1 : -1;
        }
    }

    static class Session {
        final String path;
        Account account;

        Session(String path) {
            this.path = path;
        }
    }

    private final String mDataDir;
    private final Map<String, Account> mAccounts = new LinkedHashMap<String, Account>();
    private final Map<String, Symbol> mSymbols = new LinkedHashMap<String, Symbol>();
    private final List<Order> mPositions = new ArrayList<Order>();
    private final List<Order> mPending = new ArrayList<Order>();
    private final List<Order> mClosed = new ArrayList<Order>();
    private final List<JSONObject> mNotifications = new ArrayList<JSONObject>();
    private final Map<String, Account> mSids = new HashMap<String, Account>();
    private final Random mRandom = new Random(7);
    private int mOrderSerial = 1000;
    private String mVersion = "1.0";
    private WebSocketServer mWsServer;
    private HttpServer mHttpServer;
    private Thread mTicker;

    public StandInServer(String dataDir) throws IOException {
        mDataDir = dataDir;
        long now = System.currentTimeMillis() / 1000;
        for (String[] f : read("accounts.csv", ",")) {
            Account a = new Account();
            a.name = f[0];
            a.password = f[1];
            a.fundPassword = f[1];
            a.userId = f[2];
            a.accId = f[3];
            a.currency = f[4];
            a.balance = Double.parseDouble(f[5]);
            a.riskType = f[6];
            mAccounts.put(a.name, a);
        }
        for (String[] f : read("symbols.csv", ",")) {
            Symbol s = new Symbol();
            s.id = Integer.parseInt(f[0]);
            s.code = f[1];
            s.name = f[2];
            s.decimal = Integer.parseInt(f[3]);
            s.price = Double.parseDouble(f[4]);
            s.pointAsk = Integer.parseInt(f[5]);
            s.pointBid = Integer.parseInt(f[6]);
            s.unit = Integer.parseInt(f[7]);
            s.pointStopLose = Integer.parseInt(f[8]);
            s.pointTakeProfit = Integer.parseInt(f[9]);
            s.pointLimit = Integer.parseInt(f[10]);
            // The history of the last 300 minutes walks back from the seeded price.
            double p = s.price;
            for (int i = 0; i < 300; i++) {
                s.samples.add(0, new double[] {now - 60L * i, p});
                p = s.round(p + (mRandom.nextInt(7) - 3) / s.ratio());
            }
            s.open = s.samples.get(0)[1];
            s.close = s.open;
            s.high = s.low = s.open;
            for (double[] sample : s.samples) {
                s.high = Math.max(s.high, sample[1]);
                s.low = Math.min(s.low, sample[1]);
            }
            mSymbols.put(s.code, s);
        }
        for (String[] f : read("positions.csv", ",")) {
            Order o = order(mAccounts.get(f[0]), mSymbols.get(f[1]), f[2], Integer.parseInt(f[3]), Double.parseDouble(f[4]));
            o.stopLose = Double.parseDouble(f[5]);
            o.takeProfit = Double.parseDouble(f[6]);
            mPositions.add(o);
        }
        for (String[] f : read("pending.csv", ",")) {
            Order o = order(mAccounts.get(f[0]), mSymbols.get(f[1]), f[2], Integer.parseInt(f[3]), Double.parseDouble(f[4]));
            o.stopLose = Double.parseDouble(f[5]);
            o.takeProfit = Double.parseDouble(f[6]);
            o.orderType = f[7];
            mPending.add(o);
        }
        for (String[] f : read("closed.csv", ",")) {
            Order o = order(mAccounts.get(f[0]), mSymbols.get(f[1]), f[2], Integer.parseInt(f[3]), Double.parseDouble(f[4]));
            String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date((now - 86400L * Integer.parseInt(f[6])) * 1000));
            o.openTime = day + " " + f[7];
            o.closeTime = day + " " + f[8];
            o.priceClose = Double.parseDouble(f[5]);
            o.profit = (o.priceClose - o.price) * o.dir() * o.quantity * o.symbol.unit;
            mClosed.add(o);
        }
        for (String[] f : read("notifications.csv", "\\|")) {
            JSONObject n = new JSONObject(true);
            n.put("title", f[0]);
            n.put("content", f[1]);
            n.put("date", f[2]);
            n.put("publish", f[3]);
            mNotifications.add(n);
        }
    }

    private List<String[]> read(String file, String separator) throws IOException {
        List<String[]> rows = new ArrayList<String[]>();
        for (String line : Files.readAllLines(Paths.get(mDataDir, file), StandardCharsets.UTF_8)) {
            if (line.trim().length() > 0 && !line.startsWith("#")) {
                rows.add(line.split(separator));
            }
        }
        return rows;
    }

    private Order order(Account account, Symbol symbol, String bsCode, int quantity, double price) {
        Order o = new Order();
        o.orderCode = "" + (++mOrderSerial);
        o.account = account;
        o.symbol = symbol;
        o.bsCode = bsCode;
        o.quantity = quantity;
        o.price = price;
        o.openTime = TIME.format(new Date());
        return o;
    }

    /**
     * Starts both servers; with tickMillis above 0 every symbol's price also moves that often.
     */
    public void start(long tickMillis) throws Exception {
        mWsServer = new WebSocketServer(new InetSocketAddress(HOST, WS_PORT)) {
            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
                conn.setAttachment(new Session(handshake.getResourceDescriptor()));
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            }

            @Override
            public void onMessage(WebSocket conn, String message) {
                if (message.length() > 0) {
                    // A request that breaks the handler is reported and dropped; an exception
                    // let through would stop the whole server.
                    try {
                        synchronized (StandInServer.this) {
                            handle(conn, message);
                        }
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(WebSocket conn, Exception ex) {
            }

            @Override
            public void onStart() {
            }
        };
        mWsServer.setReuseAddr(true);
        mWsServer.start();
        mHttpServer = HttpServer.create(new InetSocketAddress(HOST, HTTP_PORT), 0);
        mHttpServer.createContext("/update", this::update);
        mHttpServer.createContext("/history", this::history);
        mHttpServer.start();
        // The WebSocket server listens once its own thread has bound the port.
        for (int i = 0; i < 100 && mWsServer.getPort() <= 0; i++) {
            Thread.sleep(20);
        }
        Thread.sleep(200);
        if (tickMillis > 0) {
            mTicker = new Thread(() -> {
                try {
                    while (!Thread.interrupted()) {
                        Thread.sleep(tickMillis);
                        synchronized (this) {
                            for (Symbol s : mSymbols.values()) {
                                publish(s.code, s.round(s.price + (mRandom.nextInt(5) - 2) / s.ratio()));
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    // stopped
                }
            });
            mTicker.setDaemon(true);
            mTicker.start();
        }
    }

    public void stop() throws Exception {
        if (mTicker != null) {
            mTicker.interrupt();
        }
        mHttpServer.stop(0);
        mWsServer.stop(1000);
    }

    /** The version that the update check answers. */
    public void setVersion(String version) {
        mVersion = version;
    }

    /** Sets a symbol's price and sends the tick to every quote connection. */
    public synchronized void publish(String symbolCode, double price) {
        Symbol s = mSymbols.get(symbolCode);
        s.price = price;
        s.high = Math.max(s.high, price);
        s.low = Math.min(s.low, price);
        s.volume++;
        long now = System.currentTimeMillis() / 1000;
        s.samples.add(new double[] {now, price});
        String tick = String.join(",", "Q", "" + now, "EX", s.code, s.format(price), s.format(s.open), s.format(s.high),
                s.format(s.low), s.format(s.close), s.format(s.high), s.format(s.low), "" + s.volume);
        for (WebSocket conn : sessions("/quote", null)) {
            conn.send(tick);
        }
    }

    /** Changes a symbol's spread points and pushes its new details (4004) to every trade session. */
    public synchronized void setSpread(String symbolCode, int pointAsk, int pointBid) {
        Symbol s = mSymbols.get(symbolCode);
        s.pointAsk = pointAsk;
        s.pointBid = pointBid;
        for (WebSocket conn : sessions("/trade", null)) {
            send(conn, reply("4004", children(symbolJson(s, ((Session) conn.getAttachment()).account))));
        }
    }

    /** A system reset: every trade session gets 4012. */
    public synchronized void reset() {
        for (WebSocket conn : sessions("/trade", null)) {
            send(conn, reply("4012", new JSONObject()));
        }
    }

    /** Closes every connection on the path, as a lost network would. */
    public synchronized void drop(String path) {
        for (WebSocket conn : sessions(path, null)) {
            conn.close();
        }
    }

    private List<WebSocket> sessions(String path, Account account) {
        List<WebSocket> list = new ArrayList<WebSocket>();
        for (WebSocket conn : mWsServer.getConnections()) {
            Session session = conn.getAttachment();
            if (session != null && conn.isOpen() && session.path.equals(path)
                    && (account == null || session.account == account)) {
                list.add(conn);
            }
        }
        return list;
    }

    private boolean isEncrypted(String path) {
        return !path.equals("/quote") && !path.equals("/his");
    }

    private void send(WebSocket conn, JSONObject message) {
        String text = message.toJSONString();
        Session session = conn.getAttachment();
        if (isEncrypted(session.path)) {
            try {
                text = Base64.getEncoder().encodeToString(new Crypto().encryptWithByteResult(KEY, text));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        conn.send(text);
    }

    private static JSONObject reply(String event, JSONObject data) {
        JSONObject r = new JSONObject(true);
        r.put("event", event);
        r.put("retCode", "0");
        r.put("data", data);
        return r;
    }

    private static JSONObject error(String event, String retCode, String message) {
        JSONObject r = reply(event, new JSONObject());
        r.put("retCode", retCode);
        r.put("message", message);
        return r;
    }

    private static JSONObject children(Object... items) {
        JSONObject data = new JSONObject(true);
        JSONArray array = new JSONArray();
        for (Object item : items) {
            if (item instanceof List) {
                array.addAll((List<?>) item);
            } else {
                array.add(item);
            }
        }
        data.put("children", array);
        return data;
    }

    private static JSONObject bizRet(int bizRet, Object... items) {
        JSONObject data = children(items);
        data.put("bizRet", bizRet);
        return data;
    }

    private void handle(WebSocket conn, String text) {
        Session session = conn.getAttachment();
        JSONObject request;
        try {
            if (isEncrypted(session.path)) {
                text = new Crypto().decrypt(KEY, Base64.getMimeDecoder().decode(text));
            }
            request = JSONObject.parseObject(text);
        } catch (Exception e) {
            return;
        }
        String event = request.getString("event");
        JSONObject data = request.getJSONObject("data");
        JSONObject child = data != null && data.getJSONArray("children") != null && data.getJSONArray("children").size() > 0
                ? data.getJSONArray("children").getJSONObject(0) : null;
        Account account = session.account;
        if (event.equals("1001")) {
            JSONObject key = new JSONObject();
            key.put("key", UUID.randomUUID().toString());
            send(conn, reply("1002", key));
        } else if (event.equals("1003")) {
            Account a = mAccounts.get(data.getString("uid"));
            if (a == null || !a.password.equals(data.getString("pwd"))) {
                send(conn, error("1004", "2", "账号或密码错误"));
                return;
            }
            String sid = UUID.randomUUID().toString();
            mSids.put(sid, a);
            String base = "ws://" + HOST + ":" + WS_PORT;
            JSONObject gateway = new JSONObject(true);
            gateway.put("sid", sid);
            gateway.put("userId", a.userId);
            gateway.put("tradeproxy", base + "/trade");
            gateway.put("new_quotedproxy", base + "/quote");
            gateway.put("hisQuoted", base + "/his");
            gateway.put("messageProxy", base + "/msg");
            send(conn, reply("1004", gateway));
        } else if (event.equals("1005")) {
            Account a = mSids.get(data.getString("sid"));
            if (a == null) {
                send(conn, error("1006", "13", "会话已失效，请重新登录"));
                return;
            }
            if (!a.password.equals(data.getString("pwd"))) {
                send(conn, error("1006", "2", "账号或密码错误"));
                return;
            }
            if (session.path.equals("/trade")) {
                // The same account logging in again ends its older trade sessions.
                for (WebSocket older : sessions("/trade", a)) {
                    if (older != conn) {
                        send(older, reply("4010", new JSONObject()));
                    }
                }
            }
            session.account = a;
            JSONObject token = new JSONObject();
            token.put("token", UUID.randomUUID().toString());
            send(conn, reply("1006", token));
        } else if (account == null) {
            send(conn, error(answer(event), "13", "未登录"));
        } else if (event.equals("2009")) {
            List<JSONObject> items = new ArrayList<JSONObject>();
            for (Symbol s : mSymbols.values()) {
                items.add(symbolJson(s, account));
            }
            send(conn, reply("2010", children(items)));
        } else if (event.equals("2003")) {
            send(conn, reply("2004", children(ofAccount(mPositions, account, StandInServer::positionJson))));
        } else if (event.equals("2001")) {
            JSONObject info = new JSONObject(true);
            info.put("currencyCode", account.currency);
            info.put("amMarginRemain", account.balance);
            info.put("amMarginUsed", margin(mPositions, account));
            info.put("amMarginFreezed", margin(mPending, account));
            info.put("riskType", account.riskType);
            send(conn, reply("2002", children(info)));
        } else if (event.equals("2005")) {
            send(conn, reply("2006", children(ofAccount(mPending, account, StandInServer::pendingJson))));
        } else if (event.equals("2007")) {
            send(conn, reply("2008", children(ofAccount(mClosed, account, StandInServer::closedJson))));
        } else if (event.equals("2027")) {
            List<JSONObject> items = new ArrayList<JSONObject>();
            for (Symbol s : mSymbols.values()) {
                JSONObject net = netJson(s, account);
                if (net.getIntValue("quantityBuy") + net.getIntValue("quantitySell") > 0) {
                    items.add(net);
                }
            }
            send(conn, reply("2028", children(items)));
        } else if (event.equals("2013")) {
            send(conn, reply("2014", children(mNotifications)));
        } else if (event.equals("2023")) {
            send(conn, reply("2024", children(bars(data.getJSONArray("parames")))));
        } else if (event.equals("3203")) {
            send(conn, reply("3204", children(ofAccount(mPositions, account, o -> recordJson(o, "3")),
                    ofAccount(mPending, account, o -> recordJson(o, "1")))));
        } else if (event.equals("3001")) {
            marketOrder(conn, account, child);
        } else if (event.equals("3003")) {
            Order position = find(mPositions, account, child.getString("orderCodeRe"));
            if (position == null) {
                send(conn, reply("3004", bizRet(1)));
                return;
            }
            List<Order> closed = new ArrayList<Order>();
            closed.add(close(position, Math.min(child.getIntValue("orderQuantity"), position.quantity)));
            send(conn, reply("3004", bizRet(0)));
            pushClosed(account, position.symbol, closed, false);
        } else if (event.equals("2039")) {
            Symbol s = mSymbols.get(child.getString("symbolCode"));
            String heldSide = "b".equals(child.getString("bsCode")) ? "s" : "b";
            int left = child.getIntValue("orderQuantity");
            List<Order> closed = new ArrayList<Order>();
            for (Order o : new ArrayList<Order>(mPositions)) {
                if (left > 0 && o.account == account && o.symbol == s && o.bsCode.equals(heldSide)) {
                    int quantity = Math.min(left, o.quantity);
                    closed.add(close(o, quantity));
                    left -= quantity;
                }
            }
            send(conn, reply("2040", bizRet(closed.isEmpty() ? 1 : 0)));
            pushClosed(account, s, closed, true);
        } else if (event.equals("3005")) {
            Order o = order(account, mSymbols.get(child.getString("symbolCode")), child.getString("bsCode"),
                    child.getIntValue("orderQuantity"), child.getDoubleValue("orderPrice"));
            o.stopLose = child.getDoubleValue("priceStopLose");
            o.takeProfit = child.getDoubleValue("priceTakeProfit");
            o.orderType = child.getString("orderType");
            mPending.add(o);
            send(conn, reply("3006", bizRet(0, pendingJson(o))));
        } else if (event.equals("3009")) {
            Order o = find(mPending, account, child.getString("orderCode"));
            if (o == null) {
                send(conn, reply("3010", bizRet(1)));
                return;
            }
            mPending.remove(o);
            JSONObject code = new JSONObject();
            code.put("orderCode", o.orderCode);
            send(conn, reply("3010", bizRet(0, code)));
        } else if (event.equals("3011")) {
            Order o = find(mPositions, account, child.getString("orderCode"));
            if (o == null) {
                send(conn, reply("3012", bizRet(1)));
                return;
            }
            o.stopLose = child.getDoubleValue("priceStopLose");
            o.takeProfit = child.getDoubleValue("priceTakeProfit");
            send(conn, reply("3012", bizRet(0)));
            send(conn, reply("4016", children(positionJson(o))));
        } else if (event.equals("1009")) {
            boolean login = child.getIntValue("pwdType") == 1;
            if (!(login ? account.password : account.fundPassword).equals(child.getString("oldPWD"))) {
                send(conn, error("1010", "3", "原密码错误"));
                return;
            }
            if (login) {
                account.password = child.getString("newPWD");
            } else {
                account.fundPassword = child.getString("newPWD");
            }
            send(conn, reply("1010", new JSONObject()));
        }
    }

    private static String answer(String event) {
        return "" + (Integer.parseInt(event) + 1);
    }

    private void marketOrder(WebSocket conn, Account account, JSONObject child) {
        Symbol s = mSymbols.get(child.getString("symbolCode"));
        String bsCode = child.getString("bsCode");
        double price = "b".equals(bsCode) ? s.ask() : s.bid();
        int offset = child.getIntValue("pointOffset");
        // A price that moved more points than the offset allows is refused; offset 0 is unlimited.
        if (offset > 0 && Math.abs(price - child.getDoubleValue("orderPrice")) * s.ratio() > offset + 0.5) {
            send(conn, reply("3002", bizRet(2)));
            return;
        }
        Order o = order(account, s, bsCode, child.getIntValue("orderQuantity"), price);
        mPositions.add(o);
        send(conn, reply("3002", bizRet(0, positionJson(o))));
        send(conn, reply("4016", children(positionJson(o))));
        send(conn, reply("4022", children(netJson(s, account))));
    }

    /** Closes quantity of the position at its closing price, books the profit and keeps the record. */
    private Order close(Order position, int quantity) {
        Symbol s = position.symbol;
        Order c = order(position.account, s, position.bsCode, quantity, position.price);
        c.openTime = position.openTime;
        c.closeTime = TIME.format(new Date());
        c.priceClose = "b".equals(position.bsCode) ? s.bid() : s.ask();
        c.profit = (c.priceClose - c.price) * c.dir() * quantity * s.unit;
        position.account.balance += c.profit;
        position.quantity -= quantity;
        if (position.quantity == 0) {
            mPositions.remove(position);
        }
        mClosed.add(c);
        c.orderCode = position.orderCode;
        return c;
    }

    private void pushClosed(Account account, Symbol s, List<Order> closed, boolean net) {
        for (WebSocket conn : sessions("/trade", account)) {
            List<JSONObject> positions = new ArrayList<JSONObject>();
            List<JSONObject> records = new ArrayList<JSONObject>();
            for (Order c : closed) {
                Order held = find(mPositions, account, c.orderCode);
                JSONObject p = positionJson(held != null ? held : c);
                if (held == null) {
                    p.put("quantityHold", 0);
                }
                positions.add(p);
                records.add(closedJson(c));
            }
            if (net) {
                send(conn, reply("4022", children(netJson(s, account))));
            }
            send(conn, reply("4016", children(positions)));
            send(conn, reply("4020", children(records)));
        }
    }

    private static Order find(List<Order> orders, Account account, String orderCode) {
        for (Order o : orders) {
            if (o.account == account && o.orderCode.equals(orderCode)) {
                return o;
            }
        }
        return null;
    }

    private static double margin(List<Order> orders, Account account) {
        double margin = 0;
        for (Order o : orders) {
            if (o.account == account) {
                margin += o.price * o.quantity * o.symbol.unit * MARGIN_RATE;
            }
        }
        return margin;
    }

    private JSONObject symbolJson(Symbol s, Account account) {
        JSONObject j = new JSONObject(true);
        j.put("symbolId", s.id);
        j.put("symbolCode", s.code);
        j.put("symbolName", s.name);
        j.put("decimal", s.decimal);
        j.put("priceCurrent", s.price);
        j.put("priceOpen", s.open);
        j.put("priceClose", s.close);
        j.put("priceHighest", s.high);
        j.put("priceLowest", s.low);
        j.put("ask", s.ask());
        j.put("bid", s.bid());
        j.put("pointAsk", s.pointAsk);
        j.put("pointBid", s.pointBid);
        j.put("pointStopLose", s.pointStopLose);
        j.put("pointTakeProfit", s.pointTakeProfit);
        j.put("pointLimit", s.pointLimit);
        j.put("maxPointOffset", 100);
        j.put("unit", s.unit);
        j.put("quantityStep", 1);
        j.put("minTradeQuantity", 1);
        j.put("maxTradeQuantity", 10);
        j.put("quantityMax", 100);
        j.put("quantityHoldMax", 100);
        j.put("moveRate", 0.0);
        j.put("accId", Integer.parseInt(account.accId));
        j.put("tradeMarketId", 1);
        j.put("tradeMarketName", "EX");
        j.put("beginTradeTime", "00:00:00");
        j.put("endTradeTime", "23:59:59");
        j.put("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        j.put("isTrade", "1");
        j.put("symbolType", "1");
        j.put("symbolCurrency", account.currency);
        return j;
    }

    /** The account's orders of one list, each as the given answer builds it. */
    private static List<JSONObject> ofAccount(List<Order> orders, Account account, Function<Order, JSONObject> json) {
        List<JSONObject> items = new ArrayList<JSONObject>();
        for (Order o : orders) {
            if (o.account == account) {
                items.add(json.apply(o));
            }
        }
        return items;
    }

    /** The fields that every kind of order answers with. */
    private static JSONObject orderJson(Order o) {
        JSONObject j = new JSONObject(true);
        j.put("orderCode", o.orderCode);
        j.put("symbolId", o.symbol.id);
        j.put("symbolCode", o.symbol.code);
        j.put("bsCode", o.bsCode);
        return j;
    }

    private static JSONObject positionJson(Order o) {
        JSONObject j = orderJson(o);
        j.put("quantityHold", o.quantity);
        j.put("priceOpen", o.price);
        j.put("priceHold", o.price);
        j.put("priceStopLose", o.stopLose);
        j.put("priceTakeProfit", o.takeProfit);
        j.put("accId", Integer.parseInt(o.account.accId));
        j.put("openDate", o.openTime);
        return j;
    }

    private static JSONObject pendingJson(Order o) {
        JSONObject j = positionJson(o);
        j.remove("quantityHold");
        j.put("quantityOrder", o.quantity);
        j.put("orderPrice", o.price);
        j.put("decimal", o.symbol.decimal);
        // Type 3 (take-profit side of the price) is a limit order, 4 a stop order.
        j.put("limitType", "3".equals(o.orderType) ? 1 : 2);
        return j;
    }

    private static JSONObject closedJson(Order o) {
        JSONObject j = orderJson(o);
        j.put("quantityClose", o.quantity);
        j.put("priceHold", o.price);
        j.put("priceClose", o.priceClose);
        j.put("openDate", o.openTime);
        j.put("closeDate", o.closeTime);
        j.put("chargeOpen", 0.0);
        j.put("chargeClose", 0.0);
        j.put("profitClose", Math.round(o.profit * 100) / 100.0);
        return j;
    }

    private JSONObject netJson(Symbol s, Account account) {
        int quantityBuy = 0, quantitySell = 0;
        double moneyBuy = 0, moneySell = 0;
        for (Order o : mPositions) {
            if (o.account == account && o.symbol == s) {
                if ("b".equals(o.bsCode)) {
                    quantityBuy += o.quantity;
                    moneyBuy += o.price * o.quantity * s.unit;
                } else {
                    quantitySell += o.quantity;
                    moneySell += o.price * o.quantity * s.unit;
                }
            }
        }
        JSONObject j = new JSONObject(true);
        j.put("symbolId", s.id);
        j.put("symbolCode", s.code);
        j.put("accId", Integer.parseInt(account.accId));
        j.put("quantityBuy", quantityBuy);
        j.put("quantitySell", quantitySell);
        j.put("moneyBuy", moneyBuy);
        j.put("moneySell", moneySell);
        return j;
    }

    /** An order as a real-time record: binaryMode 2 is a market order, orderStatus 3 filled. */
    private static JSONObject recordJson(Order o, String orderStatus) {
        JSONObject j = orderJson(o);
        j.put("binaryMode", "3".equals(orderStatus) ? "2" : "1");
        j.put("orderStatus", orderStatus);
        j.put("orderQuantity", o.quantity);
        j.put("priceOpen", Math.round(o.price));
        j.put("amount", Math.round(o.price * o.quantity * o.symbol.unit));
        j.put("pointStopLose", o.symbol.pointStopLose);
        j.put("pointTakeProfit", o.symbol.pointTakeProfit);
        j.put("openTime", o.openTime);
        return j;
    }

    /** Bars of the requested period, from the prices this server published. */
    private List<JSONObject> bars(JSONArray parames) {
        Map<String, String> p = new HashMap<String, String>();
        for (int i = 0; i < parames.size(); i++) {
            p.put(parames.getJSONObject(i).getString("key"), parames.getJSONObject(i).getString("value"));
        }
        Symbol s = mSymbols.get(p.get("symbolCode"));
        Map<String, Long> seconds = new HashMap<String, Long>();
        seconds.put("4", 60L);
        seconds.put("5", 300L);
        seconds.put("7", 1800L);
        seconds.put("9", 86400L);
        long period = seconds.getOrDefault(p.get("period"), 60L);
        Map<Long, double[]> bars = new LinkedHashMap<Long, double[]>();
        for (double[] sample : s.samples) {
            long start = (long) sample[0] / period * period;
            double[] bar = bars.get(start);
            if (bar == null) {
                bars.put(start, new double[] {sample[1], sample[1], sample[1], sample[1], 1});
            } else {
                bar[1] = Math.max(bar[1], sample[1]);
                bar[2] = Math.min(bar[2], sample[1]);
                bar[3] = sample[1];
                bar[4]++;
            }
        }
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (Map.Entry<Long, double[]> e : bars.entrySet()) {
            double[] b = e.getValue();
            JSONObject row = new JSONObject();
            row.put("row", e.getKey() + "," + (long) b[4] + "," + s.format(b[0]) + "," + s.format(b[1]) + ","
                    + s.format(b[2]) + "," + s.format(b[3]));
            rows.add(row);
        }
        return rows;
    }

    private void update(HttpExchange exchange) throws IOException {
        JSONObject answer = new JSONObject(true);
        answer.put("ver", mVersion);
        answer.put("url", "http://" + HOST + ":" + HTTP_PORT + "/download");
        respond(exchange, answer.toJSONString());
    }

    /** The order history of the account with user_id: today's, or between startTime and endTime. */
    private void history(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
        String from, to;
        if ("today".equals(form.get("type"))) {
            from = new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " 00:00:00";
            to = from.substring(0, 10) + " 23:59:59";
        } else {
            from = form.getOrDefault("startTime", "");
            to = form.getOrDefault("endTime", "");
        }
        JSONArray orders = new JSONArray();
        synchronized (this) {
            for (Order o : mClosed) {
                boolean inRange = o.openTime.compareTo(from) >= 0 && (to.length() == 0 || o.openTime.compareTo(to) <= 0);
                if (o.account.userId.equals(form.get("user_id")) && inRange) {
                    JSONObject j = new JSONObject(true);
                    j.put("orderCode", o.orderCode);
                    j.put("symbolId", "" + o.symbol.id);
                    j.put("symbolCode", o.symbol.code);
                    j.put("symbolName", o.symbol.name);
                    j.put("bsCode", o.bsCode);
                    j.put("tradingDay", o.openTime.substring(0, 10));
                    j.put("orderTime", o.openTime);
                    j.put("dealTime", o.closeTime);
                    j.put("holdPrice", String.format("%.2f", o.price));
                    j.put("orderQuantity", String.format("%.2f", o.price * o.quantity * o.symbol.unit));
                    j.put("closedQuantity", String.format("%.2f", (double) o.quantity));
                    j.put("profitAct", String.format("%.2f", o.profit));
                    j.put("profitClose", String.format("%.2f", o.profit));
                    j.put("pricePoints", "" + Math.round(Math.abs(o.priceClose - o.price) * o.symbol.ratio()));
                    orders.add(j);
                }
            }
        }
        respond(exchange, orders.toJSONString());
    }

    private static void respond(HttpExchange exchange, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Runs the stand-in until the process ends, with prices moving every half second. */
    public static void main(String[] args) throws Exception {
        new StandInServer(args.length > 0 ? args[0] : "stubs/server/data").start(500);
        System.out.println("Stand-in back end on ws://" + HOST + ":" + WS_PORT + " and http://" + HOST + ":" + HTTP_PORT);
        Thread.currentThread().join();
    }
}
