/*
 * Serializable three-level region tree, from province to city to area, where each level has a code
 * and a name. Unlike AreaBean, it supplies no picker text.
 */
package com.obtalix.katims.entity;

import java.io.Serializable;
import java.util.List;

public class AreaDataBean implements AbsAreaBean,Serializable {

    public String code;

    public String name;
    public List<CityListBean> cityList;

    public static class CityListBean implements AbsAreaBean,Serializable{
        public String code;
        public String name;
        public List<AreaListBean> areaList;

        public static class AreaListBean implements AbsAreaBean,Serializable{
            public String code;
            public String name;
        }
    }
}
