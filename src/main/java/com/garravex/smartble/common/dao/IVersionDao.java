/*
 * Version record access that relies only on the shared operations, with no additions.
 */
package com.garravex.smartble.common.dao;

import com.garravex.smartble.common.entity.Version;

public interface IVersionDao extends IBaseDao<Version>{

}
