package com.xk.span.zutuan.greendao.gen;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

/**
 * A cached answer: the request bytes as key, the answer body and its ETag.
 */
@Entity
public class CacheTable {
    @Id(autoincrement = true)
    private Long id;
    private String key;
    private byte[] data;
    private String etag;

    @Generated
    public CacheTable(Long id, String key, byte[] data, String etag) {
        this.id = id;
        this.key = key;
        this.data = data;
        this.etag = etag;
    }

    @Generated
    public CacheTable() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getKey() {
        return this.key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public byte[] getData() {
        return this.data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public String getEtag() {
        return this.etag;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }
}
