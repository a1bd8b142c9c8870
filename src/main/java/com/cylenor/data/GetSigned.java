package com.cylenor.data;

public class GetSigned {

    /**
     * All three values are ints that read 0 until set, so an unset value cannot be told apart from
     * a real 0.
     */
    private int IntegralNum;
    private int TotalIntegralNum;
    private int continueTime;

    public int getIntegralNum() {
        return IntegralNum;
    }

    public void setIntegralNum(int integralNum) {
        IntegralNum = integralNum;
    }

    public int getTotalIntegralNum() {
        return TotalIntegralNum;
    }

    public void setTotalIntegralNum(int totalIntegralNum) {
        TotalIntegralNum = totalIntegralNum;
    }

    public int getContinueTime() {
        return continueTime;
    }

    public void setContinueTime(int continueTime) {
        this.continueTime = continueTime;
    }

}
