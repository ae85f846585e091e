/*
 * Fee category whose equality rests only on id: another category equals this one when its id is
 * positive and the same, so the default -1 never equals anything. hashCode returns the id to stay
 * consistent.
 */
package cn.net.allario.android.fee.model;

import cn.net.allario.android.appsdk.open.utils.StringUtils;

/**
 * 代缴费分类
 */
public final class FeeCategory {
    public int id = -1;
    public String name = "";

    public final void setName(String name) {
        if (StringUtils.isNotEmpty(name))
            this.name = name;
        else
            this.name = "";
    }

    @Override
    public final boolean equals(Object obj) {
        boolean result = false;
        if (obj instanceof FeeCategory) {
            FeeCategory category = (FeeCategory) obj;
            if (category.id > 0 && category.id == this.id) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public final int hashCode() {
        return id;
    }
}
