/*
 * Wraps MySqliteOpenHelper so that each call opens the database itself. The write methods
 * (addData, delete and both update methods) close it as soon as they finish. The query methods
 * instead return an open Cursor and store their database in the field sd, so the caller must call
 * closeCursor once reading is done. The constructor opens and closes the database once so that it
 * exists before any other call.
 */
package com.welbevio.dao.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class SqliteControll {
private Context context;
	public SqliteControll(Context context) {
		this.context=context;
		// Opening the database here runs the helper's onCreate if the file is absent.
		getSQLiteDatabase(0).close();//提前创建数据库
	}
	/**
	 * 添加数据
	 * */
	public void addData(String table,ContentValues cv)
	{
		SQLiteDatabase sd= getSQLiteDatabase(1);
        sd.insert(table, null, cv);
        closeData(sd,null);
	}
	/**
	 * Holds only the database opened by the most recent query; a second query before closeCursor
	 * replaces it, so closeCursor then closes only the latest one.
	 */
	SQLiteDatabase sd;
	/**
	 * 获取数据库的数据	
	 * */
	public  Cursor query(String table)
	{
		SQLiteDatabase sd=getSQLiteDatabase(0);
		// Returns every column and every row, with no filter and no ordering.
		Cursor c = sd.query(table, null, null, null, null, null, null);

		this.sd=sd;
		return c;
	}
	
	/**
	 * 获取数据库的数据-查询
	 * */
	public  Cursor query(String table,String whereClause)
	{
		SQLiteDatabase sd=getSQLiteDatabase(0);
		// whereClause is raw SQL with no bind arguments, so any values must already be quoted
		// inside the string.
		Cursor c = sd.query(table, null, whereClause, null, null, null, null);
		this.sd=sd;
		return c;
	}
	/**
	 * 获取数据库的数据-查询-排序
	 * */
	public  Cursor query(String table,String whereClause,String groupBy,String orderBy)
	{
		SQLiteDatabase sd=getSQLiteDatabase(0);
		Cursor c = sd.query(table, null, whereClause, null, groupBy, null, orderBy);
		this.sd=sd;
		return c;
	}
	/**
	 * 删除表中的数据
	 * */
	public boolean delete(String table,String whereClause)
	{
		SQLiteDatabase sd= getSQLiteDatabase(1);
		sd.delete(table, whereClause, null);
        closeData(sd,null);
		// Returns true whenever no exception is thrown, whether or not any rows were deleted.
		return true;
	}
	/**
	 * 更新数据库-sql执行
	 * sql:完整的update语句
	 * */
	public boolean update(String sql)
	{
		boolean flag=false;
		try {
			SQLiteDatabase sd=getSQLiteDatabase(1);
			sd.execSQL(sql);
	    	sd.close();
	    	flag=true;
	        closeData(sd,null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}
	/**
	 * 更新数据库-contentValue值
	 * table:表名  value值,whereClasss条件
	 * */
	public boolean update(String table,ContentValues values,String whereClause)
	{

		boolean flag=false;
		try {
			
			SQLiteDatabase sd=getSQLiteDatabase(1);
			int count=sd.update(table, values, whereClause, null);

			Log.d("mv", "count="+count);
			 // true only if at least one row matched; a clause that matches no row gives count 0
			 // and returns false.
			 if(count>0)
			{
			    	
			    	flag=true;
			}

	        closeData(sd,null);
        } catch (Exception e) {
			Log.e("mv","更新失败:"+e.getMessage());
			e.printStackTrace();
        }
		return flag;
	}
	/**
	 * 初始化数据库
	 * type 0:读数据库 1:写数据库
	 * */
	public SQLiteDatabase getSQLiteDatabase(int type)
	{
		MySqliteOpenHelper msoh=new MySqliteOpenHelper(context, "welbevio", null, 1);
		SQLiteDatabase sd=null;
		// Any type other than 0 or 1 returns null, and a caller that uses it will throw
		// NullPointerException.
		if(type==0)
		{
			
		 sd=msoh.getReadableDatabase();
		}else if(type==1)
		{
	     sd=msoh.getWritableDatabase();

		}
		return sd;
	}
	/**
	 * 关闭游标及数据库
	 * */
	public void closeCursor(Cursor c)
	{
		if(c!=null)
		{
			try
			{
				c.close();
			}catch(Exception e)
			{
				
			}
		}
		// Closes the database stored by the last query, not one tied to this particular cursor.
		if(sd!=null)
		{
			try
			{
				sd.close();
			}catch(Exception e)
			{
				
			}
		}
	}
	/**
	 * 关闭游标及数据库
	 * */
	public void closeData(SQLiteDatabase sd,Cursor c)
	{
		if(sd!=null)
		{
			sd.close();
		}
		if(c!=null)
		{
			c.close();
		}
	}
}
