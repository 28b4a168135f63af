/*
 * Generic data-access contract that every entity DAO here extends: create one or many, update by
 * entity or to a given id, create-or-update, lookup and delete by int id, and raw SQL that returns
 * string rows.
 */
package com.garravex.smartble.common.dao;

import com.j256.ormlite.dao.GenericRawResults;

import java.util.List;

public interface IBaseDao<T> {
	int update(T entity) throws Exception;

	int update(T entity, int id) throws Exception;

	int create(T entity) throws Exception;

	void create(List<T> datas) throws Exception;

	void createOrUpdate(T entity) throws Exception;

	T queryById(int id) throws Exception;

	GenericRawResults<String[]> execSql(String sql) throws Exception;

	int delete(int id) throws Exception;

}
