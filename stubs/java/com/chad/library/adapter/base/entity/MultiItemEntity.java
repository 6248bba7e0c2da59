// Stand-in for BRVAH 2.9's entity.MultiItemEntity.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
