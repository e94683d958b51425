/*
 * Holds one contract's trading limits, timing and return settings as plain mutable fields, each
 * read and written only through its own getter and setter. No method validates, derives or links
 * values, so callers may set fields in any order and read back exactly what they stored.
 */
package com.xs.jyxt.model;

public class ContractModel {
    /**
     * The lot bounds are whole numbers while amountStep is a double, so a step such as 0.5 can be
     * stored even though amountMin and amountMax cannot hold fractions; nothing here checks that
     * amountMin is not above amountMax.
     */
    private int    amountMax;         //最大手数
    private int    amountMin;         //最小手数
    private double amountStep;        //手数步长
    private String contractId;        //合约ID
    private String contractStatus;    //合约状态
    /**
     * The start and end times are raw strings that are never parsed, so their format and ordering
     * are whatever the caller supplies.
     */
    private String endTime;
    private int    lossBackRate;      //停损返回比例
    private int    period;            //期限
    private String periodUnit;        //期限单位
/**
 * pricePoints stays 0 until setPricePoints runs, as do all int and double fields here; String
 * fields stay null until set.
 */
private int    pricePoints;
private int    propertyTypeId;
/**
 * profitRate is a double but lossBackRate is an int, so a caller holding a fractional loss-back
 * value must cast it for setLossBackRate, and the cast truncates: 12.7 is stored as 12.
 */
private double profitRate;        //利润率
private String startTime;
private String symbolId;
    
  public int getLossBackRate()
  {
    return lossBackRate;
  }

  public void setLossBackRate ( int lossBackRate )
  {
    this.lossBackRate = lossBackRate;
  }
    
  public double getAmountStep()
  {
    return amountStep;
  }

  public void setAmountStep ( double amountStep )
  {
    this.amountStep = amountStep;
  }
    
  public int getPricePoints()
  {
    return pricePoints;
  }

  public void setPricePoints ( int pricePoints )
  {
    this.pricePoints = pricePoints;
  }
    
 
   
        public String getEndTime() {
                return endTime;
        }
        public void setEndTime(String endTime) {
                this.endTime = endTime;
        }
        public String getStartTime() {
                return startTime;
        }
        public void setStartTime(String startTime) {
                this.startTime = startTime;
        }
        public String getContractStatus() {
                return contractStatus;
        }
        public void setContractStatus(String contractStatus) {
                this.contractStatus = contractStatus;
        }
        public String getContractId() {
                return contractId;
        }
        public void setContractId(String contractId) {
                this.contractId = contractId;
        }
        public int getAmountMax() {
                return amountMax;
        }
        public void setAmountMax(int amountMax) {
                this.amountMax = amountMax;
        }
        public String getPeriodUnit() {
                return periodUnit;
        }
        public void setPeriodUnit(String periodUnit) {
                this.periodUnit = periodUnit;
        }
        public int getAmountMin() {
                return amountMin;
        }
        public void setAmountMin(int amountMin) {
                this.amountMin = amountMin;
        }
        public int getPeriod() {
                return period;
        }
        public void setPeriod(int period) {
                this.period = period;
        }
        public int getPropertyTypeId() {
                return propertyTypeId;
        }
        public void setPropertyTypeId(int propertyTypeId) {
                this.propertyTypeId = propertyTypeId;
        }
        public double getProfitRate() {
                return profitRate;
        }
        public void setProfitRate(double profitRate) {
                this.profitRate = profitRate;
        }
        public String getSymbolId() {
                return symbolId;
        }
        public void setSymbolId(String symbolId) {
                this.symbolId = symbolId;
        }
    
}
