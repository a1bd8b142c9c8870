/*
 * Wraps one GoodsDetailData with a list of ImageData and a list of AreaData. Each is stored by
 * reference through a plain setter and is null until set.
 */
package com.cylenor.data;

import java.util.List;

public class GoodsNewData {
    private GoodsDetailData Goods;
    private List<ImageData> Image;
    private List<AreaData> AreaDetail;

    public List<AreaData> getAreaDetail() {
        return AreaDetail;
    }

    public void setAreaDetail(List<AreaData> areaDetail) {
        AreaDetail = areaDetail;
    }

    public List<ImageData> getImage() {
        return Image;
    }

    public void setImage(List<ImageData> image) {
        Image = image;
    }

    public GoodsDetailData getGoods() {
        return Goods;
    }

    public void setGoods(GoodsDetailData goods) {
        Goods = goods;
    }
}
