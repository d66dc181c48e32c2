/*
 * Serializable marker type shared by AreaDataBean and its nested city and area levels.
 */
package com.obtalix.katims.entity;

import java.io.Serializable;

public interface AbsAreaBean extends Serializable {
}
