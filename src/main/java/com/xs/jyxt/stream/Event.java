/*
 * Message codes that identify each event, held as decimal strings, so they are compared with
 * equals rather than numerically. Most request codes are paired with a response constant whose
 * name adds R and whose value is one higher, for example GetKey "1001" and GetKeyR "1002".
 * Constants in the 4000 range have no such partner.
 */
package com.xs.jyxt.stream;

public class Event {

    /**
     * Each pair below takes two adjacent values, so adding a new pair needs two consecutive codes
     * that are not yet used.
     */
    public static final String GetKey = "1001";
    public static final String GetKeyR = "1002";

    public static final String LoginGetway = "1003"; // 登录服务
    public static final String LoginGetwayR = "1004"; // 登录服务响应

    public static final String LoginSystem = "1005"; // 登录服务
    public static final String LoginSystemR = "1006"; // 登录服务响应

    public static final String ChangePassword = "1009";
    public static final String ChangePasswordR = "1010";

    public static final String GetAccount = "2001";
    public static final String GetAccountR = "2002";

    public static final String ChiCang = "2003";
    public static final String ChiCangR = "2004";

    public static final String XianJia = "2005";
    public static final String XianJiaR = "2006";

    public static final String PingCang = "2007";
    public static final String PingCangR = "2008";

    public static final String GetItems = "2009";
    public static final String GetItemsR = "2010";

    public static final String TokenCheck = "2019"; // 检查token是否有效
    public static final String TokenCheckR = "2020";

    public static final String GetRecentPrice = "2021"; // 最近显示的商品信息
    public static final String GetRecentPriceR = "2022";

    public static final String HisQuoted = "2023";
    public static final String HisQuotedR = "2024";

    public static final String TouCun = "2027";
    public static final String TouCunR = "2028";

    public static final String TouCunPingCang = "2039";
    public static final String TouCunPingCangR = "2040";

    // 获取交易情况
    public static final String GetNotification = "2013";
    /**
     * These codes fall between 2010 and 2019 in value although they are declared after 2040;
     * declaration order has no effect on the values.
     */
    public static final String GetNotificationR = "2014";

    // 获取交易详细
    public static final String GetNotificationDetail = "2015";
    public static final String GetNotificationDetailR = "2016";

    /**
     * From here on the 4000-range codes stand alone with no R response constant, and every one of
     * them is even.
     */
    public static final String AcChange = "4008";

    public static final String TrComplete = "4006";

    public static final String RealTimeMarket = "4002";
    public static final String SymbolInfo = "4004";


    /**
     * The 3000-range codes are request and response pairs again, with the response one above, as
     * in MarketCreate "3001" and MarketCreateR "3002".
     */
    public static final String MarketCreate = "3001"; // 市价 创建市价单
    public static final String MarketCreateR = "3002";

    public static final String MarketClose = "3003"; // 市价平仓
    public static final String MarketCloseR = "3004";

    public static final String XianJiaCreate = "3005"; // 限价 创建限价单
    public static final String XianJiaCreateR = "3006";

    public static final String DeleteXianJia = "3009"; // 限价 删除限价单
    public static final String DeleteXianJiaR = "3010";

    public static final String StopProfitAndLoss = "3011"; // 修改止盈止损
    public static final String StopProfitAndLossR = "3012";

    public static final String LimitBillChange = "4018"; // 委托单状态变化
    public static final String HoldBillChange = "4016"; // 持仓单状态变化
    public static final String CloseBillChange = "4020"; // 平仓单状态变化
    public static final String TouCunChange = "4022"; // 头寸状态变化

    public static final String SameUID = "4010";

    public static final String SysReset = "4012"; // 系统重置

}
