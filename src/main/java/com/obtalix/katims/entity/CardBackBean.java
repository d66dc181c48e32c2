/*
 * Response that adds one int field, cardNumber, to the common status fields.
 */
package com.obtalix.katims.entity;

public class CardBackBean extends CommonHttpBean{

    public int cardNumber;
}
