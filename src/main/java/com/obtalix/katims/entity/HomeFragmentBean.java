/*
 * Response holding bankService as raw text. BankDescBean is one entry with name, image and phone
 * fields and a nested rm2 list, and both levels are serializable.
 */
package com.obtalix.katims.entity;

import java.io.Serializable;
import java.util.List;

public class HomeFragmentBean extends CommonHttpBean {

    public String bankService;

    public static class BankDescBean implements Serializable {
        public String rm;
        public String name;
        public String img;

        public String phone;
        public String tel;

        public List<Rm2Bean> rm2;

        public static class Rm2Bean implements Serializable {

            public String name;
            public String go;
            public String send1;
            public String send2;

        }
    }
}
