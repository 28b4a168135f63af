/*
 * Implements the shared data-access contract by forwarding each call to an ORMLite Dao that
 * subclasses supply through getDao. Every operation calls getDao on each use, so the subclass
 * decides whether that Dao is cached. The constructor rejects a null context before anything else
 * is done with it.
 */
package com.garravex.smartble.common.dao.impl;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.garravex.smartble.common.dao.IBaseDao;

import java.util.List;

public abstract class AbstractBaseDao<T> implements IBaseDao<T> {
	private Context mContext;

	/**
	 * 初始化对象
	 * 
	 * @param context
	 *            上下文对象
	 */
	public AbstractBaseDao(Context context) {
		mContext = context;
		if (context == null) {
			throw new IllegalArgumentException("Context can't be null!");
		}
		// The application context replaces the caller's one, so the DAO does not hold a reference
		// to a shorter-lived context.
		mContext = context.getApplicationContext();
	}

	@Override
	public int update(T entity) throws Exception {
		return getDao().update(entity);
	}

	@Override
	public int update(T entity, int id) throws Exception {
		// ORMLite's updateId changes the id of the entity's row to the given id; it does not write
		// the entity's fields into the row that has that id.
		return getDao().updateId(entity, id);
	}

	@Override
	public int create(T entity) throws Exception {
		return getDao().create(entity);
	}

	@Override
	public void create(List<T> datas) throws Exception {
		// Each element is inserted by its own create call, with no batch or transaction here. A
		// failure throws out with the earlier rows still inserted, and an empty list does nothing.
		for (T data : datas) {
			create(data);
		}
	}

	@Override
	public void createOrUpdate(T entity) throws Exception {
		getDao().createOrUpdate(entity);
	}

	@Override
	public T queryById(int id) throws Exception {
		// ORMLite returns null when no row has this id.
		return getDao().queryForId(id);
	}

	@Override
	public GenericRawResults<String[]> execSql(String sql) throws Exception {
		// The caller owns the returned raw results and must close them to release the underlying
		// cursor.
		return getDao().queryRaw(sql);
	}

	@Override
	public int delete(int id) throws Exception {
		return getDao().deleteById(id);
	}

	/**
	 * 获取Dao对象
	 * 
	 * @return 结果
	 * @throws Exception
	 *             sql exception
	 */
	public abstract Dao<T, Integer> getDao() throws Exception;

}
