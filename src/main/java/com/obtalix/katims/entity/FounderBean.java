/*
 * Response holding lianchuang as raw text, with FounderDataBean carrying an img and a name.
 */
package com.obtalix.katims.entity;

public class FounderBean extends CommonHttpBean{


    public String lianchuang;

    public static class FounderDataBean {

        public String img;
        public String name;
    }
}
