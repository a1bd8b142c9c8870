/*
 * The chosen community as XmlFun.saveCom writes it and getCom reads it. comId and comName are
 * stored as elements, but id is stored only as an attribute that getCom never reads, so id is 0
 * after loading.
 */
package com.cylenor.data;

public class SaveComData {
    private int id;
    private String comId;
    private String comName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getComId() {
        return comId;
    }

    public void setComId(String comId) {
        this.comId = comId;
    }

    public String getComName() {
        return comName;
    }

    public void setComName(String comName) {
        this.comName = comName;
    }
}
