/*
 * Three-level region tree for a picker: each province holds its cities and each city its areas.
 * Every level returns its name as the picker text.
 */
package com.obtalix.katims.entity;

import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

public class AreaBean implements IPickerViewData {

    public String code;
    public String name;

    public List<CityListBean> cityList;

    /**
     * The picker shows this value, so a null name shows as null text.
     */
    public String getPickerViewText() {

        return this.name;
    }

    public static class CityListBean implements IPickerViewData {

        public String code;
        public String name;

        public List<AreaListBean> areaList;


        public String getPickerViewText() {

            return this.name;
        }

        public static class AreaListBean implements IPickerViewData {

            public String code;
            public String name;


            public String getPickerViewText() {
                return name;
            }
        }
    }
}
