/*
 * User data access that redeclares the shared id lookup and entity update for the User type.
 */
package com.garravex.smartble.common.dao;

import com.garravex.smartble.common.entity.User;

public interface IUserDao extends IBaseDao<User>{

	User queryById(int id) throws Exception;
	int update(User entity) throws Exception;
	

}
