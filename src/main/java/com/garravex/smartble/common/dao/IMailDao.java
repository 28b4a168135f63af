/*
 * Mail data access that adds a full listing and a yes-or-no existence check by name to the shared
 * operations.
 */
package com.garravex.smartble.common.dao;

import com.garravex.smartble.common.entity.Mail;

import java.util.List;

public interface IMailDao extends IBaseDao<Mail> {
	List<Mail> queryForAll() throws Exception;
	boolean queryByMail(String name)throws Exception;

}
