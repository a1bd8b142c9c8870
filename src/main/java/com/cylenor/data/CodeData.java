/*
 * One saved login as XmlFun reads and writes it: the numeric id attribute, plus the code and the
 * pwd, each a plain field with a getter and a setter.
 */
package com.cylenor.data;

public class CodeData {
    private int id;
    private String code;
    private String pwd;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }
}
