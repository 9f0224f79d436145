/*
 * Holds a news category that belongs to a service and has a title and an order number; it is
 * stored through BaseModel. Lookups go from a category's record id to its service id, and from
 * there to the ServiceModel. setOrderNoList numbers a list in its current order. Equality ignores
 * the record id and language.
 */
package com.garmeria.mananews.model;

import java.util.List;

public class CategoryModel extends BaseModel{

    public static final String TITLE = "TITLE";
    public static final String CATID_QUERY = "CATID = ?";
    public static final String SERVICEID_QUERY = "SERVICEID = ?";
    public static final String ORDER_NO = "ORDER_NO";
    private int service_id;
    private String title;
    private int orderNo;

    public int getOrderNo() {
        return orderNo;
    }

    public int getService_id() {
        return service_id;
    }

    public String getTitle() {
        return title;
    }

    public void setOrderNo(int orderNo) {
        this.orderNo = orderNo;
    }

    /**
     * Record id and language stay unset here; save() later fills in the current language.
     */
    public CategoryModel(int service_id, String title) {
        this.service_id = service_id;
        this.title = title;
    }

    public CategoryModel() {
        super();
    }

    @Override
    public String toString() {
        return "CategoryModel{" +
                "service_id=" + service_id +
                ", title='" + title + '\'' +
                ", orderNo=" + orderNo +
                '}';
    }

    /**
     * newFindById returns null when no category has this id in the current language, so the call
     * on obj then throws NullPointerException.
     */
    public static long getServiceId(long cat_id) {
        CategoryModel obj = newFindById(CategoryModel.class, (int) cat_id);
        return obj.getService_id();
    }

    /**
     * Equality uses only service id, order number and title; record id and language are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CategoryModel)) return false;

        CategoryModel that = (CategoryModel) o;

        if (getService_id() != that.getService_id()) return false;
        if (getOrderNo() != that.getOrderNo()) return false;
        if (getTitle() != null ? !getTitle().equals(that.getTitle()) : that.getTitle() != null) return false;

        return true;
    }

    /**
     * Hashes the same three fields that equals compares, so equal categories share a hash.
     */
    @Override
    public int hashCode() {
        int result = getService_id();
        result = 31 * result + (getTitle() != null ? getTitle().hashCode() : 0);
        result = 31 * result + getOrderNo();
        return result;
    }

    /**
     * Numbers the items by their list position, so a list of three gets 0, 1 and 2. The objects
     * are not saved.
     */
    public static void setOrderNoList(List<CategoryModel> categoryModelList) {
        int i = 0;
        for (CategoryModel categoryModel : categoryModelList) {
            categoryModel.setOrderNo(i);
            i++;
        }
    }

    /**
     * Throws when the category is missing. Returns null when the category exists but its service
     * does not.
     */
    public static ServiceModel getService(int categoryId) {
        long serviceId = getServiceId(categoryId);
        return newFindById(ServiceModel.class, (int) serviceId);
    }
}
