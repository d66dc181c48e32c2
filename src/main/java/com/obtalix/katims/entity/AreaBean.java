package com.obtalix.katims.entity;

import b.g.b.a_2;

import java.util.List;

/**
 * The name doubles as the picker text at all three levels: province, city and area.
 */
public class AreaBean implements a_2 {

    public String code;
    public String name;

    public List<CityListBean> cityList;

    public String getPickerViewText() {

        // Returns null if name was never set.
        return this.name;
    }

    public static class CityListBean implements a_2 {

        public String code;
        public String name;

        public List<AreaListBean> areaList;


        public String getPickerViewText() {

            return this.name;
        }

        public static class AreaListBean implements a_2 {

            public String code;
            public String name;


            public String getPickerViewText() {
                return name;
            }
        }
    }
}
