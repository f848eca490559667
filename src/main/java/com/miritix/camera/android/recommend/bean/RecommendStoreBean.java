/*
 * Records one shown recommendation as a day-of-year plus a package name. RecommendStoreUtil parses
 * these records from the stored shown-records string and writes them back to it. Equality depends
 * on the package name alone.
 */
package com.miritix.camera.android.recommend.bean;

public class RecommendStoreBean {
    public int day;
    public String pkgName;


    public RecommendStoreBean() {
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getPkgName() {
        return pkgName;
    }

    @Override
    public boolean equals(Object obj) {
        // The day is ignored here, so list contains and removeAll treat any two records for the
        // same package as equal, whatever their days.
        if (obj instanceof RecommendStoreBean) {
            RecommendStoreBean bean = (RecommendStoreBean) obj;
            return bean.getPkgName()
                       .equals(this.pkgName);
        } else {
            return false;
        }

    }

    @Override
    public String toString() {
        return "RecommendstoreBean{" + "day=" + day + ", pkgName='" + pkgName + '\'' + '}';
    }

    public RecommendStoreBean(int day, String pkgName) {

        this.day = day;
        this.pkgName = pkgName;
    }

    public long getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

}
