// Stand-in for the game's account server that com.game.sdk.lib.network.API calls (target/sdk/...):
// accounts, phones, SMS codes (printed instead of sent), st-cookie sessions, real-name records and
// orders live in memory. Orders are never paid: the H5 route's page says so.
// Run: java -cp target/classes:gson.jar com.game.sdk.server.AccountServer PORT [reviewMillis]
package com.game.sdk.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public class AccountServer {
  /** Envelope code of a request that succeeded; any other code carries the reason in msg. */
  public static final int OK = 0;
  private static final String ID_WEIGHTS = "7,9,10,5,8,4,2,1,6,3,7,9,10,5,8,4,2";

  static class User {
    int userId;
    String userName, password, cellphone, trueName, idCard;
    int realNameStatus, newType;
    long reviewDoneAt;
  }

  private final HttpServer http;
  private final long reviewMillis;
  private final SecureRandom random = new SecureRandom();
  private final Gson gson = new Gson();
  private final Map<String, User> users = new LinkedHashMap<>();
  private final Map<String, User> sessions = new HashMap<>();
  private final Map<String, String> codes = new HashMap<>();
  private final Map<String, Map<String, Object>> orders = new HashMap<>();
  /** Pay route per payType (1 Alipay, 2 WeChat): app, h5, nowpay or mini (WeChat only). */
  private final Map<Integer, String> payRoutes = new HashMap<>(Map.of(1, "app", 2, "app"));
  private final PrivateKey aliKey;

  /** Port 0 takes a free port; reviewMillis is how long a submitted real-name record stays pending. */
  public AccountServer(int port, long reviewMillis) throws Exception {
    this.reviewMillis = reviewMillis;
    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
    generator.initialize(2048);
    aliKey = generator.generateKeyPair().getPrivate();
    http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    http.createContext("/", this::handle);
    http.start();
  }

  public static void main(String[] args) throws Exception {
    AccountServer server = new AccountServer(Integer.parseInt(args[0]), args.length > 1 ? Long.parseLong(args[1]) : 3000);
    System.out.println("Account stand-in on " + server.baseUrl()
        + "  base data: {\"thirdDomainList\":[\"" + server.baseUrl() + "\"]}");
  }

  public String baseUrl() {
    return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
  }

  public void stop() {
    http.stop(0);
  }

  /** The last code sent to a phone and not yet used: what the SMS would have said. */
  public synchronized String codeSentTo(String phone) {
    return codes.get(phone);
  }

  public synchronized void setPayRoute(int payType, String route) {
    payRoutes.put(payType, route);
  }

  private synchronized void handle(HttpExchange ex) throws IOException {
    String path = ex.getRequestURI().getPath();
    int at = path.indexOf("/target/sdk/");
    if (path.startsWith("/h5pay/") && orders.containsKey(path.substring(7))) {
      Map<String, Object> order = orders.get(path.substring(7));
      send(ex, "text/html", "<html><body><h3>订单 " + order.get("orderNo") + "</h3><p>金额 " + order.get("money")
          + " 元</p><p id=\"state\">未支付</p></body></html>");
      return;
    }
    if (at < 0) {
      ex.sendResponseHeaders(404, -1);
      ex.close();
      return;
    }
    String endpoint = path.substring(at + 12);
    String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    JsonObject in = body.isEmpty() ? new JsonObject() : gson.fromJson(body, JsonObject.class);
    User me = sessions.get(ex.getRequestHeaders().getFirst("st-cookie"));
    Object[] reply;
    if (endpoint.startsWith("login/checkBindPhone/")) {
      User user = users.get(endpoint.substring(21));
      reply = user == null ? fail(404, "账号不存在") : user.cellphone == null ? fail(400, "当前账号未绑定手机号")
          : ok(user.cellphone.substring(0, 3) + "****" + user.cellphone.substring(7));
    } else if (endpoint.equals("login/sendCode")) {
      reply = sendCode(in.get("appType").getAsInt(), str(in, "cellphone"), str(in, "userName"));
    } else if (endpoint.equals("login/login")) {
      reply = loginByMobile(ex, str(in, "cellphone"), str(in, "veryCode"));
    } else if (endpoint.equals("login/passwordLogin")) {
      User user = users.get(str(in, "username"));
      reply = user == null || user.password == null || !user.password.equals(str(in, "password"))
          ? fail(401, "账号或密码错误") : login(ex, user);
    } else if (endpoint.equals("login/oauthLogin")) {
      reply = fail(401, "一键登录校验失败，请使用账号登录"); // no carrier here to confirm a one-key token
    } else if (endpoint.equals("login/register")) {
      reply = register(ex, str(in, "username"), str(in, "password"), str(in, "password2"));
    } else if (endpoint.equals("login/editPassword")) {
      User user = users.get(str(in, "username"));
      reply = user == null || user.cellphone == null ? fail(400, "当前账号未绑定手机号")
          : str(in, "password").isEmpty() ? fail(400, "请输入您的密码")
          : !useCode(user.cellphone, str(in, "veryCode")) ? fail(400, "验证码错误") : done(user, u -> u.password = str(in, "password"));
    } else if (me == null) {
      reply = fail(401, "请先登录");
    } else if (endpoint.equals("login/bindTel")) {
      reply = bindTel(me, in.get("type").getAsInt(), str(in, "tel"), str(in, "verifyCode"));
    } else if (endpoint.equals("login/queryUserMessage")) {
      reply = ok(userJson(me));
    } else if (endpoint.equals("login/getAccountStatus")) {
      if (me.realNameStatus == 2 && System.currentTimeMillis() >= me.reviewDoneAt) me.realNameStatus = 1;
      reply = ok(realName(me));
    } else if (endpoint.equals("login/approveTrueName")) {
      reply = approve(me, str(in, "trueName"), str(in, "idCard"));
    } else if (endpoint.equals("order/generateOrder")) {
      reply = generateOrder(me, in.get("payType").getAsInt(), str(in, "money"));
    } else {
      ex.sendResponseHeaders(404, -1);
      ex.close();
      return;
    }
    Map<String, Object> envelope = new LinkedHashMap<>();
    envelope.put("isSuccess", reply[0].equals(OK));
    envelope.put("code", reply[0]);
    envelope.put("msg", reply[1]);
    envelope.put("entity", reply[2]);
    send(ex, "application/json", gson.toJson(envelope));
  }

  private Object[] sendCode(int appType, String phone, String userName) {
    if (phone.length() != 11 || !phone.chars().allMatch(Character::isDigit)) return fail(400, "手机号格式错误");
    User owner = byPhone(phone);
    User named = users.get(userName);
    // 4 login, 2 forgotten or changed password, 11 verify the bound phone before a change, 1 bind
    if ((appType == 2 || appType == 11) && (named == null || !phone.equals(named.cellphone))) {
      return fail(400, "手机号与账号绑定的手机号不一致");
    }
    if (appType == 1 && owner != null) return fail(400, "该手机号已绑定其它账号");
    if (appType != 1 && appType != 2 && appType != 4 && appType != 11) return fail(400, "appType 错误");
    String code = String.format("%06d", random.nextInt(1_000_000));
    codes.put(phone, code);
    System.out.println("[SMS stand-in] to " + phone + ": code " + code);
    Map<String, Object> result = new HashMap<>();
    result.put("isNew", appType == 4 && owner == null ? 1 : 0);
    return ok(result);
  }

  private Object[] loginByMobile(HttpExchange ex, String phone, String code) {
    if (!useCode(phone, code)) return fail(400, "验证码错误");
    User user = byPhone(phone);
    if (user == null) {
      user = newUser(users.containsKey(phone) ? phone + "_" + (users.size() + 1) : phone, null);
      user.cellphone = phone;
    }
    return login(ex, user);
  }

  private Object[] register(HttpExchange ex, String name, String password, String password2) {
    if (name.isEmpty() || password.isEmpty()) return fail(400, "请输入账号和密码");
    if (users.containsKey(name)) return fail(400, "该账号已被注册");
    if (!password.equals(password2)) return fail(400, "两次输入的密码不一致");
    return login(ex, newUser(name, password));
  }

  private Object[] bindTel(User me, int type, String tel, String code) {
    if (type == 2) { // verify the bound phone, which unbinds it so a new one can be bound
      if (!tel.equals(me.cellphone)) return fail(400, "手机号与账号绑定的手机号不一致");
      return useCode(tel, code) ? done(me, u -> u.cellphone = null) : fail(400, "验证码错误");
    }
    if (me.cellphone != null) return fail(400, "请先验证当前绑定的手机号");
    if (byPhone(tel) != null) return fail(400, "该手机号已绑定其它账号");
    return useCode(tel, code) ? done(me, u -> u.cellphone = tel) : fail(400, "验证码错误");
  }

  private Object[] approve(User me, String name, String idCard) {
    if (name.trim().isEmpty() || !validIdCard(idCard)) return fail(400, "姓名或身份证号码有误");
    me.trueName = name;
    me.idCard = idCard;
    me.realNameStatus = reviewMillis > 0 ? 2 : 1;
    me.reviewDoneAt = System.currentTimeMillis() + reviewMillis;
    return ok(realName(me));
  }

  private Object[] generateOrder(User me, int payType, String money) {
    BigDecimal amount;
    try {
      amount = new BigDecimal(money);
    } catch (NumberFormatException e) {
      return fail(400, "金额错误");
    }
    if (amount.signum() <= 0 || amount.scale() > 2) return fail(400, "金额错误");
    if (payType != 1 && payType != 2) return fail(400, "不支持的支付方式");
    String route = payRoutes.get(payType);
    String orderNo = "SO" + System.currentTimeMillis() + orders.size();
    String yuan = amount.setScale(2).toPlainString();
    Map<String, Object> order = new HashMap<>(Map.of("orderNo", orderNo, "money", yuan, "userId", me.userId));
    orders.put(orderNo, order);
    Map<String, Object> params = new LinkedHashMap<>();
    params.put("payScene", route.equals("h5") ? "H5" : "APP");
    params.put("channelID", route.equals("nowpay") ? 19 : route.equals("mini") ? 20 : payType);
    params.put("referer", baseUrl());
    String data;
    if (route.equals("h5")) {
      data = baseUrl() + "h5pay/" + orderNo;
    } else if (route.equals("nowpay")) {
      data = enc("appId=standin-nowpay&mhtOrderNo=" + orderNo + "&mhtOrderName=game&mhtOrderAmt="
          + amount.movePointRight(2).intValue() + "&mhtCurrencyType=156&payChannelType=" + (payType == 1 ? 12 : 13));
    } else if (route.equals("mini")) {
      data = enc("appid=wx0standinmini&mini_programid=gh_0standin&orderid=" + orderNo + "&rechargeamount=" + yuan);
    } else if (payType == 2) {
      Map<String, String> req = new TreeMap<>(Map.of("appid", "wx0standinapp", "partnerid", "1900000000",
          "prepayid", "wx" + orderNo, "package", "Sign=WXPay", "noncestr", Long.toHexString(random.nextLong()),
          "timestamp", String.valueOf(System.currentTimeMillis() / 1000)));
      StringBuilder query = new StringBuilder();
      req.forEach((k, v) -> query.append(k).append('=').append(v).append('&'));
      data = enc(query + "sign=" + md5(query + "key=standin-wechat-key"));
    } else {
      String unsigned = "app_id=2021000000000000&biz_content=" + enc("{\"out_trade_no\":\"" + orderNo
          + "\",\"total_amount\":\"" + yuan + "\",\"subject\":\"game\"}") + "&charset=utf-8&method=alipay.trade.app.pay"
          + "&sign_type=RSA2&version=1.0";
      data = enc(unsigned + "&sign=" + enc(rsa(unsigned)));
    }
    params.put("data", data);
    return ok(params);
  }

  private Object[] login(HttpExchange ex, User user) {
    String cookie = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    sessions.put(cookie, user);
    ex.getResponseHeaders().add("st-cookie", cookie);
    Object[] reply = ok(userJson(user));
    user.newType = 0; // new only in the reply to its first login
    return reply;
  }

  private User newUser(String name, String password) {
    User user = new User();
    user.userId = 10000 + users.size() + 1;
    user.userName = name;
    user.password = password;
    user.newType = 1;
    users.put(name, user);
    return user;
  }

  private User byPhone(String phone) {
    for (User user : users.values()) if (phone.equals(user.cellphone)) return user;
    return null;
  }

  private boolean useCode(String phone, String code) {
    boolean right = phone != null && !code.isEmpty() && code.equals(codes.get(phone));
    if (right) codes.remove(phone);
    return right;
  }

  static boolean validIdCard(String id) {
    if (!id.matches("\\d{17}[\\dXx]")) return false;
    String[] weights = ID_WEIGHTS.split(",");
    int sum = 0;
    for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * Integer.parseInt(weights[i]);
    return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
  }

  private Map<String, Object> userJson(User user) {
    Map<String, Object> json = new LinkedHashMap<>();
    json.put("userId", user.userId);
    json.put("userName", user.userName);
    json.put("nickName", user.userName);
    json.put("cellphone", user.cellphone);
    json.put("realNameStatus", user.realNameStatus);
    json.put("newType", user.newType);
    return json;
  }

  private Map<String, Object> realName(User user) {
    Map<String, Object> json = new LinkedHashMap<>();
    json.put("code", user.realNameStatus);
    json.put("msg", user.realNameStatus == 1 ? "已实名" : user.realNameStatus == 2 ? "实名审核中" : "未实名");
    json.put("trueName", user.trueName);
    json.put("idCard", user.idCard);
    return json;
  }

  private Object[] done(User user, java.util.function.Consumer<User> change) {
    change.accept(user);
    return ok(null);
  }

  private static Object[] ok(Object entity) {
    return new Object[] {OK, "success", entity};
  }

  private static Object[] fail(int code, String msg) {
    return new Object[] {code, msg, null};
  }

  private static String str(JsonObject in, String key) {
    return in.has(key) && !in.get(key).isJsonNull() ? in.get(key).getAsString() : "";
  }

  private static String enc(String s) {
    return URLEncoder.encode(s, StandardCharsets.UTF_8);
  }

  private static String md5(String s) {
    try {
      StringBuilder hex = new StringBuilder();
      for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
        hex.append(String.format("%02X", b));
      }
      return hex.toString();
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  private String rsa(String s) {
    try {
      Signature signature = Signature.getInstance("SHA256withRSA");
      signature.initSign(aliKey);
      signature.update(s.getBytes(StandardCharsets.UTF_8));
      return Base64.getEncoder().encodeToString(signature.sign());
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  private static void send(HttpExchange ex, String type, String text) throws IOException {
    byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().add("Content-Type", type + "; charset=utf-8");
    ex.sendResponseHeaders(200, bytes.length);
    try (OutputStream out = ex.getResponseBody()) {
      out.write(bytes);
    }
  }
}
