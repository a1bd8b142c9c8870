package com.cylenor.data;

/**
 * One goods type with an int ID, a name and a photo, plus an IsClick flag; the flag is the only
 * field with a setter, so it is the one value that can change after loading.
 */
public class GoodsTypeListData {
    private int ID;
    private String Name;
    private String Photo;
    private boolean IsClick;

    public int getID() {
        return ID;
    }

    public String getName() {
        return Name;
    }

    public String getPhoto() {
        return Photo;
    }

    public boolean getIsClick() {
        return IsClick;
    }

    public void setIsClick(boolean isClick) {
        this.IsClick = isClick;
    }
}
