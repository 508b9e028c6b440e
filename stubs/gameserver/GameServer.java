/*
 * Stand-in for the game's server, which can't be had here. It keeps one user's state (balance,
 * level, login days, red packets, withdraw tiers with their residue, withdraw records, lucky
 * draws) and answers every action the SDK posts, computing each reply from the request and that
 * state. Replies are {code, msg, data}; code "0" is success. Tests and the start example run it
 * on this machine, at the port of the app's server_url setting.
 */
package gameserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GameServer {
    private static final int LEVEL_STEP = 10;
    private static final BigDecimal WITHDRAW_GOAL = new BigDecimal(300);

    /** The user and the server's settings; a test may change or replace them. */
    public volatile State state = new State();
    private final HttpServer server;

    public static class State {
        public BigDecimal balance = BigDecimal.ZERO;
        public int redPackets;
        public int passCount;
        public int loginDays = 1;
        public int antiTag;
        public int draws;
        public int playTime = 15;
        public int drawScore = 100;
        public boolean warning;
        public int mediation;
        public int withdrawSecondLimit = 20;
        public JSONArray combineRules;
        public JSONArray forceCfgs;
        public int fullVideo;
        public int withdrawMode = 1;
        public int withdraw3Limit = 10;
        public Set<String> coopChannels = new HashSet<>();
        public boolean attr = true;
        public boolean realAttr = true;
        public int[] keyLevels = {10, 50, 100};
        public final List<JSONObject> tiers = new ArrayList<>();
        public final List<JSONObject> records = new ArrayList<>();
        final Map<Integer, BigDecimal> gates = new HashMap<>();

        public State() {
            tiers.add(tier(1, 1, "0.3", 1, 0, 0, "领取红包即可提现"));
            tiers.add(tier(2, 2, "300", -1, 3, 31, "账户余额满足300元，累计登录3天，用户等级达到31级"));
            tiers.add(tier(3, 2, "500", -1, 5, 32, "账户余额满足500元，累计登录5天，用户等级达到32级"));
            tiers.add(tier(4, 2, "1000", -1, 10, 33, "账户余额满足1000元，累计登录10天，用户等级达到33级"));
            tiers.add(tier(5, 2, "1500", -1, 15, 34, "账户余额满足1500元，累计登录15天，用户等级达到34级"));
            tiers.add(tier(6, 2, "2000", -1, 0, 35, "账户余额满足2000元，用户等级达到35级"));
        }

        public int level() {
            return 1 + redPackets / LEVEL_STEP;
        }
    }

    private static JSONObject tier(int id, int type, String balance, int residue, int days, int level, String tip) {
        JSONObject tier = new JSONObject();
        tier.put("id", id);
        tier.put("type", type);
        tier.put("balance", balance);
        tier.put("residue", residue);
        tier.put("totalDdays", days);
        tier.put("totalLevel", level);
        tier.put("tipBar1", tip);
        return tier;
    }

    public GameServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public GameServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject request = JSON.parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        JSONObject reply;
        State state = this.state;
        synchronized (state) {
            reply = answer(state, exchange.getRequestURI().getPath().replaceAll("^/+", ""), request == null ? new JSONObject() : request);
        }
        byte[] body = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answer(State state, String action, JSONObject request) {
        JSONObject data = new JSONObject();
        switch (action) {
            case "base/init/config":
                data.put("mediation", state.mediation);
                data.put("withdrawSecondLimit", state.withdrawSecondLimit);
                data.put("combineRules", state.combineRules);
                data.put("forceCfgs", state.forceCfgs);
                data.put("fullVideo", state.fullVideo);
                data.put("withdrawMode", state.withdrawMode);
                data.put("withdraw3Limit", state.withdraw3Limit);
                data.put("coopChannel", state.coopChannels.contains(request.getString("channel")));
                data.put("attr", state.attr);
                data.put("realAttr", state.realAttr);
                data.put("keyLevels", state.keyLevels);
                return ok(data);
            case "dg/luck/config":
                data.put("score", state.drawScore);
                data.put("warning", state.warning);
                return ok(data);
            case "base/tv/config/v4":
                data.put("playTime", state.playTime);
                return ok(data);
            case "xigua/gate/reportV1": {
                int gate = request.getIntValue("gateNumber");
                BigDecimal amount = packetAmount(state);
                state.gates.put(gate, amount);
                data.put("amount", amount.toPlainString());
                data.put("antiTag", state.antiTag);
                data.put("level", state.level());
                data.put("nextLevelTitleCount", state.level() * LEVEL_STEP);
                data.put("huanChongStatus", 0);
                return ok(data);
            }
            case "xigua/gate/rewardV1": {
                BigDecimal amount = state.gates.remove(request.getIntValue("gateNumber"));
                if (amount == null) {
                    return error("2001", "红包不存在或已领取");
                }
                // A red packet claimed with a video pays double.
                return pay(state, request.getIntValue("rewardType") == 1 ? amount.multiply(new BigDecimal(2)) : amount);
            }
            case "dg/hc/draw":
                return pay(state, packetAmount(state));
            case "dg/gq/draw":
                state.passCount++;
                return pay(state, packetAmount(state).divide(new BigDecimal(2), 2, RoundingMode.DOWN));
            case "xigua/reportSpecialGateCount":
                state.passCount++;
                return ok(data);
            case "xigua/rewardExplain/v1": {
                JSONArray tiers = new JSONArray();
                for (JSONObject tier : state.tiers) {
                    JSONObject item = (JSONObject) tier.clone();
                    item.put("daysLogin", state.loginDays);
                    tiers.add(item);
                }
                data.put("withdrawConfigs", tiers);
                data.put("tipBarList", new String[]{"1.提现申请将在1-3个工作日内审核到账", "2.提现到账方式为微信零钱"});
                data.put("level", state.level());
                return ok(data);
            }
            case "withdraw":
                return withdraw(state, request);
            case "withdraw/list": {
                JSONArray records = new JSONArray();
                for (int i = state.records.size() - 1; i >= 0; i--) {
                    records.add(state.records.get(i));
                }
                return ok(records);
            }
            case "dg/luck/draw": {
                if (request.getLongValue("expiredTime") < System.currentTimeMillis()) {
                    return error("3001", "抽奖机会已过期");
                }
                // Draws alternate between cash and a withdraw chance.
                state.draws++;
                boolean cash = state.draws % 2 == 1;
                BigDecimal value = cash ? new BigDecimal("0.5") : new BigDecimal(5);
                if (cash) {
                    state.balance = state.balance.add(value);
                }
                data.put("rewardType", cash ? 1 : 2);
                data.put("rewardValue", value.toPlainString());
                data.put("balance", state.balance.toPlainString());
                return ok(data);
            }
            default:
                return error("404", "unknown action " + action);
        }
    }

    /**
     * A red packet is worth a fiftieth of what is left to 300, at least 0.01.
     */
    private BigDecimal packetAmount(State state) {
        BigDecimal amount = WITHDRAW_GOAL.subtract(state.balance).divide(new BigDecimal(50), 2, RoundingMode.DOWN);
        return amount.max(new BigDecimal("0.01"));
    }

    private JSONObject pay(State state, BigDecimal amount) {
        state.redPackets++;
        state.balance = state.balance.add(amount);
        JSONObject data = new JSONObject();
        data.put("amount", amount.toPlainString());
        data.put("balance", state.balance.toPlainString());
        return ok(data);
    }

    private JSONObject withdraw(State state, JSONObject request) {
        if (request.getString("blackBox") == null || request.getString("blackBox").isEmpty()) {
            return error("100001", "设备环境异常");
        }
        JSONObject tier = null;
        for (JSONObject item : state.tiers) {
            if (item.getIntValue("id") == request.getIntValue("n")) {
                tier = item;
            }
        }
        if (tier == null) {
            return error("100002", "提现额度不存在");
        }
        BigDecimal amount = tier.getBigDecimal("balance");
        boolean once = tier.getIntValue("type") == 1;
        if (once && tier.getIntValue("residue") <= 0) {
            return error("100008", "您已领取该福利");
        }
        if (amount.compareTo(state.balance) > 0) {
            return error("100003", "余额不足");
        }
        if (state.loginDays < tier.getIntValue("totalDdays") || state.level() < tier.getIntValue("totalLevel")) {
            return error("100004", "未满足提现条件");
        }
        if (once) {
            tier.put("residue", tier.getIntValue("residue") - 1);
        } else {
            state.balance = state.balance.subtract(amount);
        }
        JSONObject record = new JSONObject();
        record.put("info", "提现" + amount.toPlainString() + "元到微信零钱");
        record.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        record.put("amount", amount.toPlainString());
        // The 0.3 welfare is paid at once; others wait for review.
        record.put("msg", once ? "提现成功" : "提现审核中");
        record.put("status", once ? 0 : 1);
        state.records.add(record);
        JSONObject data = new JSONObject();
        data.put("balance", state.balance.toPlainString());
        return ok(data, "提现申请已提交");
    }

    private static JSONObject ok(Object data) {
        return ok(data, "");
    }

    private static JSONObject ok(Object data, String msg) {
        JSONObject reply = error("0", msg);
        reply.put("data", data);
        return reply;
    }

    private static JSONObject error(String code, String msg) {
        JSONObject reply = new JSONObject();
        reply.put("code", code);
        reply.put("msg", msg);
        return reply;
    }
}
