/*
 * Represents one order record, covering who placed it, how it was placed, its open, close, order,
 * stop and target prices, its fees, timing and result, as unsynchronized mutable fields with one
 * getter and setter each. No method converts or cross-checks values, so the prices are not tied to
 * the stop or target point offsets, and the open and close times are held as raw strings.
 */
package com.xs.jyxt.model;

public class RealTimeRecordModel {
    
private int    accId;                //账户
/**
 * Quantities and money here are ints, so any fractional amount or fee from the caller must be cast
 * before the setter and loses its fraction; for example, 10.9 becomes 10.
 */
private int    amount;               //投资金额
private String binaryMode;           //下单方式
private int    binaryQuantity;       //数量
private String bsCode;               //买卖标志
private int    chargeClose;          //平仓费用
private int    chargeOpen;           //开仓费用
private int    chargeReferr;         //委托费用
private String closeTime;            //平仓时间
/**
 * contractId and symbolId are ints in this class but Strings in ContractModel, so moving a value
 * between them needs parsing or formatting by the caller, and Integer.parseInt throws
 * NumberFormatException on text that is not a whole number.
 */
private int    contractId;           //二元期权合约
/**
 * expireSeconds is stored apart from period and periodUnit and is not computed from them, so the
 * two can disagree if only one is set.
 */
private int    expireSeconds;        //按秒计算的到期时长
private int    lossBackRate;         //返佣率
private String openTime;             //开仓时间
private String orderCode;            //订单号
private int    orderQuantity;        //委托手数
private String orderStatus;          //委托状态
    
  

private int    period;               //期限
private String periodUnit;           //期限单位
/**
 * All prices are ints, so a quote with decimals cannot be stored directly; casting 1.2345 to int
 * gives 1.
 */
private int priceClose;            //平仓价格
private int priceOpen;             //开仓价格
private int priceOrder;            //委托价格

private int priceStopLose;         //止损价格
private int priceTakeProfit;       //止盈价格
private int profitClose;           //成交盈亏
/**
 * profitRate is the only double here; multiplying it by the int amount yields a double, so 100
 * times 0.8 gives 80.0.
 */
private double profitRate;            //回报率
private int symbolId;              //合约

/**
 * The point fields are kept apart from priceStopLose and priceTakeProfit, and neither is derived
 * from the other.
 */
private int pointStopLose;         //止损点位
private int pointTakeProfit; 
private String symbolCode;

public String getSymbolCode()
{
    return symbolCode;
}

public void setSymbolCode(String symbolCode)
{
    this.symbolCode = symbolCode;
}


public int getPointTakeProfit()
{
    return pointTakeProfit;
}

public void setPointTakeProfit(int pointTakeProfit)
{
    this.pointTakeProfit = pointTakeProfit;
}


/**
 * bsCode and the other String fields are returned as stored, so an unset value comes back as null.
 */
public String getBsCode()
{
    return bsCode;
}


public void setBsCode(String bsCode)
{
    this.bsCode = bsCode;
}


public int getBinaryQuantity()
{
    return binaryQuantity;
}


public void setBinaryQuantity(int binaryQuantity)
{
    this.binaryQuantity = binaryQuantity;
}


public int getPriceStopLose()
{
    return priceStopLose;
}


public void setPriceStopLose(int priceStopLose)
{
    this.priceStopLose = priceStopLose;
}

public String getOpenTime()
{
    return openTime;
}


public void setOpenTime(String openTime)
{
    this.openTime = openTime;
}


public String getCloseTime()
{
    return closeTime;
}


public void setCloseTime(String closeTime)
{
    this.closeTime = closeTime;
}


public String getPeriodUnit()
{
    return periodUnit;
}


public void setPeriodUnit(String periodUnit)
{
    this.periodUnit = periodUnit;
}


public int getAmount()
{
    return amount;
}


public void setAmount(int amount)
{
    this.amount = amount;
}


public String getBinaryMode()
{
    return binaryMode;
}


public void setBinaryMode(String binaryMode)
{
    this.binaryMode = binaryMode;
}


public double getProfitRate()
{
    return profitRate;
}


public void setProfitRate(double profitRate)
{
    this.profitRate = profitRate;
}



public int getExpireSeconds()
{
    return expireSeconds;
}


public void setExpireSeconds(int expireSeconds)
{
    this.expireSeconds = expireSeconds;
}


public int getPriceClose()
{
    return priceClose;
}


public void setPriceClose(int priceClose)
{
    this.priceClose = priceClose;
}


public String getOrderStatus()
{
    return orderStatus;
}


public void setOrderStatus(String orderStatus)
{
    this.orderStatus = orderStatus;
}


public int getSymbolId()
{
    return symbolId;
}


public void setSymbolId(int symbolId)
{
    this.symbolId = symbolId;
}


public String getOrderCode()
{
    return orderCode;
}


public void setOrderCode(String orderCode)
{
    this.orderCode = orderCode;
}


public int getLossBackRate()
{
    return lossBackRate;
}


public void setLossBackRate(int lossBackRate)
{
    this.lossBackRate = lossBackRate;
}


public int getChargeReferr()
{
    return chargeReferr;
}


public void setChargeReferr(int chargeReferr)
{
    this.chargeReferr = chargeReferr;
}


public int getPriceOrder()
{
    return priceOrder;
}


public void setPriceOrder(int priceOrder)
{
    this.priceOrder = priceOrder;
}


public int getContractId()
{
    return contractId;
}


public void setContractId(int contractId)
{
    this.contractId = contractId;
}


public int getChargeClose()
{
    return chargeClose;
}


public void setChargeClose(int chargeClose)
{
    this.chargeClose = chargeClose;
}


public int getPriceOpen()
{
    return priceOpen;
}


public void setPriceOpen(int priceOpen)
{
    this.priceOpen = priceOpen;
}


public int getChargeOpen()
{
    return chargeOpen;
}


public void setChargeOpen(int chargeOpen)
{
    this.chargeOpen = chargeOpen;
}


public int getPeriod()
{
    return period;
}


public void setPeriod(int period)
{
    this.period = period;
}


public int getPriceTakeProfit()
{
    return priceTakeProfit;
}


public void setPriceTakeProfit(int priceTakeProfit)
{
    this.priceTakeProfit = priceTakeProfit;
}


public int getAccId()
{
    return accId;
}


public void setAccId(int accId)
{
    this.accId = accId;
}


public int getProfitClose()
{
    return profitClose;
}


public void setProfitClose(int profitClose)
{
    this.profitClose = profitClose;
}


public int getOrderQuantity()
{
    return orderQuantity;
}


public void setOrderQuantity(int orderQuantity)
{
    this.orderQuantity = orderQuantity;
}


public int getPointStopLose()
{
    return pointStopLose;
}


public void setPointStopLose(int pointStopLose)
{
    this.pointStopLose = pointStopLose;
}


    
}
