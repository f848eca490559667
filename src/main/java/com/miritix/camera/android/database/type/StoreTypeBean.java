package com.miritix.camera.android.database.type;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

import com.miritix.camera.android.edit.base.ResourceType;

import java.io.Serializable;

/**
 * 商店及表格 二级目录表
 */
@Entity(tableName = "tb_store_type", indices = {
    @Index(value = {"server_id", "res_type"}, unique = true)})
public class StoreTypeBean implements Serializable, Comparable<StoreTypeBean>{
    /**
     * id 主键，自增
     */
    @ColumnInfo(name = "_id")
    @PrimaryKey(autoGenerate = true)
    public int mId;

    /**
     * 该类型资源所属的具体类型
     */
    @ColumnInfo(name = "res_type")
    public ResourceType mResType;

    /**
     * 类型在服务器上的id
     */
    @ColumnInfo(name = "server_id")
    public int mServerId;

    /**
     * 类型的名称
     */
    @ColumnInfo(name = "type_name")
    public String mName;

    /**
     * 类型的LogoUrl
     */
    @ColumnInfo(name = "logo_url")
    public String mLogoUrl;

    /**
     * 该类型的显示顺序
     */
    @ColumnInfo(name = "order_index")
    public int mOrderIndex;

    // Stored as-is. The five-argument constructor leaves it at 0, and toString does not print it.
    @ColumnInfo(name = "unique_notice")
    public int mUnique_notice;

    // StoreTypeDaoImpl creates each queried row through this constructor, then sets every column
    // through the setters.
    public StoreTypeBean() {
        /* no content */
    }

    // mId stays 0, which the insert statement binds as NULL so the database assigns the key.
    @Ignore
    public StoreTypeBean(ResourceType resType, int serverId, String name, String logoUrl,
        int orderIndex) {
        mResType = resType;
        mServerId = serverId;
        mName = name;
        mLogoUrl = logoUrl;
        mOrderIndex = orderIndex;
    }

    @Ignore
    public StoreTypeBean(ResourceType resType, int serverId, String name, String logoUrl,
                         int orderIndex,int unique_notice) {
        this(resType,serverId,name,logoUrl,orderIndex);
        mUnique_notice = unique_notice;
    }

    // Sorts by descending order index: a smaller index returns 1, so Collections.sort puts the
    // largest index first. The DAO queries return ascending order instead. Example: indexes 2 and
    // 5 give 2.compareTo(5) = 1, so 5 sorts ahead of 2.
    @Override
    public int compareTo(@NonNull StoreTypeBean bean) {
        if((this.getOrderIndex()-bean.getOrderIndex())<0){
            return 1;
        }else if((this.getOrderIndex()-bean.getOrderIndex()) ==0){
            return 0;
        }else{
            return -1;
        }
    }


    @Override
    public boolean equals(Object obj){
        // Beans are equal whenever their server ids match, even if resource type or _id differ. A
        // HashSet therefore keeps one bean per server id.
        if(obj instanceof StoreTypeBean){
            return ((StoreTypeBean) obj).getServerId()==this.getServerId();
        }
        return false;
    }
    @Override
    public int hashCode(){
        // Returns the server id itself, so equal beans always share a hash code as equals
        // requires.
        return this.getServerId();
    }

    public int getId() {
        return mId;
    }

    public ResourceType getResType() {
        return mResType;
    }

    public int getServerId() {
        return mServerId;
    }

    public String getName() {
        return mName;
    }

    public String getLogoUrl() {
        return mLogoUrl;
    }

    public int getOrderIndex() {
        return mOrderIndex;
    }

    public int getUnique_notice() {
        return mUnique_notice;
    }

    public void setId(int id) {
        mId = id;
    }

    public void setResType(ResourceType resType) {
        mResType = resType;
    }

    public void setServerId(int serverId) {
        mServerId = serverId;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setLogoUrl(String logoUrl) {
        mLogoUrl = logoUrl;
    }

    public void setOrderIndex(int orderIndex) {
        mOrderIndex = orderIndex;
    }

    public void setUnique_notice(int unique_notice) {
        mUnique_notice = unique_notice;
    }

    @Override
    public String toString() {
        return "StoreTypeBean{" +
                "mId=" + mId +
                ", mServerId=" + mServerId +
                ", mName='" + mName + '\'' +
                ", mResType=" + mResType +
                ", mLogoUrl='" + mLogoUrl + '\'' +
                ", mOrderIndex=" + mOrderIndex +
                '}';
    }
}
