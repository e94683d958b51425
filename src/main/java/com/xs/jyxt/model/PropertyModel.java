/*
 * Carries one account's balances, margin figures and risk-control settings as independent mutable
 * fields with a getter and setter each. No method computes or checks anything, so net value,
 * remaining margin and withdrawable balance are stored exactly as set and are not kept consistent
 * with one another. The fields are unsynchronized, so an instance shared between threads needs
 * outside coordination.
 */
package com.xs.jyxt.model;

public class PropertyModel {
    private String   accCode;               //资产账号
    private int accId;                   //账户主键
    private String accMSType;            //多空模式
    private String   accStatus;             //状态
    private String accType;              //账号类型
    /**
     * The daily money amounts here are ints, so a caller holding a fractional value must cast it
     * before calling the setter, and the cast truncates toward zero: a daily charge of 3.99 is
     * stored as 3, and -3.99 as -3.
     */
    private int    amDailyCharge;        //当日费用
    private int    amDailyCloseProfit;   //当日平仓盈亏
    private int    amDailyRetInterest;   //当日返佣
    /**
     * The money fields mix types: amMarginFree, amMarginRemain, amPreBalance and amWithdrawable
     * are doubles, while amMarginFreezed and amMarginUsed are ints, so any sum across them in
     * calling code is done in double arithmetic once a double is involved.
     */
    private double  amMarginFree;         //可增保证金
    private int    amMarginFreezed;      //挂单冻结保证金
    private double  amMarginRemain;       //剩余保证金
    private int    amMarginUsed;         //维持保证金
    private double amPreBalance;         //昨日结余
    private double amWithdrawable;       //可用余额
    private String currencyCode;         //币种
    /**
     * netValue and riskCustomCut are doubles while riskCustomWarning and risk are ints, so a
     * comparison between them promotes the int side to double; for example, a warning of 80
     * compares as 80.0.
     */
    private double   netValue;              //净值
    private int    profitDyn;            //动态利润
    private int    risk;                 //保证金占用
    private double riskCustomCut;        //止损线
    private int    riskCustomWarning;    //预警线
    private String riskType;             //风控类型

    /**
     * The market id and name are set separately and nothing ties them together, so changing one
     * does not update the other.
     */
    private int    tradeMarketId;
    private String tradeMarketName; 
    private String tradeModel;           //交易模式
    public int getTradeMarketId()
    {
        return tradeMarketId;
    }
  
    public void setTradeMarketId(int tradeMarketId)
    {
        this.tradeMarketId = tradeMarketId;
    }


    /**
     * getAmWithdrawable returns the stored value as is and does not derive it from the margin or
     * balance fields.
     */
    public double getAmWithdrawable()
    {
        return amWithdrawable;
    }


    public void setAmWithdrawable(double amWithdrawable)
    {
        this.amWithdrawable = amWithdrawable;
    }


    public int getAmMarginFreezed()
    {
        return amMarginFreezed;
    }
    

    /**
     * The setter takes an int, so passing a double such as 150.5 does not compile without an
     * explicit cast, and that cast would store 150.
     */
    public void setAmMarginFreezed(int amMarginFreezed)
    {
        this.amMarginFreezed = amMarginFreezed;
    }
   
        /**
         * The String fields such as accCode return null from their getters until their setters
         * have been called.
         */
        public String getAccCode() {
                return accCode;
        }

        public void setAccCode(String accCode) {
                this.accCode = accCode;
        }

        public String getAccMSType() {
                return accMSType;
        }

        public void setAccMSType(String accMSType) {
                this.accMSType = accMSType;
        }

        public double getAmMarginRemain() {
                return amMarginRemain;
        }

        public void setAmMarginRemain(double amMarginRemain) {
                this.amMarginRemain = amMarginRemain;
        }

        public int getProfitDyn() {
                return profitDyn;
        }

        public void setProfitDyn(int profitDyn) {
                this.profitDyn = profitDyn;
        }

        public int getRiskCustomWarning() {
                return riskCustomWarning;
        }

        public void setRiskCustomWarning(int riskCustomWarning) {
                this.riskCustomWarning = riskCustomWarning;
        }

        public int getAmDailyRetInterest() {
                return amDailyRetInterest;
        }

        public void setAmDailyRetInterest(int amDailyRetInterest) {
                this.amDailyRetInterest = amDailyRetInterest;
        }

        public String getAccStatus() {
                return accStatus;
        }

        public void setAccStatus(String accStatus) {
                this.accStatus = accStatus;
        }

        public double getRiskCustomCut() {
                return riskCustomCut;
        }

        public void setRiskCustomCut(double riskCustomCut) {
                this.riskCustomCut = riskCustomCut;
        }

        public String getRiskType() {
                return riskType;
        }

        public void setRiskType(String riskType) {
                this.riskType = riskType;
        }

        public double getAmPreBalance() {
                return amPreBalance;
        }

        public void setAmPreBalance(double amPreBalance) {
                this.amPreBalance = amPreBalance;
        }

        public int getRisk() {
                return risk;
        }

        public void setRisk(int risk) {
                this.risk = risk;
        }

        public double getAmMarginFree() {
                return amMarginFree;
        }

        public void setAmMarginFree(double amMarginFree) {
                this.amMarginFree = amMarginFree;
        }

        public int getAmDailyCharge() {
                return amDailyCharge;
        }

        public void setAmDailyCharge(int amDailyCharge) {
                this.amDailyCharge = amDailyCharge;
        }

        public String getCurrencyCode() {
                return currencyCode;
        }

        public void setCurrencyCode(String currencyCode) {
                this.currencyCode = currencyCode;
        }

        public int getAccId() {
                return accId;
        }

        public void setAccId(int accId) {
                this.accId = accId;
        }

        public String getAccType() {
                return accType;
        }

        public void setAccType(String accType) {
                this.accType = accType;
        }

        public int getAmDailyCloseProfit() {
                return amDailyCloseProfit;
        }

        public void setAmDailyCloseProfit(int amDailyCloseProfit) {
                this.amDailyCloseProfit = amDailyCloseProfit;
        }

        public String getTradeModel() {
                return tradeModel;
        }

        public void setTradeModel(String tradeModel) {
                this.tradeModel = tradeModel;
        }

        public int getAmMarginUsed() {
                return amMarginUsed;
        }

        public void setAmMarginUsed(int amMarginUsed) {
                this.amMarginUsed = amMarginUsed;
        }

        public double getNetValue() {
                return netValue;
        }

        public void setNetValue(double netValue) {
                this.netValue = netValue;
        }

        public String getTradeMarketName() {
                return tradeMarketName;
        }

        public void setTradeMarketName(String tradeMarketName) {
                this.tradeMarketName = tradeMarketName;
        }
    
}
