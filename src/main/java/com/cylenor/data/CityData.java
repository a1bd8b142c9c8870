package com.cylenor.data;

/** A row of the bundled region database; the city lists show it as an area with its name and code. */
public class CityData extends GetAreaBean {

    private String City;
    private String sBelongCode;
    private String pCode;
    private int nextCity;

    public String getsBelongCode() {
        return sBelongCode;
    }

    public void setsBelongCode(String sBelongCode) {
        this.sBelongCode = sBelongCode;
    }

    public void setCity(String city) {
        City = city;
    }

    /**
     * The Pcode accessors read and write field pCode; the case differs between the accessor names
     * and the field name.
     */
    public void setPcode(String pcode) {
        pCode = pcode;
    }

    public String getPcode() {
        return pCode;
    }

    public String getCity() {
        return City;
    }

    public void setnextCity(int i) {
        nextCity = i;
    }

    public int getnextCity() {
        return nextCity;
    }

    @Override
    public String getAreaName() {
        return City;
    }

    @Override
    public String getAreaCode() {
        return pCode;
    }
}
