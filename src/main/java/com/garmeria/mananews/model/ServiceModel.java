/*
 * Holds a top-level news service with a title and an order number; it is stored through BaseModel
 * under a language. CategoryModel and NewsModel point to it by service id. Equality and hashing
 * ignore the record id.
 */
package com.garmeria.mananews.model;

import java.io.Serializable;
import java.util.List;

public class ServiceModel extends BaseModel implements Serializable {
    public static final String TITLE = "TITLE";
    public static final String ORDER_NO = "ORDER_NO";
    private String title;
    private int orderNo;

    public int getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(int orderNo) {
        this.orderNo = orderNo;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return "ServiceModel{" +
                "title='" + title + '\'' +
                ", orderNo=" + orderNo +
                '}';
    }

    /**
     * Equality uses order number, title and language, not the record id. A null language throws here
     * when the titles match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ServiceModel)) return false;

        ServiceModel serviceModel = (ServiceModel) o;

        if (getOrderNo() != serviceModel.getOrderNo()) return false;
        if (getTitle() != null ? !getTitle().equals(serviceModel.getTitle()) : serviceModel.getTitle() != null) return false;
        return getLang().equals(serviceModel.getLang());

    }

    /**
     * The title hash is multiplied by 31 and the language hash is added. The order number is then
     * added without a multiplier, and equal services hash alike.
     */
    @Override
    public int hashCode() {
        int result = getTitle() != null ? getTitle().hashCode() : 0;
        result = 31 * result + (getLang() != null ? getLang().hashCode() : 0);
        result = result + getOrderNo();
        return result;
    }

    /**
     * Numbers the items by their list position starting at 0. The objects are only changed in
     * memory and are not saved.
     */
    public static void setOrderNoList(List<ServiceModel> serviceModelList) {
        int i = 0;
        for (ServiceModel serviceModel : serviceModelList) {
            serviceModel.setOrderNo(i);
            i++;
        }
    }

}
