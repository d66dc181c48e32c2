/*
 * Response holding its entries as raw text in bussinesscenter. BusinessCentreDataBean has address,
 * image, name, tel and a list of extra images.
 */
package com.obtalix.katims.entity;

import java.io.Serializable;
import java.util.List;

public class BusinessCentreBean extends CommonHttpBean {

    public String bussinesscenter;

    public static class BusinessCentreDataBean implements Serializable{

        public String addr;
        public String img;
        public String name;
        public String tel;
        public List<MoreBean> more;

        public static class MoreBean implements Serializable{
            public String img;

        }
    }
}
