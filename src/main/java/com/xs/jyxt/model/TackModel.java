/*
 * Holds one row of order, account, contract and organization data in which every field, numeric
 * ones included, is a String, so calling code must parse quantities, prices, rates and ids itself
 * and must handle null for anything never set. Each field has a plain getter and setter that
 * stores and returns the reference unchanged. No method converts, validates or relates fields, so
 * charge, for example, is not computed from chargeOpen and chargeReferr. Field declarations are
 * spread among the methods, which Java allows because fields are visible throughout the class
 * wherever they are declared.
 */
package com.xs.jyxt.model;

public class TackModel {
    private String orgId;
    private String orgCode;
    private String orgName;

    /**
     * Ids are text, so comparing two of them must use equals; == compares references and can be
     * false for equal ids, such as two separately built strings holding the same digits.
     */
    private String  symbolId;//品种ID
    private String symbolName;
    private String symbolCode;//品种编码
    private String priceLast; 
    private String  accId;//账户
    private String accCode;//账户码
    /**
     * The lot limits and step are text, so a caller checking an order against them must parse
     * them, for example Double.parseDouble on a step of "0.5", and a null or non-numeric value
     * makes that parse throw.
     */
    private String  amountMin;//最小手数
    private String amountMax;//最大手数
    private String  amountStep;//手数步长
    private String  tradeMarketId;//交易市场
    private String tradeMarketName;
    private String contractId;//合约ID

    /**
     * profitAct, holdProfit and charge are separate strings and none is derived from the others,
     * so they agree only if the caller sets them consistently.
     */
    private String profitAct;//实际盈利
    private String contractStatus;
    private String holdProfit;//浮动盈亏
    private String profitRate;
    private String charge;//手续费合计

    private String baseInfoAccountType;
    private String bsCode;//买卖类型
    private String closedQuantity;//已平仓手数
    /**
     * The times are unparsed strings, so ordering them as text matches time order only when every
     * value uses the same fixed-width format.
     */
    private String dealTime;//成交时间

    private String endTime;
    private String holdPrice;//开仓价格

    private String loginCode;

    private String orderTime;//下单时间
    private String binaryMode;//盈利类型
    /**
     * priceStopLose and priceTakeProfit are strings here, while RealTimeRecordModel stores its
     * matching prices as ints, so copying between them needs Integer.parseInt or String.valueOf in
     * the caller.
     */
    private String priceStopLose;//止损点位
    private String priceTakeProfit;//止盈点位
    private String resultStatus;//结果状态
    private String startTime;//开始时间

    private String orderPrice;//下单价格
    private String chargeOpen;//开仓手续费

    private String orderStatus;//订单状态

    private String orderCode;//订单单号

    private String lossBackRate;//返水率

    private String chargeReferr;//委托手续费

    private String orderType;
    public String getOrderType()
    {
        return orderType;
    }

    public void setOrderType(String orderType)
    {
        this.orderType = orderType;
    }


    /**
     * The period, dealer, broker dealer and trade manager fields are declared between methods;
     * they still behave as ordinary instance fields that start as null.
     */
    private String periodName;
    private String dealerCode;
    private String dealerId;
    private String dealerName;

    private String brokerDealerCode;
    private String brokerDealerName;
    private String tradeMgr;
    public String getTradeMgr()
    {
        return tradeMgr;
    }
    public void setTradeMgr(String tradeMgr)
    {
        this.tradeMgr = tradeMgr;
    }

    /**
     * binaryQuantity holds a count as text, so a sum across rows must parse each value first;
     * adding the strings "2" and "3" with + gives "23", not 5.
     */
    private String binaryQuantity;//数量
    private String userName;//用户
    public String getBinaryQuantity()
    {
        return binaryQuantity;
    }
    public void setBinaryQuantity(String binaryQuantity)
    {
        this.binaryQuantity = binaryQuantity;
    }
    public String getAmountStep()
    {
        return amountStep;
    }
    public void setAmountStep(String amountStep)
    {
        this.amountStep = amountStep;
    }
    public String getSymbolName()
    {
        return symbolName;
    }
    public void setSymbolName(String symbolName)
    {
        this.symbolName = symbolName;
    }
    public String getUserName()
    {
        return userName;
    }
    public void setUserName(String userName)
    {
        this.userName = userName;
    }
    /**
     * orderTime and dealTime are stored separately, so neither is filled from the other.
     */
    public String getOrderTime()
    {
        return orderTime;
    }
    public void setOrderTime(String orderTime)
    {
        this.orderTime = orderTime;
    }
    public String getAmountMax()
    {
        return amountMax;
    }
    public void setAmountMax(String amountMax)
    {
        this.amountMax = amountMax;
    }
    /**
     * getPricePoints returns a field declared near the end of the class alongside validDate, which
     * compiles because field declarations need not come before the methods that use them.
     */
    public String getPricePoints()
    {
        return pricePoints;
    }
    public void setPricePoints(String pricePoints)
    {
        this.pricePoints = pricePoints;
    }
    public String getContractStatus()
    {
        return contractStatus;
    }
    public void setContractStatus(String contractStatus)
    {
        this.contractStatus = contractStatus;
    }
    public String getValidDate()
    {
        return validDate;
    }
    public void setValidDate(String validDate)
    {
        this.validDate = validDate;
    }
    public String getPriceLast()
    {
        return priceLast;
    }
    public void setPriceLast(String priceLast)
    {
        this.priceLast = priceLast;
    }
    public String getHoldPrice()
    {
        return holdPrice;
    }
    public void setHoldPrice(String holdPrice)
    {
        this.holdPrice = holdPrice;
    }
    public String getSymbolCode()
    {
        return symbolCode;
    }
    public void setSymbolCode(String symbolCode)
    {
        this.symbolCode = symbolCode;
    }
    public String getAmountMin()
    {
        return amountMin;
    }
    public void setAmountMin(String amountMin)
    {
        this.amountMin = amountMin;
    }
    public String getOrgCode()
    {
        return orgCode;
    }
    public void setOrgCode(String orgCode)
    {
        this.orgCode = orgCode;
    }
    public String getPriceStopLose()
    {
        return priceStopLose;
    }
    public void setPriceStopLose(String priceStopLose)
    {
        this.priceStopLose = priceStopLose;
    }
    /**
     * tradingDay, orderQuantity and profitClose are declared here among the accessors and start as
     * null like the rest.
     */
    private String tradingDay;
    private String orderQuantity;
    private String profitClose;
    public String getTradingDay()
    {
        return tradingDay;
    }
    public void setTradingDay(String tradingDay)
    {
        this.tradingDay = tradingDay;
    }
    public String getOrderQuantity()
    {
        return orderQuantity;
    }
    public void setOrderQuantity(String orderQuantity)
    {
        this.orderQuantity = orderQuantity;
    }
    public String getResultStatus()
    {
        return resultStatus;
    }
    public void setResultStatus(String resultStatus)
    {
        this.resultStatus = resultStatus;
    }
    public String getPriceTakeProfit()
    {
        return priceTakeProfit;
    }
    public void setPriceTakeProfit(String priceTakeProfit)
    {
        this.priceTakeProfit = priceTakeProfit;
    }
        
        /**
         * validDate and pricePoints are declared after their getters and setters; moving these
         * lines does not change behaviour, since the fields hold their default null before any
         * method can run.
         */
        private String validDate;
        private String pricePoints;
        public String getProfitAct() {
                return profitAct;
        }
        public void setProfitAct(String profitAct) {
                this.profitAct = profitAct;
        }
        
  
        public String getCharge() {
                return charge;
        }
        public void setCharge(String charge) {
                this.charge = charge;
        }
        public String getChargeOpen() {
                return chargeOpen;
        }
        public void setChargeOpen(String chargeOpen) {
                this.chargeOpen = chargeOpen;
        }
        public String getOrderStatus() {
                return orderStatus;
        }
        public void setOrderStatus(String orderStatus) {
                this.orderStatus = orderStatus;
        }
        public String getPeriodName() {
                return periodName;
        }
        public void setPeriodName(String periodName) {
                this.periodName = periodName;
        }
        public String getStartTime() {
                return startTime;
        }
        public void setStartTime(String startTime) {
                this.startTime = startTime;
        }
        public String getEndTime() {
                return endTime;
        }
        public void setEndTime(String endTime) {
                this.endTime = endTime;
        }
        public String getAccId() {
                return accId;
        }
        public void setAccId(String accId) {
                this.accId = accId;
        }
        public String getBaseInfoAccountType() {
                return baseInfoAccountType;
        }
        public void setBaseInfoAccountType(String baseInfoAccountType) {
                this.baseInfoAccountType = baseInfoAccountType;
        }
        public String getBsCode() {
                return bsCode;
        }
        public void setBsCode(String bsCode) {
                this.bsCode = bsCode;
        }
        /**
         * closedQuantity is independent of orderQuantity, so any remaining open quantity must be
         * computed by the caller after parsing both; 5 ordered and 2 closed leaves 3.
         */
        public String getClosedQuantity() {
                return closedQuantity;
        }
        public void setClosedQuantity(String closedQuantity) {
                this.closedQuantity = closedQuantity;
        }

        public String getDealTime() {
                return dealTime;
        }
        public void setDealTime(String dealTime) {
                this.dealTime = dealTime;
        }
        public String getLoginCode() {
                return loginCode;
        }
        public void setLoginCode(String loginCode) {
                this.loginCode = loginCode;
        }
        public String getAccCode() {
                return accCode;
        }
        public void setAccCode(String accCode) {
                this.accCode = accCode;
        }
        public String getOrgName() {
                return orgName;
        }
        public void setOrgName(String orgName) {
                this.orgName = orgName;
        }
        public String getSymbolId() {
                return symbolId;
        }
        public void setSymbolId(String symbolId) {
                this.symbolId = symbolId;
        }
        public String getTradeMarketId() {
                return tradeMarketId;
        }
        public void setTradeMarketId(String tradeMarketId) {
                this.tradeMarketId = tradeMarketId;
        }
        public String getOrgId() {
                return orgId;
        }
        public void setOrgId(String orgId) {
                this.orgId = orgId;
        }
        public String getContractId() {
                return contractId;
        }
        public void setContractId(String contractId) {
                this.contractId = contractId;
        }

        public String getOrderPrice() {
                return orderPrice;
        }
        public void setOrderPrice(String orderPrice) {
                this.orderPrice = orderPrice;
        }

        public String getBinaryMode() {
                return binaryMode;
        }
        public void setBinaryMode(String binaryMode) {
                this.binaryMode = binaryMode;
        }
  
          /**
           * From here on the accessors cover fields declared at the top of the class; each setter
           * accepts any string or null without complaint.
           */
          public String getTradeMarketName()
        {
            return tradeMarketName;
        }
        public void setTradeMarketName(String tradeMarketName)
        {
            this.tradeMarketName = tradeMarketName;
        }
        public String getProfitClose()
        {
            return profitClose;
        }
        public void setProfitClose(String profitClose)
        {
            this.profitClose = profitClose;
        }
        public String getHoldProfit()
        {
            return holdProfit;
        }
        public void setHoldProfit(String holdProfit)
        {
            this.holdProfit = holdProfit;
        }
        /**
         * profitRate is text here but a double in ContractModel and RealTimeRecordModel, so a
         * value such as "0.85" needs Double.parseDouble before it can be used in arithmetic.
         */
        public String getProfitRate()
        {
            return profitRate;
        }
        public void setProfitRate(String profitRate)
        {
            this.profitRate = profitRate;
        }
        public String getOrderCode()
        {
            return orderCode;
        }
        public void setOrderCode(String orderCode)
        {
            this.orderCode = orderCode;
        }
        /**
         * lossBackRate is text here but an int in the other models, so Integer.parseInt on a value
         * with a decimal point, such as "1.5", throws NumberFormatException.
         */
        public String getLossBackRate()
        {
            return lossBackRate;
        }
        public void setLossBackRate(String lossBackRate)
        {
            this.lossBackRate = lossBackRate;
        }
        public String getChargeReferr()
        {
            return chargeReferr;
        }
        public void setChargeReferr(String chargeReferr)
        {
            this.chargeReferr = chargeReferr;
        }
        /**
         * The dealer fields and the broker dealer fields are separate groups with no link between
         * their codes, ids and names.
         */
        public String getDealerCode()
        {
            return dealerCode;
        }
        public void setDealerCode(String dealerCode)
        {
            this.dealerCode = dealerCode;
        }
        public String getDealerId()
        {
            return dealerId;
        }
        public void setDealerId(String dealerId)
        {
            this.dealerId = dealerId;
        }
        public String getDealerName()
        {
            return dealerName;
        }
        public void setDealerName(String dealerName)
        {
            this.dealerName = dealerName;
        }
        public String getBrokerDealerCode()
        {
            return brokerDealerCode;
        }
        public void setBrokerDealerCode(String brokerDealerCode)
        {
            this.brokerDealerCode = brokerDealerCode;
        }
        public String getBrokerDealerName()
        {
            return brokerDealerName;
        }
        public void setBrokerDealerName(String brokerDealerName)
        {
            this.brokerDealerName = brokerDealerName;
        }
        
        
}
